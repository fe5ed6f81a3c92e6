/*
 * Stand-in for the WeChat SDK's factory (the WeChat share service is not rebuilt). Its IWXAPI
 * looks for the WeChat app (com.tencent.mm) on the phone and hands a message to it with a plain
 * ACTION_SEND intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored here, where the WeChat SDK would check the installed WeChat app's
     * signature. sendReq accepts only a WXTextObject body and passes it on in a plain share intent
     * instead of through the SDK's own messaging.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegistered;

            public boolean registerApp(String id) {
                mRegistered = id;
                return isWXAppInstalled();
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                if (mRegistered == null || !isWXAppInstalled()) {
                    return false;
                }
                WXMediaMessage message = req.message;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WEIXIN_PACKAGE);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TITLE, message.title);
                intent.putExtra(Intent.EXTRA_TEXT, ((WXTextObject) message.mediaObject).text);
                intent.putExtra("appId", mRegistered);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra("scene", req.scene);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
