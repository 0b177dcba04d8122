/*
 * Keeps the current user's relation rows in tab_user_friend, each holding one follow value and two
 * dates per other user, and reads them joined with tab_user_detial profiles while hiding
 * blacklisted users. Like BlacklistDao, it uses a shared instance that is rebuilt whenever
 * DbManager gives a different database for the requested user, and its instance methods are
 * synchronized. insertFriend and updateFollow write fromdate, insertFollowTo and
 * updateFollowToDate write todate, and insertFriendWithDates writes both. queryFollowList sorts
 * its "2" list by fromdate and its "3" list by todate.
 */
package com.evnelix.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.db.DbHelper;
import com.evnelix.common.database.DbManager;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.user.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 好友关系本地数据库操作
 */
public final class FriendDao extends DbHelper {
	
	/**
	 * Shared instance; replaced, not modified, when the requested user's database differs.
	 */
	public static FriendDao instance = null;
	/**
	 * Guards creation and swapping of instance; the instance methods lock on the instance itself
	 * instead.
	 */
	public static Lock dbLock = new ReentrantLock();

	private FriendDao(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	public static FriendDao getInstance(String userId) {
		dbLock.lock();

		try {
			if (instance == null) {
				instance = new FriendDao(DbManager.getInstance().getDatabase(userId), ApplicationBase.instance);
			} else {
				// The reuse check compares databases by reference: the same user keeps the
				// instance, and another user gets a new one.
				if (instance.database != DbManager.getInstance().getDatabase(userId)) {
					instance = new FriendDao(DbManager.getInstance().getDatabase(userId), ApplicationBase.instance);
				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the previous instance, or null, is returned.
			e.printStackTrace();
		}

		dbLock.unlock();

		return instance;
    }
	
	/**
	 * 添加用户关系（非黑名单关系）
	 */
    public synchronized boolean insertFriend(String userId,String isfollow, String fromDate) {
    	// Creates a row with follow and fromdate only, leaving todate unset. There is no existence
    	// check here; UserFacade.updateFollow checks hasFriend first.
    	ContentValues cv = new ContentValues();
    	cv.put("userid", userId);
    	cv.put("follow", isfollow);
    	cv.put("fromdate", fromDate);
    	return insert("tab_user_friend", cv)>0;
    }

    public synchronized boolean insertFollowTo(String userId,String isfollowed, String dateline) {
    	// Mirrors insertFriend but records todate instead of fromdate.
    	ContentValues cv = new ContentValues();
    	cv.put("userid", userId);
    	cv.put("follow", isfollowed);
    	cv.put("todate", dateline);
    	return insert("tab_user_friend", cv)>0;
    }
    
    public synchronized boolean insertFriendWithDates(String userId,String isfollow, String toDate,String fromDate) {
    	// Sets both dates in a single insert.
    	ContentValues cv = new ContentValues();
    	cv.put("userid", userId);
    	cv.put("follow", isfollow);
    	cv.put("todate", toDate);
    	cv.put("fromdate", fromDate);
    	
    	return insert("tab_user_friend", cv)>0;
    }
    
    /**
     * 更新用户关系，follow 为 0 时删除该关系
     */
    public synchronized boolean updateFollow(String userId,String isfollow, String fromDate) {
    	// The parsed follow value decides the action. For example, "0" deletes every row for
    	// userId, while "2" sets follow to 2 and writes fromdate. In either case, false means no
    	// row matched.
    	boolean success = false;
    	
    	if (ConstellationUtils.safeParseInt(isfollow) == 0) {
    		int affectNumber = delete("tab_user_friend", "userid=?", new String[]{userId});
    		success = affectNumber > 0;
		} else {
			ContentValues cv = new ContentValues();
			cv.put("follow", isfollow);
			cv.put("fromdate", fromDate);
			int affectNumber = update("tab_user_friend",cv,"userid=?",new String[]{userId});
			success = affectNumber > 0;
		}
    	
    	return success;
    }
    
    public synchronized boolean updateFollowToDate(String userId,String isfollow, String dated) {
    	// Updates follow and todate but leaves fromdate untouched; returns false when userId has
    	// no row.
    	ContentValues cv = new ContentValues();
    	cv.put("follow", isfollow);
    	cv.put("todate", dated);
    	int affectNumber = update("tab_user_friend",cv,"userid=?",new String[]{userId});
    	return affectNumber > 0;
    }
    
    /**
     * 查询好友列表
     */
    public synchronized List<UserBaseInfo> queryFollowList(String isfollow) {
    	List<UserBaseInfo> friendsList = new ArrayList<>();
    	Cursor cursor = null;
    	String sql = "";
    	
    	// Only the values 2 and 3 select a query, and both queries exclude anyone in
    	// tab_user_black.
    	if (ConstellationUtils.safeParseInt(isfollow) == 2) {
    		//follow 为 1 或 2 的关系，并过滤掉黑名单中的用户
			sql = "select u.*,f.follow,f.userid as friend_userid from tab_user_friend as f left join tab_user_detial as u on "
			+"u.userid = f.userid where (f.follow =1 or f.follow =2) and f.userid NOT IN (SELECT b.userid FROM tab_user_black as b) order by f.fromdate desc;";
		} else if (ConstellationUtils.safeParseInt(isfollow) == 3){
			//follow 为 1 或 3 的关系，并过滤掉黑名单中的用户
			sql = "select u.*,f.follow,f.userid as friend_userid from tab_user_friend as f left join tab_user_detial as u on "
			+"u.userid = f.userid where (f.follow =1 or f.follow =3) and f.userid NOT IN (SELECT b.userid FROM tab_user_black as b) order by f.todate desc;";
		}
    	
    	cursor = rawQuery(sql, null);

    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			UserBaseInfo userInfo = new UserBaseInfo();
    			// Read from the relation row through the friend_userid alias, so the id survives a
    			// missing profile whose columns come back null.
    			userInfo.setUserid(cursor.getString(cursor.getColumnIndex("friend_userid")));
    			userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
    			userInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
    			userInfo.setSigntext(cursor.getString(cursor.getColumnIndex("signtext")));
    			userInfo.setRemark(cursor.getString(cursor.getColumnIndex("remarkName")));
    			userInfo.setAge(cursor.getString(cursor.getColumnIndex("age")));
    			userInfo.setVip_level(cursor.getString(cursor.getColumnIndex("vip_level")));
    			// Carries the raw follow value, so callers can tell rows with 1 from rows with 2
    			// or 3.
    			userInfo.setIsfollowed(cursor.getString(cursor.getColumnIndex("follow")));
    			userInfo.setGender(cursor.getString(cursor.getColumnIndex("gender")));
    			userInfo.setSignsound(cursor.getString(cursor.getColumnIndex("signsound")));
    			userInfo.setLevel(cursor.getString(cursor.getColumnIndex("level")));
    			userInfo.setStar_level(cursor.getString(cursor.getColumnIndex("star_level")));
    			userInfo.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
    			userInfo.setLastlogin(cursor.getString(cursor.getColumnIndex("lastlogin")));
    			userInfo.setGoldcoin(cursor.getString(cursor.getColumnIndex("goldcoin")));
    			userInfo.setVideocoin(cursor.getString(cursor.getColumnIndex("videocoin")));
    			userInfo.setSignsoundtime(cursor.getString(cursor.getColumnIndex("signsoundtime")));
    			
    			friendsList.add(userInfo);
    			
    			AppLogs.logWarn(userInfo.toString());
    		}
    		
    		cursor.close();
    	}

    	return friendsList;
    }
    
    public synchronized UserInfo queryUserDetail(String userId) {
    	Cursor cursor = null;
        // The query starts from the profile table, so a user with a relation row but no profile
        // yields null, while a profile without a relation is still returned.
        String sql = "select u.*,f.follow from tab_user_detial"
        		+" as u left join tab_user_friend as f on u.userid=f.userid where u.userid =? ";
        cursor = rawQuery(sql, new String[] { userId });
        UserInfo userInfo = null;
        
        if (cursor != null && cursor.getCount() > 0) {
        	if (cursor.moveToFirst()) {
        		userInfo = new UserInfo();
        		userInfo.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
    			userInfo.setVip_level(cursor.getString(cursor.getColumnIndex("vip_level")));
    			userInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
    			userInfo.setProvince(cursor.getString(cursor.getColumnIndex("province")));
    			userInfo.setCity(cursor.getString(cursor.getColumnIndex("city")));
    			userInfo.setOnline(cursor.getString(cursor.getColumnIndex("online")));
    			userInfo.setIsdnd(cursor.getString(cursor.getColumnIndex("isdnd")));
    			// When there is no relation row, follow is null and is reported as "0".
    			userInfo.setIsfollowed(cursor.getString(cursor.getColumnIndex("follow"))==null?"0":cursor.getString(cursor.getColumnIndex("follow")));
    			userInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
    			userInfo.setAvatar_large(cursor.getString(cursor.getColumnIndex("avatar_large")));
    			userInfo.setCheck_video(cursor.getString(cursor.getColumnIndex("isvideo")));
    			userInfo.setCheck_voice(cursor.getString(cursor.getColumnIndex("isvoice")));
    			userInfo.setIs_show_ta(cursor.getString(cursor.getColumnIndex("is_show_ta")));
    			userInfo.setIs_black(cursor.getString(cursor.getColumnIndex("is_black")));
    			userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
    			userInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
    			userInfo.setAge(cursor.getString(cursor.getColumnIndex("age")));
    			userInfo.setConstellation(cursor.getString(cursor.getColumnIndex("constellation")));
    			userInfo.setGender(cursor.getString(cursor.getColumnIndex("gender")));
    			userInfo.setSignsound(cursor.getString(cursor.getColumnIndex("signsound")));
    			userInfo.setSignsoundtime(cursor.getString(cursor.getColumnIndex("signsoundtime")));
    			userInfo.setSigntext(cursor.getString(cursor.getColumnIndex("signtext")));
    			userInfo.setAvatarstatus(cursor.getString(cursor.getColumnIndex("avatarstatus")));
    			userInfo.setMobilestatus(cursor.getString(cursor.getColumnIndex("mobilestatus")));
    			userInfo.setSignsoundstatus(cursor.getString(cursor.getColumnIndex("signsoundstatus")));
    			userInfo.setGlod(cursor.getString(cursor.getColumnIndex("glod")));
    			userInfo.setExperience(cursor.getString(cursor.getColumnIndex("experience")));
    			userInfo.setNextexperience(cursor.getString(cursor.getColumnIndex("nextexperience")));
    			userInfo.setCharm(cursor.getString(cursor.getColumnIndex("charm")));
    			userInfo.setLevel(cursor.getString(cursor.getColumnIndex("level")));
    			userInfo.setFollowers(cursor.getString(cursor.getColumnIndex("followers")));
    			userInfo.setFollowing(cursor.getString(cursor.getColumnIndex("following")));
    			userInfo.setFlower(cursor.getString(cursor.getColumnIndex("flower")));
    			userInfo.setPraise(cursor.getString(cursor.getColumnIndex("praise")));
    			userInfo.setPictrues(cursor.getString(cursor.getColumnIndex("pictrues")));
    			userInfo.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
    			userInfo.setGoldcoin(cursor.getString(cursor.getColumnIndex("goldcoin")));
    			userInfo.setCdr(cursor.getString(cursor.getColumnIndex("cdr")));
    			userInfo.setVideocoin(cursor.getString(cursor.getColumnIndex("videocoin")));
    			userInfo.setAssess(cursor.getString(cursor.getColumnIndex("assess")));
    			userInfo.setIs_msg_top(cursor.getString(cursor.getColumnIndex("is_msg_top")));
    			userInfo.setVideo_mode(cursor.getString(cursor.getColumnIndex("video_mode")));
    			userInfo.setJob(cursor.getString(cursor.getColumnIndex("job")));
    			userInfo.setHobby(cursor.getString(cursor.getColumnIndex("hobby")));
    			userInfo.setGift_num(cursor.getString(cursor.getColumnIndex("gift_num")));
    			userInfo.setTuhao_value(cursor.getString(cursor.getColumnIndex("tuhao_value")));
    			userInfo.setStar_level(cursor.getString(cursor.getColumnIndex("star_level")));
    			userInfo.setVoice_value(cursor.getString(cursor.getColumnIndex("voice_value")));
    			userInfo.setAvatar_verify(cursor.getString(cursor.getColumnIndex("avatar_verify")));
    			userInfo.setFriendly(cursor.getString(cursor.getColumnIndex("friendly")));
    			userInfo.setFriName(cursor.getString(cursor.getColumnIndex("fri_name")));
    			userInfo.setNextFriendly(cursor.getString(cursor.getColumnIndex("next_friendly")));
    			userInfo.setNextFriName(cursor.getString(cursor.getColumnIndex("next_fri_name")));
    			ArrayList<String> imgs = new ArrayList<>();
        		// Only the single medal_img column is stored, wrapped in a one-element list.
        		imgs.add(cursor.getString(cursor.getColumnIndex("medal_img")));
        		userInfo.setMedal_id(imgs);
       		}
          }
		cursor.close();
		return userInfo;
	}
    
    /**
     * 读取该用户关系记录的第 3 列，无记录或出错时返回 0
     */
    public synchronized int getFollowState(String userId) {
    	Cursor cursor = null;
    	
    	try {
    		cursor = query("tab_user_friend", null,"userid=?",new String[]{userId},null);
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		if (cursor.moveToFirst()) {
        			// Returns from inside the try as soon as the first matching row is read; any
        			// further row for the same user is ignored.
        			return cursor.getInt(2);
        		}
        	}
        	
        	if (cursor != null) {
        		cursor.close();
    		}
        } catch (Exception e) {
        	// Any query or read error also ends in 0, which callers cannot tell apart from a
        	// missing row.
        	if (cursor != null) {
        		cursor.close();
        	}
        }
    	
    	return 0;
    }
    
    /**
     * 判断好友关系表是否存在此用户
     */
    public synchronized boolean hasFriend(String userId) {
    	boolean result = false;
    	// Checks only that a row exists, whatever its follow value.
    	Cursor cursor = query("tab_user_friend", null,"userid=?",new String[]{userId},null);
        
        if (cursor != null && cursor.getCount() > 0) {
        	result = true;
		}
        
        cursor.close();
        
        return result;
    }
}
