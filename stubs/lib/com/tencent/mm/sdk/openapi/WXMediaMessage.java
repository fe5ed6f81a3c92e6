/* Stand-in for the WeChat SDK's message (the WeChat share service is not rebuilt). */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
