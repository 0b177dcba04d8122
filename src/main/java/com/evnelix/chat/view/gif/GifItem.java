package com.evnelix.chat.view.gif;

/**
 * 表情项：表情名（即 "[/name]" 中的 name）与其图片资源
 */
public class GifItem {

	/** 表情名 */
	public String name;
	/** 图片资源 id */
	public int imageResId;
	/** 点击时交出的表情数据（表情名）；为空表示无效项 */
	public Object data;

	public GifItem(String name, int imageResId) {
		this.name = name;
		this.imageResId = imageResId;
		// data starts as the name, so a null name makes the item invalid.
		this.data = name;
	}
}
