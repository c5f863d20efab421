/*
 * Runs the share kit end to end inside Robolectric. A handler that prints share and verify events
 * is registered first. Then one WeChat instance shares text only, and a second shares a PNG read
 * from the test resources. Both dialogs are shown for the first instance, the main looper is
 * drained, and the number of requests in WXAPIFactory.sent is printed. Nothing is asserted; the
 * printed output is the result.
 */
package com.fenrilin;

import android.app.Activity;
import android.os.Parcel;

import com.fenrilin.component.AuthorizeDialog;
import com.fenrilin.component.BrowserDialog;
import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;
import com.fenrilin.core.BShareMessageDispatcher;
import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;
import com.fenrilin.core.TokenInfo;
import com.fenrilin.platform.WeChat;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;

/**
 * A caller of the share kit: registers a handler, shares text and then an image through WeChat,
 * and opens the browser and authorize dialogs. Run: mvn -B test -Dtest=ShareExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

	@Test
	public void share() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Registered before any share is made, so events from the shares below can reach it; only
		// start, complete and verify-start print anything.
		BShareMessageDispatcher.registerHandler(new BShareHandler() {
			public void onShareStart(PlatformType p, BSShareItem item) {
				System.out.println("share start: " + p + " " + item.getTitle());
			}

			public void onShareComplete(PlatformType p, ShareResult r) {
				// A null result is printed as handed to WeChat, not as a success or a failure.
				System.out.println("share complete: " + p + (r == null ? " (sent to WeChat)" : " success " + r.isSuccess()));
			}

			public void onVerifyLoading(PlatformType p, int percent) {
			}

			public void onVerifyStart(PlatformType p) {
				System.out.println("verify start: " + p);
			}

			public void onVerifyError(PlatformType p) {
			}

			public void onVerifySuccess(PlatformType p, TokenInfo t) {
			}

			public void onVerifying(PlatformType p) {
			}

			public void onBulkShareStart(long stamp) {
			}

			public void onBulkShareComplete(long stamp, int s, int f, int n) {
			}

			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
			}
		});

		WeChat.registerWeChat(activity, "wx-example");
		WeChat friend = new WeChat(activity, "wx-example", false);
		friend.setShareItem(new BSShareItem("寒假班", "一起来学奥数", null));
		friend.share();
		WeChat timeline = new WeChat(activity, "wx-example", true);
		// try-with-resources closes the stream once its bytes are read. If the resource is absent,
		// the stream is null and readAllBytes throws before timeline is shared.
		try (InputStream in = getClass().getResourceAsStream("/standin/pic/ad1.png")) {
			timeline.setShareItem(new BSShareItem("海报", "寒假班海报", in.readAllBytes()));
		}
		timeline.share();

		new BrowserDialog(activity, friend).show();
		new AuthorizeDialog(activity, friend).show();
		// Runs everything queued on the main looper, so work posted by the shares and dialogs
		// finishes before the count is read.
		ShadowLooper.idleMainLooper();
		System.out.println("WeChat got " + WXAPIFactory.sent.size() + " requests");
	}
}
