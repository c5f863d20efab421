/*
 * Stand-in for the WeChat SDK's message: title, description, thumbnail and one media object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/**
	 * This interface is empty here, while the SDK's IMediaObject declares serialize, unserialize,
	 * type and checkArgs.
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
