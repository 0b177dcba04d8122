/*
 * Keeps login records in tab_user_login, one per userid, each stamped with the local time of its
 * insert. getLastLogin sorts on that stamp to return the most recent record. The shared instance
 * comes from getInstance and is bound to the database DbManager returns for a user id; it is
 * rebuilt when that database object changes, and set to null on failure. exists lets a caller
 * choose between insert and update, since update returns false when no row has the given userid.
 */
package com.evnelix.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.db.DbHelper;
import com.evnelix.common.database.DbManager;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.user.model.UserLoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类名：UserLoginDao
 * 功能：SQLite 登录信息操作类
 */
public final class UserLoginDao extends DbHelper
{
	public static UserLoginDao instance = null;

	/** 环境锁 */
	public static Lock lock = new ReentrantLock();

	private UserLoginDao(SQLiteDatabase database, Context context)
	{
		super(database, context);
	}

	public static UserLoginDao getInstance(String user_id)
	{
		// Guards the check-and-replace of the shared instance; callers get null back when getting
		// the database fails.
		lock.lock();
		try
		{
			if (instance == null)
			{
				instance = new UserLoginDao(DbManager.getInstance().getDatabase(user_id), ApplicationBase.instance);
			}
			else if (instance.database != DbManager.getInstance().getDatabase(user_id))
			{
				// 如果当前数据库不是打开的数据库，则重新打开一个新的数据库
				instance = new UserLoginDao(DbManager.getInstance().getDatabase(user_id), ApplicationBase.instance);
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
	 * 方法名：insert()
	 * 功能：插入一条记录
	 * @return
	 */
	public synchronized boolean insert(UserLoginInfo loginInfo)
	{
		ContentValues cv = new ContentValues();
		cv.put("loginUserName", loginInfo.getLoginUserName());
		cv.put("userCountry", loginInfo.getUserCountry());
		cv.put("userPassword", loginInfo.getUserPassword());
		cv.put("token", loginInfo.getToken());
		cv.put("usersig", loginInfo.getUsersig());
		cv.put("userid", loginInfo.getUserid());
		cv.put("avatar", loginInfo.getAvatar());
		cv.put("gender", loginInfo.getGender());
		cv.put("isblank", loginInfo.getIsblank());
		//登录时间，根据时间排序
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The stamp is fixed-width with the largest unit first, so comparing the strings as text
		// gives the same order as time. The "userloginTime desc" sort in getLastLogin depends on
		// this. It uses the device's default time zone.
		cv.put("userloginTime", sdf.format(new Date()));
		long result = insert("tab_user_login", cv);
		return result > 0 ? true : false;
	}

	/**
	 * 方法名：update()
	 * 功能：修改一条记录
	 * @param loginInfo
	 * @return
	 */
	public synchronized boolean update(UserLoginInfo loginInfo)
	{
		// Unlike insert, this writes userloginTime from loginInfo rather than the current time, so
		// an update changes the record's place in getLastLogin only if the caller supplies a new
		// time.
		ContentValues cv = new ContentValues();
		cv.put("loginUserName", loginInfo.getLoginUserName());
		cv.put("userCountry", loginInfo.getUserCountry());
		cv.put("userPassword", loginInfo.getUserPassword());
		cv.put("token", loginInfo.getToken());
		cv.put("usersig", loginInfo.getUsersig());
		cv.put("userid", loginInfo.getUserid());
		cv.put("isblank", loginInfo.getIsblank());
		cv.put("avatar", loginInfo.getAvatar());
		cv.put("gender", loginInfo.getGender());
		cv.put("userloginTime", loginInfo.getUserloginTime());
		long result = update("tab_user_login", cv, "userid=?", new String[] { loginInfo.getUserid() });
		return result > 0 ? true : false;
	}

	/**
	 * 
	 * @param pwd
	 * @param userid
	 * @return boolean 返回类型  
	 */
	public synchronized boolean updatePassword(String pwd, String userid)
	{
		ContentValues cv = new ContentValues();
		cv.put("userPassword", pwd);
		// Changes only userPassword for the matched userid and returns false when no row matches.
		long result = update("tab_user_login", cv, "userid=?", new String[] { userid });
		return result > 0 ? true : false;
	}

	/**
	 * 
	 * @param sex
	 * @param userid
	 * @return boolean 返回类型  
	 */
	public synchronized boolean updateGender(String sex, String userid)
	{
		ContentValues cv = new ContentValues();
		cv.put("gender", sex);
		// Changes only the gender column; other login fields are kept.
		long result = update("tab_user_login", cv, "userid=?", new String[] { userid });
		return result > 0 ? true : false;
	}

	/**
	 * 方法名：getLastLogin()
	 * 功能：获取登录的那条信息
	 * @return
	 */
	public synchronized UserLoginInfo getLastLogin()
	{
		UserLoginInfo info = null;
		// With no filter, this reads every login row, newest stamp first. Only the first row is
		// used, and the result stays null when the table is empty or the cursor is null.
		Cursor cursor = query("tab_user_login", null, null, null, "userloginTime desc");
		if (cursor != null && cursor.moveToFirst())
		{
			info = new UserLoginInfo();
			info.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			info.setLoginUserName(cursor.getString(cursor.getColumnIndex("loginUserName")));
			info.setUserCountry(cursor.getString(cursor.getColumnIndex("userCountry")));
			info.setToken(cursor.getString(cursor.getColumnIndex("token")));
			info.setUsersig(cursor.getString(cursor.getColumnIndex("usersig")));
			info.setUserPassword(cursor.getString(cursor.getColumnIndex("userPassword")));
			info.setUserloginTime(cursor.getString(cursor.getColumnIndex("userloginTime")));
			info.setIsblank(cursor.getString(cursor.getColumnIndex("isblank")));
			info.setGender(cursor.getString(cursor.getColumnIndex("gender")));
			info.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return info;
	}

	/**
	 * 
	 * @param userid
	 * @return boolean 返回类型  
	 */
	public synchronized boolean exists(String userid)
	{
		// Any row with this userid counts as existing; the cursor is closed before returning.
		Cursor query = query("tab_user_login", null, "userid=?", new String[] { userid }, null);
		boolean exists = query != null && query.getCount() > 0;
		if (query != null)
		{
			query.close();
		}
		return exists;
	}

}
