package com.evnelix.control.tools;

import android.content.SharedPreferences;

/**
 * Holds the tip screen types; preferences stays null in this class.
 */
public final class TipViewSetting {
	public enum TipType {
		Contact,			//通讯录界面
		Friend,				//朋友界面
		Message,			//消息界面
		Chat,				//好友聊天界面
		CreatePhoneChat,	//创建电话号码交谈
		MessChating,		//未读消息界面->聊天信息
		Calling				//未读消息界面->通话记录
	}
	
	private static SharedPreferences preferences=null;	
	
}
