/*
 * Album photo entry extending NetWorkImageInfoBase, with public fields for the owner account,
 * stored file name, counts, order, type and status strings. The numeric fields start at zero and
 * the later string fields start empty, while the name, file name and description start null. The
 * three-argument constructor fills only the account, the file name and the praise count.
 */
package com.evnelix.model.entity;

import com.evnelix.model.net.entry.NetWorkImageInfoBase;

public class UserAlbumInfo extends NetWorkImageInfoBase{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 用户账号
	 * */
	public String m_ailiaoName = null;
	
	/**
	 * 存储的文件名
	 * */
	public String m_saveName = null;
	
	/**
	 * 描述
	 * */
	public String m_desc = null;
	
	/**
	 * 赞同数量
	 * */
	public long m_praiseCount = 0;
	
	/**
	 * 反对数量
	 * */
	public long m_treadCount = 0;
	
	/**
	 * 我的赞同
	 * */
	public long m_myPraiseCount = 0;
	
	/**
	 * 我的反对
	 * */
	public long m_myTreadCount = 0;
	
	/**
	 * 照片排序
	 * */
	public int m_ord = 0;

	/**
	 * 相册类型
	 * */
	public int m_type = 0;
	
	/**
	 * 状态
	 */
	public String status = "";

	/**
	 * 价格
	 */
	public String price = "";
	/**
	 * 原因
	 */
	public String m_reason = "";
	
	public String is_praise = "";
	
	public String unlock_times = "";
	

	public UserAlbumInfo() {
		super();
	}
	
	public UserAlbumInfo(String phone, String saveName, long favor) {
		super();
		
		this.m_ailiaoName = phone;
		this.m_saveName = saveName;
		this.m_praiseCount = favor;
	}

}
