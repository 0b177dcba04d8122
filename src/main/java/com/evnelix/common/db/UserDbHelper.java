/*
 * Keeps one shared UserDbHelper bound to the database that DbManager returns for a key.
 * getInstance builds it on first use and rebuilds it whenever the key yields a different database
 * object, all under a single lock.
 */
package com.evnelix.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.database.DbManager;
import com.evnelix.control.init.ApplicationBase;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description:用户数据库类
 */
public final class UserDbHelper extends DbHelper {

	public static UserDbHelper instance = null;
	/**
	 * Guards the check and replacement of instance across threads.
	 */
	public static Lock lock = new ReentrantLock();
	
	private UserDbHelper(SQLiteDatabase db,Context c) {
		super(db,c);
	}
	
	public static void closeCursor(Cursor cursor) {
		if(cursor != null) {
			cursor.close();
		}
	}

	public static UserDbHelper getInstance(String key){
		lock.lock();
		try {
			if(instance == null){
				instance = new UserDbHelper(DbManager.getInstance().getDatabase(key), ApplicationBase.instance);
			}else if (instance.database != DbManager.getInstance().getDatabase(key)){
				instance = new UserDbHelper(DbManager.getInstance().getDatabase(key), ApplicationBase.instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure leaves instance unchanged and surfaces as an unchecked exception.
			throw new RuntimeException(e);
		} finally {
			lock.unlock();
		}
		return instance;
	}
	
}
