package com.evnelix.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 把图片（分享页的二维码等）保存到相册
 */
public final class ImageSaveUtil {

	/**
	 * 以 name.jpg 存到图片目录，通知媒体库，并提示结果
	 */
	public static boolean saveImage(Context context, Bitmap bitmap, String name) {
		boolean saved = BitmapHelper.saveBitmap(bitmap, StoragePaths.imageDir, name);
		if (saved) {
			File file = new File(StoragePaths.imageDir, name + ".jpg");
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
		return saved;
	}

	public static boolean saveToGallery(Context context, Bitmap bitmap, String name) {
		return saveImage(context, bitmap, name);
	}
}
