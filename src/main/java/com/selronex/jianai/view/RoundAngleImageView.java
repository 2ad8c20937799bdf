/*
 * Clips the image to a rounded rectangle the size of the view, with corner radii taken from the
 * roundWidth and roundHeight attributes, or 10 px each when they are absent.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selronex.jianai.R;

/**
 * 圆角图片：四个角按 roundWidth × roundHeight（像素，布局属性）裁圆。
 */
public class RoundAngleImageView extends ImageView {

	private int roundWidth = 10;
	private int roundHeight = 10;
	private Path path = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
		roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on each draw from the current size; the clip is set before super.onDraw and
		// removed by restore, so it does not affect anything drawn afterwards.
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundWidth, roundHeight, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
