/*
 * Holds only a uid, which toString wraps as UserInfo[uid].
 */
package com.fenrilin.core;

/** 授权用户 */
public class UserInfo {
	private final String uid;

	public UserInfo(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "UserInfo[" + uid + "]";
	}
}
