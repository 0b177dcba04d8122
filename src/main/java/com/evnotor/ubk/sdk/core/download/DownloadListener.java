/*
 * Callback that reports a download item's status, file path, total and downloaded sizes.
 */
package com.evnotor.ubk.sdk.core.download;

import com.evnotor.ubk.sdk.core.bean.DownloadItem;

interface DownloadListener {

	public abstract void onDownloadStatus(DownloadItem item, int status, String filePath, int totalSize, int downloadedSize);
}
