/*
 * Stand-in for the Weibo SDK's sign-in entry (com.weibo.sdk.android.Weibo). The Weibo sign-in
 * service is not rebuilt: authorize signs in at once and hands the listener a token for the app
 * key, valid for one day, as the sign-in page would after the user agreed.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {
    private static Weibo sInstance;
    private final String mAppKey;

    private Weibo(String appKey) {
        mAppKey = appKey;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (sInstance == null || !sInstance.mAppKey.equals(appKey)) {
            sInstance = new Weibo(appKey);
        }
        return sInstance;
    }

    public void authorize(Context context, WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", mAppKey + "-" + System.currentTimeMillis());
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }
}
