package com.evnelix.more.entity;

/**
 * One VIP privilege switch of get_vipset_list.php; checked is "1" when on, field the key sent
 * back to setconfig.php.
 */
public class SettingsItemEntity {

	/**
	 * This class is not Serializable, unlike the other entities, so it cannot be put in an Intent
	 * as a Serializable extra.
	 */
	private String title;
	private String desc;
	private String is_vip;
	/**
	 * Compare with "1" as a string. Null or any other text means off.
	 */
	private String checked;
	/**
	 * Sent back unchanged as the key of the setting to change.
	 */
	private String field;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

}
