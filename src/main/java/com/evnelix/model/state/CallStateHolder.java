package com.evnelix.model.state;

/**
 * 当前通话对方的用户 id（通话结束时清空）
 */
public final class CallStateHolder {
	/**
	 * Starts as an empty string, not null. setCallUserId can still store null.
	 */
	private static String callUserId = "";

	public static void setCallUserId(String userId) {
		callUserId = userId;
	}

	public static String getCallUserId() {
		return callUserId;
	}
}
