package com.norvidor.remotecontrol.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norvidor.remotecontrol.R;

import java.io.File;

public class BitmapUtils {

	/**
	 * Decodes a picture file, shrunk by a power of two while it stays at least width x height.
	 * A missing or unreadable file gives null.
	 */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * A new bitmap: the centre square of the picture cut to a circle.
	 */
	public static Bitmap toImageCircle(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * A new bitmap: the picture with corners rounded by a tenth of its width.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float radius = width / 10f;
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * The drawable of that name, e.g. "icon_tv" gives R.drawable.icon_tv; an unknown name gives 0.
	 */
	public static int getImage(String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap getBitmapByImageName(Context context, String name) {
		return BitmapFactory.decodeResource(context.getResources(), getImage(name));
	}
}
