/*
 * Plain data holder that extends BaseEntity. Because it is Serializable, the question and each
 * answer must also be serializable for the whole object to serialize.
 */
package com.evnelix.model.entity;

import com.evnelix.model.net.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问答消息，其中包含 问题、 答案
 */
public class QuestionMessageEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 问答的id
	 */
	private String qaid = "";
	/**
	 * 类型
	 */
	private String type = "";

	private QuestionEntity question = null;
	/**
	 * 答案列表
	 */
	private ArrayList<AnswerEntity> answer = new ArrayList<AnswerEntity>();

	public QuestionMessageEntity() {
	}

	/**
	 * Stores all four arguments as given, so null values replace the empty defaults that the
	 * no-argument constructor leaves.
	 */
	public QuestionMessageEntity(String qaid, String type, QuestionEntity question, ArrayList<AnswerEntity> answer) {
		this.qaid = qaid;
		this.type = type;
		this.question = question;
		this.answer = answer;
	}

	public java.lang.String getQaid() {
		return qaid;
	}

	public void setQaid(java.lang.String qaid) {
		this.qaid = qaid;
	}

	public java.lang.String getType() {
		return type;
	}

	public void setType(java.lang.String type) {
		this.type = type;
	}

	public QuestionEntity getQuestion() {
		return question;
	}

	public void setQuestion(QuestionEntity question) {
		this.question = question;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this entity.
	 */
	public ArrayList<AnswerEntity> getAnswer() {
		return answer;
	}

	public void setAnswer(ArrayList<AnswerEntity> answer) {
		this.answer = answer;
	}

	@Override
	public String toString() {
		// Prints null for a missing question and uses ArrayList's bracketed form for the answers.
		return "QuestionMessageEntity [qaid=" + qaid + ", type=" + type + ", question=" + question + ", answer="
				+ answer + "]";
	}

}
