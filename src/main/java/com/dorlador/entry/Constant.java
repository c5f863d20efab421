package com.dorlador.entry;

import android.os.Environment;

/**
 * Interface fields are implicitly public static final, so msgNum and the paths are constants.
 * SDCARD_CACHE_IMG_PATH is computed once, when the interface is initialized.
 */
public interface Constant {
	
	String COUPON = "C";
	//系统消息 
	static int msgNum = 0;
	static String baseUrl = Constant.server("http://203.0.113.10:8081/web/");

	public static final String ALIPAY_PACKAGE_NAME = "com.alipay.android.app";
	public static final String server_url = "https://msp.alipay.com/x.htm";
	//图片的本地存储路径
		static String SDCARD_CACHE_IMG_PATH = Environment.getExternalStorageDirectory().getPath() + "/images/";
		static String MH900_CACHE_IMG_PATH = "/MH900/xhrdv2.0/images/";
		static String Local_CACHE_IMG_PATH = "/data/data/com.dorlador/files/images/";
	// 充值页面地址
	static final String payUrl = baseUrl + "recharge/Recharge!bbwGotoRecharge.action?";
	static String requsetUrl4Json = baseUrl+"interface";
	
	//系统广告
	String WEBAD = "O";
	
	String ADIDTAG="couponId";
	
	int SUCCESS=0;
	int FAILED=1;
	int TIME_OUT=2;
	int NO_NET=3;

	/**
	 * Where the system property entry.server (e.g. http://127.0.0.1:40123) is set, the address
	 * keeps its path and takes the setting's scheme, host and port; unset, it stays as given.
	 */
	static String server(String url) {
		String setting = System.getProperty("entry.server");
		return setting == null ? url : setting + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}
	
}
