/*
 * Wraps a SQLiteDatabase supplied by the caller and passes each call straight through inside a
 * synchronized method. Calls through the same DbHelper instance therefore run one at a time. The
 * caller owns opening and closing the database. Cursors returned by query and rawQuery must be
 * closed by whoever receives them.
 */
package com.evnelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description: 到数据库的操作
 */
public class DbHelper {

	protected SQLiteDatabase database;
	protected Context context = null;
	
	public DbHelper(SQLiteDatabase db,Context c) {
		this.database = db;
		context = c;
	}
	
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure, boxed here as a Long.
	 */
	public final synchronized Long insert(String tableName, ContentValues values) {
		return database.insert(tableName, null, values);
	}
	
	/**
	 * A null whereClause deletes every row; the result is the number of rows removed.
	 */
	public final synchronized int delete(String table, String whereClause, String[] whereArgs){
		return database.delete(table, whereClause, whereArgs);
	}
	
	public final synchronized int update(String table, ContentValues values, String whereClause,
            String[] whereArgs){
		return database.update(table, values, whereClause, whereArgs);
	}
	
	public final synchronized Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy) {
		// Grouping, having and limit are always null, so callers can only filter and sort.
		return database.query(table, columns, selection, selectionArgs, null, null, orderBy, null);
	}
	
	public final synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
		// Only creating the cursor is synchronized; reading it later happens outside the lock.
		return database.rawQuery(sql, selectionArgs);
	}
	
	public final synchronized void execSql(String sql){
		// Returns no result and throws SQLException on invalid SQL.
		database.execSQL(sql);
	}
	
}
