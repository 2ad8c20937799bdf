/*
 * Gives the list a white rounded background only when its layout did not set one.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角列表：布局没有给背景时，用白色圆角底。
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			// Radius is 8dp: 24px at density 3.
			bg.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
			setBackground(bg);
		}
	}
}
