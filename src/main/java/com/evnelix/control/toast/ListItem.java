/*
 * One list row or list-dialog button; ListDialog reads text and iconRes.
 */
package com.evnelix.control.toast;

public final class ListItem {
	public String text;							// 内容文字
	public String detail;						// 描述信息
	public int iconRes;						// 图标资源
	public boolean enabled;
	public boolean selected;
	public long timeStamp;					// 发起时间
}
