package com.dorlador.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dorlador.entry.Db.DBHelper;
import com.dorlador.entry.Db.DatebaseHelper;
import com.dorlador.entry.info.ContentInfo;
import com.dorlador.entry.service.DownloadService2;
import com.dorlador.entry.utils.DownloadListInfoUtils;
import com.dorlador.entry.utils.FileDirectory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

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
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		db = DBHelper.getInstance(app);
		db.deleteContentRecord();
		for (File f : new File(FileDirectory.getCOPath()).listFiles()) {
			f.delete();
		}
		service = Robolectric.buildService(DownloadService2.class).create();
	}

	private void start(int tag, String extra, ContentInfo info) {
		Intent intent = new Intent(app, DownloadService2.class).putExtra("tag", tag);
		if (extra != null) {
			intent.putExtra(extra, info);
		}
		service.withIntent(intent).startCommand(0, 1);
	}

	private ContentInfo record(String guid) {
		return db.getContentRecordByGuid(guid).get(0);
	}

	private void waitForStatus(final String guid, final int status) throws Exception {
		TestSupport.waitFor(() -> record(guid).getStatus() == status);
	}

	private byte[] served(String guid) throws Exception {
		try (InputStream in = new URL(record(guid).getCoUrl()).openStream()) {
			return in.readAllBytes();
		}
	}

	private File local(String guid) {
		return new File(FileDirectory.getCOPath() + FileDirectory.getFileNameByURL(record(guid).getCoUrl()));
	}

	@Test
	public void theListIsRecordedAndADownloadFinishesBroadcastsAndReports() throws Exception {
		ArrayList<ContentInfo> list = DownloadListInfoUtils.getDownloadList(app);
		assertEquals(2, list.size());
		assertEquals(ContentInfo.DOWN_WAIT, record("G501").getStatus());
		assertEquals("口语练习", DownloadListInfoUtils.getDownloadList2(app).get(1).getContentName());

		start(5, "ContentInfo", list.get(0));
		waitForStatus("G501", ContentInfo.DOWN_DONE);
		assertArrayEquals(served("G501"), Files.readAllBytes(local("G501").toPath()));
		assertEquals(100, record("G501").getProgress());
		TestSupport.waitFor(() -> server.statusReports.contains("D1:1"));
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= (app.getPackageName() + ".DownloadReceiver").equals(i.getAction());
		}
		assertTrue(broadcast);

		FileDirectory.deleteFiles(db, null);
		assertFalse(local("G501").exists());
	}

	@Test
	public void aPausedDownloadResumesFromItsBreakpoint() throws Exception {
		DownloadListInfoUtils.getDownloadList(app);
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
		assertEquals(ContentInfo.DOWN_PAUSE, record("G501").getStatus());

		start(5, "ContentInfo", list.get(1));
		start(6, null, null);
		waitForStatus("G502", ContentInfo.DOWN_PAUSE);

		db.updateContentRecord("G501", "Status", ContentInfo.DOWN_WAIT);
		db.updateContentRecord("G502", "Status", ContentInfo.DOWN_ING);
		start(3, null, null);
		waitForStatus("G501", ContentInfo.DOWN_DONE);
		waitForStatus("G502", ContentInfo.DOWN_DONE);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		start(5, "ContentInfo", record("G501"));
		assertEquals(ContentInfo.DOWN_WAIT, record("G501").getStatus());
	}

	@Test
	public void anUpgradeRenewsTheContentTableKeepsTheOthersAndAnUnreadableFileStartsAfresh() throws Exception {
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
		assertEquals(0, v3.rawQuery("select * from tb_content", null).getCount());
		assertEquals(1, v3.rawQuery("select * from tb_category", null).getCount());
		v3.close();

		DownloadListInfoUtils.getDownloadList(app);
		File file = new DatebaseHelper(app, DBHelper.DB_NAME, null, DBHelper.VERSION).getDatabasePath(DBHelper.DB_NAME);
		db.closeDatabase();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a database".getBytes());
		}
		assertTrue(db.getContentRecordByGuid("G501").isEmpty());
		assertTrue(db.insertContentRecord(new ContentInfo()) > 0);
	}
}
