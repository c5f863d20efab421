/*
 * The contract every share platform meets: its type and URLs, sharing, and the authorization steps
 * from callback URI to token to user, plus storing the access token afterwards.
 */
package com.fenrilin.platform;

import android.content.Context;
import android.net.Uri;

import com.fenrilin.core.PlatformType;
import com.fenrilin.core.TokenInfo;
import com.fenrilin.core.UserInfo;

/** 分享平台 */
public interface Platform {
	PlatformType getPlatformType();

	String getUrl();

	String getCallbackUrl();

	void share();

	TokenInfo retrieveTokenInfo(Context context, Uri uri);

	UserInfo retrieveUserInfo(Context context, TokenInfo token);

	void setAccessTokenAndSecret(String token, String secret, long expiredTime);
}
