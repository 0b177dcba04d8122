/*
 * Stores and reads chat messages in the tab_message table of a per-user SQLite database, using the
 * insert, query, rawQuery, update, delete and execSql helpers inherited from DbHelper. getInstance
 * keeps one shared object bound to the last login username, and builds a new one on that user's
 * database when the username changes. Rows are looked up by their msgID text, while list and page
 * queries order by the _id row id, so insertion order is the order messages are shown. The state
 * column moves messages between new and read: markFileReady sets 5, the unread and count queries
 * select 5 and, for some commType values, 0, and markNewMessagesRead and expireUnackedMessages set
 * 6. Write methods are synchronized on the instance; the lookup and list reads are not.
 */
package com.evnelix.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.common.database.DbManager;
import com.evnelix.common.db.DbHelper;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 聊天消息数据访问类
 */
public final class ChatMessageDao extends DbHelper {

    /**
     * The shared object returned by getInstance; replaced on a username change and set to null if
     * building it throws.
     */
    private static ChatMessageDao instance = null;
    /**
     * Static lock guarding instance and currentUsername, so two threads asking for different users
     * do not interleave the check and the rebuild.
     */
    private static Lock dbLock = new ReentrantLock();
    /**
     * Username whose database backs instance; compared with equals on each getInstance call.
     */
    private static String currentUsername = null;

