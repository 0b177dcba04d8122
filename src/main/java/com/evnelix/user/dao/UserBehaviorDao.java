/*
 * Reads and writes per-conversation input state, a draft text and an input-way code keyed by the
 * other user's id, in the UserBehavior table. Unlike the other DAOs, it has a public constructor
 * and no shared instance, so the caller chooses the database.
 */
package com.evnelix.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.db.DbHelper;
import com.evnelix.user.model.UserBehavior;

/**
 * 用户记录操作日志操作接口
 *
 * 方法未进行异常捕获，上层逻辑中需要加 try catch
 */
public final class UserBehaviorDao extends DbHelper {
	
	public UserBehaviorDao (SQLiteDatabase database, Context context) {
		super(database, context);
	}
	
	/**
	 * 获取与某用户聊天的时候的用户的记录日志
	 * @param friendId userId of friend
	 * @return 当前用户操作日志
	 */
	public final UserBehavior getUserBehavior(String friendId) {
		UserBehavior behavior = null;
		Cursor cursor = null;
		
		try {
            // Only the first matching row is used; when none matches, the result stays null. The
            // finally block closes the cursor even when a read throws.
            cursor = database.query("UserBehavior", null, "toUserId = ?", new String[]{friendId}, null, null, null);
            
            if (cursor != null && cursor.moveToFirst()) {
                behavior = new UserBehavior();
                behavior.setToUserId(friendId);
                behavior.setDraft(cursor.getString(cursor.getColumnIndex("draft")));
                behavior.setInputWay(cursor.getInt(cursor.getColumnIndex("inputWay")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		
		return behavior;
	}
	
	/**
	 * 保存与某用户聊天的时候的用户的记录日志
	 * @param behavior 日志实例
	 */
	public final void saveUserBehavior(UserBehavior behavior) {
		ContentValues values = new ContentValues();
        values.put("toUserId", behavior.getToUserId());
        values.put("inputWay", behavior.getInputWay());
        values.put("draft", behavior.getDraft());
        // SQLiteDatabase.replace performs an INSERT OR REPLACE, so a row that conflicts on a
        // unique key is deleted and rewritten rather than duplicated.
        database.replace("UserBehavior", null, values);
	}
}
