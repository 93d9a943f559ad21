/*
 * Saves the selected image paths as one comma-joined string under one config key, and reads that
 * string back into a list.
 */
package com.calnenix.imagechooser.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class Util {
	
	public static ArrayList<String> getSelectedImages(Context context) {
		ArrayList<String> ret = new ArrayList<String>();
		String temp = ConfigUtil.getInstance(context).get(ConfigUtil.C_SELECTED_IMAGES);
		if (!TextUtils.isEmpty(temp)) {
			String[] arr = temp.split(",");
			for (String item : arr) {
				// Empty pieces are skipped, so the trailing comma written on save, or a string
				// like "a,,b", yields just a and b.
				if (!TextUtils.isEmpty(item)) {
					ret.add(item);
				}
			}
		}
		return ret;
	}
	
	public static void saveSelectedImages(Context context, ArrayList<String> list) {
		if (list != null) {
			StringBuffer buf = new StringBuffer("");
			for (String item : list) {
				buf.append(item).append(",");
			}
			ConfigUtil.getInstance(context).save(ConfigUtil.C_SELECTED_IMAGES, buf.toString());
		}
	}
	
}
