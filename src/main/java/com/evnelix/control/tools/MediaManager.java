/*
 * Manages the app's working directories (avatar, temp, IM message, customize, user file and log)
 * and builds file paths inside them. The directories sit under a folder on external storage when
 * it is mounted and under the internal files directory otherwise. init sets basePath and must run
 * first, because the fallback and every later path depend on it; mount broadcasts later call
 * onMountStateChanged, which rebuilds the directory fields. All state is static and shared by
 * every caller, and a SharedPreferences map from an id to a local audio path is kept alongside.
 */
package com.evnelix.control.tools;

import android.os.Environment;

import com.evnelix.control.init.AppHolder;
import com.evnelix.common.util.ConstellationUtils;

import java.util.UUID;

public final class MediaManager extends FileUtils {
		
	/**
	 * Internal files directory with a trailing slash; set only by init.
	 */
	protected static String basePath; //应用文件夹基路径
	/**
	 * External root folder, cached after its first successful creation and reused after that.
	 */
	private static String sdCardRoot;
	/**
	 * Holds the last result of refreshDirectories, not the value passed to onMountStateChanged.
	 */
	private static boolean sdCardMounted = false;
	
	private static String avatarDir;
	private static String tempDir;
	private static String logDir;
	private static String userFileDir;	
	private static String assetDir;
	private static String imMessageDir;
	private static String customizeDir;

	/**
	 * Returns the part after the last '/', e.g. "a/b/c.mp3" gives "c.mp3"; a string without '/'
	 * comes back whole and a blank one as "".
	 */
	public static String toFile(String url){
		if(!ConstellationUtils.isBlank(url)){
			int i=url.lastIndexOf("/");
			if(i>=0)
				return url.substring(i+1);
			return url;
		}
		return "";
	}
	/**
	 * Cuts the file name at its last dot, so "a/b.tar.gz" gives "b.tar"; a name without a dot is
	 * returned unchanged.
	 */
	public static String getBaseName(String url){
		String name=toFile(url);
		if(!ConstellationUtils.isBlank(name)){
			int i=name.lastIndexOf(".");
			if(i>=0)
				return name.substring(0, i);
		}
		
		return name;
	}
	/**
	 * 动态语音：记下 id（动态 id）对应的本地文件路径（dynamic_audiopath 中，动态详情页打开时读取）
	 */
	public static void createAudioFile(String id, String path) {
		// commit() writes synchronously on the calling thread; an existing entry for the same id
		// is overwritten.
		AppHolder.app.getSharedPreferences("dynamic_audiopath", 0).edit().putString(id, path).commit();
	}

	/**
	 * id 对应的本地语音文件路径，没有时为空串
	 */
	public static String getAudioFullPaths(String id) {
		// Gives "" when the id has no entry.
		return AppHolder.app.getSharedPreferences("dynamic_audiopath", 0).getString(id, "");
	}

	/**
	 * Always returns true. basePath is assigned before refreshDirectories because the
	 * internal-storage branch builds every directory from it.
	 */
	public static boolean init() {
		
		//定义应用文件夹基路径,保存信息
		basePath = AppHolder.app.getFilesDir().toString()+"/";//  /data/data/包名/files
		AppLogs.logWarnWithTag("InitBasePath", "==AppRunPath=="+basePath);
		
		//内部资源值
		assetDir="";
		
		//初始化应用文件夹
		refreshDirectories();
		// Runs after the refresh so tempDir already points at the directory that was just chosen.
		deleteDirectory(tempDir,false);		//清空临时目录
		
		return true;
	}
	
	public static  boolean isSdCardMounted() {
		return sdCardMounted;
	}	
	/**
	 * Acts only when the stored state differs from the reported one, so a repeated event with the
	 * same state does nothing. The refresh then re-reads the actual storage state, so a false
	 * report while storage is still mounted leaves sdCardMounted true.
	 */
	public static void onMountStateChanged(boolean mountState) {
		//挂载状态发生改变
		if (sdCardMounted != mountState)
			refreshDirectories();
	}
	
