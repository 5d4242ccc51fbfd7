// Stand-in for the Qunar QAuth sign-in SDK (com.qmp.sdk): plain, grants a one-time auth code locally.
package com.qmp.sdk.model;

/** Authorization answer: statusCode 200 granted (authCode set), 201 cancelled, 202 failed. */
public class QAuthResp {
    public int statusCode;
    public String authCode;
}
