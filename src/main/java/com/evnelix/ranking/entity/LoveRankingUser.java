/*
 * Serializable holder for one ranking entry. It keeps the ranked user's id, account, nickname,
 * avatar link, VIP level, description and "friendly" value. It also keeps the same identity fields
 * for a from_ user, plus a trend marker. Every field is a String with a plain getter and setter
 * and no checks, so readers must parse numeric-looking values such as the VIP level or "friendly"
 * themselves.
 */
package com.evnelix.ranking.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping members changes it, and copies serialized earlier then fail to deserialize.
 */
public class LoveRankingUser implements Serializable {
	private String userid;
	/**
	 * 用户账号
	 */
	private String username;
	/**用户昵称*/
	private String nickname;
	/**
	 * 用户头像链接
	 */
	private String avatar;
	
	/**
	 * vip等级
	 */
	private String vip_level;
	
	/**
	 * 简介
	 */
	private String description;
	
	/**
	 * 亲密度
	 */
	private String friendly;
	
	/**
	 * The from_ fields repeat userid, username, nickname, avatar and vip_level for a second user
	 * tied to this entry. There is no from_ description or from_ friendly.
	 */
	private String from_userid;
	
    /**
     * 用户账号
     */
    private String from_username;
    /**用户昵称*/
    private String from_nickname;
    /**
     * 用户头像链接
     */
    private String from_avatar;
    /**
     * vip等级
     */
    private String from_vip_level;
    
    /**升降标识*/
     private String trend;
	
	/**
	 * The setters store whatever reference they are given, including null. The getters return it
	 * unchanged.
	 */
	public void setUserid(String userid){
		this.userid = userid;
	}
	
	public String getUserid(){
		return userid;
	}
	
	public void setUsername(String username){
		this.username = username;
	}
	
	public String getUsername(){
		return username;
	}
	
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	
	public String getNickname(){
		return nickname;
	}
	
	public void setAvatar(String avatar){
		this.avatar = avatar;
	}
	
	public String getAvatar(){
		return avatar;
	}
	
	public void setVip_level(String vip_level){
		this.vip_level = vip_level;
	}
	
	public String getVip_level(){
		return vip_level;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setFriendly(String friendly){
		this.friendly = friendly;
	}
	
	public String getFriendly(){
		return friendly;
	}

    public void setFrom_userid(String from_userid) {
        this.from_userid = from_userid;
    }
    
    public String getFrom_userid() {
        return from_userid;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }
    
    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }
    
    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }
    
    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_vip_level(String from_vip_level) {
        this.from_vip_level = from_vip_level;
    }
    
    public String getFrom_vip_level() {
        return from_vip_level;
    }

    /**
     * The trend value is stored as given; nothing in this class limits its values.
     */
    public String getTrend() {
        return trend;
    }

    public void setTrend(String trend) {
        this.trend = trend;
    }
}
