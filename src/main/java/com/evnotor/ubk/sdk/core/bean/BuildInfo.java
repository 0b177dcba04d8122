/*
 * Collects Android Build properties plus the MAC address and Android ID into one JSON object,
 * using the Context given at construction to read the Android ID.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.evnotor.ubk.sdk.util.ContextIdHelper;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildInfo {
	private Context context;

	public BuildInfo(Context context) {
		this.context = context;
	}

	@SuppressLint({ "NewApi" })
	public Object toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("broad", Build.BOARD);
			json.put("bootloader", Build.BOOTLOADER);
			// From API 21 the ABI comes from SUPPORTED_ABIS instead of the older CPU_ABI field.
			json.put("cpu_abi",
					Build.VERSION.SDK_INT < 21 ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0]);
			// A device that reports a single ABI on API 21 or later gets an empty cpu_abi2 rather
			// than an index error.
			json.put("cpu_abi2", Build.VERSION.SDK_INT < 21 ? Build.CPU_ABI2 : (Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : ""));
			json.put("device", Build.DEVICE);
			json.put("display", Build.DISPLAY);
			json.put("radio_version",
					Build.VERSION.SDK_INT >= 14 ? Build.getRadioVersion() : "");
			json.put("fingerprint", Build.FINGERPRINT);
			json.put("hardware", Build.HARDWARE);
			json.put("host", Build.HOST);
			json.put("id", Build.ID);
			json.put("manufacturer", Build.MANUFACTURER);
			json.put("brand", Build.BRAND);
			json.put("serial", Build.SERIAL);
			json.put("product", Build.PRODUCT);
			json.put("build_tags", Build.TAGS);
			json.put("time", Build.TIME);
			json.put("build_type", Build.TYPE);
			json.put("user", Build.USER);
			json.put("mac", ContextIdHelper.getMacAddress());
			json.put("android_id", DeviceInfoUtil.getAndroidId(this.context));
		} catch (JSONException e) {
			// On a JSON error the method returns null rather than a partial object, so callers
			// must check for null.
			json = null;
			e.printStackTrace();
		}
		return json;
	}
}
