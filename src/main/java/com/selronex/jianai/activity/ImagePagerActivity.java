/*
 * Shows a full-screen, swipeable gallery of the images in the image_urls extra, starting at
 * image_index. Each page inflates its own layout and asks the universal image loader to fill it,
 * showing a loading view until the load ends either way. Every page change updates a position
 * indicator that reads the same URL array as the adapter.
 */
package com.selronex.jianai.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 全屏看图：左右滑动翻看 image_urls 中的图片，从第 image_index 张开始
 */
public class ImagePagerActivity extends Activity {

	private String[] imageUrls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// Read once. The adapter's page count and the indicator's total both use this array's
		// length.
		imageUrls = getIntent().getStringArrayExtra("image_urls");
		int pagerPosition = getIntent().getIntExtra("image_index", 0);
		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// showIndicator is also called directly, because setCurrentItem reports no page change
		// when the index is already the current one, such as 0.
		pager.setCurrentItem(pagerPosition);
		showIndicator(pagerPosition);
	}

	// 显示“当前张/总张数”，没有图片时为 0/0
	private void showIndicator(int position) {
		// With 5 images at position 4 this shows 5 of 5. min keeps the first number from going
		// above the total when the array is empty.
		indicator.setText(getString(R.string.viewpager_indicator, Math.min(position + 1, imageUrls.length), imageUrls.length));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh view, attached to the container here and removed in
			// destroyItem.
			View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			final View loading = imageLayout.findViewById(R.id.loading);
			ImageLoader.getInstance().displayImage(imageUrls[position], (ImageView) imageLayout.findViewById(R.id.image),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so comparing by identity is enough.
			return view == object;
		}
	}
}
