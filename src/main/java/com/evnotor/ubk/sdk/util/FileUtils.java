package com.evnotor.ubk.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtils {

    public static boolean isFileOrBlank(final String filePath) {
        // An empty or null path counts as true, not as missing.
        return TextUtils.isEmpty(filePath) ? true : new File(filePath).isFile();
    }

    public static boolean isDirectoryOrBlank(final String dirPath) {
        return TextUtils.isEmpty(dirPath) ? true : new File(dirPath).isDirectory();
    }

    public static boolean makeDirectoryIfMissing(final String dirPath) {
        // This creates only the last level, not its parents. It returns false if the directory
        // already exists.
        return TextUtils.isEmpty(dirPath) ? false : !isDirectoryOrNull(new File(dirPath)) && new File(dirPath).mkdir();
    }

    public static boolean makeDirectory(final File dirFile) {
        return dirFile == null || TextUtils.isEmpty(dirFile.getAbsolutePath()) ? false : dirFile.mkdir();
    }

    public static String getExternalStorageRoot(Context context) {
        String externalStoragePath = "/mnt/sdcard";

        try {
            // The app cache is used only when storage is unmounted and removable. Otherwise the
            // external root is used.
            if (!"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
                externalStoragePath = context.getCacheDir().getAbsolutePath();
            } else {
                externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return externalStoragePath;
    }

    public static String getCacheDirPath(Context context) {
        File extCacheDir = null;
        try {
            // This can be null when no external storage is present, which leads to the fallback
            // below.
            extCacheDir = context.getExternalCacheDir();
        } catch (Exception e) {
        }
        return extCacheDir != null ? extCacheDir.getAbsolutePath()
                : (FileUtils.getExternalStorageRoot(context) + "/appubk");
    }

    /**
     * An empty path returns "" without touching the disk. Every line, including the last, ends
     * with "\n".
     */
    public static String readText(String filePath) throws IOException {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        } else {
            InputStreamReader fileReader = null;
            BufferedReader bufferedReader = null;
            StringBuffer stringBuffer = new StringBuffer(1024);
            try {

                fileReader = new InputStreamReader(
                        new FileInputStream(new File(filePath)), Charset
                        .forName("UTF-8"));
                bufferedReader = new BufferedReader(fileReader);

                String inputLine;
                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuffer.append(inputLine);
                    stringBuffer.append("\n");
                }
            } finally {
                // The reader is closed before its wrapping BufferedReader. Each close is attempted
                // separately.
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return stringBuffer.toString();
        }
    }

    public static boolean writeText(String filePath, String content) throws IOException {
        boolean result = false;
        // An empty path or empty content returns false without creating the file.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(content)) {
            BufferedWriter bufferedWriter = null;

            try {
                // FileWriter truncates existing content and uses the platform default charset.
                bufferedWriter = new BufferedWriter(new FileWriter(new File(filePath)));
                bufferedWriter.write(content);
                bufferedWriter.flush();
                result = true;
            } finally {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }

            }
            return result;
        } else {
            return result;
        }
    }

    public static String getFileName(String filePath) {
        // With no '/', lastIndexOf gives -1, so the whole path is returned.
        return TextUtils.isEmpty(filePath) ? "" : filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    public static boolean isDirectoryOrNull(File file) {
        // Null or an empty path counts as true.
        return file != null && !TextUtils.isEmpty(file.getAbsolutePath()) ? file.isDirectory() : true;
    }

    public static long getAvailableBytes(File file) {
        long bytes = 0L;
        FileInputStream fis = null;

        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                // available() is an estimate of readable bytes, not a guaranteed file length.
                bytes = (long) fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return bytes;
        } else {
            return bytes;
        }
    }

    public static boolean deleteFile(File file) {
        // Only regular files are deleted. Directories and missing files give false.
        return file != null && file.exists() && file.isFile() ? file.delete() : false;
    }
}
