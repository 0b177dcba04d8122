/*
 * Stores the guard entries of a user in tab_user_guard, where each row holds one guard's details
 * plus relation_userid, the id of the guarded user. The shared instance comes from getInstance and
 * is bound to the database DbManager returns for a user id; it is rebuilt when that database
 * object changes. insert adds one row per call without checking for an existing one, so the same
 * guard inserted twice gives two rows unless delete runs first for that relation_userid. getGuards
 * reads back every row for a relation_userid as UserGuardInfo objects.
 */
package com.evnelix.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.db.DbHelper;
import com.evnelix.common.database.DbManager;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.user.model.UserGuardInfo;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类名：UserGuardDao
 * @Description: 守护相关
 */
public final class UserGuardDao extends DbHelper
{
	public static UserGuardDao instance = null;

	/** 环境锁 */
	public static Lock lock = new ReentrantLock();

	/* 构造函数
	 * @param db
	 * @param context 
	 */
	private UserGuardDao(SQLiteDatabase db, Context context)
	{
		super(db, context);
	}

	/**
	 * 
	 * @param user_id
	 * @return UserGuardDao 返回类型  
	 */
	public static UserGuardDao getInstance(String user_id)
	{
		// Guards the check-and-replace of the shared instance. On failure the instance is set to
		// null, so callers must check the return value.
		lock.lock();
		try
		{
			if (instance == null)
			{
				instance = new UserGuardDao(DbManager.getInstance().getDatabase(user_id), ApplicationBase.instance);
			}
			else if (instance.database != DbManager.getInstance().getDatabase(user_id))
			{
				// 如果当前数据库不是打开的数据库，则重新打开一个新的数据库
				instance = new UserGuardDao(DbManager.getInstance().getDatabase(user_id), ApplicationBase.instance);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			instance = null;
		}
		lock.unlock();
		return instance;
	}

	/**
	 * 
	 * @param relation_userid
	 * @param guardInfo
	 * @return boolean 返回类型  
	 */
	public synchronized boolean insert(String relation_userid, UserGuardInfo guardInfo)
	{
		ContentValues cv = new ContentValues();
		cv.put("userid", guardInfo.getUserid()); //用户id
		cv.put("avatar", guardInfo.getAvatar()); //用户头像
		cv.put("username", guardInfo.getUsername()); //用户登录名
		cv.put("nickname", guardInfo.getNickname()); //昵称
		cv.put("friendly", guardInfo.getFriendly()); //用户亲密度
		cv.put("is_angel", guardInfo.getIs_angel());//是否为天使
		cv.put("watch_honor", guardInfo.getWatch_honor());//用户守护荣耀值
		cv.put("watch_img", guardInfo.getWatch_img());
		// relation_userid is the key that delete and getGuards filter on; the guard's own id goes
		// into userid.
		cv.put("relation_userid", relation_userid); //被守护人id
		long result = insert("tab_user_guard", cv);
		return result > 0;
	}

	/**
	 * 
	 * @param relation_userid
	 * @return boolean 返回类型  
	 */
	public synchronized boolean delete(String relation_userid)
	{
		// Removes every guard row for the given user at once and returns false when there were
		// none to remove.
		long result = delete("tab_user_guard", "relation_userid=?", new String[] { relation_userid });
		return result > 0;
	}

	/**
	 * Always returns a list, never null: it is empty when nothing matches or the cursor is null.
	 * Every column is read by name as a string into a fresh UserGuardInfo, and the order is
	 * whatever the query returns, since no sort order is given.
	 */
	public synchronized ArrayList<UserGuardInfo> getGuards(String relation_userid)
	{
		ArrayList<UserGuardInfo> guardsList = new ArrayList<UserGuardInfo>();

		Cursor cursor = query("tab_user_guard", null, "relation_userid=?", new String[] { relation_userid }, null);
		if (cursor != null)
		{
			UserGuardInfo guardInfo = null;
			while (cursor.moveToNext())
			{
				guardInfo = new UserGuardInfo();
				guardInfo.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
				guardInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				guardInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				guardInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				guardInfo.setFriendly(cursor.getString(cursor.getColumnIndex("friendly")));
				guardInfo.setIs_angel(cursor.getString(cursor.getColumnIndex("is_angel")));
				guardInfo.setWatch_honor(cursor.getString(cursor.getColumnIndex("watch_honor")));
				guardInfo.setWatch_img(cursor.getString(cursor.getColumnIndex("watch_img")));
				guardsList.add(guardInfo);
			}
			cursor.close();
		}
		return guardsList;
	}
}
