/*
 * Static helpers for creating, checking and deleting files and directories, and for writing a
 * Bitmap to disk as JPEG. Path strings pass through toFile, which maps null or empty to null, and
 * getExistingFile builds on it to return only existing regular files. compressImage chains
 * BitmapUtils decoding with saveBitmapAsJpeg, so it succeeds only when both the decode and the
 * write do.
 */
package com.evnelix.control.tools;

import android.graphics.Bitmap;

import com.evnelix.control.util.BitmapUtils;
import com.evnelix.control.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 建立檔案
	 * 
	 * @param filePath
	 *            檔案路徑
	 * @return true / false
	 */
	public static Boolean createFile(String filePath) {
		// Never deletes: an existing regular file is kept as it is and counts as success.
		return createFile(new File(filePath), false);
	}

	/**
	 * 创建一个文件。 <head> 如果文件已经存在：<br>
	 * 如果deleteOld为false，返回true<br>
	 * 如果deleteOld为true，删除文件，并重新创建<br>
	 * 如果文件不存在：创建文件<br>
	 * 如果创建文件过程中抛出异常，返回false <head/>
	 * 
	 * @param file
	 *            文件
	 * @param deleteOld
	 *            是否删除旧文件
	 * @return 是否成功
	 */
	public static Boolean createFile(File file, boolean deleteOld) {
		try {
			// A directory at this path fails isFile and takes the else branch, where only the
			// parent directories are made.
			if (file.exists() && file.isFile()) {
				if (deleteOld)
					file.delete();
				else {
					return true;
				}
			} else {
				File parentFile = file.getParentFile();
				if (parentFile != null)
					parentFile.mkdirs();
			}
			// The result is true whenever no exception is thrown, because the booleans from delete
			// and createNewFile are not checked.
			file.createNewFile();
		} catch (Exception e) {
			AppLogs.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * 檔案是否存在
	 * 
	 * @param filePath
	 *            檔案路徑
	 * @return true / false
	 */
	public static Boolean isFileExists(String filePath) {
		File file = getExistingFile(filePath);
		try {
			return file != null ? true : false;
		} finally {
			file = null;
		}
	}

	/**
	 * 通過filePath獲取已存在（物理上存在）的文件對象
	 */
	public static File getExistingFile(String filePath) {
		File file = toFile(filePath);
		// A null or empty path, a missing path and a directory all yield null.
		return file != null && file.exists() && file.isFile() ? file : null;
	}

	/**
	 * 通過檔案名稱獲取檔案物件
	 */
	private static File toFile(String filePath) {
		return filePath == null || filePath.equals("") ? null : new File(
				filePath);
	}

	/**
	 * 建立檔案路徑
	 * 
	 * @param path
	 *            檔案路徑
	 * @return true / false
	 */
	public static Boolean createDirectory(String path) {
		File dir = toFile(path);
		return dir.exists() && dir.isDirectory() ? true : dir.mkdir();
	}

	/**
	 * 刪除資料夾內的檔案（子資料夾會遞歸刪除），deleteParent為true時一併刪除該資料夾
	 * 
	 * @param path
	 *            檔案路徑
	 */
	public static void deleteDirectory(String path, boolean deleteParent) {
		File file = toFile(path);
		if (file != null) {
			// listFiles returns null for a missing path or a regular file, so in those cases no
			// children are touched.
			File[] files = file.listFiles();
			if (files != null)
				for (int i = 0; i < files.length; i++) {
					try {
						if (files[i].isFile())
							files[i].delete();
					} catch (SecurityException e) {
					}
					// Runs after the file branch, so a subdirectory is recursed into with
					// deleteParent true and removed once emptied.
					if (files[i].isDirectory())
						deleteDirectory(files[i].getPath(), true);
				}
			if (deleteParent)
				try {
					file.delete();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 刪除檔案
	 * 
	 * @param path
	 *            檔案路徑
	 * @return true / false
	 */
	public static boolean deleteFile(String path) {
		try {
			File file = toFile(path);
			// A null or empty path makes toFile return null; the resulting exception is caught and
			// reported as false, while a missing file still returns true.
			if (file.isFile())
				file.delete();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 保存Bitmap
	 * 
	 * @param bitmap
	 *            图片
	 * @param fullFileName
	 *            全路径名
	 * @param percent
	 *            压缩质量参考值
	 */
	public static boolean saveBitmapAsJpeg(Bitmap bitmap, String fullFileName,
			int percent) {
		if (bitmap != null) {
			FileOutputStream fileOutputStream = null;
			File file = null;
			try {
				file = new File(fullFileName);
				fileOutputStream = new FileOutputStream(file);
				// A false from compress falls through to the final return false; only an exception
				// deletes the file.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, percent,
						fileOutputStream))
					return true;
			} catch (Exception e) {
				if (file != null && file.exists() && file.isFile()) {
					file.delete();
				}
			} finally {
				// Closes the stream on every path, including the early return true.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 压缩、缩放图片
	 * 
	 * @param sourceFullFileName
	 *            源图片全路径名
	 * @param desFullFileName
	 *            新图片全路径名
	 * @param maxSize
	 *            新图片的最大大小尺寸
	 * @param quanlity
	 *            新图片的质量
	 */
	public static boolean compressImage(String sourceFullFileName,
			String desFullFileName, Size maxSize, int quanlity) {
		try {
			Bitmap bitmap = BitmapUtils.decodeSampledBitmap(maxSize,
					sourceFullFileName);
			// The decoded bitmap must pass BitmapUtils.isBitmapInvalid before anything is written.
			if (!BitmapUtils.isBitmapInvalid(bitmap))
				return saveBitmapAsJpeg(bitmap, desFullFileName, quanlity);
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		return false;
	}
}
