package com.norvidor.remotecontrol.view;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for keys that repeat while held: doOnLongStart on touch down, then doOnLong at
 * once and every REPEAT_DELAY ms until the finger is lifted (doOnLongEnd) or the touch is
 * cancelled (doCancel).
 */
public abstract class OnLongThouchClickListener implements View.OnTouchListener {
	private static final long REPEAT_DELAY = 300;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private View mView;

	private final Runnable mRepeat = new Runnable() {
		@Override
		public void run() {
			doOnLong(mView);
			mHandler.postDelayed(this, REPEAT_DELAY);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mRepeat);
			mView = v;
			v.setPressed(true);
			doOnLongStart(v);
			mRepeat.run();
			break;
		case MotionEvent.ACTION_UP:
			stop(v);
			doOnLongEnd(v);
			break;
		case MotionEvent.ACTION_CANCEL:
			stop(v);
			doCancel(v);
			break;
		default:
			break;
		}
		return true;
	}

	private void stop(View v) {
		mHandler.removeCallbacks(mRepeat);
		v.setPressed(false);
	}

	public abstract void doOnLongStart(View v);

	public abstract void doOnLong(View v);

	public abstract void doOnLongEnd(View v);

	public abstract void doCancel(View v);
}
