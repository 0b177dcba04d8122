/*
 * Maps face names to drawable resource ids and converts chat text between "[/name]" tags, HTML
 * `<img>` tags and Spanned text. The face tables are static and filled on first use. loadFaceMap
 * fills the table for a FaceType, and getFaceIdWxFirst calls it before looking a name up,
 * returning 0 for an unknown name. buildFaceHtml rewrites known tags as `<img src="name" />`, so
 * Html.fromHtml calls FaceImageGetter.getDrawable with each name, which resolves it back to an id
 * and a sized drawable. htmlToFaceText turns image spans back into tags, and
 * deleteFaceBeforeCursor removes a whole tag before the cursor in one step.
 */
package com.evnelix.chat.view.face;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;

import com.evnelix.R;
import com.evnelix.chat.view.gif.GifDecoder;
import com.evnelix.chat.view.gif.GifFrame;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.common.util.emoji.EmojiSpanUtil;
import com.evnelix.control.device.GifSupportUtil;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.BitmapUtils;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.control.util.Size;
import com.evnelix.view.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is static and shared by every caller. defaultFaces, wxFaces, defaultGifFaces and
 * bigFaces1 map a tag name to a drawable id, and gifFrameMap maps a GIF thumbnail id to its
 * animated resource id. Because the tables are LinkedHashMaps, iteration follows put order, and
 * that is the order getFaceMap and toGifItems hand on to callers.
 */
public final class FaceUtil {

	//原始表情
	@SuppressLint("UseSparseArrays")
	static LinkedHashMap<String, Integer> defaultFaces = new LinkedHashMap<String, Integer>(82);
	
	//默认微信表情
	@SuppressLint("UseSparseArrays")
	static LinkedHashMap<String, Integer> wxFaces = new LinkedHashMap<String, Integer>();

	//原始表情GIF
	@SuppressLint("UseSparseArrays")
	static LinkedHashMap<String, Integer> defaultGifFaces = new LinkedHashMap<String, Integer>(82);
	//GIF缩略图资源 -> 动图资源
	@SuppressLint("UseSparseArrays")
	static LinkedHashMap<Integer, Integer> gifFrameMap = new LinkedHashMap<Integer, Integer>();

	//大表情
	public static LinkedHashMap<String, Integer> bigFaces1 = new LinkedHashMap<String, Integer>(60);
	/**
	 * Both big-face types consult this table, but only after bigFaces1 has missed.
	 */
	static LinkedHashMap<String, Integer> bigFaces2 = new LinkedHashMap<String, Integer>(60);

	/**
	 * Filled by getSpecialFaces rather than by loadFaceMap; no FaceType selects it.
	 */
	public static LinkedHashMap<String, Integer> specialFaces = new LinkedHashMap<String, Integer>(60);

	/**
	 * @return the specialFaces
	 */
	public static LinkedHashMap<String, Integer> getSpecialFaces() {
		
		// Fills the table only while it is empty, so every call returns the same instance with the
		// same two entries.
		if (specialFaces.size() == 0) {
			specialFaces.put("掷骰子", R.drawable.dice);
			specialFaces.put("剪刀石头布", R.drawable.jsb);
		}
		return specialFaces;
	}
	
