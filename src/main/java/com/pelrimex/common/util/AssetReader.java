/*
 * Reads text from streams and opens files bundled in the app's assets through the activity held in
 * AppContext.currentActivity. openAsset hands back a stream that readStream can then turn into a
 * single string.
 */
package com.pelrimex.common.util;

import android.util.Log;

import com.pelrimex.common.context.AppContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Asset文件读取器
 * 
 * 
 */
public final class AssetReader {

	/**
	 * 读取输入流对象中的内容
	 * 
	 * @param is 输入流
	 * @return 输入流的内容
	 */
	public static String readStream(InputStream is) {
		BufferedReader bfr;
		// Lines are joined with no separator, because readLine drops line breaks, so input "a\nb"
		// comes back as "ab".
		StringBuffer sbContent = new StringBuffer();
		try {
			bfr = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String strContentLine = bfr.readLine();
			while (strContentLine != null) {
				sbContent.append(strContentLine);
				strContentLine = bfr.readLine();
			}

		} catch (Exception ex) {
			Log.e("PelrimexAndroidCommon", "读取文件内容时出错！", ex);
			// Any read or decoding failure, including a null stream, yields null rather than
			// partial text, so callers must check for null.
			return null;
		}
		return sbContent.toString();
	}

	/**
	 * 打开Asset对象
	 * 
	 * @param assetFileName 文件路径
	 * @return Asset输入流文件
	 */
	public static InputStream openAsset(String assetFileName) {
		InputStream assetFile = null;
		try {
			// When either check fails, or open throws, the method returns null without logging
			// anything.
			if (!CommonUtils.isEmpty(assetFileName) && !CommonUtils.isEmpty(AppContext.currentActivity)) {
				assetFile = AppContext.currentActivity.getResources().getAssets().open(assetFileName);
			}

		} catch (Exception ex) {
		}
		return assetFile;
	}
}
