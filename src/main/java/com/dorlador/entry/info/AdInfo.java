/*
 * Holds one advertisement record: a type code, a picture URL and a link URL, each behind a plain
 * getter and setter with no checks.
 */
package com.dorlador.entry.info;

/**
 * 广告信息表
 *
 */
public class AdInfo {
	
	/**
	 * These single-letter codes are the intended values of advertType, but setAdvertType stores
	 * any string, so a mismatch is never caught here.
	 */
	public static final String ADTYPE_PRODUCT = "P";	// 跳转到某个产品的详细页面
	public static final String ADTYPE_V8 = "V";			// 跳转到某个V8
	public static final String ADTYPE_CATEGORY = "F";	// 跳转到某个F
	public static final String ADTYPE_OTHER = "O";		// 跳转到其他页面
	
	private String advertType;
	private String m_sAdPicUrl;
	private String m_sAdUrl;
	/*
	 * 广告类型
	 * 
	 * */
	public String getAdvertType() {
		return advertType;
	}
	public void setAdvertType(String advertType) {
		this.advertType = advertType;
	}
	/*
	 * 广告图片路径
	 * 
	 * */
	public String getAdPicUrl() {
		return m_sAdPicUrl;
	}
	public void setAdPicUrl(String m_sAdPicUrl) {
		this.m_sAdPicUrl = m_sAdPicUrl;
	}
	/*
	 * 广告链接
	 * 
	 * */
	public String getAdUrl() {
		return m_sAdUrl;
	}
	public void setAdUrl(String m_sAdUrl) {
		this.m_sAdUrl = m_sAdUrl;
	}			
}
