/*
 * Manages the app's working folders, keeping their paths in static fields that other code reads.
 * InitBasePath must run before those paths are used: with external storage mounted it creates the
 * folder tree and a .nomedia marker, then starts a background purge of .jpg and .png files from
 * the gift, image and icon folders; otherwise it points eight of the path fields into the app's
 * internal files folder and creates those. Because these fields are reassigned at run time, a
 * value read before InitBasePath can differ from one read after it. The other methods are helpers
 * for deriving names and ids from paths or URLs, finding a cached local file, writing or appending
 * text, checking free space, creating and checking files, and reading a GBK text file.
 */
package com.dorrerel.tools;

import com.evnelix.common.util.ConstellationUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @ClassName FileManager.java
 * @Description 作为app外部存储的管理
 *
 */

public class FileManager {
  /**
   * Fixed at class load; the other path fields are non-final only so that InitBasePath can
   * redirect them to internal storage.
   */
  public static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/dorrerel";
  /**
   * Stays "" unless InitBasePath takes the internal-storage branch.
   */
  public static String FILE_PATH_SYSTEM = "";


  public static String GIFTS_PATH = FILE_PATH + "/gifts";
  public static String ICON_PATH = FILE_PATH + "/icons";
	public static String IMAGE_PATH = FILE_PATH + "/images";  
  public static String GROUP_IMAGE_PATH = FILE_PATH + "/group_images";
  public static String LOG_PATH = FILE_PATH + "/log";
  public static String AUDIO_PATH = FILE_PATH + "/audio";
  public static String TEMP_PATH = FILE_PATH + "/temp";
  public static String CRASH_PATH = FILE_PATH + "/crash/";
  public static String UPDATE_APK_PATH = FILE_PATH + "/apks/";
  public static String SPLASH_PATH = FILE_PATH + "/splash/";
  public static String CONTACT_SYSTEM_HAEDPIC_PATH=FILE_PATH + "/systemhaedpic/";
  public static String T9_DATA_PATH=FILE_PATH + "/T9SearchData/";
  public static String SKIN_IMG_PATH=FILE_PATH + "/skin/";
  public static String DIAL_PAD_BAG_IMG_PATH = FILE_PATH + "/dialpadbag/";
  public static String KEYBOARD_SOUND_PATH = FILE_PATH + "/keyboardsound/";
  public static FileManager INSTANCE;
  