    /**
     * Keeps one shared instance and rebuilds it whenever loginUsername differs from the last one,
     * so each user gets their own database. Can return null if the rebuild throws.
     */
    public static ChatMessageDao getInstance(String loginUsername) {
        dbLock.lock();
        try {
            // Rebuild cases are no instance yet, no remembered user, or a different name. Example:
            // calls with "a", "a", "b" build, reuse, then build on the database DbManager returns
            // for "b". A null loginUsername leaves currentUsername null, so every such call builds
            // again.
            if (instance == null || currentUsername == null
                    || !currentUsername.equals(loginUsername)) {
                instance = new ChatMessageDao(DbManager.getInstance().getDatabase(loginUsername),
                        ApplicationBase.instance);
                currentUsername = loginUsername;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // After a failed build the next call sees instance == null and tries again, even for
            // the same username.
            instance = null;
        }
        dbLock.unlock();
        return instance;
    }

    /**
     * Private so that getInstance is the only way to create the object.
     */
    private ChatMessageDao(SQLiteDatabase database, Context mContext) {
        super(database, mContext);
    }

    /**
     * 删除原消息后以当前时间重新插入，用于重发
     */
    public final synchronized void resendMessage(String msgID) {
        // The message is read before deleting, since deleteMessage removes the row the copy is
        // taken from.
        ChatMessage cm = getMessage(msgID);
        if (cm != null) {
            // Deletes every row with this msgID; only the one copy read above is reinserted.
            deleteMessage(msgID);
            // insertMessage does not write _id, so the database assigns a new one and _id-ordered
            // lists show the resent message as the newest, with the current time as its
            // createTime.
            cm.set_ID(0);
            cm.setCreateTime(System.currentTimeMillis());
            insertMessage(cm);
        }
    }

    /**
     * 将聊天消息保存到数据库，包括发出的和接收的
     */
    public final synchronized boolean insertMessage(ChatMessage msg) {
        // Columns are copied one by one and _id is left out so the database assigns it; a column
        // added to the table must be added here and to each reader below.
        ContentValues values = new ContentValues();
        values.put("msgID", msg.getMsgID());
        values.put("showName", msg.getShowName());
        values.put("state", msg.getState());
        values.put("commType", msg.getCommType());
        values.put("body", msg.getBody());
        values.put("extraCoin", msg.getExtraCoin());
        values.put("createTime", msg.getCreateTime());
        values.put("msgSendType", msg.getMsgSendType());
        values.put("flowerNumber", msg.getFlowerNumber());
        values.put("localFileName", msg.getLocalFileName());
        values.put("fileLength", msg.getFileLength());
        values.put("fromUserid", msg.getFromUserid());
        values.put("toUserid", msg.getToUserid());
        values.put("ack", msg.getAck());
        values.put("ackTime", msg.getAckTime());
        // Returns true when DbHelper.insert reports a positive value.
        return insert("tab_message", values) > 0;
    }

    /**
     * 根据消息ID取得消息对象
     */
    public final ChatMessage getMessage(String msgID) {
        Cursor cursor = null;
        ChatMessage info = null;
        try {
            // A null column list selects all columns, so each getColumnIndex below finds its
            // column by name.
            cursor = query("tab_message", null,
                    "msgID=?",
                    new String[]{msgID}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Only the first matching row becomes a ChatMessage; other rows with the same
                    // msgID are ignored.
                    if (cursor.moveToNext()) {
                        info = new ChatMessage();
                        info.set_ID(cursor.getInt(cursor.getColumnIndex("_id")));
                        info.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
                        info.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                        info.setState(cursor.getInt(cursor.getColumnIndex("state")));
                        info.setCommType(cursor.getInt(cursor.getColumnIndex("commType")));
                        info.setBody(cursor.getString(cursor.getColumnIndex("body")));
                        info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                        info.setMsgSendType(cursor.getString(cursor.getColumnIndex("msgSendType")));
                        info.setLocalFileName(cursor.getString(cursor.getColumnIndex("localFileName")));
                        info.setFlowerNumber(cursor.getInt(cursor.getColumnIndex("flowerNumber")));
                        info.setFileLength(cursor.getLong(cursor.getColumnIndex("fileLength")));
                        info.setFromUserid(cursor.getString(cursor.getColumnIndex("fromUserid")));
                        info.setToUserid(cursor.getString(cursor.getColumnIndex("toUserid")));
                        info.setAck(cursor.getInt(cursor.getColumnIndex("ack")));
                        info.setExtraCoin(cursor.getString(cursor.getColumnIndex("extraCoin")));
                        info.setAckTime(cursor.getLong(cursor.getColumnIndex("ackTime")));
                    }
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
        }
        // Null when no row matches or when the query or a column read throws; the exception is
        // swallowed without logging.
        return info;
    }

    /**
     * Returns the smallest _id among rows whose sender is fromUserid or whose receiver is
     * toUserid; 0 when the cursor has no rows or the query throws.
     */
    public final int getMinRowId(String fromUserid, String toUserid) {
        Cursor cursor = null;
        int id = 0;

        try {
            cursor = query(
                    "tab_message",
                    new String[]{"min(_id)"},
                    "fromUserid=? or toUserid=?",
                    new String[]{fromUserid, toUserid},
                    null
            );
            if (cursor != null) {
                // This early return still runs the finally block, so the cursor is closed.
                if (cursor.getCount() <= 0)
                    return 0;
                while (cursor.moveToNext()) {
                    // min() is an aggregate, so the loop sees a single row and keeps its only
                    // column.
                    id = (cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return id;
    }

    /**
     * 根据用户ID取得该用户的聊天内容消息实体列表
     */
    public final LinkedList<ChatMessage> getMessagesByUser(String fromUserid) {
        Cursor cursor = null;
        LinkedList<ChatMessage> msginfo = new LinkedList<ChatMessage>();
        try {

            // Matches the user as either side of the conversation by binding the same id to both
            // placeholders, keeps only commType 1 rows, and sorts newest first by _id.
            cursor = query("tab_message", null,
                    "(fromUserid=? or toUserid=?) and commType=1",
                    new String[]{fromUserid, fromUserid}, "_id desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMessage info = new ChatMessage();
                    info.set_ID(cursor.getInt(cursor.getColumnIndex("_id")));
                    info.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
                    info.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                    info.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    info.setCommType(cursor.getInt(cursor.getColumnIndex("commType")));
                    info.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                    info.setFlowerNumber(cursor.getInt(cursor.getColumnIndex("flowerNumber")));
                    info.setMsgSendType(cursor.getString(cursor.getColumnIndex("msgSendType")));
                    info.setLocalFileName(cursor.getString(cursor.getColumnIndex("localFileName")));
                    info.setFileLength(cursor.getLong(cursor.getColumnIndex("fileLength")));
                    info.setFromUserid(cursor.getString(cursor.getColumnIndex("fromUserid")));
                    info.setToUserid(cursor.getString(cursor.getColumnIndex("toUserid")));
                    info.setAck(cursor.getInt(cursor.getColumnIndex("ack")));
                    info.setExtraCoin(cursor.getString(cursor.getColumnIndex("extraCoin")));
                    info.setAckTime(cursor.getLong(cursor.getColumnIndex("ackTime")));
                    // add appends, so this list keeps the query's newest-first order, unlike the
                    // page and unread readers which use addFirst.
                    msginfo.add(info);
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
        }
        return msginfo;
    }

    /**
     * 根据用户ID分页取得聊天内容消息实体列表
     */
    public final LinkedList<ChatMessage> getMessagePage(String fromUserid, String toUserid,
                                                        int start, int end) {
        Cursor cursor = null;
        LinkedList<ChatMessage> msginfo = new LinkedList<ChatMessage>();
        try {
            // SQLite reads "limit start,end" as an offset of start rows and at most end rows, so
            // end is a count, not an end position. Example: start=20, end=20 skips the 20 newest
            // matches and returns the next 20. The numbers go into the SQL text while the user ids
            // stay bound parameters.
            String sql = "SELECT * from tab_message where fromUserid=? or toUserid=?"
                    + " order by _id desc limit "
                    + start + "," + end;
            cursor = rawQuery(sql, new String[]{fromUserid, toUserid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMessage info = new ChatMessage();
                    info.set_ID(cursor.getInt(cursor.getColumnIndex("_id")));
                    info.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
                    info.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                    info.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    info.setCommType(cursor.getInt(cursor.getColumnIndex("commType")));
                    info.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                    info.setMsgSendType(cursor.getString(cursor.getColumnIndex("msgSendType")));
                    info.setLocalFileName(cursor.getString(cursor.getColumnIndex("localFileName")));
                    info.setFlowerNumber(cursor.getInt(cursor.getColumnIndex("flowerNumber")));
                    info.setFileLength(cursor.getLong(cursor.getColumnIndex("fileLength")));
                    info.setFromUserid(cursor.getString(cursor.getColumnIndex("fromUserid")));
                    info.setToUserid(cursor.getString(cursor.getColumnIndex("toUserid")));
                    info.setAck(cursor.getInt(cursor.getColumnIndex("ack")));
                    info.setAckTime(cursor.getLong(cursor.getColumnIndex("ackTime")));
                    info.setExtraCoin(cursor.getString(cursor.getColumnIndex("extraCoin")));
                    // The query returns newest first and addFirst reverses it, so the page is
                    // oldest first. Example: ids 50, 49, 48 come out as the list 48, 49, 50.
                    msginfo.addFirst(info);
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        return msginfo;
    }

    /**
     * 根据用户ID取得未读的消息实体列表
     */
    public final LinkedList<ChatMessage> getUnreadMessages(String fromUserid) {
        Cursor cursor = null;
        LinkedList<ChatMessage> msginfo = new LinkedList<ChatMessage>();
        try {
            // Selects messages sent by fromUserid that are in state 5 with any commType, or in
            // state 0 with commType 1 or 2; no order is requested.
            cursor =
                    rawQuery("SELECT * from tab_message"
                            + " where (state=5 or (state=0 and commType=2) or (state=0 and commType=1)) and "
                            + "fromUserid=?", new String[]{fromUserid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMessage info = new ChatMessage();
                    info.set_ID(cursor.getInt(cursor.getColumnIndex("_id")));
                    info.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
                    info.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                    info.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    info.setCommType(cursor.getInt(cursor.getColumnIndex("commType")));
                    info.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                    info.setMsgSendType(cursor.getString(cursor.getColumnIndex("msgSendType")));
                    info.setLocalFileName(cursor.getString(cursor.getColumnIndex("localFileName")));
                    info.setFileLength(cursor.getLong(cursor.getColumnIndex("fileLength")));
                    info.setFromUserid(cursor.getString(cursor.getColumnIndex("fromUserid")));

                    info.setFlowerNumber(cursor.getInt(cursor.getColumnIndex("flowerNumber")));
                    info.setToUserid(cursor.getString(cursor.getColumnIndex("toUserid")));
                    info.setAck(cursor.getInt(cursor.getColumnIndex("ack")));
                    info.setExtraCoin(cursor.getString(cursor.getColumnIndex("extraCoin")));
                    info.setAckTime(cursor.getLong(cursor.getColumnIndex("ackTime")));
                    // addFirst reverses whatever order the cursor yields.
                    msginfo.addFirst(info);
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
        }
        return msginfo;
    }

    /**
     * 根据消息ID取得聊天内容消息实体
     */
    public final ChatMessage findMessage(String msgID) {
        String sql = null;
        Cursor cursor = null;
        LinkedList<ChatMessage> msginfo = new LinkedList<ChatMessage>();
        try {
            sql = "SELECT * from tab_message where msgID=?";
            // Unlike getMessage, every row with this msgID is read into the list.
            cursor = rawQuery(sql, new String[]{msgID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMessage info = new ChatMessage();
                    info.set_ID(cursor.getInt(cursor.getColumnIndex("_id")));
                    info.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
                    info.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                    info.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    info.setCommType(cursor.getInt(cursor.getColumnIndex("commType")));
                    info.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                    info.setMsgSendType(cursor.getString(cursor.getColumnIndex("msgSendType")));
                    info.setLocalFileName(cursor.getString(cursor.getColumnIndex("localFileName")));
                    info.setFileLength(cursor.getLong(cursor.getColumnIndex("fileLength")));
                    info.setFlowerNumber(cursor.getInt(cursor.getColumnIndex("flowerNumber")));
                    info.setFromUserid(cursor.getString(cursor.getColumnIndex("fromUserid")));
                    info.setToUserid(cursor.getString(cursor.getColumnIndex("toUserid")));
                    info.setAck(cursor.getInt(cursor.getColumnIndex("ack")));
                    info.setAckTime(cursor.getLong(cursor.getColumnIndex("ackTime")));
                    info.setExtraCoin(cursor.getString(cursor.getColumnIndex("extraCoin")));
                    msginfo.addFirst(info);
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
        }
        // Each row was added at the front, so get(0) is the last row the cursor yielded; null when
        // none matched or the read threw.
        return msginfo.size() > 0 ? msginfo.get(0) : null;
    }

    /**
     * 根据消息ID更新消息的状态
     */
    public final synchronized boolean updateState(String msgID, int state) {
        AppLogs.logWarnWithTag("devuser", "mark 3");
        ContentValues values = new ContentValues();
        // Sets only the state column on all rows sharing msgID; true when DbHelper.update reports
        // a positive count.
        values.put("state", state);
        return update("tab_message", values,
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 根据消息ID更新extraCoin字段
     */
    public final synchronized boolean updateExtraCoin(String msgID, String extraCoin) {
        AppLogs.logWarnWithTag("devuser", "mark 3");
        ContentValues values = new ContentValues();
        // extraCoin is stored as text, matching how the readers load it with getString.
        values.put("extraCoin", extraCoin);
        return update("tab_message", values,
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 根据消息ID更新消息体
     */
    public final synchronized boolean updateBody(String msgID, String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        // Replaces the body text of every row with this msgID, leaving state and the other columns
        // as they are.
        return update("tab_message", values,
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 根据消息ID更新礼物数量
     *
     * @param flowersNumber 鲜花个数
     */
    public final synchronized boolean updateFlowerNumber(String msgID,
                                                         int flowersNumber) {
        ContentValues values = new ContentValues();
        values.put("flowerNumber",
                flowersNumber);
        // Overwrites the stored count rather than adding to it.
        return update("tab_message", values,
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 根据消息ID更新消息的状态和文件大小
     */
    public final synchronized boolean updateStateAndFileLength(String msgID,
                                                               int state, long fileLength) {
        AppLogs.logWarnWithTag("devuser", "mark 2");
        ContentValues values = new ContentValues();
        // State and file length are written in one statement, so both change together.
        values.put("state", state);
        values.put("fileLength",
                fileLength);
        return update("tab_message", values,
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 根据消息ID将状态设为5并保存本地文件路径
     */
    public final synchronized boolean markFileReady(String msgID, String filePath) {
        AppLogs.logWarnWithTag("devuser", "mark 1");
        ContentValues values = new ContentValues();
        // State 5 is what getUnreadMessages and countNewMessages select, so a message marked here
        // counts as new until markNewMessagesRead sets it to 6.
        values.put("state",
                5);
        values.put("localFileName",
                filePath);
        return update("tab_message", values,
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 根据消息ID更新文件路径
     */
    public final synchronized boolean updateLocalFileName(String msgID,
                                                          String filePath) {
        ContentValues values = new ContentValues();
        values.put("localFileName",
                filePath);
        // Unlike markFileReady, this changes the path without touching state.
        return update("tab_message", values,
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 更新消息接收状态为收到ACK
     */
    public final synchronized boolean markAcked(String msgID) {
        ContentValues values = new ContentValues();
        // ack=1 excludes the row from expireUnackedMessages, which only touches ack=0 rows;
        // ackTime records the current wall-clock milliseconds.
        values.put("ack", 1);
        values.put("ackTime", System
                .currentTimeMillis());
        return update("tab_message", values,
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 根据消息ID删除指定聊天记录
     */
    public final synchronized boolean deleteMessage(String msgID) {
        // Removes every row with the given msgID; resendMessage relies on this before reinserting.
        return delete("tab_message",
                "msgID=?",
                new String[]{msgID}) > 0;
    }

    /**
     * 根据用户ID删除指定现有的消息记录
     */
    public final synchronized boolean deleteUserMessages(String fromUserid) {
        // The one id is bound to both placeholders, so messages sent by or to that user are all
        // removed.
        return delete(
                "tab_message",
                "fromUserid=? or toUserid=?", new String[]{fromUserid, fromUserid}) > 0;
    }

    /**
     * 查询新的消息数量
     */
    public final synchronized int countNewMessages(String fromUserid) {
        // Counts rows sent by fromUserid that match the state and commType filter; only the row
        // count is used. String.valueOf turns a null id into the text "null".
        Cursor cursor = rawQuery(
                "SELECT state from tab_message where ( (state=5 and commType!=2) or (state=5 and commType!=10) or (state=0 and commType=2) or (state=0 and commType=10) or (state=0 and commType=1) ) and fromUserid=?",
                new String[]{String.valueOf(fromUserid)});
        // The cursor is used without a null check and closed right after counting.
        int count = cursor.getCount();
        System.out.println("new message num = " + count);
        cursor.close();
        return count;
    }

    /**
     * 更新状态
     */
    public final synchronized void markNewMessagesRead(String fromUserid) {
        ContentValues values = new ContentValues();
        values.put("state", 6);
        // Moves new (state 5) messages from fromUserid to read (state 6), leaving commType 2 and 9
        // rows in state 5; the update's result is not returned.
        update("tab_message", values,
                "state=5 and commType!=2 and commType!=9 and fromUserid=?",
                new String[]{fromUserid});
    }

    /**
     * 删除除了当前消息以外的所有消息记录
     */
    public final synchronized int deleteMessagesExcept(String msgId) {
        // Returns the number of rows removed. In SQL a NULL msgID compares as unknown, so rows
        // with no msgID are kept along with the named one.
        return delete("tab_message",
                "msgID!=?",
                new String[]{msgId});
    }

    /**
     * 将发出超过24小时仍未收到ack的消息状态改为6。计算方法：strftime('%s','now')*1000为当前时间，
     * createTime+0为消息的发送时间，两者相减后与一天的毫秒数比较
     */
    public final synchronized void expireUnackedMessages() {
        // Example: a message created 90,000,000 ms ago exceeds one day (86,400,000 ms) and gets
        // state 6, while one created 3,600,000 ms ago stays. Only sent commType 10 rows still at
        // ack=0 are affected; createTime+0 makes SQLite compare the column as a number.
        execSql("update tab_message set state=6 where ack=0 and commType=10 and msgSendType='send' and (strftime('%s','now')*1000-(createTime+0)>24*60*60*1000)");
    }

}
