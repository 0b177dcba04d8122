package com.evnelix.model.common;

import android.content.Intent;

import com.evnelix.control.init.ApplicationBase;
import com.evnelix.dynamic.view.Multipic_LookBigImage;
import com.evnelix.more.view.PhotosActivity;
import com.evnelix.user.model.UserPhotos;

/**
 * Opens the photo viewers. Callers pass no Context, so the application starts them as a new task.
 */
public final class PhotoLauncher {

	/**
	 * 查看相册照片
	 */
	public static void openPhotos(String userid, UserPhotos userPhotos, int page, boolean isFromHead,
			String nickname, boolean isFromPhotos) {
		Intent intent = new Intent(ApplicationBase.instance, PhotosActivity.class);
		// These extra keys, curretPage included, must stay in step with the keys the receiving
		// activity reads.
		intent.putExtra("userid", userid);
		intent.putExtra("userPhotos", userPhotos);
		intent.putExtra("curretPage", page);
		intent.putExtra("isFromHead", isFromHead);
		intent.putExtra("isFromPhotos", isFromPhotos);
		intent.putExtra("userNickname", nickname);
		// Starting an activity from the application context requires a new task; without this flag
		// startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationBase.instance.startActivity(intent);
	}

	/**
	 * 查看大图
	 */
	public static void openBigImage(UserPhotos userPhotos, int page, int formIndex, int chooseSize) {
		// Same key rules as openPhotos, plus formIndex and chooseSize.
		Intent intent = new Intent(ApplicationBase.instance, Multipic_LookBigImage.class);
		intent.putExtra("userPhotos", userPhotos);
		intent.putExtra("curretPage", page);
		intent.putExtra("formIndex", formIndex);
		intent.putExtra("chooseSize", chooseSize);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationBase.instance.startActivity(intent);
	}
}
