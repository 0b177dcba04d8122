/*
 * Serializable pairing of a name with a list of MedalEntity items; the defaults are "" and an
 * empty ArrayList, so a default instance never returns null from its getters.
 */
package com.evnelix.more.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedalList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name = "";
	private List<MedalEntity> medalList = new ArrayList<MedalEntity>();

	public MedalList() {
	}

	public MedalList(String name, List<MedalEntity> medalList) {
		super();
		this.name = name;
		// Stores the caller's list object itself, so later changes to that list show through
		// getMedalList.
		this.medalList = medalList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MedalEntity> getMedalList() {
		return medalList;
	}

	public void setMedalList(List<MedalEntity> medalList) {
		this.medalList = medalList;
	}

}
