package com.evnelix.more.entity;

import java.util.List;

/**
 * One tab of the VIP page: its title, the products to buy and the rights they give.
 */
public class VipPage {

	private String title;
	/**
	 * Null when the reply has no such array. Check before iterating.
	 */
	private List<VipInfo> info;
	/**
	 * Same rule as info: null when the reply lacks the key.
	 */
	private List<VipRight> rights;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<VipInfo> getInfo() {
		return info;
	}

	public void setInfo(List<VipInfo> info) {
		this.info = info;
	}

	public List<VipRight> getRights() {
		return rights;
	}

	public void setRights(List<VipRight> rights) {
		this.rights = rights;
	}

}
