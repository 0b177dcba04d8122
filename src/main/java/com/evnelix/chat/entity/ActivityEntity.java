package com.evnelix.chat.entity;

/**
 * 活动消息（消息正文的 JSON，由 ApiParser.parseActivity 用 Gson 解析）。
 * type 为 "text"（标题 + 文字）或 "teletext"（图片 + 标题，点击打开链接）。
 */
public class ActivityEntity {

	private String type;
	private String title;
	private Body body;

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public Body getBody() {
		return body;
	}

	/**
	 * Which fields are filled depends on type. "text" uses text, "teletext" uses imageUrl and
	 * linkUrl, and the unused fields may be null.
	 */
	public static class Body {
		private String text;
		private String imageUrl;
		private String linkUrl;

		public String getText() {
			return text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}
	}
}
