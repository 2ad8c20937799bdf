/*
 * Wraps a Dialog in the DialogStyle theme that shows the loading layout with a message given by
 * the caller; build it once, then call show and dismiss on the same instance.
 */
package com.selronex.jianai.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selronex.jianai.R;

/**
 * 请求进行中的等待框：转圈与一行文字（布局 loading），返回键不能关闭。
 */
@SuppressLint("InflateParams")
public class LoadingDialog {

	private Context context;
	private Dialog dlg;

	public LoadingDialog(Context context, String msg) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
		((TextView) view.findViewById(R.id.tips_loading_msg)).setText(msg);
		dlg = new Dialog(context, R.style.DialogStyle);
		// Neither the back key nor a touch outside closes it, so the caller's dismiss is what ends
		// it.
		dlg.setCancelable(false);
		dlg.setContentView(view);
	}

	public boolean isShowing() {
		return dlg.isShowing();
	}

	public void show() {
		// 正在关闭的 Activity 已不能再显示窗口
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dlg.show();
	}

	public void dismiss() {
		dlg.dismiss();
	}
}
