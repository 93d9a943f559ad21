/*
 * Checks a server for the current app version and offers a download. update() starts a worker
 * thread that GETs the check URL, parses the JSON with Gson, and hands the version back to the
 * main thread through a Handler. There, showIfNewer compares the version name with the installed
 * versionName and builds an AlertDialog. The dialog has a download button only when the server
 * sent a URL, and that button opens the URL with ACTION_VIEW. Any network, HTTP or parse failure
 * ends silently with no dialog.
 */
package com.calnenix.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnenix.update.api.CheckResult;
import com.calnenix.update.model.AppVersion;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新:向服务器询问最新版本(GET baseUrl/AlertApi/getAlert),版本名与已安装的不同时弹框提示下载。
 * 请求失败或版本相同时不提示。
 */
public class UpdateManager {
	private static final String CHECK_PATH = "/AlertApi/getAlert";
	/**
	 * Milliseconds, applied separately to connecting and to reading, so a check can take up to
	 * about 20 seconds.
	 */
	private static final int TIMEOUT = 10000;

	private final Context context;
	private final String appName;
	private final int iconResId;
	private final String baseUrl;
	/**
	 * Bound to the main looper so dialog work posted from the worker thread runs on the UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private UpdateManager(Builder builder) {
		context = builder.context;
		appName = builder.appName;
		iconResId = builder.iconResId;
		baseUrl = builder.baseUrl;
	}

	/**
	 * Asks the server on a worker thread; the dialog, if any, is shown on the main thread.
	 */
	public void update() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AppVersion version = requestVersion();
				// Null means the check failed, so nothing is posted and the user sees nothing.
				if (version == null) return;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showIfNewer(version);
					}
				});
			}
		}, "UpdateManager").start();
	}

	/** Returns the server's version, or null when it cannot be had. */
	private AppVersion requestVersion() {
		HttpURLConnection connection = null;
		try {
			String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
			connection = (HttpURLConnection) new URL(base + CHECK_PATH).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 is treated as no update information.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				// The version sits in the response wrapper's data field; an empty body gives a
				// null result and so null.
				CheckResult result = new Gson().fromJson(reader, CheckResult.class);
				return result == null ? null : result.data;
			} finally {
				reader.close();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	private String installedVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private void showIfNewer(final AppVersion version) {
		// Compares names for equality, so any differing non-empty name shows the dialog; if the
		// installed name cannot be read, the comparison fails and the dialog shows.
		if (TextUtils.isEmpty(version.name) || version.name.equals(installedVersion())) return;
		// An Activity context that is finishing cannot host a dialog, so the prompt is dropped.
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;

		StringBuilder message = new StringBuilder();
		if (!TextUtils.isEmpty(version.changeLog)) {
			message.append(version.changeLog).append("\n\n");
		}
		message.append("下载地址:").append(TextUtils.isEmpty(version.downloadUrl) ? "无" : version.downloadUrl);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setIcon(iconResId)
				.setTitle(appName + " 发现新版本 " + version.name)
				.setMessage(message)
				.setNegativeButton("以后再说", null);
		// Without a URL the dialog only has the dismiss button, and the message shows 无 as the
		// address.
		if (!TextUtils.isEmpty(version.downloadUrl)) {
			dialog.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					download(version.downloadUrl);
				}
			});
		}
		dialog.show();
	}

	private void download(String url) {
		try {
			// Opens the URL in whatever app handles it, usually a browser, instead of downloading
			// inside the app.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
		}
	}

	public static class Builder {
		private final Context context;
		private final String appName;
		private final int iconResId;
		private final String baseUrl;

		public Builder(Context context, String appName, int iconResId, String baseUrl) {
			this.context = context;
			this.appName = appName;
			this.iconResId = iconResId;
			this.baseUrl = baseUrl;
		}

		public UpdateManager build() {
			return new UpdateManager(this);
		}
	}
}
