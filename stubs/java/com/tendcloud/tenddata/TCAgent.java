/*
 * Stand-in for the analytics SDK: records the screens it is told about and sends nothing.
 */
package com.tendcloud.tenddata;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TCAgent {
	public static final List<String> events = new ArrayList<String>();

	public static void onResume(Activity activity) {
		events.add("resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		events.add("pause " + activity.getClass().getSimpleName());
	}
}
