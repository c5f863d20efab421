/*
 * Static helpers for app-wide settings and device facts, with no instances or shared state beyond
 * the in-memory dpi map. Most settings live in the private SharedPreferences file "cfgInfo": each
 * getter opens it through getcfg and reads one key with a fallback default, and each setter takes
 * a fresh editor from getEditor and commits synchronously. The static cfg and cfgEdit fields are
 * overwritten at the start of each of those accessors, so none of them depends on a value left by
 * an earlier call. Other helpers copy streams, assets or byte arrays into the app's private files
 * directory, derive a terminal ID from the IMEI or Wi-Fi MAC, choose a home directory by device
 * model, and build a product-page URL from the stored dpi and token. Every path goes through
 * MyApplication.getInstance(), which must already return the application object.
 */
package com.dorlador.entry.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorlador.entry.Constant;
import com.dorlador.entry.view.activity.MyApplication;
import com.sansec.DRMAgent.DRMAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ConfigInfo {
	//主目录
	public static final String CONFIG_HOME_DIR_1 = Environment.getExternalStorageDirectory().getPath() + "/xhrdv2.0/";
	public static final String CONFIG_HOME_DIR_2 = "/MH900/xhrdv2.0/";
	
	public static final String CA_URL = Constant.server("http://203.0.113.10:8080/GetCert/DevInfo?");
	public static final String FACTORY_CODE="xhrd";
	public static String OS="android";
	// 表示下载服务的name
	public static final String DOWANLOAD_SERVICE_NAME = MyApplication.getInstance().getPackageName() +".service.DownloadService2";

	public final static boolean DEBUG_MODEL = false; 
	public final static String JS_QUOTEDMAK = "IPad";
	public final static String XHRD_BOSSURL = Constant.server("http://203.0.113.11:8081/web/");
	public static final String FOLDER_SUF = "";
	public static final int TOP_LOG_LEVEL = 4;
	
	public static final String trueClientType = "_sxbbw";
	public static final String m_sApkCodeCfgTag = "APKCODE";
	public static final String m_sDefaultApkCode = "RDSXBBW-2MAP-WEIBACN-R1002K";	//默认APKCODE
	/**
	 * Scratch fields: each accessor reassigns them before use, so no value carries meaning from
	 * one call to the next.
	 */
	private static SharedPreferences cfg;
	private static Editor cfgEdit;
	private static final String APK_TYPE = "MajorApk"; //安装apk方式，插件或整包
	public static String sPlatformFile = "PlatformCert.der";
	/**
	 * Copies the stream in 4096-byte chunks. The input stream is closed here, so callers must not
	 * reuse it. Exceptions are printed, and false tells the caller the file was not written.
	 */
	public static boolean writePrivateFile(InputStream is, String out){
		//is:输入流，out：私有目录下生成的文件名
		OutputStream oo = null;
		try { 
			oo = MyApplication.getInstance().openFileOutput(out, Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096]; 
			int temp = -1; 

			// read returns -1 at end of stream; writing only temp bytes keeps a short final chunk
			// from copying stale bytes left in the buffer.
			while ((temp = is.read(buffer)) != -1) { 
				oo.write(buffer,0,temp); 
			} 

			// The return inside try still runs finally, so the input and output streams are closed
			// on success as well as on failure.
			oo.flush();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				is.close();
				if (oo != null)
					oo.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * A missing asset throws from open and is caught here as false; otherwise the stream overload
	 * copies it and closes it.
	 */
	public static boolean writePrivateFile(String sFileName, String out){
		//从assets中复制文件到私有目录
		try {
			InputStream is=MyApplication.getInstance().getAssets().open(sFileName);
			return writePrivateFile(is,out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * A null array or name returns false before any file is opened; an empty array still creates
	 * an empty file, because the first read returns -1.
	 */
	public static boolean writePrivateFile(byte[] buffer, String out){
		//将字节数组写入私有目录下的文件
		if(buffer == null || out == null)
			return false;
		InputStream is = new ByteArrayInputStream(buffer);
		
		return writePrivateFile(is,out);
	}
	//获取手机的IMEI号
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(
			Context.TELEPHONY_SERVICE);
		// 取出IMEI
		String sIMEI = tm.getDeviceId();
		// Returns null for a missing ID, one shorter than six characters, or one starting with six
		// zeros; for example "000000123456789" gives null, while "123456789012345" comes back
		// unchanged.
		if (sIMEI != null && sIMEI.length() >= 6) {
			if(sIMEI.substring(0,6).equals("000000")){	//以000000开头视为无效IMEI
				sIMEI=null;
			}
		}else{
			sIMEI = null;
		}
		return sIMEI;

	}

	//获取WiFi-MAC地址
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Returns whatever the current Wi-Fi connection reports, with no check of the value here.
		return info.getMacAddress();
	}
	/*
       * 获取文件存储的根目录
       * 
       * */
      public static String getCertBasePath(){
      	
          // Same path as getAppFilePath plus a trailing slash, so names such as "DeviceCert" can
          // be appended directly.
          return getAppFilePath() + "/";
      }
	
      
      /*
       * 获取/files文件夹的目录
       * 
       * */
      public static String getAppFilePath(){
      	
          return MyApplication.getInstance().getFilesDir().getPath();
      }	
	//根据IMEI和Mac地址获取终端ID
	public static String getTerminalIDfrom2(String sIMEI, String sMAC) {
		String terminalId = null;
		// The IMEI wins over the MAC: a non-null IMEI gives "IMEI"+imei, otherwise a non-null MAC
		// gives "MAC"+mac, and both null gives null. getIMEI already turns invalid IMEIs into
		// null, so they fall through to the MAC.
		if (sIMEI == null) {
			if(sMAC!=null){
				terminalId = "MAC" + sMAC;
			}
		} else {
			terminalId = "IMEI" + sIMEI;
		}
		return terminalId;
	}
	//存储终端ID到配置文件中
	public static boolean setTerminalID(String terminalID) {
		cfgEdit = getEditor();
		cfgEdit.putString("TerminalID", terminalID);
		// commit writes synchronously and returns whether the write succeeded; the boolean setters
		// pass that result back to their callers.
		return cfgEdit.commit();
	}
	public static String getTerminalID() {
		cfg = getcfg();
		// Returns "" rather than null when nothing has been stored.
		String terminalId = cfg.getString("TerminalID", "");
		return terminalId;
	}
	
	//获取token
	public static String getTokenId(){
		cfg = getcfg();
		String tokenId = cfg.getString("tokenId","");
		return tokenId;
	}
	
	public static boolean setTokenId(String tokenId){
		cfgEdit = getEditor();
		cfgEdit.putString("tokenId",tokenId);
		return cfgEdit.commit();
	}
	
	//获取v8名称
	public static String getWenhao(){
		cfg = getcfg();
		String wenHao = cfg.getString("wenhao","");
		return wenHao;
	}
	
	public static boolean setWenhao(String wenHao){
		cfgEdit = getEditor();
		cfgEdit.putString("wenhao",wenHao);
		return cfgEdit.commit();
	}
	//获取v8Id
	public static String getV8UserId(){
		cfg = getcfg();
		String v8UserId = cfg.getString("v8UserId","");
		return v8UserId;
	}
	
	public static boolean setV8UserId(String v8UserId){
		cfgEdit = getEditor();
		cfgEdit.putString("v8UserId",v8UserId);
		return cfgEdit.commit();
	}
	//获取个人用户终端ID
	public static String getPersonTermId(){
		cfg = getcfg();
		String personTermId = cfg.getString("personTermId","");
		return personTermId;
	}
	
	public static boolean setPersonTermId(String personTermId){
		cfgEdit = getEditor();
		cfgEdit.putString("personTermId",personTermId);
		return cfgEdit.commit();
	}
	/**
	 * 读取配置文件中的APKCODE，没有则使用默认编码，并写回配置文件
	 * */
	public static String getInitApkCode() {
		String sApkCode = getApkCodeFromCfg();
		// Null means the key is absent, so the default is used; the code is then written back
		// either way, and later calls read the stored value.
		if (sApkCode == null) {
			sApkCode = m_sDefaultApkCode;
		}
		setApkCode2Cfg(sApkCode);
		return sApkCode;
	}
	public static String getApkCode() {
		// Ignores the config entirely and always returns the default code, unlike getInitApkCode.
		String sApkCode = m_sDefaultApkCode;
		return sApkCode;
	}
	public static String getApkCodeFromCfg(){
		cfg = getcfg();
		// The null default is what lets getInitApkCode tell an absent key from a stored value.
		return cfg.getString(m_sApkCodeCfgTag, null);
	}
	public static void setApkCode2Cfg(String sApkCode){
		cfgEdit = getEditor();
		cfgEdit.putString(m_sApkCodeCfgTag, sApkCode);
		cfgEdit.commit();
	}
	/*
	 * 存储设备当前城市code
	 * */
	public static void setLocalAreaId(Integer localAreaId){
		cfgEdit = getEditor();
		// putInt takes a primitive int, so the Integer is unboxed and a null argument throws
		// NullPointerException.
		cfgEdit.putInt("localAreaId",localAreaId);
		cfgEdit.commit();
	}
	public static Integer getLocalAreaId(){
		cfg = getcfg();
		// Falls back to 3343 when no area id has been stored.
		return cfg.getInt("localAreaId", 3343);
	}
	/*
	 * 设备所选城市的级别
	 * 
	 * */
	public static void setLocalAreaLevel(Integer localAreaLevel){
		cfgEdit = getEditor();
		cfgEdit.putInt("localAreaLevel", localAreaLevel);
		cfgEdit.commit();
	}
	public static Integer getLocalAreaLevel(){
		cfg = getcfg();
		// Falls back to level 2 when none has been stored.
		return cfg.getInt("localAreaLevel", 2);
	}
	/*
	 * 所选城市名称
	 * */
	public static void setChooseCityName(String cityName){
		cfgEdit = getEditor();
		cfgEdit.putString("cityName", cityName);
		cfgEdit.commit();
	}
	public static String getChooseCityName(){
		cfg = getcfg();
		return cfg.getString("cityName", "");	
	}
	
	/** 
	 * 拉取信息接口所需要的最近一次拉信息的时间
	 * */
	public static void setPullMessageLastReqTime(String lastReqTime){
		cfgEdit = getEditor();
		cfgEdit.putString("lastReqTime", lastReqTime);
		cfgEdit.commit();
	}
	public static String getPullMessageLastReqTime(){
		cfg = getcfg();
		return cfg.getString("lastReqTime", "");
	}
	/**
	 * 消息数
	 * */
	public static void setMsgNum(int msgNum){
		cfgEdit = getEditor();
		cfgEdit.putInt("msgNum", msgNum);
		cfgEdit.commit();
	}
	public static int getMsgNum(){
		cfg = getcfg();
		// Zero when no count has been stored.
		return cfg.getInt("msgNum", 0);
	}
	
	/**
	 * 返回嵌入式非插件（整包安装方式）的版本信息。
	 * */
	public static int getVersionCode(){
		int nVersionCode = 0;
		try {
			// Reads versionCode from this package's own PackageInfo; if the lookup fails, the
			// error is printed and 0 is returned.
			nVersionCode = MyApplication.getInstance().getPackageManager().getPackageInfo(
			MyApplication.getInstance().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return nVersionCode;
	}
	/*
	 * 返回应用的安装方式
	 * */
	public static String getApkType(){
		return APK_TYPE;
	}
	
	//读取平台证书，失败返回null
	public static byte[] readPlatformCert(){
		byte[] buffer = null;
		try{
			// getFileStreamPath resolves the name inside the same private files directory that
			// openFileOutput writes to, so a certificate copied with writePrivateFile(...,
			// sPlatformFile) is found here.
			File fPlatformCert = new File(MyApplication.getInstance().getFileStreamPath(sPlatformFile).getAbsolutePath());
			InputStream in = new FileInputStream(fPlatformCert);
			buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing file, yields null.
			buffer = null;
		}
		return buffer;
	}
	/*
	 * 存储用户类型
	 * */
	public static String getUsrType(){
		cfg = getcfg();
		String usrType = cfg.getString("usrType","");
		return usrType;
	}
	
	public static boolean setUsrType(String usrType){
		cfgEdit = getEditor();
		cfgEdit.putString("usrType",usrType);
		return cfgEdit.commit();
	}

	/*
	 * 获取设备型号：配置文件中有就直接返回，没有则返回默认的型号
	 * */
	public static String getTerminalSpecID() {
		cfg = getcfg();
		// The default is recomputed from the device model on each call, and a stored
		// TerminalSpecID overrides it.
		String specId = cfg.getString("TerminalSpecID", ConfigInfo.getSpecID());
		return specId;
	}
	public static String getSpecID() {
		// \s matches any whitespace character, so every space and tab is removed, for example "AB
		// 12 X" becomes "AB12X".
		return Build.MODEL.replaceAll("\\s", "");	//去掉型号中的空白字符
	}
	/**
	 * 获取小图标文件路径
	 * */
	public static String getIconPath(){
		//先判断一下目录是否存在
		String iconPath = getHomeDirFromModel() + "icon/";
		File f = new File(iconPath);
		// mkdirs also creates missing parents, so the home directory appears on first use; its
		// boolean result is ignored.
		if(!f.exists())
			f.mkdirs();
		return iconPath;
	}
	/**
	 * 获取在线商城商品图片文件路径（缓存）
	 * */
	public static String getProductPic(){
		//先判断一下目录是否存在
		String picPath = getHomeDirFromModel() + "pic/";
		File f = new File(picPath);
		if(!f.exists())		//创建图片文件目录
			f.mkdirs();
		return picPath;
	}
	/*
	 * 获取主目录
	 * 
	 * */
	public static String getHomeDirFromModel(){
		String sHomePath = "";
		// Exact, case-sensitive match on Build.MODEL; every other model uses the external-storage
		// path.
		if("MH900".equals(Build.MODEL))
			sHomePath = CONFIG_HOME_DIR_2;
		else
			sHomePath = CONFIG_HOME_DIR_1;
		return sHomePath;
	}
	
	private static SharedPreferences getcfg(){
		// Every accessor shares this one private preferences file; isCfgExist looks for its XML
		// file on disk.
		return MyApplication.getInstance().getSharedPreferences("cfgInfo", Context.MODE_PRIVATE);
	}
	private static Editor getEditor() {//取得编辑器
		// Each call creates a new editor, and changes take effect only when that editor is
		// committed.
		return getcfg().edit();

	}
	public static String getCertificateId()
	{
		// Opens the agent on the DeviceCert and DeviceKey files in the files directory, verifies
		// the fixed PIN, then reads the certificate ID; any exception leaves the result null.
		DRMAgent drmAgent = new DRMAgent(getCertBasePath()+"DeviceCert", getCertBasePath()+"DeviceKey");
	       String sCertificateId = null;  
	       try {
			drmAgent.DRM_VerifyPIN("123456".getBytes());
			sCertificateId = drmAgent.DRM_GetCertID();
		} catch (Exception e) {
			e.printStackTrace();
		}  

		return sCertificateId;
	}	
	public static boolean getHasUpdated(){
		cfg = getcfg();
		// With the key unset this reports true; the false branch runs only if cfg is null.
		if(cfg != null)
			return cfg.getBoolean("HasUpdated", true);
		else
			return false;
	}
	public static void setHasUpdated(boolean is) {
		cfgEdit = getEditor();
		if(cfgEdit != null){
			cfgEdit.putBoolean("HasUpdated", is);
			cfgEdit.commit();
		}
	}
	/**
	 * CertFilePath with /
	 */
	public static String getCertFilePath()
	{  
		// Builds the files path from the conventional /data/data/<package>/files/ layout, whereas
		// getCertBasePath asks the system through getFilesDir.
		return "/data/data/" + MyApplication.getInstance().getPackageName() + "/files/";
	}
	
	public static String getCertFile()
	{
		// Uses its own literal file name, so it does not follow a change to sPlatformFile.
		return  getCertBasePath()  + "PlatformCert.der";
	}
	
	
	public static String getDpiWidth() {
		cfg = getcfg();
		String dpiWidth = cfg.getString("dpiWidth", "480");
		// A stored value is returned as is, and "480" is used when the key is absent. Only a
		// stored empty string reaches the map, which yields "" if it holds nothing; for example,
		// stored "" with map "720" gives "720".
		return TextUtils.isEmpty(dpiWidth) ? (map4importentData.get("dpiWidth") == null ? "" : map4importentData.get("dpiWidth")) : dpiWidth;
	}
	public static boolean setDpiWidth(String dpiWidth){
		cfgEdit = getEditor();
		cfgEdit.putString("dpiWidth", dpiWidth);
		boolean y = cfgEdit.commit();
		// The map is updated even if commit fails, so getDpiWidth can still fall back to it for
		// the rest of this process.
		map4importentData.put("dpiWidth", dpiWidth);
		return y;
	}
	
	public static String getGoodUrl(String productId, String productType){
		// For example, dpi "480", token "abc", product "12" and type "P" give
		// ...initProductContentPage.action?dpi=480&tokenId=abc&productId=12&consistType=P, with
		// values appended unencoded.
		String s = XHRD_BOSSURL + "product/Product!initProductContentPage.action?dpi=" + getDpiWidth() 
				+ "&tokenId=" + getTokenId() + "&productId=" + productId + "&consistType=" + productType;
		return s;
	}
	
	/**
	 * In-memory only and lost when the process ends; here setDpiWidth writes it and getDpiWidth
	 * reads it as a fallback.
	 */
	public static Map<String, String> map4importentData = new HashMap<String, String>();	//重要文件信息

	public static boolean isCfgExist(){
		// The preferences XML sits in shared_prefs beside the files directory, and it exists only
		// after some commit has written it.
		String cfgPath = MyApplication.getInstance().getFilesDir().getParent()+"/shared_prefs/cfgInfo.xml";
		System.out.println("the cfgpath is "+cfgPath);
		File file = new File(cfgPath);
		return file.exists();
	}
}