  /**
   * Built on first call; all paths live in static fields, so every caller sees the same values
   * through it.
   */
  public static FileManager getInstance() {  	
    if (null == INSTANCE)
      INSTANCE = new FileManager();
    return INSTANCE;
  }
  /**
   * 
   * @Title: checkMeachDir
   * @Description: 创建相应的文件夹
   * @return void
   */
  private void checkMeachDir() {
    // The root is made first; the later mkdir calls create only one level and rely on this parent
    // already existing.
    File sdCardDir = new File(FILE_PATH);
    if (!sdCardDir.exists()) {
      sdCardDir.mkdirs();
    }
	 // An empty .nomedia file in the root tells Android's media scanner to skip these folders.
	 sdCardDir = new File(FILE_PATH + "/.nomedia");
    if (!sdCardDir.exists()) {
    	try {
    		sdCardDir.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
      
    }
    sdCardDir = new File(GIFTS_PATH);
    if (!sdCardDir.exists()) {
      sdCardDir.mkdirs();
    }
    
    sdCardDir=new File(IMAGE_PATH);
    if(!sdCardDir.exists()){
    	sdCardDir.mkdirs();
    }
    sdCardDir=new File(GROUP_IMAGE_PATH);
    if(!sdCardDir.exists()){
    	sdCardDir.mkdirs();
    }
    sdCardDir = new File(ICON_PATH);
    if (!sdCardDir.exists()) {
      sdCardDir.mkdirs();
    }
    sdCardDir = new File(LOG_PATH);
    if (!sdCardDir.exists()) {
      sdCardDir.mkdirs();
    }
    
    sdCardDir = new File(T9_DATA_PATH);
    if (!sdCardDir.exists()) {
    	sdCardDir.mkdirs();
    }
    
    sdCardDir = new File(AUDIO_PATH);
    if (!sdCardDir.exists()) {
      sdCardDir.mkdirs();
    }
    sdCardDir = new File(TEMP_PATH);
    if (!sdCardDir.exists()) {
      sdCardDir.mkdirs();
    }
    sdCardDir = new File(CRASH_PATH);
    if (!sdCardDir.exists()) {
      sdCardDir.mkdir();
    }
    sdCardDir = new File(SPLASH_PATH);
    if(!sdCardDir.exists()){
    	sdCardDir.mkdir();
    }
    sdCardDir = new File(UPDATE_APK_PATH);
    if(!sdCardDir.exists()){
    	sdCardDir.mkdir();
    }
    // Every directory check also clears cached images; the purge runs on its own thread, so this
    // returns at once.
    deleteJpgFile();
  }
  /**
   * 删除文件
   * @param FilePath
   * @return
   */
  public boolean deleteFile(String FilePath) {
	// Returns true whenever no exception occurs, even if the path does not exist or is a folder,
	// and ignores what delete reports; for example deleteFile("/none") gives true.
	boolean F_S = false;
	try {
		  File file = new File(FilePath);
		    if (file.isFile() && file.exists()) {
		    	file.delete();
		    }
		    F_S = true;
	} catch (Exception e) {
		F_S = false;
	}  
		return F_S;
	}

  public void deleteJpgFile() {
    new Thread() {
      public void run() {
        try {
          // Only the gift folder is recreated before listing; one catch covers the whole pass, so
          // an exception in one folder skips the folders after it.
          File sdCardDir = new File(GIFTS_PATH);
          if (!sdCardDir.exists()) {
            sdCardDir.mkdirs();
          }
          // The filter keeps only names ending in .jpg or .png, so other files and subfolders are
          // left in place.
          File[] files = sdCardDir.listFiles(new myFileFilter());
          for (File file : files) {
            file.delete();
          }
          sdCardDir = new File(IMAGE_PATH);
          files = sdCardDir.listFiles(new myFileFilter());
          for (File file : files) {
            file.delete();
          }
          sdCardDir = new File(ICON_PATH);
          files = sdCardDir.listFiles(new myFileFilter());
          for (File file : files) {
            file.delete();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }.start();
  }

  private class myFileFilter implements FileFilter {

    @SuppressLint("DefaultLocale")
	@Override
    public boolean accept(File pathname) {
      // Lower-casing lets ".JPG" and ".Png" match as well.
      String filename = pathname.getName().toLowerCase();

      if (filename.endsWith(".jpg") || filename.endsWith(".png"))
        return true;

      return false;
    }
  }
  
  public String getFileNameNotExt(String FilePath) {
	    String tmpFileName = getFileName(FilePath);
	    if(!ConstellationUtils.isBlank(tmpFileName)){
	    	int PathPos = tmpFileName.lastIndexOf(".");
	    	if(PathPos>=0){ 
	    		tmpFileName = tmpFileName.substring(0, PathPos);
	    	}
	    }
	    return tmpFileName;
	}

  
  public String getFileName(String FilePath) {
	  if (!ConstellationUtils.isBlank(FilePath)) {
		  // A path with no "/" gives "", not the name itself, so "pic.jpg" gives "" here and also
		  // in getFileNameNotExt.
		  int PathPos = FilePath.lastIndexOf("/");
		  if (PathPos >= 0) {
			  return FilePath.substring(PathPos + 1);
		  }
	  }
    return "";
  }
  
  public String getLocalFileByFileId(String FileDir, String PhotoId) {
	  String ReturnFileName;
	  if (ConstellationUtils.isBlank(PhotoId)) {
		  ReturnFileName = null;
	  } else if (PhotoId.contains("/mnt/sdcard")) {
		  ReturnFileName = PhotoId;
	  } else {
		  if (PhotoId.contains("http") && PhotoId.length() > 0) {
			  try {
				  PhotoId = getFileNameNotExt(PhotoId);
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
		  String FileFullPath;
		  // Avoids a doubled slash, since some path fields end in "/" (crash, splash, and every
		  // folder set by InitBasePath's internal branch) and others do not.
		  if (FileDir.endsWith("/")) {
			  FileFullPath = FileDir + PhotoId;
		  } else {
			  FileFullPath = FileDir + "/" + PhotoId;
		  }
		  File ff = new File(FileFullPath);
		  ReturnFileName = ff.getAbsolutePath();
		  if (!ff.exists()) {
			  ReturnFileName = null;
		  }
	  }
	  return ReturnFileName;
	}

  public String getBareFileId(String PhotoId) {
	  String ReturnFileId = null;
	  if (ConstellationUtils.isBlank(PhotoId)) {
		  ReturnFileId = null;
	  } else if (PhotoId.contains("http://")) {
		  if (PhotoId.length() > 0) {
			  try {
				  ReturnFileId = getFileNameNotExt(PhotoId);
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
	  } else {
		  ReturnFileId = PhotoId;
	  }
	  return ReturnFileId;
	}
  
  /**
   * 
   * @Title: CheckSdCardState
   * <br>@Description: 判断SD卡状态
   * <br>@return
   * <br>boolean
   */
	  public  boolean CheckSdCardState(){
		  // Only MEDIA_MOUNTED counts; a read-only or missing card sends InitBasePath to internal
		  // storage.
		  return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	  }
	  
	  /**
	   * Always returns true. The internal branch redirects only icons, images, gifts, log, audio,
	   * temp, crash and splash; the other path fields keep their external values, and no image
	   * purge runs.
	   */
	  public boolean InitBasePath(Context mContext){
		  if(CheckSdCardState()){
			  checkMeachDir();   
		  }else{
				// getFilesDir already exists, so the single-level mkdir calls below are enough.
				FILE_PATH_SYSTEM = mContext.getFilesDir().toString();		
				ICON_PATH = FILE_PATH_SYSTEM + "/icons/";			
				File CreateFile = new File(ICON_PATH);
				if (!CreateFile.exists() && !CreateFile.isDirectory()) {
					CreateFile.mkdir();
				}
				IMAGE_PATH = FILE_PATH_SYSTEM + "/images/";				
				
				CreateFile = new File(IMAGE_PATH);
				if(!CreateFile.exists() && !CreateFile.isDirectory()){
					CreateFile.mkdir();
				}
				
				GIFTS_PATH = FILE_PATH_SYSTEM + "/hifts/";
				CreateFile = new File(GIFTS_PATH);
				if(!CreateFile.exists() && !CreateFile.isDirectory()){
					CreateFile.mkdir();
				}
				LOG_PATH = FILE_PATH_SYSTEM + "/log/";
				CreateFile = new File(LOG_PATH);
				if(!CreateFile.exists() && !CreateFile.isDirectory()){
					CreateFile.mkdir();
				}
				AUDIO_PATH = FILE_PATH_SYSTEM + "/audio/";
				CreateFile = new File(AUDIO_PATH);
				if(!CreateFile.exists() && !CreateFile.isDirectory()){
					CreateFile.mkdir();
				}
				
				TEMP_PATH = FILE_PATH_SYSTEM + "/temp/";
				CreateFile = new File(TEMP_PATH);
				if(!CreateFile.exists() && !CreateFile.isDirectory()){
					CreateFile.mkdir();
				}
				
				CRASH_PATH = FILE_PATH_SYSTEM + "/crash/";
				CreateFile = new File(CRASH_PATH);
				if(!CreateFile.exists() && !CreateFile.isDirectory()){
					CreateFile.mkdir();
				}
				SPLASH_PATH = FILE_PATH_SYSTEM + "/splash/";
				CreateFile = new File(SPLASH_PATH);
				if (!CreateFile.exists() && !CreateFile.isDirectory()) {
					CreateFile.mkdir();
				}
		  }
		
		  return true;
	  }
	  
	  /** 
	   * 
	   * @Title: isAvaiableSpace
	   * <br>@Description: 判断手机的存储空间是否大于传入的int值，单位M
	   * <br>@param sizeMb  int 判断的参考值，单位M 
	   * <br>@return boolean 
	   */
	  public boolean isAvaiableSpace(int sizeMb) { 
		    // Checks external storage only and returns false when it is not mounted. Example:
		    // 4096-byte blocks with 512000 free give 2,097,152,000 bytes, or 2000 MB, so sizeMb
		    // 2000 returns false because the test is a strict greater-than.
		    boolean ishasSpace = false; 
		    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
		        String sdcard = Environment.getExternalStorageDirectory().getPath(); 
		        StatFs statFs = new StatFs(sdcard); 
		        long blockSize = statFs.getBlockSize(); 

		        long availaBlock = statFs.getAvailableBlocks(); 
		        // Both factors are long, so the product cannot overflow int before the division
		        // into megabytes.
		        long availSize = availaBlock * blockSize/(1024 * 1024); 
		        if (availSize > sizeMb) { 
		            ishasSpace = true; 
		        } 
		    } 
		    return ishasSpace; 
		} 
	  
	 /**
	   * 按照文件路径写入文本数据
	   * 
	   * @param path
	   * @param contact
	   */
	  public void writeToSdCard(String path, String contact) {
	        try {
	            File file = new File(path);
	            FileOutputStream os = new FileOutputStream(file);
	            os.write(contact.getBytes());
	            os.flush();
	            os.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	  
	  public void writeLogToSdCard(String path, String contact) {
	        try {
	            File file = new File(path);
	            // Opened in append mode, so each call adds to the end of the log file instead of
	            // replacing it.
	            FileOutputStream os = new FileOutputStream(file, true);
	            os.write(contact.getBytes());
	            os.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * 检查一个文件是否存在
	     * 
	     * @param filePath
	     * @return
	     */
	    public boolean checkFile(String filePath) {
			return new File(filePath).exists();
		}
	    /**
	     * 创建一个目录（不存在时）
	     * 
	     * @param file
	     * @return
	     */
	    public File creatNewFile(String file) {
	        File newfile = new File(file);
	        if (!newfile.exists()) {
	            newfile.mkdir();
	        }
	        return newfile;
	    }

	/**
	 * 创建文件
	 * 
	 * @param file
	 * @param DeleteOld
	 *            如果文件已存在，是否删除旧文件
	 * @return
	 */
	public static Boolean createNewFile(File file, boolean DeleteOld) {
		if (file == null) {
			return false;
		}

		try {
			if (file.exists() && file.isFile()) {
				if (DeleteOld) {
					file.delete();
				} else {
					return true;
				}
			}else{
				File PathFile = file.getParentFile();
				if(PathFile!=null){
					PathFile.mkdirs();
				}
			}
			
			file.createNewFile();
			return true;
		} catch (Exception ex) {
			AppLogs.printException(ex);
			return false;
		}
	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static Boolean checkFileExists(String filePath) {
		// True only for an existing regular file; a null or "" path, or a folder, gives false.
		File f = FileManager.getCheckFileExistsObject(filePath);
		try {
			return f != null ? true : false;
		} finally {
			f = null;
		}
	}

	/**
	 * 取检查文件是否存在的文件对象
	 * 
	 * @param FilePath
	 * @return 返回文件对象，文件不存在则返回null
	 */
	public static File getCheckFileExistsObject(String FilePath) {
		// Folders count as missing here, as do paths that do not exist.
		File ff = getFileObject(FilePath);
		if (ff != null) {
			if (!ff.exists() || !ff.isFile()) {
				ff = null;
			}
		}
		return ff;
	}
    /**
     * 取文件对象，不判断文件是否存在
     * @param FilePath
     * @return
     */
    public static File getFileObject(String FilePath){
    	File ff = null;
    	// A null or empty path gives null without touching the file system.
    	if(FilePath!=null && !FilePath.equals("")){
    		ff = new File(FilePath);
    	}
    	return ff;
    }
    
    /**
	 * 读取文件的内容
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getString(String filePath) {
		String list = "";
		BufferedReader bf = null;
		try {
			// Decoded as GBK, not UTF-8. Lines are rejoined with "\n" and the result is trimmed.
			// Returns "" on any I/O failure, and the reader is closed when done.
			InputStreamReader inputReader = new InputStreamReader(
					new FileInputStream(filePath), "gbk");
			bf = new BufferedReader(inputReader);
			String Line = "";
			StringBuffer sb = new StringBuffer("");
			// readLine drops "\r\n" as well as "\n", so CRLF files come back with plain "\n" line
			// ends.
			while ((Line = bf.readLine()) != null) {
				sb.append(Line);
				sb.append("\n");
			}
			list = sb.toString().trim();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
