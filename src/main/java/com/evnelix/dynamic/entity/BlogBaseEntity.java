package com.evnelix.dynamic.entity;

/**
 * One blog in a profile strip: id, picture and the pay state; isUploadSuccess comes from
 * UploadStatusEntity (0 published, 1 uploading, 2 failed).
 */
public class BlogBaseEntity extends UploadStatusEntity {

	/**
	 * Changing this makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All fields default to "" rather than null when built by the no-arg constructor.
	 */
	public String id = "";			//动态id
	public String picture = "";		//封面图片
	public String status = "";		//状态
	/**
	 * Kept as the string sent; compare as text.
	 */
	public String is_pay = "";		//是否付费

	public BlogBaseEntity() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(String is_pay) {
		this.is_pay = is_pay;
	}
}
