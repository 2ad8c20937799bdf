/*
 * Builds and shows a modal prompt from one layout, through four entry points that differ only in
 * button texts and whether the second button is shown. Each button closes the dialog before
 * calling its listener method. A context that is an Activity already finishing gets no dialog and
 * no callback.
 */
package com.selronex.jianai.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selronex.jianai.R;

/**
 * 提示对话框：标题“提示”、一段文字和一或两个按钮（布局 dialog）。按钮先关闭对话框，再回调
 * DialogClickListener。对话框不能用返回键关闭，只能按按钮。
 */
@SuppressLint("InflateParams")
public class CustomDialog {

	public interface DialogClickListener {
		void confirm();

		void cancel();
	}

	/**
	 * 只有“确定”一个按钮
	 */
	public static void showRadioDialog(Context context, String toast, DialogClickListener listener) {
		show(context, toast, "确定", null, listener);
	}

	/**
	 * “确定”与“取消”两个按钮
	 */
	public static void showSelectDialog(Context context, String toast, DialogClickListener listener) {
		show(context, toast, "确定", "取消", listener);
	}

	/**
	 * 强制更新：只能选择更新
	 */
	public static void showForceUpdateDialog(Context context, String toast, DialogClickListener listener) {
		show(context, toast, "立即更新", null, listener);
	}

	/**
	 * 有新版本：更新或以后再说，toast 为新版本的说明
	 */
	public static void showAutoUpdateDialog(Context context, String description, DialogClickListener listener) {
		show(context, description, "立即更新", "以后再说", listener);
	}

	/**
	 * listener must not be null; it is called on the first click of either button.
	 */
	private static void show(Context context, String toast, String okText, String cancelText, final DialogClickListener listener) {
		// 正在关闭的 Activity 已不能再显示窗口
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dlg = new Dialog(context, R.style.DialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		((TextView) view.findViewById(R.id.toast)).setText(toast);

		Button ok = (Button) view.findViewById(R.id.ok);
		ok.setText(okText);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so the dialog is already closed when confirm
				// runs.
				dlg.dismiss();
				listener.confirm();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel);
		// With no cancel text the second button is hidden, so confirm is the only possible
		// callback.
		if (cancelText == null) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setText(cancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					listener.cancel();
				}
			});
		}

		dlg.setCancelable(false);
		dlg.setContentView(view);
		dlg.show();
	}
}
