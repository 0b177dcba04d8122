/*
 * Bundles static helpers shared across the app. initImageLoader sets up the image loader singleton
 * once, with disk and memory caching, RGB_565 bitmaps, one square header image for the loading,
 * empty and failed cases, and rounded corners. It then restores the stored question map.
 * imageLoader stays null until that call, so it must run first. The rest is stateless: a shared
 * Gson, a pressed/focused selector builder, case-sensitive checks for the "R" and "R2" type codes,
 * and two readers of the stored "boy_chat_type" mode.
 */
package com.evnelix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.control.init.AppHolder;
import com.evnelix.control.init.SharedPrefsHelper;

import java.util.HashMap;

/**
 * Description:公共方法集合
 */
public final class CommonHelper {
	
	/**
	 * Null until initImageLoader assigns the singleton, so code using it must run after that
	 * setup.
	 */
	public static ImageLoader imageLoader;
	
	public static void initImageLoader(Context context) {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves memory but
		// drops transparency. The corner radius is the dimension resource converted to whole
		// pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 内存缓存
				.cacheOnDisk(true) // 磁盘缓存
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) // 加载读取图片规格设置
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageForEmptyUri(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.displayer(new RoundedBitmapDisplayer(context
						.getResources()
						.getDimensionPixelSize(
								R.dimen.list_head_image_view_corner_radius)))
				.build();
		
		
		// MD5 file names turn any URL into a fixed-length name that is valid on disk.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(options)
				.threadPriority(3)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		
		if (AppHolder.debugEnabled) {
			config.writeDebugLogs();
		}

		ImageLoaderConfiguration configuration = config.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
		
		//把保存在sp里面的question取出来
		HashMap<String, Boolean> sp_question_answer = new Gson().fromJson(SharedPrefsHelper.getString("questionAnswer",""), new TypeToken<HashMap<String, Boolean>>(){}.getType());
		// When nothing is stored, the empty default leaves Gson nothing to parse and it returns
		// null, so the current questionAsAnswer map is kept rather than cleared.
		if (sp_question_answer != null){
			UserConstants.questionAsAnswer = sp_question_answer;
		}
	}

	public static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	
	/**
	 * 创建selector对象
	 * @param defaultImage  默认图片
	 * @param SelectDrawer  各种状态的统一drawable
	 */
	 public static StateListDrawable createStateDrawable(Drawable defaultImage,  
		      Drawable SelectDrawer){  
	         // A StateListDrawable uses the first added entry whose states all match, so the empty
	         // state set, which matches everything, must be added last as the fallback. Added
	         // earlier, it would hide SelectDrawer.
	         StateListDrawable drawable = new StateListDrawable();  
	         drawable.addState(new int[]{android.R.attr.state_pressed},  
	        		 SelectDrawer);  
	         drawable.addState(new int[]{android.R.attr.state_focused},  
	        		 SelectDrawer);  
	         drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused},  
	        		 SelectDrawer);  
	         drawable.addState(new int[]{}, defaultImage);  
	            
		    return drawable;  

	 }
	
	 /**
	  * 判断是否是任何类型的r
	  */
	 public static boolean isAnyRType(String type) {
		if (type != null) {
			// Null gives false. The match is exact and case-sensitive: "R" and "R2" give true,
			// while "r" or "R3" give false.
			if (type.equals("R") | type.equals("R2")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	 }
	 /**
	  * Only exactly "R" is true, so "R2" is false here even though isAnyRType accepts it.
	  */
	 public static boolean isRType(String type) {
		if (type != null) {
			if (type.equals("R")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	 }

	 public static boolean isR2Type(String type) {
		if (type != null) {
			if (type.equals("R2")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	 }
	 /**
	  * 从sp中取出通话方式，并返回
	  */
	 public static String getBoyChatCode() {
		 // An unset key reads as "audio" and gives "0". Any other stored value, for example
		 // "video", gives "1".
		 String boy_chat_type = SharedPrefsHelper.getString("boy_chat_type", "audio");
		 return boy_chat_type.equals("audio")?"0":"1";
	 }
	 
	 /**
	  * 从sp中取出通话方式，判断现在是否视频通话
	  * @return true为视频通话，false为音频通话
	  */
	 public static boolean isVideoChat() {
		 String boy_chat_type = SharedPrefsHelper.getString("boy_chat_type", "audio");
		 // The boolean twin of getBoyChatCode: true exactly when that method would return "1".
		 return !boy_chat_type.equals("audio");
	 }
	 
	 
	 
}
