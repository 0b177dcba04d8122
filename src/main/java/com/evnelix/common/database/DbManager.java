/*
 * Keeps one process-wide DbManager, built on ApplicationBase.instance, that opens one SQLite
 * database per login name through UserDbHelper and caches it.
 */
package com.evnelix.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;

import java.util.HashMap;
import java.util.Map;

/**
 * <remark> 数据库管理类
 */
public final class DbManager {
	private static DbManager instance = null;
	private Context context = null;
	private Map<String, SQLiteDatabase> dbs = new HashMap<String, SQLiteDatabase>();

	private DbManager(Context context) {
		this.context = context;
	}

	public static DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager(ApplicationBase.instance);
		}
		return instance;
	}

	public synchronized SQLiteDatabase getDatabase(String loginUsername) {
		// A name's database is opened once and then served from the map; when
		// ConstellationUtils.isBlank accepts the name, nothing is opened or stored and null is
		// returned.
		if ((dbs.get(loginUsername) == null) && !ConstellationUtils.isBlank(loginUsername)) {
			SQLiteDatabase userDB = UserDbHelper.getHelper(context, loginUsername).getReadableDatabase();
			dbs.put(loginUsername, userDB);
		}
		return dbs.get(loginUsername);
	}
}