	/**
	 * 获得原始表情
	 */
	private static LinkedHashMap<String, Integer> getDefaultFaces() {
		// Fills the table on the first call. Each group of 17 faces is followed by a "DEn" entry
		// that maps to the shared deleted-selector drawable, giving 18 slots per group and 54
		// entries in all.
		if (defaultFaces == null || defaultFaces.size() <= 0) {
			defaultFaces.put("微笑", R.drawable.emo01);
			defaultFaces.put("大笑", R.drawable.emo02);
			defaultFaces.put("色", R.drawable.emo03);
			defaultFaces.put("开心", R.drawable.emo04);
			defaultFaces.put("鬼脸", R.drawable.emo05);
			defaultFaces.put("晕", R.drawable.emo06);
			defaultFaces.put("酷", R.drawable.emo07);
			defaultFaces.put("吻", R.drawable.emo08);
			defaultFaces.put("心", R.drawable.emo09);
			defaultFaces.put("愤怒", R.drawable.emo10);
			defaultFaces.put("大哭", R.drawable.emo11);
			defaultFaces.put("汗", R.drawable.emo12);
			defaultFaces.put("呕吐", R.drawable.emo13);
			defaultFaces.put("晚安", R.drawable.emo14);
			defaultFaces.put("吃惊", R.drawable.emo19);
			defaultFaces.put("差", R.drawable.emo15);
			defaultFaces.put("棒", R.drawable.emo16);
			defaultFaces.put("DE1", R.drawable.selector_ms_chat_expression_deleted);
			defaultFaces.put("吃惊", R.drawable.emo19);
			defaultFaces.put("生病", R.drawable.emo20);
			defaultFaces.put("得意", R.drawable.emo21);
			defaultFaces.put("害羞", R.drawable.emo22);
			defaultFaces.put("困", R.drawable.emo23);
			defaultFaces.put("发呆", R.drawable.emo24);
			defaultFaces.put("发愁", R.drawable.emo25);
			defaultFaces.put("撇嘴", R.drawable.emo26);
			defaultFaces.put("加油", R.drawable.emo27);
			defaultFaces.put("心碎", R.drawable.emo28);
			defaultFaces.put("胜利", R.drawable.emo29);
			defaultFaces.put("OK", R.drawable.emo30);
			defaultFaces.put("再见", R.drawable.emo17);
			defaultFaces.put("便便", R.drawable.emo31);
			defaultFaces.put("下雨", R.drawable.emo32);
			defaultFaces.put("太阳", R.drawable.emo33);
			defaultFaces.put("多云", R.drawable.emo34);
			defaultFaces.put("下雪", R.drawable.emo35);
			defaultFaces.put("DE2", R.drawable.selector_ms_chat_expression_deleted);
			defaultFaces.put("三明治", R.drawable.emo37);
			defaultFaces.put("汉堡", R.drawable.emo38);
			defaultFaces.put("面条", R.drawable.emo39);
			defaultFaces.put("饭", R.drawable.emo40);
			defaultFaces.put("啤酒", R.drawable.emo41);
			defaultFaces.put("白酒", R.drawable.emo42);
			defaultFaces.put("红酒", R.drawable.emo43);
			defaultFaces.put("鸡尾酒", R.drawable.emo44);
			defaultFaces.put("咖啡", R.drawable.emo45);
			defaultFaces.put("茶", R.drawable.emo46);
			defaultFaces.put("点心", R.drawable.emo47);
			defaultFaces.put("蛋糕", R.drawable.emo48);
			defaultFaces.put("礼物", R.drawable.emo49);
			defaultFaces.put("电话", R.drawable.emo50);
			defaultFaces.put("汽车", R.drawable.emo51);
			defaultFaces.put("火车", R.drawable.emo52);
			defaultFaces.put("飞机", R.drawable.emo53);
			defaultFaces.put("DE3", R.drawable.selector_ms_chat_expression_deleted);
		}
		return defaultFaces;
	}
	/**
	 * Returns the cached table once it has entries. Otherwise it fills defaultGifFaces and
	 * gifFrameMap together, so both are empty or both are filled.
	 */
	private static LinkedHashMap<String, Integer> getDefaultGifFaces(){
		if(defaultGifFaces != null && defaultGifFaces.size() > 0){
			return defaultGifFaces;
		}else{
			// Keys carry a "_GIF" suffix, so a tag must be written as "[/name_GIF]" to match; \w
			// in the tag pattern accepts the underscore. There are six groups of 17 thumbnails,
			// each closed by a "DEn_GIF" entry.
			defaultGifFaces.put("微笑_GIF", R.drawable.emoqq_s_01);
			defaultGifFaces.put("撇嘴_GIF", R.drawable.emoqq_s_02);
			defaultGifFaces.put("色_GIF", R.drawable.emoqq_s_03);
			defaultGifFaces.put("发呆_GIF", R.drawable.emoqq_s_04);
			defaultGifFaces.put("得意_GIF", R.drawable.emoqq_s_05);
			defaultGifFaces.put("流泪_GIF", R.drawable.emoqq_s_06);
			defaultGifFaces.put("害羞_GIF", R.drawable.emoqq_s_07);
			defaultGifFaces.put("闭嘴_GIF", R.drawable.emoqq_s_08);
			defaultGifFaces.put("睡_GIF", R.drawable.emoqq_s_09);
			defaultGifFaces.put("大哭_GIF", R.drawable.emoqq_s_10);
			defaultGifFaces.put("尴尬_GIF", R.drawable.emoqq_s_11);
			defaultGifFaces.put("发怒_GIF", R.drawable.emoqq_s_12);
			defaultGifFaces.put("呲牙_GIF", R.drawable.emoqq_s_13);
			defaultGifFaces.put("惊讶_GIF", R.drawable.emoqq_s_14);
			defaultGifFaces.put("难过_GIF", R.drawable.emoqq_s_15);
			defaultGifFaces.put("酷_GIF", R.drawable.emoqq_s_16);
			defaultGifFaces.put("冷汗_GIF", R.drawable.emoqq_s_17);
			defaultGifFaces.put("DE1_GIF", R.drawable.emo_del);
			
			defaultGifFaces.put("抓狂_GIF", R.drawable.emoqq_s_18);
			defaultGifFaces.put("吐_GIF", R.drawable.emoqq_s_19);
			defaultGifFaces.put("偷笑_GIF", R.drawable.emoqq_s_20);
			defaultGifFaces.put("可爱_GIF", R.drawable.emoqq_s_21);
			defaultGifFaces.put("白眼_GIF", R.drawable.emoqq_s_22);
			defaultGifFaces.put("傲慢_GIF", R.drawable.emoqq_s_23);
			defaultGifFaces.put("饥饿_GIF", R.drawable.emoqq_s_24);
			defaultGifFaces.put("困_GIF", R.drawable.emoqq_s_25);
			defaultGifFaces.put("惊恐_GIF", R.drawable.emoqq_s_26);
			defaultGifFaces.put("流汗_GIF", R.drawable.emoqq_s_27);
			defaultGifFaces.put("憨笑_GIF", R.drawable.emoqq_s_28);
			defaultGifFaces.put("大兵_GIF", R.drawable.emoqq_s_29);
			defaultGifFaces.put("奋斗_GIF", R.drawable.emoqq_s_30);
			defaultGifFaces.put("咒骂_GIF", R.drawable.emoqq_s_31);
			defaultGifFaces.put("疑问_GIF", R.drawable.emoqq_s_32);
			defaultGifFaces.put("嘘_GIF", R.drawable.emoqq_s_33);
			defaultGifFaces.put("阴险_GIF", R.drawable.emoqq_s_34);
			defaultGifFaces.put("DE2_GIF", R.drawable.emo_del);
			
			defaultGifFaces.put("折磨_GIF", R.drawable.emoqq_s_35);
			defaultGifFaces.put("衰_GIF", R.drawable.emoqq_s_36);
			defaultGifFaces.put("骷髅_GIF", R.drawable.emoqq_s_37);
			defaultGifFaces.put("敲打_GIF", R.drawable.emoqq_s_38);
			defaultGifFaces.put("再见_GIF", R.drawable.emoqq_s_39);
			defaultGifFaces.put("擦汗_GIF", R.drawable.emoqq_s_40);
			defaultGifFaces.put("抠鼻_GIF", R.drawable.emoqq_s_41);
			defaultGifFaces.put("鼓掌_GIF", R.drawable.emoqq_s_42);
			defaultGifFaces.put("糗大了_GIF", R.drawable.emoqq_s_43);
			defaultGifFaces.put("坏笑_GIF", R.drawable.emoqq_s_44);
			defaultGifFaces.put("左哼哼_GIF", R.drawable.emoqq_s_45);
			defaultGifFaces.put("右哼哼_GIF", R.drawable.emoqq_s_46);
			defaultGifFaces.put("哈欠_GIF", R.drawable.emoqq_s_47);
			defaultGifFaces.put("鄙视_GIF", R.drawable.emoqq_s_48);
			defaultGifFaces.put("委屈_GIF", R.drawable.emoqq_s_49);
			defaultGifFaces.put("快哭了_GIF", R.drawable.emoqq_s_50);
			defaultGifFaces.put("亲亲_GIF", R.drawable.emoqq_s_51);
			defaultGifFaces.put("DE3_GIF", R.drawable.emo_del);

			defaultGifFaces.put("晕_GIF", R.drawable.emoqq_s_52);
			defaultGifFaces.put("吓_GIF", R.drawable.emoqq_s_53);
			defaultGifFaces.put("可怜_GIF", R.drawable.emoqq_s_54);
			defaultGifFaces.put("菜刀_GIF", R.drawable.emoqq_s_55);
			defaultGifFaces.put("西瓜_GIF", R.drawable.emoqq_s_56);
			defaultGifFaces.put("啤酒_GIF", R.drawable.emoqq_s_57);
			defaultGifFaces.put("篮球_GIF", R.drawable.emoqq_s_58);
			defaultGifFaces.put("乒乓_GIF", R.drawable.emoqq_s_59);
			defaultGifFaces.put("咖啡_GIF", R.drawable.emoqq_s_60);
			defaultGifFaces.put("饭_GIF", R.drawable.emoqq_s_61);
			defaultGifFaces.put("猪头_GIF", R.drawable.emoqq_s_62);
			defaultGifFaces.put("玫瑰_GIF", R.drawable.emoqq_s_63);
			defaultGifFaces.put("凋谢_GIF", R.drawable.emoqq_s_64);
			defaultGifFaces.put("示爱_GIF", R.drawable.emoqq_s_65);
			defaultGifFaces.put("爱心_GIF", R.drawable.emoqq_s_66);
			defaultGifFaces.put("蛋糕_GIF", R.drawable.emoqq_s_67);
			defaultGifFaces.put("炸弹_GIF", R.drawable.emoqq_s_68);
			defaultGifFaces.put("DE4_GIF", R.drawable.emo_del);
			
			defaultGifFaces.put("刀_GIF", R.drawable.emoqq_s_69);
			defaultGifFaces.put("足球_GIF", R.drawable.emoqq_s_70);
			defaultGifFaces.put("便便_GIF", R.drawable.emoqq_s_71);
			defaultGifFaces.put("月亮_GIF", R.drawable.emoqq_s_72);
			defaultGifFaces.put("太阳_GIF", R.drawable.emoqq_s_73);
			defaultGifFaces.put("礼物_GIF", R.drawable.emoqq_s_74);
			defaultGifFaces.put("强_GIF", R.drawable.emoqq_s_75);
			defaultGifFaces.put("弱_GIF", R.drawable.emoqq_s_76);
			defaultGifFaces.put("握手_GIF", R.drawable.emoqq_s_77);
			defaultGifFaces.put("胜利_GIF", R.drawable.emoqq_s_78);
			defaultGifFaces.put("抱拳_GIF", R.drawable.emoqq_s_79);
			defaultGifFaces.put("勾引_GIF", R.drawable.emoqq_s_80);
			defaultGifFaces.put("拳头_GIF", R.drawable.emoqq_s_81);
			defaultGifFaces.put("差劲_GIF", R.drawable.emoqq_s_82);
			defaultGifFaces.put("爱你_GIF", R.drawable.emoqq_s_83);
			defaultGifFaces.put("NO_GIF", R.drawable.emoqq_s_84);
			defaultGifFaces.put("OK_GIF", R.drawable.emoqq_s_85);
			defaultGifFaces.put("DE5_GIF", R.drawable.emo_del);
			
			defaultGifFaces.put("拥抱_GIF", R.drawable.emoqq_s_86);
			defaultGifFaces.put("美女_GIF", R.drawable.emoqq_s_87);
			defaultGifFaces.put("爱情_GIF", R.drawable.emoqq_s_88);
			defaultGifFaces.put("飞吻_GIF", R.drawable.emoqq_s_89);
			defaultGifFaces.put("跳跳_GIF", R.drawable.emoqq_s_90);
			defaultGifFaces.put("发抖_GIF", R.drawable.emoqq_s_91);
			defaultGifFaces.put("转圈_GIF", R.drawable.emoqq_s_92);
			defaultGifFaces.put("磕头_GIF", R.drawable.emoqq_s_93);
			defaultGifFaces.put("回头_GIF", R.drawable.emoqq_s_94);
			defaultGifFaces.put("跳绳_GIF", R.drawable.emoqq_s_95);
			defaultGifFaces.put("挥手_GIF", R.drawable.emoqq_s_96);
			defaultGifFaces.put("激动_GIF", R.drawable.emoqq_s_97);
			defaultGifFaces.put("怄火_GIF", R.drawable.emoqq_s_98);
			defaultGifFaces.put("献吻_GIF", R.drawable.emoqq_s_99);
			defaultGifFaces.put("街舞_GIF", R.drawable.emoqq_s_100);
			defaultGifFaces.put("左太极_GIF", R.drawable.emoqq_s_101);
			defaultGifFaces.put("右太极_GIF", R.drawable.emoqq_s_102);
			defaultGifFaces.put("DE6_GIF", R.drawable.emo_del);
			
			
			// Links each thumbnail id (emoqq_s_NN) to the animated resource with the same number.
			// getFaceIdWxFirst returns the animated id, not the thumbnail, for every GIF lookup.
			gifFrameMap.put(R.drawable.emoqq_s_01, R.drawable.emoqq_01);
			gifFrameMap.put(R.drawable.emoqq_s_02, R.drawable.emoqq_02);
			gifFrameMap.put(R.drawable.emoqq_s_03, R.drawable.emoqq_03);
			gifFrameMap.put(R.drawable.emoqq_s_04, R.drawable.emoqq_04);
			gifFrameMap.put(R.drawable.emoqq_s_05, R.drawable.emoqq_05);
			gifFrameMap.put(R.drawable.emoqq_s_06, R.drawable.emoqq_06);
			gifFrameMap.put(R.drawable.emoqq_s_07, R.drawable.emoqq_07);
			gifFrameMap.put(R.drawable.emoqq_s_08, R.drawable.emoqq_08);
			gifFrameMap.put(R.drawable.emoqq_s_09, R.drawable.emoqq_09);
			gifFrameMap.put(R.drawable.emoqq_s_10, R.drawable.emoqq_10);
			gifFrameMap.put(R.drawable.emoqq_s_11, R.drawable.emoqq_11);
			gifFrameMap.put(R.drawable.emoqq_s_12, R.drawable.emoqq_12);
			
			gifFrameMap.put(R.drawable.emoqq_s_13, R.drawable.emoqq_13);
			gifFrameMap.put(R.drawable.emoqq_s_14, R.drawable.emoqq_14);
			gifFrameMap.put(R.drawable.emoqq_s_15, R.drawable.emoqq_15);
			gifFrameMap.put(R.drawable.emoqq_s_16, R.drawable.emoqq_16);
			gifFrameMap.put(R.drawable.emoqq_s_17, R.drawable.emoqq_17);
			gifFrameMap.put(R.drawable.emoqq_s_18, R.drawable.emoqq_18);
			gifFrameMap.put(R.drawable.emoqq_s_19, R.drawable.emoqq_19);
			gifFrameMap.put(R.drawable.emoqq_s_20, R.drawable.emoqq_20);
			gifFrameMap.put(R.drawable.emoqq_s_21, R.drawable.emoqq_21);
			gifFrameMap.put(R.drawable.emoqq_s_22, R.drawable.emoqq_22);
			gifFrameMap.put(R.drawable.emoqq_s_23, R.drawable.emoqq_23);
			gifFrameMap.put(R.drawable.emoqq_s_24, R.drawable.emoqq_24);
			
			gifFrameMap.put(R.drawable.emoqq_s_25, R.drawable.emoqq_25);
			gifFrameMap.put(R.drawable.emoqq_s_26, R.drawable.emoqq_26);
			gifFrameMap.put(R.drawable.emoqq_s_27, R.drawable.emoqq_27);
			gifFrameMap.put(R.drawable.emoqq_s_28, R.drawable.emoqq_28);
			gifFrameMap.put(R.drawable.emoqq_s_29, R.drawable.emoqq_29);
			gifFrameMap.put(R.drawable.emoqq_s_30, R.drawable.emoqq_30);
			gifFrameMap.put(R.drawable.emoqq_s_31, R.drawable.emoqq_31);
			gifFrameMap.put(R.drawable.emoqq_s_32, R.drawable.emoqq_32);
			gifFrameMap.put(R.drawable.emoqq_s_33, R.drawable.emoqq_33);
			gifFrameMap.put(R.drawable.emoqq_s_34, R.drawable.emoqq_34);
			gifFrameMap.put(R.drawable.emoqq_s_35, R.drawable.emoqq_35);
			gifFrameMap.put(R.drawable.emoqq_s_36, R.drawable.emoqq_36);
			
			gifFrameMap.put(R.drawable.emoqq_s_37, R.drawable.emoqq_37);
			gifFrameMap.put(R.drawable.emoqq_s_38, R.drawable.emoqq_38);
			gifFrameMap.put(R.drawable.emoqq_s_39, R.drawable.emoqq_39);
			gifFrameMap.put(R.drawable.emoqq_s_40, R.drawable.emoqq_40);
			gifFrameMap.put(R.drawable.emoqq_s_41, R.drawable.emoqq_41);
			gifFrameMap.put(R.drawable.emoqq_s_42, R.drawable.emoqq_42);
			gifFrameMap.put(R.drawable.emoqq_s_43, R.drawable.emoqq_43);
			gifFrameMap.put(R.drawable.emoqq_s_44, R.drawable.emoqq_44);
			gifFrameMap.put(R.drawable.emoqq_s_45, R.drawable.emoqq_45);
			gifFrameMap.put(R.drawable.emoqq_s_46, R.drawable.emoqq_46);
			gifFrameMap.put(R.drawable.emoqq_s_47, R.drawable.emoqq_47);
			gifFrameMap.put(R.drawable.emoqq_s_48, R.drawable.emoqq_48);
			
			gifFrameMap.put(R.drawable.emoqq_s_49, R.drawable.emoqq_49);
			gifFrameMap.put(R.drawable.emoqq_s_50, R.drawable.emoqq_50);
			gifFrameMap.put(R.drawable.emoqq_s_51, R.drawable.emoqq_51);
			gifFrameMap.put(R.drawable.emoqq_s_52, R.drawable.emoqq_52);
			gifFrameMap.put(R.drawable.emoqq_s_53, R.drawable.emoqq_53);
			gifFrameMap.put(R.drawable.emoqq_s_54, R.drawable.emoqq_54);
			gifFrameMap.put(R.drawable.emoqq_s_55, R.drawable.emoqq_55);
			gifFrameMap.put(R.drawable.emoqq_s_56, R.drawable.emoqq_56);
			gifFrameMap.put(R.drawable.emoqq_s_57, R.drawable.emoqq_57);
			gifFrameMap.put(R.drawable.emoqq_s_58, R.drawable.emoqq_58);
			gifFrameMap.put(R.drawable.emoqq_s_59, R.drawable.emoqq_59);
			gifFrameMap.put(R.drawable.emoqq_s_60, R.drawable.emoqq_60);
			
			gifFrameMap.put(R.drawable.emoqq_s_61, R.drawable.emoqq_61);
			gifFrameMap.put(R.drawable.emoqq_s_62, R.drawable.emoqq_62);
			gifFrameMap.put(R.drawable.emoqq_s_63, R.drawable.emoqq_63);
			gifFrameMap.put(R.drawable.emoqq_s_64, R.drawable.emoqq_64);
			gifFrameMap.put(R.drawable.emoqq_s_65, R.drawable.emoqq_65);
			gifFrameMap.put(R.drawable.emoqq_s_66, R.drawable.emoqq_66);
			gifFrameMap.put(R.drawable.emoqq_s_67, R.drawable.emoqq_67);
			gifFrameMap.put(R.drawable.emoqq_s_68, R.drawable.emoqq_68);
			gifFrameMap.put(R.drawable.emoqq_s_69, R.drawable.emoqq_69);
			gifFrameMap.put(R.drawable.emoqq_s_70, R.drawable.emoqq_70);
			gifFrameMap.put(R.drawable.emoqq_s_71, R.drawable.emoqq_71);
			gifFrameMap.put(R.drawable.emoqq_s_72, R.drawable.emoqq_72);
			
			gifFrameMap.put(R.drawable.emoqq_s_73, R.drawable.emoqq_73);
			gifFrameMap.put(R.drawable.emoqq_s_74, R.drawable.emoqq_74);
			gifFrameMap.put(R.drawable.emoqq_s_75, R.drawable.emoqq_75);
			gifFrameMap.put(R.drawable.emoqq_s_76, R.drawable.emoqq_76);
			gifFrameMap.put(R.drawable.emoqq_s_77, R.drawable.emoqq_77);
			gifFrameMap.put(R.drawable.emoqq_s_78, R.drawable.emoqq_78);
			gifFrameMap.put(R.drawable.emoqq_s_79, R.drawable.emoqq_79);
			gifFrameMap.put(R.drawable.emoqq_s_80, R.drawable.emoqq_80);
			gifFrameMap.put(R.drawable.emoqq_s_81, R.drawable.emoqq_81);
			gifFrameMap.put(R.drawable.emoqq_s_82, R.drawable.emoqq_82);
			gifFrameMap.put(R.drawable.emoqq_s_83, R.drawable.emoqq_83);
			gifFrameMap.put(R.drawable.emoqq_s_84, R.drawable.emoqq_84);
			
			gifFrameMap.put(R.drawable.emoqq_s_85, R.drawable.emoqq_85);
			gifFrameMap.put(R.drawable.emoqq_s_86, R.drawable.emoqq_86);
			gifFrameMap.put(R.drawable.emoqq_s_87, R.drawable.emoqq_87);
			gifFrameMap.put(R.drawable.emoqq_s_88, R.drawable.emoqq_88);
			gifFrameMap.put(R.drawable.emoqq_s_89, R.drawable.emoqq_89);
			gifFrameMap.put(R.drawable.emoqq_s_90, R.drawable.emoqq_90);
			gifFrameMap.put(R.drawable.emoqq_s_91, R.drawable.emoqq_91);
			gifFrameMap.put(R.drawable.emoqq_s_92, R.drawable.emoqq_92);
			gifFrameMap.put(R.drawable.emoqq_s_93, R.drawable.emoqq_93);
			gifFrameMap.put(R.drawable.emoqq_s_94, R.drawable.emoqq_94);
			gifFrameMap.put(R.drawable.emoqq_s_95, R.drawable.emoqq_95);
			gifFrameMap.put(R.drawable.emoqq_s_96, R.drawable.emoqq_96);
			
			gifFrameMap.put(R.drawable.emoqq_s_97, R.drawable.emoqq_97);
			gifFrameMap.put(R.drawable.emoqq_s_98, R.drawable.emoqq_98);
			gifFrameMap.put(R.drawable.emoqq_s_99, R.drawable.emoqq_99);
			gifFrameMap.put(R.drawable.emoqq_s_100, R.drawable.emoqq_100);
			gifFrameMap.put(R.drawable.emoqq_s_101, R.drawable.emoqq_101);
			gifFrameMap.put(R.drawable.emoqq_s_102, R.drawable.emoqq_102);
		}
		return defaultGifFaces;
	}
	/**
	 * Returns the table for the given type and fills it on first use. DefaultFace2 and
	 * DefaultGifFace2 return fresh copies without the delete entries, so changing those copies
	 * leaves the shared tables alone. NONE reaches the default branch and returns null.
	 */
	private static LinkedHashMap<String, Integer> loadFaceMap(FaceType faceModel) {
		LinkedHashMap<String, Integer> tempFaceMap = null;
		switch (faceModel) {
		case DefaultFace:
			tempFaceMap = getDefaultFaces();
			break;
		case WXFace:
			if (wxFaces.size()>0) {
				tempFaceMap = wxFaces;
			}else {
				// The WX table is built from string-array resources, so it needs
				// ApplicationBase.instance to exist when this runs.
				Resources resources = ApplicationBase.instance.getResources();
				String[] emo_index_words_array = resources.getStringArray(R.array.wx_emo_index_words_array);
				Map<String,String> emo_index_words_map = new HashMap<String, String>();
				
				// The index array is read as flat key/value pairs, and an odd length would throw
				// ArrayIndexOutOfBoundsException at i+1. For example, {"0","A","1","B"} gives 0→A
				// and 1→B. The keys must be the decimal indices, because they are read back later
				// with String.valueOf(i).
				for (int i = 0; i < emo_index_words_array.length; i+=2) {
					emo_index_words_map.put(emo_index_words_array[i],emo_index_words_array[i+1]);
				}

				String[] emo_words_array = resources.getStringArray(R.array.wx_emo_words_array);
				String[] emo_image_array = resources.getStringArray(R.array.wx_emo_image_array);
				Map<String,String> emo_image_map = new HashMap<String, String>();
				// The words and image-name arrays are parallel. Each word maps to the image at the
				// same index, so the image array must be at least as long as the words array.
				for (int i = 0; i < emo_words_array.length; i++) {
					emo_image_map.put(emo_words_array[i],emo_image_array[i]);
				}

				// Puts a "DE"+i delete entry before every 20th face and one more after the last.
				// With 45 faces this adds DE20 before face 20, DE40 before face 40 and DE45 at the
				// end. getIdentifier returns 0 for a name with no matching drawable, and lookups
				// then treat that face as absent.
				int i = 0;
				for (; i < emo_index_words_map.size(); i++) {
					if (i != 0 && i%20 == 0) {
						wxFaces.put("DE"+i, R.drawable.selector_ms_chat_expression_deleted);
					}
					wxFaces.put(emo_index_words_map.get(String.valueOf(i)), resources.getIdentifier(emo_image_map.get(emo_index_words_map.get(String.valueOf(i))),"drawable",
							ApplicationBase.instance.getPackageName()));
				}
				wxFaces.put("DE"+i, R.drawable.selector_ms_chat_expression_deleted);
				tempFaceMap = wxFaces;
			}
			break;
		// Fills 40 fixed entries on first use. The key "ok" is lowercase here, unlike the "OK"
		// keys in the other tables.
		case BigFace_1:
			if(bigFaces1 != null && bigFaces1.size() > 0){
				tempFaceMap = bigFaces1;
			}else{
				if (bigFaces1 == null || bigFaces1.size() <= 0) {
					bigFaces1.put("鼓掌", R.drawable.big_emo19);
					bigFaces1.put("亲亲", R.drawable.big_emo23);
					bigFaces1.put("偷笑", R.drawable.big_emo18);
					bigFaces1.put("再见", R.drawable.big_emo00);
					bigFaces1.put("发呆", R.drawable.big_emo21);
					bigFaces1.put("发怒", R.drawable.big_emo09);
					bigFaces1.put("可怜", R.drawable.big_emo03);
					bigFaces1.put("吓", R.drawable.big_emo11);
					bigFaces1.put("呲牙", R.drawable.big_emo22);
					bigFaces1.put("害羞", R.drawable.big_emo01);
					bigFaces1.put("得意", R.drawable.big_emo13);
					bigFaces1.put("微笑", R.drawable.big_emo06);
					bigFaces1.put("惊恐", R.drawable.big_emo14);
					bigFaces1.put("抠鼻", R.drawable.big_emo08);
					bigFaces1.put("擦汗", R.drawable.big_emo16);
					bigFaces1.put("敲打", R.drawable.big_emo05);
					bigFaces1.put("晕", R.drawable.big_emo17);
					bigFaces1.put("流汗", R.drawable.big_emo04);
					bigFaces1.put("流泪", R.drawable.big_emo15);
					bigFaces1.put("疑问", R.drawable.big_emo10);
					bigFaces1.put("色", R.drawable.big_emo20);
					bigFaces1.put("调皮", R.drawable.big_emo02);
					bigFaces1.put("鄙视", R.drawable.big_emo12);
					bigFaces1.put("阴险", R.drawable.big_emo07);
					bigFaces1.put("尴尬", R.drawable.big_emo25);
					bigFaces1.put("哈欠", R.drawable.big_emo26);
					bigFaces1.put("憨笑", R.drawable.big_emo27);
					bigFaces1.put("惊讶", R.drawable.big_emo28);
					bigFaces1.put("冷汗", R.drawable.big_emo29);
					bigFaces1.put("难过", R.drawable.big_emo30);
					bigFaces1.put("糗大了", R.drawable.big_emo31);
					bigFaces1.put("睡", R.drawable.big_emo32);
					bigFaces1.put("猪头", R.drawable.big_emo33);
					bigFaces1.put("爱心", R.drawable.big_emo34);
					bigFaces1.put("强", R.drawable.big_emo35);
					bigFaces1.put("弱", R.drawable.big_emo36);
					bigFaces1.put("握手", R.drawable.big_emo37);
					bigFaces1.put("胜利", R.drawable.big_emo38);
					bigFaces1.put("勾引", R.drawable.big_emo39);
					bigFaces1.put("ok", R.drawable.big_emo40);
				}
				tempFaceMap = bigFaces1;
			}
			break;
		case BigFace_2:
			if(bigFaces2 != null && bigFaces2.size() > 0){
				tempFaceMap = bigFaces2;
			}else{
				tempFaceMap = bigFaces2;
			}
			break;
		case DefaultGifFace:
			tempFaceMap = getDefaultGifFaces();
			break;
		// Called only to make sure defaultFaces is filled; the copy below then drops the delete
		// keys. Removing a key the copy does not hold has no effect.
		case DefaultFace2:
			LinkedHashMap<String, Integer> tempMaps = new LinkedHashMap<String, Integer>();
			getDefaultFaces();
			tempMaps.putAll(defaultFaces);
			tempMaps.remove("DE1");
			tempMaps.remove("DE2");
			tempMaps.remove("DE3");
			tempMaps.remove("DE4");
			tempMaps.remove("DE5");
			tempFaceMap = tempMaps;
			break;
		// The copy drops all six "DEn_GIF" entries, leaving only the animated faces in their
		// original order.
		case DefaultGifFace2:
			LinkedHashMap<String, Integer> tempGifMaps = new LinkedHashMap<String, Integer>();
			getDefaultGifFaces();
			tempGifMaps.putAll(defaultGifFaces);
			tempGifMaps.remove("DE1_GIF");
			tempGifMaps.remove("DE2_GIF");
			tempGifMaps.remove("DE3_GIF");
			tempGifMaps.remove("DE4_GIF");
			tempGifMaps.remove("DE5_GIF");
			tempGifMaps.remove("DE6_GIF");
			tempFaceMap = tempGifMaps;
			break;
		default:
			break;
		}
		return tempFaceMap;
	}

