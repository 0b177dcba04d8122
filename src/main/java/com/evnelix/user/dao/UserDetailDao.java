/*
 * Keeps one shared DAO bound to the SQLite database that DbManager returns for a user id, and maps
 * UserInfo objects onto rows of tab_user_detial keyed by userid. Callers get the object through
 * getInstance, which rebuilds it whenever that user id resolves to a different database. Reads and
 * writes go through the insert, update and query helpers inherited from DbHelper. insert writes a
 * full row, while updateFull, updateBrief, updatePictrues and updatePraise overwrite chosen
 * columns of the row whose userid matches. Data methods are synchronized on the instance, so calls
 * on one instance run one at a time; the static lock only guards creating and replacing the
 * instance.
 */
package com.evnelix.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.db.DbHelper;
import com.evnelix.common.database.DbManager;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.user.model.UserInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类名：UserDetailDao
 */
public final class UserDetailDao extends DbHelper
{
	/**
	 * Shared instance, replaced whenever getInstance sees a different database. Callers that kept
	 * an older reference go on using the old database.
	 */
	public static UserDetailDao instance = null;

	/** 环境锁 */
	public static Lock lock = new ReentrantLock();

	/**
	 * 
	 * @param user_id
	 * @return UserDetailDao 返回类型  
	 */
	public static UserDetailDao getInstance(String user_id)
	{
		// The static lock makes the check-and-replace below one step, so two threads asking at the
		// same time do not each build their own instance.
		lock.lock();
		try
		{
			// The comparison is by reference: the instance is kept only while DbManager hands back
			// the very same SQLiteDatabase object. For example, after asking for user A and then
			// user B, B's database is a different object, so a new instance bound to it replaces
			// the old one.
			if (instance == null)
			{
				instance = new UserDetailDao(DbManager.getInstance().getDatabase(user_id), ApplicationBase.instance);
			}
			else if (instance.database != DbManager.getInstance().getDatabase(user_id))
			{
				// 如果当前数据库不是打开的数据库，则重新打开一个新的数据库
				instance = new UserDetailDao(DbManager.getInstance().getDatabase(user_id), ApplicationBase.instance);
			}
		}
		catch (Exception e)
		{
			// Any failure while getting the database leaves the shared instance null, so callers
			// must check the return value for null; the next call starts again from scratch.
			e.printStackTrace();
			instance = null;
		}

		lock.unlock();
		return instance;
	}

	/**
	 * Private, so instances come only from getInstance; the database passed here becomes the
	 * inherited database field that getInstance compares against.
	 */
	private UserDetailDao(SQLiteDatabase database, Context context)
	{
		super(database, context);
	}

