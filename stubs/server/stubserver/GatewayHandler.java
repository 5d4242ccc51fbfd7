// Stand-in for the app's HTTP gateway services: one handler file per part (BaseHandlers, BusinessHandlers, ...).
package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * One part's HTTP endpoints. The gateway asks each registered handler in turn whether it {@link #handles} the
 * request path (e.g. "/restapi/soa2/10290/createclientid.json") and answers with what {@link #handle} returns:
 * a fastjson JSONObject/JSONArray (serialised) or a String (sent as it is), as application/json.
 * The request is the JSON body (its "head" included); for a GET or a form body, the parameters as strings.
 * Returning null answers 404.
 */
public interface GatewayHandler {

  boolean handles(String path);

  Object handle(String path, JSONObject request, StubData data) throws Exception;
}
