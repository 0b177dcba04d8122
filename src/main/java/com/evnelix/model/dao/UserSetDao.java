/*
 * Stores and reads one row of sound, message, do-not-disturb and privacy settings per user in the
 * generic table ext1_table_4, found by the user id in column ext1. Each UserSet field maps to a
 * fixed extN column, and loadSettings must read back the same mapping the writers use.
 * saveSettings looks for a row of the logged-in user and updates it if one exists, or inserts
 * otherwise. The two partial updaters change only the sound columns or only the do-not-disturb
 * columns of the logged-in user's row. Every database call goes through getUserDb.
 */
package com.evnelix.model.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.entity.UserSet;

public final class UserSetDao extends DatabaseManager {
    /**
     * Writes every mapped field. replace2 returns a row id, so success means a positive id, while
     * -1 from a failed open or insert gives false.
     */
    public static  Boolean insertSettings(UserSet userInfo) {
        ContentValues values = new ContentValues();
        // ext10 is put out of numeric order, and this column map must stay in step with
        // loadSettings and saveSettings.
        values.put("ext1", userInfo.m_UserId);
        values.put("ext10", userInfo.m_receive_message);
        values.put("ext2", userInfo.m_receive_message_nomessage);
        values.put("ext3", userInfo.m_system_sound);
        values.put("ext4", userInfo.m_shake);
        values.put("ext5", userInfo.m_background_music);
        values.put("ext6", userInfo.m_sound_of_start);
        values.put("ext7", userInfo.m_sound_of_end);
        values.put("ext8", userInfo.m_not_disturb_start);
        values.put("ext9", userInfo.m_not_disturb_end);
        values.put("ext11", userInfo.Sound_Of_Start_Boolean);
        values.put("ext12", userInfo.Not_Disturb_Start_Boolean);
        values.put("ext13", userInfo.m_not_disturb_all);
        values.put("ext14", userInfo.hidden_position);
        values.put("ext15", userInfo.invisible);
        values.put("ext16", userInfo.msg_style);
        values.put("ext17", userInfo.anonymous);
        Boolean bool = getUserDb().replace2("ext1_table_4", values) > 0L;
        return bool;
    }

    /**
     * The existence check uses the logged-in id from preferences, but the update's where clause
     * uses infos.m_UserId. When no row exists for the logged-in id, the whole record goes through
     * insertSettings instead.
     */
    public static void saveSettings(UserSet infos) {
        UserSet settings = loadSettings(SharePreferenceHelp
                .getInstance(ApplicationBase.instance).getStringValue("userid"));
        if (settings != null) {
            ContentValues values = new ContentValues();
            values.put("ext1", infos.m_UserId);
            values.put("ext10", infos.m_receive_message);
            values.put("ext2", infos.m_receive_message_nomessage);
            values.put("ext3", infos.m_system_sound);
            values.put("ext4", infos.m_shake);
            values.put("ext5", infos.m_background_music);
            values.put("ext6", infos.m_sound_of_start);
            values.put("ext7", infos.m_sound_of_end);
            values.put("ext8", infos.m_not_disturb_start);
            values.put("ext9", infos.m_not_disturb_end);
            values.put("ext11", infos.Sound_Of_Start_Boolean);
            values.put("ext12", infos.Not_Disturb_Start_Boolean);
            values.put("ext13", infos.m_not_disturb_all);
            values.put("ext14", infos.hidden_position);
            values.put("ext15", infos.invisible);
            values.put("ext16", infos.msg_style);
            values.put("ext17", infos.anonymous);
            
            // Columns ext14 to ext17 are written in this update as well.
            // The update count is computed but not returned.
            Boolean.valueOf(0 < getUserDb().update2("ext1_table_4", values, "ext1=?", new String[] { infos.m_UserId }));
        } else {
            // The insert result is dropped, so callers cannot tell whether the insert succeeded.
            insertSettings(infos);
        }

    }

