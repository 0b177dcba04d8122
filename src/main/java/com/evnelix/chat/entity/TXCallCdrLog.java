/*
 * Serializable holder for one row read by TXCallCdrLogDao, made of twelve string fields that the
 * DAO fills column by column. It has no logic beyond getters and setters.
 */
package com.evnelix.chat.entity;

import java.io.Serializable;

public class TXCallCdrLog implements Serializable {

	/**
	 * Every field starts as an empty string, so a getter returns non-null unless its setter was
	 * given null.
	 */
	private String messageid = "";
	private String call_type = "";
	/**
	 * The DAO fills from and to from the columns from1 and to1, not from columns with matching
	 * names.
	 */
	private String from = "";
	private String to = "";
	private String invite_times = "";
	private String timestart = "";
	private String timeclose = "";

	private String from_nets = "";
	private String to_nets = "";
	private String hangup = "";
	private String close_reason = "";
	private String up_type = "";

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getCall_type() {
		return call_type;
	}

	public void setCall_type(String call_type) {
		this.call_type = call_type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getInvite_times() {
		return invite_times;
	}

	public void setInvite_times(String invite_times) {
		this.invite_times = invite_times;
	}

	public String getTimestart() {
		return timestart;
	}

	public void setTimestart(String timestart) {
		this.timestart = timestart;
	}

	public String getTimeclose() {
		return timeclose;
	}

	public void setTimeclose(String timeclose) {
		this.timeclose = timeclose;
	}

	public String getFrom_nets() {
		return from_nets;
	}

	public void setFrom_nets(String from_nets) {
		this.from_nets = from_nets;
	}

	public String getTo_nets() {
		return to_nets;
	}

	public void setTo_nets(String to_nets) {
		this.to_nets = to_nets;
	}

	public String getHangup() {
		return hangup;
	}

	public void setHangup(String hangup) {
		this.hangup = hangup;
	}

	public String getClose_reason() {
		return close_reason;
	}

	public void setClose_reason(String close_reason) {
		this.close_reason = close_reason;
	}

	public String getUp_type() {
		return up_type;
	}

	public void setUp_type(String up_type) {
		this.up_type = up_type;
	}

}
