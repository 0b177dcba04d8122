/*
 * Describes one upload task as UserTaskDb stores it in tab_user_task: its type, upload path and
 * count, sound flags and the start time of its current period. isSoundTask and isFirstBlog are
 * stored and read as plain integers.
 */
package com.evnelix.dynamic.entity;

import com.evnelix.model.net.base.BaseEntity;

import java.io.Serializable;

public class TaskEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the row's _id only after loading through UserTaskDb.listTasksByType; insertTask does
	 * not write it, so a new entity keeps 0.
	 */
	private int taskId = 0;
	private String taskType = "";// taskBlogtype
	private String taskUploadPath = "";
	/**
	 * UserTaskDb fills this from the taskUploadPath column, so after loading it equals
	 * taskUploadPath.
	 */
	private String localPath = ""; // 动态本地显示
	/**
	 * UserTaskDb.updateStartTime resets the stored count to 0.
	 */
	private int taskUploadCount = 0;
	private int isSoundTask = 0;
	private String soundTime = "";
	private int isFirstBlog = 0;// 是否是第一条动态
	/**
	 * Stored in the startTime column and kept as a String, with "0" when never set.
	 */
	private String blogStartTime = "0";// 用来表示发动态的时间距

	public TaskEntity() {

	}

	/**
	 * localPath and blogStartTime are not parameters, so they keep their defaults of "" and "0".
	 */
	public TaskEntity(int taskId, String taskType, String taskUploadPath,
					  int taskUploadCount, int isSoundTask, String soundTime,
					  int isFirstBlog) {
		super();
		this.taskId = taskId;
		this.taskType = taskType;
		this.taskUploadPath = taskUploadPath;
		this.taskUploadCount = taskUploadCount;
		this.isSoundTask = isSoundTask;
		this.soundTime = soundTime;
		this.isFirstBlog = isFirstBlog;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskUploadPath() {
		return taskUploadPath;
	}

	public void setTaskUploadPath(String taskUploadPath) {
		this.taskUploadPath = taskUploadPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getTaskUploadCount() {
		return taskUploadCount;
	}

	public void setTaskUploadCount(int taskUploadCount) {
		this.taskUploadCount = taskUploadCount;
	}

	public int getIsSoundTask() {
		return isSoundTask;
	}

	public void setIsSoundTask(int isSoundTask) {
		this.isSoundTask = isSoundTask;
	}

	public String getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(String soundTime) {
		this.soundTime = soundTime;
	}

	public int getIsFirstBlog() {
		return isFirstBlog;
	}

	public void setIsFirstBlog(int isFirstBlog) {
		this.isFirstBlog = isFirstBlog;
	}

	public String getBlogStartTime() {
		return blogStartTime;
	}

	public void setBlogStartTime(String blogStartTime) {
		this.blogStartTime = blogStartTime;
	}

	@Override
	public String toString() {
		return "TaskEntity [taskId=" + taskId + ", taskType=" + taskType
				+ ", taskUploadPath=" + taskUploadPath + ", localPath="
				+ localPath + ", taskUploadCount=" + taskUploadCount
				+ ", isSoundTask=" + isSoundTask + ", soundTime=" + soundTime
				+ ", isFirstBlog=" + isFirstBlog + ", blogStartTime="
				+ blogStartTime + "]";
	}

}
