/*
 * Static entry points that keep the signed-in user's local cache of profiles, relations and
 * blacklist in step. Every method except getFollowList reads the "userid" preference on each call
 * and asks the matching DAO for that user's database, so that preference must already name the
 * current user before any call. getFollowList instead takes the database owner as an argument.
 * Writes follow an exists-then-insert-or-update pattern, and where a method returns a boolean it
 * is the DAO result passed up unchanged.
 */
package com.evnelix.user.api;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.user.dao.BlacklistDao;
import com.evnelix.user.dao.FriendDao;
import com.evnelix.user.dao.UserDetailDao;
import com.evnelix.user.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public final class UserFacade {
	
    public static boolean saveUserInfo(UserInfo userInfo) {
    	boolean bool = false;
    	
        // Upserts a full profile: an existing row is rewritten by updateFull through
        // updateUserInfo, otherwise a new row is inserted. The result is whatever the chosen DAO
        // call reports.
        if(UserDetailDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).exists(userInfo.getUserid())) {
            bool = updateUserInfo(userInfo);
        } else {
            bool = UserDetailDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).insert(userInfo);
        }
        
        return bool;
    }
    
    public static boolean updateUserInfo(UserInfo userInfo) {
        return UserDetailDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updateFull(userInfo);
    }
    
    public static UserInfo getUserDetail(String userId) {
    	// FriendDao.getInstance catches failures while opening and can hand back null on first
    	// use, so that case yields null here rather than an exception.
    	if (FriendDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")) == null) {
    		return null;
    	}
    	
    	return FriendDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).queryUserDetail(userId);
    }
    
    public static void addFriendRelation(String userId, String state, String dateline, String fromDate) {
    	
    	// The relation row is inserted only when neither id "8000" nor "9000" has a row in the
    	// friend table; otherwise the call does nothing. userId itself is not checked for an
    	// existing row first.
    	if (!FriendDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).hasFriend("8000")
    			&& !FriendDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).hasFriend("9000")) {
    		
    		FriendDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).insertFriendWithDates(userId, state, dateline, fromDate);
        }
    }
    
    public static boolean updateFollow(String userId, String isfollow, String dateline) {
    	FriendDao friendDao = FriendDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
    	boolean success = false;
    	
        // With an existing row, FriendDao.updateFollow runs, and it deletes the row when isfollow
        // parses to 0. With no row, a row is inserted unless isfollow is "0", so unfollowing an
        // unknown user returns false without touching the table. isfollow must be non-null.
        if(friendDao.hasFriend(userId)) {
            success = friendDao.updateFollow(userId, isfollow, dateline);
        } else if(!isfollow.equals("0")) {
            success = friendDao.insertFriend(userId, isfollow, dateline);
        }
        
        return success;
    }
    
    public static boolean addToBlacklist(String userId, String datetime) {
    	BlacklistDao blcakDao = BlacklistDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
    	boolean success = false;
    	
        // Skipping the insert for an already listed user keeps one row per user; a repeated call
        // returns false.
        if (!blcakDao.isBlacklisted(userId)) {
            success = blcakDao.addBlacklistEntry(userId, datetime);
        }
        
        return success;
    }
    
    public static boolean removeFromBlacklist(String userId) {
    	BlacklistDao blcakDao = BlacklistDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        boolean success = false;
        
        // A user who is not listed yields false without any delete being issued.
        if(blcakDao.isBlacklisted(userId)) {
            success = blcakDao.removeBlacklistEntry(userId);
        }
        
        return success;
    }
    
    public static List<UserBaseInfo> getFollowList(String follow, String userId) {
        // Unlike the other methods, this opens the database of the given userId rather than the
        // stored one. A follow value of "2" or "3" picks the list; see FriendDao.queryFollowList.
        return FriendDao.getInstance(userId).queryFollowList(follow);
    }
    
    public static ArrayList<UserBaseInfo> getBlacklist() {
        return BlacklistDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).queryBlacklist();
    }

    public static void saveUserBaseInfo(UserBaseInfo baseInfo) {
    	// Copies only the fields a UserBaseInfo carries into a fresh UserInfo; every other field
    	// keeps its UserInfo default.
    	UserInfo userInfo = new UserInfo();
    	userInfo.setUserid(baseInfo.getUserid());
    	userInfo.setNickname(baseInfo.getNickname());
    	userInfo.setAvatar(baseInfo.getAvatar());
    	userInfo.setSigntext(baseInfo.getSigntext());
    	userInfo.setAge(baseInfo.getAge());
    	userInfo.setGender(baseInfo.getGender());
    	userInfo.setSignsound(baseInfo.getSignsound());
		userInfo.setSignsoundtime(baseInfo.getSignsoundtime());
		userInfo.setSoundsign_praised(baseInfo.getSoundsign_praised());
		userInfo.setSoundsignpraise(baseInfo.getSoundsignpraise());
		userInfo.setLevel(baseInfo.getLevel());
		userInfo.setStar_level(baseInfo.getStar_level());
		userInfo.setVip_level(baseInfo.getVip_level());
		userInfo.setDistance(baseInfo.getDistance());
        userInfo.setGoldcoin(baseInfo.getGoldcoin());
        UserDetailDao userInfoDao = UserDetailDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        
        // A new user is inserted with this partial record. A known user goes through updateBrief
        // instead of the updateFull that saveUserInfo uses.
        if (!userInfoDao.exists(userInfo.getUserid())) {
        	userInfoDao.insert(userInfo);
        } else {
        	userInfoDao.updateBrief(userInfo);
        }
    }

    /**
     * 缓存用户信息，本地不存在该用户时才保存.
     */
    public static void cacheUserInfo(UserInfo userInfo) {
    	UserDetailDao userInfoDao = UserDetailDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        
    	// An existing row is left as it is, so this never refreshes stale data; saveUserInfo does.
    	if (!userInfoDao.exists(userInfo.getUserid())) {
    		userInfoDao.insert(userInfo);
        }
    }
    
    public static void updatePraise(String praiseUserId, String isPraised, String praisecount) {
    	// Passes the praise fields straight to UserDetailDao.updatePraise for praiseUserId in the
    	// current user's database.
    	UserDetailDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updatePraise(praiseUserId, isPraised, praisecount);
    }
}