    /**
     * If external storage reports "mounted" and its root folder can be obtained, every directory
     * is placed under it and created. Otherwise the flag is cleared and each directory moves to
     * basePath, created only when its path changed. Example: with basePath "/data/x/files/" and no
     * card, tempDir becomes "/data/x/files/temp/".
     */
    private static boolean refreshDirectories() {
    	sdCardMounted = false;
    	//这里判断了是否有SD卡的状态
        if (Environment.getExternalStorageState().equals("mounted")) {
            sdCardMounted = true;

            if (!ConstellationUtils.isBlank(getDirPath(MediaModel.SdCard,FileType.None,false))){ 
            	// The fields are assigned inside the createDirectory calls, so they are updated
            	// whether or not creation succeeds.
            	createDirectory(tempDir=getDirPath(MediaModel.SdCard,FileType.None,false)+ "temp/" );
            	
            	createDirectory(avatarDir=getDirPath(MediaModel.SdCard,FileType.None,false)+ "avatar/" );
            	// Per-type subfolders are made only when createDirectory reports success.
            	if(createDirectory(imMessageDir=getDirPath(MediaModel.SdCard,FileType.None,false)+ MediaModel.ImMessage.toString()+"/")){
            		createSubDirectories(imMessageDir);
            	}
            	
            	if(createDirectory(customizeDir=getDirPath(MediaModel.SdCard,FileType.None,false)+ MediaModel.Customize.toString()+"/")){
            		createSubDirectories(customizeDir);
            	}               	
            	createDirectory(userFileDir=getDirPath(MediaModel.SdCard,FileType.None,false)+ MediaModel.UserFile.toString()+"/");
            	
            	createDirectory(logDir=getDirPath(MediaModel.SdCard,FileType.None,false)+ "log/" );
            	
            }else 
            	sdCardMounted = false;
        }
        
        if (!sdCardMounted) {
        	getDirPath(MediaModel.SdCard,FileType.None,false);
        	String DirName = "";
        	DirName = basePath+"avatar/";
        	// Comparing with the current field skips re-creating a folder whose path did not
        	// change, e.g. on a repeated unmounted event.
        	if(!DirName.equals(avatarDir)){
        		avatarDir = DirName;
        		createDirectory(DirName);
        	}
        	
        	DirName = basePath+"temp/";
        	if(!DirName.equals(tempDir)){
        		tempDir = DirName;
        		createDirectory(DirName);
        	}
        	
        	DirName = basePath+MediaModel.ImMessage.toString()+"/";
        	if(!DirName.equals(imMessageDir)){
        		imMessageDir = DirName;
        		if(createDirectory(DirName)){
        			createSubDirectories(imMessageDir);
        		}
        	}
        	
        	DirName = basePath+MediaModel.Customize.toString()+"/";
        	if(!DirName.equals(customizeDir)){
        		customizeDir = DirName;
        		if(createDirectory(DirName)){
        			createSubDirectories(customizeDir);
        		}
        	}
        	
        	DirName = basePath+MediaModel.UserFile.toString()+"/";
        	if(!DirName.equals(userFileDir)){
        		userFileDir = DirName;
        		createDirectory(DirName);
        	}
        	
        	DirName = basePath+"log/";
        	if(!DirName.equals(logDir)){
        		logDir = DirName;
        		createDirectory(DirName);
        	}
        }
        
        return sdCardMounted;
    }
	
	/**
	 * Creates one subfolder per FileType constant, None included, e.g. imMessageDir + "Image/".
	 */
	private static void createSubDirectories(String dirPath){
		MediaManager.FileType[] dirTypes =MediaManager.FileType.values();
		for(MediaManager.FileType item :  dirTypes){
			createDirectory(dirPath + item.toString() + "/");
		}
	}	
	


	/**
	 * Shorthand with no subfolder and no existence check; returns null for a null or empty name.
	 */
	public static String getFilePath(MediaModel DirType,String FileName) {
		return getFilePathChecked(DirType,FileType.None,FileName,false);
	}

