/*
 * Lets the user take a photo or pick one from the gallery, and turns either into its own JPEG file
 * under FileUtils.pictureDir. The file's path goes back to the caller. When the NeedCrop extra is
 * set, a square centre crop no wider than 640 pixels is written as a second file, and that path is
 * returned instead. During the register step the uncropped path is also stored on the application.
 */
package com.selronex.jianai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择照片：拍照或从相册选取，复制为本地文件；NeedCrop时裁成正方形，
 * 以RESULT_OK返回photo_path（本地文件路径）
 */
public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PhotoSelectActivity";
	/**
	 * Request codes that tell onActivityResult which of the two flows has returned.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private boolean needCrop;
	private boolean needUploadInRegisterStep;
	/**
	 * File for the current photo. It is named before the camera starts, or created when the
	 * gallery result arrives.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		needCrop = getIntent().getBooleanExtra("NeedCrop", false);
		needUploadInRegisterStep = getIntent().getBooleanExtra("needUploadInRegisterStep", false);
		FileUtils.makeAppCacheDir(this);

		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo: // 拍照，相机把照片写入photoFile
			photoFile = newPhotoFile("photo_");
			Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			take.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(take, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo: // 从相册选取
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, PICK_PHOTO);
			break;
		default: // 取消
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed request returns quietly and leaves this screen open for another
		// try.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			if (requestCode == PICK_PHOTO) {
				photoFile = newPhotoFile("photo_");
				// The gallery item is copied into a local file so that later steps can work on a
				// plain file path.
				copy(getContentResolver().openInputStream(data.getData()), photoFile);
			}
			// One check serves both flows: a file that is null, absent or zero bytes long means
			// there is no usable photo.
			if (photoFile == null || !photoFile.exists() || photoFile.length() == 0) {
				showToast("获取照片失败");
				return;
			}
			if (needUploadInRegisterStep) {
				// The path stored here is always the original photo, even when a cropped copy is
				// returned.
				SimpleLoveApplication.getAppInstance().setMyPosterPath(photoFile.getAbsolutePath());
			}
			String path = needCrop ? cropSquare(photoFile) : photoFile.getAbsolutePath();
			setResult(Activity.RESULT_OK, new Intent().putExtra("photo_path", path));
			finish();
		} catch (IOException e) {
			Log.e(TAG, "photo: " + e);
			showToast("获取照片失败");
		}
	}

	private File newPhotoFile(String prefix) {
		return new File(FileUtils.pictureDir, prefix + System.currentTimeMillis() + ".jpg");
	}

	private void copy(InputStream in, File file) throws IOException {
		// Copies in 8 KB chunks until read returns -1. The finally block closes both streams even
		// when a read or write fails.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * 从中间裁出正方形（边长不超过640），另存为jpg
	 */
	private String cropSquare(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		// decodeStream returns null for data it cannot decode. That is turned into an IOException
		// so the caller shows the failure toast.
		if (bitmap == null) {
			throw new IOException("not an image: " + file);
		}
		// For a 1200x800 image the side is 800 and the crop starts at (200, 0), then the square is
		// scaled down to 640x640. A 500x700 image is cut at (0, 100) and kept at 500.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		if (size > 640) {
			square = Bitmap.createScaledBitmap(square, 640, 640, true);
		}
		File cropped = newPhotoFile("crop_");
		OutputStream out = new FileOutputStream(cropped);
		try {
			// JPEG quality is 90. The original file stays beside the crop_ copy.
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return cropped.getAbsolutePath();
	}
}
