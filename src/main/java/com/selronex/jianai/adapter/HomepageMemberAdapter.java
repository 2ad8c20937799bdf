/*
 * Backs a scrolling list of member cards. getView binds each HomepageMemberInfo into a recycled
 * row and gives each tappable child a listener that carries a click code and the row's position. A
 * click saves that row in current_position and stores the member's nickname and id in the
 * application object. It then opens a screen or sends an HTTP request whose reply comes back to
 * the one shared handler. The handler tells replies apart by their JSON key and by boolean flags
 * set before each request, and may chain further requests before it edits the row and calls
 * notifyDataSetChanged.
 */
package com.selronex.jianai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ChatActivity;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.activity.ImagePagerActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.activity.PublishDateMoneyOrGiftLadyActivity;
import com.selronex.jianai.activity.PublishDateMoneyOrGiftManActivity;
import com.selronex.jianai.activity.PublishMyDateActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.activity.UserChosenActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.HomepageMemberInfo;
import com.selronex.jianai.beans.XmppUser;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.MemberDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All click and network replies for the rows pass through the Handler field below, which is an
 * anonymous inner subclass; the lint suppressions cover that and the newer-API calls in the class.
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class HomepageMemberAdapter extends BaseAdapter {
	
	// Log tag used when printing the raw JSON of each successful reply.
	private static final String TAG = "HomepageMemberAdapter";
	
	// Used to inflate rows, start activities and show dialogs. The click and handler code casts it
	// to Activity for slide transitions, so it must be an Activity.
	private Context context;
	// Width of every cover photo and of the action bar, read once from the application's screen
	// width.
	private int screenW;
	// Cover photo height: 60 percent of the screen height, truncated to int. On a 1920-pixel
	// screen, 1920 * 0.6 = 1152.
	private int screenH;
	
	// Shared image loader singleton; it fetches avatar and cover images asynchronously into the
	// row views.
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// Backing data for every row. getCount reads its size, and the handler edits entries in place
	// (apply status, applying id, phone-looked mark) before it refreshes the list.
	private ArrayList<HomepageMemberInfo> memberList;
	// Row of the last click. Every handler branch reads its member from this index, so a reply is
	// applied to the most recently clicked row, which may not be the row that sent the request.
	private int current_position = 0;
	// Set just before an apply request is posted; an 'applyingId' reply is handled only while this
	// is true.
	private boolean isApplyingDate = false;
	// Set just before a cancel-application request is posted; a 'msg' of success resets the row
	// only while this is true.
	private boolean isCancelingDate = false;
	// Set before the coin-cost query for applying to a member's date, so the 'coins' reply
	// continues into the apply request.
	private boolean isApplyDate = false;
	// Set before the coin-cost query for cancelling an application, so the 'coins' reply continues
	// into the cancel request.
	private boolean isCancelDate = false;
	// Read in the 'coins' branch: when true, a zero cost posts the request straight away and a
	// non-zero cost asks the user first.
	private boolean isInviteDate = false;
	// Set before the coin-cost query for inviting a member who has no published date; the 'coins'
	// reply then opens the date-publishing screen.
	private boolean isInvitingDate = false;
	// Set once the member's number is known to be visible. A 'coins' reply then leads to the phone
	// lookup, and a 'phonenumber' reply clears it.
	private boolean isCheckPhoneNumber = false;
	// Set before asking whether the member hides their phone number; a 'not_allowed' reply is
	// acted on only while this is true.
	private boolean isCheckPhoneNumberVisibility = false;
	// Set before the pairing query and cleared by the 'isPaired' reply. While it is still set, a
	// 'msg' of fail shows the pairing-specific error text.
	private boolean isGetPairedState = false;
	
	// Most recent member action dialog; a new one is built on each more-action click or confirmed
	// invite.
	private MemberDialog dlg_member;
	
	// Image options: white placeholder while loading, for an empty URI and on failure. Images are
	// cached in memory and on disk and decoded as RGB_565, two bytes per pixel, to save memory.
	DisplayImageOptions options;
	// 1 when the viewer's gender string is the male one, 2 otherwise. It is set when the pairing
	// reply arrives and read when the invite-cost reply arrives, to pick the man or lady
	// publishing screen.
	private int sex_type;
	
	// Set before the photo-list download. That reply is a JSON array, so this flag is checked
	// before the reply is parsed as an object.
	private boolean isGetOppositeMemberPhotoList = false;
	// Reused buffer of full image URLs for the photo pager; it is cleared on each download.
	private ArrayList<String> oppisiteMemberPhotoList;
	
	// Keeps the caller's list by reference, so the handler's in-place edits also appear in the
	// caller's list. Screen sizes are read only here and keep these values for the adapter's
	// lifetime.
	public HomepageMemberAdapter(Context context, ArrayList<HomepageMemberInfo> memberList) {
		super();
		this.context = context;
		this.memberList = memberList;
		this.oppisiteMemberPhotoList = new ArrayList<String>();
		screenW = SimpleLoveApplication.getAppInstance().getScreenWidth();
		screenH = (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.6f);
		
		this.options = new DisplayImageOptions.Builder()
		.showStubImage(R.color.color_white)
		.showImageForEmptyUri(R.color.color_white)
		.showImageOnFail(R.color.color_white)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	// Replaces the backing list reference without calling notifyDataSetChanged, so the caller
	// triggers the refresh. Later clicks and replies index into the new list.
	public void setDate(ArrayList<HomepageMemberInfo> list){
		memberList = list;
	}

	// Row count is the size of the backing list.
	@Override
	public int getCount() {
		return memberList.size();
	}

	// Returns null for every position; rows read their data straight from memberList by index.
	@Override
	public Object getItem(int position) {
		return null;
	}

	// Every row reports id 0, so ids cannot tell rows apart.
	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Binds one member into a row. Views are inflated and sized once per new row and kept in a
	// ViewHolder. Everything after the holder setup runs on each bind, so each visibility is set
	// in both branches to clear state left by the row's previous member.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// First use of this row view: inflate it and apply the sizes that depend on the screen.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.member_item, null);
			// Square avatar whose side is 6.4 percent of the screen height. On a 1920-pixel
			// screen, 1920 * 0.064 = 122.88, truncated to 122.
			RelativeLayout.LayoutParams poster_params = new RelativeLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.064f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.064f));
			viewHolder = new ViewHolder();
			viewHolder.img_poster = (ImageView) convertView.findViewById(R.id.member_poster);
			viewHolder.img_poster.setLayoutParams(poster_params);
			viewHolder.img_photo = (ImageView) convertView.findViewById(R.id.member_photo);
			// The cover photo and its VIP-only overlay share one size, screenW by screenH, so the
			// overlay covers the photo exactly.
			FrameLayout.LayoutParams img_layout_params = new FrameLayout.LayoutParams(screenW, screenH);
			viewHolder.img_photo.setLayoutParams(img_layout_params);
			viewHolder.img_photo_only_for_vip = (ImageView)convertView.findViewById(R.id.member_photo_only_for_vip);
			viewHolder.img_photo_only_for_vip.setBackgroundResource(R.drawable.photo_only_for_vip_big);
			viewHolder.img_photo_only_for_vip.setLayoutParams(img_layout_params);
			viewHolder.img_photo_icon = (ImageView) convertView.findViewById(R.id.member_photo_icons);
			viewHolder.img_photo_num = (TextView) convertView.findViewById(R.id.member_photo_num);
			viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
			viewHolder.title_authentic_member = (ImageView) convertView.findViewById(R.id.member_title_authentic_member);
			viewHolder.title_authentic_vip = (ImageView) convertView.findViewById(R.id.member_title_authentic_vip);
			viewHolder.title_authentic_video = (ImageView) convertView.findViewById(R.id.member_title_authentic_video);
			viewHolder.title_authentic_job = (ImageView) convertView.findViewById(R.id.member_title_authentic_job);
			viewHolder.member_info = (TextView) convertView.findViewById(R.id.member_info);
			viewHolder.mood = (TextView) convertView.findViewById(R.id.member_mood);
			viewHolder.dating_first = (TextView) convertView.findViewById(R.id.member_date_first);
			viewHolder.dating_second = (TextView) convertView.findViewById(R.id.member_date_second);
			viewHolder.dating_third = (TextView) convertView.findViewById(R.id.member_date_third);
			viewHolder.member_first_layout = (RelativeLayout) convertView.findViewById(R.id.member_first_layout);
			viewHolder.action_layout = (RelativeLayout)convertView.findViewById(R.id.member_second_layout);
			// Action bar height is 11.1 percent of the cover height. With screenH 1152, that is
			// 1152 * 0.111 = 127.87, truncated to 127.
			viewHolder.action_layout.setLayoutParams(new LinearLayout.LayoutParams(screenW, (int)(screenH*0.111f)));
			viewHolder.action = (TextView) convertView.findViewById(R.id.member_action);
			viewHolder.check_member_phone_number = (TextView) convertView.findViewById(R.id.check_member_phone_number);
			viewHolder.more_action = (TextView)convertView.findViewById(R.id.more_action);
			viewHolder.active_time = (TextView) convertView.findViewById(R.id.member_active_time);
			
			// The holder is stored as the view's tag so a recycled view skips every findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are rebuilt on each bind because a recycled row now shows a different
		// position; an older listener would act on the previous member. The header, mood and date
		// labels share one click code and all lead to the profile.
		viewHolder.member_first_layout.setOnClickListener(new OnItemChildClickListener(CLICK_LAYOUT, position));
		viewHolder.mood.setOnClickListener(new OnItemChildClickListener(CLICK_MOOD, position));
		viewHolder.dating_first.setOnClickListener(new OnItemChildClickListener(CLICK_DATE, position));
		viewHolder.dating_second.setOnClickListener(new OnItemChildClickListener(CLICK_DATE, position));
		viewHolder.dating_third.setOnClickListener(new OnItemChildClickListener(CLICK_DATE, position));
		viewHolder.action.setOnClickListener(new OnItemChildClickListener(CLICK_ACTION, position));
		viewHolder.check_member_phone_number.setOnClickListener(new OnItemChildClickListener(CLICK_CHECK_PHONE_NUMBER, position));
		viewHolder.more_action.setOnClickListener(new OnItemChildClickListener(CLICK_MORE_ACTION, position));
		viewHolder.img_photo.setOnClickListener(new OnItemChildClickListener(CLICK_COVER, position));
		
		// With no avatar path, the default picture follows the first digit of the uid: '1' gives
		// the man default, any other digit the lady default. For uid 100234, the string is
		// '100234' and its first character is '1'.
		if (memberList.get(position).getProfile().equals("")) {
			if (String.valueOf(memberList.get(position).getUid()).substring(0, 1).equals("1")) {
				viewHolder.img_poster.setImageResource(R.drawable.man_poster_default);
			} else {
				viewHolder.img_poster.setImageResource(R.drawable.lady_poster_default);
			}
		} else {
			// The avatar path is appended to the fixed image host; the loader shows white while
			// loading or on failure.
			imageLoader.displayImage("http://img.dating.example:9091/" + memberList.get(position).getProfile(), viewHolder.img_poster, options);
		}
		
		// Cover present: show the photo, the camera icon and the count. The VIP-only overlay is
		// shown only when the visibility state is 1.
		if (!memberList.get(position).getPhoto().equals("")) {
			viewHolder.img_photo.setVisibility(View.VISIBLE);
			if(1 == memberList.get(position).getPhotoVisibilityState()){
				viewHolder.img_photo_only_for_vip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img_photo_only_for_vip.setVisibility(View.GONE);
			}
			viewHolder.img_photo_icon.setVisibility(View.VISIBLE);
			viewHolder.img_photo_num.setVisibility(View.VISIBLE);
			// Prepending an empty string turns the int count into text; setText with a bare int
			// would treat it as a resource id.
			viewHolder.img_photo_num.setText(""+memberList.get(position).getPhotoNumber());
			imageLoader.displayImage("http://img.dating.example:9091/" + memberList.get(position).getPhoto(), viewHolder.img_photo, options);
		} else {
			// No cover: hide all four cover views so a recycled row does not keep the last
			// member's photo.
			viewHolder.img_photo.setVisibility(View.GONE);
			viewHolder.img_photo_only_for_vip.setVisibility(View.GONE);
			viewHolder.img_photo_icon.setVisibility(View.GONE);
			viewHolder.img_photo_num.setVisibility(View.GONE);
		}
		viewHolder.name.setText(memberList.get(position).getNickname());
		
		// The level string is read as three flag characters: index 0 for the member badge, 1 for
		// the video badge, 2 for the job badge. Each badge shows only when its character is '1'.
		// For level '101', the member and job badges show and the video badge is hidden. A level
		// shorter than three characters makes substring throw.
		if (memberList.get(position).getLevel().substring(0, 1).equals("1")) {
			viewHolder.title_authentic_member.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title_authentic_member.setVisibility(View.GONE);
		}
		if (memberList.get(position).getLevel().substring(1, 2).equals("1")) {
			viewHolder.title_authentic_video.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title_authentic_video.setVisibility(View.GONE);
		}
		if (memberList.get(position).getLevel().substring(2, 3).equals("1")) {
			viewHolder.title_authentic_job.setVisibility(View.VISIBLE);
			// Job type 1, 2 or 3 picks the student, model or white-collar icon; any other value
			// leaves whatever icon the view already had.
			switch (memberList.get(position).getJobType()) {
			case 1:
				viewHolder.title_authentic_job.setImageResource(R.drawable.job_authentic_student_small);
				break;
			case 2:
				viewHolder.title_authentic_job.setImageResource(R.drawable.job_authentic_model_small);
				break;
			case 3:
				viewHolder.title_authentic_job.setImageResource(R.drawable.job_authentic_white_collar_small);
				break;
			}
		} else {
			viewHolder.title_authentic_job.setVisibility(View.GONE);
		}
		// The VIP badge shows only when getVip is exactly 1.
		if(1 == memberList.get(position).getVip()){
			viewHolder.title_authentic_vip.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title_authentic_vip.setVisibility(View.GONE);
		}
		// The info line depends on the viewer's gender string. A male viewer sees age, height,
		// income and location, with income dropped when it equals the zero-income string. Any
		// other viewer sees age, height, weight and location, each separated by two spaces.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			if (memberList.get(position).getIncome().equals("0万")) {
				viewHolder.member_info.setText(memberList.get(position).getAge()+"  "+memberList.get(position).getHeight()+"  "+memberList.get(position).getActiveLocation());
			} else {
				viewHolder.member_info.setText(memberList.get(position).getAge()+"  "+memberList.get(position).getHeight()+"  "+memberList.get(position).getIncome()+"  "+memberList.get(position).getActiveLocation());
			}
		} else {
			viewHolder.member_info.setText(memberList.get(position).getAge()+"  "+memberList.get(position).getHeight()+"  "+memberList.get(position).getWeight()+"  "+memberList.get(position).getActiveLocation());
		}
		// An empty mood hides its line; otherwise the text is shown and, through its listener,
		// opens the profile.
		if (memberList.get(position).getMood().equals("")) {
			viewHolder.mood.setVisibility(View.GONE);
		} else {
			viewHolder.mood.setVisibility(View.VISIBLE);
			viewHolder.mood.setText(memberList.get(position).getMood());
		}
		// Without a published date, the three date labels are hidden and the button offers an
		// invitation; the pairing reply later takes the invite path for this row.
		if (memberList.get(position).getDating().equals("")) {
			viewHolder.dating_first.setVisibility(View.GONE);
			viewHolder.dating_second.setVisibility(View.GONE);
			viewHolder.dating_third.setVisibility(View.GONE);
			viewHolder.action.setText("邀请约会");
		} else {
			viewHolder.dating_first.setVisibility(View.VISIBLE);
			viewHolder.dating_second.setVisibility(View.VISIBLE);
			viewHolder.dating_third.setVisibility(View.VISIBLE);
			// With a date, the button label follows the apply status: 0 to apply, 1 to cancel the
			// application, 2 to chat. Any other status keeps the label from the recycled row.
			if (memberList.get(position).getApplyStatus() == 0) {
                viewHolder.action.setText("报名约会");
            } else if(1 == memberList.get(position).getApplyStatus()){
                viewHolder.action.setText("取消报名");
            } else if(2 == memberList.get(position).getApplyStatus()){
                viewHolder.action.setText("与TA聊天");
            }
			// The date text is split into three labels: a fixed word, a middle part and a known
			// trailing activity phrase, with the fixed word chosen by the viewer's gender. For
			// 'X想要Y找人约会（吃饭）', splitting on the word gives 'Y找人约会（吃饭）' at index 1. That ends with
			// the 吃饭 phrase, so the middle label is 'Y' and the last label is the phrase. If the
			// word is absent, index 1 does not exist and the access throws. If no phrase matches,
			// the last two labels keep their earlier text.
			if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
				viewHolder.dating_first.setText("想要");
				if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（喝一杯）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（喝一杯）")[0]);
					viewHolder.dating_third.setText("找人约会（喝一杯）");
				} else if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（吃饭）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（吃饭）")[0]);
					viewHolder.dating_third.setText("找人约会（吃饭）");
				} else if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（旅行）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（旅行）")[0]);
					viewHolder.dating_third.setText("找人约会（旅行）");
				} else if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（购物）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（购物）")[0]);
					viewHolder.dating_third.setText("找人约会（购物）");
				} else if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（看电影）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（看电影）")[0]);
					viewHolder.dating_third.setText("找人约会（看电影）");
				} else if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（运动）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（运动）")[0]);
					viewHolder.dating_third.setText("找人约会（运动）");
				} else if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（K歌）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（K歌）")[0]);
					viewHolder.dating_third.setText("找人约会（K歌）");
				} else if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（不限）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（不限）")[0]);
					viewHolder.dating_third.setText("找人约会（不限）");
				} else if (memberList.get(position).getDating().split("想要")[1].endsWith("找人约会（不限内容）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("想要")[1].split("找人约会（不限内容）")[0]);
					viewHolder.dating_third.setText("找人约会（不限内容）");
				}
			} else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
				viewHolder.dating_first.setText("愿赠");
				if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（喝一杯）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（喝一杯）")[0]);
					viewHolder.dating_third.setText("找人约会（喝一杯）");
				} else if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（吃饭）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（吃饭）")[0]);
					viewHolder.dating_third.setText("找人约会（吃饭）");
				} else if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（旅行）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（旅行）")[0]);
					viewHolder.dating_third.setText("找人约会（旅行）");
				} else if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（购物）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（购物）")[0]);
					viewHolder.dating_third.setText("找人约会（购物）");
				} else if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（看电影）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（看电影）")[0]);
					viewHolder.dating_third.setText("找人约会（看电影）");
				} else if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（运动）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（运动）")[0]);
					viewHolder.dating_third.setText("找人约会（运动）");
				} else if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（K歌）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（K歌）")[0]);
					viewHolder.dating_third.setText("找人约会（K歌）");
				} else if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（不限）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（不限）")[0]);
					viewHolder.dating_third.setText("找人约会（不限）");
				} else if (memberList.get(position).getDating().split("愿赠")[1].endsWith("找人约会（不限内容）")) {
					viewHolder.dating_second.setText(memberList.get(position).getDating().split("愿赠")[1].split("找人约会（不限内容）")[0]);
					viewHolder.dating_third.setText("找人约会（不限内容）");
				}
			}
		}
		// The active-time text is shown as the bean gives it.
		viewHolder.active_time.setText(memberList.get(position).getActiveTime());
		
		return convertView;
	}

	// Click codes that tell the shared listener class which child was tapped.
	protected static final int CLICK_ACTION = 0;
	protected static final int CLICK_CHECK_PHONE_NUMBER = 1;
	protected static final int CLICK_MORE_ACTION = 2;
	protected static final int CLICK_LAYOUT = 3;
	protected static final int CLICK_MOOD = 4;
	protected static final int CLICK_DATE = 5;
	protected static final int CLICK_COVER = 6;
	
	// One listener per child view per bind; it holds the click code and the row position at bind
	// time.
	@SuppressWarnings("deprecation")
	private class OnItemChildClickListener implements View.OnClickListener {
		private int clickIndex;
		private int position;
		
		public OnItemChildClickListener(int clickIndex, int pos){
			this.clickIndex = clickIndex;
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Saved first, so the handler, which runs later, knows which row a reply concerns.
			current_position = position;
			// While the application's login-account state is true, every click opens the
			// user-choice screen and no row action runs.
			if (SimpleLoveApplication.getAppInstance().getLoginAcountState()) {
				Intent intent = new Intent(context, UserChosenActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			} else {
				// The tapped member's nickname and id are stored application-wide before any
				// branch, so the screens opened next can read them.
				SimpleLoveApplication.getAppInstance().setOppositeMemberNickname(memberList.get(position).getNickname());
				SimpleLoveApplication.getAppInstance().setOppositeMemberId(memberList.get(position).getUid());
				// Action button: the flow starts with a pairing query, and its 'isPaired' reply
				// decides between chat, invite, apply and cancel.
				if (clickIndex == CLICK_ACTION) {
					isGetPairedState = true;
					new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/is_paired?uid=" + memberList.get(position).getUid());
				} else if (CLICK_CHECK_PHONE_NUMBER == clickIndex) {
					isCheckPhoneNumberVisibility = true;
					new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/is_user_phonenumber_not_allowed?oppositeUid=" + memberList.get(position).getUid());
				} else if (CLICK_MORE_ACTION == clickIndex) {
					// More-action opens the member dialog in mode 2; the isShowing check avoids
					// calling show on a dialog that is already visible.
					dlg_member = new MemberDialog(context, memberList.get(position).getNickname(), memberList.get(position).getUid(), 2);
					if (!dlg_member.isShowing()) {
						dlg_member.show();
					}
				} else if (CLICK_LAYOUT == clickIndex || CLICK_MOOD == clickIndex || CLICK_DATE == clickIndex) {
				    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	                params.add(new BasicNameValuePair("srcId", "" + memberList.get(position).getUid()));
	                params.add(new BasicNameValuePair("dstId", SimpleLoveApplication.getAppInstance().getUid()));
	                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/access", params);
					handler.sendEmptyMessageDelayed(ENTER_ACTIVITY, 500);
				} else if (CLICK_COVER == clickIndex) {
					// A cover tap downloads the photo list only when the photo is not VIP-only
					// (state other than 1); a VIP-only cover does nothing here.
					if (1 != memberList.get(position).getPhotoVisibilityState()) {
						isGetOppositeMemberPhotoList = true;
						new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/downloadMedia?type=2&myUid=" + SimpleLoveApplication.getAppInstance().getUid() + "&memberId=" + memberList.get(position).getUid());
					}
				}
			}
		}
	}
	
	// Message code for the delayed profile opening posted by header, mood and date clicks.
	protected static final int ENTER_ACTIVITY = 7;
	
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Opens the other member's profile page with from_where set to 2, then logs an
			// analytics event.
			case ENTER_ACTIVITY: {
				Intent intent = new Intent(context, MyHomePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("from_where", 2);
				intent.putExtras(bundle);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				MobclickAgent.onEvent(context, "PagePersonalPageOther");
				break;
			}
			// Any request failure shows one generic error dialog when a context exists. No flag is
			// cleared here, so the failed request's flags stay set.
			case HttpConnectionUtils.DID_ERROR:
				if (null != context) {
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
				// A leading byte-order mark is stripped first so the JSON parsers accept the text.
				String jsonString = JsonTokener((String)msg.obj);
				Log.i(TAG, jsonString);
				try {
                    // Photo-list replies are arrays, so the flag catches them before the object
                    // parsing below; parsing an array as a JSONObject would throw.
                    if(isGetOppositeMemberPhotoList){
                        isGetOppositeMemberPhotoList = false;
                        setOppositeMemberPhotoList(new JSONArray(jsonString == null ? "" : jsonString.trim()));
                    }else{
    					// A null reply becomes the empty string, which JSONObject rejects with
    					// JSONException, ending in the catch below.
    					JSONObject jObject = new JSONObject(jsonString == null ? "" : jsonString.trim());
    					
    					// Phone lookup reply: show the number and mark the row as looked, so the
    					// next check on this row skips the cost query.
    					if (jObject.has("phonenumber")) {
    						if (isCheckPhoneNumber) {
    							isCheckPhoneNumber = false;
    						}
    						CustomDialog.showRadioDialog(context, "对方号码为:" + jObject.getLong("phonenumber"), new CustomDialog.DialogClickListener() {
    							@Override
    							public void confirm() {
    							}
    							
    							@Override
    							public void cancel() {
    							}
    						});
    						memberList.get(current_position).setPhoneLooked("true");
    					} else if (jObject.has("not_allowed")) {
    						if (isCheckPhoneNumberVisibility) {
    							isCheckPhoneNumberVisibility = false;
    							// Number hidden: if the member has a date, offer to open the
    							// date-publishing screen; otherwise offer the member dialog in
    							// mode 1.
    							if (1 == jObject.getInt("not_allowed")){
    								if(memberList.get(current_position).getDateStatus()){
    									CustomDialog.showSelectDialog(context, "该用户已设置--手机号不可查看，TA已发布约会，是否去报名？", new CustomDialog.DialogClickListener() {
    										
    										@SuppressLint("InflateParams")
    										@Override
    										public void confirm() {
    											Intent intent = new Intent(context, PublishMyDateActivity.class);
    									        Bundle bundle = new Bundle();
    							                bundle.putInt("from_who", 2);
    							                intent.putExtras(bundle);
    									        context.startActivity(intent);
    									        ((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    										}
    										
    										@Override
    										public void cancel() {
    											
    										}
    									});
    								}else{
    									CustomDialog.showSelectDialog(context, "该用户已设置--手机号不可查看，您可以邀约TA，是否去邀约？", new CustomDialog.DialogClickListener() {
    										
    										@Override
    										public void confirm() {
    									        dlg_member = new MemberDialog(context, memberList.get(current_position).getNickname(), memberList.get(current_position).getUid(), 1);
    					                        if (!dlg_member.isShowing())
    					                        {
    					                            dlg_member.show();
    					                        }
    										}
    										
    										@Override
    										public void cancel() {
    											
    										}
    									});
    								}
    							}else if(0 == jObject.getInt("not_allowed")){
    								isCheckPhoneNumber = true;
    								if(memberList.get(current_position).getPhoneLooked().equals("true")){
    									new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/look_phonenumber?oppositeId=" + memberList.get(current_position).getUid());
    								}else{
    									new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/get_consume_coins?action=" + Const.HTTP_ACTION_CHECK_PHONE_NUMBER);
    								}
    							}
    						}
    					} else if (jObject.has("coins")) {
    						// Apply or cancel cost: a cost of 0 sends the request at once;
    						// otherwise a dialog quotes the cost and sends it on confirm.
    						if(isApplyDate || isCancelDate){
    							if(0 == jObject.getInt("coins")){
    								isApplyDate = false;
    								isCancelDate = false;
    		    						// Apply status 0 posts an application and 1 posts a
    		    						// cancellation. Dating type 1 uses the money endpoint and
    		    						// any other type the gift endpoint.
    		    						if (memberList.get(current_position).getApplyStatus() == 0) {
                                            isApplyingDate = true;
                                            if (1 == memberList.get(current_position).getDatingType()) {
                                                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
                                                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_money_dating", params);
                                            } else {
                                                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
                                                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_gift_dating", params);
                                            }
                                        } else if(1 == memberList.get(current_position).getApplyStatus()){
                                            isCancelingDate = true;
                                            if (1 == memberList.get(current_position).getDatingType()) {
                                                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getApplyingId()));
                                                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/cancel_money_applying", params);
                                            } else {
                                                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getApplyingId()));
                                                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/cancel_gift_applying", params);
                                            }
                                        }
    		    					}else{
    		    						if(isApplyDate){
    		    							isApplyDate = false;
    		    							// On confirm, the status is checked again because the
    		    							// row may have changed while the dialog was open.
    		    							CustomDialog.showSelectDialog(context, "您需要支付"+jObject.getInt("coins")+"简爱币，如果报名被拒绝，金币将会被退还。确定报名吗?", new CustomDialog.DialogClickListener() {
    											@Override
    											public void confirm() {
    												if (memberList.get(current_position).getApplyStatus() == 0) {
                                                        isApplyingDate = true;
                                                        if (1 == memberList.get(current_position).getDatingType()) {
                                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                            params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
                                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_money_dating", params);
                                                        } else {
                                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                            params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
                                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_gift_dating", params);
                                                        }
                                                    }
    											}
    											
    											@Override
    											public void cancel() {
    												
    											}
    										});
    		    						}
    		    						if(isCancelDate){
    		    							isCancelDate = false;
    		    							CustomDialog.showSelectDialog(context, "24小时内取消报名，您需要支付"+jObject.getInt("coins")+"简爱币", new CustomDialog.DialogClickListener() {
    											
    											@Override
    											public void confirm() {
    												// The cancel is sent only if the row is still in
    												// status 1 when the user confirms.
    												if (1 == memberList.get(current_position).getApplyStatus()) {
                                                        isCancelingDate = true;
                                                        if (1 == memberList.get(current_position).getDatingType()) {
                                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                            params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getApplyingId()));
                                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/cancel_money_applying", params);
                                                        } else {
                                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                            params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getApplyingId()));
                                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/cancel_gift_applying", params);
                                                        }
                                                    }
    											}
    											
    											@Override
    											public void cancel() {
    												
    											}
    										});
    		    						}
    		    					}
    						}
    						
    						// Invite cost: 0 opens the publishing screen right away; otherwise the
    						// user confirms first. sex_type 1 picks the man screen and passes the
    						// cost as DateCost; the lady screen gets no DateCost.
    						if(isInvitingDate){
    							isInvitingDate = false;
    							final int date_cost = jObject.getInt("coins");
    							if(0 == date_cost){
    								Intent intent = new Intent(context, 1 == sex_type ? PublishDateMoneyOrGiftManActivity.class : PublishDateMoneyOrGiftLadyActivity.class);
                               		Bundle bundle = new Bundle();
                               		bundle.putInt("Type", 0);
                               		bundle.putLong("Uid", memberList.get(current_position).getUid());
                               		bundle.putString("NickName", memberList.get(current_position).getNickname());
                               		intent.putExtras(bundle);
                               		context.startActivity(intent);
    							}else{
    								CustomDialog.showSelectDialog(context, "您需要支付"+jObject.getInt("coins")+"简爱币邀请约会，如果邀约被拒绝，金币将会被退还。", new CustomDialog.DialogClickListener() {
    									
    									@Override
    									public void confirm() {
    										if(1 == sex_type){
    											Intent intent = new Intent(context, PublishDateMoneyOrGiftManActivity.class);
        		                               	Bundle bundle = new Bundle();
        		                               	bundle.putInt("Type", 0);
        		                               	bundle.putLong("Uid", memberList.get(current_position).getUid());
        		                               	bundle.putString("NickName", memberList.get(current_position).getNickname());
        		                               	bundle.putInt("DateCost", date_cost);
        		                               	bundle.putBoolean("needBack2MainPage", true);
        		                               	intent.putExtras(bundle);
        		                               	context.startActivity(intent);
    										}else{
    											Intent intent = new Intent(context, PublishDateMoneyOrGiftLadyActivity.class);
            		                           	Bundle bundle = new Bundle();
            		                           	bundle.putInt("Type", 0);
            		                           	bundle.putLong("Uid", memberList.get(current_position).getUid());
            		                           	bundle.putString("NickName", memberList.get(current_position).getNickname());
            		                           	bundle.putBoolean("needBack2MainPage", true);
            		                           	intent.putExtras(bundle);
            		                           	context.startActivity(intent);
    										}
    									}
    									
    									@Override
    									public void cancel() {
    										
    									}
    								});
    							}
    						}
    						// When isInviteDate is set, a zero cost posts at once and a non-zero
    						// cost posts only after the user confirms the quoted amount.
    						if(isInviteDate){
    							isInviteDate = false;
    							if(0 == jObject.getInt("coins")){
    								if (memberList.get(current_position).getApplyStatus() == 0) {
                                        if (1 == memberList.get(current_position).getDatingType()) {
                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_money_dating", params);
                                        } else {
                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_gift_dating", params);
                                        }
                                    } else if(1 == memberList.get(current_position).getApplyStatus()){
                                    	if (1 == memberList.get(current_position).getDatingType()) {
                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getDatingId()));
                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_money_dating", params);
                                        } else {
                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getDatingId()));
                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_gift_dating", params);
                                        }
                                    }
    							}else{
    								CustomDialog.showSelectDialog(context, "您需要支付"+jObject.getInt("coins")+"简爱币邀请约会，如果邀约被拒绝，支付的简爱币将会被退还。", new CustomDialog.DialogClickListener() {
										
										@Override
										public void confirm() {
											if (memberList.get(current_position).getApplyStatus() == 0) {
		                                        if (1 == memberList.get(current_position).getDatingType()) {
		                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		                                            params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
		                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_money_dating", params);
		                                        } else {
		                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		                                            params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
		                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_gift_dating", params);
		                                        }
		                                    } else if(1 == memberList.get(current_position).getApplyStatus()){
		                                    	if (1 == memberList.get(current_position).getDatingType()) {
		                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		                                            params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getDatingId()));
		                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_money_dating", params);
		                                        } else {
		                                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		                                            params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getDatingId()));
		                                            new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_gift_dating", params);
		                                        }
		                                    }
										}
										
										@Override
										public void cancel() {
											
										}
									});
    							}
    						}
    						// Phone lookup cost: 0 looks the number up at once; otherwise the
    						// lookup runs only after the user confirms the quoted cost.
    						if(isCheckPhoneNumber){
    							isCheckPhoneNumber = false;
    							if(0 == jObject.getInt("coins")){
    								new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/look_phonenumber?oppositeId=" + memberList.get(current_position).getUid());
    							}else{
    								CustomDialog.showSelectDialog(context, "您需要支付"+jObject.getInt("coins")+"简爱币来查看对方的手机号码", new CustomDialog.DialogClickListener() {
										
										@Override
										public void confirm() {
											new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/look_phonenumber?oppositeId=" + memberList.get(current_position).getUid());
										}
										
										@Override
										public void cancel() {
										}
									});
    							}
    						}
    					} else if (jObject.has("applyingId")) {
    						if (isApplyingDate) {
                                isApplyingDate = false;
                                if(isApplyDate){
                                	isApplyDate = false;
                                }
                                // optLong yields 0 when the value cannot be read as a number.
                                memberList.get(current_position).setApplyingId(jObject.optLong("applyingId"));
                                memberList.get(current_position).setApplyStatus(1);
    							CustomDialog.showRadioDialog(context, "参加报名成功，请耐心等待对方处理", new CustomDialog.DialogClickListener() {
    								@Override
    								public void confirm() {
    								}
    								
    								@Override
    								public void cancel() {
    								}
    							});
                                notifyDataSetChanged();
    						}
    					} else if (jObject.has("isPaired")) {
    						isGetPairedState = false;
    						if (jObject.getInt("isPaired") == 0) {//0代表未配对
                                // No published date means invite. A male viewer asks the invite
                                // cost with the member id and datingType 1; any other viewer asks
                                // the lady invite cost.
                                if(memberList.get(current_position).getDating().equals("")){
                                    isInvitingDate = true;
                                    if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
                                        sex_type = 1;
                                        new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/get_consume_coins?xid=" + memberList.get(current_position).getUid() + "&datingType=1" + "&action=" + Const.HTTP_ACTION_SEND_INVITATION);
                                    } else {
                                        sex_type = 2;
                                        new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/get_consume_coins?action=" + Const.HTTP_ACTION_LADY_SEND_INVITATION);
                                    }
                                }else{
                                    // Male viewer and a published date: ask the apply or cancel
                                    // cost first, with the cancel query keyed by the applying id.
                                    if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
                                        if (memberList.get(current_position).getApplyStatus() == 0) {
                                            isApplyDate = true;
                                            new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/get_consume_coins?xid=" + memberList.get(current_position).getUid() + "&datingType=" + memberList.get(current_position).getDatingType() + "&action=" + Const.HTTP_ACTION_APPLY_DATE);
                                        } else if(1 == memberList.get(current_position).getApplyStatus()){
                                        	isCancelDate = true;
                                            new HttpConnectionUtils(context, handler).get("https://api.dating.example:9099/get_consume_coins?xid=" + memberList.get(current_position).getApplyingId() + "&action=" + Const.HTTP_ACTION_CANCEL_APPLY_MAN);
                                        }
                                    } else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
                                        if (memberList.get(current_position).getApplyStatus() == 0) {
                                            isApplyDate = true;
                                            if (1 == memberList.get(current_position).getDatingType()) {
                                            	isApplyingDate = true;
                                                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
                                                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_money_dating", params);
                                            } else {
                                                isApplyingDate = true;
                                                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("dating_id", "" + memberList.get(current_position).getDatingId()));
                                                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/apply_gift_dating", params);
                                            }
                                        } else if(1 == memberList.get(current_position).getApplyStatus()){
                                            isCancelingDate = true;
                                            if (1 == memberList.get(current_position).getDatingType()) {
                                                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getApplyingId()));
                                                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/cancel_money_applying", params);
                                            } else {
                                                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("applying_id", "" + memberList.get(current_position).getApplyingId()));
                                                new HttpConnectionUtils(context, handler).post("https://api.dating.example:9099/cancel_gift_applying", params);
                                            }
                                        }
                                    }
                                }
                            } else {
                                doEnterChat();
                            }
						} else if (jObject.has("msg")) {
							if ("success".equals(jObject.getString("msg"))) {
								if(isCancelingDate){
									isCancelingDate = false;
									// Cancel succeeded: clear the applying id to 0 and set status
									// 0, so the button offers to apply again.
									memberList.get(current_position).setApplyingId(0L);
	                                memberList.get(current_position).setApplyStatus(0);
	    							CustomDialog.showRadioDialog(context, "取消报名成功", new CustomDialog.DialogClickListener() {
	    								@Override
	    								public void confirm() {
	    								}
	    								
	    								@Override
	    								public void cancel() {
	    								}
	    							});
	                                notifyDataSetChanged();
								}
								
							} else if ("fail".equals(jObject.getString("msg"))) {
								if (isGetPairedState) {
									CustomDialog.showRadioDialog(context, "获取配对状态失败", new CustomDialog.DialogClickListener() {
										@Override
										public void confirm() {
										}
										
										@Override
										public void cancel() {
										}
									});
								} else {
									CustomDialog.showRadioDialog(context, "操作失败", new CustomDialog.DialogClickListener() {
										@Override
										public void confirm() {
										}
										
										@Override
										public void cancel() {
										}
									});
								}
								
							} else if ("Already cancel".equals(jObject.getString("msg"))){
							    if (isApplyingDate) {
                                    isApplyingDate = false;
                                    if(isApplyDate){
                                    	isApplyDate = false;
                                    }
                                }
							    if(isCancelingDate){
									isCancelingDate = false;
									if(isCancelDate){
										isCancelDate = false;
									}
								}
								CustomDialog.showRadioDialog(context, "对方已取消此约会", new CustomDialog.DialogClickListener() {
									@Override
									public void confirm() {
									}
									
									@Override
									public void cancel() {
									}
								});
                            } else if("Parameter error".equals(jObject.getString("msg"))) {
							    
							} else if ("Not enough coins".equals(jObject.getString("msg"))){
							    CustomDialog.showSelectDialog(context, "您的简爱币余额不足，去充值吗?", new CustomDialog.DialogClickListener() {
									
									@Override
									public void confirm() {
									    Intent intent = new Intent(context, ReChargeActivity.class);
							            context.startActivity(intent);
							            ((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							            MobclickAgent.onEvent(context, "PageRecharge");
									}
									
									@Override
									public void cancel() {
									}
								});
							} else if ("Dating nonexist".equals(jObject.getString("msg"))){
								if (isApplyingDate) {
                                    isApplyingDate = false;
                                    if(isApplyDate){
                                    	isApplyDate = false;
                                    }
                                }
							    if(isCancelingDate){
									isCancelingDate = false;
									if(isCancelDate){
										isCancelDate = false;
									}
								}
								CustomDialog.showRadioDialog(context, "对方已取消此约会", new CustomDialog.DialogClickListener() {
									@Override
									public void confirm() {
									}
									
									@Override
									public void cancel() {
									}
								});
                            } else if ("Phonenumber not allowed".equals(jObject.getString("msg"))){
							    
							}
						}
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	// Builds full image URLs for photos whose 'approved' value is neither -1 nor 0, then opens the
	// pager at the first image. A missing key reads as '' and is kept. For entries approved 1, 0
	// and 1, the pager gets two URLs.
	private void setOppositeMemberPhotoList(JSONArray jsonArray) throws JSONException{
        oppisiteMemberPhotoList.clear();
        int jsonLength = jsonArray.length();
        for(int i = 0; i < jsonLength; i++){
            if(!jsonArray.optJSONObject(i).optString("approved").equals("-1")
                    &&!jsonArray.optJSONObject(i).optString("approved").equals("0")){
                oppisiteMemberPhotoList.add("http://img.dating.example:9091/" + jsonArray.optJSONObject(i).optString("path"));
            }
        }
        // The pager takes a String array, so the list is copied into one sized to fit.
        String[] img_urls_no_default_temp = new String[oppisiteMemberPhotoList.size()];
        oppisiteMemberPhotoList.toArray(img_urls_no_default_temp);
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", img_urls_no_default_temp);
        intent.putExtra("image_index", 0);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
	
	// Removes a single leading U+FEFF byte-order mark if present; null and other strings pass
	// through unchanged.
	private String JsonTokener(String in) {
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}
	
	// Opens chat with the member at current_position, addressed by uid plus the shared XMPP
	// suffix, with the complaint extras set to off and empty.
	private void doEnterChat() {
		XmppUser tempUser = new XmppUser();
		tempUser.setJID(memberList.get(current_position).getUid() + Const.HTTP_XMPP_MEMBER_SUFFIX);
		Intent chatIntent = new Intent(context, ChatActivity.class);
		chatIntent.putExtra("to", tempUser.getJID());
		chatIntent.putExtra("nickname", memberList.get(current_position).getNickname());
		chatIntent.putExtra("isComplain", false);
		chatIntent.putExtra("complainWho", "");
		context.startActivity(chatIntent);
		((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		MobclickAgent.onEvent(context, "PageChat");
	}
	
	// Holds the child views of one row, found once at inflation and reused on each bind.
	class ViewHolder {
		ImageView img_poster;
		ImageView img_photo;
		ImageView img_photo_only_for_vip;
		ImageView img_photo_icon;
		TextView img_photo_num;
		TextView name;
		ImageView title_authentic_member;
		ImageView title_authentic_video;
		ImageView title_authentic_vip;
		ImageView title_authentic_job;
		TextView member_info;
		TextView mood;
		/**
		 * Three labels of the parsed date text: fixed word, middle part and activity phrase.
		 */
		TextView dating_first;
		TextView dating_second;
		TextView dating_third;
		TextView active_time;
		/**
		 * Main button whose label follows the dating text and apply status.
		 */
		TextView action;
		TextView check_member_phone_number;
		TextView more_action;
		RelativeLayout member_first_layout;
		RelativeLayout action_layout;
	}

}
