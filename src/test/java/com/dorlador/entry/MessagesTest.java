/*
 * Drives the message, polling, feedback, about and exit screens in Robolectric against the server
 * from TestSupport. ConfigInfo is the shared state that the screens and PullMessageService read
 * and write. Each test seeds ConfigInfo with an unread count, a last poll time or a token id, then
 * launches a screen or the service and waits for its background work. It then checks views,
 * toasts, dialogs, notifications and started intents. Setting the token to an id the server never
 * issued is how the refusal paths are reached.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.service.PullMessageService;
import com.dorlador.entry.view.activity.AboutActivity;
import com.dorlador.entry.view.activity.FeedbackActivity;
import com.dorlador.entry.view.activity.HomeActivity;
import com.dorlador.entry.view.activity.ProductsDetailActivity;
import com.dorlador.entry.view.activity.RecommendActivity;
import com.dorlador.entry.view.activity.SmallSpeakersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs 13 to 17: messages, message polling, feedback, about and exit. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void messagesListWithTheirTimesAndATapOpensTheLinkOrTheProduct() throws Exception {
		StandInServer server = TestSupport.registered();
		// Five unread are seeded so that opening the screen visibly resets the count to zero.
		ConfigInfo.setMsgNum(5);
		final SmallSpeakersActivity screen = TestSupport.launch(SmallSpeakersActivity.class, new Intent());
		assertEquals(0, ConfigInfo.getMsgNum());
		final ListView list = (ListView) screen.findViewById(R.id.small_speaker_lv);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Rows are built straight from the adapter, so the text checks don't depend on layout or
		// scrolling.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("寒假班开始报名", ((TextView) row.findViewById(R.id.small_speaker_title_item_tv)).getText().toString());
		assertEquals("2026-12-01/09:00", ((TextView) row.findViewById(R.id.small_speaker_time_item_tv)).getText().toString());

		// The first message carries a link and opens it as the intent's data. The third names a
		// coupon and opens ProductsDetailActivity with it as the couponId extra.
		list.performItemClick(row, 0, 0);
		assertEquals(server.base() + "/web/page/winter.html", shadowOf(screen).getNextStartedActivity().getDataString());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("C1005", detail.getStringExtra("couponId"));
	}

	/**
	 * Runs PullMessageService through one poll and returns notification id 1, or null if none was
	 * posted. It seeds the unread count and the last request time, creates the service, and waits
	 * until the stored time changes before destroying the service. The wait relies on the poll
	 * replacing the time, so callers must pass a time that the poll will change.
	 */
	private Notification pollOnce(final int unread, String lastReqTime) throws Exception {
		ConfigInfo.setMsgNum(unread);
		ConfigInfo.setPullMessageLastReqTime(lastReqTime);
		final ServiceController<PullMessageService> service = Robolectric.buildService(PullMessageService.class).create();
		TestSupport.waitFor(() -> !lastReqTime.equals(ConfigInfo.getPullMessageLastReqTime()));
		service.destroy();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void pollingCountsNewMessagesNotifiesAndKeepsTheServersTime() throws Exception {
		TestSupport.registered();
		// From zero unread, the server has two messages newer than the given time, so the count
		// becomes 2 and the notification text states 2.
		Notification n = pollOnce(0, "20261204000000");
		assertEquals(2, ConfigInfo.getMsgNum());
		assertEquals("您有2条未读消息", shadowOf(n).getContentText().toString());
		// Tapping the notification leads to the message list screen.
		assertEquals(SmallSpeakersActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The stored time ends up later than a value fixed by the test, so the service saves a
		// time from the reply and doesn't keep the one it sent.
		assertTrue(ConfigInfo.getPullMessageLastReqTime().compareTo("20261210110000") > 0);
	}

	@Test
	public void pollingStopsNotifyingPastTwelveUnreadButKeepsTheTime() throws Exception {
		TestSupport.registered();
		// With an empty time the server returns three messages, so 12 unread becomes 15 and a
		// notification is posted.
		assertNotNull(pollOnce(12, ""));
		assertEquals(15, ConfigInfo.getMsgNum());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing notifications first means a null from the next poll shows that nothing new was
		// posted.
		nm.cancelAll();
		// Starting from 13 unread, the poll neither adds to the count nor notifies, yet it still
		// stores a new request time.
		assertNull(pollOnce(13, ""));
		assertEquals(13, ConfigInfo.getMsgNum());
		assertFalse(ConfigInfo.getPullMessageLastReqTime().isEmpty());
	}

	@Test
	public void feedbackCountsDownRefusesEmptyAndRepeatsAndReportsTheResult() throws Exception {
		StandInServer server = TestSupport.registered();
		FeedbackActivity screen = TestSupport.launch(FeedbackActivity.class, new Intent());
		View submit = screen.findViewById(R.id.submit);
		// Submitting with an empty box only shows the prompting toast and starts no upload.
		submit.performClick();
		assertEquals("请输入您的意见，再点击提交，谢谢", ShadowToast.getTextOfLatestToast());

		EditText text = (EditText) screen.findViewById(R.id.advises_et);
		text.setText("希望增加周末班");
		// The counter shows 300 minus the length typed, so the seven characters entered leave 293.
		assertEquals("你还可以再输入293字", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
		// The second click lands while the first upload is still running and is refused with the
		// repeat-submission toast.
		submit.performClick();
		submit.performClick();
		assertEquals("正在提交数据，请不要重复提交", ShadowToast.getTextOfLatestToast());
		// A progress dialog appears first, so the wait skips it and stops at the result alert.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("提交成功，感谢您的参与！！", shadowOf(done).getMessage().toString());
		// The server records each feedback text it receives, and the newest one must be exactly
		// what was typed.
		assertEquals("希望增加周末班", server.feedbacks.get(server.feedbacks.size() - 1));
		// Confirming the success alert finishes the screen once the main looper runs.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());

		FeedbackActivity again = TestSupport.launch(FeedbackActivity.class, new Intent());
		// A token the server never issued makes the upload fail, which leads to the failure alert.
		ConfigInfo.setTokenId("not-issued");
		((EditText) again.findViewById(R.id.advises_et)).setText("再试一次");
		again.findViewById(R.id.submit).performClick();
		// The earlier success alert stays the latest dialog until a new one shows, so the wait
		// excludes it as well as the progress dialog.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != done && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("抱歉，提交失败，请稍候再试！！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void feedbackStopsAtThreeHundredCharacters() throws Exception {
		FeedbackActivity screen = TestSupport.launch(FeedbackActivity.class, new Intent());
		EditText text = (EditText) screen.findViewById(R.id.advises_et);
		// Fills the box to exactly 300 characters, then tries to insert one more at the end. The
		// extra character is dropped, the cursor stays at 300 and the counter reads 0.
		text.setText(new String(new char[300]).replace('\0', '字'));
		text.setSelection(300);
		text.getText().insert(300, "多");
		assertEquals(300, text.getText().length());
		assertEquals(-1, text.getText().toString().indexOf('多'));
		assertEquals(300, text.getSelectionStart());
		assertEquals("你还可以再输入0字", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndApkCodeAndItsButtonChecks() throws Exception {
		TestSupport.registered();
		final AboutActivity about = TestSupport.launch(AboutActivity.class, new Intent());
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_id)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.apkcode_tv)).getText().toString().contains(ConfigInfo.getApkCode()));
		about.findViewById(R.id.checkUpdate_ib).performClick();
		// updatePopWindow is a private field read by name through TestSupport.field. The wait ends
		// once its content view holds updateContent_tv, which means the update check has finished
		// and the popup shows the new-version details.
		TestSupport.waitFor(() -> ((PopupWindow) TestSupport.field(about, "updatePopWindow")).getContentView()
				.findViewById(R.id.updateContent_tv) != null);
		PopupWindow pop = TestSupport.field(about, "updatePopWindow");
		assertEquals("检测到新版本", ((TextView) pop.getContentView().findViewById(R.id.updateTitle_tv)).getText().toString());
		// Sends a message with this what code to the private mHandler. The field is read again
		// afterwards, because the popup then shows the warning title.
		TestSupport.send(about, "mHandler", -268107775, null);
		pop = TestSupport.field(about, "updatePopWindow");
		assertEquals("警告", ((TextView) pop.getContentView().findViewById(R.id.updateTitle_tv)).getText().toString());
	}

	@Test
	public void exitFromTheMenuFinishesEveryScreenAndTheAdsScreenNeedsTwoBacks() throws Exception {
		TestSupport.registered();
		RecommendActivity ads = TestSupport.launch(RecommendActivity.class, new Intent());
		// A first back on the ads screen only warns with a toast and leaves the screen open.
		ads.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ads.isFinishing());

		HomeActivity home = TestSupport.launch(HomeActivity.class, HomeTest.cityIntent(new Intent()));
		home.findViewById(R.id.ib_loudspeaker).performClick();
		PopupWindow menu = TestSupport.field(home, "topMenuPop");
		// The recommend menu entry returns to the ads screen with FLAG_ACTIVITY_REORDER_TO_FRONT,
		// reusing the open instance, and finishes the home screen.
		menu.getContentView().findViewById(R.id.tv_recommend).performClick();
		Intent back = shadowOf(home).getNextStartedActivity();
		assertEquals(RecommendActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(home.isFinishing());

		HomeActivity home2 = TestSupport.launch(HomeActivity.class, HomeTest.cityIntent(new Intent()));
		home2.findViewById(R.id.ib_loudspeaker).performClick();
		((PopupWindow) TestSupport.field(home2, "topMenuPop")).getContentView().findViewById(R.id.tv_exit).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出吗？", shadowOf(ask).getMessage().toString());
		// Confirming exit finishes the ads screen launched at the start of the test as well as the
		// home screen, so exit reaches every open screen and not just the current one.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ads.isFinishing());
		assertTrue(home2.isFinishing());
	}

	@Test
	public void theSecondBackOnTheAdsScreenExits() throws Exception {
		TestSupport.registered();
		RecommendActivity ads = TestSupport.launch(RecommendActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A volume key pressed first doesn't count as a back, so the screen still closes only on
		// the second back.
		ads.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		ads.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(ads.isFinishing());
		ads.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ads.isFinishing());
	}
}
