package com.evnelix.user.model;

import com.evnelix.model.net.base.BaseEntity;

import java.io.Serializable;

/**
 * 登录信息: the login reply, also stored as a row of tab_user_login.
 */
public class UserLoginInfo extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are strings and stay null until set. Callers such as RegisLoginView check errno
	 * == 0 from BaseEntity before reading them.
	 */
	private String userid;
	private String token;
	private String usersig;
	/**
	 * The password travels with the token and usersig, so this object carries credentials wherever
	 * it is stored or logged.
	 */
	private String userPassword;
	private String loginUserName;
	private String userCountry;
	private String isblank;
	private String gender;
	private String avatar;
	private String birthday;
	private String userloginTime;
	private RegisterGift register_gift;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsersig() {
		return usersig;
	}

	public void setUsersig(String usersig) {
		this.usersig = usersig;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		this.userCountry = userCountry;
	}

	public String getIsblank() {
		return isblank;
	}

	public void setIsblank(String isblank) {
		this.isblank = isblank;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUserloginTime() {
		return userloginTime;
	}

	public void setUserloginTime(String userloginTime) {
		this.userloginTime = userloginTime;
	}

	public RegisterGift getRegister_gift() {
		return register_gift;
	}

	public void setRegister_gift(RegisterGift register_gift) {
		this.register_gift = register_gift;
	}
}
