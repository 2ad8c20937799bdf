/*
 * Draws a dashed horizontal line through the vertical centre of the view. The colour comes from
 * the lineColor attribute and defaults to gray.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selronex.jianai.R;

/**
 * 1 像素高的横向虚线，颜色取布局属性 lineColor（默认灰色）。
 */
public class DashedLine extends View {

	private Paint paint = new Paint();

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dashedline);
		paint.setColor(a.getColor(R.styleable.dashedline_lineColor, Color.GRAY));
		// The TypedArray is read fully before recycle; it must not be used afterwards.
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
		// 1 pixel, not 1dp, so the line gets thinner on denser screens.
		paint.setStrokeWidth(1);
		// Repeats 6px drawn, 4px gap, starting with a dash at the left edge.
		paint.setPathEffect(new DashPathEffect(new float[] { 6, 4 }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Spans the full width at half the height, so any view height keeps the line centred.
		canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
	}
}
