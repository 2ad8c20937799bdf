/*
 * Builds a dimmed dialog that lists a fixed array of strings and reports the tapped string to a
 * registered listener. The constructor inflates the layout and wires everything in initView, so
 * show can be called right after construction. Sizes are fractions of the screen size held by the
 * application instance. Two int codes choose the height mode and the text colour. The click
 * handler reads mOnSelectListener when a row is tapped, so the listener may be set before or after
 * showing.
 */
package com.selronex.jianai.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.FilterTextAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;

/**
 * Silences lint's warning about inflating with a null parent, which the constructor does because
 * the inflated view becomes the dialog window's content.
 */
@SuppressLint("InflateParams")
public class FilterDialog {
	private Dialog dlg;
	private FilterTextAdapter adapter;
	private ListView filter_list;
	private String[] items = null;
	private String dlg_title;
	/**
	 * Compared against TEXT_BLACK and TEXT_BLUE; any other value skips setTextColor entirely.
	 */
	private int textColor;
	/**
	 * Height mode: 1 fixes the main layout at 55% of screen height, 2 lets it wrap its content,
	 * and any other value keeps the params from the XML.
	 */
	private int dlg_length;
	private LinearLayout filter_dialog_main_layout;
	private TextView filter_dialog_title;
	private OnSelectListener mOnSelectListener;

	private static final int TEXT_BLACK = 1;
	private static final int TEXT_BLUE = 2;

	public FilterDialog(Context context, String[] items, String title, int txtColor, int dlg_len) {
		this.items = items;
		this.dlg_title = title;
		this.textColor = txtColor;
		this.dlg_length = dlg_len;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_filter_main, null);
		initView(context, view);
	}

	private void initView(Context ctx, View view) {
		dlg = new Dialog(ctx, R.style.dialog_dim);

		// Example on a 1080x1920 screen: 864 by 1056 pixels, with the int cast truncating any
		// fraction.
		LinearLayout.LayoutParams filter_main_layout_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.8f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.55f));
		LinearLayout.LayoutParams filter_main_layout_sub_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.8f),
				LinearLayout.LayoutParams.WRAP_CONTENT);

		filter_dialog_main_layout = (LinearLayout) view.findViewById(R.id.filter_dialog_main_layout);

		if (1 == dlg_length) {
			filter_dialog_main_layout.setLayoutParams(filter_main_layout_params);
		} else if (2 == dlg_length) {
			filter_dialog_main_layout.setLayoutParams(filter_main_layout_sub_params);
		}

		// The title strip is 0.0875 of screen height, which is 168 pixels on a screen 1920 pixels
		// tall.
		LinearLayout.LayoutParams filter_main_title_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.8f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.0875f));
		filter_main_title_params.gravity = Gravity.CENTER;

		filter_dialog_title = (TextView) view.findViewById(R.id.filter_dialog_title);
		filter_dialog_title.setLayoutParams(filter_main_title_params);
		filter_dialog_title.setText(dlg_title);

		filter_list = (ListView) view.findViewById(R.id.filter_listView);

		adapter = new FilterTextAdapter(ctx, items, R.color.choose_eara_item_press_color, R.drawable.choose_area_item_selector);

		// getDimension returns pixels, so this passes half of the tv_size_2 value in pixels.
		adapter.setTextSize(ctx.getResources().getDimension(R.dimen.tv_size_2) / 2.0f);

		if (TEXT_BLACK == textColor) {
			adapter.setTextColor(ctx.getResources().getColor(R.color.gray));
		} else if (TEXT_BLUE == textColor) {
			adapter.setTextColor(ctx.getResources().getColor(R.color.tv_blue));
		}

		filter_list.setAdapter(adapter);

		adapter.setOnItemClickListener(new FilterTextAdapter.OnItemClickListener() {
			public void onItemClick(View view, int selection) {
				if (mOnSelectListener != null) {
					// The same string is passed as both showText and id, so callers get no
					// separate key. selection must be a valid index into items.
					mOnSelectListener.getValue(items[selection], items[selection]);
				}
			}
		});

		// The content is installed on the dialog's window only after every child view is
		// configured.
		dlg.getWindow().setContentView(view);
	}

	/**
	 * Implemented by callers to receive the chosen string, which arrives twice as display text and
	 * id.
	 */
	public interface OnSelectListener {
		public void getValue(String showText, String id);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	public boolean isShowing() {
		return dlg.isShowing();
	}

	public void show() {
		dlg.show();
	}

	public void dismiss() {
		dlg.dismiss();
	}

}
