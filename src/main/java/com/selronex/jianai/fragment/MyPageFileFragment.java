/*
 * Shows the signed-in member's own profile page: basic profile text, verification badges and the
 * verification video with its photo. Opening the view starts a chain of three GET requests
 * (homepage, then media info, then certificate), each queued 500 ms after the previous reply
 * arrives. All replies come back as DID_SUCCEED messages on one Handler, so the isGet flags are
 * the only way to tell which request a reply belongs to. A media reply that lists a video starts a
 * background download; when it finishes, the handler shows the local copy's thumbnail beside the
 * photo. A bridge callback can restart the whole chain.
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
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.thread.FileDownloadThread;
import com.selronex.jianai.util.ActivityFragmentCallBackT;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简爱视图下的“我”
 */
@SuppressLint("HandlerLeak")
public class MyPageFileFragment extends Fragment implements ActivityFragmentCallBackT.OnMethodCallback {
	private static final String TAG = "MyPageFileFragment";
	/**
	 * Message codes for the handler's own steps; they share the what field with
	 * HttpConnectionUtils.DID_SUCCEED and DID_ERROR, so they must stay different from those
	 * values.
	 */
	private static final int REFRESH_VIDEO_GRID = 7;
	private static final int DO_GET_CERTIFICATION = 5;
	private static final int DO_GET_AUTHENTIC_INFO = 6;

	private View view;
	/**
	 * Paths here are relative; the image host prefix is added wherever they are used.
	 */
	private String picturePath = ""; // 视频认证的图片
	private String video_local_path = ""; // 视频本地路径
	private String video_net_path = ""; // 视频服务器路径
	/**
	 * Review states read from the media reply's approved field; refreshVideo treats -1 as pending
	 * and 0 as rejected.
	 */
	private int my_authentic_video_photo_state; // 视频认证图片的审核状态
	private int my_authentic_video_state; // 视频认证状态

	private String age = "";
	private String height = "";
	private String weight = "";
	private String education = "";
	private String date_intention = "";
	private String income = "";
	private String marriage = "";
	private String address = "";
	private String mood = "";
	private String job_type = "";

	private ArrayList<String> img_urls_no_default; // Vp的中图片的 url
	/**
	 * Each flag is set when its request is sent and cleared when its reply is handled, so the
	 * shared handler knows what the next DID_SUCCEED body holds.
	 */
	private boolean isGetHomepage = false;
	private boolean isGetCertification = false;
	private boolean isGetAuthenticInfo = false;
	private boolean isVip = false;

	private FrameLayout my_page_file_video_auenthtic_layout;

	/**
	 * White placeholders for loading, empty and failed images; RGB_565 uses 2 bytes per pixel
	 * instead of 4.
	 */
	DisplayImageOptions options;
	private ActivityFragmentCallBackT mBridge;
	
	private TextView tv_no_authentic_state;
	
	private TextView my_page_mood_state;
	private TextView my_page_file_standard_info;
	private ImageView my_page_file_video_mask;

	private LinearLayout my_page_file_video_auenthtic_first_layout;
	private LinearLayout my_page_file_video_auenthtic_second_layout;
	private LinearLayout my_page_file_video_auenthtic_third_layout;
	private ImageView my_page_file_video_photo_show;
	private ImageView my_page_file_video_review;
	private ImageView my_page_file_video;
	private ImageView my_page_file_photo_review;

