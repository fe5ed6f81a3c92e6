/*
 * Builds the share text from the names in mApplication.shareList, which the user can edit, and
 * sends it when Save is pressed. WeChat and WeChat moments go through one request that differs
 * only in its scene. Weibo posts with a token kept in SharedPreferencesUnit. A new sign-in happens
 * only when that token is no longer valid, and the new token is stored before the post. Every path
 * reports through shareEnd, which shows the result and closes the screen only on success.
 */
package com.norvidor.remotecontrol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

/*
 * shares mApplication.shareList: INTENT_SHARE_TYPE 0 to Weibo, 1 to WeChat,
 * 2 to WeChat moments.
 */
public class ShareActivity extends TitleActivity {

	private static final String WEIBO_APP_KEY = "2045436852";
	private static final String WEIBO_REDIRECT_URL = "http://www.vendor.example";
	private static final String WEIXIN_APP_ID = "wx0d3f5e1c6a2b4789";

	private int mShareType;
	private EditText mShareContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_weixin_layout);
		setBackButtonVisble();

		// INTENT_SHARE_TYPE must be 0, 1 or 2, because it indexes the titles array below.
		mShareType = getIntent().getIntExtra("INTENT_SHARE_TYPE", 0);
		int[] titles = { R.string.share_to_sina, R.string.share_to_weixin, R.string.share_to_weixin_sns };
		setTitle(titles[mShareType]);

		// the names of the listed devices make the text, which can be edited before sharing.
		StringBuilder names = new StringBuilder();
		for (ManageDevice device : mApplication.shareList) {
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(device.getDeviceName());
		}
		mShareContent = (EditText) findViewById(R.id.share_content);
		// The joined names fill the format argument of share_description, for example "TV, Lamp".
		mShareContent.setText(getString(R.string.share_description, names));

		setSaveButtonOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mShareContent.getText().toString();
				if (mShareType == 0) {
					shareToWeibo(text);
				} else {
					shareToWeixin(text);
				}
			}
		});
	}

	private void shareToWeixin(String text) {
		// The app is registered before the install check and the send.
		IWXAPI api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
		api.registerApp(WEIXIN_APP_ID);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, R.string.unfound_weixin, Toast.LENGTH_SHORT).show();
			return;
		}
		WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
		message.title = getString(R.string.share_title);
		message.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		// Type 2 posts to moments. Type 1 sends to a chat.
		req.scene = mShareType == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// The toast reflects only whether the request was handed over.
		shareEnd(api.sendReq(req));
	}

	// signs in to Weibo when no kept token is valid, then posts the text.
	private void shareToWeibo(final String text) {
		Oauth2AccessToken token = SharedPreferencesUnit.readAccessToken();
		if (token.isSessionValid()) {
			postToWeibo(token, text);
			return;
		}
		Weibo.getInstance(WEIBO_APP_KEY, WEIBO_REDIRECT_URL).authorize(this, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken newToken = new Oauth2AccessToken();
				newToken.setToken(values.getString("access_token"));
				// expires_in is in seconds. For example, "86400" gives an expiry 86,400,000 ms
				// from now.
				newToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000);
				SharedPreferencesUnit.keepAccessToken(newToken);
				postToWeibo(newToken, text);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onWeiboException(WeiboException e) {
				shareEnd(false);
			}
		});
	}

	private void postToWeibo(Oauth2AccessToken token, String text) {
		new StatusesAPI(token).update(text, null, null, new RequestListener() {
			@Override
			public void onComplete(String response) {
				shareEnd(true);
			}

			@Override
			public void onError(WeiboException e) {
				// a refused token is dropped, so the next share signs in again.
				SharedPreferencesUnit.clearOauth();
				shareEnd(false);
			}
		});
	}

	private void shareEnd(final boolean success) {
		// The UI work runs on the main thread, so shareEnd can be called from any share callback's
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareActivity.this, success ? R.string.share_success : R.string.share_fail, Toast.LENGTH_SHORT).show();
				if (success) {
					finish();
				}
			}
		});
	}
}
