package com.calnenix.imagechooser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 图片选择器的配置存储(SharedPreferences)
 */
public class ConfigUtil {
	/** 已选图片,逗号分隔 */
	public static final String C_SELECTED_IMAGES = "selected_images";

	private static final String PREFS_NAME = "imagechooser_config";

	private final SharedPreferences prefs;

	private ConfigUtil(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The preferences are cached by the context, so each call wraps them afresh and never keeps a
	 * stale application context.
	 */
	public static ConfigUtil getInstance(Context context) {
		return new ConfigUtil(context);
	}

	public String get(String key) {
		return prefs.getString(key, "");
	}

	public void save(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
