/*
 * Builds a version query request and posts it to the server. The request lists two components:
 * this app, identified from ConfigInfo values, and one other package, identified by its installed
 * versionCode. PostXML turns each component into an item, joins the items into a list and pairs
 * the list with the terminal ID. The result is wrapped with the request code before HttpUtil posts
 * it. Update.getVersionInfoList reads and closes the returned stream.
 */
package com.dorlador.entry.utils;

import android.content.pm.PackageManager;

import com.dorlador.entry.Constant;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.soap.HttpUtil;
import com.dorlador.entry.soap.PostXML;
import com.dorlador.entry.view.activity.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class VersionUpdateUtil {

	private static final String LOGTAG = "VersionUpdateUtil";
	private static final String postUrl = Constant.server("http://203.0.113.10:8081/web/terminal/TerminalSVR!qryVersionInfo.action");
	private static final String Tag = "versionQryInfo";
	private static final String ReqCode = "xhrd02000002";
	/**
	* <br>功能简述: 向服务器查询版本信息
	* <br>功能详细描述: 返回服务器响应的输入流，失败时返回null
	 */
	public static InputStream getInput(){
		// Values are listed in the same order as the element names in secondElements, which they
		// are paired with.
		String[] secondValuesWeiba = { "SanWei", ConfigInfo.getApkType(), ConfigInfo.getApkCode(), ConfigInfo.getVersionCode() + "" };
		// The version reported for this package comes from the device, or "0" when the package is
		// not installed.
		String[] secondValuesFounder = { "xhrd", "FounderApk", "FounderReader", getComponentVersion("com.founder.apabi.newsreader") };
		InputStream in = null;
		try {
			String firstTag = "versionQryInfoList";
			String secondTag = "versionQryInfo";
			String secondElements[] = {"softFacCode", "apkType", "apkCode", "apkVersion"}; 
			ArrayList<String> second = new ArrayList<String>();
			String weibaItem = PostXML.getReqContent(secondTag, secondElements, secondValuesWeiba);
			second.add(weibaItem);
			String founderItem = PostXML.getReqContent(secondTag, secondElements, secondValuesFounder);
			second.add(founderItem);
			String[] tmpArray = new String[second.size()];
			String[] tmpArray1 = second.toArray(tmpArray);
			// Both component items are combined into one list body, which becomes the value of the
			// versionQryInfoList element next to terminalID.
			String contactList = PostXML.getReqContentComplex(null,null,null, tmpArray1);
			String seconTag = "terminalID";
			String firstElement[] ={firstTag,seconTag};
			String secondValue[] ={contactList,ConfigInfo.getTerminalID()};	
			String fincontactList = PostXML.getReqContent(null, firstElement, secondValue);
			String soapcontactList = PostXML.getReqPost(fincontactList, ReqCode);
			
			LOG.LOG(LOG.TRACE, LOGTAG, "the postxml is " + soapcontactList);
			in = HttpUtil.getInputStreamFromHttpPost(postUrl, soapcontactList);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when building or posting the request throws. The exception is only printed.
		return in;
	}
	
	private static String getComponentVersion(String sPackageName) {
		// Stays 0 when the package is missing, so the request then reports version "0".
		int iVersion = 0;
		try {
			iVersion = MyApplication.getInstance().getPackageManager().getPackageInfo(sPackageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("[update:]" + "the package is " + sPackageName + " & the version is " + iVersion);
		return iVersion + "";
	}
	
}
