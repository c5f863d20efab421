/*
 * Drives RecommendActivity and AboutActivity against the StandInServer: the seven ad slots and
 * what a tap on each starts, the capped retry of a failed ad request, and the dialog shown when a
 * refused token cannot be renewed. It also covers the city choice that the entry button depends on
 * and the version-check popup in each of its modes. Every test registers the device first except
 * the last, which builds UpdatePopWin popups directly. The server counts requests per service
 * code, and those counts are how the retry limits are checked.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.view.activity.AboutActivity;
import com.dorlador.entry.view.activity.ChooseCityMainActivity;
import com.dorlador.entry.view.activity.HomeActivity;
import com.dorlador.entry.view.activity.ProductsDetailActivity;
import com.dorlador.entry.view.activity.RecommendActivity;
import com.dorlador.entry.view.component.UpdatePopWin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Jobs 2 and 3: the ads screen and the version check. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	/**
	 * Service code of the ad request. It is used only as a key into the server's per-code request
	 * counts.
	 */
	private static final String ADS = "xhrd04000025";

	/**
	 * Ads load on a worker thread, and the seventh slot getting a drawable is taken as the sign
	 * that all slots are filled.
	 */
	private RecommendActivity adsScreen() throws Exception {
		final RecommendActivity screen = TestSupport.launch(RecommendActivity.class, new Intent());
		TestSupport.waitFor(() -> ((ImageView) screen.findViewById(R.id.ads6_iv)).getDrawable() != null);
		return screen;
	}

	@Test
	public void adsFillTheSevenSlotsAndATapOpensTheLinkOrTheProduct() throws Exception {
		StandInServer server = TestSupport.registered();
		RecommendActivity screen = adsScreen();
		SharedPreferences cache = screen.getSharedPreferences("adsInfo", 0);
		// The activity caches each ad's picture URL in the adsInfo preferences under adInfos plus
		// the slot index, so index 6 holds the seventh ad.
		assertEquals(server.base() + "/pic/ad7.png", cache.getString("adInfos6", ""));

		// The first ad carries a coupon and opens the product detail screen. The second carries a
		// link and opens it with ACTION_VIEW, and the banner opens the third ad's coupon.
		screen.findViewById(R.id.ads1_iv).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("C1001", detail.getStringExtra("couponId"));

		screen.findViewById(R.id.ads2_iv).performClick();
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(server.base() + "/web/page/ad2.html", link.getDataString());

		screen.findViewById(R.id.banner_iv).performClick();
		assertEquals("C1003", shadowOf(screen).getNextStartedActivity().getStringExtra("couponId"));
	}

	@Test
	public void failedAdsShowTheCachedOnesAndAreAskedAgainAtMostFiveTimes() throws Exception {
		StandInServer server = TestSupport.registered();
		RecommendActivity screen = adsScreen();
		// Message 20 is posted seven times, yet exactly five new ad requests must follow. The
		// half-second pause makes sure no late sixth request arrives.
		int before = server.requests.get(ADS);
		for (int i = 0; i < 7; i++) {
			TestSupport.send(screen, "mHandler", 20, null);
		}
		TestSupport.waitFor(() -> server.requests.get(ADS) == before + 5);
		Thread.sleep(500);
		assertEquals(before + 5, server.requests.get(ADS).intValue());
		// After the failures, the slots still show the pictures loaded earlier.
		assertNotNull(((ImageView) screen.findViewById(R.id.ads1_iv)).getDrawable());

		// Cutting adInfos to three entries by reflection makes slot 6 point past the end of the
		// list. The click must then start nothing rather than fail.
		java.lang.reflect.Field ads = RecommendActivity.class.getDeclaredField("adInfos");
		ads.setAccessible(true);
		ads.set(screen, ((java.util.List<?>) ads.get(screen)).subList(0, 3));
		screen.findViewById(R.id.ads6_iv).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aRefusedTokenThatCannotBeRenewedShowsTheRestartDialog() throws Exception {
		StandInServer server = TestSupport.registered();
		// An unissued token together with an unknown user id makes the renewal fail as well. So
		// exactly one ad request is sent, the token is reset to empty, and the restart dialog
		// appears.
		ConfigInfo.setTokenId("not-issued");
		ConfigInfo.setV8UserId("unknown");
		int before = server.requests.getOrDefault(ADS, 0);
		TestSupport.launch(RecommendActivity.class, new Intent());
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("抱歉！服务器请求异常，请重启客户端！", shadowOf(dialog).getMessage().toString());
		assertEquals(before + 1, server.requests.get(ADS).intValue());
		assertEquals("", ConfigInfo.getTokenId());
	}

	@Test
	public void cityBarOpensTheChoiceAndEntryOpensHomeOnlyWithACity() throws Exception {
		TestSupport.registered();
		RecommendActivity screen = adsScreen();
		// Before a city is chosen, the entry button starts nothing.
		screen.findViewById(R.id.entrySet_ib).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.findViewById(R.id.recommend_top_xz).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ChooseCityMainActivity.class.getName(), choose.getComponent().getClassName());
		// localString becomes the city button's label and hides the choice bar. localAreaId and
		// localAreaLeve are passed on unchanged to HomeActivity.
		shadowOf(screen).receiveResult(choose, 2, new Intent().putExtra("localString", "广东省,广州市")
				.putExtra("localAreaId", "291").putExtra("localAreaLeve", "2"));
		assertEquals("广东省,广州市", ((Button) screen.findViewById(R.id.curCity_bt)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.recommend_top_xz).getVisibility());

		screen.findViewById(R.id.entrySet_ib).performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("291", home.getStringExtra("localAreaId"));
		assertEquals("2", home.getStringExtra("localAreaLeve"));
	}

	@Test
	public void aNewerVersionShowsItsDescriptionAndConfirmOpensTheDownload() throws Exception {
		StandInServer server = TestSupport.registered();
		final RecommendActivity screen = TestSupport.launch(RecommendActivity.class, new Intent());
		// The version check runs on its own thread and sets updatePopWindow once the server
		// reports a newer version.
		TestSupport.waitFor(() -> TestSupport.field(screen, "updatePopWindow") != null);
		PopupWindow pop = TestSupport.field(screen, "updatePopWindow");
		View content = pop.getContentView();
		assertEquals("检测到新版本", ((TextView) content.findViewById(R.id.updateTitle_tv)).getText().toString());
		assertEquals("新增订单查询\n修复已知问题", ((TextView) content.findViewById(R.id.updateContent_tv)).getText().toString());
		// The description's newline must give two lines, and the window's alpha drops below 1 to
		// dim the screen behind the popup.
		assertEquals(2, ((TextView) content.findViewById(R.id.updateContent_tv)).getLineCount());
		float alpha = screen.getWindow().getAttributes().alpha;
		assertTrue(alpha > 0 && alpha < 1);
		assertTrue(content.findViewById(R.id.update_cancel_ib).getWidth() > 0);
		content.findViewById(R.id.update_confirm_ib).performClick();
		Intent download = shadowOf(screen).getNextStartedActivity();
		// Confirm starts an activity whose data is the download URL the server returned.
		assertEquals(server.base() + "/files/entry-2.apk", download.getDataString());
	}

	@Test
	public void aboutSaysLatestWhenTheServerHasNothingNewer() throws Exception {
		TestSupport.registered();
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		final AboutActivity about = TestSupport.launch(AboutActivity.class, new Intent());
		// A manual check dims the screen at once. The test then waits for the private res field to
		// reach 50003 and for every Update thread to end, so no earlier check is still running
		// when the second one starts.
		about.findViewById(R.id.checkUpdate_ib).performClick();
		float alpha = about.getWindow().getAttributes().alpha;
		assertTrue(alpha > 0 && alpha < 1);
		TestSupport.waitFor(() -> TestSupport.field(about, "res").equals(50003));
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof com.dorlador.entry.utils.Update) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
		((PopupWindow) TestSupport.field(about, "updatePopWindow")).dismiss();

		// Installing the package again with versionCode 2 changes the app's own version. The next
		// check first shows the loading layout, which is later replaced by the message popup.
		info.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(info);
		about.findViewById(R.id.checkUpdate_ib).performClick();
		assertNotNull(((PopupWindow) TestSupport.field(about, "updatePopWindow")).getContentView().findViewById(R.id.loading_iv));
		TestSupport.waitFor(() -> {
			PopupWindow pop = TestSupport.field(about, "updatePopWindow");
			return pop.getContentView().findViewById(R.id.updateContent_tv) != null;
		});
		PopupWindow pop = TestSupport.field(about, "updatePopWindow");
		TextView message = (TextView) pop.getContentView().findViewById(R.id.updateContent_tv);
		assertTrue(message.getText().toString().startsWith("已是最新版本"));
		// The line count is only valid once the looper has run and layout has happened; the
		// message must fit on one line.
		ShadowLooper.idleMainLooper();
		assertEquals(1, message.getLineCount());
		// Earlier starts are drained so that the null check below sees only what confirm starts,
		// which must be nothing.
		while (shadowOf(about).getNextStartedActivity() != null) {
			// earlier screens
		}
		pop.getContentView().findViewById(R.id.update_confirm_ib).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void updatePopupModesShowTheirTextsAndButtons() throws Exception {
		// Mode -1 is the failure warning with no cancel button. Mode 1 shows the given description
		// with cancel visible, and mode 0 is a loading view as wide as the parent, with no text
		// field.
		RecommendActivity screen = TestSupport.launch(RecommendActivity.class, new Intent());
		View parent = screen.findViewById(R.id.recommend_ll);
		PopupWindow failed = new UpdatePopWin().initPopwin(screen, screen, null, null, -1, parent);
		failed.showAtLocation(parent, Gravity.CENTER, 0, 0);
		ShadowLooper.idleMainLooper();
		View warning = failed.getContentView();
		assertEquals("警告", ((TextView) warning.findViewById(R.id.updateTitle_tv)).getText().toString());
		assertEquals("检测更新失败，可能是网络异常，请稍候再试！", ((TextView) warning.findViewById(R.id.updateContent_tv)).getText().toString());
		assertEquals(1, ((TextView) warning.findViewById(R.id.updateContent_tv)).getLineCount());
		assertEquals(View.GONE, warning.findViewById(R.id.update_cancel_ib).getVisibility());
		View update = new UpdatePopWin().initPopwin(screen, screen, null, "a\nb", 1, parent).getContentView();
		assertEquals(View.VISIBLE, update.findViewById(R.id.update_cancel_ib).getVisibility());
		assertEquals("a\nb", ((TextView) update.findViewById(R.id.updateContent_tv)).getText().toString());
		PopupWindow loadingPop = new UpdatePopWin().initPopwin(screen, screen, null, null, 0, parent);
		assertEquals(parent.getWidth(), loadingPop.getWidth());
		View loading = loadingPop.getContentView();
		assertNotNull(loading.findViewById(R.id.loading_iv));
		assertNull(loading.findViewById(R.id.updateContent_tv));
	}
}
