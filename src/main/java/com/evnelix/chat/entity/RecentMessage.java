/*
 * Summary of the latest exchange with one user, as RecentMessageDao stores it in one row and lists
 * it. equals identifies an entry by the partner's userid, while the natural order follows
 * createTime, newest first. The display name prefers profile data when a UserInfo is attached.
 */
package com.evnelix.chat.entity;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.user.model.UserInfo;

public final class RecentMessage implements Comparable {

	private String msgID = "";// 消息ID
	private String message = "";
	private String userid = "";
	private String showName = "";
	private long createTime = 0;
	private int newNum = 0;
	private int commType = 0;
	/**
	 * state starts at -1; a flag of 0 is the only value the DAO lists.
	 */
	private int state = -1;
	private int flag = 0;
	private double distance = 0.0d;

	public RecentMessage() {

	}

	public RecentMessage(String msgId, String message, String userid,
			String showName, int newNum, long createTime, int commType,
			double distance, int state) {
		this.msgID = msgId;
		this.message = message;
		this.userid = userid;
		this.showName = showName;
		this.newNum = newNum;
		this.createTime = createTime;
		this.commType = commType;
		this.distance = distance;
		this.state = state;
	}

	/**
	 * getRecentMessages sets this only when the joined username is non-blank; otherwise it stays
	 * null.
	 */
	private UserInfo userInfo;

	public final String getUserid() {
		return userid;
	}

	public final void setUserid(String userid) {
		this.userid = userid;
	}

	public final String getShowName() {
		// The getter writes its choice back into showName: the nickname first, then the username,
		// else the stored value. With a blank nickname and username "amy" it returns "amy", and
		// showName keeps "amy" after the call.
		if (userInfo != null) {
			if (!ConstellationUtils.isBlank(userInfo.getNickname())) {
				showName = userInfo.getNickname();
			} else if (!ConstellationUtils.isBlank(userInfo.getUsername())) {
				showName = userInfo.getUsername();
			}
		}
		return showName;
	}

	public final void setShowName(String showName) {
		this.showName = showName;
	}

	public final String getMsgID() {
		return msgID;
	}

	public final void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final int getNewNum() {
		return newNum;
	}

	public final void setNewNum(int newNum) {
		this.newNum = newNum;
	}

	public final long getCreateTime() {
		return createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final UserInfo getUserInfo() {
		return userInfo;
	}

	public final void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getCommType() {
		return commType;
	}

	public final void setCommType(int commType) {
		this.commType = commType;
	}

	public final double getDistance() {
		return distance;
	}

	public final void setDistance(double distance) {
		this.distance = distance;
	}

	public final int getFlag() {
		return flag;
	}

	public final void setFlag(int flag) {
		this.flag = flag;
	}

	@Override
	public final boolean equals(Object o) {
		// Two summaries are equal when they share a userid, whatever their times or text; a null
		// userid falls back to identity.
		if (o != null && o instanceof RecentMessage && userid != null) {
			RecentMessage temp = (RecentMessage) o;
			return userid.equals(temp.userid);
		}
		return super.equals(o);
	}

	@Override
	public final int compareTo(Object o) {
		// Descending order: with this.createTime 100 and t.createTime 200 the result is 1, so the
		// newer t sorts first. Passing any other type throws ClassCastException at the cast.
		RecentMessage t = (RecentMessage) o;
		return t.createTime == createTime ? 0 : t.createTime > createTime ? 1
				: -1; // 降序排序
	}
}
