/*
 * Wraps one SQLite database per login name, or one shared database, and offers insert, replace,
 * update, delete, query and raw SQL calls on it. The constructor only picks the database name.
 * Each data method first calls openDatabases, which builds the nested DbOpenHelper on first use
 * and opens both handles, so callers need no explicit open call. When the database is first
 * created, the helper runs an asset SQL script chosen by whether the database is the shared one,
 * then adds five generic tables. Failures come back as -1, null or false, and some of them are
 * also stored as the last error text.
 */
package com.evnelix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.TextUtils2;

import java.io.IOException;
import java.io.InputStream;

public final class DatabaseManager2 {

	public String userName = null;
	SQLiteDatabase readDb = null;
	SQLiteDatabase writeDb = null;
	DbOpenHelper helper = null;
	private String lastError;
	public boolean recordErrors = true;
	public int dbVersion = 1;
	private Context context = null;
	private String dbName;

	/**
	 * useGlobalDB selects the shared name "public". Otherwise the name is the login name plus
	 * "private", so "u1" gives "u1private" and a null login name gives "nullprivate". userName is
	 * set only in the per-user case.
	 */
	public DatabaseManager2(Context _appContext, boolean useGlobalDB, String LoginUserName) {
		context = _appContext;

		if (useGlobalDB) {
			dbName = "public";
		} else {
			userName = LoginUserName;
			String path = LoginUserName + "private";
			dbName = path;
		}
	}

	public DatabaseManager2(Context _appContext, String LoginUserName) {
		this(_appContext, false, LoginUserName);
	}

	/**
	 * When recordErrors is false, lastError keeps whatever message it held before.
	 */
	private void recordError(String ErrorInfo) {
		if (recordErrors) {
			this.lastError = ErrorInfo;
		}
	}

	/**
	 * Passing true picks readDb and false picks writeDb; openDatabases always sets the two handles
	 * together.
	 */
	private SQLiteDatabase getDatabase(boolean reading) {
		return reading ? this.readDb : this.writeDb;
	}

	/**
	 * Opens the named database file and fills it on first creation. isPublic is true only when the
	 * name equals "public", and it decides which asset script runs.
	 */
	public final class DbOpenHelper extends SQLiteOpenHelper {

		private Context appContext = null;
		boolean isPublic = false;

		public DbOpenHelper(Context paramContext, String paramString,
				int paramInt) {
			super(paramContext, paramString, null, paramInt);
			if (paramString.equals("public")) {
				this.isPublic = true;
			} else {
				this.isPublic = false;
			}
			this.appContext = paramContext;
		}

