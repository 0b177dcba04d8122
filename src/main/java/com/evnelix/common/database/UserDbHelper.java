/*
 * Creates and migrates a separate SQLite database file for each login name. getHelper caches one
 * helper per name. The platform's SQLiteOpenHelper calls onCreate when the file is new and
 * onUpgrade when the file's stored version is below DATABASE_VERSION. onCreate builds the current
 * schema in one pass, while onUpgrade replays numbered steps so that an older file reaches the
 * same tables and columns.
 */
package com.evnelix.common.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class UserDbHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper stores this number in the file, and raising it triggers onUpgrade on
	 * existing files; each raise needs a matching oldVersion step there and the same change in
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 28;
	private static Map<String, UserDbHelper> helpers = new HashMap<String, UserDbHelper>();

	/**
	 * Synchronized on the class so that concurrent first calls for one name share a single helper,
	 * and through it a single open database.
	 */
	public synchronized static UserDbHelper getHelper(Context context, String loginUserName) {
		if (helpers.get(loginUserName) == null) {
			UserDbHelper instant = new UserDbHelper(context, loginUserName);
			helpers.put(loginUserName, instant);
		}
		return helpers.get(loginUserName);
	}

	private UserDbHelper(Context context, String loginUserName) {
		// The file name is the login name plus a suffix, so the name "u1" opens "u1_users.db"; the
		// null factory gives the default cursors.
		super(context, loginUserName + "_users.db" , null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) throws SQLException {
		// 聊天消息存储到表
	    db.execSQL("drop table if exists tab_message;");
		// Runs right after the drop, so a fresh file always gets tab_message with this column
		// list. The CREATE statements in onCreate already list every column name that onUpgrade
		// later adds by ALTER, so a new file never needs an upgrade step.
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_message " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "msgID text,"
				+ "showName text," + // 昵称
				"state INTEGER," +
				"commType INTEGER," + "body text," + "distance text," + "createTime text," + "msgSendType text,"
				+ "localFileName text," +  // 本地资源文件名字
				"fileLength INTEGER," + 
				"fromUserid text," + 
				"toUserid text," + 
				"ack INTEGER," + 
				"extraCoin text," +
				"flowerNumber INTEGER DEFAULT 0," +
				"ackTime text);");
		// 聊天会话
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_recent_message " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "msgID text," + "showName text," + "newNum INTEGER,"
				  + "message text," + "commType INTEGER,"
				+ "state INTEGER," + "distance text," + "createTime text," + "userid text," + "flag INTEGER default 0);");

		// 离线用户信息存储表
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_detial " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid text," + "username text," + "mobile text," + "province text," + "city text," + "online text,"
				+ "isdnd text," + "avatar text," + "avatar_large text,"
				+ "nickname text," 
				+ "remarkName text," 
				+ "birthday text,age text,"
				+ "constellation text," + "gender text," + "assess text,"+"signsound text," + "signtext text," + "avatarstatus text,"
				+ "mobilestatus text," + "signsoundstatus text," + "soundsign_praised text,"+ "soundsignpraise text,"+"glod text," 
				+ "experience text,"
				+ "nextexperience text," + "charm text," + "level text," + "followers text," + "following text,"
				+ "flower text,"
				+ "praise text," + "pictrues text," + "distance text," 
				+ "lastlogin text," 
				+ "job text," 
				+ "hobby text," 
				+ "voice_value text," 
				+ "cdr_time text," 
				+ "gift_num text,"
				+ "tuhao_value text," 
				+ "goddess text,"
				+ "star_level text," 
				+ "allow_call text,"
				+ "tuhao_honor text," 
				+ "charm_honor text," 
				+ "receive_pictrue text,"
				+ "vip_level text," 
				+ "msg_style text," 
				+ "medal_img text," 
				+ "isvoice text," 
				+ "is_show_ta text,"
				+ "is_black text,"
				+ "isvideo text," 
				+ "goldcoin text," 
				+ "videocoin text," 
                + "is_msg_top text DEFAULT '0',"
                + "video_mode text DEFAULT '0',"
                + "avatar_verify text,"
                + "signsoundtime text,"
                + "friendly text," 
                + "cdr text," 
                + "fri_name text," 
                + "next_friendly text,"
                + "next_fri_name text);");

		// 黑名单管理表
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_black " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid text," + "datetime text);");
		// 好友管理表
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_friend " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid text," + "follow text," + "fromdate text,todate text);");
		// 附近用户 存储
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_nearlist " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid text);");
		// 登录信息存储用户信息
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_login " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "loginUserName text," + "userCountry text," + "userPassword text,"
				+ "token text," + "usersig text,"
				+ "userid text,"+ "isblank text," + "gender text,"
				+ "avatar text," + "userloginTime text);");
		// 通话权限
		db.execSQL("CREATE TABLE IF NOT EXISTS call_right " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "userid text,"
				+ "right INTEGER DEFAULT 1," + "ifFlicked INTEGER DEFAULT 0);");
		// 消息记录数
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_message_count " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "messageid text);");
		
		// 用户消息屏蔽 
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_msg_config " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "userid text,"+ "islock text," + "unlockNum text);");
		

		// Same definition as the version 8 upgrade step, so fresh and upgraded files end up with
		// matching UserBehavior tables.
		db.execSQL("CREATE TABLE UserBehavior (" +
			    "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
			    "toUserId varchar(255) NOT NULL, " +
			    "inputWay integer DEFAULT 0, " +
			    "draft text)");
		// The unique index allows at most one UserBehavior row per toUserId, so a second insert
		// with the same value violates the constraint.
		db.execSQL("CREATE UNIQUE INDEX toUserId_index ON UserBehavior (toUserId);");

		// Same column list as the version 9 upgrade step, watch_honor and watch_img included.
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_guard " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid text," + "avatar text," + "username text,"
				+ "nickname text," + "watch_honor text," + "watch_img text,"
				 + "friendly text," 
				 + "is_angel text," 
				 + "relation_userid text);");

        // fileUrl must be non-null, and downloadId is -1 whenever an insert leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloads (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "fileUrl text not null," +
                "filePath text," +
                "downloadId integer default -1);");
        // Unique on fileUrl, so each URL has at most one downloads row.
        db.execSQL("CREATE UNIQUE INDEX fileUrl_index ON downloads (fileUrl);");

		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_task " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "taskType text," + "taskUploadPath text,"
				+ "isSoundTask INTEGER,"
				+ "isFirstBlog INTEGER,"
				+ "soundTime text,"
				+ "startTime text,"
				+ "taskUploadCount INTEGER);");
		
		// 任务中帖子存储表
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_task_blog " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "taskBlogId text);");
		
		// 启动广告
		db.execSQL("CREATE TABLE IF NOT EXISTS adinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"id VARCHAR,url VARCHAR,duration VARCHAR,type VARCHAR,"
				+"content VARCHAR,failtime VARCHAR"
				+");");
		
		// Same statement as the version 23 upgrade step.
		db.execSQL("CREATE TABLE IF NOT EXISTS txcall_cdr_log " 
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "messageid text," + "call_type text," 
				+ "from1 text," + "to1 text," 
				+ "invite_times text,"	+ "timestart text," 
				+ "timeclose text,"+ "from_nets text," 
				+ "to_nets text," + "hangup text,"
				+ "close_reason text," + "up_type text);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException {

		// Each step tests only oldVersion and none returns early, so an upgrade runs every later
		// step in ascending order. From version 20, the steps for 21 through 28 run; from version
		// 1, all 27 steps run.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE call_right ADD ifFlicked Integer DEFAULT (0)");
		}
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE tab_recent_message ADD state Integer DEFAULT (0)");
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE tab_user_detial ADD goldcoin text");
		}
		// SQLite's ALTER TABLE ADD takes one column per statement, so each new column below gets
		// its own execSQL call.
		if (oldVersion < 5) {

			// 消息记录数
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_message_count " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "messageid text);");
			
			db.execSQL("ALTER TABLE tab_user_detial ADD hobby text"); // 兴趣爱好

			db.execSQL("ALTER TABLE tab_user_detial ADD job text"); // 职业

			db.execSQL("ALTER TABLE tab_user_detial ADD gift_num text"); // 收到礼物

			db.execSQL("ALTER TABLE tab_user_detial ADD tuhao_value text"); // 土豪值

			db.execSQL("ALTER TABLE tab_user_detial ADD star_level text"); // 明星等级

			db.execSQL("ALTER TABLE tab_user_detial ADD voice_value text"); // 声音值

			db.execSQL("ALTER TABLE tab_user_detial ADD cdr_time text"); // 接通率

			db.execSQL("ALTER TABLE tab_user_login ADD gender text"); // 性别
			db.execSQL("ALTER TABLE tab_user_login ADD avatar text"); // 头像
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE tab_user_detial ADD allow_call text"); 
		}
		if (oldVersion < 7) {
			// 消息屏蔽
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_msg_config " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "userid text,"+ "islock text," + "unlockNum text);");
			
		}
		// Builds the same UserBehavior table and unique toUserId index that onCreate builds.
		if (oldVersion < 8) {
			//用户输入行为缓存、草稿
			db.execSQL("CREATE TABLE UserBehavior (" +
				    "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
				    "toUserId varchar(255) NOT NULL, " +
				    "inputWay integer DEFAULT 0, " +
				    "draft text)");
			
			db.execSQL("CREATE UNIQUE INDEX toUserId_index ON UserBehavior (toUserId);");
		}
		if(oldVersion < 9){
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_guard " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "userid text," + "avatar text," + "username text,"
					+ "nickname text," + "watch_honor text,"
					+ "watch_img text," + "friendly text,"+ "is_angel text," + "relation_userid text);");
		}
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE tab_user_detial ADD tuhao_honor text"); // 土豪等级
			db.execSQL("ALTER TABLE tab_user_detial ADD charm_honor text"); // 魅力等级
			db.execSQL("ALTER TABLE tab_user_detial ADD receive_pictrue text"); // 收到礼物图片地址
		}
		// Adds the downloads table with the same unique fileUrl index as onCreate, then two
		// tab_user_detial columns.
		if(oldVersion < 11){
            db.execSQL("CREATE TABLE IF NOT EXISTS downloads (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "fileUrl text not null," +
                    "filePath text," +
                    "downloadId integer default -1);");
            db.execSQL("CREATE UNIQUE INDEX fileUrl_index ON downloads (fileUrl);");
            db.execSQL("ALTER TABLE tab_user_detial ADD vip_level text");
            db.execSQL("ALTER TABLE tab_user_detial ADD avatar_verify text"); //   Icon认证 
		}
		if(oldVersion < 12){
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_task " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "taskType text," + "taskUploadPath text,"
					+ "isSoundTask INTEGER,"
					+ "isFirstBlog INTEGER,"
					+ "soundTime text,"
					+ "startTime text,"
					+ "taskUploadCount INTEGER);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_task_blog " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "taskBlogId text);");
		}
		if(oldVersion < 13){
			db.execSQL("ALTER TABLE tab_user_detial ADD msg_style text"); //  消息样式
			db.execSQL("ALTER TABLE tab_user_detial ADD medal_img text"); //  奖章
		}
		if(oldVersion < 14){
			db.execSQL("CREATE TABLE IF NOT EXISTS adinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"id VARCHAR,url VARCHAR,duration VARCHAR,type VARCHAR,"
					+"content VARCHAR,failtime VARCHAR"
					+");");
		}
		if(oldVersion < 15){
			db.execSQL("ALTER TABLE tab_message ADD extraCoin text");
		}
		if(oldVersion < 16){
			db.execSQL("ALTER TABLE tab_user_detial ADD videocoin text");
		}
		if(oldVersion < 17){
			db.execSQL("ALTER TABLE tab_user_detial ADD isvoice text");
			db.execSQL("ALTER TABLE tab_user_detial ADD isvideo text");
			
		}
		
		if(oldVersion < 18){
			db.execSQL("ALTER TABLE tab_user_detial ADD is_show_ta text");
		}
		
		if(oldVersion < 19){
			// SQLite fills the '0' default into every existing row when the column is added, so
			// rows saved before version 19 read is_msg_top as '0' rather than null.
			db.execSQL("ALTER TABLE tab_user_detial ADD is_msg_top text DEFAULT '0' ");
		}
		if(oldVersion < 20){
			db.execSQL("ALTER TABLE tab_user_detial ADD soundsign_praised text DEFAULT '0' ");
			db.execSQL("ALTER TABLE tab_user_detial ADD soundsignpraise text DEFAULT '0' ");
		}
		if (oldVersion < 21) {
			db.execSQL("ALTER TABLE tab_user_detial ADD assess text DEFAULT '0' ");
		}
		if(oldVersion < 22){
			// The ALTERs apply only to a tab_user_guard that existed before this upgrade. When
			// oldVersion is below 9, the table was created earlier in this same pass by the
			// version 9 step, whose statement already lists watch_honor and watch_img.
			if (oldVersion >= 9) {
				db.execSQL("ALTER TABLE tab_user_guard ADD watch_honor text");
				db.execSQL("ALTER TABLE tab_user_guard ADD watch_img text");
			}
			db.execSQL("ALTER TABLE tab_user_detial ADD is_black text");
		}
		if(oldVersion < 23){
			db.execSQL("CREATE TABLE IF NOT EXISTS txcall_cdr_log " 
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "messageid text," + "call_type text," 
					+ "from1 text," + "to1 text," 
					+ "invite_times text,"	+ "timestart text," 
					+ "timeclose text,"+ "from_nets text," 
					+ "to_nets text," + "hangup text,"
					+ "close_reason text," + "up_type text);");
		}
		if (oldVersion < 24) {
			db.execSQL("ALTER TABLE tab_user_detial ADD video_mode text DEFAULT '0' ");
		}
		if (oldVersion < 25) {
			db.execSQL("ALTER TABLE tab_user_detial ADD goddess text DEFAULT '0' ");
		}
		if(oldVersion < 26){
			// Existing rows read these four columns as empty strings rather than null.
			db.execSQL("ALTER TABLE tab_user_detial ADD friendly text DEFAULT '' ");
			db.execSQL("ALTER TABLE tab_user_detial ADD fri_name text DEFAULT '' ");
			db.execSQL("ALTER TABLE tab_user_detial ADD next_friendly text DEFAULT '' ");
			db.execSQL("ALTER TABLE tab_user_detial ADD next_fri_name text DEFAULT '' ");
		}
		if(oldVersion < 27){
			// usersig has no default, so rows saved before version 27 hold null in it.
			db.execSQL("ALTER TABLE tab_user_login ADD usersig text");
		}
		if(oldVersion < 28){
			// This is the last step and matches DATABASE_VERSION 28, so any further step also
			// needs the constant raised.
			db.execSQL("ALTER TABLE tab_user_detial ADD cdr text");
		}
	}
}
