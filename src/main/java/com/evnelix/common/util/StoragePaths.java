/*
 * Holds the app's storage directory paths and creates the folders. The paths start under an
 * obdario folder on external storage. initDirectories creates those folders when external storage
 * is mounted; otherwise it repoints most of the static paths into the app's private files
 * directory and creates them there. Because the path fields are mutable statics read directly by
 * other classes, values read before initDirectories runs keep the external form. ensureFileExists
 * and fileExists are standalone helpers for single files, such as a download target.
 */
package com.evnelix.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * 存储路径管理器
 *
 */
public final class StoragePaths {
    
    /**
     * Created on the first getInstance call; initDirectories is an instance method, so it is
     * reached through this.
     */
    public static StoragePaths instance = null;
    
    /********************* SDCard目录*********************/
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/obdario";

    /**
     * Empty until the internal-storage branch of initDirectories fills it with the app's files
     * directory.
     */
    public static String appFilesDir = "";
    public static String giftDir = rootDir + "/gifts";
    public static String iconDir = rootDir + "/icons";
    public static String imageDir = rootDir + "/images";
    /**
     * The two paths below are nested inside this folder.
     */
    public static String dynamicDir = StoragePaths.rootDir+ "/dynampic";
    public static String dynamicImageDir = StoragePaths.rootDir+ "/dynampic/images";
    public static String dynamicAudioDir = StoragePaths.rootDir+ "/dynampic/audios";
    public static String groupImageDir = rootDir + "/group_images";
    public static String logDir = rootDir + "/log";
    /**
     * AudioPlayer copies this value when it is first loaded.
     */
    public static String audioDir = rootDir + "/audio";
    public static String videoDir = rootDir + "/video";
    public static String tempDir = rootDir + "/temp";
    public static String crashDir = rootDir+"/crash/";
    public static String apkDir = rootDir+"/apks/";
    public static String splashDir = rootDir+"/splash/";
    public static String headPicDir = rootDir+"/systemhaedpic/";

    public static String t9SearchDir = rootDir+"/T9SearchData/";

    public static String skinDir = StoragePaths.rootDir+"/skin/";
    
    public static String dialpadBagDir = StoragePaths.rootDir+"/dialpadbag/";
//    按键音目录
    public static String keyboardSoundDir = StoragePaths.rootDir+"/keyboardsound/";

    /*
     * 小视频目录
     */
    public static String  smallVideoDir = rootDir + "/small_video/";
    
    /*
     * 接收的小视频目录
     */
    public static String receivedVideoDir = StoragePaths.rootDir +"/small_video/received/";

    public static StoragePaths getInstance() {
        if (instance == null) {
            instance = new StoragePaths();
        }

        return instance;
    }
    
