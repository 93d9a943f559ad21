/*
 * Runs the choose-image dialog: the user taps camera, album or the area outside. The camera path
 * checks runtime permissions, inserts an empty MediaStore image entry, and hands its Uri to the
 * camera app. The album path opens a content picker. When either returns, onActivityResult copies
 * the image into the app's cache and returns the absolute path to the caller. It always deletes
 * the temporary MediaStore entry. The pending capture Uri is saved and restored across recreation
 * so the camera result can still be matched to it.
 */
package com.calnenix.imagechooser.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenix.imagechooser.R;
import com.calnenix.imagechooser.manager.ImageChooserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择拍照或相册的对话框。The camera writes into a MediaStore entry (no file:// Uri leaves the
 * app); the taken or picked image is copied into the app's cache dir and that file's absolute
 * path is returned under ImageChooserManager.EXTRA_PATH.
 */
public class ChooseDialogActivity extends Activity implements View.OnClickListener {
	/**
	 * Optional dialog title; an empty or missing value keeps the layout's default text.
	 */
	public static final String EXTRA_TITLE = "EXTRA_TITLE";

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_PERMISSION = 3;
	/**
	 * Bundle key that keeps captureUri while the activity is recreated during the camera round
	 * trip.
	 */
	private static final String STATE_CAPTURE_URI = "captureUri";

	/**
	 * MediaStore entry the camera writes into; set by startCamera, read by onActivityResult, and
	 * cleared by deleteCapture.
	 */
	private Uri captureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_dialog);
		if (savedInstanceState != null) {
			captureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
		}

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		// Taps on the root layout, the dialog's surroundings, fall to the else branch of onClick
		// and cancel.
		findViewById(R.id.relLayout).setOnClickListener(this);
		findViewById(R.id.tvPhotograph).setOnClickListener(this);
		findViewById(R.id.tvAlbums).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_CAPTURE_URI, captureUri);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvPhotograph) {
			takePhoto();
		} else if (id == R.id.tvAlbums) {
			pickFromAlbum();
		} else {
			// 点击对话框外部取消
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void takePhoto() {
		// Runtime permissions exist only from API 23; storage write permission is asked for only
		// below API 29, where inserting into MediaStore may need it.
		if (Build.VERSION.SDK_INT >= 23) {
			List<String> missing = new ArrayList<>();
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.CAMERA);
			}
			if (Build.VERSION.SDK_INT < 29
					&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (!missing.isEmpty()) {
				// The flow resumes in onRequestPermissionsResult, which calls startCamera once
				// everything is granted.
				requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_PERMISSION);
				return;
			}
		}
		startCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_PERMISSION) return;
		// A single denied permission stops the camera; the user can tap again to retry.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		startCamera();
	}

	private void startCamera() {
		ContentValues values = new ContentValues();
		// A timestamped display name, e.g. IMG_1712345678901.jpg, for the entry the camera will
		// fill.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			// insert can return null or throw, for example when storage is unavailable; both cases
			// end in the same toast.
			captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			captureUri = null;
		}
		if (captureUri == null) {
			Toast.makeText(this, "无法拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		// Lets the camera app read and write the content Uri without any file path being shared.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// No camera app exists, so the just-created empty entry is removed.
			deleteCapture();
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void pickFromAlbum() {
		// GET_CONTENT with CATEGORY_OPENABLE asks for a Uri that openInputStream can read;
		// ACTION_PICK on the media store is the fallback when nothing handles it.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(intent, REQUEST_ALBUM);
		} catch (ActivityNotFoundException e) {
			try {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) return;

		Uri source = null;
		if (resultCode == RESULT_OK) {
			// The camera returns its image through captureUri rather than the result Intent, while
			// the album result carries the Uri in data.getData().
			source = requestCode == REQUEST_CAMERA ? captureUri : (data == null ? null : data.getData());
		}
		String path = source == null ? null : copyToLocalFile(source);
		if (requestCode == REQUEST_CAMERA) {
			// The photo now lives in the app's own file; the MediaStore entry is not kept.
			deleteCapture();
		}
		// A toast appears only when the other app reported success but the copy failed; a plain
		// cancel stays silent.
		if (path == null) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			}
			// 未选择时留在对话框,可重新选择
			return;
		}
		Intent result = new Intent();
		result.putExtra(ImageChooserManager.EXTRA_PATH, path);
		setResult(RESULT_OK, result);
		finish();
	}

	private void deleteCapture() {
		if (captureUri != null) {
			try {
				// A failed delete is ignored; the entry is forgotten either way.
				getContentResolver().delete(captureUri, null, null);
			} catch (RuntimeException ignored) {
			}
			captureUri = null;
		}
	}

	/**
	 * Copies the image behind the Uri into cache/imagechooser and returns the file's absolute
	 * path, or null when it cannot be read.
	 */
	private String copyToLocalFile(Uri source) {
		// The file extension follows the MIME type, e.g. image/png gives png; an unknown or
		// missing type falls back to jpg.
		String type = getContentResolver().getType(source);
		String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		if (TextUtils.isEmpty(extension)) {
			extension = "jpg";
		}
		File dir = new File(getCacheDir(), "imagechooser");
		// Stops with null when the cache subfolder neither exists nor can be created.
		if (!dir.isDirectory() && !dir.mkdirs()) return null;
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + "." + extension);

		try (InputStream in = getContentResolver().openInputStream(source);
			 OutputStream out = new FileOutputStream(file)) {
			// openInputStream may return null; throwing here routes that case into the same
			// cleanup as a read error.
			if (in == null) throw new IOException("no stream for " + source);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException | RuntimeException e) {
			// Removes any partly written file so no broken image is left behind.
			file.delete();
			return null;
		}
		// A zero-byte copy counts as unreadable, e.g. when the camera was closed without writing.
		if (file.length() == 0) {
			file.delete();
			return null;
		}
		return file.getAbsolutePath();
	}
}
