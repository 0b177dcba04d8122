package com.evnelix.more.entity;

import java.io.Serializable;

/**
 * One VIP product of vipnew_info.php: what the buy row shows and what the order needs.
 */
public class VipInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Shown as is. Nothing here parses it into an amount.
	 */
	private String price_text;
	/**
	 * The id the order is placed with.
	 */
	private String product_id;
	/**
	 * Raw server text. This class does not split it into separate payment modes.
	 */
	private String pay_modes;
	private String level;
	private String icon;
	private String description;

	public String getName() {
		return name;
	}

	public String getPrice_text() {
		return price_text;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getPay_modes() {
		return pay_modes;
	}

	public String getLevel() {
		return level;
	}

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

}
