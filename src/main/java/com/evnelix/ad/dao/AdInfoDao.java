/*
 * Reads the newest row of the adinfo table into an AdInfo, returning null when the table is empty.
 */
package com.evnelix.ad.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.ad.entity.AdInfo;
import com.evnelix.common.db.DbHelper;

public final class AdInfoDao extends DbHelper {

	public AdInfoDao(final SQLiteDatabase db, final Context context) {
		super(db, context);
	}

	public AdInfo queryLatestAd() {
		Cursor cursor = null;
		AdInfo adInfo = null;
		try {
			// Rows are ordered by id descending, so the first row the cursor yields is the latest
			// ad.
			cursor = this.query("adinfo", null, null, null, "id desc");
			if (cursor != null) {
				// Only the first row is copied, and every column is read as a string.
				if (cursor.moveToNext()) {
					adInfo = new AdInfo();
					adInfo.set_id(cursor.getString(cursor
							.getColumnIndex("_id")));
					adInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
					adInfo.setUrl(cursor.getString(cursor
							.getColumnIndex("url")));
					adInfo.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					adInfo.setDuration(cursor.getString(cursor
							.getColumnIndex("duration")));
					adInfo.setFailtime(cursor.getString(cursor
							.getColumnIndex("failtime")));
					adInfo.setType(cursor.getString(cursor
							.getColumnIndex("type")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		return adInfo;
	}
}
