/*
 * Logs a user in through AccountApi, either by password or by a third-party openid, and on success
 * makes that account current. The result becomes ApplicationBase.loginInfo, the SIP client is
 * logged in, and the login record is inserted or updated in the user's local database. The local
 * steps depend on the "userid" preference naming the new user before the DAO helpers run, because
 * each helper opens the database chosen by that preference. A failed login, meaning a null result
 * or a nonzero errno, is returned to the caller without any of these steps.
 */
package com.evnelix.user.api;

import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.net.entry.AccountApi;
import com.evnelix.user.dao.UserLoginDao;
import com.evnelix.user.model.UserLoginInfo;

public final class UserLoginService {
	
	public static UserLoginInfo loginWithPassword(String eare, String UserName, String UserPass, boolean getUserInfo) {
		UserLoginInfo loginInfo = AccountApi.login(eare, UserName, UserPass);
		
		// Only errno 0 counts as success; any other value skips every local state change.
		if(loginInfo != null && loginInfo.errno == 0) {
			ApplicationBase.loginInfo = loginInfo;
			// Stores the gender. "userid" is written by loginSip (SipManager.setUserInfo), so the
			// DAOs below open this user's database.
			SharedPrefsHelper.saveString("mygender", ApplicationBase.loginInfo.getGender());
			DorrerelInterface.loginSip(loginInfo.getLoginUserName(), loginInfo.getToken(),loginInfo.getUserid());
			
			// Upsert keyed by the returned userid: an existing login row is updated, otherwise a
			// new one is inserted.
			if (hasLoginInfo(loginInfo.getUserid())) {
				updateLoginInfo(loginInfo);
			} else {
				saveLoginInfo(loginInfo);
			}
			
			// getUserInfo only controls the success broadcast; the openid path always sends it.
			if (getUserInfo) {
				BroadcastSender.sendLoginWebSuccess();
			}
		}
		
		return loginInfo;
	}
	
	public static UserLoginInfo loginWithOpenId(String type, String token, String openid) {
		UserLoginInfo loginInfo = AccountApi.thirdPartyLogin(type, token, openid);
		if(loginInfo != null && loginInfo.errno == 0) {
			ApplicationBase.loginInfo = loginInfo;
			// This path writes "userid" itself before loginSip, so the DAO lookups below open this
			// user's database.
			SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("userid", loginInfo.getUserid());
			DorrerelInterface.loginSip(loginInfo.getLoginUserName(), loginInfo.getToken(),loginInfo.getUserid());
			
			if (hasLoginInfo(loginInfo.getUserid())) {
				updateLoginInfo(loginInfo);
			} else {
				saveLoginInfo(loginInfo);
			}
			
			BroadcastSender.sendLoginWebSuccess();
		}
		
		return loginInfo;
	}
	
	private static void saveLoginInfo(UserLoginInfo loginInfo) {
		UserLoginDao userLoginDao = UserLoginDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		
		// getInstance may return null; in that case the save is silently skipped.
		if (userLoginDao != null) {
			userLoginDao.insert(loginInfo);
		}
	}
	
	private static void updateLoginInfo(UserLoginInfo loginInfo) {
		UserLoginDao userLoginDao = UserLoginDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		
		if (userLoginDao != null) {
			userLoginDao.update(loginInfo);
		}
	}
	
	public static void updatePassword(String password) {
		String userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		// The stored userid both picks the database and names the row whose password is changed.
		UserLoginDao userLoginDao = UserLoginDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		
		if (userLoginDao != null) {
			userLoginDao.updatePassword(password, userId);
		}
	}
	
	public static UserLoginInfo getLoginInfo() {
		UserLoginInfo loginInfo = null;
		UserLoginDao userLoginDao = UserLoginDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		
		if (userLoginDao != null) {
			// Returns null when no DAO is available; otherwise it returns whatever getLastLogin
			// returns.
			loginInfo = userLoginDao.getLastLogin();
		}
		
		return loginInfo;
	}
	
	private static boolean hasLoginInfo(String userId) {
		UserLoginDao userLoginDao = UserLoginDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		
		// Without a DAO this reports false, which sends the caller to saveLoginInfo, and that call
		// then also does nothing.
		if (userLoginDao != null) {
			return userLoginDao.exists(userId);
		}
		
		return false;
	}
}
