package com.evnelix.chat.view.face;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把带表情标签 "[/name]" 的文字显示到 TextView，按消息 key 缓存转换结果
 */
public class FaceLoader {

	/** 一段文字中 GIF 表情的统计 */
	public static class GifFaceInfo {
		public int gifCount;
		public List<GifFaceMatch> matches;
	}

	/** 一个 GIF 表情标签的位置 */
	public static class GifFaceMatch {
		public String faceText;
		public int faceId;
		public int start;
		public int end;
	}

	private Map<String, Spanned> cache;

	public FaceLoader(Context context) {
	}

	public void init() {
		cache = new HashMap<String, Spanned>();
	}

	/**
	 * 显示 text：表情标签换成 imageGetter 给出的图片；同一 key 的文字只转换一次
	 */
	public void display(String key, TextView textView, String text, FaceUtil.FaceImageGetter imageGetter) {
		// The cache is created lazily, so display works without init(). Calling init() again
		// discards all cached entries.
		if (cache == null) {
			init();
		}
		// The key joins message key, face type and text. The same message with other text or
		// another face set is converted again.
		String cacheKey = key + "|" + (imageGetter != null ? imageGetter.faceType : "") + "|" + text;
		Spanned spanned = cache.get(cacheKey);
		if (spanned == null) {
			spanned = FaceUtil.toSpanned(text, imageGetter, new GifFaceInfo(), null);
			cache.put(cacheKey, spanned);
		}
		textView.setText(spanned);
	}

	/**
	 * Entries are never evicted, so they stay until clear() is called.
	 */
	public void clear() {
		if (cache != null) {
			cache.clear();
		}
	}
}
