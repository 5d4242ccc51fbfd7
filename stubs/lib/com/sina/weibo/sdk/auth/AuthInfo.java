// Stand-in for the Weibo SDK (com.sina.weibo.sdk): plain sign-in, grants a local access token.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's registration: key, redirect URL and scope. */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
