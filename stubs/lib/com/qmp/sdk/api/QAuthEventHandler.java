// Stand-in for the Qunar QAuth sign-in SDK (com.qmp.sdk): plain, grants a one-time auth code locally.
package com.qmp.sdk.api;

import com.qmp.sdk.model.QAuthResp;

/** Receives the authorization answer. */
public interface QAuthEventHandler {
    void onResp(QAuthResp resp);
}
