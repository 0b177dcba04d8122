package com.evnelix.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 类说明 Uri转文件路径
 */
public final class UriUtils {
	/**
	 * Reads the "_data" column (the file path) of the first row the query finds; null when the uri
	 * is null, nothing matches or the provider refuses the query.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		// Only the first matching row is read; further rows are ignored.
		if (uri == null) {
			return null;
		}
		final String column = "_data";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no "_data" column; the catch
				// below turns that into a null result.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on every path, including the return from
			// inside the try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
