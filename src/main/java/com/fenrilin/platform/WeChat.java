/*
 * Sends text or an image through the WeChat SDK's IWXAPI, either to a chat or, when the
 * constructor flag is set, to the timeline scene. The constructor builds the API handle from the
 * given app ID or the class default. shareBegin adds a version gate on top of the base class
 * check. shareDoing builds a WXMediaMessage from the inherited img, shareContent and shareItem
 * fields and passes it to sendReq.
 */
package com.fenrilin.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.fenrilin.core.PlatformType;
import com.fenrilin.core.ShareResult;
import com.fenrilin.utils.ImageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.platformtools.Util;

/** 分享者 */
public class WeChat extends BasePlatform {
	private static final String DEFAULT_APP_ID = "YOUR_WECHAT_APP_ID";
	/** 当前应用在微信开发平台申请时填写的应用ID，用户不用微信登录，朋友交流时的唯一标识 */
	private String appId = DEFAULT_APP_ID;
	/** 表示是 微信好友，还是微信朋友圈 */
	private boolean isPengyou = false;
	private IWXAPI api;

	public WeChat(Context con, String appid, boolean flag) {
		super(con);
		// A null or empty appid keeps DEFAULT_APP_ID, and that value then goes to createWXAPI.
		if (!TextUtils.isEmpty(appid) ) {
			appId = appid;
		}
		isPengyou = flag;
		api = WXAPIFactory.createWXAPI(con, appId, true);
	}

	/**
	 * Builds a throwaway handle only to call registerApp with the key. The handle is not kept;
	 * each instance creates its own in the constructor.
	 */
	public static void registerWeChat(Context con, String wxAppKey) {
		IWXAPI api = WXAPIFactory.createWXAPI(con, wxAppKey, true);
		api.registerApp(wxAppKey);
	}

	@Override
	public PlatformType getPlatformType() {
		return PlatformType.WECHAT;
	}

	@Override
	public boolean validation(boolean flag) {
		return true;
	}

	@Override
	public String getUrl() {
		return "";
	}

	@Override
	protected boolean shareBegin() {
		boolean flag = super.shareBegin();
		if (flag) {
			// 朋友圈需要微信支持的最低 API 版本
			if (isPengyou && api.getWXAppSupportAPI() < 553779201) {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	protected ShareResult shareDoing() {
		try {
			WXMediaMessage msg = new WXMediaMessage();
			WXMediaMessage.IMediaObject mediaObj = null;
			// A null or empty img sends text only. Otherwise the full image goes in the message,
			// together with a thumbnail from ImageUtils.decodeFile(img, 150), which is turned into
			// bytes and recycled if it is still live.
			if (img == null || img.length == 0) {
				mediaObj = new WXTextObject(shareContent);
			} else {
				mediaObj = new WXImageObject(img);
				Bitmap bmp = ImageUtils.decodeFile(img, 150);
				msg.thumbData = Util.bmpToByteArray(bmp, true);
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			msg.mediaObject = mediaObj;
			msg.description = shareContent;
			msg.title = shareItem.getTitle();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds, as a string, identifies the request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			if (isPengyou) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
			sr = null;
		} catch (Exception e) {
			Log.e("bshare", "exception", e);
			sr.setSuccess(false);
		}
		return sr;
	}
}
