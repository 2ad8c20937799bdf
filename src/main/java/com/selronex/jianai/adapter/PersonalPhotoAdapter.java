/*
 * Feeds a list or grid of the user's own photos: each row shows one MyPagePhotoInfo as a
 * fixed-size thumbnail, with an optional review-status badge and a VIP-only overlay. The caller
 * supplies the list through the constructor or setDate, and getView reads it by position on every
 * bind. Each bind sizes the views from a share of the screen and loads the image through the
 * shared ImageLoader with one set of display options. Recycled rows keep their ViewHolder in the
 * view tag, so every bind must reset sizes, badges and overlay visibility.
 */
package com.selronex.jianai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.MyPagePhotoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** 
 * 主页面相册显示 
 */
public class PersonalPhotoAdapter extends BaseAdapter{
	private ArrayList<MyPagePhotoInfo> photoList;//图片集合
	private Context context;//引用
	private int screenW;//屏幕宽度
	private int screenH;//屏幕高度
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	//显示图片配置
	DisplayImageOptions options;
	
	public PersonalPhotoAdapter(Context context,ArrayList<MyPagePhotoInfo> photoList){
		this.context = context;
		this.photoList = photoList;
		//获取屏幕尺寸
		screenW = (int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.208F);
		// Thumbnail size is a fixed share of the screen, computed once: on a 1080×1920 screen,
		// 1080 × 0.208 = 224.64 and 1920 × 0.133 = 255.36, which the int cast truncates to 224 ×
		// 255 px.
		screenH = (int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.133F);
		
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
	public void setDate(ArrayList<MyPagePhotoInfo> photoList){
		// Only swaps the reference; the adapter does not notify its view, so callers must call
		// notifyDataSetChanged afterwards for the rows to redraw.
		this.photoList = photoList;
	}

	@Override
	public int getCount() {
		return photoList.size();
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
			convertView = View.inflate(context, R.layout.my_page_photo_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.my_page_photo_item_image);
			viewHolder.imageViewOnlyForVip = (ImageView) convertView.findViewById(R.id.my_page_photo_item_image_only_for_vip);
			viewHolder.imageReview = (ImageView) convertView.findViewById(R.id.my_page_photo_item_review);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//设置图片尺寸
		viewHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(screenW, screenH));
		// Both layers get the same size so the VIP overlay exactly covers the thumbnail inside the
		// FrameLayout.
		viewHolder.imageViewOnlyForVip.setLayoutParams(new FrameLayout.LayoutParams(screenW, screenH));
		viewHolder.imageViewOnlyForVip.setBackgroundResource(R.drawable.photo_only_for_vip_small);
		
		// 判断当前图片是否在审核状态
		if (photoList.get(position).getApproved().equals("-1")){
			// Approval "-1" shows the review icon and "0" the failed-review icon. Any other value
			// hides the badge, which must be done explicitly because a recycled row may still show
			// the previous row's badge. getApproved must not be null here.
			viewHolder.imageReview
					.setBackgroundResource(R.drawable.image_review_icon);
			viewHolder.imageReview.setVisibility(View.VISIBLE);
		}else if (photoList.get(position).getApproved()
				.equals("0")) {
			viewHolder.imageReview
					.setBackgroundResource(R.drawable.image_review_fail_icon);
			viewHolder.imageReview.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageReview.setVisibility(View.GONE);
		}

		if (photoList.get(position).getPath().startsWith("http:")) // 从线上获取
			imageLoader.displayImage(photoList.get(position).getPath(),
					viewHolder.imageView, options);
		else// 从本地加载
			imageLoader.displayImage("file://" + photoList.get(position).getPath(),
					viewHolder.imageView, options);

		// Visibility is set in both branches for the same recycling reason as the review badge.
		if(photoList.get(position).getPhotoIfCanOnlyBeCheckedByVip()){
			viewHolder.imageViewOnlyForVip.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imageViewOnlyForVip.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		 ImageView imageView;
		 ImageView imageViewOnlyForVip;
		 ImageView imageReview;
	}
}