	/**
	 * 创建个人信息
	 * 
	 * @param userInfo
	 * @return
	 */
	public synchronized boolean insert(UserInfo userInfo)
	{
		// Builds the row from the UserInfo fields. The plain puts store whatever the getter
		// returns, null included; the optional columns further down are added only when not blank,
		// so otherwise the table's default applies to them.
		ContentValues cv = new ContentValues();
		cv.put("userid", userInfo.getUserid());
		cv.put("username", userInfo.getUsername());
		cv.put("province", userInfo.getProvince());
		cv.put("city", userInfo.getCity());
		cv.put("online", userInfo.getOnline());
		cv.put("isdnd", userInfo.getIsdnd());
		cv.put("avatar", userInfo.getAvatar());
		cv.put("vip_level", userInfo.getVip_level());
		cv.put("avatar_large", userInfo.getAvatar_large());
		cv.put("nickname", userInfo.getNickname());
		cv.put("birthday", userInfo.getBirthday());
		cv.put("age", userInfo.getAge());
		cv.put("constellation", userInfo.getConstellation());
		cv.put("gender", userInfo.getGender());
		cv.put("signsound", userInfo.getSignsound());
		cv.put("signsoundtime", userInfo.getSignsoundtime());
		cv.put("signtext", userInfo.getSigntext());
		cv.put("avatarstatus", userInfo.getAvatarstatus());
		cv.put("mobilestatus", userInfo.getMobilestatus());
		cv.put("signsoundstatus", userInfo.getSignsoundstatus());
		cv.put("glod", userInfo.getGlod());
		cv.put("experience", userInfo.getExperience());
		cv.put("nextexperience", userInfo.getNextexperience());
		cv.put("charm", userInfo.getCharm());
		cv.put("level", userInfo.getLevel());
		cv.put("followers", userInfo.getFollowers());
		cv.put("following", userInfo.getFollowing());
		cv.put("flower", userInfo.getFlower());
		cv.put("praise", userInfo.getPraise());
		cv.put("pictrues", userInfo.getPictrues());
		cv.put("distance", userInfo.getDistance());
		cv.put("job", userInfo.getJob());
		cv.put("gift_num", userInfo.getGift_num());
		cv.put("hobby", userInfo.getHobby());
		cv.put("tuhao_value", userInfo.getTuhao_value());
		cv.put("goddess", userInfo.getGoddess());
		cv.put("star_level", userInfo.getStar_level());
		cv.put("voice_value", userInfo.getVoice_value());
		cv.put("avatar_verify", userInfo.getAvatar_verify());
		cv.put("friendly", userInfo.getFriendly());
		cv.put("fri_name", userInfo.getFriName());
		cv.put("next_friendly", userInfo.getNextFriendly());
		cv.put("next_fri_name", userInfo.getNextFriName());
		// Optional columns are included only when ConstellationUtils.isBlank reports the value is
		// not blank.
		if (!ConstellationUtils.isBlank(userInfo.getGoldcoin()))
		{
			cv.put("goldcoin", userInfo.getGoldcoin());// 金币数
		}
		if (!ConstellationUtils.isBlank(userInfo.getCdr()))
		{
			cv.put("cdr", userInfo.getCdr());
		}
		if (!ConstellationUtils.isBlank(userInfo.getAssess()))
		{
			cv.put("assess", userInfo.getAssess());// 评论数
		}
		if (!ConstellationUtils.isBlank(userInfo.getVideocoin()))
		{
			cv.put("videocoin", userInfo.getVideocoin());
		}
		if (!ConstellationUtils.isBlank(userInfo.getAssess()))
		{
			cv.put("assess", userInfo.getAssess());// 评论数
		}
		if (!ConstellationUtils.isBlank(userInfo.getIs_msg_top()))
		{
			cv.put("is_msg_top", userInfo.getIs_msg_top());
		}
		if (!ConstellationUtils.isBlank(userInfo.getVideo_mode()))
		{
			cv.put("video_mode", userInfo.getVideo_mode());
		}
		if (!ConstellationUtils.isBlank(userInfo.getCheck_voice()))
		{
			// Column and getter names differ here: getCheck_voice fills isvoice, and
			// getCheck_video below fills isvideo.
			cv.put("isvoice", userInfo.getCheck_voice());
		}
		if (!ConstellationUtils.isBlank(userInfo.getIs_show_ta()))
		{
			cv.put("is_show_ta", userInfo.getIs_show_ta());
		}
		if (!ConstellationUtils.isBlank(userInfo.getIs_black()))
		{
			cv.put("is_black", userInfo.getIs_black());
		}
		if (!ConstellationUtils.isBlank(userInfo.getCheck_video()))
		{
			cv.put("isvideo", userInfo.getCheck_video());
		}
		// Only the first medal id in the list is stored in medal_img; a null or empty list leaves
		// the column out.
		if(userInfo.getMedal_id() != null && userInfo.getMedal_id().size() > 0){
			cv.put("medal_img", userInfo.getMedal_id().get(0));
		}
		cv.put("msg_style", userInfo.getMsg_style());
		// Only a positive result from the inherited insert counts as success, so a failed insert
		// returns false.
		long result = insert("tab_user_detial", cv);
		return result > 0;
	}

