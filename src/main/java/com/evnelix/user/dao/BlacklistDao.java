/*
 * Stores the blacklist in the current user's database and reads it back joined with cached profile
 * details. One shared instance is kept and rebuilt whenever DbManager returns a different database
 * for the requested user, so switching accounts moves all later calls to the new database.
 * Instance methods are synchronized, so calls made through one instance run one at a time.
 */
package com.evnelix.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.db.DbHelper;
import com.evnelix.common.database.DbManager;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.nearby.entity.UserBaseInfo;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BlacklistDao extends DbHelper {
	
	/**
	 * Replaced, never modified, when the database changes; a caller holding an old reference keeps
	 * using the old database.
	 */
	public static BlacklistDao instance = null;
	/**
	 * Serializes creation and replacement of instance across threads.
	 */
	public static Lock dbLock = new ReentrantLock();

	private BlacklistDao(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	public static BlacklistDao getInstance(String userid) {
		dbLock.lock();
		
		try {
			if (instance == null) {
				instance = new BlacklistDao(DbManager.getInstance().getDatabase(userid), ApplicationBase.instance);
			} else {
				// Databases are compared by reference. For example, asking for user A twice reuses
				// the instance, while asking for user A and then user B builds a new one.
				if (instance.database != DbManager.getInstance().getDatabase(userid)) {
					instance = new BlacklistDao(DbManager.getInstance().getDatabase(userid), ApplicationBase.instance);
				}
			}
		} catch (Exception e) {
			// A failure is only printed; the previous instance, or null on first use, is returned.
			e.printStackTrace();
		}

		dbLock.unlock();

		return instance;
	}
	
	/**
	 * 加入黑名单
	 */
	public synchronized boolean addBlacklistEntry(String userId, String datetime) {
		ContentValues cv = new ContentValues();
		cv.put("userid", userId);
		cv.put("datetime", datetime);
		// Counts as success when insert reports a positive result. There is no duplicate check
		// here, so UserFacade checks isBlacklisted first.
		return insert("tab_user_black", cv)>0;
	}
	
	/**
	 * 移出黑名单
	 */
	public synchronized boolean removeBlacklistEntry(String userId) {
		int affectNumber = delete("tab_user_black", "userid=?", new String[]{userId});
		return affectNumber > 0;
	}

	/**
	 * 查询黑名单数据
	 */
	public synchronized ArrayList<UserBaseInfo> queryBlacklist() {
		ArrayList<UserBaseInfo> friendsList = new ArrayList<>();
		Cursor cursor = null;
		// The left join keeps blacklisted users who have no cached profile, with their detail
		// columns null. The newest datetime comes first.
		String sql = "select u.* ,b.datetime ,b.userid as black_userid from tab_user_black as b left join tab_user_detial as u on "
					+"u.userid = b.userid order by b.datetime desc";
		cursor = rawQuery(sql, null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				UserBaseInfo userInfo = new UserBaseInfo();
				// userid is read from the blacklist row, so it is present even when the detail
				// row is missing.
				userInfo.setUserid(cursor.getString(cursor.getColumnIndex("black_userid")));
				userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				userInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				userInfo.setSigntext(cursor.getString(cursor.getColumnIndex("signtext")));
				userInfo.setRemark(cursor.getString(cursor.getColumnIndex("remarkName")));
				userInfo.setAge(cursor.getString(cursor.getColumnIndex("age")));
				userInfo.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				userInfo.setSignsound(cursor.getString(cursor.getColumnIndex("signsound")));
				userInfo.setLevel(cursor.getString(cursor.getColumnIndex("level")));
				userInfo.setStar_level(cursor.getString(cursor.getColumnIndex("star_level")));
				userInfo.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
				userInfo.setLastlogin(cursor.getString(cursor.getColumnIndex("lastlogin")));
				userInfo.setDateline(cursor.getString(cursor.getColumnIndex("datetime")));
				userInfo.setGoldcoin(cursor.getString(cursor.getColumnIndex("goldcoin")));
				userInfo.setSignsoundtime(cursor.getString(cursor.getColumnIndex("signsoundtime")));
				friendsList.add(userInfo);
			}
			
			cursor.close();
		}
		
		return friendsList;
	}
	
	/**
	 * 是否在黑名单
	 */
	public synchronized boolean isBlacklisted(String userId) {
		Cursor cursor = query("tab_user_black", null, "userid=?", new String[]{userId}, null);
		
		// True when at least one row matches; a null cursor counts as not listed.
		if (cursor != null && cursor.getCount() > 0) {
			return true;
		}
		
		return false;
	}
}