	/**
	 * Plain static lookup with no GIF fallback and no WX preference. It returns 0 when the name is
	 * not found, so callers test for > 0.
	 */
	public static int getFaceId(String face ,FaceType faceModel) {
		return getFaceIdWithGif(face, faceModel, false);
	}
	/**
	 * checkGif only matters for DefaultFace; it lets a name that misses the static table fall back
	 * to the GIF table.
	 */
	static int getFaceIdWithGif(String face ,FaceType faceModel, boolean checkGif) {
		return getFaceIdWxFirst(face, faceModel, checkGif,false);
	}
	/**
	 * loadFaceMap runs first, so the table for faceModel is filled before it is read. For
	 * DefaultFace, wxfirst swaps defaultFaces for wxFaces. That call fills only defaultFaces,
	 * though, so wxFaces must already have been filled by an earlier WXFace request. On a miss
	 * with checkGif set, the GIF thumbnail id is translated through gifFrameMap into the animated
	 * id.
	 */
	static int getFaceIdWxFirst(String face ,FaceType faceModel, boolean checkGif,boolean wxfirst) {
		int returnIdx = 0;
		loadFaceMap(faceModel);
		switch (faceModel) {
			case DefaultFace:
				if(!wxfirst){
					if(defaultFaces.containsKey(face)){
						returnIdx = defaultFaces.get(face);
						break;
					}
				}else{
					if(wxFaces.containsKey(face)){
						returnIdx = wxFaces.get(face);
						break;
					}

				}
				if (checkGif){
					if(defaultGifFaces.containsKey(face)){
						returnIdx = gifFrameMap.get(defaultGifFaces.get(face));
						break;
					}
				}
				break;
			case WXFace:
				if(wxFaces.containsKey(face)){
					returnIdx = wxFaces.get(face);
				}
				break;
			// Both big-face types search bigFaces1 first and then bigFaces2. A name found in both
			// resolves to the bigFaces1 id.
			case BigFace_1:
			case BigFace_2:
				if(bigFaces1.containsKey(face)){
					returnIdx = bigFaces1.get(face);
					break;
				}else if(bigFaces2.containsKey(face)){
					returnIdx = bigFaces2.get(face);
					break;
				}
				break;
			// Returns the animated resource id from gifFrameMap, not the thumbnail id stored in
			// defaultGifFaces.
			case DefaultGifFace:
				if(defaultGifFaces.containsKey(face)){
					returnIdx = gifFrameMap.get(defaultGifFaces.get(face));
				}
				break;
			default:
				break;
		}
		return returnIdx;
	}

