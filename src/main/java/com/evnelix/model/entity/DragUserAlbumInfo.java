/*
 * Adds a numeric flag and a message to an album entry; toString shows only the flag and the saved
 * file name.
 */
package com.evnelix.model.entity;

public class DragUserAlbumInfo extends UserAlbumInfo{
	
	/*
	 * 显示状态：是否为添加照片按钮
	 * */
	public boolean m_IsAdd = false;
	
	public int flag = 0;
	
	public String msg;
	
	public String toString(){
		return "==flag="+flag+"  name ="+m_saveName;
	}

}
