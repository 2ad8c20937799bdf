/*
 * Adapts an older launch format to ImagePagerActivity by rewriting the intent's extras before the
 * parent class reads them.
 */
package com.selronex.jianai.activity;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 旧版页面用的看图页：把 img_urls、image_position 转成 ImagePagerActivity 的 image_urls、image_index
 */
public class ImageDetailsActivity extends ImagePagerActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> img_urls = (ArrayList<String>) getIntent().getSerializableExtra("img_urls");
		getIntent().putExtra("image_urls", img_urls.toArray(new String[img_urls.size()]));
		getIntent().putExtra("image_index", getIntent().getIntExtra("image_position", 0));
		// super.onCreate must run after the rewrite, because ImagePagerActivity reads image_urls
		// and image_index during its own onCreate.
		super.onCreate(savedInstanceState);
	}
}