	/**
	 * Joins a directory from getDirPath with the name. AppAssetFile returns at once, giving null
	 * only when checking and the file is missing. For other kinds a failed existence check retries
	 * with the alternate directory, which differs only for UserHead. Kinds not listed in the
	 * switch, such as AppLog or UserFile, leave the path null.
	 */
	public static String getFilePathChecked(MediaModel DirType,FileType FileTypes, String FileName,
			boolean CheckFileExists) {
		String FilePath = null;
		if(FileName == null || "".equals(FileName)){
			 return null;
		}
		
		switch (DirType) {
		case AppAssetFile:
			FilePath = getDirPath(DirType,FileTypes, false) + FileName;
			if(!CheckFileExists||isFileExists(FilePath))
				return FilePath;
			
			return null;			
		case Temp:
			FilePath = getDirPath(DirType, FileTypes, false) + FileName;
			break;
		case UserHead:
			FilePath = getDirPath(DirType, FileTypes, false) + FileName;
			break;		
		case ImMessage:
			FilePath = getDirPath(DirType, FileTypes, false) + FileName;
			break;			
		case Customize:
			FilePath = getDirPath(DirType, FileTypes, false) + FileName;
			break;			
		}

		if(CheckFileExists && !isFileExists(FilePath))
		{
			FilePath= getDirPath(DirType, FileTypes, true) + FileName;
			if(isFileExists(FilePath))
				return FilePath;
			else 
				return null;
		}
		else
			return FilePath;
	}


	/**
	 * Returns a kind's directory with a trailing slash, plus a FileType subfolder unless SubDir is
	 * None; e.g. ImMessage with Image gives imMessageDir + "Image/". SdCard yields "" when
	 * unmounted and otherwise creates and caches its root on first use; UserFile falls to the
	 * default and yields null.
	 */
	private static String getDirPath(MediaModel DirType, FileType SubDir,
			boolean MutuallyDir) {
		String sRet="";
		String sSubDir=SubDir==FileType.None?"":SubDir.toString()+"/";
		switch (DirType) {

		case UserHead:
		{
			// The alternate directory is the avatar folder on the other storage: internal when the
			// card is mounted, and the card root plus "avatar/" otherwise.
			if(MutuallyDir)
				sRet=sdCardMounted?basePath+"avatar/" :getDirPath(MediaModel.SdCard, FileType.None,false)+"avatar/";
			else
				sRet=avatarDir;
			break;
		}		
		case Temp:
		{
			sRet=tempDir+sSubDir;
			break;
		}
		case SdCard:
		{
			if(!sdCardMounted)
				sRet="";
			else if((sdCardRoot!=null && !"".equals(sdCardRoot))||createDirectory(sdCardRoot= Environment.getExternalStorageDirectory().toString()+"/liaoba/"))
				sRet=sdCardRoot;
			else
				sRet="";
			break;
		}
		case AppAssetFile:
		{
			sRet=assetDir;
			break;
		}	
		case ImMessage:
		{
			sRet=imMessageDir+sSubDir;
			break;
		}			
		case Customize:
		{
			sRet=customizeDir+sSubDir;
			break;
		}			
		case AppLog:
		{
			sRet=logDir+sSubDir;
			break;
		}		
		default:
		{
			sRet=null;
			break;
		}
		}
	
		return sRet;
	}

	/**
	 * Prefixes the kind's name to a random UUID, e.g. "Temp_" followed by 36 characters, so
	 * successive names do not collide.
	 */
	private static String generateUniqueName(MediaModel fileType) {
		String sName;
		sName=fileType.toString() + "_";
		UUID uuid = UUID.randomUUID();
		sName+=uuid.toString();
		return sName;
	}
	/**
	 * Produces tempDir + "Temp_<uuid>.Media"; the jpg variant below ends in ".jpg". Only the path
	 * is built; no file is created.
	 */
	public static String newTempMediaPath (){
		return getTempFilePath(generateUniqueName(MediaModel.Temp)+ "."+ FileType.Media.toString());
	}	
	public static String newTempJpgPath (){
		return getTempFilePath(generateUniqueName(MediaModel.Temp)+ "."+ FileType.jpg.toString());
	}
	
	private static String getTempFilePath(String FileName) {
		return getDirPath(MediaModel.Temp, FileType.None,false) + FileName;
	}

	
	
	/**
	 * 自定义文件类型
	 */
	public enum FileType {
		/**
		 * Each constant's name is also a subfolder name, and Media and jpg also serve as file
		 * extensions, so renaming one changes paths on disk.
		 */
		None, Image, Video, Sound, Media, SceneImage, CallNumFullImage, SoftFile, Text,jpg,Album
	}
	
	/**
	 * 多媒体文件类型
	 */
	public enum MediaModel {
		/**
		 * The names of ImMessage, Customize and UserFile are also used as folder names.
		 */
		AppAssetFile, 
		
		UserHead,
		Temp,
		AppLog,
		Customize,
		SdCard,		
		ImMessage,		
		UserFile
	}

}
