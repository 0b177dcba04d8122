package com.evnelix.model.entity;

import java.io.Serializable;

/**
 * 问答消息中的问题（qcontent）
 */
public class QuestionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Without a setter this field changes only through reflection.
	 */
	private String qcontent = "";

	public String getQcontent() {
		return qcontent;
	}
}
