package com.evnelix.common.util;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * 查询 DownloadManager 中某个下载的状态与进度
 */
public final class DownloadHelper {

	private final DownloadManager downloadManager;

	public DownloadHelper(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * @return DownloadManager.STATUS_*，查不到该下载时为 -1
	 */
	public int getStatus(long downloadId) {
		return getBytesAndStatus(downloadId)[2];
	}

	/**
	 * @return {已下载字节数, 总字节数, 状态}，查不到时为 {-1, -1, -1}
	 */
	public int[] getBytesAndStatus(long downloadId) {
		// All three stay -1 when no row matches the id.
		int[] result = new int[] { -1, -1, -1 };
		Cursor cursor = null;
		try {
			// Errors from query are thrown to the caller; the cursor is still closed.
			cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read.
				result[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				result[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				result[2] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
