package com.evnelix.model.entity;

import java.io.Serializable;

/**
 * 问答消息中的一个答案（aid、acontent）
 */
public class AnswerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Without setters these fields change only through reflection.
	 */
	private String aid = "";
	private String acontent = "";

	public String getAid() {
		return aid;
	}

	public String getAcontent() {
		return acontent;
	}
}
