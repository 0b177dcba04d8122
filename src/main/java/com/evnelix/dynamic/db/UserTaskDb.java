/*
 * Stores upload tasks in the per-user table tab_user_task and maps its rows to and from
 * TaskEntity. getInstance shares one instance per database, as TaskBlogDb does. insertTask adds a
 * row, the update methods change one row found by its _id, hasTask removes every row of a type,
 * and listTasksByType rebuilds entities from rows. Task ids reach callers only through
 * listTasksByType, which is how they get the _id the update methods need.
 */
package com.evnelix.dynamic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.database.DbManager;
import com.evnelix.common.db.DbHelper;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.dynamic.entity.TaskEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class UserTaskDb extends DbHelper {
	public static UserTaskDb instance = null;
	public static Lock lock = new ReentrantLock();

	private UserTaskDb(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	/**
	 * Same rule as TaskBlogDb: a different database object for user_id rebuilds the instance, and
	 * an exception returns null.
	 */
	public static UserTaskDb getInstance(String user_id) {
		lock.lock();
		try {
			if (instance == null) {
				instance = new UserTaskDb(
						DbManager.getInstance().getDatabase(user_id),
						ApplicationBase.instance);
			} else {
				if (instance.database != DbManager.getInstance().getDatabase(
						user_id)) {
					instance = new UserTaskDb(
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
	 * 添加一条任务记录
	 * 
	 * @param taskEntity
	 */
	public final synchronized boolean insertTask(TaskEntity taskEntity) {
		// taskId is not written, and the entity's blogStartTime goes to the startTime column.
		ContentValues values = new ContentValues();
		values.put("taskType", taskEntity.getTaskType());
		values.put("taskUploadPath",
				taskEntity.getTaskUploadPath());
		values.put("taskUploadCount",
				taskEntity.getTaskUploadCount());
		values.put("isSoundTask",
				taskEntity.getIsSoundTask());
		values.put("isFirstBlog",
				taskEntity.getIsFirstBlog());
		values.put("soundTime",
				taskEntity.getSoundTime());
		values.put("startTime",
				taskEntity.getBlogStartTime());
		long count = insert("tab_user_task", values);
		return count > 0 ? true : false;
	}

	/**
	 * 更新上传路径
	 * 
	 * @param task_id
	 * @param uploadPath
	 */
	public final synchronized boolean updateUploadPath(int task_id,
			String uploadPath) {
		ContentValues values = new ContentValues();
		values.put("taskUploadPath", uploadPath);
		String whereClause = "_id=?";
		String whereArgs[] = new String[] { String.valueOf(task_id) };
		// Calls database.update directly; an unknown task_id changes no rows, so the method
		// returns false.
		int count = database.update("tab_user_task", values, whereClause,
				whereArgs);
		return count > 0 ? true : false;
	}

	/**
	 * 更新上传图片数
	 * 
	 * @param task_id
	 * @param uploadCount
	 */
	public final synchronized boolean updateUploadCount(int task_id,
			int uploadCount) {
		ContentValues values = new ContentValues();
		// Replaces the stored count outright rather than adding to it.
		values.put("taskUploadCount", uploadCount);
		String whereClause = "_id=?";
		String whereArgs[] = new String[] { String.valueOf(task_id) };
		int count = database.update("tab_user_task", values, whereClause,
				whereArgs);
		return count > 0 ? true : false;
	}

	/**
	 * 更新最后发动态时间，并将上传数清零
	 * 
	 * @param task_id
	 * @param startTime
	 */
	public final synchronized boolean updateStartTime(int task_id,
			String startTime) {
		ContentValues values = new ContentValues();
		values.put("startTime", startTime);
		// Written in the same update as startTime, so a new period begins at zero; e.g. a task at
		// count 3 reads 0 after this call.
		values.put("taskUploadCount", 0);
		String whereClause = "_id=?";
		String whereArgs[] = new String[] { String.valueOf(task_id) };
		int count = database.update("tab_user_task", values, whereClause,
				whereArgs);
		return count > 0 ? true : false;
	}

	/**
	 * 删除该类型的任务记录，有记录被删除即表示任务曾存在
	 * 
	 * @param type
	 */
	public final synchronized boolean hasTask(String type) {
		String whereClause = "taskType=?";
		String whereArgs[] = new String[] { type };
		// Deletes every row of the type, and true means at least one existed; a second call for
		// the same type returns false.
		int count = delete("tab_user_task", whereClause, whereArgs);
		return count > 0 ? true : false;
	}

	/**
	 * 得到该类型的所有任务
	 * 
	 * @param taskType
	 */
	public final synchronized ArrayList<TaskEntity> listTasksByType(String taskType) {
		ArrayList<TaskEntity> taskEntities = new ArrayList<TaskEntity>();
		Cursor oCursor = null;
		try {
			oCursor = query("tab_user_task", null,
					"taskType=?",
					new String[] { taskType }, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (oCursor != null) {
			while (oCursor.moveToNext()) {
				TaskEntity taskEntitiy = new TaskEntity();
				taskEntitiy.setTaskId(oCursor.getInt(oCursor.getColumnIndex("_id")));
				taskEntitiy.setTaskType(oCursor.getString(oCursor.getColumnIndex("taskType")));
				taskEntitiy.setTaskUploadPath(oCursor.getString(oCursor.getColumnIndex("taskUploadPath")));
				// localPath is also filled from taskUploadPath, so both fields hold the same value
				// after loading.
				taskEntitiy.setLocalPath(oCursor.getString(oCursor.getColumnIndex("taskUploadPath")));
				taskEntitiy.setTaskUploadCount(oCursor.getInt(oCursor.getColumnIndex("taskUploadCount")));
				taskEntitiy.setIsSoundTask(oCursor.getInt(oCursor.getColumnIndex("isSoundTask")));
				taskEntitiy.setIsFirstBlog(oCursor.getInt(oCursor.getColumnIndex("isFirstBlog")));
				taskEntitiy.setSoundTime(oCursor.getString(oCursor.getColumnIndex("soundTime")));
				// The startTime column goes back into blogStartTime, matching the mapping in
				// insertTask.
				taskEntitiy.setBlogStartTime(oCursor.getString(oCursor.getColumnIndex("startTime")));
				taskEntities.add(taskEntitiy);
			}
			oCursor.close();
		}
		return taskEntities;
	}
}
