/*
 * Holds an upload result, a count kept as a String and an int success flag, readable through the
 * public fields or the accessors.
 */
package com.evnelix.dynamic.entity;

import com.evnelix.model.net.base.BaseEntity;

public class UploadStatusEntity extends BaseEntity {
	public String count = "";
	public int isUploadSuccess = 0; // 是否上传成功

	public UploadStatusEntity() {
		super();
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getIsUploadSuccess() {
		return isUploadSuccess;
	}

	public void setIsUploadSuccess(int isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}
}
