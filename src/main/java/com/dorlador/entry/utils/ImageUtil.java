/*
 * Loads a picture by URL through a file cache named by the URL's MD5. A cached file is decoded and
 * returned at once. Otherwise null is returned, and a three-thread pool downloads and decodes the
 * file, then passes the bitmap to the callback on the main thread.
 */
package com.dorlador.entry.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dorlador.entry.Constant;
import com.dorlador.entry.soap.HttpUtil;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 商品图片：有缓存直接返回，否则后台下载后在主线程回调
 */
public class ImageUtil {
	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	private static Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	public static String getCacheImgPath() {
		return Constant.SDCARD_CACHE_IMG_PATH;
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, giving 32 characters. If hashing
			// fails, the decimal hashCode is used instead.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}

	public static Bitmap loadImage(String url, ImageCallback callback) {
		return loadImage(getCacheImgPath().concat(md5(url)), url, callback);
	}

	public static Bitmap loadImage(final String imagePath, final String url, final ImageCallback callback) {
		if (new File(imagePath).exists()) {
			return BitmapFactory.decodeFile(imagePath);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = HttpUtil.getInputStreamFromUrl(url);
					File dir = new File(imagePath).getParentFile();
					FileDirectory.write2SDFromInput(dir.getPath() + "/", new File(imagePath).getName(), in);
					in.close();
					final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.loadImage(bitmap, imagePath);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
