/*
 * Binds a list of MyFriendsInfo records to rows of a friends list, reusing inflated rows through a
 * view holder kept in each row's tag. The constructor stores the context and list and builds one
 * set of image options that every row shares. setDate swaps the list, and getCount and getView
 * read whichever list is current. Each row shows the nickname with any notice count, red or dark
 * text chosen by new/old flags, the last message and its time, and an avatar that is either loaded
 * from a remote path or picked as a local default.
 */
package com.selronex.jianai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.MyFriendsInfo;
import com.selronex.jianai.view.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 好友列表适配器
 */
public class MyFriendsAdapter extends BaseAdapter{
	private ArrayList<MyFriendsInfo> friendsList;
	private Context context;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor. White shows while loading, for an empty URI and on failure.
	 * Results are cached in memory and on disc and decoded as RGB_565, which takes two bytes per
	 * pixel instead of four.
	 */
	DisplayImageOptions options;
	
	/**
	 * Only replaces the reference, so the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setDate(ArrayList<MyFriendsInfo> friendsList){
		this.friendsList = friendsList;
	}
	
	public MyFriendsAdapter(Context context,ArrayList<MyFriendsInfo> friendsList){
		this.context = context;
		this.friendsList = friendsList;
		options = new DisplayImageOptions.Builder().showStubImage(R.color.color_white)
				.showImageForEmptyUri(R.color.color_white)
				.showImageOnFail(R.color.color_white).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are looked up once into the holder. A recycled row gets its holder back from the
		// tag, and only its contents are rebound below.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.my_friends_item, null);
			viewHolder = new ViewHolder();
			
			// The avatar is a square whose side is 6.6% of the screen height. On a 1920-pixel-tall
			// screen that is 126.72, which the int cast truncates to 126 pixels.
			RelativeLayout.LayoutParams poster_layout_params = new RelativeLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenHeight()* 0.066f),
							(int) (SimpleLoveApplication.getAppInstance().getScreenHeight()* 0.066f));
			viewHolder.friends_icon = (CircularImageView) convertView.findViewById(R.id.my_friends_poster);
			viewHolder.friends_icon.setLayoutParams(poster_layout_params);
			viewHolder.friends_nickname = (TextView) convertView.findViewById(R.id.my_friends_nickname);
			viewHolder.friends_msg_num = (TextView) convertView.findViewById(R.id.my_msg_num);
			viewHolder.friends_last_message_time = (TextView) convertView.findViewById(R.id.my_friends_last_msg_time);
			viewHolder.friends_last_message = (TextView) convertView.findViewById(R.id.my_friends_last_msg);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A nonzero count is appended in brackets: nickname abc with 3 notices gives abc(3). Zero
		// shows the bare nickname.
		if(friendsList.get(position).getNoticeSum() != 0)
			viewHolder.friends_nickname.setText(friendsList.get(position).getFriendsNickName() + "("+ friendsList.get(position).getNoticeSum() + ")");
		else 
			viewHolder.friends_nickname.setText(friendsList.get(position).getFriendsNickName());
		
		// Both branches set a colour, so a recycled row cannot keep the previous item's red text.
		if(friendsList.get(position).getFriendNewOrOld()){
			viewHolder.friends_nickname.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			viewHolder.friends_nickname.setTextColor(context.getResources().getColor(R.color.color_black_2));
		}
		viewHolder.friends_last_message.setText(friendsList.get(position).getFriendsLastMessage());
		if(friendsList.get(position).getMsgNewOrOld()){
			viewHolder.friends_last_message.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			viewHolder.friends_last_message.setTextColor(context.getResources().getColor(R.color.color_black_2));
		}
		viewHolder.friends_last_message_time.setText(friendsList.get(position).getFriendsLastMessageTime());
		// With no icon path, the default picture depends on the jid. A first character of "1"
		// gives the man picture, "2" the lady picture, and an exact "jianai10000" the system
		// picture. Any other jid gets the white of an empty path. A load still pending for the
		// recycled row is cancelled first, so it cannot replace the default picture.
		if(friendsList.get(position).getFriendsIconPath().equals("")){
			imageLoader.cancelDisplayTask(viewHolder.friends_icon);
			// The jid is turned into a string and its first character is compared, so it needs at
			// least one character. "jianai10000" starts with "j" and so reaches its own branch.
			if(("" + friendsList.get(position).getFriendsJid()).substring(0,1).equals("1")){
				viewHolder.friends_icon.setImageResource(R.drawable.man_poster_default);
			}else if(("" + friendsList.get(position).getFriendsJid()).substring(0,1).equals("2")){
				viewHolder.friends_icon.setImageResource(R.drawable.lady_poster_default);
			}else if(("" + friendsList.get(position).getFriendsJid()).equals("jianai10000")){
				viewHolder.friends_icon.setImageResource(R.drawable.system_poster_default);
			}else{
				viewHolder.friends_icon.setImageResource(R.color.color_white);
			}
		}else{
			// A non-empty path is appended to a fixed image server base and loaded asynchronously
			// with the shared options.
			imageLoader.displayImage("http://img.datingsvc.example:9091/"
					+ friendsList.get(position).getFriendsIconPath(), viewHolder.friends_icon, options);
		}
		return convertView;
	}

	/**
	 * One holder per inflated row, stored as the row's tag, so getView skips findViewById on
	 * reused rows.
	 */
	class ViewHolder{
		CircularImageView friends_icon;
		TextView friends_nickname;
		TextView friends_msg_num;
		TextView friends_last_message_time;
		TextView friends_last_message;
	}
}
