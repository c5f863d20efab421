/*
 * Loads pictures from the local cache by URL and reshapes them in one of three ways: a centre
 * square crop then scaling, free scaling, or drawing one bitmap inside a copy of another.
 */
package com.dorlador.entry.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.File;

/**
 * 读取本地缓存图片并做缩放、拼图
 */
public class GetBitMap {

	/**
	 * The picture cached under dir + the file name of url, or null when it is not there.
	 */
	public static Bitmap getBitmap(String dir, String url) {
		String name = FileDirectory.getFileNameByURL(url);
		if (dir == null || name == null || !new File(dir + name).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(dir + name);
	}

	public static Bitmap getSquareBitmap(String dir, String url, int width, int height) {
		Bitmap bitmap = getBitmap(dir, url);
		if (bitmap == null) {
			return null;
		}
		// Centre crop on the shorter side: a 300x200 picture gives a 200 square starting at x 50,
		// y 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return zoomImage(square, width, height);
	}

	public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Width and height scale independently, so a square scaled to 120x80 is stretched.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * A copy of the frame with src drawn inside it, x and y in from each side.
	 */
	public static Bitmap montageBitmap(Bitmap frame, Bitmap src, int x, int y) {
		Bitmap result = frame.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// src is stretched to fill the inset rectangle: a 100x80 frame with x 10 and y 5 draws it
		// from (10,5) to (90,75).
		canvas.drawBitmap(src, null, new Rect(x, y, frame.getWidth() - x, frame.getHeight() - y), null);
		return result;
	}
}
