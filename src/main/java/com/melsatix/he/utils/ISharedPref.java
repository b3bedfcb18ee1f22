package com.melsatix.he.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存取: "user" / "user_family" 存登录用户与家庭的json, "isguide" / "hisbaby" 为开关
 */
public class ISharedPref {
	private static final String NAME = "he_pref";
	private static ISharedPref pref;
	private final Context appContext;
	private final SharedPreferences sp;

	private ISharedPref(Context appContext) {
		this.appContext = appContext;
		sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ISharedPref getPref(Context context) {
		Context app = context.getApplicationContext();
		if (pref == null || pref.appContext != app) {
			pref = new ISharedPref(app);
		}
		return pref;
	}

	public void putStringValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getStringValue(String key) {
		return sp.getString(key, null);
	}

	public void putBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
