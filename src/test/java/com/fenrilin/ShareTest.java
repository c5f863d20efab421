/*
 * Tests the share kit in com.fenrilin: sending text and images through the WeChat platform class
 * to a recording API, and the conditions that stop a share. It also checks that the dispatcher
 * delivers each event on the main thread to every registration, and exercises the browser and
 * authorize dialogs. A Recorder registered before each test collects event names and tags any not
 * received on the main thread. The handler list is static, so it is cleared after each test, and
 * WXAPIFactory's static sent list and supportedApi are reset in setUp.
 */
package com.fenrilin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;

import com.dorlador.entry.TestSupport;
import com.fenrilin.component.AuthorizeDialog;
import com.fenrilin.component.BrowserDialog;
import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareHandler;
import com.fenrilin.core.BShareMessageDispatcher;
import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;
import com.fenrilin.core.TokenInfo;
import com.fenrilin.platform.BasePlatform;
import com.fenrilin.platform.WeChat;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Job 19: the share kit. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private Activity activity;
	private Recorder events;

	/** Records each event it gets and whether it came on the main thread. */
	static class Recorder implements BShareHandler {
		/**
		 * Event names in the order received. An off main suffix marks one delivered outside the
		 * main looper.
		 */
		final List<String> seen = new ArrayList<String>();
		/**
		 * The last share result, kept so the tests can check whether it succeeded.
		 */
		ShareResult result;

		private void add(String event) {
			seen.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
		}

		public void onVerifyLoading(PlatformType p, int percent) {
			add("loading");
		}

		public void onVerifyStart(PlatformType p) {
			add("verify start");
		}

		public void onVerifyError(PlatformType p) {
			add("verify error");
		}

		public void onVerifySuccess(PlatformType p, TokenInfo t) {
			add("verify success");
		}

		public void onVerifying(PlatformType p) {
			add("verifying " + p);
		}

		public void onBulkShareStart(long stamp) {
			add("bulk start " + stamp);
		}

		public void onBulkShareComplete(long stamp, int s, int f, int n) {
			add("bulk complete " + s + "/" + f + "/" + n);
		}

		public void onShareStart(PlatformType p, BSShareItem item) {
			add("start " + p + " " + item.getTitle());
		}

		public void onShareComplete(PlatformType p, ShareResult r) {
			result = r;
			add("complete " + p);
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	/** A platform with a sign-in page, as a caller of the kit supplies one. */
	static class PagePlatform extends BasePlatform {
		final String url;
		int shares;

		PagePlatform(Context context, String url) {
			super(context);
			this.url = url;
		}

		public PlatformType getPlatformType() {
			return PlatformType.WECHAT;
		}

		/**
		 * Validation always passes, so the dialogs go on to the share without any sign-in check.
		 */
		public boolean validation(boolean flag) {
			return true;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Counts calls, so the authorize test can check that exactly one share happens.
		 */
		protected ShareResult shareDoing() {
			shares++;
			return new ShareResult(true);
		}
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		events = new Recorder();
		BShareMessageDispatcher.registerHandler(events);
		WXAPIFactory.sent.clear();
		// supportedApi is the API level the recording factory reports. The timeline test lowers it
		// by one.
		WXAPIFactory.supportedApi = 553779201;
	}

	@After
	public void tearDown() {
		BShareMessageDispatcher.clearHandler();
	}

	/**
	 * A 600 by 300 picture; the timeline thumbnail made from it must have 150 as its longer side.
	 */
	private static byte[] png() {
		Bitmap b = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * share runs on its own thread, as callers run it. After join, waitFor idles the looper until
	 * both start and complete have arrived from the dispatcher.
	 */
	private void share(final BasePlatform platform) throws Exception {
		Thread t = new Thread(platform::share);
		t.start();
		t.join();
		TestSupport.waitFor(() -> events.seen.size() >= 2);
	}

	@Test
	public void weChatSharesTextToAFriendAndAnImageToTheTimeline() throws Exception {
		// The third argument picks the scene: false sends to a chat session, true to the timeline.
		// Text without an image goes as a text object, and the title is kept.
		WeChat friend = new WeChat(activity, "wx-app", false);
		friend.setShareItem(new BSShareItem("课程", "一起来学奥数", null));
		share(friend);
		assertEquals("[start WECHAT 课程, complete WECHAT]", events.seen.toString());
		SendMessageToWX.Req text = WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
		assertEquals("一起来学奥数", ((WXTextObject) text.message.mediaObject).text);
		assertEquals("课程", text.message.title);

		WeChat timeline = new WeChat(activity, "wx-app", true);
		timeline.setShareItem(new BSShareItem("海报", "寒假班", png()));
		events.seen.clear();
		share(timeline);
		SendMessageToWX.Req image = WXAPIFactory.sent.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);
		assertTrue(image.message.mediaObject instanceof WXImageObject);
		Bitmap thumb = BitmapFactory.decodeByteArray(image.message.thumbData, 0, image.message.thumbData.length);
		assertEquals(150, Math.max(thumb.getWidth(), thumb.getHeight()));
	}

	@Test
	public void theTimelineNeedsTheSupportedApiAndAShareNeedsContentAndNetwork() throws Exception {
		// With one below the set level, a timeline share must send nothing and report failure. A
		// share with no app id and no text, and later one with no network, must send nothing as
		// well.
		WXAPIFactory.supportedApi = 553779200;
		WeChat timeline = new WeChat(activity, "wx-app", true);
		timeline.setShareItem(new BSShareItem("海报", "寒假班", null));
		share(timeline);
		assertTrue(WXAPIFactory.sent.isEmpty());
		assertFalse(events.result.isSuccess());

		WeChat friend = new WeChat(activity, null, false);
		friend.setShareItem(new BSShareItem("空", null, null));
		events.seen.clear();
		share(friend);
		assertTrue(WXAPIFactory.sent.isEmpty());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		friend.setShareItem(new BSShareItem("课程", "一起来学", null));
		events.seen.clear();
		share(friend);
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	@Test
	public void theDispatcherReachesEachRegistrationOnTheMainThread() throws Exception {
		// Registering the same handler twice gives two deliveries, so duplicates are not merged.
		// One unregister removes one registration, and clearHandler removes them all.
		Recorder twice = new Recorder();
		BShareMessageDispatcher.registerHandler(twice);
		BShareMessageDispatcher.registerHandler(twice);
		// Fired from a plain thread, the events still arrive on the main thread, since no off main
		// tag appears.
		Thread t = new Thread(() -> BShareMessageDispatcher.fireBulkShareComplete(7, 2, 1, 0));
		t.start();
		t.join();
		ShadowLooper.idleMainLooper();
		assertEquals("[bulk complete 2/1/0, bulk complete 2/1/0]", twice.seen.toString());
		BShareMessageDispatcher.unregisterHandler(twice);
		BShareMessageDispatcher.fireVerifying(PlatformType.WECHAT);
		ShadowLooper.idleMainLooper();
		assertEquals("verifying WECHAT", twice.seen.get(2));
		assertEquals(3, twice.seen.size());
		BShareMessageDispatcher.clearHandler();
		BShareMessageDispatcher.fireBulkShareStart(1);
		ShadowLooper.idleMainLooper();
		assertEquals(3, twice.seen.size());
	}

	@Test
	public void theBrowserOpensThePlatformsPageOrClosesOffline() throws Exception {
		String page = TestSupport.server().base() + "/web/page/signin.html";
		BrowserDialog dialog = new BrowserDialog(activity, new PagePlatform(activity, page));
		dialog.show();
		TestSupport.waitFor(() -> page.equals(lastUrl(dialog)));
		WebView browser = TestSupport.field(dialog, "browser");
		// In BrowserDialog, page progress must not become a loading event, unlike in
		// AuthorizeDialog below.
		shadowOf(browser).getWebChromeClient().onProgressChanged(browser, 50);
		ShadowLooper.idleMainLooper();
		assertFalse(events.seen.contains("loading"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network, the dialog closes itself and shows a toast instead of loading the page.
		shadowOf(cm).setActiveNetworkInfo(null);
		BrowserDialog offline = new BrowserDialog(activity, new PagePlatform(activity, page));
		offline.show();
		TestSupport.waitFor(() -> !offline.isShowing());
		assertEquals("网络未连接，无法分享", ShadowToast.getTextOfLatestToast());
	}

	private static String lastUrl(BrowserDialog dialog) throws Exception {
		WebView browser = TestSupport.field(dialog, "browser");
		return shadowOf(browser).getLastLoadedUrl();
	}

	@Test
	public void authorizeCatchesTheCallbackStoresTheTokenAndSharesOnce() throws Exception {
		final PagePlatform platform = new PagePlatform(activity, TestSupport.server().base() + "/web/page/signin.html");
		platform.setShareItem(new BSShareItem("课程", "一起来学", null));
		AuthorizeDialog dialog = new AuthorizeDialog(activity, platform);
		dialog.show();
		WebView browser = TestSupport.field(dialog, "browser");
		android.webkit.WebViewClient client = shadowOf(browser).getWebViewClient();
		// A page other than the callback leaves the dialog open. Starting CALLBACK_URL with token
		// parameters must store the access token, fire verifying, share once and close the dialog.
		client.onPageStarted(browser, "http://127.0.0.1/other", null);
		assertTrue(dialog.isShowing());
		shadowOf(browser).getWebChromeClient().onProgressChanged(browser, 50);
		ShadowLooper.idleMainLooper();
		assertTrue(events.seen.toString(), events.seen.contains("loading"));
		String callback = BasePlatform.CALLBACK_URL + "?oauth_token=t1&oauth_token_secret=s1&expires_in=60&uid=u1";
		client.onPageStarted(browser, callback, null);
		TestSupport.waitFor(() -> platform.shares == 1 && !dialog.isShowing());
		assertEquals("t1", platform.getAccessToken());
		assertTrue(events.seen.contains("verifying WECHAT"));
		// A further share call on the closed dialog must not share again, so shares stays at one.
		dialog.share();
		Thread.sleep(200);
		assertEquals(1, platform.shares);
	}
}
