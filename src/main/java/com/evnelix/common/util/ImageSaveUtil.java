package com.evnelix.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.entity.VipImage;
import com.evnelix.nearby.data.ResponseParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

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

	/**
	 * 服务端成功回复中带有金币余额（goldcoin）时，保存为当前余额
	 */
	public static void handleJson(JSONObject json) {
		if (json != null && json.has("goldcoin")) {
			String goldCoin = json.optString("goldcoin");
			ApplicationBase.defaultPrefs.edit().putString("goldcoin", goldCoin).commit();
		}
	}

	/**
	 * 显示 VIP 等级图标（配置 vip_img 中该等级的 img_list），没有图标时隐藏
	 */
	public static void showVipLevel(ImageView imageView, String vipLevel) {
		VipImage vipImage = ResponseParser.parseVipImages().get(vipLevel);
		if (vipImage == null || ConstellationUtils.isBlank(vipImage.getImg_list())) {
			imageView.setImageBitmap(null);
			imageView.setVisibility(View.GONE);
			return;
		}
		imageView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(vipImage.getImg_list(), imageView);
	}
}
