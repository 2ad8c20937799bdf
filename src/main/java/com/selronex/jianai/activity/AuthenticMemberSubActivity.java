/*
 * Lets a user pick one photo for member authentication, upload it, and then moves them on to the
 * review state page. Tapping the image opens PhotoSelectActivity for a result, and
 * onActivityResult stores the chosen path in picturePath and previews it. The upload button posts
 * that path through HttpFileConnectionUtils, and the handler below receives the reply. It shows or
 * dismisses the loading dialog and reacts to the reply's msg field. Leaving by back or return, and
 * confirming a successful upload, both call mBridge.invokeMethod before this screen closes.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.AuthenticStateCallBack;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级认证照片提交
 *
 */
@SuppressLint("HandlerLeak")
public class AuthenticMemberSubActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request code shared by startActivityForResult and the check in onActivityResult; the two
	 * must match or a picked photo is ignored.
	 */
	public final static int TO_SELECT_PHOTO_BY_AUTHENTIC = 2; // 去选择要审核的照片
	/**
	 * Handler message code, sent 500 ms after the user confirms the upload success dialog.
	 */
	private final static int GO_TO_AUTHENTIC_STATE_PAGE = 5; // 上传照片成功，跳转到审核状态查看页面
	private static final String TAG = "AuthenticMemberSubActivity";

	private ImageView img_authentic_member_photo;
	private Button btn_authentic_member_sub_return, authentic_member_picture_upload;
	private RelativeLayout authentic_member_sub_tab_layout;
	private LinearLayout.LayoutParams authentic_member_photo_layout_params;

	private Context context;
	private LoadingDialog loadingDlg;
	public static final String VIDEO_AUTHENTIC_PHOTO_SUB_PATH = "photo_sub_path"; // 照片路径

	private AuthenticStateCallBack mBridge;
	/**
	 * An empty string means no photo has been picked yet, and doUploadPicture compares against it
	 * rather than against null.
	 */
	private String picturePath = "";
	/**
	 * Set just before posting and cleared when a success or fail dialog is shown; those dialogs
	 * appear only while it is true.
	 */
	private boolean isUploadPicture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentic_member_sub_main);
		context = this;
		loadingDlg = new LoadingDialog(context, "正在提交，请稍后...");
		options = new DisplayImageOptions.Builder().showStubImage( R.color.color_white)          //加载中显示的图片。 
				 .showImageForEmptyUri(R.color.color_white)  //连接地址为空时显示的图片。 
		         .showImageOnFail(R.color.color_white)       //连接失败时显示的图片。 
		         .cacheInMemory(false)                           //是否允许缓存到内存 
		         .cacheOnDisc(false)                             //是否允许缓存到硬盘 
		         .bitmapConfig(Bitmap.Config.RGB_565)       //图片的编码格式
		         .build();
		viewInit();
	}

	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void viewInit()
	{
		// Singleton whose invokeMethod is called both in exit and when a successful upload is
		// confirmed.
		mBridge = AuthenticStateCallBack.getInstance();
		authentic_member_sub_tab_layout = (RelativeLayout) findViewById(R.id.authentic_member_sub_tab_layout);
		// The title bar spans the full screen width and 6.8% of its height; on a 1080x1920 screen
		// that is 1080 by 130 pixels, since 1920 * 0.068 = 130.56 truncates to 130.
		authentic_member_sub_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication
				.getAppInstance().getScreenWidth(),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068F)));

		// Built here but applied only once a photo is picked, so the placeholder keeps its own
		// layout size until then; on 1080x1920 it gives 648 by 576 pixels, centered.
		authentic_member_photo_layout_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.6F),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.3F));
		authentic_member_photo_layout_params.gravity = Gravity.CENTER;
		authentic_member_photo_layout_params.setMargins(10, 30, 10, 10);

		LinearLayout.LayoutParams authentic_member_btn_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.397F),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.057F));
		authentic_member_btn_params.setMargins(0, 10, 0, 0);

		img_authentic_member_photo = (ImageView) findViewById(R.id.authentic_member_photo);
		// The placeholder is decoded with half the screen width and height as its target bounds.
		img_authentic_member_photo.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(),
				R.drawable.upload_photo_poster, SimpleLoveApplication.getAppInstance().getScreenWidth() / 2,
				SimpleLoveApplication.getAppInstance().getScreenHeight() / 2));
		img_authentic_member_photo.setOnClickListener(this);

		btn_authentic_member_sub_return = (Button) findViewById(R.id.authentic_member_sub_return);
		btn_authentic_member_sub_return.setOnClickListener(this);
		authentic_member_picture_upload = (Button) findViewById(R.id.authentic_member_picture_upload);
		authentic_member_picture_upload.setLayoutParams(authentic_member_btn_params);
		authentic_member_picture_upload.setOnClickListener(this);
	}

	@Override
	public void onBackPressed()
	{
		// Back takes the same path as the return button, so invokeMethod also runs here.
		exit();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.authentic_member_sub_return:
			exit();
			break;
		case R.id.authentic_member_photo:
			// 最多上传16张
			if (SimpleLoveApplication.getAppInstance().getMyPhotoListNum() < 16)
			{
				Intent intent = new Intent(context, PhotoSelectActivity.class);
				Bundle bundle = new Bundle();
				// Extras for PhotoSelectActivity: no cropping, and not the registration flow.
				bundle.putBoolean("NeedCrop", false);
				bundle.putBoolean("needUploadInRegisterStep", false); // 非注册流程
				intent.putExtras(bundle);
				startActivityForResult(intent, TO_SELECT_PHOTO_BY_AUTHENTIC);
			}
			else
			{
				CustomDialog.showRadioDialog(context, "您的照片数量超过16张上限",
						new CustomDialog.DialogClickListener()
						{
							public void confirm()
							{
							}

							public void cancel()
							{
							}
						});
			}
			break;

		case R.id.authentic_member_picture_upload:
			doUploadPicture();
			break;
		}
	}
	
	private void doUploadPicture()
	{
		// picturePath changes only after a successful pick, so this catches an upload tapped
		// before any photo was chosen.
		if (picturePath.equals(""))
		{
			CustomDialog.showRadioDialog(context, "请先选择或拍摄一张跟您相关的照片",
					new CustomDialog.DialogClickListener()
					{
						public void confirm()
						{
						}

						public void cancel()
						{
						}
					});
		}
		else
		{
			// Set before the post so the reply handler treats the next success or fail reply as
			// this upload's result.
			isUploadPicture = true;
			// Replies come back through handler as the DID_ERROR and DID_SUCCEED cases below.
			HttpFileConnectionUtils imageThread = new HttpFileConnectionUtils(context, handler);
			imageThread.post("https://api.datingservice.example:9099/uploadMedia", "2", picturePath, "", "", "1");
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Code 0 shows the loading dialog unless it is already showing.
			case 0 :
				if (!loadingDlg.isShowing())
				{
					loadingDlg.show();
				}
				break;
				
			case HttpConnectionUtils.DID_ERROR:
				if(context != null)
				{
					if (loadingDlg.isShowing())
					{
						loadingDlg.dismiss();
					}
					
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
							new CustomDialog.DialogClickListener()
							{
								public void confirm()
								{

								}

								public void cancel()
								{

								}
							});
				}
				break;
				
			case HttpConnectionUtils.DID_SUCCEED:
				// Removes a leading byte order mark, which would otherwise make the JSON parse
				// fail.
				String result = JsonTokener((String) msg.obj);
				Log.i(TAG, result);
				if (loadingDlg.isShowing())
				{
					loadingDlg.dismiss();
				}

				try
				{
					// A null reply becomes an empty string, so the parse fails with a
					// JSONException, reported below as a request error, instead of reaching the
					// msg checks.
					JSONObject jObject = new JSONObject(result == null ? "" : result.trim());
					// getString throws JSONException when msg is absent, which sends control to
					// the error path; any msg other than success or fail only dismisses the
					// loading dialog.
					if ("success".equals(jObject.getString("msg")))
					{
						if (isUploadPicture)
						{
							isUploadPicture = false;
							CustomDialog.showRadioDialog(context, "图片上传成功，请等待审核",
									new CustomDialog.DialogClickListener()
									{
										public void confirm()
										{
											mBridge.invokeMethod();
											// After the bridge call, the state page opens 500 ms
											// later through the GO_TO_AUTHENTIC_STATE_PAGE case.
											handler.sendEmptyMessageDelayed(GO_TO_AUTHENTIC_STATE_PAGE, 500);
										}

										public void cancel()
										{
										}
									});
						}
						
					}
					else if("fail".equals(jObject.getString("msg")))
					{
						if (isUploadPicture)
						{
							isUploadPicture = false;
							CustomDialog.showRadioDialog(context, "图片上传失败，请重新上传",
									new CustomDialog.DialogClickListener()
									{
										public void confirm()
										{
										}

										public void cancel()
										{
										}
									});
						}
					}
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
					// Parse failures re-enter this handler as DID_ERROR, which shows the request
					// error dialog; the loading dialog was already dismissed above.
					handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
				}
				break;
				
			case GO_TO_AUTHENTIC_STATE_PAGE:
				// Opens the state page with the activity context, then finishes this screen with
				// the same slide animation as exit.
				Intent intent = new Intent(context, AuthenticStateActivity.class);
				context.startActivity(intent);
				finish();
				AuthenticMemberSubActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			}
		}
	};

	private String JsonTokener(String str)
	{
		if (str != null && str.startsWith("\ufeff"))
		{
			str = str.substring(1);
		}
		return str;
	}

	private void exit()
	{
		// The bridge is called before finishing, as on the success path.
		mBridge.invokeMethod();
		finish();
		AuthenticMemberSubActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Canceled picks and other request codes leave picturePath and the preview unchanged, and
		// super is called in every case.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO_BY_AUTHENTIC)
		{
			picturePath = data.getStringExtra("photo_path");
			img_authentic_member_photo.setLayoutParams(authentic_member_photo_layout_params);
			imageLoader.displayImage("file://" + picturePath, img_authentic_member_photo, options);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
}
