/*
 * Shows the signed-in member's own photo album in a grid, lets them add a photo through a picker
 * screen, view photos full size, and delete one with a long press. Every network reply arrives at
 * a single shared handler, and the flags isGetPhoto, isUploadPhoto and isDeletePhoto tell it which
 * request the reply answers. pageInfo, img_urls_no_prefix and img_urls_no_default are kept
 * parallel. pageInfo holds the server photos in order followed by the add tile, so grid index i
 * matches index i in both URL lists for every photo. A successful upload triggers a fresh album
 * fetch that rebuilds all three lists.
 */
package com.selronex.jianai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ImageDetailsActivity;
import com.selronex.jianai.activity.PhotoSelectActivity;
import com.selronex.jianai.adapter.PersonalPhotoAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.MyPagePhotoInfo;
import com.selronex.jianai.util.ActivityFragmentCallBackFouth;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyPagePhotoFragment extends Fragment implements
		ActivityFragmentCallBackFouth.OnMethodCallback {
	private final static String TAG = "MyPagePhotoFragment";

	private View view;

	private AbsListView gridView;

	private PersonalPhotoAdapter adapter;

	private LoadingDialog loadingDlg;

	/**
	 * The add-photo tile, always kept as the last element of pageInfo; setMyPagePhoto removes it
	 * by reference before appending photos and re-adds it afterwards, so it stays last.
	 */
	private MyPagePhotoInfo defaultInfo;

	/**
	 * Grid data source shared with the adapter; because the add tile is always last, the add tile
	 * sits at index size-1 and every smaller index is a photo.
	 */
	private ArrayList<MyPagePhotoInfo> pageInfo;

	private String default_picturePath = "";

	/**
	 * Path returned by the picker; refreshImgGrid clears it after starting an upload so the same
	 * result is not uploaded twice.
	 */
	private String picturePath = "";

	// 存放所有照片的数组，包含/+...../格式的，用来传给下载大图的接口
	private ArrayList<String> img_urls_no_prefix;

	// 存放除掉默认图片url的其他的所有图片
	private ArrayList<String> img_urls_no_default;

	// 是否是正在获取个人相册信息
	private boolean isGetPhoto = false;

	// 是否是正在删除照片的网络请求
	private boolean isDeletePhoto = false;

	// 是否是正在上传照片的请求
	private boolean isUploadPhoto = false;

	/**
	 * Set on long press and read again only when the delete reply arrives, as the index into all
	 * three lists.
	 */
	private int currentPhotoPosition;

	private ActivityFragmentCallBackFouth mBridge;

	/**
	 * True while a refresh started by doMethod is in flight; it keeps the loading dialog from
	 * being shown on DID_START and from being dismissed after the refill.
	 */
	private boolean isDoMethod = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept and reused, so the setup, listener wiring and first album
		// fetch run only once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.my_page_photo_fragment_main,
					container, false);

			mBridge = ActivityFragmentCallBackFouth.getInstance();

			// Registers this fragment on the shared bridge instance so doMethod can be invoked
			// from outside.
			mBridge.setOnMethodCallback(this);

			loadingDlg = new LoadingDialog(getActivity(), "正在提交，请稍后...");

			initView(view);

			doGetPhoto();

			// Tapping the last cell, the add tile, opens the picker without cropping; tapping any
			// other cell opens the image viewer.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 用户添加照片
					if (position == pageInfo.size() - 1) {
						Intent intent = new Intent(getActivity(),
								PhotoSelectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("NeedCrop", false);
						intent.putExtras(bundle);
						startActivityForResult(intent, TO_SELECT_PHOTO_BY_FRAGMENT);
					} else {
						// 查看大图
						Intent intent = new Intent(getActivity(),
								ImageDetailsActivity.class);
						Bundle bundle = new Bundle();
						// The grid position can index img_urls_no_default directly because that
						// list follows pageInfo minus the trailing add tile.
						bundle.putInt("image_position", position);
						bundle.putSerializable("img_urls", img_urls_no_default);
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					}
				}
			});

			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					currentPhotoPosition = position;
					Log.i(TAG, "current position is:" + currentPhotoPosition);
					// Returning false leaves a long press on the add tile unconsumed and shows no
					// dialog.
					if (position == pageInfo.size() - 1) {

						return false;
					} else {
						CustomDialog
								.showSelectDialog(
										getActivity(),
										"您确定删除此图片吗？",
										new CustomDialog.DialogClickListener() {

											@Override
											public void confirm() {
												isDeletePhoto = true;
												// isDeletePhoto is set before sending so the handler
												// reads the reply as a delete result; the id is cut
												// from the stored path, which must contain a hyphen
												// followed by at least nine characters.
												HttpConnectionUtils deleteTask = new HttpConnectionUtils(
														getActivity(), handler);

												// 照片id取自路径中"-"之后的前9个字符
												deleteTask
														.get("http://api.lovematch.example:9090/deleteMediaByUser?ids="
																+ img_urls_no_prefix
																		.get(currentPhotoPosition)
																		.split("-")[1]
																		.substring(
																				0,
																				9));
											}

											@Override
											public void cancel() {

											}
										});
						return true;
					}
				}
			});
		}
		return view;
	}

	/**
	 * isGetPhoto is set even when there is no uid, in which case no request is sent.
	 */
	private void doGetPhoto() {
		isGetPhoto = true;

		// 获取个人相册接口
		if (SimpleLoveApplication.getAppInstance().getUid() != null) {
			HttpConnectionUtils getPhotoTask = new HttpConnectionUtils(
					getActivity(), handler);
			getPhotoTask
					.get("http://api.lovematch.example:9090/downloadMedia?type=2&memberId="
							+ SimpleLoveApplication.getAppInstance().getUid());
		}
	}

	private void initView(View view) {
		gridView = (GridView) view.findViewById(R.id.my_page_photo_grid);
		default_picturePath = FileUtils.pictureDir + "my_page_photo_add"
				+ ".png";

		img_urls_no_default = new ArrayList<String>();

		img_urls_no_prefix = new ArrayList<String>();

		pageInfo = new ArrayList<MyPagePhotoInfo>();

		// The add tile is marked approved with stat "0" and points at a local image file, so the
		// adapter can draw it like any photo entry.
		defaultInfo = new MyPagePhotoInfo();
		defaultInfo.setApproved("1");
		defaultInfo.setPath(default_picturePath);
		defaultInfo.setStat("0");
		pageInfo.add(defaultInfo);

		adapter = new PersonalPhotoAdapter(getActivity(), pageInfo);

		gridView.setAdapter(adapter);
	}

	public static final int TO_SELECT_PHOTO_BY_FRAGMENT = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_PHOTO_BY_FRAGMENT:
				// The picker returns the chosen file path in the "photo_path" extra.
				picturePath = data.getStringExtra("photo_path");
				refreshImgGrid();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshImgGrid() {
		if (!TextUtils.isEmpty(picturePath)) {
			doUploadPicture();
			picturePath = "";
		}
	}

	private void doUploadPicture() {
		// The count checked here is the app-wide number written by setMyPagePhoto and after each
		// delete, so it matches the last album reply.
		if (SimpleLoveApplication.getAppInstance().getMyPhotoListNum() < 16) {
			if (!picturePath.equals("")) {
				isUploadPhoto = true;

				// Cleared so the DID_START of this upload shows the loading dialog.
				isDoMethod = false;

				HttpFileConnectionUtils uploadTask = new HttpFileConnectionUtils(
						getActivity(), handler);

				uploadTask.post("http://api.lovematch.example:9090/uploadMedia",
						"2", picturePath, "", "", "1");

			}
		} else {
			CustomDialog.showRadioDialog(getActivity(), "您照片数量超过16张上限",
					new CustomDialog.DialogClickListener() {

						@Override
						public void confirm() {

						}

						@Override
						public void cancel() {

						}
					});
		}
	}

	/**
	 * One handler serves the fetch, upload and delete requests; the flags decide what a
	 * DID_SUCCEED payload is parsed as.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HttpConnectionUtils.DID_START: {

				// The dialog appears only for a fetch or an upload that the user started, never
				// during a doMethod refresh or a delete.
				if (!isDoMethod) {
					// 在获取和上传照片的过程中显示dialog
					if (isUploadPhoto || isGetPhoto) {
						loadingDlg.show();
					}
				}
			}
				break;
			// Any error resets all three flags, so the next reply is treated as a fresh request.
			case HttpConnectionUtils.DID_ERROR:
				// 错误
				isGetPhoto = false;
				isUploadPhoto = false;
				isDeletePhoto = false;
				if (loadingDlg.isShowing()) {
					loadingDlg.dismiss();
				}
				if (getActivity() != null) {
					CustomDialog.showRadioDialog(getActivity(), "请求错误,请稍候再试",
							new CustomDialog.DialogClickListener() {

								@Override
								public void confirm() {

								}

								@Override
								public void cancel() {

								}
							});
				}
				break;
			case HttpConnectionUtils.DID_SUCCEED: {
				String str = JsonTokener((String) msg.obj);
				Log.i(TAG, str);
				try {
					// A fetch is checked first, because after an upload both isGetPhoto and
					// isUploadPhoto are true while the refresh is pending.
					if (isGetPhoto) {
						// 获取自己相册列表
						isGetPhoto = false;

						// After an upload or a doMethod call the lists still hold the previous
						// album, so they are emptied before refilling; on the first load pageInfo
						// holds only the add tile and nothing is cleared.
						if (isUploadPhoto) {
							isUploadPhoto = false;
							img_urls_no_default.removeAll(img_urls_no_default);

							img_urls_no_prefix.removeAll(img_urls_no_prefix);

							pageInfo.removeAll(pageInfo);
						}
						// A null reply becomes an empty string, which fails to parse and falls
						// into the error path below.
						setMyPagePhoto(new JSONArray(str == null ? "" : str
								.trim()));
					} else {
						// 删除或上传图片请求
						JSONObject jObject = new JSONObject(str == null ? ""
								: str.trim());
						if ("success".equals(jObject.getString("msg"))) {
							if (isDeletePhoto) {
								CustomDialog.showRadioDialog(getActivity(),
										"删除照片成功", new CustomDialog.DialogClickListener() {

											@Override
											public void confirm() {

											}

											@Override
											public void cancel() {

											}
										});

								// The same index is removed from all three lists to keep them
								// aligned; it is always below the photo count because the add tile
								// cannot be long-pressed into a delete.
								isDeletePhoto = false;

								// 从显示的url中删掉
								img_urls_no_default.remove(currentPhotoPosition);

								img_urls_no_prefix.remove(currentPhotoPosition);

								Log.i(TAG, "position is:"
										+ currentPhotoPosition + "size is:"
										+ img_urls_no_prefix.size());

								// 从显示数据源中删除
								pageInfo.remove(currentPhotoPosition);

								adapter.setDate(pageInfo);

								adapter.notifyDataSetChanged();

								// Updating the count lets the 16-photo limit in doUploadPicture
								// see the deletion.
								SimpleLoveApplication.getAppInstance()
										.setMyPhotoListNum(
												img_urls_no_default.size());
							}

							// A successful upload refetches the album while leaving isUploadPhoto
							// true, so the refill clears the old lists; the loading dialog stays
							// up until that refill.
							if (isUploadPhoto) {
								doGetPhoto();
							}

						} else if ("fail".equals(jObject.getString("msg"))) {

							if (isDeletePhoto) {
								isDeletePhoto = false;

								CustomDialog
										.showRadioDialog(getActivity(),
												"删除照片失败，请重新再试",
												new CustomDialog.DialogClickListener() {

													@Override
													public void confirm() {

													}

													@Override
													public void cancel() {

													}
												});
							}

							// Only the upload path dismisses the dialog here, since a delete never
							// shows it.
							if (isUploadPhoto) {
								isUploadPhoto = false;
								loadingDlg.dismiss();

								CustomDialog.showRadioDialog(getActivity(),
										"上传失败，请重试", new CustomDialog.DialogClickListener() {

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
					// An unparseable reply is reposted as DID_ERROR to this same handler, which
					// resets the flags and shows the error dialog.
					e.printStackTrace();
					// 无法解析的返回按请求错误处理
					handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
				}
			}
				break;

			default:
				break;
			}
		}
	};

	// 设置个人相册数据
	private void setMyPagePhoto(JSONArray jsonArray) throws JSONException {

		// A single element is a photo unless it carries a "media" key; in that case nothing
		// changes and the grid keeps only the add tile.
		if (1 == jsonArray.length()) {
			if (!jsonArray.getJSONObject(0).has("media")) {
				pageInfo.remove(defaultInfo);

				MyPagePhotoInfo info = new MyPagePhotoInfo();
				info.setApproved(jsonArray.getJSONObject(0)
						.optString("approved"));
				info.setPath("http://img.lovematch.example:9091/"
						+ jsonArray.getJSONObject(0).optString("path"));
				info.setStat(jsonArray.getJSONObject(0).optString("stat"));
				pageInfo.add(info);

				pageInfo.add(defaultInfo);

				img_urls_no_prefix.add(jsonArray.getJSONObject(0)
						.optString("path"));
				img_urls_no_default.add("http://img.lovematch.example:9091/"
						+ jsonArray.getJSONObject(0).optString("path"));

				adapter.setDate(pageInfo);
				adapter.notifyDataSetChanged();
			}
		} else {
			// 首先删除第一张默认图片
			pageInfo.remove(defaultInfo);

			// An empty array skips the loop, and the add tile is simply re-appended as the only
			// cell.
			for (int i = 0; i < jsonArray.length(); i++) {
				MyPagePhotoInfo info = new MyPagePhotoInfo();
				info.setApproved(jsonArray.optJSONObject(i).optString(
						"approved"));
				info.setPath("http://img.lovematch.example:9091/"
						+ jsonArray.optJSONObject(i).optString("path"));
				info.setStat(jsonArray.optJSONObject(i).optString("stat"));
				img_urls_no_prefix.add(jsonArray.getJSONObject(i).optString(
						"path"));
				img_urls_no_default.add("http://img.lovematch.example:9091/"
						+ jsonArray.optJSONObject(i).optString("path"));
				pageInfo.add(info);
			}
			pageInfo.add(defaultInfo);

			adapter.setDate(pageInfo);
			adapter.notifyDataSetChanged();
		}

		Log.i(TAG, "img num is:" + img_urls_no_default.size());

		// 个人相册中照片的数量
		SimpleLoveApplication.getAppInstance().setMyPhotoListNum(
				img_urls_no_default.size());

		// 如果是从父类的方法中执行
		if (isDoMethod) {
			// A doMethod refresh never showed the dialog, so it only clears its flag here.
			isDoMethod = false;
		} else {
			// 个人相册中照片显示完毕，dialog消失
			if (loadingDlg.isShowing()) {
				loadingDlg.dismiss();
			}
		}
	}

	// 去掉JSON数据中的\ufeff字符
	private String JsonTokener(String str) {

		// Only one leading U+FEFF character is removed; null and other strings are returned
		// unchanged.
		if (str == null || !str.startsWith("\ufeff")) {
			return str;
		}
		return str.substring(1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	// 在父类中执行此接口的回调
	@Override
	public void doMethod() {
		// 从父类的方法中执行
		isDoMethod = true;

		isUploadPhoto = true;

		// Setting isUploadPhoto makes the coming album reply clear the current lists before
		// refilling them, as after an upload.
		doGetPhoto();
	}

}
