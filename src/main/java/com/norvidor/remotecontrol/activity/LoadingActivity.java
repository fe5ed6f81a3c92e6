package com.norvidor.remotecontrol.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.BitmapUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.communication.LoadingAdTask;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.service.CheckDeviceOffLineService;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;

import java.io.File;
import java.sql.SQLException;

/*
 * the launcher: shows the loading picture, starts the services, then opens the
 * user guide on the first start of this version, or the menu.
 */
public class LoadingActivity extends Activity {

	private static final int LOADING_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);

		// if have a loading image, set it as the background of the loading layout.
		Bitmap bmp = BitmapUtils.getBitmapFromFile(new File(Settings.LOAD_IMG_PATH + File.separator + "loading.png"), 480, 960);
		if (bmp != null) {
			findViewById(R.id.loading_bg).setBackgroundDrawable(new BitmapDrawable(bmp));
		}

		// the services check the stored devices, so load them first.
		try {
			ManageDeviceDao deviceDao = new ManageDeviceDao(OpenHelperManager.getHelper(this, DatabaseHelper.class));
			RemoteControlApplication.allDeviceList.clear();
			RemoteControlApplication.allDeviceList.addAll(deviceDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}

		// start the service, scan the device automatic.
		startService(new Intent(this, ScanLocalDeviceService.class));

		// start the service, check if the device is offline.
		startService(new Intent(this, CheckDeviceOffLineService.class));

		// download the next loading picture.
		new LoadingAdTask(this).execute();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(getNextIntent());
				finish();
			}
		}, LOADING_TIME);
	}

	// the guide is shown once for each version of the app.
	private Intent getNextIntent() {
		Intent intent = new Intent();
		int version = 0;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (SharedPreferencesUnit.getVersion() != version) {
			SharedPreferencesUnit.putVersion(version);
			intent.setClass(this, UserGuideActivity.class);
			intent.putExtra("INTENT_TYPE", false);
		} else {
			intent.setClass(this, MenuActivity.class);
		}
		return intent;
	}
}
