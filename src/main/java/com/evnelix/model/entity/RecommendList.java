/*
 * Serializable group of recommended entries with a custom contact string and a description. The
 * strings start empty, but the entry list starts null and stays null until set, so callers must
 * check it before use. The two-argument constructor leaves the description empty.
 */
package com.evnelix.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendList implements Serializable{
	private static final long serialVersionUID = 1L;

	private String custom_contact = "";
	private String description = "";
	private ArrayList<RecommendEntity> recommendEntities = null;

	public RecommendList() {
	}

	public RecommendList(String custom_contact, ArrayList<RecommendEntity> recommendEntities) {
		this.custom_contact = custom_contact;
		this.recommendEntities = recommendEntities;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCustom_contact() {
		return custom_contact;
	}

	public void setCustom_contact(String custom_contact) {
		this.custom_contact = custom_contact;
	}

	public ArrayList<RecommendEntity> getRecommendEntities() {
		return recommendEntities;
	}

	public void setRecommendEntities(ArrayList<RecommendEntity> recommendEntities) {
		this.recommendEntities = recommendEntities;
	}
}
