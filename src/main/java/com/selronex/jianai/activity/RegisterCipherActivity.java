/*
 * Runs the password step of registration. viewInit sizes the input field, tab bar and next-step
 * button from the screen dimensions and forces the soft keyboard open. It also titles the page
 * from the gender already stored on the application instance. Tapping next-step validates the
 * text, stores it on the application instance and opens RegisterNicknameActivity with a left
 * slide. The back key and the return button both go through exit, which hides the keyboard and
 * finishes with a right slide.
 */
package com.selronex.jianai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.RegexUtils;
import com.selronex.jianai.util.StringUtils;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择密码
 */
public class RegisterCipherActivity extends BaseActivity implements OnClickListener{

	private RelativeLayout user_register_cipher_tab_layout;  //选择密码
	private RelativeLayout user_register_cipher_next_step_layout;
	private Button btn_cipher_return;  //用户注册页面返回按钮
	private ImageView cipher_switch;  //密码是否可见
	private EditText register_edit_cipher;
	private TextView register_cipher_title;


	private InputMethodManager imm;  //调用系统输入法


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// imm must be set before viewInit runs, because viewInit calls showSoftInput and
		// toggleSoftInput on it.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		setContentView(R.layout.user_chosen_cipher);
		viewInit();
	}

	private void viewInit() {

		user_register_cipher_tab_layout = (RelativeLayout)this.findViewById(R.id.register_cipher_tab_layout);
		// The bar spans the full screen width and is 6.8% of the screen height; on a 1920 px tall
		// screen that is (int)130.56 = 130 px.
		user_register_cipher_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(),(int)(SimpleLoveApplication.getAppInstance().getScreenHeight()*0.068f)));

		user_register_cipher_next_step_layout = (RelativeLayout)this.findViewById(R.id.user_register_cipher_next_step);
		// The button is 80% of the screen width and 6.9% of its height; a 1080 px wide screen
		// gives 864 px.
		LinearLayout.LayoutParams cipher_next_step_params = new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth()*0.8f),(int)(SimpleLoveApplication.getAppInstance().getScreenHeight()*0.069f));
		cipher_next_step_params.gravity = Gravity.CENTER;
		// Margins on LayoutParams are raw pixels, so this 124 px top gap is not scaled by screen
		// density.
		cipher_next_step_params.setMargins(0,124,0,0);
		user_register_cipher_next_step_layout.setLayoutParams(cipher_next_step_params);
		// This listener reads register_edit_cipher, which is assigned further down in viewInit;
		// that works because a click can only arrive after viewInit has returned.
		user_register_cipher_next_step_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is checked first so it gets its own prompt instead of the format
				// message.
				if(register_edit_cipher.getText().toString().equals("")){//密码为空
					CustomDialog.showRadioDialog(context, "请先输入密码",
							new DialogClickListener() {

								@Override
								public void confirm() {

								}

								@Override
								public void cancel() {

								}
							});
					return;
				}else//验证密码格式
				if(verifyPasswordCorrect()){
					// The password reaches the application instance only after it passes
					// verifyPasswordCorrect, and before the next screen is started.
					SimpleLoveApplication.getAppInstance().setCipher(register_edit_cipher.getText().toString());
					//隐藏软件盘
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(register_edit_cipher.getWindowToken(),
								0);
					}
					Intent intent=new Intent(context,RegisterNicknameActivity.class);
					context.startActivity(intent);
					// The left slide here mirrors the right slide used by exit.
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out); 
				}else{
					CustomDialog.showRadioDialog(context, "请输入正确的密码(6到15位字母与数字组合)",
							new DialogClickListener() {

								@Override
								public void confirm() {

								}

								@Override
								public void cancel() {

								}
							});
					return;
				}
			}
		});
		cipher_switch = (ImageView)this.findViewById(R.id.cipher_switch);
		cipher_switch.setOnClickListener(this);
		
		register_edit_cipher = (EditText)this.findViewById(R.id.register_edit_cipher);
		// The input field is 68% of the screen width, with the same 6.9% height as the button.
		LinearLayout.LayoutParams cipher_params = new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth()*0.68f),(int)(SimpleLoveApplication.getAppInstance().getScreenHeight()*0.069f));
		cipher_params.setMargins(6,5,6,5);
		register_edit_cipher.setLayoutParams(cipher_params);
		//输入框获取焦点并且调出系统软键盘
		register_edit_cipher.requestFocus();
		register_edit_cipher.setFocusable(true);
		register_edit_cipher.setFocusableInTouchMode(true);
		// Two forced show calls are made so the keyboard opens as soon as the page appears.
		imm.showSoftInput(register_edit_cipher,InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		
		btn_cipher_return=(Button)findViewById(R.id.register_cipher_return);
		btn_cipher_return.setOnClickListener(this);


		register_cipher_title = (TextView)this.findViewById(R.id.register_cipher_title);
		// If the gender matches neither value, the title keeps the text set in the layout.
		if(SimpleLoveApplication.getAppInstance().getGender().equals("男")){
			register_cipher_title.setText("男士注册");
		}else if(SimpleLoveApplication.getAppInstance().getGender().equals("女")){
			register_cipher_title.setText("女士注册");
		}
	}

	/**
	 * 密码是否可见
	 */
	private void doCipherSwitch() {
		// The selected state means the password is visible. Hiding it moves the cursor to 0, and
		// showing it moves the cursor to the end. With an empty field only the icon state flips
		// and the transformation is left unchanged.
		if (cipher_switch.isSelected()) {
			cipher_switch.setSelected(false);
			if (!register_edit_cipher.getText().toString().equals("")) {
				register_edit_cipher.setSelection(0);
				register_edit_cipher.setTransformationMethod(PasswordTransformationMethod
						.getInstance());

			}
		} else {
			cipher_switch.setSelected(true);
			if (!register_edit_cipher.getText().toString().equals("")) {
				register_edit_cipher.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				register_edit_cipher.setSelection(register_edit_cipher.getText().length());

			}
		}
	}

	/**
	 * 验证输入的密码6-15位
	 */
	private boolean verifyPasswordCorrect(){
		// The password is valid when RegexUtils.isCode accepts it and getStringLengthD lies in
		// 6..15 inclusive. For example, a length of 5 fails and a length of 15 passes.
		if(RegexUtils.isCode(register_edit_cipher.getText().toString())&&StringUtils.getStringLengthD(register_edit_cipher.getText().toString())>=6 && StringUtils.getStringLengthD(register_edit_cipher.getText().toString())<=15){
			return true;
		}else{
			return false;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume is paired with the onPause call below so the analytics session is tracked
		// per screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void onBackPressed() {
		// The back key reuses exit so that the keyboard is hidden and the reverse animation is
		// played.
		exit();
	}
	/**
	 * 离开该页面
	 */
	private void exit() {
		//隐藏软件盘
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(register_edit_cipher.getWindowToken(),
					0);
		}
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

	}

	@Override
	public void onClick(View view) {
		// Only the return button and the visibility icon use this listener; the next-step button
		// has its own anonymous listener.
		switch(view.getId()){
		case R.id.register_cipher_return:
			exit();
			break;
		case R.id.cipher_switch:
			doCipherSwitch();
			break;
		}

	}
}
