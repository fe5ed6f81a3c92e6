/* Stand-in for the WeChat SDK's app interface (the WeChat share service is not rebuilt). */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
