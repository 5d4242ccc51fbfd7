/*
 * Binds order rows to a list. setData copies a list of OrderListInfo into the adapter's own list
 * and caches its size, which getCount reports. getView fills a recycled row through a ViewHolder
 * kept in the view's tag, showing a name, a price picked from two parsed amounts by processStatus
 * bits, a status label from getOrderStatusChinese and a formatted use date, and hiding any field
 * that has no value. It also attaches three click handlers: the row opens an order detail web page
 * for the current app environment, the consult view opens an IM page and logs a trace, and the
 * comment view, shown only when enabled and given a URL, opens that URL with an extra query flag.
 */
package ctrip.link.ctlocal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.info.OrderListInfo;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.MyDateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Owned copy of the rows. It is never reassigned, so it is never null, and setData only clears
     * and refills it.
     */
    private ArrayList<OrderListInfo> infos = new ArrayList<>();
    /**
     * Row count cached by setData and returned by getCount, so it stays 0 until setData is first
     * called.
     */
    private int size;
    private LayoutInflater inflater;
    private Context context;
    public OrderListAdapter(Context context){
        this.context=context;
        inflater=LayoutInflater.from(context);
    }
    /**
     * Replaces the rows with a copy of data, so a null or empty argument leaves the adapter empty.
     * The caller's list object is not kept, so later changes to it are not seen.
     */
    public void setData(ArrayList<OrderListInfo> data) {
        if (infos != null && infos.size() > 0) {
            infos.clear();
        }
        if (data != null && data.size() > 0) {
            infos.addAll(data);
        }
        size = infos.size();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setData reorders or replaces
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated without a parent and its views are looked up once. Recycled rows
        // reuse the ViewHolder stored as the tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.order_list_item_layout, null);
            holder=new ViewHolder();
            holder.item_name_tv= (TextView) convertView.findViewById(R.id.item_name_tv);
            holder.item_price_tv= (TextView) convertView.findViewById(R.id.item_price_tv);
            holder.below_price_tv=(TextView)convertView.findViewById(R.id.below_price_tv);
            holder.use_date_tv=(TextView)convertView.findViewById(R.id.use_date_tv);
            holder.consult_tv= (TextView) convertView.findViewById(R.id.consult_tv);
            holder.comment_tv=(TextView)convertView.findViewById(R.id.comment_tv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        OrderListInfo info=infos.get(position);
        // Every field below is either set or hidden on each bind, because a recycled row still
        // carries the previous row's text and visibility.
        if(info!=null){
            String name=info.getPkgName();
            String amount=info.getAmount();
            String amountReceivable=info.getAmountReceivable();
            int processStatus=info.getProcessStatus();
            // These are final because the click handlers created below capture them. The handlers
            // are replaced on every bind, so a recycled row acts on its current order.
            final String orderStatus=info.getOrderStatus();
            final String takeoffDate=info.getTakeoffDate();
            final String productIdStr=info.getPkg();
            final String orderId=info.getOrderID();
            final int destCity=info.getDestCity();
            final boolean showCommentButton=info.isShowComment();
            final String commentUrl=info.getCommentUrl();
            if(!TextUtils.isEmpty(name)){
                holder.item_name_tv.setVisibility(View.VISIBLE);
                holder.item_name_tv.setText(info.getPkgName());
            }else{
                holder.item_name_tv.setVisibility(View.INVISIBLE);
            }
            // -2 marks an amount that is empty or failed to parse. The cast truncates toward zero,
            // so "12.9" becomes 12.
            int price_shouxu=-2;
            int price_yishou=-2;
            int price_daishou=-2;
            if(!TextUtils.isEmpty(amount)){
                try {
                    price_shouxu=(int)Double.parseDouble(amount);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
            if(!TextUtils.isEmpty(amountReceivable)){
                try {
                    price_yishou=(int)Double.parseDouble(amountReceivable);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
           // A price is shown only when both amounts parsed. 0x18 equals 24, so the test holds
           // only when both of those bits are set: processStatus 27 gives 27&24=24 and uses
           // amount, while 8 gives 8 and uses amountReceivable.
           if(price_shouxu!=-2&&price_yishou!=-2){
               int flag=processStatus&0x18;
               if(flag==24){
                   price_daishou=price_shouxu;
               }else{
                   price_daishou=price_yishou;
               }
           }

            if(price_daishou!=-2){
                holder.item_price_tv.setVisibility(View.VISIBLE);
                holder.item_price_tv.setText("¥"+price_daishou);
            }else{
                holder.item_price_tv.setVisibility(View.INVISIBLE);
            }
            // A null or unknown status code yields an empty string, which hides the label.
            String orderStatusText=getOrderStatusChinese(orderStatus);
            if(!TextUtils.isEmpty(orderStatusText)){
                holder.below_price_tv.setVisibility(View.VISIBLE);
                holder.below_price_tv.setText(orderStatusText);
            }else{
                holder.below_price_tv.setVisibility(View.INVISIBLE);
            }
            String useDateStr="";
            if(!TextUtils.isEmpty(takeoffDate)){
                // takeoffDate is first converted by time0800toPureStampStr and then formatted with
                // style 17. An empty result hides the date view.
                useDateStr=MyDateUtil.getFormatDateStrByTime(MyDateUtil.time0800toPureStampStr(takeoffDate), 17);
            }
            if(!TextUtils.isEmpty(useDateStr)){
                holder.use_date_tv.setVisibility(View.VISIBLE);
                holder.use_date_tv.setText(useDateStr+"使用");
            }else{
                holder.use_date_tv.setVisibility(View.INVISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host depends on the app environment: each of the two named values gets
                    // its own host, and any other value, null included, falls to the default one.
                    // The order id is then appended as the query.
                    String env=LocalConfig.GetAppEnv();
                    String url="";
                    if("fat".equals(env)){
                        url="https://m.fat.travel.example/";
                    }else if("uat".equals(env)){
                        url="https://m.uat.travel.example/";
                    }else{
                        url="https://m.travel.example/";
                    }
                    url+="webapp/vacations/orderinfo/order_detail?orderid="+orderId;
                    AndroidUtil.openUrl(context,url);
                }
            });
           holder.consult_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception, such as a product id that Long.parseLong rejects, is caught
                    // here. In that case neither the IM page nor the trace goes out.
                    try{
                        String channelId="0102001000";
                        long productId=Long.parseLong(productIdStr);
                        String salesCity="";
                        String departureCity="";
                        JSONArray cityIds =new JSONArray();
                        cityIds.put(destCity);
                        AndroidUtil.h5OpenImPage(context,channelId,productId,salesCity,departureCity,cityIds,orderId,orderStatus);

                        //埋点
                        Map<String,Object> tmpMap=new HashMap<>();
                        // Basic statistics are filled in first, so the keys put afterwards replace
                        // any entry with the same name.
                        AndroidUtil.setBasicStatistics(context,tmpMap);
                        tmpMap.put("pkgid",productId);
                        tmpMap.put("orderid",orderId);
                        tmpMap.put("uid",BusinessController.getAttribute(CacheKeyEnum.user_id));
                        CtripActionLogUtil.logTrace("o_lcg_orderlist_service_app", tmpMap);
                        DdtLogUtil.e("订单列表页咨询点击埋点："+tmpMap.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // The button appears only when the row allows comments and has a URL. Otherwise it is
            // INVISIBLE, so it keeps its space in the layout.
            if (showCommentButton && !TextUtils.isEmpty(commentUrl)) {
                holder.comment_tv.setVisibility(View.VISIBLE);
                holder.comment_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is joined with '&' when the URL already has a query and with
                        // '?' otherwise. For example, a.html becomes a.html?from_native_page=1,
                        // and a.html?x=1 becomes a.html?x=1&from_native_page=1.
                        String commmentUrlWithParam = commentUrl;
                        if (commmentUrlWithParam.contains("?")) {
                            commmentUrlWithParam += "&from_native_page=1";
                        } else {
                            commmentUrlWithParam += "?from_native_page=1";
                        }
                        AndroidUtil.openUrl(context, commmentUrlWithParam);
                    }
                });
            } else {
                holder.comment_tv.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Maps the six single-letter status codes to display labels. Null or any other code gives an
     * empty string, which getView treats as having no label.
     */
    private String getOrderStatusChinese(String orderStatus){
        String result="";
        if(orderStatus==null){
            return result;
        }
        switch (orderStatus){
            case "U":
                result="未提交";
                break;
            case "F":
                result="下单失败";
                break;
            case "W":
                result="未处理";
                break;
            case "S":
                result="已完成";
                break;
            case "P":
                result="处理中";
                break;
            case "C":
                result="已取消";
                break;
        }
        return result;
    }
    /**
     * Caches a row's views so that recycled rows skip findViewById. One is created per inflated
     * row and kept as the view's tag.
     */
    private class ViewHolder{
        TextView item_name_tv;
        TextView item_price_tv;
        TextView below_price_tv;
        TextView use_date_tv;
        TextView comment_tv;
        TextView consult_tv;
    }
}
