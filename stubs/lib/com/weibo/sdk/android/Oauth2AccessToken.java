package com.weibo.sdk.android;

/**
 * Stand-in for the Weibo SDK's sign-in token (the Weibo sign-in service is not rebuilt): holds
 * the token text and its expiry time, as SharedPreferencesUnit keeps and reads them.
 */
public class Oauth2AccessToken {
    private String token = "";
    private long expiresTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
