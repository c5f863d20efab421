/*
 * Holds what is to be shared. BasePlatform.setShareItem copies its content and image into its own
 * fields.
 */
package com.fenrilin.core;

/** 分享内容：标题、文字和可选的图片 */
public class BSShareItem {
	private final String title;
	private final String content;
	private final byte[] img;

	public BSShareItem(String title, String content, byte[] img) {
		this.title = title;
		this.content = content;
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public byte[] getImg() {
		return img;
	}
}
