/* Stand-in for the WeChat SDK's text message body (the WeChat share service is not rebuilt). */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }
}
