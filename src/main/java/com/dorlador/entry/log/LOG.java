/*
 * Logs to Android logcat under one tag. getLogger makes per-tag instances whose info, warn, debug
 * and error calls go through showLog to the static LOG method, which filters by level and picks
 * Log.i, Log.w or Log.e; writeLog labels a message and passes it to DEBUG, which appends it to a
 * file only when bDebug is true.
 */
package com.dorlador.entry.log;

import android.util.Log;

import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LOG {

	public static final boolean WRITE_LOG_FILE = false;
	/**
	 * TAG
	 */
	private static final String LOGTAG = "XHClient";

	/**
	 * Smaller numbers are more severe; a message passes when its level is at or below the
	 * threshold, so with a threshold of WARNING (2), INFO and TRACE are dropped.
	 */
	public static final int ERROR = 1, WARNING = 2, INFO = 3, TRACE = 4;

	/**
	 * log等级
	 */
	private static final int LOG_LEVEL = TRACE;

	private static int m_iLogLevel = TRACE;
	private static String DEBUG_FILE = "/sdcard/xhrdv2.0/debug.log";
	private static boolean bDebug = false;

	public static void LOG(int nLogLeve, String sClassName, String msg) {
		if (null == sClassName || null == msg) {
			return;
		}
		if (nLogLeve > m_iLogLevel) {
			return;
		}
		String sMsg = "[" + sClassName + "]" + msg;
		// TRACE and INFO both go to Log.i; a passing level outside 1 to 4, such as 0, prints
		// nothing.
		if ((nLogLeve == TRACE) || (nLogLeve == INFO)) {
			Log.i(LOGTAG, sMsg);
		} else if (nLogLeve == WARNING) {
			Log.w(LOGTAG, sMsg);
		} else if (nLogLeve == ERROR) {
			Log.e(LOGTAG, sMsg);
		}
	}

	private LOG logger;
	private String tagNow; // the tag during using

	protected LOG(String tagNow) {
		this.tagNow = tagNow;
	}

	/**
	 * get the log objet using cls information
	 */
	public static LOG getLogger(Class<?> cls) {
		// get the tag
		return getLogger(cls.getName());
	}

	/**
	 * get the log object for the given tag
	 */
	public static LOG getLogger(String tag) {

		LOG logTmp = new LOG(tag);
		// showLog and writeLog read the tag through logger, so an instance must have setLogger
		// called first; pointing it at itself yields its own tag.
		logTmp.setLogger(logTmp);
		return logTmp;
	}

	public void showLog(int level, String msg, Throwable e) {
		if (level <= LOG_LEVEL) {
			LOG(level, logger.getTagNow(), msg);
			if (null != e) {
				e.printStackTrace();
			}
		}
	}

	// write the log to the file
	public void writeLog(int level, String msg, Throwable e) {
		String msgL = "";
		switch (level) {
		case ERROR:
			msgL = "ERROR";
			break;
		case WARNING:
			msgL = "WARN";
			break;
		case INFO:
		case TRACE:
			msgL = "TARCE";
			break;
		default:
			break;
		}

		DEBUG(logger.getTagNow(), "[" + msgL + "]" + msg);
	}

	// info tag
	public void info(String msg, Throwable e) {
		showLog(INFO, msg, e);
	}

	public void info(String msg) {
		info(msg, null);
	}

	// warn tag
	public void warn(String msg, Throwable e) {
		showLog(WARNING, msg, e);
	}

	public void warn(String msg) {
		warn(msg, null);
	}

	// debug tag
	public void debug(String msg, Throwable e) {
		showLog(TRACE, msg, e);
	}

	public void debug(String msg) {
		debug(msg, null);
	}

	// error tag
	public void error(String msg, Throwable e) {
		showLog(ERROR, msg, e);
	}

	public void error(String msg) {
		error(msg, null);
	}

	public static void DEBUG(String sClassName, String msg) {
		if (null == sClassName || null == msg || bDebug == false) {
			return;
		}
		try {
			RandomAccessFile in = new RandomAccessFile(DEBUG_FILE, "rw");
			long offset = in.length();
			// Seeking to the length appends; mode rw keeps existing content and creates the file
			// if absent.
			in.seek(offset);
			in.write(("[" + getDateString() + "][" + sClassName + "]" + msg + "\n")
					.getBytes());
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if formatting throws, and the log line then shows null as its time.
	 */
	private static String getDateString() {
		String dateString = null;
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			dateString = sDateFormat.format(Calendar.getInstance().getTime());
		} catch (Exception ex) {
		}
		return dateString;
	}

	public String getTagNow() {
		return tagNow;
	}

	public void setLogger(LOG logger) {
		this.logger = logger;
	}
}
