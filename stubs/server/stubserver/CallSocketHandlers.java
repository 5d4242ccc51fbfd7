// Stand-in for the sign-in and VoIP-config services the app reaches over the socket service (service codes
// 95xxxxxx and 30200101); the answers are computed by CallHandlers from call.json and the request.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import ctrip.business.CtripBusinessBean;
import ctrip.business.comm.RequestHead;

/**
 * Registers the part's service codes with the socket service. Requests the app builds as a JSON map (login
 * codes) arrive as {@link JsonRequest}; requests it builds as beans arrive as those beans.
 */
public class CallSocketHandlers {

  private static final String BEANS = "ctrip.android.login.businessBean.";
  private static final String JSON_REQUEST = JsonRequest.class.getName();

  /** A request sent as a JSON map: every key is kept. */
  public static class JsonRequest extends CtripBusinessBean implements ExtraProcessable {
    private final JSONObject values = new JSONObject();

    @Override
    public void processExtra(String key, Object value) {
      values.put(key, value);
    }

    JSONObject values() {
      return values;
    }
  }

  public static void register(SocketService service) {
    final CallHandlers handlers = new CallHandlers();
    String[][] routes = {
      {"95003001", JSON_REQUEST, BEANS + "OtherUserLoginResponse"},
      {"95003101", BEANS + "OtherUserRegisterRequest", BEANS + "OtherUserRegisterResponse"},
      {"95003601", JSON_REQUEST, BEANS + "OtherNonmemberLoginResponse"},
      {"95003701", JSON_REQUEST, BEANS + "OtherNonmemberRegisterResponse"},
      {"95007901", JSON_REQUEST, BEANS + "SendDynamicPasswordResponse"},
      {"95009201", JSON_REQUEST, BEANS + "LoginByDynamicPasswordResponse"},
      {"95008501", JSON_REQUEST, BEANS + "SendVerifyCodeResponse"},
      {"95008601", JSON_REQUEST, BEANS + "ValidateMobilePhoneResponse"},
      {"95008301", JSON_REQUEST, BEANS + "LoginByMoblieAuthTokenResponse"},
      {"95008401", JSON_REQUEST, BEANS + "ResetPasswordByMobileAuthTokenResponse"},
      {"95008701", JSON_REQUEST, BEANS + "RegisterByMobileAuthTokenResponse"},
      {"95009601", JSON_REQUEST, BEANS + "ThirdPartAuthenticateResponse"},
      {"95009101", JSON_REQUEST, BEANS + "ThirdPartLoginResponse"},
      {"95009501", BEANS + "ThirdPartBindAndLoginRequest", BEANS + "ThirdPartBindAndLoginResponse"},
      {"95009701", BEANS + "UserSummaryInfoRequest", BEANS + "UserSummaryInfoResponse"},
      {"30200101", "ctrip.android.call.manager.network.CustomerVOIPSearchRequest",
        "ctrip.android.call.manager.network.CustomerVOIPSearchResponse"},
    };
    for (final String[] r : routes) {
      service.register(r[0], r[1], r[2], new SocketService.Handler() {
        @Override
        public CtripBusinessBean handle(String serviceCode, CtripBusinessBean request, RequestHead head, StubData data)
            throws Exception {
          JSONObject req = request instanceof JsonRequest ? ((JsonRequest) request).values()
              : (JSONObject) JSON.toJSON(request);
          JSONObject answer = handlers.service(serviceCode, req, data);
          return (CtripBusinessBean) SocketService.bean(answer, Class.forName(r[2]));
        }
      });
    }
  }
}
