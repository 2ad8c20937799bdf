/*
 * Shows the profile page of the member whose id SimpleLoveApplication reports as the opposite
 * member: basic facts, mood, certification badges, an approved photo and a verification video. All
 * server replies arrive on the one handler, and boolean flags tell it which request a reply
 * belongs to. Loading runs as a chain: onCreateView fetches the homepage, its reply schedules the
 * media fetch 500 ms later, and the media reply schedules the certificate fetch. A type-3 media
 * entry starts a downloadTask thread that saves the video to a fixed file and posts
 * REFRESH_VIDEO_GRID so refreshVideo runs back on the handler. Tapping the video asks the server
 * for the coin cost, confirms it with the user, pays, and then opens the file in the system
 * player.
 */
package com.selronex.jianai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ImageDetailsActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.thread.FileDownloadThread;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对方的个人资料fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class OppositeMemberFileFragment extends Fragment {
	private static final String TAG = "OppositeMemberFileFragment";
	private View view;
	private LinearLayout my_page_file_video_auenthtic_first_layout,
			my_page_file_video_auenthtic_second_layout,
			my_page_file_video_auenthtic_third_layout;
	private FrameLayout my_page_file_video_auenthtic_layout;
	private ImageView my_page_file_video_photo_show, my_page_file_video,
			member_authentic_state_img, video_authentic_state_img,
			job_authentic_state_img, vip_authentic_state_img,
			video_authentic_lock, my_page_file_video_mask;
	/**
	 * Photo URLs passed to ImageDetailsActivity; refreshVideo empties it and adds at most the one
	 * approved picture.
	 */
	private ArrayList<String> img_urls_no_default;
	DisplayImageOptions options;
	/**
	 * Shared ImageLoader singleton; the options built in onCreateView make failed or missing
	 * images show plain white.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView my_page_mood_state, my_page_file_standard_info,
			tv_no_authentic_state;
	/**
	 * Paths start as "" rather than null so the equals("") checks in refreshVideo and the click
	 * listener never meet null; video_local_path stays "" until the download thread finishes.
	 */
	private String picturePath = "", video_local_path = "", video_net_path = "";
	/**
	 * Server strings kept as text: video_can_be_watch is compared with "1"/"0", watch_fee_show
	 * with "true"/"false", job_type with "1"/"2"/"3".
	 */
	private String age = "", height = "", weight = "", education = "",
			date_intention = "", income = "", marriage = "", address = "",
			mood = "", video_can_be_watch = "", watch_fee_show = "",
			job_type = "";
	/**
	 * Approval codes from the media list; for the picture, 1 shows it, while -1 or 0 makes
	 * refreshVideo fall back to the empty layout.
	 */
	private int videoAuthenticState, picAuthenticState;
	// 是否正获取对方的面包和认证信息
	private boolean isGetMemberHomepage = false, isGetMemberCertification = false, isGetAuthenticInfo = false
			, doCheckWatchVideoCost = false, isVideoWatchCost = false , isVip = false;

	// for json handler and thread for download video
	private static final int REFRESH_VIDEO_GRID = 7, DO_GET_CERTIFICATION = 5, DO_GET_AUTHENTIC_INFO = 6;
	// 已下载的文件长度
	private int downloadedSize = 0;
	// 原始文件长度
	private int fileSize = 0;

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
		// The inflated view is cached, so a later onCreateView returns the same tree and does not
		// re-send the homepage request.
		if (view == null) {
			// 表示首次创建视图容器
			view = inflater.inflate(R.layout.my_page_file_fragment_main,
					container, false);

			// 初始化资源文件
			img_urls_no_default = new ArrayList<String>();
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.color.color_white)
					.showImageForEmptyUri(R.color.color_white)
					.showImageOnFail(R.color.color_white).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			// 获取面包信息
			doGetMemberHomepage();

			// Sizing example: with a 1080x1920 screen the page height is 1680 and the video area
			// becomes 1080 wide by 672 high (0.4 of 1680).
			int my_page_file_layout_width = SimpleLoveApplication
					.getAppInstance().getScreenWidth();
			int my_page_file_layout_height = (int) (0.875f * SimpleLoveApplication
					.getAppInstance().getScreenHeight());

			// 初始化资源文件
			my_page_file_video_auenthtic_layout = (FrameLayout) view
					.findViewById(R.id.my_page_file_video_auenthtic_layout);
			LinearLayout.LayoutParams layout_go_authentic_params = new LinearLayout.LayoutParams(
					my_page_file_layout_width,
					(int) (0.4f * my_page_file_layout_height));
			my_page_file_video_auenthtic_layout
					.setLayoutParams(layout_go_authentic_params);

			my_page_file_video_auenthtic_first_layout = (LinearLayout) view
					.findViewById(R.id.my_page_file_video_auenthtic_first_layout);
			my_page_file_video_auenthtic_first_layout
					.setVisibility(View.INVISIBLE);
			my_page_file_video_auenthtic_second_layout = (LinearLayout) view
					.findViewById(R.id.my_page_file_video_auenthtic_second_layout);
			my_page_file_video_auenthtic_second_layout
					.setVisibility(View.VISIBLE);
			my_page_file_video_auenthtic_third_layout = (LinearLayout) view
					.findViewById(R.id.my_page_file_video_auenthtic_third_layout);
			my_page_file_video_auenthtic_third_layout
					.setVisibility(View.INVISIBLE);
			// 设置视频略缩图
			my_page_file_video = (ImageView) view
					.findViewById(R.id.my_page_file_video);

			// 设置视频播放按钮，点击后用系统播放器播放
			my_page_file_video_mask = (ImageView) view
					.findViewById(R.id.my_page_file_video_mask);
			// Plays only once the download has set video_local_path; with can_be_watch "1" it
			// either plays at once (fee already paid) or starts the cost check, and with "0" it
			// shows a notice.
			my_page_file_video_mask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!video_local_path.equals("")) {
						// 视频可以观看
						if (video_can_be_watch.equals("1")) {
							// 已经花费过钱了，可以直接观看
							if (watch_fee_show.equals("true")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.fromFile(new File(
										video_local_path)), "video/*");
								startActivity(intent);
							} else if (watch_fee_show.equals("false")) {
								// Marks the next "coins" reply as the answer to this cost query;
								// without the flag the handler ignores it.
								doCheckWatchVideoCost = true;
								HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(
										getActivity(), handler);
								httpConnectionUtils
										.get("http://api.service.example:9090/"
												+ "get_consume_coins?action=" + Const.HTTP_ACTION_CHECK_AUTHENTIC_VIDEO);
							}
							// 提示对方不开放视频
						} else if (video_can_be_watch.equals("0")) {
							CustomDialog.showRadioDialog(getActivity(),
									"对方不对外开放视频观看",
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
				}
			});

			// Preview is 0.43 of screen width by 0.28 of screen height, the same size later asked
			// for the video thumbnail.
			my_page_file_video_photo_show = (ImageView) view
					.findViewById(R.id.my_page_file_video_photo_show);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					(int) (0.43f * SimpleLoveApplication.getAppInstance()
							.getScreenWidth()),
					(int) (0.28f * SimpleLoveApplication.getAppInstance()
							.getScreenHeight()));
			my_page_file_video_photo_show.setLayoutParams(params);
			// 设置图片展示
			my_page_file_video_photo_show
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the gallery at index 0 of img_urls_no_default, which holds the
							// approved picture URL once refreshVideo has added it.
							Intent intent = new Intent(getActivity(),
									ImageDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("image_position", 0);
							bundle.putSerializable("img_urls",
									img_urls_no_default);
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					});

			// 对方认证信息
			member_authentic_state_img = (ImageView) view
					.findViewById(R.id.member_authentic_state_img);
			video_authentic_state_img = (ImageView) view
					.findViewById(R.id.video_authentic_state_img);
			job_authentic_state_img = (ImageView) view
					.findViewById(R.id.job_authentic_state_img);
			vip_authentic_state_img = (ImageView) view
					.findViewById(R.id.vip_authentic_state_img);
			video_authentic_lock = (ImageView) view
					.findViewById(R.id.video_authentic_lock);
			video_authentic_lock
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (0.95f * SimpleLoveApplication
									.getAppInstance().getScreenWidth()),
							(int) (0.3f * SimpleLoveApplication
									.getAppInstance().getScreenHeight())));
			// The lock image is decoded at about a third of the screen size to limit bitmap
			// memory, then hidden until refreshVideo decides.
			video_authentic_lock.setImageBitmap(FileUtils
					.getBitmapConsideringSize(
							getActivity().getResources(),
							R.drawable.video_lock,
							SimpleLoveApplication.getAppInstance()
									.getScreenWidth() / 3,
							SimpleLoveApplication.getAppInstance()
									.getScreenHeight() / 3));
			video_authentic_lock.setVisibility(View.INVISIBLE);

			my_page_mood_state = (TextView) view
					.findViewById(R.id.my_page_mood_state);
			my_page_file_standard_info = (TextView) view
					.findViewById(R.id.my_page_file_standard_info);
			tv_no_authentic_state = (TextView) view
					.findViewById(R.id.tv_no_authentic_state);
		}
		return view;
	}

	/**
	 * 获取面包信息
	 */
	private void doGetMemberHomepage() {
		// Set before the request so the next JSON object without "msg" or "coins" is parsed as
		// homepage data.
		isGetMemberHomepage = true;
		// 获取面包信息
		HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(
				getActivity(), handler);
		httpConnectionUtils.get("http://api.service.example:9090/"
				+ "homepage?myUid="
				+ SimpleLoveApplication.getAppInstance().getUid() + "&memberId="
				+ SimpleLoveApplication.getAppInstance().getOppositeMemberId());
	}

	/**
	 * 获取认证信息
	 */
	private void doGetMemberCertification() {
		// The reply is expected to carry a "certificate" string of at least three characters, read
		// by doRefreshMemberCertificationInfo.
		isGetMemberCertification = true;
		// 获取用户图片和认证等信息
		HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(
				getActivity(), handler);
		httpConnectionUtils.get("http://api.service.example:9090/"
				+ "certificate?myUid="
				+ SimpleLoveApplication.getAppInstance().getUid() + "&memberId="
				+ SimpleLoveApplication.getAppInstance().getOppositeMemberId());
	}

	/**
	 * 获取认证视频信息
	 */
	private void doGetAuthenticInfo() {
		// The reply is either a JSON array of media entries or the short media-empty object
		// detected by regionMatches in the handler.
		isGetAuthenticInfo = true;
		HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(
				getActivity(), handler);
		httpConnectionUtils.get("http://api.service.example:9090/"
				+ "mediainfo?myUid="
				+ SimpleLoveApplication.getAppInstance().getUid() + "&memberId="
				+ SimpleLoveApplication.getAppInstance().getOppositeMemberId());
	}

	/**
	 * json解析器
	 * 
	 * @return String
	 */
	private String JsonTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		// Only a leading U+FEFF is removed, so the fixed offsets used by regionMatches and the
		// JSON parsers see the payload from its first real character; null passes through
		// unchanged.
		return in;
	}

	/**
	 * 刷新个人视频和图片信息
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void doRefreshMyAuthenticInfo(JSONArray data) throws JSONException {
		// A null array means no media: all three paths are reset and the layout switches to its
		// not-uploaded state at once.
		if (data == null) {
			video_local_path = "";
			video_net_path = "";
			picturePath = "";
			refreshVideo();
		} else {
			// 遍历取值
			for (int i = 0; i < data.length(); i++) {
				// Entries of type 3 describe the video and type 4 the photo; later entries of the
				// same type overwrite earlier ones, and each type-3 entry starts its own download.
				if (3 == data.optJSONObject(i).optInt("type")) {
					// 视频信息网络路径
					video_net_path = data.optJSONObject(i)
							.optString("path");
					// 下载视频
					doDownloadVideo(video_net_path);
					// 视频审核信息
					videoAuthenticState = data.optJSONObject(i)
							.optInt("approved");
				} else if (4 == data.optJSONObject(i).optInt("type")) {
					// 图片信息
					picturePath = data.optJSONObject(i).optString("path");
					// 图片认证信息
					picAuthenticState = data.optJSONObject(i)
							.optInt("approved");
				}
			}
			// Only when neither path was found is the view refreshed here; when a type-3 entry
			// started a download, the refresh comes from REFRESH_VIDEO_GRID after the thread
			// finishes.
			if (video_net_path.equals("") && picturePath.equals(""))
				refreshVideo();
		}
	}
	
	/**
	 * One thread writes to the same fixed file name every time, so each new download replaces the
	 * previous member's video.
	 */
	private void doDownloadVideo(String video_path) {
		// 下载视频
		new downloadTask("http://img.service.example:9091/" + video_path,
				1, FileUtils.videoDir + "MEMBER_AUTHENTIC_VIDEO.mp4").start();
	}

	/**
	 * 刷新视频
	 */
	private void refreshVideo() {
		// 如果没有上传信息
		if (picturePath.equals("") || video_local_path.equals("")
				|| video_net_path.equals("")) {
			// Any missing path (picture, downloaded file or server video path) shows the second
			// layout and hides the play mask and lock.
			my_page_file_video_auenthtic_first_layout
					.setVisibility(View.INVISIBLE);
			my_page_file_video_auenthtic_second_layout
					.setVisibility(View.VISIBLE);
			my_page_file_video_mask.setVisibility(View.INVISIBLE);
			my_page_file_video_auenthtic_third_layout
					.setVisibility(View.INVISIBLE);
			video_authentic_lock.setVisibility(View.GONE);
		} else {
			// 已经上传了相关信息
			img_urls_no_default.removeAll(img_urls_no_default);
			my_page_file_video_auenthtic_second_layout
					.setVisibility(View.INVISIBLE);
			my_page_file_video_auenthtic_first_layout
					.setVisibility(View.VISIBLE);
			// 不可以观看视频
			if (video_can_be_watch.equals("0")) {
				// 显示未开放
				my_page_file_video_auenthtic_third_layout
						.setVisibility(View.VISIBLE);
				// 取消视频预览图的点击事件
				my_page_file_video_mask.setClickable(false);
				// 取消视频预览图的点击事件
				my_page_file_video_photo_show.setClickable(false);
			} else {
				// 显示正常预览图
				my_page_file_video_auenthtic_third_layout
						.setVisibility(View.INVISIBLE);
				my_page_file_video_mask.setClickable(true);
				my_page_file_video_photo_show.setClickable(true);
			}
			my_page_file_video_mask.setVisibility(View.VISIBLE);
			// Picture approval overrides the choice above: -1 or 0 switches back to the empty
			// layout even though all paths are present.
			if (-1 == picAuthenticState || 0 == picAuthenticState) {
				my_page_file_video_auenthtic_first_layout
						.setVisibility(View.INVISIBLE);
				my_page_file_video_auenthtic_second_layout
						.setVisibility(View.VISIBLE);
				my_page_file_video_mask.setVisibility(View.INVISIBLE);
				video_authentic_lock.setVisibility(View.GONE);
			} else if (1 == picAuthenticState) {
				// The lock overlay stays visible only when the member has not set can_be_watch to
				// "1".
				if (video_can_be_watch.equals("1"))
					video_authentic_lock.setVisibility(View.GONE);
				else
					video_authentic_lock.setVisibility(View.VISIBLE);
				// 放大预览视频的图片
				img_urls_no_default
						.add("http://img.service.example:9091/" + picturePath);
				imageLoader.displayImage("http://img.service.example:9091/"
						+ picturePath, my_page_file_video_photo_show, options);
				// 修改预览视频略缩图
				my_page_file_video.setImageBitmap(FileUtils
						.getVideoThumbnail(
								video_local_path,
								(int) (0.43f * SimpleLoveApplication
										.getAppInstance().getScreenWidth()),
								(int) (0.28f * SimpleLoveApplication
										.getAppInstance().getScreenHeight()), Thumbnails.MICRO_KIND));
			}
		}
	}

	/**
	 * 刷新面包的信息和视频信息
	 * 
	 * @param jobject
	 */
	private void doRefreshMmeberPageFile(JSONObject jobject) {
		// getInt and getString throw JSONException when age, height, weight, address or mood is
		// missing; the catch then leaves fields parsed so far set and the summary text unchanged.
		try {
			// An object holding a "profile" key is skipped entirely; only flat homepage objects
			// are read.
			if (!jobject.has("profile")) {
				if (!jobject.getString("mood").equals("")) {
					// mood
					mood = jobject.getString("mood");
					my_page_mood_state.setText(mood);
				}
				//vip
				if(jobject.has("vip")){
					// isVip must be set here because the badge logic reads it later; the request
					// chain guarantees the homepage is parsed before the certificate reply
					// arrives.
					if(jobject.getInt("vip") == 0)
						isVip = false;
					else if(1 == jobject.getInt("vip"))
						isVip = true;
				}
				//job_type 1：学生
				if(jobject.has("jobtype")){
					job_type =  jobject.getString("jobtype");
				}
				// age
				age = jobject.getInt("age") + "岁";
				// height
				height = jobject.getInt("height") + "cm";
				// weight
				weight = jobject.getInt("weight") + "kg";
				if(jobject.has("income"))
					income = jobject.getInt("income") + "万";
				if(jobject.has("marriage")){
					// Any marriage value other than 1 is shown as married.
					if(1 == jobject.getInt("marriage"))
						marriage = "未婚";
					else
						marriage = "已婚";
				}
				//education 本科 ,大专
				if(jobject.has("education")){
					education = jobject.getString("education");
				}
				if(jobject.has("datetype"))
					date_intention = jobject.getString("datetype");
				if(jobject.has("can_be_watch"))
					video_can_be_watch = jobject.getString("can_be_watch");
				if(jobject.has("watch_fee_show"))
					watch_fee_show = jobject.getString("watch_fee_show");
				address = jobject.getString("address");
				// 根据性别进行刷新
				if (SimpleLoveApplication.getAppInstance().getGender()
						.equals("男"))
					my_page_file_standard_info.setText(age + " " + height + " "
							+ weight + " " + education + " " + date_intention
							+ "   " + address);
				else if (SimpleLoveApplication.getAppInstance().getGender()
						.equals("女")) {
					my_page_file_standard_info.setText(age + " " + height + " "
							+ weight + " " + income + " " + marriage + " "
							+ address);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新认证信息
	 * 
	 * @param certificateInfo
	 */
	private void doRefreshMemberCertificationInfo(String certificateInfo) {
		// Each character is one flag, "1" meaning certified; example "101" shows member and job
		// badges and hides the video badge; a string shorter than three characters throws
		// StringIndexOutOfBoundsException.
		String member_certificate_info = certificateInfo.substring(0, 1);
		String video_certificate_info = certificateInfo.substring(1, 2);
		String job_certificate_info = certificateInfo.substring(2, 3);
		// 设置未认证或审核中
		if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
			if (!member_certificate_info.equals("1")
					&& !video_certificate_info.equals("1") && !isVip) {
				tv_no_authentic_state.setVisibility(View.VISIBLE);
			} else {
				tv_no_authentic_state.setVisibility(View.GONE);
			}
		}else {
			if (!member_certificate_info.equals("1")
					&& !video_certificate_info.equals("1")
					&& !job_certificate_info.equals("1")&& !isVip) {
				tv_no_authentic_state.setVisibility(View.VISIBLE);
			} else {
				tv_no_authentic_state.setVisibility(View.GONE);
			}
		}

		// 个人认证信息
		if (member_certificate_info.equals("1")) {
			member_authentic_state_img.setVisibility(View.VISIBLE);
			member_authentic_state_img
					.setImageResource(R.drawable.icon_authentic_member_small);
		} else {
			member_authentic_state_img.setVisibility(View.GONE);
		}
		// 视频认证信息
		if (video_certificate_info.equals("1")) {
			video_authentic_state_img.setVisibility(View.VISIBLE);
			video_authentic_state_img
					.setImageResource(R.drawable.icon_authentic_video_small);
		} else {
			video_authentic_state_img.setVisibility(View.GONE);
		}
		// 工作认证信息 
		if (job_certificate_info.equals("1")) {
			job_authentic_state_img.setVisibility(View.VISIBLE);
			// Job types other than 1, 2 or 3 keep the badge visible with whatever image it already
			// had.
			if(job_type.equals("1"))
				job_authentic_state_img
				.setImageResource(R.drawable.job_authentic_student_small);
			else if(job_type.equals("2"))
				job_authentic_state_img
				.setImageResource(R.drawable.job_authentic_model_small);
			else if(job_type.equals("3"))
				job_authentic_state_img
				.setImageResource(R.drawable.job_authentic_white_collar_small);
			
		} else {
			job_authentic_state_img.setVisibility(View.GONE);
		}
		//vip认证信息 
		if (isVip) {
			vip_authentic_state_img.setVisibility(View.VISIBLE);
			vip_authentic_state_img
			.setImageResource(R.drawable.icon_authentic_vip_small);
		} else {
			vip_authentic_state_img.setVisibility(View.GONE);
		}	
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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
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

	/**
	 * 对方视频信息处理器
	 */
	private Handler handler = new Handler() {
		// Handler is a field, so it exists before onCreateView sends the first request; its
		// messages run on the thread whose Looper created it, not on the download thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络请求错误
			case HttpConnectionUtils.DID_ERROR:
				// getActivity() is checked because a reply can arrive after the fragment has been
				// detached.
				if (getActivity() != null)
					CustomDialog.showRadioDialog(getActivity(),
							"请求错误,请稍候再试", new CustomDialog.DialogClickListener() {
								@Override
								public void confirm() {
								}

								@Override
								public void cancel() {

								}
							});
				break;
			// 网络请求返回
			case HttpConnectionUtils.DID_SUCCEED:
				String json_temp = (String) msg.obj;
				json_temp = JsonTokener(json_temp);
				Log.i(TAG, json_temp);
				// 请求对方在mediainfo中没有上传视频和图片
				if (json_temp.regionMatches(2, "media", 0, 5)
						&& json_temp.regionMatches(10, "empty", 0, 5)) {
					if (isGetAuthenticInfo) {
						isGetAuthenticInfo = false;
						try {
							doRefreshMyAuthenticInfo(null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The chain continues even when there is no media, so certification badges
						// still load.
						handler.sendEmptyMessageDelayed(DO_GET_CERTIFICATION,
								500);
					}
				} else if (isGetAuthenticInfo) {
					isGetAuthenticInfo = false;
					// 刷新视频、获取视频预览图
					try {
						if (json_temp == null)
							json_temp = "";
						json_temp = json_temp.trim();
						doRefreshMyAuthenticInfo(new JSONArray(json_temp));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessageDelayed(DO_GET_CERTIFICATION,
							500);
				} else {
					try {
						if (json_temp == null)
							json_temp = "";
						json_temp = json_temp.trim();
						JSONObject jObject = new JSONObject(json_temp);
						// "msg" replies belong to the paid-watch flow and act only while
						// isVideoWatchCost is set, so a stray message shows nothing.
						if (jObject.has("msg")) {
							// 如果钱不够了，提示玩家进行充值
							if("Not enough coins".equals(jObject.getString("msg"))){
								//确认是否需要充值，是跳转，否取消
								if(isVideoWatchCost){
									isVideoWatchCost = false;
									CustomDialog
									.showSelectDialog(
											getActivity(),
											"您当前余额不足，去充值吗？",
											new CustomDialog.DialogClickListener() {
												@Override
												public void confirm() {
													Intent intent = new Intent(
															getActivity(),
															ReChargeActivity.class);
													getActivity().startActivity(intent);
													getActivity().overridePendingTransition(
															R.anim.slide_left_in, R.anim.slide_left_out);
													MobclickAgent.onEvent(getActivity(), "PageRecharge");
												}

												@Override
												public void cancel() {

												}
											});
								}
								// 观看视频成功
							}else if("success".equals(jObject.getString("msg"))){
								// 跳转视频播放器
								if(isVideoWatchCost){
									isVideoWatchCost = false;
									// Remembers that the fee is paid so the next tap on the mask
									// plays directly instead of charging again.
									watch_fee_show = "true";
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(Uri.fromFile(new File(
											video_local_path)), "video/*");
									startActivity(intent);
								}
							}
						} else if (jObject.has("coins")) {
							// {"coins":3}
							if(doCheckWatchVideoCost){
								doCheckWatchVideoCost = false;
								// Example: {"coins":3} shows a prompt that watching costs 3 coins;
								// nothing is charged until the user confirms.
								final int coins = jObject.getInt("coins");
								CustomDialog.showSelectDialog(getActivity(),
												"查看对方视频需要花费" + coins + "简爱币",
												new CustomDialog.DialogClickListener() {

													@Override
													public void confirm() {
														// Flag lets the "success" or "Not enough coins"
														// reply from watch_fee_show be acted on exactly
														// once.
														isVideoWatchCost = true;
														HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(
																getActivity(),
																handler);
														httpConnectionUtils
																.get("http://api.service.example:9090/"
																		+ "watch_fee_show?oppositeId="
																		+ SimpleLoveApplication
																				.getAppInstance()
																				.getOppositeMemberId());
													}

													@Override
													public void cancel() {
													}
												});
							}
						} else {
							// Homepage data triggers the media fetch after 500 ms, keeping the
							// requests in sequence so each flag matches one reply.
							if (isGetMemberHomepage) {
								isGetMemberHomepage = false;
								// 刷新基本信息
								doRefreshMmeberPageFile(jObject);
								handler.sendEmptyMessageDelayed(DO_GET_AUTHENTIC_INFO, 500);
							}
							if (isGetMemberCertification) {
								isGetMemberCertification = false;
								// 刷新认证信息
								doRefreshMemberCertificationInfo(jObject.getString("certificate"));
								
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case REFRESH_VIDEO_GRID:
				// Posted by downloadTask when every part reports finished; the file path is fixed,
				// so only the flag of completion matters.
				video_local_path = FileUtils.videoDir
						+ "MEMBER_AUTHENTIC_VIDEO.mp4";
				refreshVideo();
				break;
			case DO_GET_CERTIFICATION:
				doGetMemberCertification();
				break;
			case DO_GET_AUTHENTIC_INFO:
				doGetAuthenticInfo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 实现视频下载
	 * 
	 */
	public class downloadTask extends Thread {
		/**
		 * Number of FileDownloadThread parts; this fragment always passes 1, so one thread fetches
		 * the whole file.
		 */
		private int threadNum = 1;
		/**
		 * 每个线程下载的文件大小
		 */
		private int blockSize;
		String urlStr;
		String threadNo;
		String fileName;
		private int downloadSizeMore;

		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		/**
		 * Opens the URL once to learn the size, splits it into threadNum byte ranges, starts one
		 * FileDownloadThread per range, then loops until all report finished before notifying the
		 * handler.
		 */
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				// 测试链接
				URLConnection conn = url.openConnection();
				// Opening and closing the input stream makes the request so the response headers,
				// including Content-Length, are available.
				conn.getInputStream().close();
				// fileSize and downloadedSize are fields of the fragment, shared with this thread
				// and overwritten by each new download.
				fileSize = conn.getContentLength(); // 根据响应获取文件大小
				Log.i(TAG, "======================fileSize:" + fileSize);
				blockSize = fileSize / threadNum; // 设置每个线程下载的文件大小
				// Example: fileSize 1000 and threadNum 3 give blockSize 333 and remainder 1, so
				// the ranges are 0-332, 333-665 and 666-998; with threadNum 1 the range is 0 to
				// fileSize-1.
				downloadSizeMore = (fileSize % threadNum);// 总文件大小对线程数量求余
				File file = new File(fileName);
				FileDownloadThread fdt = null;
				for (int i = 0; i < threadNum; i++) {
					Log.i(TAG, "======================i:" + i);
					// 初始化每条线程下载文件起始结束位置
					int startPos = blockSize * i;// 开始位置
					int endPos = blockSize * (i + 1) - 1;// 结束位置
					//根据下载文件，开启相应线程数的线程下载无线程就一个线程下载
					fdt = new FileDownloadThread(url, file, startPos, endPos);
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}
				// 等待所有线程下载完成，并统计已下载的大小
				boolean finished = false;
				while (!finished) {
					// Each pass recomputes the total from scratch, starting from the remainder and
					// adding every part's reported size.
					downloadedSize = downloadSizeMore;
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						downloadedSize += fds[i].getDownloadSize();
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}
				}
				// Reached only when no exception was thrown; the handler then sets
				// video_local_path and refreshes the view on its own thread.
				handler.sendEmptyMessage(REFRESH_VIDEO_GRID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
