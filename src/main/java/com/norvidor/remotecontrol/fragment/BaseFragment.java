/*
 * Gives the remote pages the application object and one lazily opened ORMLite DatabaseHelper per
 * fragment. onAttach sets mApplication before onCreateView hands off to the subclass's
 * setContentView. getHelper opens the helper on first use, and onDestroy releases it. The study
 * hooks are empty, so a page overrides only the ones it needs.
 */
package com.norvidor.remotecontrol.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;

/**
 * Base of the remote pages and the side menu list: onCreateView hands on to the page's
 * setContentView; the host calls intoStudyState and exitStudyState when its study button is
 * toggled.
 */
public abstract class BaseFragment extends Fragment {
	public RemoteControlApplication mApplication;
	private DatabaseHelper mDatabaseHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// It is set in onAttach so setContentView can use it. The cast requires the application to
		// be a RemoteControlApplication.
		mApplication = (RemoteControlApplication) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setContentView(inflater, container, savedInstanceState);
	}

	public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public DatabaseHelper getHelper() {
		// The helper is opened once and reused, so each fragment makes one
		// OpenHelperManager.getHelper call, matched by one releaseHelper.
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}

	public void intoStudyState() {
	}

	public void exitStudyState() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// It is released only if it was opened, keeping ORMLite's helper usage count balanced.
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
	}
}
