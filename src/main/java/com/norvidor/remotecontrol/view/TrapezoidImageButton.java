/*
 * Keeps a button from reacting to touches that begin on a fully transparent pixel of its current
 * background bitmap, so a shaped key picture responds only inside its drawn area. Only the down
 * event is tested. Once Button has accepted a gesture, its later events go to Button unchanged,
 * even over transparent pixels. In every case where the check cannot be made, the pixel counts as
 * opaque and the touch is handled normally: a background that is not a bitmap, a view not yet laid
 * out, a bitmap without alpha, or a point outside the view.
 */
package com.norvidor.remotecontrol.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button for shaped (e.g. trapezoid) key pictures: a touch that starts on a transparent pixel of
 * the background picture is not taken, so it reaches the view behind.
 */
public class TrapezoidImageButton extends Button {

	public TrapezoidImageButton(Context context) {
		super(context);
	}

	public TrapezoidImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isTransparent((int) event.getX(), (int) event.getY())) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	private boolean isTransparent(int x, int y) {
		Drawable background = getBackground();
		if (background != null) {
			// getCurrent gives the drawable for the present state, so a state-list background is
			// tested on the picture actually shown, such as the pressed one.
			background = background.getCurrent();
		}
		if (!(background instanceof BitmapDrawable) || getWidth() <= 0 || getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
		if (bitmap == null || !bitmap.hasAlpha() || x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			return false;
		}
		// The background is stretched to the view, so view coordinates are scaled to bitmap
		// pixels. For example, x 50 in a 100-wide view on a 200-wide bitmap reads column 100. The
		// bounds check above keeps px and py inside the bitmap.
		int px = x * bitmap.getWidth() / getWidth();
		int py = y * bitmap.getHeight() / getHeight();
		return Color.alpha(bitmap.getPixel(px, py)) == 0;
	}
}
