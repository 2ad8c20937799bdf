/*
 * Collects a short verification video and a related photo, then uploads them one after the other.
 * The background image launches VideoCaptureActivity, and onActivityResult reads the recording
 * from a fixed file path and shows a thumbnail. The photo comes from PhotoSelectActivity.
 * Submitting checks that both exist, then uploads the video. The handler matches each server reply
 * to the upload in flight through the isUploadVideo and isUploadPicture flags. A successful video
 * reply schedules the photo upload. A successful photo reply then either notifies
 * AuthenticStateCallBack and opens the state page, or exits, depending on needCallBack.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.AuthenticStateCallBack;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.selronex.jianai.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AuthenticVideoSubActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "AuthenticVideoSubActivity";
	/**
	 * Request code for VideoCaptureActivity, checked in onActivityResult alongside
	 * TO_SELECT_PHOTO_BY_AUTHENTIC.
	 */
	private static final int VIDEO_CAPTURE = 0;
	public static final int TO_SELECT_PHOTO_BY_AUTHENTIC = 2;
	/**
	 * These message codes share one switch with the HttpConnectionUtils DID_* codes, so any new
	 * code must differ from those constants or the switch will not compile.
	 */
	private static final int GO_TO_AUTHENTIC_STATE_PAGE = 5;
	private static final int GO_TO_MY_HOMEPAGE = 6;
	private static final int AUTO_EXIT = 7;
	private static final int UPLOAD_AUTHENTIC_PICTURE = 4;

	private RelativeLayout authentic_video_sub_tab_layout;
	private Button btn_authentic_video_sub_return;
	private TextView tv_authentic_video_submit;

	private ImageView img_authentic_video_bg;
	private ImageView img_authentic_video;
	private ImageView img_authentic_video_mask;
	private ImageView img_authentic_photo;
	private LinearLayout.LayoutParams photo_layout_params;

	private Context context;
	/**
	 * Empty until a capture returns; it is then set to a fixed file name, so a retake writes to
	 * the same path.
	 */
	private String filePath = "";
	private Intent intent = null;
	private String picturePath = "";

	/**
	 * Becomes true only when the captured file exists; it blocks the background tap and enables
	 * long-press retake.
	 */
	private boolean isVideoTaked = false;
	/**
	 * Together with isUploadVideo, this says which upload the next server reply belongs to; each
	 * flag is cleared when its reply or an error is handled.
	 */
	private boolean isUploadPicture = false;
	private boolean isUploadVideo = false;
	/**
	 * Defaults to true here, unlike the introduction screen; it decides between the state page and
	 * a plain exit after a successful upload.
	 */
	private boolean needCallBack = false;

	private LoadingDialog loadingDlg;
	private AuthenticStateCallBack mBridge;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentic_video_sub_main);

		context = this;
		// Placeholders are plain white, nothing is cached in memory or on disk, and RGB_565 uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.color_white)
				.showImageForEmptyUri(R.color.color_white)
				.showImageOnFail(R.color.color_white).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		mBridge = AuthenticStateCallBack.getInstance();
		loadingDlg = new LoadingDialog(this, "正在提交，请稍后...");
		
		intentInit();
		viewInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void intentInit() {
		this.needCallBack = this.getIntent().getBooleanExtra("needCallBack", true);
	}

	private void viewInit() {
		this.authentic_video_sub_tab_layout = (RelativeLayout) this
				.findViewById(R.id.authentic_video_sub_tab_layout);
		this.authentic_video_sub_tab_layout.setLayoutParams(new LayoutParams(
				SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));
		
		// 60% of the width by 30% of the height, e.g. 432x384 px on a 720x1280 screen; it matches
		// the video thumbnail size and is applied to the photo only after one is chosen.
		photo_layout_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.600f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.300f));
		photo_layout_params.gravity = Gravity.CENTER;

		this.img_authentic_video_bg = (ImageView) this
				.findViewById(R.id.authentic_video_bg);
		this.img_authentic_video_bg.setOnClickListener(this);
		this.img_authentic_video_bg.setVisibility(View.VISIBLE);

		this.img_authentic_video = (ImageView) this
				.findViewById(R.id.authentic_video);
		this.img_authentic_video
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// The long press is consumed only when a video exists; otherwise returning
						// false leaves it unhandled.
						if (isVideoTaked) {
							CustomDialog.showSelectDialog(context, "您确定删除此视频并重拍吗？", new DialogClickListener() {
								@Override
								public void confirm() {
									// The old recording is deleted before recapture, so the
									// existence check in onActivityResult reflects only the new
									// capture.
									File file = new File(filePath);
									if (file.exists()) {
										file.delete();
									}
									intent = new Intent(context,
													VideoCaptureActivity.class);
									startActivityForResult(intent,
													VIDEO_CAPTURE);
									overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								}
								
								@Override
								public void cancel() {
									
								}
							});
								
							return true;
						}
						return false;
					}
				});
		this.img_authentic_video.setVisibility(View.GONE);

		this.img_authentic_video_mask = (ImageView) this
				.findViewById(R.id.authentic_video_mask);
		this.img_authentic_video_mask.setOnClickListener(this);
		this.img_authentic_video_mask.setVisibility(View.GONE);

		this.img_authentic_photo = (ImageView) this
				.findViewById(R.id.authentic_photo);
		this.img_authentic_photo.setOnClickListener(this);

		this.btn_authentic_video_sub_return = (Button) this
				.findViewById(R.id.authentic_video_sub_return);
		this.btn_authentic_video_sub_return.setOnClickListener(this);

		this.tv_authentic_video_submit = (TextView) this
				.findViewById(R.id.authentic_video_sub_submit);
		this.tv_authentic_video_submit.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authentic_video_sub_return:
			exit();
			break;
		case R.id.authentic_video_sub_submit:
			doUploadVideo();
			break;
		case R.id.authentic_video_bg:
			// Once a video exists, this tap does nothing; a retake goes only through the
			// long-press dialog.
			if (!isVideoTaked) {
				intent = new Intent(context, VideoCaptureActivity.class);
				startActivityForResult(intent, VIDEO_CAPTURE);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
			break;
		case R.id.authentic_video_mask:
			if (!filePath.equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(filePath)),
						"video/*");
				startActivity(intent);
			}
			break;
		case R.id.authentic_photo:
			Intent intent = new Intent(context, PhotoSelectActivity.class);
			Bundle bundle = new Bundle();
			// Asks the selector for an uncropped photo and marks the request as outside the
			// registration flow.
			bundle.putBoolean("NeedCrop", false);
			bundle.putBoolean("needUploadInRegisterStep", false);
			intent.putExtras(bundle);
			startActivityForResult(intent, TO_SELECT_PHOTO_BY_AUTHENTIC);
			break;
		}
	}

	/**
	 * Checks run in order, video file first and then picture path, and only the video is uploaded
	 * here; the picture upload is started later by the handler after the video succeeds.
	 */
	private void doUploadVideo() {
		File file = new File(filePath);
		if (!file.exists()) {
			CustomDialog.showRadioDialog(context, "请先拍摄一段不超过8s的视频",
					new DialogClickListener() {

						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		} else if (picturePath.equals("")) {
			CustomDialog.showRadioDialog(context, "请先选择或拍摄一张跟您相关的照片",
					new DialogClickListener() {

						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		} else {
			// The flag is set before posting so the handler attributes the next reply to the
			// video.
			isUploadVideo = true;
			HttpFileConnectionUtils httpFileConnectionUtils = new HttpFileConnectionUtils(
					context, handler);
			httpFileConnectionUtils.post("https://api.service.example:9099/uploadMedia", "3",
					filePath, "", "", "2");
		}
	}

	/**
	 * Reached only through the UPLOAD_AUTHENTIC_PICTURE message; it differs from the video call in
	 * the file and in the first and last string arguments.
	 */
	private void doUploadPicture() {
		isUploadPicture = true;
		HttpFileConnectionUtils httpFileConnectionUtils = new HttpFileConnectionUtils(
				context, handler);
		httpFileConnectionUtils.post("https://api.service.example:9099/uploadMedia", "4", picturePath, "",
				"", "1");
	}

	private String JsonTokener(String str) {
		if (str != null && str.startsWith("\ufeff")) {
			str = str.substring(1);
		}
		return str;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnectionUtils.DID_START:
				// The isShowing check prevents a second show while the dialog is already up.
				if (!loadingDlg.isShowing()) {
					loadingDlg.show();
				}
				break;
			case HttpConnectionUtils.DID_ERROR:
				// The failed upload is no longer pending, so a later reply is not taken for it.
				isUploadVideo = false;
				isUploadPicture = false;
				if (null != context) {
					if (loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
							new DialogClickListener() {

								@Override
								public void confirm() {

								}

								@Override
								public void cancel() {
								}
							});
				}
				break;
			case HttpConnectionUtils.DID_SUCCEED:
				String strResult = (String) msg.obj;
				strResult = JsonTokener(strResult);
				Log.i(TAG, strResult);
				if (loadingDlg.isShowing()) {
					loadingDlg.dismiss();
				}

				JSONObject jObject;
				try {
					// A null body becomes an empty string and throws JSONException, which is
					// caught below and reported as a request error.
					jObject = new JSONObject(strResult == null ? "" : strResult
							.trim());
					// The reply's msg field chooses the branch; getString throws JSONException if
					// it is absent, which lands in the catch below.
					if ("success".equals(jObject.getString("msg"))) {
						// The picture is tested before the video. During the video reply
						// isUploadPicture is still false, because the picture upload starts only
						// when the delayed message is handled.
						if (isUploadPicture) {
							isUploadPicture = false;
							CustomDialog.showRadioDialog(context, "视频与图片上传成功，请等待审核", new DialogClickListener() {
								@Override
								public void confirm() {
									// With a callback requested, the bridge is invoked here before
									// the state page opens; otherwise AUTO_EXIT calls exit, which
									// invokes the bridge itself.
									if (needCallBack) {
										mBridge.invokeMethod();
										handler.sendEmptyMessageDelayed(GO_TO_AUTHENTIC_STATE_PAGE, 500);
									} else {
										handler.sendEmptyMessageDelayed(AUTO_EXIT, 500);
									}
								}

								@Override
								public void cancel() {
								}
							});
						}
						if (isUploadVideo) {
							isUploadVideo = false;
							// The photo upload starts 500 ms after the video succeeds, through the
							// handler rather than a direct call.
							handler.sendEmptyMessageDelayed(
									UPLOAD_AUTHENTIC_PICTURE, 500);
						}
					} else if ("fail".equals(jObject.getString("msg"))) {
						if (isUploadPicture) {
							isUploadPicture = false;
							CustomDialog.showRadioDialog(context, "图片上传失败，请重新上传", new DialogClickListener() {

								@Override
								public void confirm() {								
								}

								@Override
								public void cancel() {								
								}
							});
						}
						if (isUploadVideo) {
							isUploadVideo = false;
							CustomDialog.showRadioDialog(context, "视频上传失败，请重新上传", new DialogClickListener() {

								@Override
								public void confirm() {	
								}

								@Override
								public void cancel() {
								}
							});
						}
					} else if ("full".equals(jObject.getString("msg"))) {
						// A "full" reply ends the whole sequence: whichever flag is pending is
						// cleared, so no photo upload follows.
						if (isUploadVideo || isUploadPicture) {
							if (isUploadVideo) {
								isUploadVideo = false;
							}
							if (isUploadPicture) {
								isUploadPicture = false;
							}
							CustomDialog.showRadioDialog(context, "请勿进行重复认证", new DialogClickListener() {

								@Override
								public void confirm() {	
								}

								@Override
								public void cancel() {	
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures reuse the DID_ERROR case, which clears both flags and shows
					// the error dialog; the loading dialog was already dismissed above.
					handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
				}
				break;
			case UPLOAD_AUTHENTIC_PICTURE:
				doUploadPicture();
				break;
			case GO_TO_AUTHENTIC_STATE_PAGE:
				// The state page is opened and this screen finished, so it does not stay on the
				// back stack.
				Intent intent = new Intent(context, AuthenticStateActivity.class);
				context.startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case GO_TO_MY_HOMEPAGE:
				Intent intent2 = new Intent(context,
						MyHomePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("from_where", 1);
				intent2.putExtras(bundle);
				context.startActivity(intent2);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			case AUTO_EXIT:
				exit();
				break;
			}
		}
	};

	private void exit() {
		// The bridge is invoked on every exit path: the return button, back, and AUTO_EXIT.
		mBridge.invokeMethod();
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The path is fixed rather than read from data; whether the file exists decides which
		// views are shown.
		if (resultCode == RESULT_OK && requestCode == VIDEO_CAPTURE) {
			filePath = FileUtils.videoDir
					+ "MY_VIDEO_AUTHENTIC.mp4";
			File video_file = new File(filePath);
			if (video_file.isFile() && video_file.exists()) {
				isVideoTaked = true;
				img_authentic_video_mask.setVisibility(View.VISIBLE);
				img_authentic_video_bg.setVisibility(View.GONE);
				img_authentic_video.setVisibility(View.VISIBLE);
				// The thumbnail uses the same 60% by 30% size as the photo area.
				img_authentic_video.setImageBitmap(FileUtils.getVideoThumbnail(filePath, 
						(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.600f),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.300f), MediaStore.Video.Thumbnails.MICRO_KIND));
			} else {
				// A missing file resets the screen to the capture prompt.
				isVideoTaked = false;
				img_authentic_video_mask.setVisibility(View.GONE);
				img_authentic_video_bg.setVisibility(View.VISIBLE);
				this.img_authentic_video.setVisibility(View.GONE);
			}

		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_PHOTO_BY_AUTHENTIC:
				picturePath = data.getStringExtra("photo_path");
				this.img_authentic_photo
						.setLayoutParams(photo_layout_params);
				imageLoader.displayImage("file://" + picturePath,
						img_authentic_photo, options);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Parses the Build.VERSION.SDK string and returns -1 if it is not a number; the initial 0 is
	 * always overwritten.
	 */
	public int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			System.out.println(e.toString());
			version = -1;
		}
		return version;
	}
}
