package com.evnelix.more.entity;

import java.io.Serializable;

/**
 * One share channel of shareapi.php (type weixin, weixin_moments, qq, qzone, sms, sina_weibo) with
 * the text, picture and link to share and the reward shown beside it.
 */
public class ShareEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The channel name as sent, e.g. "weixin_moments". It is matched as exact text.
	 */
	private String type;
	private String title;
	private String body;
	private String imgurl;
	/**
	 * The link the share opens. title, body and imgurl describe it.
	 */
	private String url;
	private String appid;
	/**
	 * The one field without a setter. Only parsing fills it.
	 */
	private String prize;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPrize() {
		return prize;
	}

}
