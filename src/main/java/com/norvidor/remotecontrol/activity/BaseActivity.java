package com.norvidor.remotecontrol.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.UIImageUnit;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;

/**
 * Base of the app's screens. It is an ActivityGroup so that MenuActivity can host its tabs; every
 * screen is kept in the application's activity list until it is destroyed, so that
 * RemoteControlApplication.clearActivityList can close them all.
 */
public class BaseActivity extends ActivityGroup {
	public RemoteControlApplication mApplication;
	public UIImageUnit mUIImageUnit;
	private DatabaseHelper mDatabaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (RemoteControlApplication) getApplication();
		mUIImageUnit = new UIImageUnit(this);
		mApplication.mActivityList.add(this);
	}

	/**
	 * The database helper, taken on first use and released when the screen is destroyed.
	 */
	public DatabaseHelper getHelper() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}

	public void back() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.mActivityList.remove(this);
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
	}
}
