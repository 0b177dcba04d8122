/*
 * Uploads one call detail record to the server in the background and settles its local copy from
 * the reply. If the server accepts it (errno 0), any stored row with the same messageid is
 * deleted. Otherwise the record is inserted into the txcall_cdr_log table, unless a row with that
 * messageid already exists. The task's Boolean result is true only when the server accepted the
 * record.
 */
package com.evnelix.chat.asynctask;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.evnelix.chat.dao.TXCallCdrLogDao;
import com.evnelix.chat.entity.TXCallCdrLog;
import com.evnelix.common.database.DbManager;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public final class CallCdrUploadTask extends
		AsyncTask<TXCallCdrLog, Boolean, Boolean> {
	
	private WeakReference<TaskCallback> listenerRef = new WeakReference<TaskCallback>(
			null);

	/**
	 * Only logs[0] is read, so an empty array throws before any network call. Both failure paths
	 * return false, whether or not the local insert worked.
	 */
	private static Boolean uploadCallCdr(TXCallCdrLog... logs) {
		// The DAO is opened on the logged-in user's own database, so each user's pending records
		// stay separate.
		TXCallCdrLogDao dao = new TXCallCdrLogDao(DbManager.getInstance().getDatabase(
				ApplicationBase.loginInfo.getUserid()), ApplicationBase.instance);
		TXCallCdrLog log = logs[0];

		HttpResult result = ServerApi.sendCallCdrLog(log);

		// Acceptance needs all of these: transport success, HTTP 200 and a non-blank body. Any
		// miss goes straight to local storage.
		if (result.success && result.statusCode == HttpURLConnection.HTTP_OK
				&& result.content != null && !ConstellationUtils.isBlank(result.content)) {
			String resultcode = result.content;
			try {
				JSONObject obj = new JSONObject(resultcode);
				// A reply without errno, with a non-zero errno, or that fails to parse falls
				// through to the storage block below.
				if (obj.has("errno")) {
					int status = obj.getInt("errno");
					if (status == 0) {
						// This removes a copy stored by an earlier failed attempt. When none
						// exists, nothing is deleted.
						dao.delete("txcall_cdr_log", "messageid = ?",
								new String[] { log.getMessageid() });
						return true;
					}
				}
			} catch (Exception e) {
			}
		}

		// Upload failed: store the record locally unless it is already saved.
		Cursor cur = null;
		try {
			cur = dao.query("txcall_cdr_log", null, "messageid = ?",
					new String[] { log.getMessageid() }, null);
			// A null cursor is treated like "not found", so the record is still inserted.
			if (cur == null || cur.getCount() == 0) {
				ContentValues values = new ContentValues();
				// The entity's from/to values go into columns named from1 and to1.
				values.put("from1", log.getFrom());
				values.put("to1", log.getTo());
				values.put("from_nets", log.getFrom_nets());
				values.put("to_nets", log.getTo_nets());
				values.put("messageid", log.getMessageid());
				values.put("timestart", log.getTimestart());
				values.put("timeclose", log.getTimeclose());
				values.put("close_reason", log.getClose_reason());
				values.put("hangup", log.getHangup());
				values.put("call_type", log.getCall_type());
				values.put("invite_times", log.getInvite_times());
				values.put("up_type", log.getUp_type());
				dao.insert("txcall_cdr_log", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}

	@Override
	protected final Boolean doInBackground(TXCallCdrLog... params) {
		// AsyncTask runs this off the main thread and posts the Boolean to onPostExecute.
		return uploadCallCdr(params);
	}
}
