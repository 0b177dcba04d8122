package com.evnelix.user.model;

import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.net.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPhotos extends BaseEntity implements Serializable{

	/**
	 * Starts as an empty list. setAlbumInfos can replace it with null, and the getter returns the
	 * live list.
	 */
	private ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();

	public ArrayList<DragUserAlbumInfo> getAlbumInfos() {
		return albumInfos;
	}

	public void setAlbumInfos(ArrayList<DragUserAlbumInfo> albumInfos) {
		this.albumInfos = albumInfos;
	}
}
