package com.evnotor.ubk.sdk.base.net.ubk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evnotor.ubk.sdk.base.net.BitmapCache;
import com.evnotor.ubk.sdk.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk-backed BitmapCache keyed by the last path segment of the URL. Two URLs that end in the same
 * file name share one cache file.
 */
public class ImageDiskCache implements BitmapCache {
    private static ImageDiskCache instance = null;
    private static String cacheDir;

    /**
     * The cache directory is kept in a static field. Every instance writes to the same directory.
     */
    private ImageDiskCache(Context context) {
        cacheDir = FileUtils.getCacheDirPath(context) + "/ubkImgCache";
        if(!FileUtils.isDirectoryOrBlank(cacheDir)){
            FileUtils.makeDirectoryIfMissing(cacheDir);
        }
    }

    /**
     * Double-checked lazy singleton. The context passed on the first call fixes the cache
     * directory, and later contexts are ignored.
     */
    public static ImageDiskCache getInstance(Context context){
        if(instance==null){
            synchronized (ImageDiskCache.class){
                if(instance==null){
                    instance = new ImageDiskCache(context);
                }
            }
        }
        return instance;
    }

    private String fileNameOf(String url) {
        String fileName = url;
        if (url != null) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        return fileName;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap=null;
        String fileName = fileNameOf(url);
        // A null URL yields the path ending in "/null".
        String fullPath = cacheDir + "/" + fileName;
        // If no file exists, the method returns null and nothing is decoded.
        if(FileUtils.isFileOrBlank(fullPath)){
            bitmap = BitmapFactory.decodeFile(fullPath);
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            String fileName = fileNameOf(url);
            String fullPath = cacheDir + "/" + fileName;
            // An existing file is never overwritten. The first bitmap stored under a file name
            // stays until the file is removed.
            if(!FileUtils.isFileOrBlank(fullPath)){
                FileOutputStream fos = null;
                try{
                    fos = new FileOutputStream(new File(fullPath));
                    // Always written as PNG, whatever the URL's extension. The quality value 100
                    // is ignored for PNG.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException localIOException) {
                            localIOException.printStackTrace();
                        }
                }
            }
        }
    }
}
