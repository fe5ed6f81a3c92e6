/* Stand-in for the Weibo SDK's sign-in listener (sign-in service not rebuilt). */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
