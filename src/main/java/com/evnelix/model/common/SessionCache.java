package com.evnelix.model.common;

/**
 * 第三方登录资料: what the QQ/WeChat/Weibo profile gave (nickname in cachedUserId, gender in
 * cachedNickname, avatar URL in cachedToken, as writers and readers use them), carried from
 * LoginActivity to UserDetailActivity.
 */
public final class SessionCache {
	/**
	 * Plain statics: every third-party login overwrites them.
	 */
	public static String cachedUserId = "";
	public static String cachedNickname = "";
	public static String cachedToken = "";
}
