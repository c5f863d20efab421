/*
 * Shared base for share platforms. It keeps the item's content and image, the per-share result and
 * the access token, and it turns the authorization callback URI into a TokenInfo and then a
 * UserInfo. Subclasses supply validation, shareDoing, the platform type and the URL. shareDoing
 * runs only after shareBegin has passed.
 */
package com.fenrilin.platform;

import android.content.Context;
import android.net.Uri;

import com.fenrilin.core.BSShareItem;
import com.fenrilin.core.BShareMessageDispatcher;
import com.fenrilin.core.ShareResult;
import com.fenrilin.core.TokenInfo;
import com.fenrilin.core.UserInfo;
import com.fenrilin.utils.BSUtils;

/**
 * 平台基类：share() 发出开始事件，检查后分享，再发出带结果的完成事件。授权回调地址带回
 * oauth_token、oauth_token_secret、expires_in 和 uid。
 */
public abstract class BasePlatform implements Platform {
	public static final String CALLBACK_URL = "bshare://authorize";
	protected Context context;
	protected BSShareItem shareItem;
	protected String shareContent;
	protected byte[] img;
	protected ShareResult sr;
	private String accessToken;
	private String tokenSecret;
	private long expiredTime;

	public BasePlatform(Context context) {
		this.context = context;
	}

	public abstract boolean validation(boolean flag);

	public void setShareItem(BSShareItem item) {
		shareItem = item;
		shareContent = item.getContent();
		img = item.getImg();
	}

	@Override
	public void share() {
		BShareMessageDispatcher.fireShareStart(getPlatformType(), shareItem);
		// sr is reset before every share so a subclass can mark it and return it. When shareBegin
		// fails, this same object, still false, is what gets reported.
		sr = new ShareResult(false);
		ShareResult result = shareBegin() ? shareDoing() : sr;
		BShareMessageDispatcher.fireShareComplete(getPlatformType(), result);
	}

	/** Something to share, a valid platform and a network. */
	protected boolean shareBegin() {
		// The order matters: validation(true) is called only when there is something to share, and
		// the network check runs last.
		return shareItem != null && (shareContent != null || img != null) && validation(true)
				&& BSUtils.isOnline(context);
	}

	protected abstract ShareResult shareDoing();

	@Override
	public String getCallbackUrl() {
		return CALLBACK_URL;
	}

	@Override
	public TokenInfo retrieveTokenInfo(Context context, Uri uri) {
		String token = uri.getQueryParameter("oauth_token");
		if (token == null) {
			return null;
		}
		String expires = uri.getQueryParameter("expires_in");
		// expires_in counts seconds from now. For example, 3600 becomes now plus 3,600,000 ms. A
		// non-numeric value makes parseLong throw NumberFormatException.
		return new TokenInfo(token, uri.getQueryParameter("oauth_token_secret"),
				expires == null ? 0 : System.currentTimeMillis() + Long.parseLong(expires) * 1000,
				uri.getQueryParameter("uid"));
	}

	@Override
	public UserInfo retrieveUserInfo(Context context, TokenInfo token) {
		// Builds the user from the token's uid alone, with no request. A null uid gives
		// UserInfo[null].
		return new UserInfo(token.getUid());
	}

	@Override
	public void setAccessTokenAndSecret(String token, String secret, long expiredTime) {
		this.accessToken = token;
		this.tokenSecret = secret;
		this.expiredTime = expiredTime;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