    /**
     * 初始化必要的目录<br>
     *
     */
    public final boolean initDirectories(Context context) {
        // Only a mounted external volume takes this branch; any other state, including read-only,
        // falls back to internal storage.
        boolean isSDCardExsit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDCardExsit) {

            File file = new File(StoragePaths.rootDir);
            if (!file.exists()) {
                // The root is made first because crash, splash and apk further down use mkdir,
                // which creates only one level and fails without the parent.
                file.mkdirs();
            }

            // 在sdcard根目录下创建.nomedia标记文件
            final File noMediaFile = new File(StoragePaths.rootDir + "/.nomedia");
            if (!noMediaFile.exists()) {
                try {
                    // A .nomedia file tells the Android media scanner to skip this folder tree, so
                    // the app's cached images stay out of media listings.
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            file = new File(giftDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            
            file = new File(dynamicDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            
            file = new File(dynamicImageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            
            file = new File(dynamicAudioDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(groupImageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            
            file = new File(iconDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(logDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(t9SearchDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(audioDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(tempDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            //crash文件路径
            file = new File(crashDir);
            if (!file.exists()) {
                file.mkdir();
            }

            //splash文件路径
            file = new File(splashDir);
            if (!file.exists()) {
                file.mkdir();
            }

            //apk文件路径
            file = new File(apkDir);
            if (!file.exists()) {
                file.mkdir();
            }

            // 后台删除图片文件
            new Thread() {
                @Override
                public void run() {
                    // Runs on a separate thread so deleting cached images does not delay the
                    // caller; initDirectories returns without waiting for it.
                    try {
                        final File dir = new File(giftDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        File[] files;
                        // Only .jpg and .png files directly in each folder are deleted; subfolders
                        // and other files remain.
                        files = dir.listFiles(new ImageFileFilter());
                        // listFiles returns null for a folder it cannot read, and the loop then
                        // throws; the catch below ends the whole cleanup, skipping any folders not
                        // yet handled.
                        for (File f : files) {
                            f.delete();
                        }

                        files = new File(imageDir).listFiles(new ImageFileFilter());
                        for (File f : files) {
                            f.delete();
                        }

                        files = new File(iconDir).listFiles(new ImageFileFilter());
                        for (File f : files) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else { // SDcard不支持，改用应用安装目录存储图片等文件
            // The files directory already exists, so the single-level mkdir calls below are
            // enough.
            appFilesDir = context.getFilesDir().toString();

            iconDir = appFilesDir + "/icons/";
            File file = new File(iconDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }

            imageDir = appFilesDir + "/images/";
            file = new File(imageDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }
            
            dynamicDir = appFilesDir + "/dynamic/";
			file = new File(dynamicDir);
			if (!file.exists() && !file.isDirectory()) {
				file.mkdir();
			}
			
			// dynamicImageDir is set to the same folder as imageDir here, so on internal storage
			// the two share files.
			dynamicImageDir= appFilesDir + "/images/";
			file = new File(dynamicImageDir);
			if (!file.exists() && !file.isDirectory()) {
				file.mkdir();
			}
			
			dynamicAudioDir= appFilesDir + "/audios/";
			file = new File(dynamicAudioDir);
			if (!file.exists() && !file.isDirectory()) {
				file.mkdir();
			}
			
			giftDir = appFilesDir+"/hifts/";
			file = new File(giftDir);
			if (!file.exists() && !file.isDirectory()) {
				file.mkdir();
			}
			
			logDir = appFilesDir + "/log/";
            file = new File(logDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }
            
            audioDir = appFilesDir + "/audio/";
            file = new File(audioDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }

            tempDir = appFilesDir + "/temp/";
            file = new File(tempDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }

            crashDir = appFilesDir + "/crash/";
            file = new File(crashDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }
            
            //splash文件路径
            splashDir = appFilesDir + "/splash/";
            file = new File(splashDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }

            groupImageDir = appFilesDir + "/group_images/";
            file = new File(groupImageDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }

            t9SearchDir = appFilesDir + "/T9SearchData/";
            file = new File(t9SearchDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }

            //apk文件路径
            apkDir = appFilesDir + "/apks/";
            file = new File(apkDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }

            videoDir = appFilesDir + "/video/";
            file = new File(videoDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }

            smallVideoDir = appFilesDir + "/small_video/";
            file = new File(smallVideoDir);
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }
           
        }

        // The result is true on both branches, even when a folder could not be made.
        return true;
    }
    
    public static Boolean ensureFileExists(File file) {
        // The result shows only whether an exception was thrown; false returns from mkdirs or
        // createNewFile still leave it true.
        Boolean result = true;
        try {
            // getParentFile is null for a bare file name, in which case only the file itself is
            // created.
            File PathFile = file.getParentFile();
            if (PathFile != null) {
                if (!PathFile.exists()) {
                    PathFile.mkdirs();
                }
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }
    
    public static Boolean fileExists(String filePath) {
      
        File f = null;
        if (filePath != null && !filePath.equals("")) {
            f = new File(filePath);
        }
        if (f != null) {
            // Directories and missing paths count as absent, as do null and empty strings.
            if (!(f.exists() && f.isFile()))
                f = null;
        }
        return (f != null);
    }
    
    /**
     * 图片文件过滤器
     * 
     */
    final class ImageFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Lower-casing first lets PHOTO.JPG match; .jpeg and .gif files are kept.
            String filename = pathname.getName()
                    .toLowerCase();
            // 过滤规则过滤*.jpg和*.png文件
            return filename.endsWith(".jpg") || filename.endsWith(".png");
        }
    }
}
