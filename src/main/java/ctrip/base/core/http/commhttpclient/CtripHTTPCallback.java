package ctrip.base.core.http.commhttpclient;

import com.squareup.okhttp.Callback;

/**
 * Result of a CtripHTTPClient request: onFailure(Request, IOException) or onResponse(Response),
 * called on the HTTP client's worker thread.
 */
public interface CtripHTTPCallback extends Callback {
}
