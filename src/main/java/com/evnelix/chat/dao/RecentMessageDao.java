/*
 * Keeps one summary row per conversation partner in tab_recent_message, keyed by userid, in the
 * database of the user the singleton is bound to. save checks for a row with hasRecent, then
 * updates it or inserts a new one. The clear and update methods patch single columns of a row,
 * found by userid, or by msgID for the send state. getRecentMessages joins the rows with
 * tab_user_detial, attaches profile data, and sorts newest first with pinned conversations ahead.
 * The write methods are synchronized on the singleton, and the static lock guards only the switch
 * of instance between users.
 */
package com.evnelix.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.common.database.DbManager;
import com.evnelix.common.db.DbHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.user.model.UserInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class RecentMessageDao extends DbHelper {

	/**
	 * Cached DAO bound to the database of loginUsername. It is replaced when getInstance gets a
	 * different user id, and set to null if building it throws.
	 */
	private static RecentMessageDao instance = null;

	/**
	 * User id the cached instance was built for; null before the first call.
	 */
	private static String loginUsername = null;

	/**
	 * Serializes the check-and-replace in getInstance, so two threads cannot build instances for
	 * different users at the same moment.
	 */
	private static Lock lock = new ReentrantLock();

    /**
     * 获取RecentMessageDao单例
     */
	public static RecentMessageDao getInstance(String userid) {
		// A call with "a" and then "b" builds a new DAO over b's database, and a repeated call
		// with "b" returns the cached one. A null userid rebuilds on every call, because
		// loginUsername is then left null.
		lock.lock();
		try {
			if (instance == null || loginUsername == null
					|| !loginUsername.equals(userid)) {
				loginUsername = userid;
				instance = new RecentMessageDao(DbManager.getInstance()
						.getDatabase(userid), ApplicationBase.instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clears the cache, so this call returns null and the next call tries again; callers
			// have to handle the null.
			instance = null;
		}

		// The unlock runs after the catch, so an exception from getDatabase still releases the
		// lock and returns null.
		lock.unlock();
		return instance;
	}

	/**
	 * Only getInstance constructs instances; the helper gets the user's database and the
	 * application context.
	 */
	private RecentMessageDao(SQLiteDatabase defaultDatabase, Context context) {
		super(defaultDatabase, context);
	}

    /**
     * 添加一条消息到最近消息中
     */
    private synchronized boolean insert(RecentMessage message) {
		// Writes every column, including userid and flag, which update never touches. The result
		// is true only when the helper's insert result is positive.
		ContentValues values = new ContentValues();
		values.put("msgID", message.getMsgID());
		values.put("showName", message.getShowName());
		values.put("message", message.getMessage());
		values.put("commType", message.getCommType());
		values.put("state", message.getState());
		values.put("createTime", message.getCreateTime());
		values.put("distance", message.getDistance());
		values.put("userid", message.getUserid());
		values.put("newNum", message.getNewNum());
		values.put("flag", message.getFlag());
		long num = insert("tab_recent_message", values);
		return num > 0;
    }

    /**
     * 更新一条最近消息
     */
    private synchronized boolean update(RecentMessage message) {
		// Matches by userid, so the row's msgID, text, time, type, state and distance follow the
		// latest message, while userid and flag keep their stored values.
		ContentValues values = new ContentValues();
		values.put("msgID", message.getMsgID());
		values.put("showName", message.getShowName());
		values.put("message", message.getMessage());
		values.put("createTime", message.getCreateTime());
		values.put("commType", message.getCommType());
		values.put("state", message.getState());
		values.put("distance", message.getDistance());
		// A save with newNum 0 keeps a stored count of, say, 3 instead of zeroing it; clearNewNum
		// is what resets it.
		if (message.getNewNum() > 0) { // 有新消息时才更新newNum
			values.put("newNum", message.getNewNum());
		}
		int updateNum = update("tab_recent_message", values, "userid=?",
				new String[] { message.getUserid() });
		return !(updateNum <= 0);
    }

	/**
	 * 清空聊天记录
	 */
    public final synchronized boolean clearMessage(String userId) {
		// Keeps the row, so the conversation stays listed, and blanks the preview text, sets
		// distance to -1 and the unread count to 0. Returns false when no row has that userid.
		ContentValues values = new ContentValues();
		values.put("message", "");
		values.put("distance", -1);
		values.put("newNum", 0);
		return update("tab_recent_message", values, "userid=?",
				new String[] { userId }) > 0;
    }

	/**
	 * 清空聊天记录,并删除
	 */
    public final synchronized boolean clearAndRemove(String userId) {
		ContentValues values = new ContentValues();
		values.put("message", "");
		values.put("distance", -1);
		values.put("newNum", 0);
		// Returns delete's result: true only when a row with this userid was removed.
		return delete(userId);
    }

	/**
	 * 清空新消息条数
	 */
    public final synchronized boolean clearNewNum(String userId) {
		ContentValues values = new ContentValues();
		// Zeroes the count that getTotalNewNum and getNewNumExcept add up; false when no row
		// matches.
		values.put("newNum", 0);
		return update("tab_recent_message", values, "userid=?",
				new String[] { userId }) > 0;
    }

	/** 根据userId,更新距离 */
    public final synchronized boolean updateDistance(String userId, String distance) {
		ContentValues values = new ContentValues();
		// Stores the distance as the given String, in the same column that save fills from a
		// double.
		values.put("distance", distance);
		return update("tab_recent_message", values, "userid=?",
				new String[] { userId }) > 0;
    }
	/** 根据msgID,更新发送状态 */
    public final synchronized boolean updateState(String messageId, int state) {
    	AppLogs.Warn("testuser", "msgID:" + messageId);
    	AppLogs.Warn("testuser", "state:" + state);
		// Unlike the other updates this matches by msgID, so it reaches only the row whose latest
		// message has that id. Once save has replaced msgID with a newer message, a state change
		// for the older id updates nothing and returns false.
		ContentValues values = new ContentValues();
		values.put("state", state);
		return update("tab_recent_message", values, "msgID=?",
				new String[] { messageId }) > 0;
    }
    
	/** 根据userId,更新标记 */
    public final synchronized boolean updateFlag(String userId, int flag) {
		ContentValues values = new ContentValues();
		// getRecentMessages lists only rows whose flag is 0, so any other value hides the
		// conversation without deleting its row.
		values.put("flag", flag);
		return update("tab_recent_message", values, "userid=?",
				new String[] { userId }) > 0;
    }
    
	/**
	 * 添加或者更新一条最近消息
	 */
	public final synchronized boolean save(RecentMessage message) {
		// hasRecent answers false for a blank userid, so such a message always takes the insert
		// path.
		if (hasRecent(message.getUserid())) {
			return update(message);
		}
		return insert(message);
	}

	/**
	 * 删除一条最近消息
	 */
	public final synchronized boolean delete(String userId) {
		// Removes every row with this userid; true when at least one was deleted.
		return delete("tab_recent_message", "userid=?", new String[] { userId }) > 0;
	}

	/**
	 * 获取最近消息中的所有新消息条数
	 */
	public final int getTotalNewNum() {
		Cursor cursor = null;
		try {
			// The aggregate yields a single row read through the alias num. Any exception is
			// printed and the method returns 0.
			cursor = rawQuery("SELECT sum(newNum) as num FROM tab_recent_message", null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("num"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(cursor!=null){
			cursor.close();
			}
		}

		return 0;
	}

	/** 获取最近消息中的所有新消息条数，除去某一个 */
    public final int getNewNumExcept(String userId) {
		Cursor cursor = null;
		try {
			// String.valueOf turns a null userId into the text "null", so the query then compares
			// against that text instead of skipping the filter.
			cursor = rawQuery(
					"SELECT sum(newNum) as num FROM tab_recent_message where userid!=?",
					new String[] { String.valueOf(userId) });
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("num"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
	    }finally{
	    	if(cursor!=null){
			cursor.close();
	    }
	    }

	    return 0;
    }

	/**
	 * 判断一条最近消息是否存在
	 */
	private boolean hasRecent(String userid) {
		// A blank id counts as absent, and no query is run.
		if (ConstellationUtils.isBlank(userid)) {
			return false;
		}
		Cursor cursor = null;
		try {
			// limit 1 is enough because only existence matters; finally closes the cursor on every
			// path.
			cursor = rawQuery(
					"select * from tab_recent_message where userid = ? limit 1",
					new String[] { userid });
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					return true;
				}
			}
		} catch (Exception e) {
			if(cursor!=null){
			cursor.close();
			}
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 得到所有的最近消息记录
	 */
	public final synchronized LinkedList<RecentMessage> getRecentMessages() {
		LinkedList<RecentMessage> list = new LinkedList<RecentMessage>();
		// The left join keeps conversations that have no tab_user_detial row; for them the
		// username, nickname, avatar, is_msg_top and vip_level columns come back null. flag=0
		// leaves out hidden rows.
		Cursor cursor = rawQuery(
				"SELECT a.*,b.username, b.nickname, b.avatar,b.is_msg_top,b.vip_level from tab_recent_message a left join tab_user_detial b on a.userid=b.userid " 
				+" where a.flag=0", null);

		while (cursor != null && cursor.moveToNext()) {
			String from_userid = cursor.getString(cursor
					.getColumnIndex("userid"));
			String from_showname = cursor.getString(cursor
					.getColumnIndex("showName"));
			String msg_id = cursor.getString(cursor.getColumnIndex("msgID"));
			long time = cursor.getLong(cursor.getColumnIndex("createTime"));
			int newnum = cursor.getInt(cursor.getColumnIndex("newNum"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			int commtype = cursor.getInt(cursor.getColumnIndex("commType"));
			int state = cursor.getInt(cursor.getColumnIndex("state"));
			double distance = cursor
					.getDouble(cursor.getColumnIndex("distance"));
			int flag = cursor.getInt(cursor.getColumnIndex("flag"));
			String nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));
			String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
			String username = cursor.getString(cursor
					.getColumnIndex("username"));
			String is_msg_top = cursor.getString(cursor
					.getColumnIndex("is_msg_top"));
			String vip_level = cursor.getString(cursor.getColumnIndex("vip_level"));

			// Profile data is attached only when a joined username is present. Without it
			// getShowName falls back to the stored showName, and the pin comparator returns 0 for
			// any pair that includes the entry.
			RecentMessage t = new RecentMessage(msg_id, message, from_userid,
					from_showname, newnum, time, commtype, distance, state);
			if (!ConstellationUtils.isBlank(username)) {
				UserInfo userinfo = new UserInfo();
				userinfo.setUserid(from_userid);
				userinfo.setUsername(username);
				userinfo.setAvatar(avatar);
				userinfo.setNickname(nickname);
				userinfo.setIs_msg_top(is_msg_top);
				userinfo.setVip_level(vip_level);
				t.setUserInfo(userinfo);

			}
			// The constructor takes no flag, so it is set here; the where clause makes it 0 for
			// every listed row.
			t.setFlag(flag);

			list.add(t);
		}
		if(cursor!=null) {
			cursor.close();
		}
		if( list.size()>0){
			// 先按时间排序，再把置顶的排在前面
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(list);
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			// Collections.sort is stable, so this pass moves higher is_msg_top values ahead and
			// keeps the newest-first order among equal values. With times 300, 200, 100 and tops
			// 0, 1, 0 the result is 200, 300, 100.
			try {
				Collections.sort(list, new Comparator() {
					@Override
					public int compare(Object object1,
									   Object object2) {
						RecentMessage entity1 = (RecentMessage) object1;
						RecentMessage entity2 = (RecentMessage) object2;
						int result = 0;
						if(entity1.getUserInfo()!=null
								&&entity2.getUserInfo()!=null){
							// A blank value is written back as "0" on the shared UserInfo, so both
							// the parse below and later readers see 0.
							if(ConstellationUtils.isBlank(entity1.getUserInfo().getIs_msg_top())){
								entity1.getUserInfo().setIs_msg_top("0");
							}
							if(ConstellationUtils.isBlank(entity2.getUserInfo().getIs_msg_top())){
								entity2.getUserInfo().setIs_msg_top("0");
							}
							int msg_top1 =ConstellationUtils.safeParseInt(entity1.getUserInfo().getIs_msg_top());
							int msg_top2 = ConstellationUtils.safeParseInt(entity2.getUserInfo().getIs_msg_top());
							// The higher value sorts first: top 1 against 0 gives -1, which places
							// the pinned entry ahead.
							if( msg_top1>msg_top2){
								result=-1;
							}else if(msg_top2>msg_top1){
								result=1;
							}
						}
						return result;
					}
				});
			}catch (Exception ex){

			}
		}

		return list;
	}

}
