// Stand-in for the Weibo SDK (com.sina.weibo.sdk): plain sign-in, grants a local access token.
package com.sina.weibo.sdk.exception;

/** A sign-in error. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