	private ImageView member_authentic_state_img;
	private ImageView video_authentic_state_img;
	private ImageView job_authentic_state_img;
	private ImageView vip_authentic_state_img;
	private ImageView video_authentic_lock;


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
		// The inflated view is kept in a field, so this block, including the homepage request,
		// runs only the first time the view is created; later calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.my_page_file_fragment_main, container, false);
			
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.color.color_white)
			.showImageForEmptyUri(R.color.color_white)
			.showImageOnFail(R.color.color_white)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			
			mBridge = ActivityFragmentCallBackT.getInstance();
			mBridge.setOnMethodCallback(this);
			// The reply comes back as a handler message, and the views looked up below are needed
			// by the refresh methods when it is handled.
			doGetHomepage();
			
			my_page_file_video_auenthtic_layout = (FrameLayout) view.findViewById(R.id.my_page_file_video_auenthtic_layout);
			// The verification area is full width and 30% of screen height, for example 1080 x 576
			// on a 1080 x 1920 screen.
			LinearLayout.LayoutParams layout_go_authentic_params = new LinearLayout.LayoutParams(
					SimpleLoveApplication.getAppInstance().getScreenWidth(), (int)(SimpleLoveApplication.getAppInstance()
							.getScreenHeight() * 0.30f));
			my_page_file_video_auenthtic_layout.setLayoutParams(layout_go_authentic_params);
			my_page_file_video_auenthtic_first_layout = (LinearLayout) view.findViewById(R.id.my_page_file_video_auenthtic_first_layout);
			my_page_file_video_auenthtic_second_layout = (LinearLayout) view.findViewById(R.id.my_page_file_video_auenthtic_second_layout);
			my_page_file_video_auenthtic_third_layout = (LinearLayout) view.findViewById(R.id.my_page_file_video_auenthtic_third_layout);
			
			my_page_file_video_auenthtic_third_layout.setVisibility(View.INVISIBLE);
			img_urls_no_default = new ArrayList<String>();
			
			my_page_file_video = (ImageView) view.findViewById(R.id.my_page_file_video);
			// The video thumbnail is 43% of screen width by 28% of height, for example 464 x 537
			// on 1080 x 1920; refreshVideo asks for a thumbnail of the same size.
			FrameLayout.LayoutParams video_layout_params = new FrameLayout.LayoutParams(
					(int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.43f),
					(int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.28f));
			my_page_file_video.setLayoutParams(video_layout_params);
	
			my_page_file_video_mask = (ImageView) view.findViewById(R.id.my_page_file_video_mask);
			my_page_file_video_mask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local path stays empty until the download finishes, so a tap before that
					// does nothing.
					if (!video_local_path.equals("")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(new File(video_local_path)), "video/*");
						startActivity(intent);
					}
				}
			});
			
			my_page_file_video_photo_show = (ImageView) view.findViewById(R.id.my_page_file_video_photo_show);
			FrameLayout.LayoutParams vp_layout_params = new FrameLayout.LayoutParams(
					(int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.43f),
					(int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.28f));
			my_page_file_video_photo_show.setLayoutParams(vp_layout_params);
			my_page_file_video_photo_show.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the image viewer at index 0 of img_urls_no_default, which refreshVideo
					// fills with the single verification photo URL.
					Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("image_position", 0);
					bundle.putSerializable("img_urls", img_urls_no_default);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			});
			
			my_page_file_video_review = (ImageView) view.findViewById(R.id.my_page_file_video_review);
			my_page_file_photo_review = (ImageView) view.findViewById(R.id.my_page_file_photo_review);
			
			member_authentic_state_img = (ImageView) view.findViewById(R.id.member_authentic_state_img);
			video_authentic_state_img = (ImageView) view.findViewById(R.id.video_authentic_state_img);
			job_authentic_state_img = (ImageView) view.findViewById(R.id.job_authentic_state_img);
			vip_authentic_state_img = (ImageView) view.findViewById(R.id.vip_authentic_state_img);
			video_authentic_lock = (ImageView) view.findViewById(R.id.video_authentic_lock);
			video_authentic_lock.setVisibility(View.INVISIBLE);

			my_page_mood_state = (TextView) view.findViewById(R.id.my_page_mood_state);
			my_page_file_standard_info = (TextView) view.findViewById(R.id.my_page_file_standard_info);

			tv_no_authentic_state = (TextView) view.findViewById(R.id.tv_no_authentic_state);
			
		}
		return view;
	}
	
	/**
	 * Each request sets its flag before sending, so the reply handling can tell it apart.
	 */
	private void doGetHomepage(){
		isGetHomepage = true;
		new HttpConnectionUtils(getActivity(), handler).get("http://api.app.example:9090/homepage?memberId=" + SimpleLoveApplication.getAppInstance().getUid());
	}
	
	private void doGetCertification() {
		isGetCertification = true;
		new HttpConnectionUtils(getActivity(), handler).get("http://api.app.example:9090/certificate?memberId=" + SimpleLoveApplication.getAppInstance().getUid());
	}

	private void doGetAuthenticInfo() {
		isGetAuthenticInfo = true;
		new HttpConnectionUtils(getActivity(), handler).get("http://api.app.example:9090/mediainfo?memberId=" + SimpleLoveApplication.getAppInstance().getUid());
	}

	// 去掉 UTF-8 BOM
	private String JsonTokener(String content){
		// Removes a leading U+FEFF byte-order mark so the JSON parsers accept the body; null is
		// returned unchanged.
		return (content != null && content.startsWith("\ufeff")) ? content.substring(1) : content;
	}

	/**
	 * The no-argument Handler runs handleMessage on the looper of the thread that builds the
	 * fragment, which is why downloadTask can post to it from its own thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case HttpConnectionUtils.DID_SUCCEED :
			String object = JsonTokener((String)msg.obj);
			Log.i(TAG, object);
			
			// Compares characters 2–6 with media and 10–14 with empty, which matches a body that
			// begins {"media":"empty". Such a body means the member has no verification media.
			if (object.regionMatches(2, "media", 0, 5) && object.regionMatches(10, "empty", 0, 5)) {
				if (isGetAuthenticInfo) {
					isGetAuthenticInfo = false;
					try {
						doRefreshMyAuthenticInfo(null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Either way, the media step is followed by the certificate request half a
					// second later.
					handler.sendEmptyMessageDelayed(DO_GET_CERTIFICATION, 500);
				}
				break;
			} else {
				if (isGetAuthenticInfo) {
					isGetAuthenticInfo = false;
					try {
						// Any other body is parsed as a JSON array of media records, but only
						// while the media request is pending. Otherwise control falls through to
						// the JSONObject parsing below.
						doRefreshMyAuthenticInfo(new JSONArray(object == null ? "" : object.trim()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessageDelayed(DO_GET_CERTIFICATION, 500);
					break;
				}
			}
			
			JSONObject jObject;
			try {
				// Homepage and certificate replies are JSON objects; a body with a msg key is
				// ignored.
				jObject = new JSONObject(object == null ? "" : object.trim());
				if (!jObject.has("msg")) {
					if (isGetHomepage) {
						isGetHomepage = false;
						doRefreshMyPageFile(jObject);
						// The homepage step must come first, because it sets isVip and job_type,
						// which doRefreshCertificationInfo reads.
						handler.sendEmptyMessageDelayed(DO_GET_AUTHENTIC_INFO, 500);
					}
					if (isGetCertification) {
						isGetCertification = false;
						doRefreshCertificationInfo(jObject.getString("certificate"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HttpConnectionUtils.DID_ERROR :
			// The dialog is shown only while the fragment is still attached to an activity.
			if (getActivity() != null) {
			
			CustomDialog.showRadioDialog(
					getActivity(), 
					"请求错误,请稍候再试", 
					new CustomDialog.DialogClickListener() {
						@Override
						public void confirm() {}
						@Override
						public void cancel() {}
					}
			);
			}
			break;
		case DO_GET_CERTIFICATION :
			doGetCertification();
			break;
		case DO_GET_AUTHENTIC_INFO :
			doGetAuthenticInfo();
			break;
		case REFRESH_VIDEO_GRID :
				// Posted by downloadTask once every download thread is finished. The local path is
				// set only here, so refreshVideo can show the video only after the file exists.
				video_local_path = FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4";
				refreshVideo();
			break;
			
		default :
			break;
		}
		}
	};

	/**
	 * A null array means no media. It clears all three paths so refreshVideo shows the second
	 * layout.
	 */
	private void doRefreshMyAuthenticInfo(JSONArray array) throws JSONException {
		if (array == null) {
			video_local_path = "";
			video_net_path = "";
			picturePath = "";
			refreshVideo();
		} else {
			for (int i = 0; i < array.length(); i++) {// 循环遍历每个元素
				// Records of type 3 describe the video and type 4 the photo. A video record starts
				// its download at once, and its approved value becomes the review state used
				// later.
				if (3 == array.optJSONObject(i).optInt("type")) {// video
					video_net_path = array.optJSONObject(i).optString("path");
					doDownloadVideo(video_net_path);
					my_authentic_video_state = array.optJSONObject(i).optInt("approved");
				} else if (4 == array.optJSONObject(i).optInt("type")) {
					picturePath = array.optJSONObject(i).optString("path");
					my_authentic_video_photo_state = array.optJSONObject(i).optInt("approved");
				}
			}
			// With neither record present, no download will post REFRESH_VIDEO_GRID, so the layout
			// is refreshed here.
			if (video_net_path.equals("") && picturePath.equals("")) {
				refreshVideo();
			}
		}
	}
	
	private void doDownloadVideo(String video_path){
		// Uses a single thread and always writes to the same file name under FileUtils.videoDir,
		// so each download overwrites the previous one.
		new downloadTask("http://img.app.example:9091/" + video_path, 1, FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4").start();
	}
		
	/**
	 * Written by downloadTask on its own thread: total bytes so far and the server-reported
	 * content length.
	 */
	private int downloadedSize = 0;
	private int fileSize = 0;
 
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Downloads one URL into a local file by splitting it into byte ranges, one FileDownloadThread
	 * per range, then tells the handler when all are done.
	 */
	public class downloadTask extends Thread {
		private int threadNum = 1;
		private int blockSize;
		private int downloadSizeMore;
		String urlStr;
		String fileName;
		String threadNo;

		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				// The stream is opened and closed only so the connection reports the content
				// length.
				conn.getInputStream().close();
				fileSize = conn.getContentLength();

				Log.i(TAG, "======================fileSize:" + fileSize);
				// With one thread and a 1000-byte file, blockSize is 1000, downloadSizeMore is 0,
				// and the single range is bytes 0 to 999.
				blockSize = fileSize / threadNum;
				downloadSizeMore = (fileSize % threadNum);
				File file = new File(fileName);
				for (int i = 0; i < threadNum; i++) {
					Log.i(TAG, "======================i:" + i);
					FileDownloadThread fdt = new FileDownloadThread(url, file, blockSize * i, (i + 1) * blockSize - 1);
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}

				boolean finished = false;
				// Polls without sleeping until every thread reports finished, adding up their byte
				// counts on each pass.
				while (!finished) {
					downloadedSize = downloadSizeMore;
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						downloadedSize += fds[i].getDownloadSize();
						if (!fds[i].isFinished()) {
							finished = false;
						}
					}
				}
				handler.sendEmptyMessage(REFRESH_VIDEO_GRID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs only when the reply has no profile key. mood, age, height, weight and address are
	 * required; if one is missing, getString or getInt throws and the remaining updates are
	 * skipped, while those already applied stay.
	 */
	private void doRefreshMyPageFile(JSONObject jobject) {
		try {
			if (!jobject.has("profile")) {
			
			mood = jobject.getString("mood");
			// vip values other than 0 or 1 leave isVip as it was.
			if (jobject.has("vip")) {
				if (0 == jobject.getInt("vip")) {
					isVip = false;
				} else if (1 == jobject.getInt("vip")) {
					isVip = true;
				}
			}
			if (jobject.has("jobtype")) {
				job_type = jobject.getString("jobtype");
			}
			this.my_page_mood_state.setText(mood);
			SimpleLoveApplication.getAppInstance().setMood(mood);
			
			// Numbers get unit suffixes before display, so age 25, height 170 and weight 60 become
			// 25岁 170cm 60kg.
			age = jobject.getInt("age") + "岁";
			SimpleLoveApplication.getAppInstance().setAge(age);
			height = jobject.getInt("height") + "cm";
			SimpleLoveApplication.getAppInstance().setHeight(height);
			weight = jobject.getInt("weight") + "kg";
			SimpleLoveApplication.getAppInstance().setWeight(weight);
			// Optional keys that are absent keep the field's previous value, which is empty at
			// first, and that value still goes into the summary text.
			if (jobject.has("income")) {
				income = jobject.getInt("income") + "万";
				SimpleLoveApplication.getAppInstance().setIncome(income);
			}
			
			if (jobject.has("marriage")) {
				// marriage codes other than 1 or 2 keep the previous text but still store it in
				// the application.
				if (1 == jobject.getInt("marriage")) {
					marriage = "未婚";
				} else if (2 == jobject.getInt("marriage")) {
					marriage = "已婚";
				}
				SimpleLoveApplication.getAppInstance().setMarriage(marriage);
			}
			if (jobject.has("education")) {
				education =  jobject.getString("education");
				SimpleLoveApplication.getAppInstance().setEducation(education);
			}
			if (jobject.has("datetype")) {
				date_intention =  jobject.getString("datetype");
				SimpleLoveApplication.getAppInstance().setDateIntention(date_intention);
			}
			address =  jobject.getString("address");
			SimpleLoveApplication.getAppInstance().setAddress(address);
			
			// The summary depends on gender: men show income and marriage, women show education
			// and dating intention. For any other gender value the text is left unchanged.
			if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
				my_page_file_standard_info.setText(age + " " + height + " " + weight + " " + income + " " + marriage + " " + address);
			} else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
				my_page_file_standard_info.setText(age + " " + height + " " + weight + " " + education + " " + date_intention + "   " + address);
			}
			
			
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * The certificate string holds one character per check: index 0 for member, 1 for video, 2 for
	 * job. For example, "101" shows the member and job badges but not the video one.
	 */
	private void doRefreshCertificationInfo(String certificateInfo){
		
		String member_certificate_info = certificateFlag(certificateInfo, 0);
		String video_certificate_info = certificateFlag(certificateInfo, 1);
		String job_certificate_info = certificateFlag(certificateInfo, 2);
		
		// For men, the job flag does not count toward hiding the no-verification notice.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			if (member_certificate_info.equals("1")||video_certificate_info.equals("1")||isVip) {
				this.tv_no_authentic_state.setVisibility(View.GONE);
			} else {
				this.tv_no_authentic_state.setVisibility(View.VISIBLE);
			}
		} else {
			if (member_certificate_info.equals("1")||video_certificate_info.equals("1")||job_certificate_info.equals("1")||isVip) {
				this.tv_no_authentic_state.setVisibility(View.GONE);
			} else {
				this.tv_no_authentic_state.setVisibility(View.VISIBLE);
			}
		}
		
		if (member_certificate_info.equals("1")) {
			this.member_authentic_state_img.setVisibility(View.VISIBLE);
			this.member_authentic_state_img.setImageResource(R.drawable.icon_authentic_member_small);
		} else {
			this.member_authentic_state_img.setVisibility(View.GONE);
		}
		if (video_certificate_info.equals("1")){
			this.video_authentic_state_img.setVisibility(View.VISIBLE);
			this.video_authentic_state_img.setImageResource(R.drawable.icon_authentic_video_small);
		} else {
			this.video_authentic_state_img.setVisibility(View.GONE);
		}
		
		if (job_certificate_info.equals("1")) {
			this.job_authentic_state_img.setVisibility(View.VISIBLE);
			// job_type comes from the homepage reply. Values other than 1, 2 or 3 leave the badge
			// visible with whatever image it had before.
			if (job_type.equals("1")) {
				this.job_authentic_state_img.setImageResource(R.drawable.job_authentic_student_small);
			} else if (job_type.equals("2")) {
				this.job_authentic_state_img.setImageResource(R.drawable.job_authentic_model_small);
			} else if (job_type.equals("3")) {
				this.job_authentic_state_img.setImageResource(R.drawable.job_authentic_white_collar_small);
			}
		} else {
			this.job_authentic_state_img.setVisibility(View.GONE);
		}
		
		if (isVip) {
			this.vip_authentic_state_img.setVisibility(View.VISIBLE);
			this.vip_authentic_state_img.setImageResource(R.drawable.icon_authentic_vip_small);
		} else {
			this.vip_authentic_state_img.setVisibility(View.GONE);
		}
	}

	private static String certificateFlag(String info, int index) {
		// Returns the single character at index, or an empty string when info is null or too
		// short. For example, "10" at index 2 gives "".
		return (info != null && info.length() > index) ? info.substring(index, index + 1) : "";
	}

	private void refreshVideo() {
		// The video, photo and local file paths must all be set to show the first layout;
		// otherwise the second layout is shown and the review badges and play mask are hidden.
		if (picturePath.equals("") || video_net_path.equals("") || video_local_path.equals("")) {
			my_page_file_video_auenthtic_first_layout.setVisibility(View.INVISIBLE);
			my_page_file_video_auenthtic_second_layout.setVisibility(View.VISIBLE);
			my_page_file_photo_review.setVisibility(View.INVISIBLE);
			my_page_file_video_review.setVisibility(View.INVISIBLE);
			my_page_file_video_mask.setVisibility(View.INVISIBLE);
		} else {
			// Removing the list from itself empties it, so repeated refreshes keep only one photo
			// URL.
			img_urls_no_default.removeAll(img_urls_no_default);
			my_page_file_video_auenthtic_second_layout.setVisibility(View.INVISIBLE);
			my_page_file_video_auenthtic_first_layout.setVisibility(View.VISIBLE);
			my_page_file_photo_review.setVisibility(View.VISIBLE);
			my_page_file_video_review.setVisibility(View.VISIBLE);
			my_page_file_video_mask.setVisibility(View.VISIBLE);
			
			// Review states other than -1 and 0 leave the badge background unchanged.
			if(-1 == my_authentic_video_state){
				my_page_file_video_review.setBackgroundResource(R.drawable.image_review_icon);
			}else if(my_authentic_video_state == 0){
				my_page_file_video_review.setBackgroundResource(R.drawable.image_review_fail_icon);
			}
			if(-1 == my_authentic_video_photo_state){
				my_page_file_photo_review.setBackgroundResource(R.drawable.image_review_icon);
			}else if(my_authentic_video_photo_state == 0){
				my_page_file_photo_review.setBackgroundResource(R.drawable.image_review_fail_icon);
			}
			
			img_urls_no_default.add("http://img.app.example:9091/" + picturePath);
			imageLoader.displayImage(
					"http://img.app.example:9091/" + picturePath, 
					my_page_file_video_photo_show, 
					options
			);
			
			// The thumbnail is read from the downloaded file, not the server, which is why this
			// branch needs video_local_path.
			my_page_file_video.setImageBitmap(FileUtils.getVideoThumbnail(video_local_path,
					(int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.43f),
					(int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.28f),
					 Thumbnails.MICRO_KIND));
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

	@Override
	public void doMethod() {
		Log.i(TAG, "MyPageFileFragment is invoked");
		doGetHomepage();
		
	}

}
