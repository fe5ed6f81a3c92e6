/* Stand-in for the Weibo SDK's error type (sign-in and share services not rebuilt). */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
