package com.evnelix.model.dao;

import android.database.Cursor;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.ApplicationBase;

/**
 * Base of the DAOs over the generic per-user tables ext1_table_1..5: gives each of them the
 * DatabaseManager2 of the logged-in user (pref "userid"), opened once per user and reused.
 */
public class DatabaseManager {

	/**
	 * One open DatabaseManager2 for the current login user.
	 */
	private static DatabaseManager2 userDb = null;

	protected static synchronized DatabaseManager2 getUserDb() {
		// Read on every call, so a change of login user takes effect at the next DAO call.
		String userid = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		// A new login user gets his own database file.
		if (userDb == null || !userid.equals(userDb.userName)) {
			userDb = new DatabaseManager2(ApplicationBase.instance, userid);
		}
		return userDb;
	}

	/**
	 * Accepts null and already-closed cursors.
	 */
	protected static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
