/*
 * Lets the user send the phone's current Wi-Fi SSID and password to a device through the BroadLink
 * network configuration call. On resume, and when the refresh button is pressed, checkWifi fills
 * in the connected SSID, the password remembered for it in the "shared_wifi" preferences, and the
 * gateway address; when no Wi-Fi is connected it shows an error panel instead. Submitting
 * validates the SSID, opens a popup whose progress bar ticks once a second, saves the password and
 * starts configuration. A success callback closes the activity, a timeout reports failure, and the
 * popup's close button stops the configuration.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.BLNetworkUnit.BLNetworkUnit;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

public class WifiConfigureActivity extends TitleActivity {

	/**
	 * Serves as both the progress bar's maximum and the number of one-second ticks, so a full bar
	 * takes about 60 seconds.
	 */
	private static final int MAX_CONFIG_TIME = 60;

	private TextView mErrorWifi;
	private LinearLayout mBodyLayout;
	private EditText mSsidValue;
	private EditText mPassWord;
	private CheckBox mShowPassword;
	private Button mSubmitButton;
	private PopupWindow mPopAlert;
	private ProgressBar mProgressBar;
	private TextView mConFigResult;
	private SharedPreferences mWifiSharedPreferences;
	/**
	 * The tick count: popShow resets it to 0 and loadThread increments it.
	 */
	private int mNewProgress;
	private Handler handler = new Handler();
	/**
	 * Set by the library callbacks and read by the close button to decide whether the activity
	 * should finish.
	 */
	private boolean mConfigSuccess = false;
	private BLNetworkUnit mBlNetworkUnit = BLNetworkUnit.getBLNetworkUnit();

	private String mSSID;
	/**
	 * The gateway in dotted form, set by checkWifi only when Wi-Fi is connected, and null until
	 * then.
	 */
	private String mWifiGateWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_layout);

		setBackButtonVisble();
		setTitle(R.string.add_new_device);

		// stores the wifi password of each SSID used for the configuration.
		mWifiSharedPreferences = getSharedPreferences("shared_wifi", MODE_PRIVATE);
		findView();
		initView();
		// Builds the popup once; popShow and the configuration callbacks use its views, so this
		// must run before any submit.
		initMenu();
	}

	private void findView() {
		mBodyLayout = (LinearLayout) findViewById(R.id.body_layout);
		mErrorWifi = (TextView) findViewById(R.id.errorWifi);
		mSsidValue = (EditText) findViewById(R.id.ssid_value);
		mPassWord = (EditText) findViewById(R.id.pass);
		mShowPassword = (CheckBox) findViewById(R.id.pass_show);
		mSubmitButton = (Button) findViewById(R.id.submit);
	}

	private void initView() {
		mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// if checked, show the password
				if (isChecked) {
					mPassWord.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Moves the cursor back to the end of the text after the input type is
					// switched.
					mPassWord.setSelection(mPassWord.getText().length());
				}// if unchecked, hide the password
				else {
					mPassWord.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPassWord.setSelection(mPassWord.getText().length());
				}
			}
		});

		// if click the button, config a wifi.
		mSubmitButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// hide the input method.

				closeInputMethod();

				// Read from the field, so an SSID the user typed replaces the one that checkWifi
				// filled in.
				mSSID = mSsidValue.getText().toString();

				// An empty SSID is refused here, since checkSSID's loop never runs for it.
				if (mSSID.length() > 0 && checkSSID(mSSID)) {
					// The popup and progress ticking start before the configuration call, so the
					// timer covers the whole attempt.
					popShow();
					ConfigWiFi();
				} // invalid SSID.
				else {
					Toast.makeText(WifiConfigureActivity.this,
							R.string.err_ssid, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// set the setting button, it can check current wifi state.
		setRefreshButtonOnClick(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				checkWifi();
			}
		});
	}

	private void ConfigWiFi() {
		// The password is saved under the SSID before configuration starts, so it is remembered
		// even if the attempt times out; checkWifi reads it back.
		SharedPreferences.Editor editor = mWifiSharedPreferences.edit();
		editor.putString(mSSID, mPassWord.getText().toString());
		editor.commit();
		mBlNetworkUnit.BLNetworkUnit_NetworkConfigration(this, mWifiGateWay,
				mSSID, mPassWord.getText().toString(), new BLNetworkUnit.BLNetworkUnit_Callback() {

					@Override
					public void Configration_Success() {
						mConfigSuccess = true;
						// Views are updated through runOnUiThread rather than directly from the
						// callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Fills the bar and stops the ticking so the progress stays at its
								// maximum while the popup and activity close.
								mProgressBar.setProgress(MAX_CONFIG_TIME);
								handler.removeCallbacks(loadThread);
								Toast.makeText(WifiConfigureActivity.this,
										R.string.configSuc, Toast.LENGTH_SHORT)
										.show();
								mPopAlert.dismiss();
								finish();
								overridePendingTransition(0,
										R.anim.roll_down);
							}
						});
					}

					@Override
					public void Configration_Timeout() {
						mConfigSuccess = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On timeout the popup stays open showing the failure text, and
								// the user dismisses it with the close button.
								mConFigResult
										.setText(R.string.configFal);
								mProgressBar.setProgress(MAX_CONFIG_TIME);
								handler.removeCallbacks(loadThread);
							}
						});
					}
				});
	}

	private void initMenu() {
		View alertLayout = getLayoutInflater().inflate(
				R.layout.config_alert_layout, null);

		mConFigResult = (TextView) alertLayout
				.findViewById(R.id.title);
		mProgressBar = (ProgressBar) alertLayout
				.findViewById(R.id.config_progress);
		// With a maximum of 60, each one-second tick fills one sixtieth of the bar.
		mProgressBar.setMax(MAX_CONFIG_TIME);
		Button closeButton = (Button) alertLayout.findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopAlert.dismiss();
				// The activity finishes only after a success; in either case the configuration is
				// stopped and the ticking cancelled.
				if (mConfigSuccess) {
					finish();
					overridePendingTransition(0, R.anim.roll_down);
				}
				mBlNetworkUnit.BLNetworkUnit_NetworkConfigration_Stop();
				handler.removeCallbacks(loadThread);
			}
		});
		mPopAlert = new PopupWindow(alertLayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void popShow() {
		mNewProgress = 0;
		mPopAlert.showAtLocation((View) findViewById(R.id.view_config), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopAlert.setFocusable(true);
		mPopAlert.setTouchable(true);
		mPopAlert.setOutsideTouchable(false);
		mConFigResult.setText(getString(R.string.configing));
		handler.post(loadThread);
	}


	/**
	 * Reposts itself every 1000 ms. At tick 60 it sets the progress to 60, posts again, and then
	 * removeCallbacks cancels that pending post, so ticking stops at the maximum.
	 */
	Runnable loadThread = new Runnable() {
		public void run() {
			mNewProgress++;
			mProgressBar.setProgress(mNewProgress);
			handler.postDelayed(loadThread, 1000);
			if (mNewProgress == MAX_CONFIG_TIME) {
				handler.removeCallbacks(loadThread);
			}
		}
	};

	public void checkWifi() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Reset first, so a failed lookup leaves an empty SSID and the error branch is taken.
		mSSID = "";
		try {
			WifiInfo info = wifi.getConnectionInfo();
			String CurInfoStr = info.toString();
			String CurSsidStr = info.getSSID().toString();
			// If the connection info's text contains the SSID exactly as returned, it is used
			// unchanged; otherwise all double quotes are stripped, so "\"Home\"" becomes Home.
			if (CurInfoStr.contains(CurSsidStr)) {
				mSSID = CurSsidStr;
			} else {
				mSSID = CurSsidStr.replaceAll("\"", "");
			}
		} catch (Exception e) {
		}

		// if connect a wifi
		if (CommonUnit.isWifiConnect(this) && !Other.isNull(mSSID)) {
			mErrorWifi.setVisibility(View.GONE);
			mBodyLayout.setVisibility(View.VISIBLE);

			/************* set SSID & Password ***********************/
			mSsidValue.setText(mSSID);
			// This is null when no password has been saved for this SSID.
			mPassWord.setText(mWifiSharedPreferences.getString(mSSID, null));

			// get the gateway.
			mWifiGateWay = getGateWay();
		} // if not connect any WiFi
		else {
			mErrorWifi.setVisibility(View.VISIBLE);
			mBodyLayout.setVisibility(View.GONE);
		}

	}

	public String getGateWay() {

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// Converts the DHCP gateway integer into a dotted-decimal string.
		return Formatter.formatIpAddress(dhcpInfo.gateway);
	}

	// when onclick, hide the input method.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN hides the keyboard; other touch actions pass straight through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	// hide the input method
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a focused view exists and is attached to a window.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// check the ssid is valid: only printable ASCII characters.
	public boolean checkSSID(String ssid) {
		// Scans from the last character to the first and rejects any character outside 32 to 126,
		// such as a tab (9) or 'é' (233). An empty string returns true.
		int ii = ssid.length();
		for (int kk = --ii; kk >= 0; kk--) { // Cannot use Control char
			int chr = (int) ssid.charAt(kk);
			if ((chr < 32) || (chr > 126)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-checks on every resume, so Wi-Fi changes made elsewhere update the SSID, password and
		// gateway.
		checkWifi();
	}
}
