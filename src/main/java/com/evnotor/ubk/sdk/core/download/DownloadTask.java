/*
 * Downloads one DownloadItem to a local file on a worker thread, resuming from the bytes already
 * on disk and reporting status codes to a DownloadListener. run first probes the download URL for
 * its length, falling back once to the item's title as a URL. It then opens a second connection
 * with a Range header and writes under a file lock at the resume offset. Status values are 0 for a
 * fresh start, 1 to 99 for progress and 100 on completion; the listener gets -10 when the file was
 * already complete, 101 on I/O failure and 102 on other failures.
 */
package com.evnotor.ubk.sdk.core.download;

import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.bean.DownloadItem;
import com.evnotor.ubk.sdk.util.FileUtils;
import com.evnotor.ubk.sdk.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

class DownloadTask implements Runnable {
	private DownloadItem info;
	private File file;
	private String filePath;
	private URL url;
	private HttpURLConnection connection = null;
	/**
	 * localSize is the byte count already on disk, bytesWritten counts bytes written in this run,
	 * and downloadedSize is their sum. totalSize and contentLength both hold the length from the
	 * probe connection.
	 */
	private int localSize;
	private int bytesWritten;
	private int status = 0;
	private int downloadedSize = 0;
	private int totalSize;
	private int contentLength = 0;
	private DownloadListener listener;
	private boolean progressNotified = false;
	private boolean backupUsed = false;

	public DownloadTask(DownloadItem item, DownloadListener listener) {
		this.info = item;
		this.listener = listener;
		this.progressNotified = false;
		this.backupUsed = false;
	}

	// Switches to the backup URL; only tried once per task
	private void downloadFromBackupUrl() throws Exception {
		// Drops the primary connection and probes the item's title as a URL, which also renames
		// the target file. URL and I/O errors are rethrown as plain Exception, which run reports
		// as status 102.
		try {
			if (this.backupUsed) {
				return;
			}
			// Runs before backupUsed is set, so an empty local file for the backup name is
			// reported as status 0 here as well.
			prepareFile(this.info.getTitle());
			if (this.connection != null) {
				this.connection.disconnect();
				this.connection = null;
			}
			if (this.url != null) {
				this.url = null;
			}
			this.url = new URL(this.info.getTitle());
			this.backupUsed = true;
			this.connection = ((HttpURLConnection) this.url.openConnection());
			if (this.connection.getResponseCode() != 200) {
				throw new Exception("backup url -> Download file not found code:  " + this.connection.getResponseCode());
			}
			this.contentLength = this.connection.getContentLength();
			this.totalSize = this.contentLength;
		} catch (MalformedURLException e) {
			throw new Exception("backup url -> Download file throws MalformedURLException:  ");
		} catch (IOException e) {
			throw new Exception("backup url -> Download file throws IOException:  ");
		}
	}

	/**
	 * Builds the target path from the download directory and the file name in the given URL, and
	 * reads how many bytes the file already holds as the resume offset.
	 */
	private void prepareFile(String downloadUrl) {
		this.filePath = (ServerConfig.getDownloadUrl() + "/" + FileUtils.getFileName(downloadUrl));
		this.file = new File(this.filePath);
		int localSize = (int) FileUtils.getAvailableBytes(this.file);
		LogUtil.debug("UBK_DOWNLOAD", "down url=" + this.info.getDownUrl() + " filepath=" + this.filePath + " locFileSize=" + localSize);
		this.localSize = localSize;
		if ((this.localSize == 0) && (!this.backupUsed)) {
			this.status = 0;
			this.info.setStatus(this.status);
			if (this.listener != null) {
				this.listener.onDownloadStatus(
						this.info, this.status,
						this.filePath, this.totalSize,
						this.localSize);
			}
		}
	}

