/*
 * Small helpers for screen sizes, server time text and a one-button notice dialog.
 */
package com.dorlador.entry.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	/**
	 * The server's times are yyyyMMddHHmmss; text that does not parse is shown as it is.
	 */
	public static String transfeTimeFormat(String time, String pattern) {
		try {
			Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
			return new SimpleDateFormat(pattern).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	public static int dip2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dp * scale + 0.5f);
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void showInfoDialog(Context context, String message) {
		// The null listener on 确定 means the button just dismisses the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
