/*
 * Runs one version check on a worker thread, then relays the results and download outcomes to a
 * screen's handler. run() fetches the server's version XML, parses each versionInfo element into a
 * VersionInfo list and flags components by name. It then posts each flagged entry to m_pHandler,
 * which forwards it to the handler given in setMessageHandler. Download code later posts
 * MESSAGE_DOWNLOAD_FILE_DONE or MESSAGE_DOWNLOAD_FILE_FAILED to the handler from
 * getMessageHandler. A finished download closes the database and starts the system package
 * installer on the saved file. The list and both handlers are shared between run() and
 * handleMessage.
 */
package com.dorlador.entry.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlador.entry.Db.DBHelper;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.VersionInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.view.activity.MyApplication;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Update extends Thread{

	private static String LOGTAG = "Update";
	private static final String m_sPath = ConfigInfo.getHomeDirFromModel();

	private Context context;
	private ArrayList<VersionInfo> m_lVersionInfoList;
	private Handler m_pActivityHandler;
	
	// input message
	public static final int MESSAGE_UPDATE_HAVE_NEW = 50001;
	/**
	 * Sent to the activity handler only when run() finds no flagged entry.
	 */
	public static final int MESSAGE_LATEST_APK = 50002;
	public static final int MESSAGE_UPDATE_DOWN_APK = 50003;

	/**
	 * These two arrive from outside through getMessageHandler. For the DONE message, obj must be
	 * the path of the downloaded apk as a String.
	 */
	public static final int MESSAGE_DOWNLOAD_FILE_DONE = 150001;
	public static final int MESSAGE_DOWNLOAD_FILE_FAILED = 150002;

	// output messge
	public static final int MESSAGE_INSTALL_APK = 50004;

	// returen code
	public static final int SW_SUCCESS = 0;
	/**
	 * SW_GET_VERSIONINFO_ERROR and SW_DOWNLOAD_APK_ERROR are also sent to the activity as
	 * msg.what. Their high bit is set, so as Java ints they are negative and cannot equal the
	 * positive message numbers above.
	 */
	public static final int SW_CHECK_VERSIONINFO_ERROR = 0xF0050101;
	public static final int SW_CHECK_INVALID_COMPONENT = 0xF0050102;
	public static final int SW_DOWNLOAD_APK_ERROR = 0xF0050201;
	public static final int SW_GET_VERSIONINFO_ERROR = 0xF0050001;

	
	private static final String COMPONENT_FBREADER = "FBReader";
	private static final String COMPONENT_FOUNDERREADER = "FounderReader";
	private static final String COMPONENT_PDFREADER = "PdfReader";
	private static final String COMPONENT_EREADER = "SanWei_XHPMReader";
	
	private static final String PACKAGE_FBREADER = "org.xhrd.zlibrary.ui.android";
	private static final String PACKAGE_FOUNDER = "com.founder.readerforrd";

	/**
	 * A Handler built with no Looper binds to the looper of the thread running the field
	 * initializer, which is the thread calling the constructor. Update must therefore be created
	 * on a thread that has a looper, and handleMessage runs there, not on the worker thread
	 * started by start().
	 */
	private Handler m_pHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LOG.LOG(LOG.TRACE, LOGTAG, "handleMessage, no.:" + msg.what);
			switch (msg.what) {
			
			// 把需要更新的组件信息转给界面
			case MESSAGE_UPDATE_DOWN_APK:
				// Passes the VersionInfo from run() on unchanged, keeping the same what, so the
				// activity's handler receives it on its own thread.
				sendmsgObj(msg.obj, msg.what);
				break;
			// 在线更新,安装新版本，设置ISupdate为true
			case MESSAGE_DOWNLOAD_FILE_DONE: 
				String sApkFileName = (String) msg.obj;
				if (null == sApkFileName) {
					LOG.LOG(LOG.TRACE, LOGTAG, "MESSAGE_DOWNLOAD_FILE_DONE, file name null");
					break;
				}
				LOG.LOG(LOG.TRACE, LOGTAG, "MESSAGE_UPDATE_APK");
				// The activity is told to expect the install first. Then the database is closed
				// and the installer launched, and only after that is the has-updated flag set.
				sendActivityMsg(MESSAGE_INSTALL_APK);
				updateComponent(sApkFileName);
				ConfigInfo.setHasUpdated(true);
				break;
			//下载fail
			case MESSAGE_DOWNLOAD_FILE_FAILED:
				LOG.LOG(LOG.TRACE, LOGTAG, "MESSAGE_DOWNLOAD_FILE_FAILED");
				// The activity sees this error code as msg.what and gets no obj.
				sendActivityMsg(SW_DOWNLOAD_APK_ERROR);
				break;
			default:
				LOG.LOG(LOG.TRACE, LOGTAG, "default, message no handle");
				break;
			}
		}
	};
	
	
	public Update(Context Activity) {
		this.context = Activity;
	}
	
	/**
	 * Download code posts its DONE or FAILED result to this handler.
	 */
	public Handler getMessageHandler() {
		return m_pHandler;
	}

	/**
	 * Call this before start(). Until it is set, every sendActivityMsg and sendmsgObj call
	 * silently drops its message.
	 */
	public void setMessageHandler(Handler pHandler) {
		m_pActivityHandler = pHandler;
	}
	
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		boolean bAlreadyLatest = true;
		
		LOG.LOG(LOG.TRACE, LOGTAG, "in check, thread id:" + Thread.currentThread().getId());
		
		//从服务器获取版本信息
		int iRet = getVersionInfoList();
		
		if (SW_SUCCESS != iRet) {
			LOG.LOG(LOG.TRACE, LOGTAG, "getVersionInfoList fail, return " + iRet);
			return;
		}
		//获取当前最新版本信息
		iRet = getCurrentVersionInfo(); 
		if (SW_SUCCESS != iRet) {
			LOG.LOG(LOG.TRACE, LOGTAG, "checkVersionInfoList fail, return " + iRet);
			return;
		}
		// Each flagged entry becomes one MESSAGE_UPDATE_DOWN_APK posted to m_pHandler, which
		// relays it to the activity. Two flagged components therefore produce two messages, each
		// carrying its own VersionInfo.
		for (int i = 0; i < m_lVersionInfoList.size(); i++) {
			VersionInfo pVersionInfo = m_lVersionInfoList.get(i);
			if(pVersionInfo.getUpdate()){
				bAlreadyLatest = false;
				LOG.LOG(LOG.TRACE, LOGTAG, "update " + pVersionInfo.getComponentName());
				sendMsg(MESSAGE_UPDATE_DOWN_APK, pVersionInfo);
			}
		}
		if (bAlreadyLatest) {
			sendActivityMsg(MESSAGE_LATEST_APK);
		}
		// No handler runs on this thread's looper, so it is released and the thread ends.
		Looper.myLooper().quit();
	}
	//遍历版本信息，同时打印出来
	public void showVersionInfoList() {
		
		// Expects getVersionInfoList to have filled the list first, because the list stays null
		// until then.
		for (int i = 0; i < m_lVersionInfoList.size(); i++) {
			VersionInfo pVersionInfo = m_lVersionInfoList.get(i);
			LOG.LOG(LOG.TRACE, LOGTAG, "show VersionInfo, index:" + i);
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getComponentID());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getComponentName());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getDesc());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getFileName());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getFTPFileURL());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getLatestVersion());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getRelaseDate());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getMD5());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getLocalApkFile());
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getCurrVerion() + "");
			LOG.LOG(LOG.TRACE, LOGTAG, pVersionInfo.getUpdate() + "");
		}
	}
	
	/**
	*<br>功能简述:检查各个组件版本,按组件名设置Update为true
	*/
	public int getCurrentVersionInfo() {
		// 0 equals SW_SUCCESS, so a non-null list, even an empty one, reports success.
		int iRet = 0;
		VersionInfo pVersionInfo = null;
		if (m_lVersionInfoList == null) {
			iRet = SW_CHECK_VERSIONINFO_ERROR;
		} else {
			for (int i = 0; i < m_lVersionInfoList.size(); i++) {
				pVersionInfo = m_lVersionInfoList.get(i);
				// Entries are flagged by component name alone, and no version numbers are
				// compared. A list holding only an "FBReader" entry flags nothing, so run() sends
				// MESSAGE_LATEST_APK.
				if (pVersionInfo.getComponentName().equals(COMPONENT_EREADER)) {
					pVersionInfo.setUpdate(true);
				}else if(pVersionInfo.getComponentName().equals(COMPONENT_FOUNDERREADER)){
					pVersionInfo.setUpdate(true);
				}else {
					LOG.LOG(LOG.TRACE, LOGTAG, "VersionInfo.ComponentName:" + pVersionInfo.getComponentName());
				}

			}
		}
		return iRet;
	}

	private int getVersionInfoList() {
		int iRet = SW_GET_VERSIONINFO_ERROR;
		LOG.LOG(LOG.TRACE, LOGTAG, "in getVersionInfoList");
		VersionInfo pVersionInfo = null;

		// A new list replaces the old one on every call, so results from an earlier check are
		// discarded.
		m_lVersionInfoList = new ArrayList<VersionInfo>();
		
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		InputStream in = null;
		try {
			domfac.newDocumentBuilder();
			/** 获取网络传输的数据inputstream **/
			in = VersionUpdateUtil.getInput();
			/**使用PULL解析器对xml进行解析**/
			// 获得pull解析器对象
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// 指定解析的文件和编码格式
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType(); // 获得事件类型
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 判断当前事件是否是文档开始事件
					break;
				// A versionInfo start tag creates a fresh object, and the child tags fill it.
				// nextText() leaves the parser on the child's END_TAG, so the following next()
				// steps past it. If a child tag comes before any versionInfo, pVersionInfo is
				// null, the setter throws, and control lands in the catch below.
				case XmlPullParser.START_TAG:
					// 判断当前事件是否是标签元素开始事件
					if(tagName.equals("versionInfos")){
						break;
					}else if(tagName.equals("versionInfo")){
						pVersionInfo = new VersionInfo();
						break;
					}else if(tagName.equals("componentID")){
						String id = parser.nextText();
						pVersionInfo.setComponentID(id);
						break;
					}else if(tagName.equals("componentName")){
						String name = parser.nextText();
						pVersionInfo.setComponentName(name);
						break;
					}else if(tagName.equals("componentversion")){
						String version = parser.nextText();
						pVersionInfo.setLatestVersion(version);
						break;
					}else if(tagName.equals("desc")){
						String desc = parser.nextText();
						pVersionInfo.setDesc(desc);
						break;
					}else if(tagName.equals("relaseDate")){
						String date = parser.nextText();
						pVersionInfo.setRelaseDate(date);
						break;
					}else if(tagName.equals("packageFile")){
						break;
					}else if(tagName.equals("fileName")){
						String fileName = parser.nextText();
						pVersionInfo.setFileName(fileName);
						break;
					}else if(tagName.equals("ftpFileURL")){
						String url = parser.nextText();
						pVersionInfo.setFTPFileURL(url);
						break;
					}else if(tagName.equals("md5")){
						String md5 = parser.nextText();
						pVersionInfo.setMD5(md5);
						break;
					}
					break;
				// Only the closing versionInfo tag adds the object. The END_TAG events of child
				// tags are already consumed by nextText().
				case XmlPullParser.END_TAG:
					if(tagName.equals("versionInfo")){
						m_lVersionInfoList.add(pVersionInfo);
					}
					break;
				}
				eventType = parser.next();
			}
			// This reports success even when the XML held no versionInfo elements. In that case
			// run() flags nothing and reports the app as latest.
			iRet = SW_SUCCESS;
		} catch (Exception e) {
			LOG.LOG(LOG.TRACE, LOGTAG, "getVersionInfoList exception");
			e.printStackTrace();
			// m_pHandler reaches its default branch for this code and only logs it. The activity
			// learns of the failure through the next call.
			sendMsg(SW_GET_VERSIONINFO_ERROR, "error");
			sendActivityMsg(SW_GET_VERSIONINFO_ERROR);
		} finally {
			try {
				// The stream is closed whether parsing succeeded or threw.
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iRet;
	}
	
	private int updateComponent(String sApkFile) {
		LOG.LOG(LOG.TRACE, LOGTAG, "in updateComponent");
		LOG.LOG(LOG.TRACE, LOGTAG, "close database");
		// The shared database is closed before the installer is launched, so the app's open
		// database is not held while its package is replaced.
		DBHelper.getInstance(MyApplication.getInstance()).closeDatabase();
		
		LOG.LOG(LOG.TRACE, LOGTAG, "update apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(sApkFile)), "application/vnd.android.package-archive");
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getInstance().startActivity(intent);
	
		// Always returns SW_SUCCESS, and handleMessage ignores the result.
		return SW_SUCCESS;
	}

	
	private int getComponentVersion(String sPackageName) {
		// Stays -1 when the package is not installed and getPackageInfo throws
		// NameNotFoundException.
		int iVersion = -1;
		try {
			iVersion = MyApplication.getInstance().getPackageManager().getPackageInfo(sPackageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LOG.LOG(LOG.TRACE, LOGTAG, "getComponentVersion exception");
		}
		System.out.println(
				"[update:]" + "the package is " + sPackageName + " & the version is " + iVersion);

		return iVersion;
	}

	private void sendMsg(int flag, Object obj) {
		if (m_pHandler != null) {
			// obtainMessage takes a Message from the shared pool instead of allocating a new one.
			Message msg = m_pHandler.obtainMessage();
			msg.what = flag;
			msg.obj = obj;
			m_pHandler.sendMessage(msg);
		}
	}

	private void sendActivityMsg(int flag) {
		// With no activity handler set, the message is dropped without any log.
		if (m_pActivityHandler != null) {
			Message msg = m_pActivityHandler.obtainMessage();
			msg.what = flag;
			m_pActivityHandler.sendMessage(msg);

		}

	}
	
	private void sendmsgObj(Object obj, int iFlag) {
		if (m_pActivityHandler != null) {
			Message msg = m_pActivityHandler.obtainMessage();
			msg.what = iFlag;
			msg.obj = obj;
			m_pActivityHandler.sendMessage(msg);
		}
	}
	
}