	/**
	 * 更新个人信息
	 * 
	 * @param userInfo
	 * @return
	 */
	public synchronized boolean updateFull(UserInfo userInfo)
	{
		// The identity fields below (username, gender, nickname, birthday, avatar_large,
		// vip_level) are written only when not blank, so a partly filled UserInfo keeps the stored
		// values for them.
		ContentValues cv = new ContentValues();

		if (!ConstellationUtils.isBlank(userInfo.getUsername()))
		{
			cv.put("username", userInfo.getUsername());
		}
		if (!ConstellationUtils.isBlank(userInfo.getGender()))
		{
			cv.put("gender", userInfo.getGender());
		}
		if (!ConstellationUtils.isBlank(userInfo.getNickname()))
		{
			cv.put("nickname", userInfo.getNickname());
		}
		if (!ConstellationUtils.isBlank(userInfo.getBirthday()))
		{
			cv.put("birthday", userInfo.getBirthday());
		}
		if (!ConstellationUtils.isBlank(userInfo.getAvatar_large()))
		{
			cv.put("avatar_large", userInfo.getAvatar_large());
		}
		if (!ConstellationUtils.isBlank(userInfo.getVip_level()))
		{
			cv.put("vip_level", userInfo.getVip_level());
		}
		ConstellationUtils.isBlank(userInfo.getUsername());
		// From here on, columns are written unconditionally, so a null from a getter clears the
		// stored value in that column.
		cv.put("province", userInfo.getProvince());
		cv.put("city", userInfo.getCity());
		cv.put("online", userInfo.getOnline());
		cv.put("isdnd", userInfo.getIsdnd());
		cv.put("avatar", userInfo.getAvatar());
		cv.put("age", userInfo.getAge());
		cv.put("constellation", userInfo.getConstellation());
		cv.put("signsound", userInfo.getSignsound());
		cv.put("signtext", userInfo.getSigntext());
		cv.put("avatarstatus", userInfo.getAvatarstatus());
		cv.put("mobilestatus", userInfo.getMobilestatus());
		cv.put("signsoundstatus", userInfo.getSignsoundstatus());
		cv.put("glod", userInfo.getGlod());
		cv.put("experience", userInfo.getExperience());
		cv.put("nextexperience", userInfo.getNextexperience());
		cv.put("charm", userInfo.getCharm());
		cv.put("level", userInfo.getLevel());
		cv.put("followers", userInfo.getFollowers());
		cv.put("following", userInfo.getFollowing());
		cv.put("flower", userInfo.getFlower());
		cv.put("praise", userInfo.getPraise());
		cv.put("pictrues", userInfo.getPictrues());
		cv.put("distance", userInfo.getDistance());
		cv.put("signsoundtime", userInfo.getSignsoundtime());
		cv.put("job", userInfo.getJob());
		cv.put("gift_num", userInfo.getGift_num());
		cv.put("hobby", userInfo.getHobby());
		cv.put("tuhao_value", userInfo.getTuhao_value());
		cv.put("goddess", userInfo.getGoddess());
		cv.put("star_level", userInfo.getStar_level());
		cv.put("voice_value", userInfo.getVoice_value());
		cv.put("avatar_verify", userInfo.getAvatar_verify());
		cv.put("friendly", userInfo.getFriendly());
		cv.put("fri_name", userInfo.getFriName());
		cv.put("next_friendly", userInfo.getNextFriendly());
		cv.put("next_fri_name", userInfo.getNextFriName());

		// Same optional-column rule as in insert: each of these is written only when not blank and
		// otherwise keeps its stored value.
		if (!ConstellationUtils.isBlank(userInfo.getGoldcoin()))
		{
			cv.put("goldcoin", userInfo.getGoldcoin());
		}
		if (!ConstellationUtils.isBlank(userInfo.getCdr()))
		{
			cv.put("cdr", userInfo.getCdr());
		}
		if (!ConstellationUtils.isBlank(userInfo.getAssess()))
		{
			cv.put("assess", userInfo.getAssess());
		}
		if (!ConstellationUtils.isBlank(userInfo.getIs_msg_top()))
		{
			cv.put("is_msg_top", userInfo.getIs_msg_top());
		}
		if (!ConstellationUtils.isBlank(userInfo.getVideo_mode()))
		{
			cv.put("video_mode", userInfo.getVideo_mode());
		}
		if (!ConstellationUtils.isBlank(userInfo.getVideocoin()))
		{
			cv.put("videocoin", userInfo.getVideocoin());
		}
		if (!ConstellationUtils.isBlank(userInfo.getAssess()))
		{
			cv.put("assess", userInfo.getAssess());// 评论数
		}
		if (!ConstellationUtils.isBlank(userInfo.getIs_show_ta()))
		{
			cv.put("is_show_ta", userInfo.getIs_show_ta());
		}
		if (!ConstellationUtils.isBlank(userInfo.getIs_black()))
		{
			cv.put("is_black", userInfo.getIs_black());
		}
		if (!ConstellationUtils.isBlank(userInfo.getCheck_voice()))
		{
			cv.put("isvoice", userInfo.getCheck_voice());
		}
		if (!ConstellationUtils.isBlank(userInfo.getCheck_video()))
		{
			cv.put("isvideo", userInfo.getCheck_video());
		}
		if(userInfo.getMedal_id() != null && userInfo.getMedal_id().size() > 0){
			cv.put("medal_img", userInfo.getMedal_id().get(0));
		}
		cv.put("msg_style", userInfo.getMsg_style());
		// Rows are matched on userid, and only a positive affected count counts as success. For
		// example, calling updateFull for a userid that was never inserted changes nothing and
		// returns false.
		int result = update("tab_user_detial", cv, "userid=?", new String[] { userInfo.getUserid() });

		return result > 0;
	}

	/**
	 * 更新个人图片列表
	 * 
	 * @param userid
	 * @param pictrues
	 * @return
	 */
	public synchronized boolean updatePictrues(String userid, String pictrues)
	{
		// Writes only the pictrues column; every other column of the matched row is kept.
		ContentValues cv = new ContentValues();
		cv.put("pictrues", pictrues);
		int result = update("tab_user_detial", cv, "userid=?", new String[] { userid });
		return result > 0;
	}

