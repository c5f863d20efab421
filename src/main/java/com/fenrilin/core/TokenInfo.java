/*
 * Record of an authorization. The expiry is an absolute time in milliseconds, and
 * BasePlatform.retrieveTokenInfo sets it to 0 when the callback gave no expires_in.
 */
package com.fenrilin.core;

/** 授权令牌 */
public class TokenInfo {
	private final String token;
	private final String tokenSecret;
	private final long expiredTime;
	private final String uid;

	public TokenInfo(String token, String tokenSecret, long expiredTime, String uid) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.expiredTime = expiredTime;
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public String getUid() {
		return uid;
	}
}
