package com.norvidor.remotecontrol.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that hands a click on to doOnClick, and ignores a second click on the same
 * listener that comes within MIN_CLICK_DELAY ms of the last one it handled.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_DELAY = 500;
	private long mLastClickTime;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_DELAY) {
			return;
		}
		mLastClickTime = now;
		doOnClick(v);
	}

	public abstract void doOnClick(View v);
}