    /**
     * Returns null when the cursor is null or no row matches. If several rows share the id, only
     * the first is read.
     */
    public static UserSet loadSettings(String userid) {
        UserSet myUserSet = null;

        Cursor data = getUserDb().query("ext1_table_4", "ext1=?",
                new String[] { userid });
        if (data != null) {
            try {
                // getCount is checked before moveToFirst, so an empty result leaves myUserSet
                // null.
                if ((data.getCount() > 0) && (data.moveToFirst())) {
                    myUserSet = new UserSet();
                    myUserSet.m_UserId = data.getString(data
                            .getColumnIndex("ext1"));
                    // Numeric fields are read as text and then parsed; getString turns a stored
                    // integer into text, so a stored 1 reads as "1" and parses back to 1. A null
                    // or non-numeric value makes Integer.valueOf throw, and after the catch logs
                    // it, the object is returned filled only up to that field.
                    myUserSet.m_receive_message_nomessage = Integer.valueOf(data
                            .getString(data.getColumnIndex("ext2")));
                    myUserSet.m_system_sound = Integer.valueOf(data
                            .getString(data.getColumnIndex("ext3")));
                    myUserSet.m_shake = Integer.valueOf(data.getString(data
                            .getColumnIndex("ext4")));
                    myUserSet.m_background_music = Integer
                            .valueOf(data.getString(data.getColumnIndex("ext5")));
                    myUserSet.m_sound_of_start = data.getString(data
                            .getColumnIndex("ext6"));
                    myUserSet.m_sound_of_end = data.getString(data
                            .getColumnIndex("ext7"));
                    myUserSet.m_not_disturb_start = data.getString(data
                            .getColumnIndex("ext8"));
                    myUserSet.m_not_disturb_end = data.getString(data
                            .getColumnIndex("ext9"));
                    myUserSet.m_receive_message = Integer.valueOf(data
                            .getString(data.getColumnIndex("ext10")));
                    
                    myUserSet.Sound_Of_Start_Boolean = Integer.valueOf(data
                            .getString(data.getColumnIndex("ext11")));
                    myUserSet.Not_Disturb_Start_Boolean = Integer.valueOf(data
                            .getString(data.getColumnIndex("ext12")));
                    myUserSet.m_not_disturb_all = Integer.valueOf(data
                            .getString(data.getColumnIndex("ext13")));
                    myUserSet.hidden_position = data.getString(data
                            .getColumnIndex("ext14"));
                    myUserSet.invisible = data.getString(data
                            .getColumnIndex("ext15"));
                    myUserSet.msg_style = data.getString(data
                            .getColumnIndex("ext16"));
                    myUserSet.anonymous = data.getString(data
                            .getColumnIndex("ext17"));
                }
                // The cursor is closed on both the normal path and the exception path.
                closeCursor(data);
            } catch (Exception e) {
                AppLogs.logException(e);
                closeCursor(data);
            }
        }
        return myUserSet;
    }

    /**
     * Updates only the start-sound flag in ext11 and the two sound names in ext6 and ext7 of the
     * logged-in user's row. Returns true only when at least one row changed, so -1 from a failed
     * open counts as false.
     */
    public static Boolean updateSoundSettings(int SoundBoolean,
            String startSound, String endSound) {
        Boolean resBool = false;
        String loginUserid = SharePreferenceHelp
                .getInstance(ApplicationBase.instance).getStringValue("userid");

        ContentValues values = new ContentValues();
        values.put("ext11", SoundBoolean);
        values.put("ext6", startSound);
        values.put("ext7", endSound);
        resBool = getUserDb().update2("ext1_table_4", values, "ext1=?",
                new String[] { loginUserid }) > 0;

        return resBool;
    }

    /**
     * Follows the same pattern for do-not-disturb: the flag goes to ext12, start and end to ext8
     * and ext9, and the value all to ext13. As with updateSoundSettings, the result is true only
     * when the update count is positive.
     */
    public static Boolean updateDisturbSettings(int SoundBoolean, int all,
            String startSound, String endSound) {
        Boolean resBool = false;
        String loginUserid = SharePreferenceHelp
                .getInstance(ApplicationBase.instance).getStringValue("userid");

        ContentValues values = new ContentValues();
        values.put("ext12", SoundBoolean);
        values.put("ext8", startSound);
        values.put("ext9", endSound);
        values.put("ext13", all);
        resBool = getUserDb().update2("ext1_table_4", values, "ext1=?",
                new String[] { loginUserid }) > 0;
        return resBool;
    }
}
