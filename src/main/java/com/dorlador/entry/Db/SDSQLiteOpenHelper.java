/*
 * Opens a SQLite file under the home directory from ConfigInfo and caches the open handle so later
 * calls reuse it. A fresh open whose stored version differs from the constructor's runs onCreate
 * or onUpgrade in one transaction. onOpen follows on every fresh open.
 */
package com.dorlador.entry.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorlador.entry.info.ConfigInfo;

import java.io.File;

/**
 * 数据库文件放在外部存储主目录下的 SQLiteOpenHelper
 */
public abstract class SDSQLiteOpenHelper {
	private final Context mContext;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	public SDSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		mContext = context;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(mName), mFactory);
		try {
			int version = db.getVersion();
			if (version != mNewVersion) {
				db.beginTransaction();
				try {
					// Version 0 means a new file. Any other mismatch goes to onUpgrade, even a
					// higher one: stored 3 with target 2 calls onUpgrade(db, 3, 2).
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			onOpen(db);
		} catch (RuntimeException e) {
			db.close();
			throw e;
		}
		mDatabase = db;
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public File getDatabasePath(String name) {
		// This is plain concatenation, so the home directory must end with a separator: "/a/" and
		// "b.db" give "/a/b.db", but "/a" gives "/ab.db".
		File file = new File(ConfigInfo.getHomeDirFromModel() + name);
		file.getParentFile().mkdirs();
		return file;
	}
}
