/*
 * Helpers shared by the app tests: getting the shared StandInServer with external storage marked
 * mounted, and registering the device. They also poll the main looper until a condition holds,
 * read private fields by reflection and post to a screen's handler. Tests call server or
 * registered before any code that reads storage or calls the server.
 */
package com.dorlador.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.dorlador.entry.soap.RegisterCA;
import com.dorlador.entry.soap.TokenIdUtil;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** The stand-in server, a registered device with its token, and waiting on the app's threads. */
public class TestSupport {

	public static StandInServer server() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return StandInServer.shared();
	}

	/** Registers the device and takes a token through the app's own RegisterCA and TokenIdUtil. */
	public static StandInServer registered() throws Exception {
		StandInServer server = server();
		// Fails at once if either step fails, so a test never runs on without a valid token.
		if (new RegisterCA().registerCA() != RegisterCA.SW_SUCCESS || !"00000000".equals(TokenIdUtil.getTokenId())) {
			throw new IllegalStateException("registration failed");
		}
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms give the ten seconds. The looper is idled before each check so that
		// messages from the app's threads are handled first.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the next activity the given one starts. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it took, because getNextStartedActivity
		// removes that intent from the shadow's queue.
		waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A private field of the app's object, as the tests read the screens' state. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Walks up the superclasses, because getDeclaredField finds only fields declared by the
		// class itself.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Sends a message to a screen's private handler field, as its worker threads do. */
	public static void send(Object owner, String handlerField, int what, Object obj) throws Exception {
		android.os.Handler h = field(owner, handlerField);
		h.sendMessage(h.obtainMessage(what, obj));
		// Idles the looper so the message is handled before send returns.
		ShadowLooper.idleMainLooper();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
