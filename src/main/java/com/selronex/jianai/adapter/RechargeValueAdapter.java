/*
 * Lists recharge options, each row showing an amount of 简爱币 and its price in 元 from a
 * RechargeValueInfo. Tapping a row starts ReChargeTypeActivity with that option's title and price
 * in the extras and a slide-left transition. The click listener is rebuilt on every bind so it
 * carries the row's current position.
 */
package com.selronex.jianai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ReChargeTypeActivity;
import com.selronex.jianai.beans.RechargeValueInfo;

import java.util.ArrayList;

/** 
 * 充值页面适配器
 */
public class RechargeValueAdapter extends BaseAdapter{
	private ArrayList<RechargeValueInfo> rechargeList;//充值信息
	private Context context;//引用
	
	public RechargeValueAdapter(Context context,ArrayList<RechargeValueInfo> rechargeList){
		this.context = context;
		this.rechargeList = rechargeList;
	}
	
	//外部更新数据时候调用
	public void setDate(ArrayList<RechargeValueInfo> rechargeList){
		// Replaces the reference only; call notifyDataSetChanged after it so the list redraws.
		this.rechargeList = rechargeList;
	}

	@Override
	public int getCount() {
		return rechargeList.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.recharge_item, null);
			viewHolder = new ViewHolder();
			viewHolder.recharge_layout = (RelativeLayout) convertView.findViewById(R.id.recharge_layout);
			viewHolder.recharge_title = (TextView)convertView.findViewById(R.id.recharge_title);
			viewHolder.recharge_value = (TextView)convertView.findViewById(R.id.recharge_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//为充值标签赋值
		viewHolder.recharge_title.setText(rechargeList.get(position).getRechargeTitle()+"简爱币");
		// Labels are plain concatenation: a title of 60 shows as "60简爱币".
		viewHolder.recharge_value.setText(rechargeList.get(position).getRechargeValue()+"元");
		// A new listener per bind holds this row's position; keeping the old one would open the
		// option of whatever row the recycled view showed before.
		viewHolder.recharge_layout.setOnClickListener(new OnItemChildClickListener(position));
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout recharge_layout;
		TextView recharge_title;
		TextView recharge_value;
	}
	
	/**
	 * 充值事件处理
	 */
	private class OnItemChildClickListener implements View.OnClickListener {
		private int position;
		public OnItemChildClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Reads the list at click time, so after setDate the same position maps to the new
			// list's entry. The title goes in as the int "subject" and the value as the double
			// "price".
			Intent intent = new Intent(context, ReChargeTypeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("subject", rechargeList.get(position).getRechargeTitle());
			bundle.putDouble("price", rechargeList.get(position).getRechargeValue());
			intent.putExtras(bundle);
			// The context must be an Activity, because it is cast to one so the transition can be
			// applied right after startActivity.
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}
}
