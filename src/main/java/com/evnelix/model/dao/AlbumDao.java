package com.evnelix.model.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.entity.DragUserAlbumInfo;

import java.util.ArrayList;

/**
 * Local copy of the album photos in the generic table ext1_table_1: ext1 user id, ext2 photo id,
 * ext3 thumb url, ext4 large url, ext5 description, ext6 reason, ext7 price, ext8 status,
 * ext9 is_praise, ext10 unlock_times, ext11 praise count, ext12 tread count, ext13 order.
 */
public final class AlbumDao extends DatabaseManager {
	/**
	 * A generic table; what each ext column holds is set only by this class.
	 */
	private static final String TABLE = "ext1_table_1";

	private static ContentValues toValues(DragUserAlbumInfo info) {
		ContentValues values = new ContentValues();
		values.put("ext1", info.m_ailiaoName);
		// The id is stored as text, so every lookup passes String.valueOf(id).
		values.put("ext2", String.valueOf(info.m_id));
		values.put("ext3", info.m_icoNetWorkUrl);
		values.put("ext4", info.m_imageNetWorkUrl);
		values.put("ext5", info.m_desc);
		values.put("ext6", info.m_reason);
		values.put("ext7", info.price);
		values.put("ext8", info.status);
		values.put("ext9", info.is_praise);
		values.put("ext10", info.unlock_times);
		values.put("ext11", info.m_praiseCount);
		values.put("ext12", info.m_treadCount);
		values.put("ext13", info.m_ord);
		return values;
	}

	private static boolean exists(long id) {
		// The cursor is closed before returning.
		Cursor data = getUserDb().query(TABLE, "ext2=?", new String[] { String.valueOf(id) });
		boolean found = data != null && data.getCount() > 0;
		closeCursor(data);
		return found;
	}

	/**
	 * Inserts the photo, or updates the row already stored under its id.
	 */
	public static boolean saveAlbum(DragUserAlbumInfo info) {
		if (info == null) {
			return false;
		}
		// Matches on photo id alone, whatever user ext1 holds, so one id never gets two rows
		// through this method.
		if (exists(info.m_id)) {
			// True only when at least one row changed.
			return getUserDb().update2(TABLE, toValues(info), "ext2=?",
					new String[] { String.valueOf(info.m_id) }) > 0;
		}
		return getUserDb().insert2(TABLE, toValues(info)) > 0;
	}

	/**
	 * Saves a freshly uploaded photo of the logged-in user (the upload reply carries no user id).
	 */
	public static boolean saveAlbumSimple(DragUserAlbumInfo info) {
		if (info == null) {
			return false;
		}
		// Only null is replaced by the saved userid; any other value, "" included, is kept.
		if (info.m_ailiaoName == null) {
			info.m_ailiaoName = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		}
		return saveAlbum(info);
	}

	public static ArrayList<DragUserAlbumInfo> listAlbums(String userid) {
		ArrayList<DragUserAlbumInfo> list = new ArrayList<DragUserAlbumInfo>();
		// Sorting by integer keeps 10 after 9; as text "10" would sort before "2".
		Cursor data = getUserDb().queryOrdered(TABLE, "ext1=?", new String[] { userid },
				"CAST(ext13 AS INTEGER)");
		if (data == null) {
			return list;
		}
		try {
			while (data.moveToNext()) {
				DragUserAlbumInfo info = new DragUserAlbumInfo();
				info.m_ailiaoName = data.getString(data.getColumnIndex("ext1"));
				// A non-numeric id throws; the catch stops reading and the rows read so far are
				// returned.
				info.m_id = Long.parseLong(data.getString(data.getColumnIndex("ext2")));
				info.m_icoNetWorkUrl = data.getString(data.getColumnIndex("ext3"));
				info.m_imageNetWorkUrl = data.getString(data.getColumnIndex("ext4"));
				info.m_desc = data.getString(data.getColumnIndex("ext5"));
				info.m_reason = data.getString(data.getColumnIndex("ext6"));
				info.price = data.getString(data.getColumnIndex("ext7"));
				info.status = data.getString(data.getColumnIndex("ext8"));
				info.is_praise = data.getString(data.getColumnIndex("ext9"));
				info.unlock_times = data.getString(data.getColumnIndex("ext10"));
				info.m_praiseCount = data.getLong(data.getColumnIndex("ext11"));
				info.m_treadCount = data.getLong(data.getColumnIndex("ext12"));
				info.m_ord = data.getInt(data.getColumnIndex("ext13"));
				list.add(info);
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		} finally {
			closeCursor(data);
		}
		return list;
	}

	public static boolean deleteAlbum(long id) {
		return getUserDb().delete2(TABLE, "ext2=?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Deletes the stored photos of userid whose ids are not in the comma separated list.
	 */
	public static boolean deleteAlbumsExcept(String userid, String commaIds) {
		// commaIds must not be null. Example: "3, 7" builds "ext1=? AND ext2 NOT IN (?,?)" with
		// args userid, "3", "7". An empty string gives one empty id, so every photo of userid is
		// deleted.
		String[] ids = commaIds.split(",");
		String[] args = new String[ids.length + 1];
		StringBuilder where = new StringBuilder("ext1=? AND ext2 NOT IN (");
		args[0] = userid;
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i + 1] = ids[i].trim();
		}
		where.append(")");
		// Returns false when no row matched.
		return getUserDb().delete2(TABLE, where.toString(), args) > 0;
	}

	public static boolean updatePriceStatus(long id, String price, String status) {
		ContentValues values = new ContentValues();
		values.put("ext7", price);
		values.put("ext8", status);
		return getUserDb().update2(TABLE, values, "ext2=?", new String[] { String.valueOf(id) }) > 0;
	}

	public static boolean updatePraiseCount(long id, long count) {
		ContentValues values = new ContentValues();
		values.put("ext11", count);
		return getUserDb().update2(TABLE, values, "ext2=?", new String[] { String.valueOf(id) }) > 0;
	}

	public static boolean updateOrder(long id, int ord) {
		ContentValues values = new ContentValues();
		values.put("ext13", ord);
		return getUserDb().update2(TABLE, values, "ext2=?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Moves every photo of the logged-in user one place down, making room at order 0.
	 */
	public static void incrementOrder() {
		// Reads every row first, then writes each new order one by one: orders 0, 1, 2 become 1,
		// 2, 3.
		String userid = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		for (DragUserAlbumInfo info : listAlbums(userid)) {
			updateOrder(info.m_id, info.m_ord + 1);
		}
	}
}
