/*
 * Drives a menu screen whose rows open other screens, search for devices to import data from,
 * export data or offer a support call, while a button toggles the stored vibration setting. Import
 * and export are both refused with a toast unless CommonUnit reports a Wi-Fi connection. Export
 * packs data into a zip on a background ZipPackTask and starts an HTTP service only when packing
 * succeeds. Meanwhile it shows a non-cancelable dialog whose Cancel stops the task and the
 * service, then starts ScanLocalDeviceService. The vibration flag lives in SharedPreferencesUnit,
 * and onResume and setVibrate keep the button's drawable matching it.
 */
package com.norvidor.remotecontrol.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.communication.PutInDataUnit;
import com.norvidor.remotecontrol.communication.PutOutDataUnit;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

public class MoreActivity extends TitleActivity {

	private LinearLayout	mFAQLayout;
	private LinearLayout	mServeLayout;
	private RelativeLayout	mPutOutDataLayout;
	private LinearLayout	mPutInDataLayout;
	private LinearLayout	mConfigtDataLayout;
	private LinearLayout	mShareQRLayout;
	private LinearLayout	mAboutLayout;
	private LinearLayout	mUserGuideLayout;

	/**
	 * Its background shows the stored vibration setting: time_on when
	 * SharedPreferencesUnit.getVibrat() is true and time_off otherwise.
	 */
	private Button	mVibrateButton;

	/**
	 * Created once in onCreate and shared by the click listeners and ZipPackTask, so the export
	 * started by one tap is stopped through the same PutOutDataUnit instance.
	 */
	private PutInDataUnit	mPutInDataUnit;
	private PutOutDataUnit	mPutOutDataUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		setTitle(R.string.more);
		setTitleBodyBg(R.drawable.home_bg);
		// The units are built before setListener attaches the listeners that use them.
		mPutOutDataUnit = new PutOutDataUnit(MoreActivity.this);
		mPutInDataUnit = new PutInDataUnit(MoreActivity.this);
		findView();
		setListener();
	}

	private void findView() {
		mPutOutDataLayout = (RelativeLayout) findViewById(R.id.more_data_out);
		mConfigtDataLayout = (LinearLayout) findViewById(R.id.more_add_device);
		mPutInDataLayout = (LinearLayout) findViewById(R.id.more_data_in);
		mFAQLayout = (LinearLayout) findViewById(R.id.more_faq);
		mServeLayout = (LinearLayout) findViewById(R.id.more_serve);
		mShareQRLayout = (LinearLayout) findViewById(R.id.more_share_qr);
		mAboutLayout = (LinearLayout) findViewById(R.id.more_about);
		mUserGuideLayout = (LinearLayout) findViewById(R.id.more_user_notebook_layout);
		mVibrateButton = (Button) findViewById(R.id.shake_btn);
	}

	private void setListener() {
		mConfigtDataLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(WifiConfigureActivity.class);
			}
		});

		mPutOutDataLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				putDataOut();
			}
		});

		mPutInDataLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Device search runs only on Wi-Fi; otherwise a short err_network_ont_wifi toast
				// is shown and nothing else happens.
				if (CommonUnit.isWifiConnect(MoreActivity.this)) {
					mPutInDataUnit.searchDevice();
				} else {
					Toast.makeText(MoreActivity.this, R.string.err_network_ont_wifi, Toast.LENGTH_SHORT).show();
				}
			}
		});

		mFAQLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(FAQActivity.class);
			}
		});

		mShareQRLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(ShareQRActivity.class);
			}
		});

		mServeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The confirmation text formats the same number that the call intent dials; the
				// cancel button only dismisses the dialog.
				new AlertDialog.Builder(MoreActivity.this).setTitle(R.string.app_name).setMessage(getString(R.string.msg_call_server, "4000000000"))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL places the call directly instead of opening the
								// dialer, so the app needs the CALL_PHONE permission for this to
								// start.
								Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "4000000000"));
								startActivity(intent);
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});

		mAboutLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(AboutActivity.class);
			}
		});

		mUserGuideLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(UserGuideActivity.class);
			}
		});
	}

	/**
	 * Flips the stored vibration flag and switches the button to match. If getVibrat() is true,
	 * the button turns time_off and false is stored; if it is false, the button turns time_on and
	 * true is stored.
	 */
	public void setVibrate(View view) {
		if (SharedPreferencesUnit.getVibrat()) {
			mVibrateButton.setBackgroundResource(R.drawable.time_off);
			SharedPreferencesUnit.putVibrat(false);
		} else {
			mVibrateButton.setBackgroundResource(R.drawable.time_on);
			SharedPreferencesUnit.putVibrat(true);
		}
	}

	/**
	 * Export runs only while on Wi-Fi; the dialog title is then the wifi string followed by the
	 * SSID from getWifiSSID.
	 */
	private void putDataOut() {
		if (CommonUnit.isWifiConnect(MoreActivity.this)) {// 创建数据包,服务器在创建完成后运行
			// The archive is built off the UI thread and the HTTP service only starts in
			// onPostExecute, so nothing is served before creatZipFile has built it.
			final AsyncTask<Void, Void, Boolean> zipPackTask = new ZipPackTask().execute();
			// The dialog cannot be cancelled, so its Cancel button is the only way to stop the
			// service that ZipPackTask starts, or to keep it from starting.
			new AlertDialog.Builder(MoreActivity.this).setTitle(getString(R.string.wifi) + getWifiSSID()).setMessage(R.string.put_out_dataing)
					.setCancelable(false).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Keeps a ZipPackTask still running from starting the HTTP service, stops
							// the service, then starts ScanLocalDeviceService.
							zipPackTask.cancel(false);
							mPutOutDataUnit.stopHttpService();
							startService(new Intent(MoreActivity.this, ScanLocalDeviceService.class));
						}
					}).show();
		} else {
			Toast.makeText(MoreActivity.this, R.string.err_network_ont_wifi, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts the given screen with an explicit intent; overridePendingTransition must come right
	 * after startActivity to replace the default animation with roll_up for the new screen and
	 * roll for this one.
	 */
	private void toActivity(Class<?> className) {
		Intent intent = new Intent();
		intent.setClass(this, className);
		startActivity(intent);
		this.overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	// 异步压缩文件,压缩后启动服务器
	class ZipPackTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return mPutOutDataUnit.creatZipFile();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				mPutOutDataUnit.startHttpService();
			} else {
				Toast.makeText(MoreActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The leading space separates the SSID from the wifi label it is appended to in the export
	 * dialog title.
	 */
	private String getWifiSSID() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return " " + info.getSSID().toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SharedPreferencesUnit.getVibrat()) { // 震动
			mVibrateButton.setBackgroundResource(R.drawable.time_on);
		} else {
			mVibrateButton.setBackgroundResource(R.drawable.time_off);
		}
	}
}