	@Override
	@SuppressWarnings({"unused", "resource"})
	public void run() {
		RandomAccessFile randomAccessFile = null;
		FileChannel fileChannel = null;
		FileLock fileLock = null;

		BufferedInputStream inputStream = null;
		byte[] buffer = new byte[1024];

		int lastProgress = 0;

		try {
			prepareFile(this.info.getDownUrl());
			try {
				this.url = new URL(this.info.getDownUrl());
				this.connection = ((HttpURLConnection) this.url.openConnection());
				// This first connection only learns the length. A non-200 code, a bad URL or an
				// I/O error switches to the backup URL.
				if (this.connection.getResponseCode() == 200) {
					this.contentLength = this.connection.getContentLength();
					this.totalSize = this.contentLength;
				} else {
					LogUtil.debug("UBK_DOWNLOAD",
							"Download file not found code: " + this.connection.getResponseCode());

					downloadFromBackupUrl();
				}
			} catch (MalformedURLException e) {
				LogUtil.warn("UBK_DOWNLOAD", e.getMessage());
				downloadFromBackupUrl();
			} catch (IOException e) {
				LogUtil.warn("UBK_DOWNLOAD", e.getMessage());
				downloadFromBackupUrl();
			}

			// If the disk size equals a positive length, there is nothing to fetch. A larger local
			// file is deleted and refetched from byte 0, and a non-positive length aborts with
			// status 102.
			if ((this.localSize == this.totalSize) && (this.totalSize > 0)) {
				// The file is already complete on disk
				this.status = 100;
				this.info.setStatus(this.status);
				if (this.listener != null) {
					LogUtil.debug("UBK_DOWNLOAD", "call onDownloadStatus 100 ");
					this.listener.onDownloadStatus(this.info, -10, this.filePath, this.totalSize, this.localSize);
				}
				return;
			} else if ((this.totalSize > 0) && (this.localSize > this.totalSize)) {
				this.localSize = 0;
				FileUtils.deleteFile(this.file);
			} else if (this.contentLength <= 0) {
				throw new Exception("Download file content length is 0");
			}

			// A new connection is opened because request headers such as Range must be set before
			// connecting, and the probe connection is already connected.
			this.connection = ((HttpURLConnection) this.url.openConnection());
			this.connection.setRequestMethod("GET");
			this.connection.setReadTimeout(30000);
			this.connection.setUseCaches(false);
			this.connection.setRequestProperty("content-type", "application/octet-stream");
			this.connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			if (this.totalSize <= 0) {
				this.connection.setRequestProperty("Range", "bytes=" + this.localSize + "-");
			} else if (this.localSize < this.totalSize) {
				// For example, 40000 bytes on disk of 100000 asks for bytes=40000-100000.
				this.connection.setRequestProperty("Range", "bytes=" + this.localSize + "-" + this.totalSize);
			}
			LogUtil.debug("UBK_DOWNLOAD", "down filepath=" + this.filePath + " Range: bytes=" + this.localSize + "-" + this.totalSize);

			int responseCode = this.connection.getResponseCode();
			// Any 2xx or 3xx code is accepted, and a 206 partial reply keeps the resume offset.
			if ((responseCode >= 200) && (responseCode < 400)) {
				if (responseCode == 200) {
					// Full body returned, write from the start of the file
					this.localSize = 0;
				}
				randomAccessFile = new RandomAccessFile(this.file, "rw");
				randomAccessFile.seek(this.localSize);
				try {
					fileChannel = randomAccessFile.getChannel();
					// tryLock returns null when another process holds the lock, so isValid throws.
					// That case, like an overlapping lock within this JVM, is rewrapped as a lock
					// exception.
					fileLock = fileChannel.tryLock();
					if (!fileLock.isValid())
						throw new Exception("File has been used");
				} catch (Exception e) {
					throw new Exception("get File lock exception: " + e.getMessage());
				}
				LogUtil.debug("UBK_DOWNLOAD", "File is Lock SUC");

				inputStream = new BufferedInputStream(this.connection.getInputStream());
				this.downloadedSize = this.localSize;
				int offset = 0;
				// The loop ends when the stream returns -1 or when the bytes written in this run
				// reach totalSize.
				while (this.bytesWritten < this.totalSize) {
					offset = inputStream.read(buffer, 0, 1024);
					if (offset != -1) {
						randomAccessFile.write(buffer, 0, offset);
						this.bytesWritten += offset;
						this.downloadedSize += offset;
						// Multiplying by 100L keeps the product in long, since 30000000 bytes
						// times 100 would overflow int. For example, 5000 of 100000 bytes gives 5.
						int progress = (int) (this.downloadedSize * 100L / this.contentLength);
						if (progress > lastProgress) {
							LogUtil.verbose("UBK_DOWNLOAD", "download progress="
									+ progress);
							this.info.setStatus(progress);
							// progressNotified flips on the first positive percentage, so the
							// listener gets a progress call only when that first value is exactly
							// 1. A first jump straight to 2 or more sends none.
							if (!this.progressNotified && progress > 0 && this.listener != null) {
								this.progressNotified = true;
								if (progress == 1) {
									this.listener.onDownloadStatus(this.info,
											1, this.filePath,
											this.totalSize, this.downloadedSize);
								}
							}
							lastProgress = progress;
						}
					} else {
						break;
					}
				}
				// Completion compares downloadedSize, which includes the resumed bytes, against
				// the probed length. A short read becomes an IOException and status 101.
				if (this.downloadedSize == this.contentLength) {
					this.status = 100;
					this.info.setStatus(this.status);
					if (this.listener != null) {
						LogUtil.debug("UBK_DOWNLOAD", "call onDownloadStatus 100%");
						this.listener.onDownloadStatus(
								this.info, this.status,
								this.filePath, this.totalSize,
								this.downloadedSize);
					}
				} else {
					throw new IOException("Download incomplete, downSize=" + this.downloadedSize
							+ " contentLength=" + this.contentLength);
				}
				LogUtil.debug("UBK_DOWNLOAD", "down finished filePath="
						+ this.filePath + " downSize=" + this.downloadedSize);
			} else {
				throw new Exception("URLConnection response code: " + responseCode);
			}

		} catch (IOException e) {
			// Failures while connecting for the ranged request, reading or writing, or finding the
			// download incomplete end here with status 101.
			LogUtil.warn("UBK_DOWNLOAD", e.getMessage());
			e.printStackTrace();
			this.status = 101;
			this.info.setStatus(this.status);
			if (this.listener != null) {
				this.listener.onDownloadStatus(this.info, this.status,
						this.filePath, this.totalSize, this.downloadedSize);
			}
		} catch (Exception e) {
			LogUtil.warn("UBK_DOWNLOADcatch - > Exception",
					e.getMessage());
			e.printStackTrace();
			// Backup-URL failures, lock failures, a non-positive length and unexpected response
			// codes end here with status 102.
			this.status = 102;
			this.info.setStatus(this.status);
			if (this.listener != null) {
				this.listener.onDownloadStatus(this.info, this.status,
						this.filePath, this.totalSize, this.downloadedSize);
			}
		} finally {
			// The lock is released before its channel is closed. Each close failure is only
			// logged, so the remaining resources still get closed.
			if (fileLock != null) {
				try {
					fileLock.release();
					LogUtil.debug("UBK_DOWNLOAD", "Release File Lock SUC");
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.debug("UBK_DOWNLOAD",
							"Release File Lock Fail"
									+ e.getMessage());
				}
			}
			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (randomAccessFile != null)
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
