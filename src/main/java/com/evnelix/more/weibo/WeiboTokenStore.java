/*
 * Saves and restores a Weibo SDK token object in the com_weibo_sdk_android shared preferences,
 * under the keys uid, access_token and expires_in.
 */
package com.evnelix.more.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.b_2;

public final class WeiboTokenStore {

	public static void saveToken(Context context, b_2 oauth2AccessToken) {
		if (context == null || oauth2AccessToken == null)
			return;
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", oauth2AccessToken.b());
		editor.putString("access_token", oauth2AccessToken.c());
		editor.putLong("expires_in", oauth2AccessToken.d());
		editor.commit();
	}

	public static b_2 loadToken(Context context) {
		if (context == null)
			return null;
		// Returns a new object whenever the context is non-null; keys that were never saved fall
		// back to "" and 0, so a missing token is not reported as null.
		b_2 token = new b_2();
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
				Context.MODE_APPEND);
		token.a(pref.getString("uid", ""));
		token.b(pref.getString("access_token", ""));
		token.a(pref.getLong("expires_in", 0L));
		return token;
	}
}
