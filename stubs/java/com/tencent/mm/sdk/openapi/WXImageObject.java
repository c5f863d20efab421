/*
 * Stand-in for the WeChat SDK's image media object.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	/**
	 * The SDK also has a constructor that takes a Bitmap, but this stub takes raw bytes only.
	 */
	public WXImageObject(byte[] imageData) {
		this.imageData = imageData;
	}
}
