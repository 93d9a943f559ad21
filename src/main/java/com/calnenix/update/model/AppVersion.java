/*
 * Serializable app version record; each @SerializedName equals its field name, so JSON keys map
 * onto fields one to one.
 */
package com.calnenix.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * APP版本信息
 */
public class AppVersion implements Serializable {
	public static final String TAG = "APP_VERSION";

	/** 渠道 */
	public String channel;

	/** 名称 */
	public String name;
	/** 更新类型 */
	@SerializedName("updateType")
	public String updateType;
	/** 更新日志 */
	@SerializedName("changeLog")
	public String changeLog;

	/** 下载地址 */
	@SerializedName("downloadUrl")
	public String downloadUrl;
}
