/*
 * Static helpers for validating strings, reading free external storage, checking network type,
 * reformatting timestamp strings, sizing to the screen and extracting text between tags. Each
 * method works independently on its arguments and system services. None of them reads or writes
 * the instance fields.
 */
package com.dorlador.entry.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.dorlador.entry.info.ContentInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
	
	private String coFilePath;
	private ProgressDialog pDialog; 
	private Context context;
	private ContentInfo cInfo;
	
	
	
	/**
	 * 验证汉字
	 * 
	 */
	public static boolean isChinese(String str) {
		// Each char is tested on its own against the range U+4E00 to U+9FBF. "中a" returns false at
		// 'a', an empty string returns true because the loop never runs, and a supplementary
		// character fails because each of its surrogate halves is tested separately.
		for (int i = 0; i < str.length(); i++) {
			String tempStr = str.substring(i, i + 1);
			if (!tempStr.matches("[\\u4e00-\\u9fbf]+"))
				return false;
		}
		return true;
	}
	
	/**
	 * 识别特殊符号
	 * 
	 */
	public static String isGood(String s) {
		if (s == null || s.equals("")) {
			return null;
		}
		// The class covers ASCII punctuation, full-width punctuation, digits (\d) and whitespace
		// (\s).
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\d\\s]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		boolean f;
		f = m.find();
		StringBuffer sb = new StringBuffer();

		// Every match is quoted, and 、 is placed between matches. For "a1 b!" the result is '1'、'
		// '、'!'. The method returns null for null or empty input and when nothing matches.
		while (f) {
			sb.append("'").append(m.group(0)).append("'");
			f = m.find();
			if (f) {
				sb.append("、");
			}
		}
		if (sb.length() > 0) {
			return sb.toString();
		}
		return null;
	}
	
	/**
	 *  SD卡存储量的获取
	 */
	public static Long readSDCard() {
		String state = Environment.getExternalStorageState(); 
		Long BLOCK_SIZE;
		Long BLOCKS_COUNT;
		Long AVAILABLE_BLOCKS;
		if(Environment.MEDIA_MOUNTED.equals(state)) { 
			//获得sd卡路径 
			File sdcardDir = Environment.getExternalStorageDirectory(); 
			StatFs sf = new StatFs(sdcardDir.getPath()); 

			//获得sd卡块大小
			BLOCK_SIZE = Long.valueOf(sf.getBlockSize()); 

			//获得sd卡总块数
			BLOCKS_COUNT = Long.valueOf(sf.getBlockCount());

			//获得sd卡可供使用块数
			AVAILABLE_BLOCKS = Long.valueOf(sf.getAvailableBlocks());

			// Both operands are Long, so the product is computed as long, and free space above 2
			// GB does not overflow int. The method returns 0 when external storage is not mounted.
			return BLOCK_SIZE * AVAILABLE_BLOCKS;
		}
		return 0L;
	}
	
	/**
	 * 判断是否连接wifi
	 */
	public static boolean isConnectedWifi(Context context) { 
		ConnectivityManager connectivityManager = (ConnectivityManager) 
			context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// Checks the TYPE_WIFI network, whatever the variable is named. getNetworkInfo returns
		// null on devices without that network type, and that case counts as not connected.
		NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		return mobileNetInfo != null && mobileNetInfo.isConnected(); 
	}
	/**
	 * 判断是否连接gprs
	 */
	public static boolean isConnectedMobile(Context context) { 
		ConnectivityManager connectivityManager = (ConnectivityManager) 
			context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// Checks TYPE_MOBILE. A null result, meaning no mobile network type, counts as not
		// connected.
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
		return wifiNetInfo != null && wifiNetInfo.isConnected(); 
	}
	
	/**
	 * data 日期格式转换 
	 */
	public static String formatDate2Str(String srcStr) {
		// Expects 14 digits laid out as yyyyMMddhhmmss and keeps only the date part as yyyy-MM-dd.
		// On a ParseException the input string is returned unchanged.
		DateFormat format1 = new SimpleDateFormat("yyyyMMddhhmmss"); 
		DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd"); 
		
		String decStr = srcStr;
		try {
			Date date = format1.parse(srcStr);
			decStr = format2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return decStr;
	}
	
	/**
	 * data 日期格式转换 
	 */
	public static String formatDate2StrLong(String srcStr) {
		// Uses 24-hour HH, outputs yyyy-MM-dd HH:mm and drops the seconds. Unparseable input comes
		// back unchanged.
		DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss"); 
		DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		
		String decStr = srcStr;
		try {
			Date date = format1.parse(srcStr);
			decStr = format2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return decStr;
	}
	
	/**
	 * <br>功能简述:动态计算屏幕宽度
	 * <br>功能详细描述:屏幕宽度减去plus，单位为像素（widthPixels已是像素，不再按density换算）
	 */
	public static int getDisplayWidth(Activity context,int plus) {  
	    DisplayMetrics dm = new DisplayMetrics();  
	    context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    int screenWidth = dm.widthPixels - plus; 
	    return screenWidth; 
	}
	
	/**
	 * <br>功能简述:动态计算屏幕高度
	 * <br>功能详细描述:屏幕高度除以zoomfactor，单位为像素（heightPixels已是像素，不再按density换算）
	 */
	public static int getDisplayHighdth(Activity context,int zoomfactor) {  
	    DisplayMetrics dm = new DisplayMetrics();  
	    context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    // Integer division truncates, so a height of 1280 with zoomfactor 3 gives 426. A
	    // zoomfactor of 0 throws ArithmeticException.
	    int screenHighth = dm.heightPixels/zoomfactor ;  
	    return screenHighth; 
	}

	/**
	* <br>功能简述:按标签获得标签之间的内容
	* <br>功能详细描述: str String, tag name
	 */
	public static String getInfoByTag(String str, String tag) {
		String tag1 = "<" + tag + ">";
		String tag2 = "</" + tag + ">";
		return getInfoByTags(str, tag1, tag2);
	}

	/**
	* <br>功能简述:按标签获得标签之间的内容
	* <br>功能详细描述: str String; tag1 开始标签; tag2 结束标签
	 */
	public static String getInfoByTags(String str, String tag1, String tag2) {
		String x = "";
		try {
			// Only the first occurrence of each tag is used. For "<a>x</a><a>y</a>" with tags <a>
			// and </a>, the result is "x".
			int startIndex = str.indexOf(tag1);
			int endIndex = str.indexOf(tag2);
			// Returns "" when either tag is missing. If the end tag comes before the start tag, as
			// in "</a><a>", substring throws and the catch also returns "". A null str is caught
			// the same way.
			if (startIndex != -1 && endIndex != -1)
				x = str.substring(startIndex + tag1.length(), endIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return x;
	}
}
