/*
 * Small Android helpers: a connectivity check used by BasePlatform.shareBegin, a short toast, and
 * a resource lookup by name and type in the app's own package.
 */
package com.fenrilin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class BSUtils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNotificationToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static int getResourseIdByName(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource matches, so callers must check for 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
