/*
 * Starts the app from its launcher intent the way a device would, after bringing up the shared
 * StandInServer and marking external storage mounted. It then follows every activity the app
 * starts until fifteen seconds pass with none. For the screen reached last, the text of all
 * visible views in all its windows is printed. Its decor view is then laid out at 480 by 800 and
 * saved as target/screen.png.
 */
package com.dorlador.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start, as the host does it: the stand-in server, then the launcher activity, following
 * each screen the app opens until nothing changes; prints the screen's text and writes
 * target/screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.shared();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Activity screen = run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 15000);
		StringBuilder text = new StringBuilder();
		ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
		for (View window : windows.getViews()) {
			collect(window, text);
		}
		System.out.println("screen " + screen.getClass().getSimpleName() + ":\n" + text);
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Launches the intent and each activity the app starts, until none is started for quietMs. */
	static Activity run(Intent intent, long quietMs) throws Exception {
		// Each activity is built and taken through setup. The quiet timer restarts on every new
		// screen, so quietMs counts from the last switch, not from the launch.
		Activity current = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < quietMs) {
			Thread.sleep(100);
			// Idling the main looper delivers messages posted by the app's worker threads, and
			// those messages may start the next screen.
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(current).getNextStartedActivity();
			// Intents without a component, such as a plain view intent, cannot be built as
			// activities and are skipped.
			if (next != null && next.getComponent() != null) {
				current = Robolectric.buildActivity(activityClass(next), next).setup().get();
				quietSince = System.currentTimeMillis();
			}
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The intent's component names the class to load, so an explicit intent is required here.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	static void collect(View v, StringBuilder text) {
		// A view that is not visible is skipped together with all its children, and empty texts
		// are left out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
