/*
 * Checks whether the Alipay client package is installed. getPackageInfo throws
 * NameNotFoundException when it is not, and that becomes false.
 */
package com.dorlador.entry.pay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dorlador.entry.Constant;

/**
 * 检测支付宝客户端是否安装
 */
public class MobileSecurePayHelper {
	private Activity mContext;

	public MobileSecurePayHelper(Activity activity) {
		mContext = activity;
	}

	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(Constant.ALIPAY_PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
