package com.calnenix.imagechooser.manager;

import android.app.Activity;
import android.content.Intent;

import com.calnenix.imagechooser.ui.ChooseDialogActivity;

/**
 * 图片选择:拍照或从相册选一张图片,结果以本地文件的绝对路径放在 "path" 中返回给调用的界面
 */
public class ImageChooserManager {
	/** 结果中图片路径的键 */
	public static final String EXTRA_PATH = "path";

	private static ImageChooserManager instance;

	private final Settings settings = new Settings();

	private ImageChooserManager() {
	}

	public static synchronized ImageChooserManager getInstance() {
		if (instance == null) {
			instance = new ImageChooserManager();
		}
		return instance;
	}

	public Settings settings() {
		return settings;
	}

	/**
	 * Opens the camera/album choice. The calling activity gets RESULT_OK on requestCode with the
	 * chosen file's absolute path under EXTRA_PATH, or RESULT_CANCELED.
	 */
	public void startChooseImage(Activity activity, String title, int requestCode) {
		Intent intent = new Intent(activity, ChooseDialogActivity.class);
		intent.putExtra(ChooseDialogActivity.EXTRA_TITLE, title);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 选择设置。The values are kept between screens; the camera and album screens hand the image
	 * back as taken or picked, whatever the shape and mode.
	 */
	public static class Settings {
		private int shape;
		private int chooseMode;

		public Settings setShape(int shape) {
			this.shape = shape;
			return this;
		}

		public Settings setChooseMode(int chooseMode) {
			this.chooseMode = chooseMode;
			return this;
		}
	}
}