	/**
	 * 更新个人信息
	 * 
	 * @param userid
	 * @param sound_sign_praised
	 * @param soundsignpraise
	 * @return
	 */
	public synchronized boolean updatePraise(String userid, String sound_sign_praised, String soundsignpraise)
	{
		// Writes soundsign_praised and soundsignpraise exactly as passed; these two columns are
		// not set by insert or the other update methods.
		ContentValues cv = new ContentValues();
		cv.put("soundsign_praised", sound_sign_praised);
		cv.put("soundsignpraise", soundsignpraise);
		int result = update("tab_user_detial", cv, "userid=?", new String[] { userid });
		return result > 0;
	}

	/**
	 * 更新个人信息
	 * 
	 * @return
	 */
	public synchronized boolean updateBrief(UserInfo userInfo)
	{
		// Writes a smaller set than updateFull: username, province, city, online, birthday,
		// experience, followers, following and similar columns are left alone. Unlike in
		// updateFull, nickname and gender are written even when blank.
		ContentValues cv = new ContentValues();
		cv.put("nickname", userInfo.getNickname());
		cv.put("avatar", userInfo.getAvatar());
		cv.put("signtext", userInfo.getSigntext());
		cv.put("age", userInfo.getAge());
		cv.put("gender", userInfo.getGender());
		cv.put("signsound", userInfo.getSignsound());
		cv.put("signsoundtime", userInfo.getSignsoundtime());
		cv.put("level", userInfo.getLevel());
		cv.put("distance", userInfo.getDistance());
		cv.put("job", userInfo.getJob());

		cv.put("gift_num", userInfo.getGift_num());
		cv.put("hobby", userInfo.getHobby());
		cv.put("tuhao_value", userInfo.getTuhao_value());
		cv.put("goddess", userInfo.getGoddess());
		cv.put("star_level", userInfo.getStar_level());
		cv.put("voice_value", userInfo.getVoice_value());
		cv.put("avatar_verify", userInfo.getAvatar_verify());

		// These optional columns are written only when not blank, as in updateFull; is_black is
		// not among them.
		if (!ConstellationUtils.isBlank(userInfo.getGoldcoin()))
		{
			cv.put("goldcoin", userInfo.getGoldcoin());
		}
		if (!ConstellationUtils.isBlank(userInfo.getCdr()))
		{
			cv.put("cdr", userInfo.getCdr());
		}
		if (!ConstellationUtils.isBlank(userInfo.getAssess()))
		{
			cv.put("assess", userInfo.getAssess());
		}
		if (!ConstellationUtils.isBlank(userInfo.getIs_msg_top()))
		{
			cv.put("is_msg_top", userInfo.getIs_msg_top());
		}
		if (!ConstellationUtils.isBlank(userInfo.getVideo_mode()))
		{
			cv.put("video_mode", userInfo.getVideo_mode());
		}
		if (!ConstellationUtils.isBlank(userInfo.getVideocoin()))
		{
			cv.put("videocoin", userInfo.getVideocoin());
		}
		if (!ConstellationUtils.isBlank(userInfo.getAssess()))
		{
			cv.put("assess", userInfo.getAssess());// 评论数
		}
		if (!ConstellationUtils.isBlank(userInfo.getIs_show_ta()))
		{
			cv.put("is_show_ta", userInfo.getIs_show_ta());
		}
		if (!ConstellationUtils.isBlank(userInfo.getCheck_voice()))
		{
			cv.put("isvoice", userInfo.getCheck_voice());
		}
		if (!ConstellationUtils.isBlank(userInfo.getCheck_video()))
		{
			cv.put("isvideo", userInfo.getCheck_video());
		}
		if(userInfo.getMedal_id() != null && userInfo.getMedal_id().size() > 0){
			cv.put("medal_img", userInfo.getMedal_id().get(0));
		}
		// msg_style is always written, whatever the getter returns.
		cv.put("msg_style", userInfo.getMsg_style());
		int result = update("tab_user_detial", cv, "userid=?", new String[] { userInfo.getUserid() });
		return result > 0;
	}

	/**
	 * userid是否存在
	 * 
	 * @param userid
	 * @return
	 */
	public synchronized boolean exists(String userid)
	{
		// Reads the rows with this userid and treats any count above zero as present; a null
		// cursor counts as absent. The cursor is closed before returning either way.
		Cursor cursor = query("tab_user_detial", null, "userid=?", new String[] { userid }, null);
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null)
		{
			cursor.close();
		}
		return exists;
	}

}
