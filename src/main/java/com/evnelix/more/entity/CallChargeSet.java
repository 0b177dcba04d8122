/*
 * Serializable value object for one selectable charge option, holding five strings set through the
 * constructor or setters. Equality goes by cid when cid is set, so list lookups such as contains
 * or remove find an option by its cid alone.
 */
package com.evnelix.more.entity;

import java.io.Serializable;

public class CallChargeSet  implements Serializable{

    private static final long serialVersionUID = 1L;
    private String cid;
    private String name;
    private String desc;
    private String extdesc;
    private String selected;
	public CallChargeSet(String cid, String name, String desc, String extdesc,
			String selected) {
		super();
		this.cid = cid;
		this.name = name;
		this.desc = desc;
		this.extdesc = extdesc;
		this.selected = selected;
	}
	@Override
	public String toString() {
		return "CallChargeSet [cid=" + cid + ", name=" + name + ", desc="
				+ desc + ", extdesc=" + extdesc + ", selected=" + selected
				+ "]";
	}
	public CallChargeSet() {
		super();
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getExtdesc() {
		return extdesc;
	}
	public void setExtdesc(String extdesc) {
		this.extdesc = extdesc;
	}
	public String getSelected() {
		return selected;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * Equal only to another CallChargeSet with the same cid: two objects with cid "7" match even
	 * when their names differ, and a null cid on the other object gives false. When this object's
	 * cid is null, the check falls back to Object identity.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean boo = false;
		if(obj != null 
				&& (obj instanceof CallChargeSet) 
				&& cid != null){
			CallChargeSet temp = (CallChargeSet) obj;
			boo =  cid.equals(temp.cid) ;
		}else{
			boo =  super.equals(obj);
		}
		return boo;
	}
	
    
}
