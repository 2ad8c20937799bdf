/*
 * Shows message-center entries, each with its time, event text and the other party's avatar, and
 * opens that party's home page when a row is tapped. The avatar is chosen from the icon name: a
 * gender default for "default.icon", a system picture for "system.icon", and otherwise a remote
 * image. A tap stores the other party's id in the application and posts an access record. After
 * 500 ms the shared handler starts MyHomePageActivity, and the same handler receives the request's
 * callbacks and shows a dialog on error.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.UserMessageInfo;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.view.CircularImageView;
import com.selronex.jianai.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 
 * 消息中心页面列表适配器 
 */
@SuppressLint("HandlerLeak")
public class UserMessageInfoAdapter extends BaseAdapter{
	private ArrayList<UserMessageInfo> messageList;//消息信息列表
	private Context context;//引用
	/**
	 * Must differ from the what codes HttpConnectionUtils sends, since both kinds of message
	 * arrive at the same handler.
	 */
	private static final int ENTER_ACTIVITY = 5;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	//显示图片配置
	DisplayImageOptions options;
	
	public UserMessageInfoAdapter(Context context,ArrayList<UserMessageInfo> messageList){
		this.context = context;
		this.messageList = messageList;
		//显示图片配置
		options = new DisplayImageOptions.Builder()  
		.showStubImage(R.color.color_white)			
		.showImageForEmptyUri(R.color.color_white)	
		.showImageOnFail(R.color.color_white)		
		.cacheInMemory(true)					
		.cacheOnDisc(true)					
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.build(); 
	}
	
	//外部更新数据时候调用
	public void setDate(ArrayList<UserMessageInfo> messageList){
		// Replaces the reference only; call notifyDataSetChanged afterwards so the list redraws.
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so the ListView's own item clicks never fire and taps reach only
		// the listener set on user_msg_layout.
		return false;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.user_message_info_item, null);
			viewHolder = new ViewHolder();
			viewHolder.user_msg_layout = (RelativeLayout)convertView.findViewById(R.id.user_msg_layout);
			viewHolder.createdAt = (TextView)convertView.findViewById(R.id.message_time);
			viewHolder.event = (TextView)convertView.findViewById(R.id.message_title);
			viewHolder.oppositeIcon = (CircularImageView)convertView.findViewById(R.id.user_msg_poster);
			// The avatar is a square whose side is 6.6% of screen height, e.g. 1920 × 0.066 =
			// 126.72, truncated to 126 px. It is set only on inflate because recycled rows keep
			// it.
			RelativeLayout.LayoutParams poster_params = new RelativeLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.066f),(int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.066f));
			viewHolder.oppositeIcon.setLayoutParams(poster_params);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.createdAt.setText(messageList.get(position).getCreatedAt());
		viewHolder.event.setText(messageList.get(position).getEvent());

		if(messageList.get(position).getOppositeIcon().equals("default.icon")){
			String str = "" + messageList.get(position).getOppositeId();
			// The first digit of oppositeId picks the default: 20345 starts with "2" and gets the
			// lady poster, a leading "1" gives the man poster, and any other digit sets no image
			// here.
			if (str.substring(0, 1).equals("1")) {
				viewHolder.oppositeIcon.setImageResource(R.drawable.man_poster_default);
			} else if (str.substring(0, 1).equals("2")) {
				viewHolder.oppositeIcon.setImageResource(R.drawable.lady_poster_default);
			}
			viewHolder.user_msg_layout.setOnClickListener(new OnItemChildClickListener(position));
		}else if(messageList.get(position).getOppositeIcon().equals("system.icon")){
			viewHolder.oppositeIcon.setImageResource(R.drawable.system_poster_default);
			// System messages have no home page, so the listener is cleared; otherwise a recycled
			// row would keep the previous row's listener.
			viewHolder.user_msg_layout.setOnClickListener(null);
		}else{
		 	// Any other icon value is a file name appended to the image server's base address and
		 	// loaded with the white stub, caching and RGB_565 options.
		 	imageLoader.displayImage("http://img.service.example:9091/"+messageList.get(position).getOppositeIcon(), viewHolder.oppositeIcon, options);
		 	viewHolder.user_msg_layout.setOnClickListener(new OnItemChildClickListener(position));
		}
		return convertView;
	}
	
	private String JsonTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}
	
	class ViewHolder {
		TextView createdAt;
		TextView event;
		CircularImageView oppositeIcon;
		RelativeLayout user_msg_layout;
	}
	
	/**
	 * 进入他者的个人详情页面
	 */
	private class OnItemChildClickListener implements View.OnClickListener {
		private int position;
		public OnItemChildClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// The id is kept in the application object because the intent built in the handler
			// carries only from_where.
			SimpleLoveApplication.getAppInstance().setOppositeMemberId(messageList.get(position).getOppositeId());// 记录配对方的memberId
			//记录下这次进入主页的访问记录
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// srcId is the other party's id and dstId is the current user's uid.
			params.add(new BasicNameValuePair("srcId",""+messageList.get(position).getOppositeId()));
			params.add(new BasicNameValuePair("dstId",SimpleLoveApplication.getAppInstance().getUid()));
			new HttpConnectionUtils(context, handler).post("https://api.service.example:9099/access", params);
			// Navigation is scheduled 500 ms after posting and does not wait for the response, so
			// it happens whether or not the request succeeds; an error still raises the dialog
			// through DID_ERROR.
			handler.sendEmptyMessageDelayed(ENTER_ACTIVITY, 500);
		}
	}
	
	//httpclient请求回调
	private Handler handler = new Handler(){
		// The handler is created along with the adapter, so it binds to that thread's Looper; the
		// adapter must be built on a thread with a Looper, normally the main thread. It serves
		// both the HTTP callbacks and the delayed ENTER_ACTIVITY message.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HttpConnectionUtils.DID_ERROR:
				// Both dialog buttons only close the dialog; the check skips the dialog when the
				// adapter was given a null context.
				if (context != null) {
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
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
			case ENTER_ACTIVITY:
				//页面跳转
				Intent intent = new Intent(context, MyHomePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("from_where", 2);
				intent.putExtras(bundle);
				// The context must be an Activity for the transition cast, and the Umeng event is
				// logged only after the page has been started.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_left_out);
				MobclickAgent.onEvent(
						context, "PagePersonalPageOther");
				break;
			default:
				break;
			}
		};
	};
}