		private boolean createTables(SQLiteDatabase paramSQLiteDatabase) {
			// Builds the shared column list once: an autoincrement _id, then ext1–ext10
			// varchar(500), ext11–ext20 blob and ext21–ext40 varchar(1000). SQLite keeps each
			// value in the type it was given, so integers written to the blob columns stay
			// integers.
			StringBuilder localStringBuilder1 = new StringBuilder()
					.append("`_id` integer PRIMARY KEY AUTOINCREMENT COLLATE BINARY,");
			localStringBuilder1
					.append("`ext1` varchar(500),`ext2` varchar(500),`ext3` varchar(500),`ext4` varchar(500),`ext5` varchar(500),`ext6` varchar(500),`ext7` varchar(500),`ext8` varchar(500),`ext9` varchar(500),`ext10` varchar(500),");
			localStringBuilder1
					.append("`ext11` blob,`ext12` blob,`ext13` blob,`ext14` blob,`ext15` blob,`ext16` blob,`ext17` blob,`ext18` blob,`ext19` blob,`ext20` blob,");
			localStringBuilder1
					.append("`ext21` varchar(1000),`ext22` varchar(1000),`ext23` varchar(1000),`ext24` varchar(1000),`ext25` varchar(1000),`ext26` varchar(1000),`ext27` varchar(1000),`ext28` varchar(1000),`ext29` varchar(1000),`ext30` varchar(1000),");
			localStringBuilder1
					.append("`ext31` varchar(1000),`ext32` varchar(1000),`ext33` varchar(1000),`ext34` varchar(1000),`ext35` varchar(1000),`ext36` varchar(1000),`ext37` varchar(1000),`ext38` varchar(1000),`ext39` varchar(1000),`ext40` varchar(1000)");
			localStringBuilder1.append(");");
			String str = localStringBuilder1.toString();
			try {
				// Android already wraps onCreate in a transaction, so this one is nested. If it
				// ends without success, the outer creation is kept from committing as well.
				paramSQLiteDatabase.beginTransaction();
				// Tables ext1_table_1 .. ext1_table_5 share the same generic column layout
				for (int i = 1; i <= 5; i++) {
					// IF NOT EXISTS leaves alone any table of the same name that the asset script
					// already made. For example, i=3 builds "CREATE TABLE IF NOT EXISTS
					// `ext1_table_3` (" followed by the column list.
					StringBuilder localStringBuilder2 = new StringBuilder()
							.append("CREATE TABLE IF NOT EXISTS `ext1_table_")
							.append(Integer.toString(i)).append("` (");
					paramSQLiteDatabase.execSQL(new StringBuilder().append(
							localStringBuilder2.toString()).append(str)
							.toString());
				}
				paramSQLiteDatabase.setTransactionSuccessful();
			} catch (Exception localException) {
				// The exception is only logged, and onCreate ignores the false result.
				AppLogs.logException(localException);
				return false;
			} finally {
				paramSQLiteDatabase.endTransaction();
			}
			return true;
		}

		@Override
		public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
			// The asset script runs first, so its definition wins for any table name the generic
			// loop also uses.
			runAssetScript(paramSQLiteDatabase);
			createTables(paramSQLiteDatabase);
		}

