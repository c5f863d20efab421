/*
 * Derives display-based identifiers from the activity's default display. It also reads a terminal
 * certificate ID through a DRM agent built from the device certificate and key files.
 */
package com.dorlador.entry.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.dorlador.entry.info.ConfigInfo;
import com.sansec.DRMAgent.DRMAgent;

public class TerminalUtils {

	private Activity activity;
	
	public TerminalUtils(Activity ac){
		activity = ac;
	}
	
	public String getSpecId(){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String h = String.valueOf(dm.heightPixels);
		String w = String.valueOf(dm.widthPixels);
		// Example: height 800 and width 480 give "P08000480"; values of four or more digits are
		// kept whole.
		String specId = "P"+get4String(h)+get4String(w);
		return specId;
	}
	
	public String getResolution(){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String h = String.valueOf(dm.heightPixels);
		String w = String.valueOf(dm.widthPixels);
		// Also stores the width in ConfigInfo. The returned string puts width first, for example
		// "480X800".
		ConfigInfo.setDpiWidth(w);
		return w+"X"+h;
	}
	
	/**
	 * Adds only one leading zero, so "48" becomes "048".
	 */
	public String get4String(String str){
		if(str.length()<4){
			return "0"+str;
		}
		return str;
	}
	
	public String getTerminalId(){
		DRMAgent drmAgent = new DRMAgent(ConfigInfo.getCertBasePath()+"DeviceCert", ConfigInfo.getCertBasePath()+ "DeviceKey");
		String rc = null;
		// Returns null if PIN verification or reading the certificate ID throws.
		try {
				drmAgent.DRM_VerifyPIN("123456".getBytes());
				rc = drmAgent.DRM_GetCertID();
		} catch (Exception e) {
				e.printStackTrace();
		}
		return rc;
	}
}
