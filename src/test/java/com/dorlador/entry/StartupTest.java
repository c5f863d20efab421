/*
 * Covers the start through SplashActivity: a fresh install registering and taking a token, and a
 * later start reusing both. It also covers the alert shown for each result code the splash handler
 * receives, a refused token, a reply missing its fields, and starting offline. The app's worker
 * threads report results through the splash's private handler, which TestSupport.send also uses to
 * inject codes directly. The StandInServer counts registration requests under their service code.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.service.PullMessageService;
import com.dorlador.entry.soap.RegisterCA;
import com.dorlador.entry.view.activity.RecommendActivity;
import com.dorlador.entry.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Job 1: the start, device registration, token and the splash's alerts. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void freshInstallRegistersTakesATokenAndOpensTheAdsScreen() throws Exception {
		// Only the server is started, so the splash must register by itself. It starts
		// PullMessageService, writes DeviceCert holding CERT- plus the terminal id, and fills in
		// the user name, token and certificate id before opening the ads screen.
		TestSupport.server();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		SplashActivity splash = TestSupport.launch(SplashActivity.class, launcher);
		assertEquals(PullMessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Intent next = TestSupport.nextStarted(splash);
		assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
		File cert = new File(ConfigInfo.getCertBasePath() + "DeviceCert");
		assertEquals("CERT-" + ConfigInfo.getTerminalID(), new String(Files.readAllBytes(cert.toPath())));
		assertTrue(ConfigInfo.getWenhao().startsWith("user"));
		assertFalse(ConfigInfo.getTokenId().isEmpty());
		assertEquals(ConfigInfo.getCertificateId(), new String(Files.readAllBytes(cert.toPath())));
	}

	@Test
	public void laterStartKeepsTheCertificateAndTokenAndOpensTheAdsScreen() throws Exception {
		TestSupport.registered();
		String token = ConfigInfo.getTokenId();
		// The registration count must be the same before and after the splash, showing that a
		// saved certificate is not registered again.
		int registrations = TestSupport.server().requests.getOrDefault("xhrd01000001", 0);
		SplashActivity splash = TestSupport.launch(SplashActivity.class, new Intent());
		assertEquals(RecommendActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
		assertEquals(token, ConfigInfo.getTokenId());
		assertEquals(registrations, TestSupport.server().requests.getOrDefault("xhrd01000001", 0).intValue());
	}

	@Test
	public void eachCodeGroupShowsItsAlertOrGoesOnToTheToken() throws Exception {
		TestSupport.registered();
		SplashActivity splash = TestSupport.launch(SplashActivity.class, new Intent());

		// Code 403 shows the generic alert with the code in its text, and its negative button
		// still leads on to the ads screen.
		TestSupport.send(splash, "mHandler", 403, null);
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("初始化失败,错误码为:403", shadowOf(shown).getMessage().toString());
		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(RecommendActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());

		// The network-error alert is only closed. The exception code's alert leads on to the ads
		// screen, and the last code goes straight on with no alert.
		TestSupport.send(splash, "mHandler", RegisterCA.SW_NET_ERROR, null);
		AlertDialog net = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("初始化失败，网络连接异常，请稍后重试！", shadowOf(net).getMessage().toString());
		net.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		TestSupport.send(splash, "mHandler", RegisterCA.SW_EXCEPTION_ERROR, null);
		AlertDialog crypto = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(crypto.isShowing());
		assertEquals("初始化失败,请稍后重试:f0060003", shadowOf(crypto).getMessage().toString());
		crypto.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(RecommendActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());

		TestSupport.send(splash, "mHandler", -268042239, null);
		assertEquals(RecommendActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void aRefusedTokenAtRegistrationIsFetchedAgainAndBackDuringTheWaitOpensNothing() throws Exception {
		TestSupport.registered();
		SplashActivity splash = TestSupport.launch(SplashActivity.class, new Intent());
		// Back pressed during the splash wait must cancel the delayed move, so nothing has started
		// after three and a half seconds.
		splash.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		Thread.sleep(3500);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(splash).getNextStartedActivity());

		// With the token emptied, code 104 makes the splash fetch a new token before opening the
		// ads screen.
		ConfigInfo.setTokenId("");
		SplashActivity second = TestSupport.launch(SplashActivity.class, new Intent());
		TestSupport.send(second, "mHandler", 104, null);
		assertEquals(RecommendActivity.class.getName(), TestSupport.nextStarted(second).getComponent().getClassName());
		assertFalse(ConfigInfo.getTokenId().isEmpty());
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The splash's worker threads are found by the nested-class prefix of their class
			// names.
			if (thread.getClass().getName().startsWith(SplashActivity.class.getName() + "$")) {
				thread.join(10000); // its message lands in this test, not in the next one
			}
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aReplyWithoutAReturnCodeOrCertificateIsAFailedRegistration() throws Exception {
		TestSupport.server();
		String caUrl = RegisterCA.CAURL;
		// CAURL is a static field shared by every test, so it is replaced only inside try and
		// restored in finally. The second call confirms that registration succeeds again with the
		// original URL.
		RegisterCA.CAURL = Constant.server("http://203.0.113.1:8081/web/terminal/TerminalSVR!getToken.action?");
		try {
			assertEquals(RegisterCA.SW_REGISTER_FAILED, new RegisterCA().registerCA());
		} finally {
			RegisterCA.CAURL = caUrl;
		}
		assertEquals(RegisterCA.SW_SUCCESS, new RegisterCA().registerCA());
	}

	@Test
	public void offlineAtStartShowsTheOfflineAlertAndCloseEndsTheApp() throws Exception {
		TestSupport.server();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash shows the offline alert instead of registering. The
		// alert's positive button finishes the splash without starting anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = TestSupport.launch(SplashActivity.class, new Intent());
		AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您没有连接网络，无法获取最新信息，请联网后重试！", shadowOf(offline).getMessage().toString());
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
