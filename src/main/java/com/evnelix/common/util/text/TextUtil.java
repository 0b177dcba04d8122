package com.evnelix.common.util.text;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.evnelix.R;
import com.evnelix.chat.view.face.FaceUtil;
import com.evnelix.common.util.emoji.EmojiSpanUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框文字处理
 */
public final class TextUtil {

	/**
	 * A tag is "[/", one or more word characters or CJK ideographs, then "]".
	 */
	private static final Pattern FACE_TAG = Pattern.compile("\\[/[\\w\\u4e00-\\u9fa5]+\\]");

	/**
	 * 把保存的文字放回输入框时用：内置表情的标签（如 "[/微笑]"）显示成表情图片，
	 * 与从表情面板选择时插入的一样，文字本身不变。null 返回空串
	 */
	public static CharSequence toDisplayText(Context context, String text) {
		if (text == null) {
			return "";
		}
		List<String> internalEmojis = Arrays.asList(context.getResources().getStringArray(R.array.internal_emoji_strings));
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = FACE_TAG.matcher(text);
		while (matcher.find()) {
			String tag = matcher.group();
			String name = tag.substring(2, tag.length() - 1);
			// Only names listed in internal_emoji_strings become images; any other tag stays plain
			// text.
			if (internalEmojis.contains(name)) {
				int faceId = FaceUtil.getFaceId(name, FaceUtil.FaceType.WXFace);
				// A name with no face id is left as text.
				if (faceId > 0) {
					// 等长替换，后面匹配的位置不变
					builder.replace(matcher.start(), matcher.end(), EmojiSpanUtil.getEmojiSpan(context, faceId, tag));
				}
			}
		}
		return builder;
	}
}
