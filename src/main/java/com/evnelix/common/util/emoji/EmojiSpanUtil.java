package com.evnelix.common.util.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.evnelix.common.util.DisplayUtils;

/**
 * 表情文字处理：输入框里把表情标签显示成图片；显示前把 Unicode 表情转成 HTML 字符引用
 */
public final class EmojiSpanUtil {

	private static EmojiSpanUtil instance;

	private EmojiSpanUtil() {
	}

	public static synchronized EmojiSpanUtil getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiSpanUtil();
		}
		return instance;
	}

	/**
	 * 文字随后交给 Html.fromHtml：基本平面以外的字符（Unicode 表情）写成 &amp;#N; 以原样保留。null 返回 null
	 */
	public String convertEmoji(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		// Walks by code point, not by char, so a surrogate pair becomes one reference: U+1F600
		// gives "&#128512;" rather than two halves.
		for (int i = 0; i < text.length();) {
			int codePoint = text.codePointAt(i);
			if (codePoint > 0xFFFF) {
				sb.append("&#").append(codePoint).append(';');
			} else {
				// Characters of the basic plane, including a lone surrogate, are copied unchanged.
				sb.append((char) codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}

	/**
	 * 文字为 tag（如 "[/微笑]"），显示为 20dp 的表情图片 faceResId，图片的 source 是表情名（发送时由它还原 tag）；faceResId 无效时只有文字
	 */
	public static SpannableString getEmojiSpan(Context context, int faceResId, String tag) {
		SpannableString span = new SpannableString(tag);
		if (faceResId <= 0) {
			return span;
		}
		Drawable drawable = context.getResources().getDrawable(faceResId);
		int size = DisplayUtils.dpToPx(context, 20);
		drawable.setBounds(0, 0, size, size);
		// The image source is the tag without the leading "[/" and the trailing "]": "[/微笑]" gives
		// "微笑". The tag must have at least three characters or substring throws.
		span.setSpan(new ImageSpan(drawable, tag.substring(2, tag.length() - 1), ImageSpan.ALIGN_BOTTOM), 0, tag.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