		/**
		 * Left empty, so raising dbVersion changes the stored version but no table.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
				int paramInt1, int paramInt2) {
		}

		/**
		 * Returns true only when every statement ran. It returns false when the asset cannot be
		 * opened or read, when its text is null, or when a statement fails; in the last case the
		 * script's transaction rolls back.
		 */
		private Boolean runAssetScript(SQLiteDatabase paramSQLiteDatabase) {
			InputStream localInputStream = null;
			AssetManager localAssetManager = this.appContext.getAssets();
			try {
				String str1 = MediaManager.getFilePath(
						MediaManager.MediaModel.AppAssetFile,
						this.isPublic ? "tempdata1" : "tempdata2");
				localInputStream = localAssetManager.open(str1);
				String str2 = TextUtils2.readStream(localInputStream);
				Boolean localBoolean = Boolean.valueOf(false);
				if (str2 != null) {
					// The text is split on every ';', so the script must not contain semicolons
					// inside literals or trigger bodies. String.split drops trailing empty pieces.
					String[] arrayOfString = str2.split(";");
					int i = arrayOfString.length;
					try {
						paramSQLiteDatabase.beginTransaction();
						// Runs the pieces in file order, and reaching the end commits and returns
						// true.
						for (int j = 0;; j++) {
							if (j >= i) {
								paramSQLiteDatabase.setTransactionSuccessful();
								localBoolean = Boolean.valueOf(true);
								return localBoolean;
							}
							String str3 = arrayOfString[j];
							paramSQLiteDatabase.execSQL(str3);
						}
					} catch (Exception localException2) {
						AppLogs.logException(localException2);
						return localBoolean;
					} finally {
						paramSQLiteDatabase.endTransaction();
					}
				}
			} catch (Exception localException1) {
				AppLogs.logException(localException1);
				return false;
			} finally {
				// The stream is closed on every path, and an error while closing is ignored.
				if (localInputStream != null) {
					try {
						localInputStream.close();
					} catch (IOException localIOException2) {
					}
				}
			}
			return false;
		}
	}

	/**
	 * Creates the helper only once and reopens the handles only while one of them is missing, so
	 * later calls reuse them. The first getWritableDatabase call triggers onCreate, and exceptions
	 * thrown while opening reach the caller.
	 */
	private Boolean openDatabases() {
		Boolean bool = Boolean.valueOf(false);
		if (this.helper == null)
			this.helper = new DbOpenHelper(this.context, this.dbName, dbVersion);
		if ((this.helper != null) && ((this.writeDb == null) || (this.readDb == null))) {
			this.writeDb = this.helper.getWritableDatabase();
			// getReadableDatabase normally returns the same object as getWritableDatabase unless
			// the database has to be opened read-only.
			this.readDb = this.helper.getReadableDatabase();
		}
		if ((this.writeDb != null) && (this.readDb != null)) {
			bool = Boolean.valueOf(true);
		} else {
			recordError("Sqlite helper error");
		}
		return bool;
	}

	/**
	 * Optional, since every data method opens the databases on its own.
	 */
	public final void open() {
		openDatabases();
	}

	/**
	 * Returns the new row id, or -1 when opening fails or the insert reports an error.
	 */
	public final long insert2(String paramString, ContentValues paramContentValues) {
		Boolean flag = openDatabases();
		long l = -1L;
		if (!flag.booleanValue()) {
			l = -1L;
		} else {
			l = getDatabase(false).insert(paramString, null, paramContentValues);
		}
		return l;
	}

	/**
	 * Works like insert2 but with INSERT OR REPLACE, so a row that clashes on a unique key is
	 * replaced. Returns the row id or -1.
	 */
	public final long replace2(String paramString, ContentValues paramContentValues) {
		Boolean flag = openDatabases();
		long l = -1L;
		if (!flag.booleanValue()) {
			l = -1L;
		} else {
			l = getDatabase(false).replace(paramString, null, paramContentValues);
		}
		return l;
	}

	/**
	 * Returns -1 if the database cannot be opened; otherwise returns the number of rows matched by
	 * the where clause and its ? arguments.
	 */
	public final int update2(String paramString1, ContentValues paramContentValues,
			String paramString2, String[] paramArrayOfString) {
		int i = 0;
		if (!openDatabases().booleanValue())
			return -1;
		i = getDatabase(false).update(paramString1, paramContentValues,
				paramString2, paramArrayOfString);
		return i;
	}

	/**
	 * Uses the same result rule as update2: -1 when the database cannot be opened, otherwise the
	 * number of rows deleted. A null where clause deletes every row.
	 */
	public final int delete2(String paramString1, String paramString2,
			String[] paramArrayOfString) {
		int i = 0;
		if (!openDatabases().booleanValue())
			return -1;
		i = getDatabase(false).delete(paramString1, paramString2,
				paramArrayOfString);
		return i;
	}

	public final Cursor query(String paramString1, String paramString2,
			String[] paramArrayOfString) {
		Cursor cursor = queryOrdered(paramString1, paramString2, paramArrayOfString,
				null);
		return cursor;
	}

	/**
	 * Selects all columns without DISTINCT, using paramString3 as ORDER BY, where null means no
	 * ordering. Returns null if opening fails or the query throws, and the caller must close any
	 * cursor it gets back.
	 */
	public final Cursor queryOrdered(String paramString1, String paramString2,
			String[] paramArrayOfString, String paramString3) {
		Cursor localCursor1 = null;
		if (!openDatabases()) {
			localCursor1 = null;
		} else {
			try {
				localCursor1 = getDatabase(true).queryWithFactory(null, false,
						paramString1, null, paramString2, paramArrayOfString,
						null, null, paramString3, null);
			} catch (Exception localException) {
				recordError(localException.getMessage());
				return null;
			}
		}

		return localCursor1;
	}

	/**
	 * Runs one statement that returns no rows. On failure it records the message and returns
	 * false.
	 */
	public final Boolean execSql(String paramString) {
		if (!openDatabases()) {
			return false;
		}
		try {
			getDatabase(false).execSQL(paramString);
			return true;
		} catch (Exception localException) {
			recordError(localException.getMessage());
			return false;
		}
	}
}
