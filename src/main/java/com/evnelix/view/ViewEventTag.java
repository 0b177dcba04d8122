package com.evnelix.view;

public enum ViewEventTag{
	NONE,
	LoginActivity,
	RegisLoginActivity,
	FindPasswodActivity,
	View_Chating_ImageLook,
	Activity_UpdateChild,
	FindPasLoginActivity,
	View_Pay_LiaoDou,
	View_Pay_YiDong_LiangTong,
	View_pay_select,
	View_Pay_Privilege,
	View_Chating,
	Activity_Calling,
	View_Pay_Privilege_Commodity,
	View_UserPhoto;
	
	public static ViewEventTag valueOfDefault(String response) {
		if(response != null) {
			// valueOf throws IllegalArgumentException for a name that is not a constant, so such
			// a name is caught and falls back to NONE as well.
			try {
				ViewEventTag value = ViewEventTag.valueOf(response);
				if(value != null)
					return value;
			} catch (IllegalArgumentException e) {
				return NONE;
			}
		}
		return NONE;
	}
}
