package com.norvidor.remotecontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round direction pad with a turning ring. A tap on a quarter reports that key to
 * OnItemLongClickListener (0 up, 1 right, 2 down, 3 left) and shows its pressed picture from
 * setBgList (normal, then pressed up, right, down, left); moving the finger round the ring reports
 * each ROUND_STEP degrees to OnRoundListener, clockwise or not.
 */
public class MiCyclView extends View {
	private static final float ROUND_STEP = 45f;
	private int[] mBgList;
	private OnItemLongClickListener mOnItemLongClickListener;
	private OnRoundListener mOnRoundListener;
	private int mKey = -1;
	private float mLastAngle;
	private float mTurned;
	private boolean mRounding;

	public MiCyclView(Context context) {
		super(context);
	}

	public MiCyclView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBgList(int[] bgList) {
		mBgList = bgList;
		setBackgroundResource(bgList[0]);
	}

	public void setOnItemLongListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public void setOnRoundLister(OnRoundListener listener) {
		mOnRoundListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float angle = angleOf(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Screen angles grow clockwise: -90 is up, 0 right, 90 down, 180 left.
			mKey = (int) (((angle + 90f + 45f) % 360f + 360f) % 360f / 90f);
			mLastAngle = angle;
			mTurned = 0;
			mRounding = false;
			showBg(mKey + 1);
			return true;
		case MotionEvent.ACTION_MOVE:
			float delta = angle - mLastAngle;
			if (delta > 180f) {
				delta -= 360f;
			} else if (delta < -180f) {
				delta += 360f;
			}
			mLastAngle = angle;
			mTurned += delta;
			while (Math.abs(mTurned) >= ROUND_STEP) {
				mRounding = true;
				boolean cw = mTurned > 0;
				mTurned -= cw ? ROUND_STEP : -ROUND_STEP;
				if (mOnRoundListener != null) {
					mOnRoundListener.onRoundListener(cw);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			showBg(0);
			if (!mRounding && mKey >= 0 && mOnItemLongClickListener != null) {
				mOnItemLongClickListener.onItemLongClick(mKey);
			}
			mKey = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			showBg(0);
			mKey = -1;
			return true;
		default:
			return true;
		}
	}

	private float angleOf(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
	}

	private void showBg(int index) {
		if (mBgList != null && index < mBgList.length) {
			setBackgroundResource(mBgList[index]);
		}
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(int position);
	}

	public interface OnRoundListener {
		void onRoundListener(boolean cw);
	}
}
