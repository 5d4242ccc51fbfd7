// Stand-in for the local app's services over the socket service (service codes 40080010 home recommend,
// 40080011 product search, 40080012 product detail); the answers are the ones LocalHandlers computes for the
// same request over HTTP.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.business.CtripBusinessBean;
import ctrip.business.comm.RequestHead;

/** Registers the local part's service codes with the socket service. */
public class LocalSocketHandlers {

  private static final String BEANS = "ctrip.link.ctlocal.tcp.";

  public static void register(SocketService service) {
    final LocalHandlers handlers = new LocalHandlers();
    String[][] routes = {
      {"40080010", BEANS + "home.HomeRequestModel", BEANS + "home.HomeResponseModel", "/13186/destinationRecommend.json"},
      {"40080011", BEANS + "pagelist.PageListRequestModel", BEANS + "pagelist.PageListResponseModel", "/13186/productSearch.json"},
      {"40080012", BEANS + "detailpagemodel.DetailPageRequestModel", BEANS + "detailpagemodel.DetailPageResponseModel",
        "/13186/productDetail.json"},
    };
    for (final String[] r : routes) {
      service.register(r[0], r[1], r[2], new SocketService.Handler() {
        @Override
        public CtripBusinessBean handle(String serviceCode, CtripBusinessBean request, RequestHead head, StubData data)
            throws Exception {
          JSONObject req = (JSONObject) JSON.toJSON(request);
          JSONObject h = new JSONObject();
          h.put("auth", head == null ? "" : head.loginTicket);
          req.put("head", h);
          Object answer = handlers.handle("/restapi/soa2" + r[3], req, data);
          return (CtripBusinessBean) SocketService.bean(answer, Class.forName(r[2]));
        }
      });
    }
  }
}
