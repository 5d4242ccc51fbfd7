// Stand-in for the Qunar QAuth sign-in SDK (com.qmp.sdk): plain, grants a one-time auth code locally.
package com.qmp.sdk.model;

/** Authorization request. */
public class QAuthReq {
    public String appid;
    public String redirectUri;
    public String ext;
}
