/*
 * Base for the sliding-menu screens. Each instance registers in the application's mActivityList
 * from onCreate until onDestroy. It opens an ORMLite DatabaseHelper only when getHelper is first
 * called, and releases it in onDestroy.
 */
package com.norvidor.remotecontrol.fragment;

import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;

/**
 * Base of the screens with a sliding side menu: the members of BaseActivity on a
 * SlidingFragmentActivity, which gives getSlidingMenu and setBehindContentView.
 */
public class BaseFragmentActivity extends SlidingFragmentActivity {
	public RemoteControlApplication mApplication;
	private DatabaseHelper mDatabaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (RemoteControlApplication) getApplication();
		// The activity stays in mActivityList until onDestroy removes it, so code walking the list
		// can reach every live screen.
		mApplication.mActivityList.add(this);
	}

	public DatabaseHelper getHelper() {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.mActivityList.remove(this);
		// It is released only if getHelper opened it, so each getHelper call is matched by exactly
		// one releaseHelper.
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
	}
}