	/**
	 * The value is a LinkedHashMap returned as a HashMap, so iteration still follows panel order.
	 * It is null for NONE.
	 */
	public static HashMap<String, Integer> getFaceMap(FaceType faceModel) {
		return loadFaceMap(faceModel);
	}
	/**
	 * Builds one GifItem per entry in the map's iteration order, so the list order matches the
	 * face panel order.
	 */
	public static List<GifItem> toGifItems(HashMap<String, Integer> facemap){
		ArrayList<GifItem> al = new ArrayList<GifItem>(facemap.size());
		for(Map.Entry<String, Integer> item : facemap.entrySet()){
			al.add(new GifItem(item.getKey(), item.getValue()));
		}
		return al;
	}
	/**
	 * Each constant carries an int code for conversion to and from stored values.
	 */
	public enum FaceType{
		NONE(-1),
		DefaultFace(0),
		BigFace_1(1),
		BigFace_2(2),
		DefaultGifFace(3),
		DefaultFace2(4),
		DefaultGifFace2(5),
		WXFace(6);



		public final int getCode() {
			return code;
		}



		private int code = -1;

		private FaceType(int cod){
			code = cod;
		}
		/**
		 * Linear search over the constants. An unknown code maps to NONE; for example, 6 gives
		 * WXFace and 7 gives NONE.
		 */
		public static FaceType valueOfDefault(int arg0){
			for(FaceType ft : FaceType.values()){
				if(ft.getCode() == arg0){
					return ft;
				}
			}
			return NONE;
		}
	}

