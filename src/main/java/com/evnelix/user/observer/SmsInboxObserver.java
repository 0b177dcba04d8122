package com.evnelix.user.observer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;

public final class SmsInboxObserver extends ContentObserver {

	private Activity activity;
	public int mode = 1;

	public SmsInboxObserver(Handler handler, Activity activity, int mode) {
		super(handler);
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);

		Cursor cusor = null;
		try {
			Uri uri = Uri.parse("content://sms/inbox");
			cusor = activity.getContentResolver().query(uri,
					new String[] { "_id", "body", "read" }, null, null,
					"date desc");
			if (cusor != null) {
				int idColumn = cusor.getColumnIndex("_id");
				int smsbodyColumn = cusor.getColumnIndex("body");
				int readColumn = cusor.getColumnIndex("read");

				while (cusor.moveToNext()) {
					String Read = cusor.getString(readColumn);
					// 遇到已读短信即停止
					if ("1".equals(Read)) {
						break;
					} else if ("0".equals(Read)) {

						String content = cusor.getString(smsbodyColumn);
						if (!ConstellationUtils.isBlank(content)) {

							if (content.indexOf(activity.getResources()
									.getString(R.string.reg_sms_nameindex)) < 0) {
								continue;
							}

							if (activity != null) {
								String m_ID = cusor.getString(idColumn).trim();
								ContentValues cv = new ContentValues();
								cv.put("read", "1");
								activity.getContentResolver().update(uri, cv,
										"_id=?", new String[] { m_ID });
							}

							String shownumber = DisplayUtils
									.extractFirstNumber(content);
							if (!ConstellationUtils.isBlank(shownumber)) {

								if(1 == mode)
								{
									Intent intent = new Intent(
											"com.evnelix.userinfo.userreg");
									intent.setPackage(ApplicationBase.instance.getPackageName());
									intent.putExtra("number", shownumber);
									ApplicationBase.instance
											.sendBroadcast(intent);
								}
								else
								{
									Intent intent = new Intent(
											"com.evnelix.userinfo.userreg_2");
									intent.setPackage(ApplicationBase.instance.getPackageName());
									intent.putExtra("number", shownumber);
									ApplicationBase.instance
											.sendBroadcast(intent);
								}
							}

						}
					}
				}
				cusor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cusor != null) {
				cusor.close();
			}
		}

	}
}
