/*
 * Handles a tap on a photo in the user detail screen's horizontal album strip. It sets
 * skipPauseStop on the outer activity, then checks the tapped position. If the position is valid,
 * it copies each album entry field by field into new DragUserAlbumInfo objects and wraps that list
 * in a UserPhotos. It then opens the photo viewer at the tapped index with the user's id and
 * nickname.
 */
package com.evnelix.nearby.view;

import android.view.View;

import com.evnelix.model.common.PhotoLauncher;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.custom.scrollview.MyHorizontalScrollView;

import java.util.ArrayList;

final class UserInfoDetailActivity$10
	implements MyHorizontalScrollView.PhotoClickListener
{
	final UserInfoDetailActivity activity;

	UserInfoDetailActivity$10(UserInfoDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view, int position)
	{
		// This is set before the bounds check, so even an ignored tap leaves the flag true.
		this.activity.skipPauseStop = true;
		// A position at or past the list size, or a null entry there, opens nothing; for example,
		// with size 3, position 3 returns here.
		if ((position >= this.activity.albumInfos.size()) || (this.activity.albumInfos.get(position) == null))
			return;
		UserPhotos photos = new UserPhotos();
		// copies every album entry before handing the list to the photo viewer
		ArrayList<DragUserAlbumInfo> albumList = new ArrayList<DragUserAlbumInfo>();
		int j = 0;
		// The loop exits only through the return once j reaches the size, so every entry is copied
		// in order and the tapped position still indexes the same photo.
		while (true)
		{
			if (j >= this.activity.albumInfos.size())
			{
				photos.setAlbumInfos(albumList);
				// Without user info the copied list is built but no viewer opens.
				if (this.activity.userInfo != null)
					PhotoLauncher.openPhotos(this.activity.userInfo.getUserid(), photos, position, true, this.activity.userInfo.getNickname(), false);
				return;
			}
			DragUserAlbumInfo albumInfo = new DragUserAlbumInfo();
			albumInfo.m_icoNetWorkUrl = this.activity.albumInfos.get(j).m_icoNetWorkUrl;
			albumInfo.m_id = this.activity.albumInfos.get(j).m_id;
			albumInfo.m_imageNetWorkUrl = this.activity.albumInfos.get(j).m_imageNetWorkUrl;
			albumInfo.m_myPraiseCount = this.activity.albumInfos.get(j).m_myPraiseCount;
			albumInfo.m_myTreadCount = this.activity.albumInfos.get(j).m_myTreadCount;
			albumInfo.m_ord = this.activity.albumInfos.get(j).m_ord;
			albumInfo.m_praiseCount = this.activity.albumInfos.get(j).m_praiseCount;
			albumInfo.status = this.activity.albumInfos.get(j).status;
			albumInfo.price = this.activity.albumInfos.get(j).price;
			albumInfo.is_praise = this.activity.albumInfos.get(j).is_praise;
			albumInfo.unlock_times = this.activity.albumInfos.get(j).unlock_times;
			albumList.add(albumInfo);
			j += 1;
		}
	}
}
