/*
 * Decodes image bytes in two passes: first for the bounds only, then subsampled by powers of two,
 * and finally scaled down exactly when the result is still larger than size.
 */
package com.fenrilin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * Decodes the picture so that its longer side is at most size pixels.
	 */
	public static Bitmap decodeFile(byte[] data, int size) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Example: longer side 4000 and size 500. Halving to 2000, then 1000, then 500 keeps
		// reaching 500, but 250 does not. So inSampleSize becomes 8, the decode comes out about
		// 500 pixels, and no further scaling is needed.
		while (longer / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
