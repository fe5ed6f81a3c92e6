package com.norvidor.remotecontrol.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.BitmapUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.LoadingAdTask;
import com.norvidor.remotecontrol.communication.LoginAccesser;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.fragment.WidgetFragmentActivity;
import com.norvidor.remotecontrol.service.CheckDeviceOffLineService;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/*
 * this acivity is set as a default remote control.
 * it can be used to open remote control directly.
 */
public class WidgetDefalutActivty extends BaseActivity {

	private String mDeviceMac;
	private long mId;
	private int mType;
	private ManageDevice mDevice;
	private IRDevice mIrDevice;
	private RelativeLayout mRelativeLayout;

	private LoginAccesser mLoginAccesser = new LoginAccesser(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.loading_bg);

		// if have a loading image, set it as the background of the loading
		// layout.
		Bitmap bmp = BitmapUtils.getBitmapFromFile(new File(Settings.LOAD_IMG_PATH + File.separator + "loading.png"), 480, 960);
		// When no bitmap comes back, the layout keeps its own background.
		if (bmp != null) {
			mRelativeLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		}

		// get the value passed by intent.
		Intent itIntent = getIntent();
		mDeviceMac = itIntent.getStringExtra("INTENT_MAC");
		// This defaults to 0 when the extra is absent. Together with the MAC, it selects the IR
		// device.
		mId = itIntent.getLongExtra(Intent.EXTRA_UID, 0);
		mType = itIntent.getIntExtra("INTENT_TYPE", 0);
		// This fills mDevice and mIrDevice and must run before the check below. On SQLException
		// both stay null and the alert path runs.
		queryDevice();

		// start the service, scan the device automatic.
		startService(new Intent(this, ScanLocalDeviceService.class));

		// start the service, check if the device is offline.
		startService(new Intent(this, CheckDeviceOffLineService.class));

		// Both are required. mDevice is used for login, and mIrDevice is passed to the next
		// activity.
		if (mDevice != null && mIrDevice != null) {
			// login the device
			remoteLogin(false);
		} 
		else {
			// if the device has been deleted, alert and quit.
			new AlertDialog.Builder(this)
					.setMessage(R.string.err_no_masterplate)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
									finish();
								}
							}).show();
		}
		// This runs on both branches, even when the alert is about to finish the activity.
		new LoadingAdTask(this).execute();
	}

	// login the device remote.
	private void remoteLogin(final boolean agin) {
		mLoginAccesser.remoteLogin(mDevice, false, new LoginAccesser.LoginReturn() {
			// if connect timeout, try the login once more, or alert and quit on the second timeout.
			@Override
			public void LoginTimeOut() {
				if (agin) {
					Toast.makeText(WidgetDefalutActivty.this,
							R.string.err_network, Toast.LENGTH_SHORT).show();
					finish();
				}
				else {
					// The retry happens only when the device has a local IP, and goes to that
					// address. Otherwise the first timeout alerts and quits.
					if (mDevice.getLocalIp() != null) {
						mDevice.setLocal(true);
						remoteLogin(true);
					}
					else {
						Toast.makeText(WidgetDefalutActivty.this,
								R.string.err_network, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}

			// login success, goto the remote activity.
			@Override
			public void LoginSuccess(final String result) {
				intentToRemoteActivity(mDevice, result);
			}

			// login fail, alert the error and quit.
			@Override
			public void LoginFail(final String result) {

				// alert error.
				new AlertDialog.Builder(WidgetDefalutActivty.this)
						.setMessage(
								Other.returnError(
										WidgetDefalutActivty.this,
										ParseDataUnit.getStatus(result)))
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										finish();
									}
								}).show();

				// if authority fail, reset the value. (IP,PORT)
				if (ParseDataUnit.getStatus(result) == -3) {
					try {
						mDevice.setServerIp(null);
						mDevice.setServerPort(0);
						mDevice.setOnline(false);
						mDevice.setNews(false);
						ManageDeviceDao dao = new ManageDeviceDao(
								getHelper());
						dao.createOrUpdate(mDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// store the login result in the device and goto the widget remote activity.
	private void intentToRemoteActivity(final ManageDevice localDeviceData,
			String result) {
		// The send counter is reset for each successful login.
		RemoteControlApplication.mIrSendCount = 0;
		// The result must give at least two entries: index 0 becomes the magic and index 1 the
		// tem.
		String[] loginResult = ParseDataUnit.getRemoteLoginResult(result);
		localDeviceData.setMagic(loginResult[0]);
		localDeviceData.setTem(loginResult[1]);
		// The device is stored on the application before the next activity starts.
		mApplication.setControlDevice(localDeviceData);
		startActivity(getIntentIR());
		finish();
	}

	private Intent getIntentIR() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_DEVICE", mIrDevice);
		intent.setClass(this, WidgetFragmentActivity.class);
		return intent;
	}

	private void queryDevice() {
		try {
			ManageDeviceDao localDeviceDataDao = new ManageDeviceDao(
					getHelper());
			// This shared static list is replaced wholesale, so every reader of it sees the
			// refreshed rows.
			RemoteControlApplication.allDeviceList.clear();
			RemoteControlApplication.allDeviceList
					.addAll(localDeviceDataDao.queryForAll());

			for (ManageDevice manageDevice : RemoteControlApplication.allDeviceList) {
				// A missing INTENT_MAC extra matches nothing. When several devices match, the
				// first one wins.
				if (manageDevice.getDeviceMac().equals(mDeviceMac)) {
					mDevice = manageDevice;
					break;
				}
			}

			IRDeviceDao irDeviceDao = new IRDeviceDao(this.getHelper());
			ArrayList<IRDevice> list = new ArrayList<IRDevice>();
			list.addAll(irDeviceDao.queryIRDevice(mDeviceMac, mId));
			if (!list.isEmpty()) {
				// When several IR devices match the MAC and id, only the first is used.
				mIrDevice = list.get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
