/*
 * Stand-in for the Weibo SDK's status API (the Weibo share service is not rebuilt): update posts
 * nothing; it answers with the new status as the service would, or with an error when the token
 * is empty or expired.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class StatusesAPI {
    private final Oauth2AccessToken mToken;

    public StatusesAPI(Oauth2AccessToken token) {
        mToken = token;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        if (!mToken.isSessionValid()) {
            listener.onError(new WeiboException("expired_token"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("text", content).toString());
        } catch (Exception e) {
            listener.onError(new WeiboException(e.getMessage()));
        }
    }
}
