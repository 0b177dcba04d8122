/*
 * Maps a remote file URL to its local path and download id in the downloads table, using the
 * SQLiteDatabase held by DbHelper directly. saveDownloadInfo writes a row with replace, and
 * getDownloadInfo reads it back by URL into a DownloadInfo, or returns null when none matches.
 */
package com.evnelix.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnelix.common.db.DbHelper;

import java.io.Serializable;

/**
 * 下载记录数据访问类
 */
public final class DownloadsDao extends DbHelper {
    public DownloadsDao(SQLiteDatabase database, Context mContext) {
        super(database, mContext);
    }

    /**
     * 根据URL取得下载的文件信息
     */
    public final DownloadInfo getDownloadInfo(String fileUrl) {
        DownloadInfo info = null;
        Cursor cursor = null;
        try {
            cursor = database.query("downloads", null,
                    "fileUrl=?", new String[]{fileUrl}, null, null, null);
            // moveToFirst is false on an empty result, leaving info null; only the first matching
            // row is read.
            if (cursor != null && cursor.moveToFirst()) {
                info = new DownloadInfo();
                // fileUrl comes from the argument rather than the cursor, since it is the value
                // that was matched.
                info.setFileUrl(fileUrl);
                info.setFilePath(cursor.getString(cursor
                        .getColumnIndex("filePath")));
                info.setDownloadId(cursor.getInt(cursor
                        .getColumnIndex("downloadId")));
            }
            // The finally block closes the cursor after this value is returned.
            return info;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 保存下载文件信息
     */
    public final void saveDownloadInfo(DownloadInfo downloadInfo) {
        ContentValues values = new ContentValues();
        values.put("fileUrl",
                downloadInfo.getFileUrl());
        values.put("filePath",
                downloadInfo.getFilePath());
        values.put("downloadId",
                downloadInfo.getDownloadId());
        // SQLiteDatabase.replace deletes a row that conflicts on a unique or primary key and
        // inserts the new values; without such a constraint on fileUrl each save adds another row.
        database.replace("downloads", null,
                values);
    }

    /**
     * Holder for one downloads row; Serializable lets it be written with Java serialization.
     */
    public static class DownloadInfo implements Serializable {
        private String fileUrl;
        private String filePath;
        private long downloadId;

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public long getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }
    }
}
