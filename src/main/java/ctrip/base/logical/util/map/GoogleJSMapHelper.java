package ctrip.base.logical.util.map;

/**
 * The page of the simple overseas map. It needs no map service: markers are placed on a plain
 * projection of the items' span (a stand-in for the web map renderer). The page talks to the
 * app through the injected "mapDAO" object (onMapLoaded, getDataSize, getItemLat/Lon/Name,
 * onMarkerClicked) and offers addMarker, zoomToSpan, setMapCenterAndZoom and performClickMarker.
 */
public class GoogleJSMapHelper {
    private static final GoogleJSMapHelper INSTANCE = new GoogleJSMapHelper();

    private static final String HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
            + "<style>html,body{margin:0;height:100%;background:#e8eef2;font-family:sans-serif}"
            + "#map{position:relative;width:100%;height:100%;overflow:hidden}"
            + ".mk{position:absolute;width:14px;height:14px;margin:-7px 0 0 -7px;border-radius:7px;background:#e53935}"
            + ".tips_poi{position:absolute;background:#fff;border:1px solid #999;padding:4px;font-size:12px}"
            + ".title{display:block;font-weight:bold}.desc{display:block;color:#666}</style></head>"
            + "<body><div id=\"map\"></div><script>"
            + "var box={s:-90,w:-180,n:90,e:180};"
            + "function px(lat,lng){var m=document.getElementById('map');"
            + "var x=(lng-box.w)/((box.e-box.w)||1)*m.clientWidth;"
            + "var y=(box.n-lat)/((box.n-box.s)||1)*m.clientHeight;return [x,y];}"
            + "function draw(){var m=document.getElementById('map');m.innerHTML='';"
            + "var n=mapDAO.getDataSize();for(var i=0;i<n;i++){var p=px(mapDAO.getItemLat(i),mapDAO.getItemLon(i));"
            + "var d=document.createElement('div');d.className='mk';d.style.left=p[0]+'px';d.style.top=p[1]+'px';"
            + "d.setAttribute('data-i',i);d.onclick=function(){performClickMarker(+this.getAttribute('data-i'));};"
            + "m.appendChild(d);}}"
            + "function addMarker(){draw();}"
            + "function zoomToSpan(s,w,n,e){var dy=(n-s)*0.2||0.01,dx=(e-w)*0.2||0.01;"
            + "box={s:s-dy,w:w-dx,n:n+dy,e:e+dx};draw();}"
            + "function setMapCenterAndZoom(lat,lng,z){var span=360/Math.pow(2,z);"
            + "box={s:lat-span/2,w:lng-span/2,n:lat+span/2,e:lng+span/2};draw();}"
            + "function performClickMarker(i){var m=document.getElementById('map');"
            + "var old=document.getElementById('pop');if(old){old.parentNode.removeChild(old);}"
            + "var p=px(mapDAO.getItemLat(i),mapDAO.getItemLon(i));var t=document.createElement('div');"
            + "t.id='pop';t.innerHTML=mapDAO.getItemName(i);t.style.position='absolute';"
            + "t.style.left=p[0]+'px';t.style.top=(p[1]-40)+'px';m.appendChild(t);mapDAO.onMarkerClicked(i);}"
            + "window.onload=function(){mapDAO.onMapLoaded();};"
            + "</script></body></html>";

    public static GoogleJSMapHelper getInstance() {
        return INSTANCE;
    }

    public String getMapHTML() {
        return HTML;
    }
}
