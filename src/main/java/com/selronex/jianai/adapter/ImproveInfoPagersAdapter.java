/*
 * Pages the profile-completion views exactly as GuideAdapter does, adding nothing of its own.
 */
package com.selronex.jianai.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 完善资料的各页：与引导页一样，按 View 列表翻页。
 */
public class ImproveInfoPagersAdapter extends GuideAdapter {

	public ImproveInfoPagersAdapter(ArrayList<View> pages) {
		super(pages);
	}
}
