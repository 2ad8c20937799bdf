/*
 * Checks that showSelectDialog puts the message in the toast view and that cancel calls the
 * listener's cancel and dismisses the dialog. It then checks that a finishing activity gets no new
 * dialog.
 */
package com.selronex.jianai.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.selronex.jianai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	/**
	 * This string collects which listener methods ran, in order, so a single comparison proves
	 * cancel ran and confirm did not.
	 */
	private String answer = "";

	@Test
	public void selectDialogAnswersByButtonAndFinishingActivityShowsNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialog.DialogClickListener listener = new CustomDialog.DialogClickListener() {
			public void confirm() { answer += "confirm"; }
			public void cancel() { answer += "cancel"; }
		};
		CustomDialog.showSelectDialog(activity, "确定删除此约会?", listener);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("确定删除此约会?", ((TextView) dlg.findViewById(R.id.toast)).getText().toString());
		dlg.findViewById(R.id.cancel).performClick();
		assertEquals("cancel", answer);
		assertFalse(dlg.isShowing());

		activity.finish();
		CustomDialog.showRadioDialog(activity, "请求错误,请稍候再试", listener);
		// The latest dialog is still the first one, so showRadioDialog created none for the
		// finishing activity.
		assertSame(dlg, ShadowDialog.getLatestDialog());
	}
}
