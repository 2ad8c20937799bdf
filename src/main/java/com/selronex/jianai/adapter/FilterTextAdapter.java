/*
 * Adapts a list of strings into single-line TextView rows for a chooser. Each row's position is
 * stored as its tag, so one shared click listener can record it as the selection, redraw the list
 * and report the click. getView then paints the selected row with the highlight colour and the
 * other rows with the normal background and the chosen text colour.
 */
package com.selronex.jianai.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selronex.jianai.R;

import java.util.Arrays;
import java.util.List;

/**
 * 一行一个文字的选择列表（行布局 choose_item）。点过的行以 selectedColorRes 为底色标出，
 * 其余行用 normalDrawableRes 为背景；点击由 OnItemClickListener 报告。
 * 用的是调用者给的 List 本身，调用者改了它再 notifyDataSetChanged 即显示新内容。
 */
public class FilterTextAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListData;
	private int selectedColorRes;
	private int normalDrawableRes;
	/**
	 * -1 means nothing is selected, so no row is highlighted until the first click.
	 */
	private int selectedPos = -1;
	/**
	 * 0 keeps the text size from the row layout. A positive value overrides it.
	 */
	private float textSize = 0;
	private int textColor;
	private OnItemClickListener mOnItemClickListener;
	private View.OnClickListener onClickListener;

	public FilterTextAdapter(Context context, String[] arrayData, int selectedColorRes, int normalDrawableRes) {
		// Arrays.asList returns a fixed-size view of the array, so items cannot be added to or
		// removed from a list built this way.
		this(context, Arrays.asList(arrayData), selectedColorRes, normalDrawableRes);
	}

	public FilterTextAdapter(Context context, List<String> listData, int selectedColorRes, int normalDrawableRes) {
		this.mContext = context;
		this.mListData = listData;
		this.selectedColorRes = selectedColorRes;
		this.normalDrawableRes = normalDrawableRes;
		this.textColor = context.getResources().getColor(R.color.color_black_2);
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the row's position, written in getView.
				selectedPos = (Integer) view.getTag();
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	/**
	 * 文字大小，像素
	 */
	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		// Tag, text, background and text colour are rewritten every time, so a recycled row keeps
		// nothing from its previous position.
		view.setTag(position);
		view.setText(mListData.get(position));
		// Skipped at 0, which leaves the size set by the layout.
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		// The selected row always gets black text, whatever setTextColor was given.
		if (position == selectedPos) {
			view.setBackgroundColor(mContext.getResources().getColor(selectedColorRes));
			view.setTextColor(mContext.getResources().getColor(R.color.color_black_2)); // 灰字在选中底色上看不清
		} else {
			view.setBackgroundResource(normalDrawableRes);
			view.setTextColor(textColor);
		}
		view.setOnClickListener(onClickListener);
		return view;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
