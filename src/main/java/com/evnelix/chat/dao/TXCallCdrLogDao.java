/*
 * Reads the call record table txcall_cdr_log into TXCallCdrLog objects and takes only the first
 * row the query returns, so the list holds zero or one entry. Errors are printed and give the
 * empty list, and the cursor is closed in every case.
 */
package com.evnelix.chat.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.chat.entity.TXCallCdrLog;
import com.evnelix.common.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public final class TXCallCdrLogDao extends DbHelper {

	public TXCallCdrLogDao(SQLiteDatabase defaultDatabase, Context context) {
		super(defaultDatabase, context);
	}

	public final List<TXCallCdrLog> getCallCdrLogs() {
		List<TXCallCdrLog> list = new ArrayList<TXCallCdrLog>();
		Cursor cursor =null;
		try{
			cursor = query("txcall_cdr_log", null, "", null, null);

			// 只读取第一条记录
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				// Every column is read with getString, so each field holds text even when the
				// column is numeric.
				TXCallCdrLog cdrLog = new TXCallCdrLog();
				cdrLog.setHangup(cursor.getString(cursor
						.getColumnIndex("hangup")));

				cdrLog.setFrom_nets(cursor.getString(cursor
						.getColumnIndex("from_nets")));

				// The columns from1 and to1 fill the from and to fields; each other column has the
				// same name as its field.
				cdrLog.setFrom(cursor.getString(cursor.getColumnIndex("from1")));

				cdrLog.setTo(cursor.getString(cursor.getColumnIndex("to1")));

				cdrLog.setInvite_times(cursor.getString(cursor
						.getColumnIndex("invite_times")));

				cdrLog.setClose_reason(cursor.getString(cursor
						.getColumnIndex("close_reason")));

				cdrLog.setTimeclose(cursor.getString(cursor
						.getColumnIndex("timeclose")));

				cdrLog.setTimestart(cursor.getString(cursor
						.getColumnIndex("timestart")));

				cdrLog.setCall_type(cursor.getString(cursor
						.getColumnIndex("call_type")));

				cdrLog.setTo_nets(cursor.getString(cursor
						.getColumnIndex("to_nets")));

				cdrLog.setUp_type(cursor.getString(cursor
						.getColumnIndex("up_type")));

				cdrLog.setMessageid(cursor.getString(cursor
						.getColumnIndex("messageid")));

				list.add(cdrLog);
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return list;
	}

}
