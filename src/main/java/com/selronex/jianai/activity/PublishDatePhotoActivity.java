/*
 * Shows a grid of album photos, either the signed-in user's own (when the Photo_owner extra is
 * empty) or another member's, and in the own album lets the user delete photos by long press or
 * add one through PhotoSelectActivity. Every network request reports back to the single Handler,
 * and the flags isGetPhoto, isDeletePhoto and isUploadPhoto, set before each request, tell the
 * DID_SUCCEED branch how to read the reply. An upload runs in two steps: its success reply calls
 * doGetPhoto, and that reply clears and refills the photo lists. In the own album the adapter
 * data, the full-URL list and the raw-path list are filled together, so one grid position names
 * the same photo in all three.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.PersonalPhotoAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.MyPagePhotoInfo;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass below, which keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class PublishDatePhotoActivity extends BaseActivity implements View.OnClickListener{

	private LoadingDialog loadingDlg;
	private AbsListView gridView;
	/**
	 * Full image URLs in grid order, passed as an array to ImagePagerActivity; its size is also
	 * the photo count stored for the 18-photo limit.
	 */
	private ArrayList<String> img_urls_no_default;
	/**
	 * Server paths without the host prefix, filled only for the own album; the delete request
	 * derives its id from these.
	 */
	private ArrayList<String> img_urls_no_prefix;
	/**
	 * Backing data of the grid adapter; setMyPagePhoto appends to it and a successful delete
	 * removes from it.
	 */
	private ArrayList<MyPagePhotoInfo> pageInfo;
	private PersonalPhotoAdapter adapter;
	private TextView my_published_no_photo_tip;
	/**
	 * Grid index saved on long press and read again when the delete reply arrives, so it must
	 * still match the lists at that time.
	 */
	private int currentPhotoPosition;
	private LinearLayout my_published_no_photo_layout;
	private ImageView my_published_no_photo_pic;
	private TextView go_publish_photo;
	private TextView publish_photo_title;
	private Button btn_photo_return;
	private RelativeLayout publish_photo_tab_layout;
	private Context context;
	/**
	 * Set by doGetPhoto, cleared when its reply or an error arrives.
	 */
	private boolean isGetPhoto = false;
	/**
	 * Set when a delete is confirmed; selects the delete branch of a success or fail reply.
	 */
	private boolean isDeletePhoto = false;
	/**
	 * Set by doUploadPicture and kept through the follow-up fetch, so that the fetch reply knows
	 * to clear the old lists first.
	 */
	private boolean isUploadPhoto = false;
	private String picturePath = "";
	/**
	 * Empty for the user's own album, otherwise the other member's name used in the title; this
	 * choice switches most behaviour below.
	 */
	private String photo_owner = "";
	private static final String TAG = "PublishPhotoActivity";
	/**
	 * Request code for PhotoSelectActivity, matched in onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO_BY_FRAGMENT = 1;
	/**
	 * All replies arrive here; a message of any other type falls into default and is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnectionUtils.DID_START:
				// The loading dialog is shown only for fetch and upload requests, not for deletes.
				if ((!isUploadPhoto) && (!isGetPhoto)) {
					break;
				} else {
					if(loadingDlg.isShowing()){
						break;
					} else{
						loadingDlg.show();
					}
				}
				break;
			case HttpConnectionUtils.DID_ERROR:
				// An error clears every flag, so the next reply of any kind starts from a clean
				// state.
				isGetPhoto = false;
				isDeletePhoto = false;
				isUploadPhoto = false;
				if(context != null){
					if (loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new CustomDialog.DialogClickListener() {
						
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
				// Strips a leading byte order mark so the JSON parser accepts the body.
				String result = JsonTokener((String) msg.obj);

				Log.i(TAG, result);
				try {
					// A fetch reply is a JSON array; upload and delete replies are JSON objects
					// with a msg field.
					if(isGetPhoto){
						isGetPhoto = false;
						// After an upload the fetch returns the full list again, so the three
						// lists are emptied first; without this every photo would appear twice.
						if(isUploadPhoto){
							isUploadPhoto = false;
							img_urls_no_default.removeAll(img_urls_no_default);
							img_urls_no_prefix.removeAll(img_urls_no_prefix);
							pageInfo.removeAll(pageInfo);
						}
						// A null body becomes an empty string, which fails to parse and ends in
						// the JSONException catch below.
						setMyPagePhoto(new JSONArray(result == null ? "" : result.trim()));
					} else{
						JSONObject jObject = new JSONObject(
								result == null ? "" : result.trim());
						// Only the values success and fail are handled; any other msg leaves the
						// flags and lists unchanged.
						if ("success".equals(jObject.getString("msg"))) {
							if(isDeletePhoto){
								CustomDialog.showRadioDialog(context, "删除照片成功", new CustomDialog.DialogClickListener() {
									
									@Override
									public void confirm() {
									}
									
									@Override
									public void cancel() {
									}
								});
								isDeletePhoto = false;
								// The same index is removed from all three lists to keep them
								// aligned with the grid.
								img_urls_no_default.remove(currentPhotoPosition);
								img_urls_no_prefix.remove(currentPhotoPosition);
								Log.i(TAG, "position is:"+currentPhotoPosition+"size is:"+img_urls_no_prefix.size());
								pageInfo.remove(currentPhotoPosition);
								adapter.setDate(pageInfo);
								adapter.notifyDataSetChanged();
								// Keeps the stored count in step so the 18-photo limit sees the
								// deletion.
								SimpleLoveApplication.getAppInstance().setMyPhotoListNum(img_urls_no_default.size());
								if(pageInfo.size() == 0){
									my_published_no_photo_layout.setVisibility(View.VISIBLE);
								}
							}
							// A successful upload is followed by a new fetch, whose reply rebuilds
							// the grid.
							if(isUploadPhoto){
								doGetPhoto();
							}
						} else if ("fail".equals(jObject.getString("msg"))) {
							if(isDeletePhoto){
								isDeletePhoto = false;
								CustomDialog.showRadioDialog(context, "删除照片失败，请重新再试", new CustomDialog.DialogClickListener() {
									
									@Override
									public void confirm() {
									}
									
									@Override
									public void cancel() {
									}
								});
							}
							if(isUploadPhoto){
								isUploadPhoto = false;
								loadingDlg.dismiss();
								CustomDialog.showRadioDialog(context, "上传失败，请重试", new CustomDialog.DialogClickListener() {
									
									@Override
									public void confirm() {
									}
									
									@Override
									public void cancel() {
									}
								});
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The loading dialog and context must exist before viewInit, since viewInit starts the first
	 * fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = PublishDatePhotoActivity.this;
		loadingDlg = new LoadingDialog(context, "正在提交，请稍后...");
		setContentView(R.layout.published_photo_main);
		dataInit();
		viewInit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Needs a Photo_owner extra in the launching intent; an empty string selects the own album.
	 */
	private void dataInit() {
		photo_owner = getIntent().getExtras().getString("Photo_owner");
		img_urls_no_default = new ArrayList<String>();
		img_urls_no_prefix = new ArrayList<String>();
		pageInfo = new ArrayList<MyPagePhotoInfo>();
		// The adapter wraps the same pageInfo list that the handler and setMyPagePhoto modify.
		adapter = new PersonalPhotoAdapter(context, pageInfo);
	}

	private void viewInit() {
		publish_photo_tab_layout = (RelativeLayout)findViewById(R.id.publish_photo_tab_layout);
		// The tab bar gets the full screen width and 6.8% of the height; on a 1920-pixel-tall
		// screen that is (int) 130.56 = 130 pixels.
		publish_photo_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(
				SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));
		my_published_no_photo_layout = (LinearLayout)findViewById(R.id.my_published_no_photo_layout);
		gridView = (GridView)findViewById(R.id.my_published_photo_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The pager receives every full URL plus the tapped index, which matches because
				// both lists follow grid order.
				String[] img_urls_no_default_temp = new String[img_urls_no_default.size()];
				img_urls_no_default.toArray(img_urls_no_default_temp);
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("image_urls", img_urls_no_default_temp);
				intent.putExtra("image_index", position);
				context.startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Deleting is offered only in the own album; for another member the long press
				// returns false and is not consumed.
				if(photo_owner.equals("")){
					currentPhotoPosition = position;
					CustomDialog.showSelectDialog(context, "您确定删除此图片吗？", new CustomDialog.DialogClickListener() {
						
						@Override
						public void confirm() {
							isDeletePhoto = true;
							// The id is the first nine characters after the first dash in the raw
							// path, so a path such as a-123456789x.jpg gives 123456789; a path
							// without a dash or with fewer characters after it throws before the
							// request is sent.
							new HttpConnectionUtils(context, handler)
									.get("https://api.photoapp.example:9099/deleteMediaByUser?ids=" +img_urls_no_prefix.get(currentPhotoPosition).split("-")[1].substring(0, 9));
						}
						
						@Override
						public void cancel() {
						}
					});
					return true;
				} else{
					return false;
				}
			}
		});

		my_published_no_photo_pic = (ImageView)findViewById(R.id.my_published_no_photo_pic);
		// The placeholder image is decoded to at most a third of the screen size in each
		// direction, for example 360 by 640 on a 1080 by 1920 screen.
		my_published_no_photo_pic.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(),
				R.drawable.result_ok, SimpleLoveApplication.getAppInstance().getScreenWidth() / 3,
				SimpleLoveApplication.getAppInstance().getScreenHeight() / 3));
		
		btn_photo_return = (Button)findViewById(R.id.publish_photo_return);
		btn_photo_return.setOnClickListener(PublishDatePhotoActivity.this);
		publish_photo_title = (TextView)findViewById(R.id.publish_photo_title);
		my_published_no_photo_tip = (TextView)findViewById(R.id.my_published_no_photo_tip);
		if (photo_owner.equals("")) {
			publish_photo_title.setText("我的相册");
			my_published_no_photo_tip.setText(context.getResources()
					.getString(R.string.my_published_photo_empty));
		} else {
			publish_photo_title.setText(photo_owner + "的相册");
			my_published_no_photo_tip.setText(context.getResources()
					.getString(R.string.opposite_published_photo_empty));
		}
		
		go_publish_photo = (TextView)findViewById(R.id.go_publish_photo);
		go_publish_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photo_owner.equals("")) {
					// The stored count is checked before opening the picker; doUploadPicture
					// checks it again before sending.
					if (SimpleLoveApplication.getAppInstance().getMyPhotoListNum() < 18) {
						Intent intent = new Intent(context, PhotoSelectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("NeedCrop", false);
						bundle.putBoolean("needUploadInRegisterStep", false);
						intent.putExtras(bundle);
						startActivityForResult(intent, TO_SELECT_PHOTO_BY_FRAGMENT);
					} else{
						CustomDialog.showRadioDialog(context, "您的照片数量超过18张上限", new CustomDialog.DialogClickListener() {
							
							@Override
							public void confirm() {
							}
							
							@Override
							public void cancel() {
							}
						});
					}
				}
			}
		});
		if (photo_owner.equals("")) {
			go_publish_photo.setVisibility(View.VISIBLE);
		} else {
			go_publish_photo.setVisibility(View.GONE);
		}
		// The first fetch starts as soon as the views exist; its reply fills the grid through
		// setMyPagePhoto.
		doGetPhoto();
	}

	/**
	 * Without a uid no request is sent; the own album queries by memberId, another album sends the
	 * user's uid along with the other member's id.
	 */
	private void doGetPhoto() {
		isGetPhoto = true;
		if (photo_owner.equals("")) {
			if (SimpleLoveApplication.getAppInstance().getUid() != null) {
				new HttpConnectionUtils(context, handler)
						.get("https://api.photoapp.example:9099/downloadMedia?type=2&memberId=" +
								SimpleLoveApplication.getAppInstance().getUid());
			}
		} else {
			if (SimpleLoveApplication.getAppInstance().getUid() != null) {
				new HttpConnectionUtils(context, handler)
						.get("https://api.photoapp.example:9099/downloadMedia?type=2&myUid=" +
								SimpleLoveApplication.getAppInstance().getUid()
								+ "&memberId="
								+ SimpleLoveApplication.getAppInstance().getOppositeMemberId());
			}
		}
	}

	/**
	 * Appends the received photos to the lists, or shows the empty-album layout when the reply is
	 * a single object holding a media key.
	 */
	private void setMyPagePhoto(JSONArray jsonArray) throws JSONException {
		if (photo_owner.equals("")) {
			// A one-element array is handled on its own because the server uses it both for one
			// photo and for the media marker of an empty album.
			if (1 == jsonArray.length()) {
				if (jsonArray.getJSONObject(0).has("media")) {
					my_published_no_photo_layout.setVisibility(View.VISIBLE);
				} else {
					my_published_no_photo_layout.setVisibility(View.GONE);
					MyPagePhotoInfo pagePhotoInfo = new MyPagePhotoInfo();
					pagePhotoInfo.setApproved(jsonArray.getJSONObject(0).optString("approved"));
					// Each stored path is prefixed with the image host to form the display URL,
					// while img_urls_no_prefix keeps the bare path.
					pagePhotoInfo.setPath("http://img.photoapp.example:9091/"
							+ jsonArray.getJSONObject(0).optString("path"));
					pagePhotoInfo.setStat(jsonArray.getJSONObject(0).optString("stat"));
					pagePhotoInfo.setPhotoIfCanOnlyBeCheckedByVip(false);
					pageInfo.add(pagePhotoInfo);
					img_urls_no_prefix.add(jsonArray.getJSONObject(0).optString("path"));
					img_urls_no_default.add("http://img.photoapp.example:9091/"
							+ jsonArray.getJSONObject(0).optString("path"));
					adapter.setDate(pageInfo);
					adapter.notifyDataSetChanged();
				}
			} else {
				my_published_no_photo_layout.setVisibility(View.GONE);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					MyPagePhotoInfo pagePhotoInfo = new MyPagePhotoInfo();
					pagePhotoInfo.setApproved(jsonArray.optJSONObject(i).optString("approved"));
					pagePhotoInfo.setPath("http://img.photoapp.example:9091/"+ jsonArray.optJSONObject(i).optString("path"));
					pagePhotoInfo.setStat(jsonArray.optJSONObject(i).optString("stat"));
					pagePhotoInfo.setPhotoIfCanOnlyBeCheckedByVip(false);
					img_urls_no_prefix.add(jsonArray.getJSONObject(i).optString("path"));
					img_urls_no_default.add("http://img.photoapp.example:9091/"
							+ jsonArray.optJSONObject(i).optString("path"));
					pageInfo.add(pagePhotoInfo);
				}
				adapter.setDate(pageInfo);
				adapter.notifyDataSetChanged();
			}
			// Only the own album updates the stored count that drives the 18-photo limit.
			SimpleLoveApplication.getAppInstance().setMyPhotoListNum(img_urls_no_default.size());
		} else {
			if (1 == jsonArray.length()) {
				if (jsonArray.getJSONObject(0).has("media")) {
					my_published_no_photo_layout.setVisibility(View.VISIBLE);
				} else {
					my_published_no_photo_layout.setVisibility(View.GONE);
					// In another member's album, entries whose approved value is -1 or 0 are
					// skipped and never shown.
					if (jsonArray.getJSONObject(0).optString("approved").equals("-1") ||
							jsonArray.getJSONObject(0).optString("approved").equals("0")) {
						
					} else{
						MyPagePhotoInfo pagePhotoInfo = new MyPagePhotoInfo();
						pagePhotoInfo.setApproved(jsonArray.getJSONObject(0).optString("approved"));
						pagePhotoInfo.setPath("http://img.photoapp.example:9091/"
								+ jsonArray.getJSONObject(0).optString("path"));
						pagePhotoInfo.setStat(jsonArray.getJSONObject(0).optString("stat"));
						// The VIP-only flag for each photo is copied from the application setting.
						if (SimpleLoveApplication.getAppInstance().getPhotoCanOnlyBeCheckedByVip()) {
							pagePhotoInfo.setPhotoIfCanOnlyBeCheckedByVip(true);
						} else{
							pagePhotoInfo.setPhotoIfCanOnlyBeCheckedByVip(false);
						}
						pageInfo.add(pagePhotoInfo);
						// img_urls_no_prefix is not filled here, which matches deletion being
						// limited to the own album.
						img_urls_no_default.add("http://img.photoapp.example:9091/"
								+ jsonArray.getJSONObject(0).optString("path"));
						adapter.setDate(pageInfo);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					if (jsonArray.getJSONObject(i).optString("approved").equals("-1") ||
							jsonArray.getJSONObject(i).optString("approved").equals("0")) {
						
					} else{
						MyPagePhotoInfo pagePhotoInfo = new MyPagePhotoInfo();
						pagePhotoInfo.setApproved(jsonArray.optJSONObject(i).optString("approved"));
						pagePhotoInfo.setPath("http://img.photoapp.example:9091/"
								+ jsonArray.optJSONObject(i).optString("path"));
						pagePhotoInfo.setStat(jsonArray.optJSONObject(i).optString("stat"));
						if (SimpleLoveApplication.getAppInstance().getPhotoCanOnlyBeCheckedByVip()) {
							pagePhotoInfo.setPhotoIfCanOnlyBeCheckedByVip(true);
						} else{
							pagePhotoInfo.setPhotoIfCanOnlyBeCheckedByVip(false);
						}
						img_urls_no_default.add("http://img.photoapp.example:9091/"
								+ jsonArray.optJSONObject(i).optString("path"));
						pageInfo.add(pagePhotoInfo);
					}
				}
				adapter.setDate(pageInfo);
				adapter.notifyDataSetChanged();
				// Skipped entries can leave the list empty, so the empty layout is chosen after
				// the loop rather than from the array length.
				if(pageInfo.size() == 0){
					my_published_no_photo_layout.setVisibility(View.VISIBLE);
				} else{
					my_published_no_photo_layout.setVisibility(View.GONE);
				}
			}
		}
		// Closes the dialog opened on DID_START once the list is shown; this covers the follow-up
		// fetch after an upload.
		if(loadingDlg.isShowing()){
			loadingDlg.dismiss();
		}
	}

	private String JsonTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_PHOTO_BY_FRAGMENT:
				// The picker returns the chosen file's path in the photo_path extra.
				picturePath = data.getStringExtra("photo_path");
				refreshImgGrid();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void refreshImgGrid() {
		if (!TextUtils.isEmpty(picturePath)) {
			doUploadPicture();
			// Cleared after starting the upload, so the same path is not sent twice.
			picturePath = "";
		}
	}

	/**
	 * Limit 18 is compared with the stored count; isUploadPhoto is set only when a request is
	 * actually sent.
	 */
	private void doUploadPicture() {
		if (SimpleLoveApplication.getAppInstance().getMyPhotoListNum() < 18) {
			if(!picturePath.equals("")){
				isUploadPhoto = true;
				new HttpFileConnectionUtils(context, handler)
						.post("https://api.photoapp.example:9099/uploadMedia", "2", picturePath, "", "", "1");
			}
		} else{
			CustomDialog.showRadioDialog(context, "您的照片数量超过18张上限", new CustomDialog.DialogClickListener() {
				
				@Override
				public void confirm() {
				}
				
				@Override
				public void cancel() {
				}
			});
		}
	}

	private void exit() {
		// RESULT_OK is returned only from the own album, where photos may have changed.
		if(photo_owner.equals("")){
			setResult(RESULT_OK, null);
		}
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_photo_return:
			exit();
			break;

		default:
			break;
		}
	}
}
