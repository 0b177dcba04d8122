/*
 * Keeps a per-user table, tab_task_blog, of blog ids sent as tasks. A shared instance fronts the
 * table and is rebuilt whenever DbManager hands back a different database for the user id.
 * insertTaskBlog records an id, hasTaskBlog checks and consumes it in one delete, and
 * listTaskBlogIds reads them all. The data methods are synchronized on the instance, and
 * getInstance is guarded by the static lock.
 */
package com.evnelix.dynamic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.database.DbManager;
import com.evnelix.common.db.DbHelper;
import com.evnelix.control.init.ApplicationBase;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskBlogDb extends DbHelper {
	public static TaskBlogDb instance = null;
	public static Lock lock = new ReentrantLock();

	private TaskBlogDb(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	/**
	 * Compares database objects by reference, so a call with another user's id replaces the
	 * instance. Any exception leaves instance null and returns null, so callers must check the
	 * result.
	 */
	public static TaskBlogDb getInstance(String user_id) {
		lock.lock();
		try {
			if (instance == null) {
				instance = new TaskBlogDb(
						DbManager.getInstance().getDatabase(user_id),
						ApplicationBase.instance);
			} else {
				if (instance.database != DbManager.getInstance().getDatabase(
						user_id)) {
					instance = new TaskBlogDb(
							DbManager.getInstance().getDatabase(user_id),
							ApplicationBase.instance);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			instance = null;
		}
		lock.unlock();
		return instance;
	}

	/**
	 * 将发送的动态id存入数据库
	 * 
	 * @param taskBlogId
	 */
	public final synchronized boolean insertTaskBlog(String taskBlogId) {
		ContentValues values = new ContentValues();
		values.put("taskBlogId", taskBlogId);
		// A positive result from insert counts as success.
		long count = insert("tab_task_blog", values);
		return count > 0 ? true : false;
	}

	/**
	 * 删除该动态id的记录，有记录被删除即表示它曾存在于任务中
	 * 
	 * @param taskBlogId
	 * @return true or false
	 */
	public final synchronized boolean hasTaskBlog(String taskBlogId) {
		String whereClause = "taskBlogId=?";
		String whereArgs[] = new String[] { taskBlogId };
		// Checking deletes the matching rows, so a second call with the same id returns false
		// unless the id was inserted again.
		int count = delete("tab_task_blog", whereClause, whereArgs);
		return count > 0 ? true : false;
	}

	/**
	 * 得到所有数据
	 */
	public final synchronized ArrayList<String> listTaskBlogIds() {
		ArrayList<String> taskBlogList = new ArrayList<String>();
		// A null cursor gives an empty list; rows come in whatever order the query returns.
		Cursor oCursor = query("tab_task_blog", null, null, null, null);
		if (oCursor != null) {
			while (oCursor.moveToNext()) {
				String blog_id = oCursor.getString(oCursor.getColumnIndex("taskBlogId"));
				taskBlogList.add(blog_id);
			}
			oCursor.close();
		}
		return taskBlogList;
	}
}
