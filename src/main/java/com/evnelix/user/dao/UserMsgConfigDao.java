/*
 * Stores per-user message unlock settings (islock and unlockNum) in tab_user_msg_config, keyed by
 * userid. The shared instance comes from getInstance and is bound to the database DbManager
 * returns for a user id; it is rebuilt when that database object changes. saveConfig always
 * inserts a new row. getConfig reads the first matching row back into a map keyed by column name.
 */
package com.evnelix.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.db.DbHelper;
import com.evnelix.common.database.DbManager;
import com.evnelix.control.init.ApplicationBase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类名：UserMsgConfigDao
 */
public final class UserMsgConfigDao extends DbHelper
{
	public static UserMsgConfigDao instance = null;

	/** 环境锁 */
	public static Lock lock = new ReentrantLock();

	private UserMsgConfigDao(SQLiteDatabase db, Context context)
	{
		super(db, context);
	}

	/**
	 * 
	 * @param user_id
	 * @return UserMsgConfigDao 返回类型  
	 */
	public static UserMsgConfigDao getInstance(String user_id)
	{
		// Guards the check-and-replace of the shared instance; getting the database can fail, and
		// then null is returned.
		lock.lock();
		try
		{
			if (instance == null)
			{
				instance = new UserMsgConfigDao(DbManager.getInstance().getDatabase(user_id), ApplicationBase.instance);
			}
			else if (instance.database != DbManager.getInstance().getDatabase(user_id))
			{
				// 如果当前数据库不是打开的数据库，则重新打开一个新的数据库
				instance = new UserMsgConfigDao(DbManager.getInstance().getDatabase(user_id), ApplicationBase.instance);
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
	 * @param userid
	 * @param islock
	 * @param unlocknum
	 * @return boolean 返回类型  
	 */
	public synchronized boolean saveConfig(String userid, String islock, String unlocknum)
	{
		// A plain insert with no existing-row check. Whether a second save for the same userid
		// adds a row or is rejected depends on the table's constraints; the result is false when
		// no positive row id comes back.
		ContentValues cv = new ContentValues();
		cv.put("userid", userid);
		cv.put("islock", islock);
		cv.put("unlockNum", unlocknum);
		long result = insert("tab_user_msg_config", cv);
		return result > 0;
	}

	/**
	 * 获取解锁配置
	 */
	public synchronized Map<String, String> getConfig(String userid)
	{
		// The map uses the column names userid, islock and unlockNum as keys. An empty map, never
		// null, means no config was found, so callers should test for the keys rather than for
		// null.
		Map<String, String> unLockConfigList = new HashMap<String, String>();
		Cursor cursor = query("tab_user_msg_config", null, "userid=?", new String[] { userid }, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			// Only the first matching row is read; any further rows for the same userid are
			// ignored.
			if (cursor.moveToFirst())
			{
				unLockConfigList.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
				unLockConfigList.put("islock", cursor.getString(cursor.getColumnIndex("islock")));
				unLockConfigList.put("unlockNum", cursor.getString(cursor.getColumnIndex("unlockNum")));
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return unLockConfigList;
	}
}
