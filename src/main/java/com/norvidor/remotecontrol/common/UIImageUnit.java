/*
 * Loads images by resource id, preferring the package named by the saved skin type and otherwise
 * the app's own resources. initUIBg() sets a view's background and toBitmap() returns a Bitmap.
 * Both fall back to the app's resources with a short toast when the skin package is not found, and
 * toBitmap() renders through drawableToBitmap().
 */
package com.norvidor.remotecontrol.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;

public class UIImageUnit {
	public Context context;

	public UIImageUnit(Context c) {
		this.context = c;
	}
	public void initUIBg(View view, int id) {
		String packageName = SharedPreferencesUnit.getSkinType();
		if (packageName != null) {
			try {
				// The same int id is looked up in the skin package's resources, so that package
				// must define its drawables under matching ids.
				Context friendContext = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				view.setBackgroundDrawable(friendContext.getResources()
						.getDrawable(id));
			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(context, R.string.error_get_skin,
						Toast.LENGTH_SHORT).show();
				view.setBackgroundDrawable(context.getResources().getDrawable(id));
				e.printStackTrace();
			}
		} else {
			view.setBackgroundDrawable(context.getResources().getDrawable(id));
		}
	}

	public static Bitmap toBitmap(Context c, int id) {
		String packageName = SharedPreferencesUnit.getSkinType();
		Bitmap bitmap;

		if (packageName != null) {
			try {
				Context friendContext = c.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				bitmap = drawableToBitmap(friendContext.getResources().getDrawable(id));
			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(c, R.string.error_get_skin,
						Toast.LENGTH_SHORT).show();

				bitmap = drawableToBitmap(c.getResources().getDrawable(
						id));
			}
		} else {
			bitmap = drawableToBitmap(c.getResources().getDrawable(id));
		}
		return bitmap;

	}

	public static Bitmap drawableToBitmap(Drawable drawable)
	{
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables that are not fully opaque keep an alpha channel, while opaque ones use the
        // smaller 16-bit RGB_565 format.
        Bitmap.Config config =
          drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
              : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds default to empty, so without this the drawable would draw nothing into the
        // bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
	}
}
