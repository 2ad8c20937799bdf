/*
 * Binds a list of MyPageDateInfo records to list rows, using one of two row layouts chosen by the
 * layout_version given at construction. Each row shows an icon for the dating type, the dating
 * text, and the location followed by wide spacing and the creation time.
 */
package com.selronex.jianai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.beans.MyPageDateInfo;

import java.util.ArrayList;

/**
 * 约会适配器
 */
@SuppressLint("HandlerLeak") 
public class MyPageDateAdapter extends BaseAdapter{
	private ArrayList<MyPageDateInfo> dateList;
	private Context context;
	/**
	 * Must be 0 or 1, the only values for which a row is inflated.
	 */
	private int layout_version;
	
	/**
	  * 实例化
	  * 
	  * @param context	程序上下文
	  * @param dateList 约会列表数据信息
	  */
	public MyPageDateAdapter(Context context, ArrayList<MyPageDateInfo> dateList, int layout_version) {
		this.context = context;
		this.dateList = dateList;
		this.layout_version = layout_version;
	}
	
	/**
	  * 设置约会列表信息
	  * 
	  * @param dateList 约会列表数据信息
	  */
	public void setDate(ArrayList<MyPageDateInfo> dateList){
		this.dateList = dateList;
	}
	
	@Override
	public int getCount() {
		return dateList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder viewHolder;
		if(convertView == null){
			// Both layouts must contain the same three view ids, because the holder looks them up
			// the same way for either one.
			if(layout_version == 0) convertView = View.inflate(context, R.layout.my_page_date_item, null);
			else if(1 == layout_version) convertView = View.inflate(context, R.layout.my_page_date_item_1, null);
			
			viewHolder = new ViewHolder();
			viewHolder.date_icon = (ImageView) convertView.findViewById(R.id.my_page_date_item_poster);
			viewHolder.date_content = (TextView) convertView.findViewById(R.id.my_page_date_content);
			viewHolder.date_brief = (TextView) convertView.findViewById(R.id.my_page_date_brief);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Type 1 shows the coin icon and type 2 the gift icon. Any other type sets no icon, so a
		// recycled row keeps the icon of the item it showed before.
		if(1 == dateList.get(position).getDatingType())//金币约会
			viewHolder.date_icon.setImageResource(R.drawable.money_icon);
		else if(2 == dateList.get(position).getDatingType())//礼品约会
			viewHolder.date_icon.setImageResource(R.drawable.present_icon);
		
		viewHolder.date_content.setText(dateList.get(position).getDating());
		viewHolder.date_brief.setText(dateList.get(position).getLocation() + "        " + dateList.get(position).getCreatedAt());
				
		return convertView;
	}

	class ViewHolder{
		ImageView date_icon;			//约会图标	
		TextView  date_content;			//约会内容
		TextView date_brief;			//约会概述
	}
}
