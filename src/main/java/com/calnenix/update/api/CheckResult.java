/*
 * Serializable result wrapper whose data field holds the returned app version.
 */
package com.calnenix.update.api;

import com.calnenix.update.model.AppVersion;

import java.io.Serializable;

/**
 *	接口返回结果
 */
public class CheckResult implements Serializable {
	public AppVersion data;
}