	/**
	 * Emoji are converted before tags are handled, and a null result yields "". Newlines become
	 * `<br/>` because Html.fromHtml treats a raw newline as ordinary whitespace. If imageGetter is
	 * null, the text is returned with no tag replaced.
	 */
	private static String buildFaceHtml(String input ,FaceImageGetter imageGetter,FaceLoader.GifFaceInfo gifFaceInfo){
		input = EmojiSpanUtil.getInstance(ApplicationBase.instance).convertEmoji(input);
		if(input==null){
			return "";
		}else{
			input = input.replace("\n", "<br/>");
		}
		if(imageGetter!=null){
			if(imageGetter.faceType ==FaceType.DefaultFace){
				try {
					// Matches "[/" plus one or more word characters or CJK unified ideographs,
					// then "]". For "[/OK]", substring(2, length-1) yields "OK".
					Pattern pattern = Pattern.compile("\\[/[\\w\\u4e00-\\u9fa5]+\\]");
					Matcher ms = pattern.matcher(input);
					// The matcher scans the original string even though input is reassigned.
					// String.replace swaps every copy of a tag at once, so a repeated tag is
					// matched again but finds nothing left to replace. gifCount still counts every
					// GIF match, duplicates included.
					while(ms.find()){
						try {
							String face = ms.group().substring(2, ms.group().length()-1);
							if (getFaceId(face, FaceType.DefaultGifFace)>0) {
								if (gifFaceInfo != null) {
									gifFaceInfo.gifCount++;
								}
								// When showGif is false, a GIF tag is counted but stays as plain
								// text.
								if (imageGetter.showGif) {
									input = input.replace(ms.group(), "<img src=\""+face+"\" />");
								}
							}else{
								// A name is tried as a default face and then as a WX face. If the
								// first replace has already removed the tag, the second replace
								// finds nothing.
								if(getFaceId(face, FaceType.DefaultFace)>0){
									String faceurl = face;
									input = input.replace(ms.group(), "<img src=\""+faceurl+"\" />");
								}
								if(getFaceId(face, FaceType.WXFace)>0){
									String faceurl = face;
									input = input.replace(ms.group(), "<img src=\""+faceurl+"\" />");
								}
							}

						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			}else if(imageGetter.faceType ==FaceType.WXFace){
				try {
					Pattern pattern = Pattern.compile("\\[/[\\w\\u4e00-\\u9fa5]+\\]");
					Matcher ms = pattern.matcher(input);
					while(ms.find()){
						try {
							String face = ms.group().substring(2, ms.group().length()-1);
							if (getFaceId(face, FaceType.DefaultGifFace)>0) {
								if (gifFaceInfo != null) {
									gifFaceInfo.gifCount++;
								}
								if (imageGetter.showGif) {
									input = input.replace(ms.group(), "<img src=\""+face+"\" />");
								}
							}else{
								if(getFaceId(face, FaceType.WXFace)>0){
									String faceurl = face;
									input = input.replace(ms.group(), "<img src=\""+faceurl+"\" />");
								}
							}

						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			}else if(imageGetter.faceType ==FaceType.BigFace_1||imageGetter.faceType ==FaceType.BigFace_2){
				// For big faces the whole input becomes one image tag, so the input is expected to
				// be a bare face name rather than text containing tags.
				try {
					String face = input;
					input = "<img src=\""+face+"\" />";
				} catch (Exception e) {
				}
			}
			AppLogs.logWarnWithTag("dev_user", input+"================================");
		}
		return input;
	}
	/**
	 * Records the position of each GIF tag in the Spanned's plain text, with faceId set to the
	 * animated resource id. For "hi[/OK_GIF]", start is 2 and end is 11, exclusive. The matches
	 * list is created only when a GIF tag is found. A null gifFaceInfo makes each match throw,
	 * which is caught, so nothing is recorded. The result is always true.
	 */
	public static boolean collectGifFaces(Spanned input ,FaceLoader.GifFaceInfo gifFaceInfo){
		try {
			Pattern pattern = Pattern.compile("\\[/[\\w\\u4e00-\\u9fa5]+\\]");
			Matcher ms = pattern.matcher(input.toString());
			while(ms.find()){
				try {
					String face = ms.group().substring(2, ms.group().length()-1);
					int faceReceId = getFaceId(face, FaceType.DefaultGifFace);
					if(faceReceId>0){
						if(gifFaceInfo.matches == null){
							gifFaceInfo.matches = new ArrayList<FaceLoader.GifFaceMatch>(3);
						}
						FaceLoader.GifFaceMatch gifParme = new FaceLoader.GifFaceMatch();
						gifParme.faceText = face;
						gifParme.faceId = faceReceId;
						gifParme.start = 0+ms.start();
						gifParme.end = 0+ms.end();
						gifFaceInfo.matches.add(gifParme);
					}
				} catch (Exception e) {
					continue;
				}
			}
		} catch (Exception e) {

		}
		return true;
	}
	/**
	 * Reverses the image conversion. Html.toHtml writes each image span as an `<img src="...">`
	 * tag, and the text between the first two double quotes of each tag becomes "[/name]". For
	 * example, "a", an image with source "OK", then "b" becomes "a[/OK]b".
	 */
	public static String htmlToFaceText(Editable OutPutData){

		String html = Html.toHtml(OutPutData);
		String s;
		String tName = "<img";
		int s_num=html.indexOf(tName);
		if(s_num>=0) {
			StringBuilder st = new StringBuilder();
			do{
				st.append(html.substring(0, s_num));
				html = html.substring(s_num);
				// s_num is reused here to hold the end of the current tag, so s1 covers "<img"
				// through ">".
				s_num = html.indexOf(">");
				String s1 = html.substring(0, s_num + 1);
				String s2 = s1.substring(s1.indexOf("\"") + 1);
				String s3 = "[/"+s2.substring(0, s2.indexOf("\""));
				st.append(s3 + "]");
				html = html.substring(s_num + 1);
				s_num = html.indexOf(tName);
			}while (s_num>=0);
			st.append(html);
			// Parsing the rebuilt HTML strips the remaining markup, and the last two characters of
			// the result are dropped. Text with no image skips this round trip and is returned as
			// the editable's plain text.
			html = Html.fromHtml(st.toString()).toString();
			s = html.substring(0, html.length() - 2);
		}else{
			s = OutPutData.toString();
		}


		return s;
	}
	/**
	 * Html.fromHtml calls imageGetter.getDrawable once for each `<img>` tag that buildFaceHtml
	 * produced, passing the face name as the source.
	 */
	public static Spanned toSpanned(String inputStr,FaceImageGetter imageGetter , FaceLoader.GifFaceInfo gifFaceInfo , Html.TagHandler listener){
		String input = buildFaceHtml(inputStr, imageGetter, gifFaceInfo);
		Spanned spanNowTxt = Html.fromHtml(input,imageGetter,listener);
		return  spanNowTxt;
	}

	/**
	 * Inverse of the name extraction in buildFaceHtml: "OK" becomes "[/OK]".
	 */
	public static String toFaceTag(String imgKey){return "[/"+imgKey+"]";}
	public static final class FaceImageGetter implements Html.ImageGetter{
		/**
		 * Created on the first GIF request and reused afterwards, so a single getter decodes each
		 * GIF through one decoder.
		 */
		GifDecoder gifDrawable = null;

		/**
		 * Controls two things: whether buildFaceHtml turns GIF tags into images, and whether
		 * getDrawable tries GIF lookups.
		 */
		public boolean showGif = false;

		/**
		 * Width and height in pixels, converted from dp; the default is 20dp square.
		 */
		Size size = new Size(ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20));
		/**
		 * When true, DefaultFace lookups in getDrawable read wxFaces instead of defaultFaces.
		 */
		private boolean wxFirst;

		public void setSize(int w,int h){
			size.width = ScreenUtil.dpToPx(w);
			size.height =  ScreenUtil.dpToPx(h);;
		}
		public FaceType faceType = FaceType.DefaultFace;
		/**
		 * Also resets size: 20dp for DefaultFace and 100dp for both big-face types. Other types
		 * keep the current size, so call setSize after this method to override it.
		 */
		public void setFaceType(FaceType faceModel) {
			this.faceType = faceModel;
			switch (faceModel) {
				case DefaultFace:
					size = new Size(ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20));
					break;
				case BigFace_1:
				case BigFace_2:
					size = new Size(ScreenUtil.dpToPx(100), ScreenUtil.dpToPx(100));
					break;
				default:
					break;
			}
		}

		public FaceImageGetter(){
			showGif = false;
		}
		public FaceImageGetter(byte showGif){
			this.showGif = false;
		}
		/**
		 * Only this constructor sets wxFirst, so only getters built with it prefer WX faces.
		 */
		public FaceImageGetter(char wxFirst){
			this.showGif = false;
			this.wxFirst = true;
		}
		/**
		 * First tries a static lookup and bounds the drawable to size. Failing that, and only if
		 * showGif is set, it looks the name up as a GIF. It decodes the first frame when
		 * GifSupportUtil reports support and otherwise loads the resource directly; GIF drawables
		 * are sized 2px larger. Any exception or miss ends in the transparent drawable.
		 */
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			try {
				int did = getFaceIdWxFirst(source,faceType,false, wxFirst);
				if(did > 0){
					d = ResourceUtils.getDrawable3(did);
					if(d!=null){
						d.setBounds(0, 0, size.width, size.height);
						return d;
					}
				}

				if(showGif){
					did = getFaceIdWithGif(source,faceType, showGif);
					if(did >0){
						if (GifSupportUtil.getGifLevel()>0) {

						// The decoder is built once and set to loop. Each call then loads and
						// decodes the new resource into that same decoder.
						if(gifDrawable == null){
							gifDrawable = new GifDecoder();

							gifDrawable.loopEnabled = true;
						}
							gifDrawable.load(did);

						gifDrawable.decode();
						GifFrame thisItem = gifDrawable.getFrame(0);
						if(thisItem!=null && !BitmapUtils.isBitmapInvalid(thisItem.bitmap)){
							Bitmap fb = thisItem.bitmap;
							if(fb != null && !fb.isRecycled()){
								d = new BitmapDrawable(fb).getCurrent();
							}

						}
						}
						// Used when GIF decoding is unsupported or produced no usable first frame;
						// the animated resource is loaded as an ordinary drawable.
						if(d==null){
								d = ResourceUtils.getDrawable3(did);
							}if(d != null){
							d.setBounds(0, 0, size.width+2, size.height+2);
							return d;
						}

					}
				}

			} catch (Exception e) {
			}
			d = ResourceUtils.getDrawable3(R.drawable.transparent);
			return d;
		}
	}


	/**
	 * 删除最后一个标签,如果最后那个标签中不合法,那就只删除一个字
	 * @param et
	 * @return 是否删除了内容
	 */
	public static boolean deleteFaceBeforeCursor(EditText et) {
		// Only the selection start is used, so with a range selected the deletion happens before
		// its start. A cursor at 0 returns false.
		if (et.getSelectionStart() > 0) {
			int selectIndex = et.getSelectionStart();
			try {
				// The shortest possible tag, "[/x]", is 4 characters long, so a shorter prefix can
				// hold no complete tag.
				if (selectIndex >= 4) {
					if ("]".equals(et.getText().subSequence(selectIndex-1, selectIndex).toString())){
						// Finds the nearest "[/" before the cursor. With "hi[/OK]" and the cursor
						// at 7, lastIndex is 2 and the name is the range 4..6, "OK". If that name
						// is known, 2..7 is deleted, leaving "hi".
						int lastIndex = et.getText().subSequence(0, selectIndex).toString().lastIndexOf("[/");
						if(lastIndex>=0){
							if(getFaceId(et.getText().subSequence(lastIndex+2, selectIndex - 1).toString(),FaceType.DefaultFace)>0){
								et.getText().delete(lastIndex, selectIndex);
								return true;
							}if(getFaceId(et.getText().subSequence(lastIndex+2, selectIndex - 1).toString(),FaceType.WXFace)>0){
								et.getText().delete(lastIndex, selectIndex);
								return true;
							}
							if(getFaceId(et.getText().subSequence(lastIndex+2, selectIndex - 1).toString(),FaceType.DefaultGifFace)>0){
								et.getText().delete(lastIndex, selectIndex);
							return true;
						}
						}
					}
				}
				// Reached when no known tag ends at the cursor, and deletes one character. An
				// exception thrown before or here makes the method return false.
				et.getText().delete(selectIndex - 1, selectIndex);
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
}
