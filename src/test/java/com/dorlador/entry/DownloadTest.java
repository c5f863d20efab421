/*
 * Robolectric tests of the download flow. DownloadListInfoUtils fetches the list from the server
 * and records it through DBHelper. DownloadService2, sent a tag and sometimes a ContentInfo, moves
 * records between waiting, downloading, paused and done while writing files under
 * FileDirectory.getCOPath(). Each test starts with an empty content table and download folder, and
 * @After stops the service and its download threads so none writes into the next test. Status is
 * polled from the database because downloads run on their own threads. Two tests use a local
 * HttpServer that holds each response half-sent.
 */
package com.dorlador.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dorlador.entry.Db.DBHelper;
import com.dorlador.entry.Db.DatebaseHelper;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.ContentInfo;
import com.dorlador.entry.service.DownloadService2;
import com.dorlador.entry.utils.DownloadListInfoUtils;
import com.dorlador.entry.utils.FileDirectory;
import com.dorlador.entry.utils.ParseXmlFather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/** Job 18: the download list, DownloadService2 and its database. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private Context app;
	private DBHelper db;
	private StandInServer server;
	private ServiceController<DownloadService2> service;

	@Before
	public void device() throws Exception {
		server = TestSupport.registered();
		app = RuntimeEnvironment.getApplication();
		// Registers 100000 total, free and available blocks for external storage, so any
		// free-space lookup there sees room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		db = DBHelper.getInstance(app);
		db.deleteContentRecord();
		// listFiles returns null for a missing folder, so this loop needs the download folder to
		// exist already.
		for (File f : new File(FileDirectory.getCOPath()).listFiles()) {
			f.delete();
		}
		// Only create() runs here. Each test drives onStartCommand itself through start().
		service = Robolectric.buildService(DownloadService2.class).create();
	}

	/** Ends every download this test's service started, so none writes into the next test's records. */
	@After
	public void stopDownloads() throws Exception {
		service.destroy();
		// Download threads are found by the nested class name DownloadThread, and each gets up to
		// ten seconds to end after destroy.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$DownloadThread")) {
				thread.join(10000);
			}
		}
		db.deleteContentRecord();
		// Runs main-looper tasks that the ended threads posted, before the next test starts.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * tag chooses the action. extra is the key the record is put under, and it differs by tag:
	 * ContentInfo for 5, cInfo for 1 and 2, and none for 3 and 6.
	 */
	private void start(int tag, String extra, ContentInfo info) {
		Intent intent = new Intent(app, DownloadService2.class).putExtra("tag", tag);
		if (extra != null) {
			intent.putExtra(extra, info);
		}
		// Passes flags 0 and start id 1. The call returns once onStartCommand has run, while any
		// download carries on in its own thread.
		service.withIntent(intent).startCommand(0, 1);
	}

	private ContentInfo record(String guid) {
		// Rereads the database on every call, so it sees writes made by download threads. It fails
		// when no row has that guid.
		return db.getContentRecordByGuid(guid).get(0);
	}

	private void waitForStatus(final String guid, final int status) throws Exception {
		TestSupport.waitFor(() -> record(guid).getStatus() == status);
	}

	private byte[] served(String guid) throws Exception {
		// The expected bytes are fetched again from the record's own URL, so the comparison
		// follows whatever the server holds.
		try (InputStream in = new URL(record(guid).getCoUrl()).openStream()) {
			return in.readAllBytes();
		}
	}

	private File local(String guid) {
		// The download folder plus the file name FileDirectory derives from the record's URL,
		// which is where the service writes.
		return new File(FileDirectory.getCOPath() + FileDirectory.getFileNameByURL(record(guid).getCoUrl()));
	}

	@Test
	public void theListIsRecordedAndADownloadFinishesBroadcastsAndReports() throws Exception {
		ArrayList<ContentInfo> list = DownloadListInfoUtils.getDownloadList(app);
		// The server's list has two entries, G501 and G502, and both are recorded as waiting.
		assertEquals(2, list.size());
		assertEquals(ContentInfo.DOWN_WAIT, record("G501").getStatus());
		assertEquals("口语练习", DownloadListInfoUtils.getDownloadList2(app).get(1).getContentName());
		db.updateContentRecord("G502", "Status", ContentInfo.DOWN_PAUSE); // a finished download starts the waiting ones, whose notice would replace this one

		start(5, "ContentInfo", record("G501"));
		waitForStatus("G501", ContentInfo.DOWN_DONE);
		// The file on disk must match the served bytes exactly, and progress must read 100.
		assertArrayEquals(served("G501"), Files.readAllBytes(local("G501").toPath()));
		assertEquals(100, record("G501").getProgress());
		// The status report reaches the server asynchronously, so the test polls until the
		// expected entry appears.
		TestSupport.waitFor(() -> server.statusReports.contains("D1:1"));
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Completion posts notification id 9999, whose ticker names the content.
		assertEquals("您的奥数讲义已下载完成，您可以阅读了", shadowOf(notices).getNotification(9999).tickerText.toString());
		assertEquals("math", db.getContentRecordByCat(12, null).get(0).getProductName());
		boolean broadcast = false;
		// At least one broadcast must carry the package-prefixed DownloadReceiver action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= (app.getPackageName() + ".DownloadReceiver").equals(i.getAction());
		}
		assertTrue(broadcast);

		// Passing null as the second argument still removes the downloaded file.
		FileDirectory.deleteFiles(db, null);
		assertFalse(local("G501").exists());
	}

	@Test
	public void aPausedDownloadResumesFromItsBreakpoint() throws Exception {
		DownloadListInfoUtils.getDownloadList(app);
		// A 1000-byte partial file, a record with the full ContentSize, BreakPoint 1000 and paused
		// status together mimic a stopped download. Tag 2 must append the remaining bytes so that
		// the file equals the whole download.
		byte[] whole = served("G502");
		try (FileOutputStream out = new FileOutputStream(local("G502"))) {
			out.write(Arrays.copyOf(whole, 1000));
		}
		db.updateContentRecord("G502", "ContentSize", (long) whole.length);
		db.updateContentRecord("G502", "BreakPoint", 1000L);
		db.updateContentRecord("G502", "Status", ContentInfo.DOWN_PAUSE);

		start(2, "cInfo", record("G502"));
		waitForStatus("G502", ContentInfo.DOWN_DONE);
		assertArrayEquals(whole, Files.readAllBytes(local("G502").toPath()));
	}

	@Test
	public void eachTagMovesTheRecordsAlong() throws Exception {
		ArrayList<ContentInfo> list = DownloadListInfoUtils.getDownloadList(app);
		start(1, "cInfo", record("G501"));
		// Tag 1 pauses synchronously, since the status is checked without waiting.
		assertEquals(ContentInfo.DOWN_PAUSE, record("G501").getStatus());

		// Tag 5 starts G502 and tag 6 stops it straight away. The pause is written once the thread
		// notices, so the test polls for it.
		start(5, "ContentInfo", list.get(1));
		start(6, null, null);
		waitForStatus("G502", ContentInfo.DOWN_PAUSE);

		// With one record waiting and one marked downloading, tag 3 must carry both through to
		// done.
		db.updateContentRecord("G501", "Status", ContentInfo.DOWN_WAIT);
		db.updateContentRecord("G502", "Status", ContentInfo.DOWN_ING);
		start(3, null, null);
		waitForStatus("G501", ContentInfo.DOWN_DONE);
		waitForStatus("G502", ContentInfo.DOWN_DONE);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both mobile and wifi disconnected, tag 5 leaves the record waiting instead of
		// starting it.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		start(5, "ContentInfo", record("G501"));
		assertEquals(ContentInfo.DOWN_WAIT, record("G501").getStatus());
	}

	/** Serves 8192 bytes at each gated path: the first 4096 at once, the rest when the test releases that path. */
	private static HttpServer heldServer(final Map<String, CountDownLatch> gates, final AtomicInteger asked) throws Exception {
		// Port 0 on loopback takes any free port, which is read back later through getAddress().
		HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		held.createContext("/", ex -> {
			// Counts every request, so a test can show that no download was restarted.
			asked.incrementAndGet();
			// The 8192-byte length is announced up front, so the client sees an unfinished body
			// rather than an end while the gate stays closed.
			ex.sendResponseHeaders(200, 8192);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[4096]);
				out.flush();
				// Blocks this handler thread until the test counts down this path's latch. Every
				// path served must have a gate in the map.
				gates.get(ex.getRequestURI().getPath()).await();
				out.write(new byte[4096]);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// A cached pool gives each held request its own thread, so one blocked response does not
		// stall the other.
		held.setExecutor(Executors.newCachedThreadPool());
		held.start();
		return held;
	}

	@Test
	public void stopAllLeavesEveryRunningDownloadPausedAtItsBreakpoint() throws Exception {
		Map<String, CountDownLatch> gates = new HashMap<>();
		gates.put("/G501", new CountDownLatch(1));
		gates.put("/G502", new CountDownLatch(1));
		AtomicInteger asked = new AtomicInteger();
		HttpServer held = heldServer(gates, asked);
		try {
			for (ContentInfo info : DownloadListInfoUtils.getDownloadList(app)) {
				// Records are replaced so that their URLs point at the held server, with one path
				// per guid to match the gate keys.
				info.setCoUrl("http://127.0.0.1:" + held.getAddress().getPort() + "/" + info.getProductGuid());
				db.deleteContentRecord(info.getProductGuid());
				db.insertContentRecord(info);
			}
			start(3, null, null);
			// Both files at 4096 bytes means both downloads sit mid-body, blocked on their gates.
			TestSupport.waitFor(() -> local("G501").length() == 4096 && local("G502").length() == 4096);

			// Tag 6 asks every download to stop. The threads are blocked in reads, so each gate is
			// opened in turn and the test waits for that record to become paused.
			start(6, null, null);
			gates.get("/G501").countDown();
			waitForStatus("G501", ContentInfo.DOWN_PAUSE);
			// The sleep and looper idle let the stopped thread finish its last writes and posted
			// tasks before the next gate opens.
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
			gates.get("/G502").countDown();
			waitForStatus("G502", ContentInfo.DOWN_PAUSE);
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();

			// Exactly two requests means stopping started no new download. Each breakpoint stays
			// at the 4096 bytes received before the stop.
			assertEquals(2, asked.get());
			for (String guid : new String[] { "G501", "G502" }) {
				assertEquals(ContentInfo.DOWN_PAUSE, record(guid).getStatus());
				assertEquals(4096, record(guid).getBreakPoint());
			}
		} finally {
			// Opening every gate frees any handler thread still blocked, even when an assertion
			// failed.
			gates.values().forEach(CountDownLatch::countDown);
			held.stop(0);
		}
	}

	@Test
	public void aPauseAndAQuickResumeOnAWifiOnlyDeviceKeepTheDownloadGoing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is removed and wifi is connected, so the device has wifi only.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Map<String, CountDownLatch> gates = new HashMap<>();
		gates.put("/G501", new CountDownLatch(1));
		AtomicInteger asked = new AtomicInteger();
		HttpServer held = heldServer(gates, asked);
		try {
			ContentInfo info = DownloadListInfoUtils.getDownloadList(app).get(0);
			info.setCoUrl("http://127.0.0.1:" + held.getAddress().getPort() + "/G501");
			db.deleteContentRecord();
			db.insertContentRecord(info);
			start(5, "ContentInfo", record("G501"));
			TestSupport.waitFor(() -> local("G501").length() == 4096);

			// A pause followed at once by a resume, while the thread is still blocked, must keep
			// that same download going. The file reaches 8192 bytes from a single request.
			start(1, "cInfo", record("G501"));
			start(2, "cInfo", record("G501"));
			gates.get("/G501").countDown();
			waitForStatus("G501", ContentInfo.DOWN_DONE);
			assertEquals(8192, local("G501").length());
			assertEquals(1, asked.get());
		} finally {
			gates.values().forEach(CountDownLatch::countDown);
			held.stop(0);
		}
	}

	@Test
	public void aRecordWithAResourceErrorTakesTheFreshListEntryAndTheRecordsReadBack() throws Exception {
		DownloadListInfoUtils.getDownloadList(app);
		// Fetching the list leaves no temporary XML copy behind in TMPDIR.
		assertFalse(new File(ConfigInfo.getAppFilePath() + ParseXmlFather.TMPDIR + "bd_downloadlist.xml").exists());
		String coUrl = record("G501").getCoUrl();
		for (String guid : new String[] { "G501", "G502" }) {
			// Both records get an old URL and a resource-error status. The next fetch must restore
			// the URL from the fresh entry and reset the status to waiting: getDownloadList does
			// this for G501 and getDownloadList2 for G502.
			db.updateContentRecord(guid, "CoUrl", "http://old/" + guid);
			assertEquals("http://old/" + guid, record(guid).getCoUrl());
			db.updateContentRecord(guid, "Status", ContentInfo.DOWN_ERROR_RES);
		}
		DownloadListInfoUtils.getDownloadList(app);
		assertEquals(coUrl, record("G501").getCoUrl());
		assertEquals(ContentInfo.DOWN_WAIT, record("G501").getStatus());
		DownloadListInfoUtils.getDownloadList2(app);
		assertEquals(server.base() + "/files/lesson2.txt", record("G502").getCoUrl());
		assertEquals(ContentInfo.DOWN_WAIT, record("G502").getStatus());

		// The records also read back through the recent-access query, and an operation record
		// reads back by flag.
		assertEquals(2, db.getRecentContentRecoardByLastAccessTime().size());
		db.insertOperationRecord("open", "20261215", "G501", 5, 0, 0);
		assertEquals("G501", db.getOperationRecoardByFlag().get(0).getOperationObject());
	}

	@Test
	public void anUpgradeKeepsTheContentRecordsAndTheOtherTablesAndAnUnreadableFileStartsAfresh() throws Exception {
		// A version 2 file with one content row and one category row, reopened as version 3, must
		// keep both rows and must not leave tmp_tb_content behind.
		SQLiteDatabase v2 = new DatebaseHelper(app, "upgrade.db", null, 2).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("ProductGuid", "G9");
		v2.insert("tb_content", null, row);
		ContentValues category = new ContentValues();
		category.put("CategoryName", "数学");
		v2.insert("tb_category", null, category);
		v2.close();
		SQLiteDatabase v3 = new DatebaseHelper(app, "upgrade.db", null, 3).getWritableDatabase();
		assertEquals(0, v3.rawQuery("select name from sqlite_master where name = ?", new String[] { "tmp_tb_content" }).getCount());
		Cursor kept = v3.rawQuery("select ProductGuid from tb_content", null);
		assertTrue(kept.moveToFirst());
		assertEquals("G9", kept.getString(0));
		assertEquals(1, kept.getCount());
		assertEquals(1, v3.rawQuery("select * from tb_category", null).getCount());
		v3.close();

		DownloadListInfoUtils.getDownloadList(app);
		// The real database file is overwritten with text after it is closed. The next query finds
		// nothing and an insert still succeeds, so DBHelper starts afresh.
		File file = new DatebaseHelper(app, DBHelper.DB_NAME, null, DBHelper.VERSION).getDatabasePath(DBHelper.DB_NAME);
		db.closeDatabase();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a database".getBytes());
		}
		assertTrue(db.getContentRecordByGuid("G501").isEmpty());
		assertTrue(db.insertContentRecord(new ContentInfo()) > 0);
	}
}
