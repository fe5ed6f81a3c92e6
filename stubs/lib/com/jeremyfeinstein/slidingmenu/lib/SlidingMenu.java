/*
 * The content frame is shifted with setTranslationX over a menu frame that stays hidden while the
 * menu is closed. The library's showMenu and showContent scroll smoothly, but this stub jumps
 * straight to the end position. A released drag snaps to whichever half it ended in, with no fling
 * speed taken into account.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Small replacement for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no
 * registry serves: a content view above a menu view. showMenu moves the content to the right so
 * that the menu behind it shows (the content keeps behindOffset pixels on screen), showContent
 * moves it back. A horizontal drag opens or closes it as the touch mode allows (from anywhere, from
 * the left margin, or not at all), and a tap on the content strip closes the open menu.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] {0x00000000, 0x66000000});
	private final int mTouchSlop;
	private final int mMarginWidth;
	private int mBehindOffset;
	private int mShadowWidth;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private float mStartX;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		moveAbove(openWidth());
	}

	public void showContent() {
		mMenuShowing = false;
		moveAbove(0);
	}

	private int openWidth() {
		return Math.max(getWidth() - mBehindOffset, 0);
	}

	private void moveAbove(float x) {
		mAbove.setTranslationX(x);
		mBehind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		float open = openWidth() == 0 ? 1f : x / openWidth();
		mBehind.setAlpha(1f - mFadeDegree * (1f - open));
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mDragging) {
			moveAbove(mMenuShowing ? openWidth() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartX = mAbove.getTranslationX();
			mDragging = false;
			// While the menu is open, the content strip only serves to close it.
			return mMenuShowing && mDownX >= mStartX;
		case MotionEvent.ACTION_MOVE:
			return startsDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startsDrag(ev)) {
				moveAbove(Math.max(0, Math.min(openWidth(), mStartX + ev.getX() - mDownX)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mAbove.getTranslationX() > openWidth() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		if (mMenuShowing) {
			mDragging = dx < 0;
		} else if (dx > 0) {
			mDragging = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMarginWidth);
		}
		return mDragging;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) mAbove.getTranslationX();
		if (left > 0 && mShadowWidth > 0) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}
}
