/*
 * Registration step where the user enters a mobile number and the server is asked whether that
 * number is already registered. The "next step" click checks that the field is non-empty and
 * matches RegexUtils.isMobileNumber, then posts the number through HttpConnectionUtils, which
 * reports back to mHandler. On a "phone_not_exist" reply the number is stored in
 * SimpleLoveApplication and RegisterCaptchaActivity opens; other replies show a dialog. The view
 * sizes are set from fractions of the screen size held by the application instance.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.RegexUtils;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterMobileActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_mobile_return;
	private RelativeLayout user_register_phone_next_step_layout;
	private EditText register_edit_phone_number;
	
	/* define the top tab layout */
	private RelativeLayout user_register_phone_tab_layout; 
	
	/* define the text messages */
	private TextView register_mobile_title;
	private TextView go_to_protocol;
	
	/**
	 * Obtained in onCreate before viewInit runs, because viewInit and every keyboard-hiding path
	 * call it directly.
	 */
	private InputMethodManager imm;
	
	/**
	 * Set to this activity in onCreate; the handler uses it for dialogs and for starting the next
	 * activity.
	 */
	private Context context;
	
	/* Some handler messages to deal. */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HttpConnectionUtils.DID_ERROR:
				// Skipped when context is still null, i.e. before onCreate has run.
				if(context != null){
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new CustomDialog.DialogClickListener() {
						
						@Override
						public void confirm() {
						}
						
						@Override
						public void cancel() {
						}
					});
				} 
				break;
			case HttpConnectionUtils.DID_SUCCEED:
				// A null body stays null and becomes "" below; new JSONObject("") throws
				// JSONException, which is only printed, so nothing is shown to the user.
				String json = JsonTokener((String)msg.obj);
				try {
					JSONObject jObject = new JSONObject((null != json)?json.trim():"");
					// A reply without a "msg" key, or with a value other than the three handled
					// below, is ignored silently.
					if(jObject.has("msg")) {
						if("phone_exist".equals(jObject.getString("msg"))) {
							CustomDialog.showRadioDialog(context, "此手机号码已经被注册", new CustomDialog.DialogClickListener() {
								
								@Override
								public void confirm() {
								}
								
								@Override
								public void cancel() {
								}
							});
						}else if("phone_not_exist".equals(jObject.getString("msg"))) {
							/* We first save the phone number in global environment. */
							SimpleLoveApplication.getAppInstance().setPhoneNumber(register_edit_phone_number.getText().toString());
							// The keyboard is hidden before leaving so it does not stay open over
							// the next screen.
							if(imm.isActive())
							{
								imm.hideSoftInputFromWindow(register_edit_phone_number.getWindowToken(), 0);
							
							}
							Intent intent = new Intent(context, RegisterCaptchaActivity.class);
							context.startActivity(intent);
							// Must follow startActivity to apply the slide-left animation to that
							// transition.
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}else if("fail".equals(jObject.getString("msg"))) {
							CustomDialog.showRadioDialog(context, "无法验证此手机号码注册状态，请重试", new CustomDialog.DialogClickListener() {
								
								@Override
								public void confirm() {
								}
								
								@Override
								public void cancel() {
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.user_chosen_mobile);
		viewInit();
	}

	private void viewInit()
	{
		/* Initial the tab layout at top. */
		user_register_phone_tab_layout = (RelativeLayout)findViewById(R.id.register_phone_tab_layout);
		// Example: on a 1080x1920 screen the tab bar becomes 1080 wide and (int)(1920*0.068)=130
		// pixels high; the cast truncates.
		user_register_phone_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(
				SimpleLoveApplication.getAppInstance().getScreenWidth(), (int)(SimpleLoveApplication.getAppInstance().getScreenHeight()*0.068F)));

		user_register_phone_next_step_layout= (RelativeLayout)findViewById(R.id.user_register_phone_next_step);
		LinearLayout.LayoutParams phone_number_next_step_params = new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth()*0.8F),
				(int)(SimpleLoveApplication.getAppInstance().getScreenHeight()*0.069F));
		phone_number_next_step_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		// setMargins takes raw pixels, so these offsets do not scale with screen density.
		phone_number_next_step_params.setMargins(0, 124, 0, 0);
		user_register_phone_next_step_layout.setLayoutParams(phone_number_next_step_params);
		user_register_phone_next_step_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is wired before register_edit_phone_number is looked up below; this
				// is fine because the listener reads the field only when clicked.
				if(register_edit_phone_number.getText().toString().equals("")){
					CustomDialog.showRadioDialog(context, "请先输入手机号码", new CustomDialog.DialogClickListener() {
						
						@Override
						public void confirm() {
						}
						
						@Override
						public void cancel() {
						}
					});	
				}else{
					if(RegexUtils.isMobileNumber(register_edit_phone_number.getText().toString())){
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("phoneNumber", register_edit_phone_number.getText().toString()));
						// The request is asynchronous; the result arrives later in mHandler, and a
						// new HttpConnectionUtils is made per click, so repeated clicks send
						// repeated requests.
						new HttpConnectionUtils(context, mHandler).post("https://api.app.example:9099/phone_exist", params);
					}else{
						CustomDialog.showRadioDialog(context, "请输入正确的手机号码", new CustomDialog.DialogClickListener() {
							
							@Override
							public void confirm() {
							}
							
							@Override
							public void cancel() {
							}
						});	
					}
				}
			}
		});
		

		register_edit_phone_number = (EditText)findViewById(R.id.register_edit_phone_number);
		
		LinearLayout.LayoutParams phone_number_edit_params = new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth()*0.8F),
				(int)(SimpleLoveApplication.getAppInstance().getScreenHeight()*0.068F));
		phone_number_edit_params.gravity = Gravity.CENTER_HORIZONTAL;
		phone_number_edit_params.setMargins(0, 94, 0, 28);
		register_edit_phone_number.setLayoutParams(phone_number_edit_params);
		register_edit_phone_number.requestFocus();
		register_edit_phone_number.setFocusable(true);
		register_edit_phone_number.setFocusableInTouchMode(true);
		// The forced show plus toggle raises the keyboard on entry without waiting for a tap on
		// the field.
		imm.showSoftInput(register_edit_phone_number, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		btn_mobile_return = (Button)findViewById(R.id.register_phone_return);
		btn_mobile_return.setOnClickListener(this);
		
		register_mobile_title = (TextView)findViewById(R.id.register_phone_title);
		// If the stored gender matches neither value, the title keeps whatever text the layout
		// gives it.
		if(SimpleLoveApplication.getAppInstance().getGender().equals("男")){
			register_mobile_title.setText("男士注册");
		}else if(SimpleLoveApplication.getAppInstance().getGender().equals("女")){
			register_mobile_title.setText("女士注册");
		}
		
		// setMovementMethod is needed for the ClickableSpan set below to receive taps.
		go_to_protocol = (TextView)findViewById(R.id.go_to_protocol);
		go_to_protocol.setClickable(true);
		go_to_protocol.setText(getClickableSpan());
		go_to_protocol.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}
	/**
	 * Shared by the back key and the return button so both hide the keyboard and play the same
	 * slide-right exit animation.
	 */
	private void exit()
	{
		if(imm.isActive())
		{
			imm.hideSoftInputFromWindow(register_edit_phone_number.getWindowToken(), 0);
		}
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	@Override
	public void onClick(View view) {
		// Only the return button is registered with this listener; the next-step layout and the
		// span use their own listeners.
		switch(view.getId()){
		case R.id.register_phone_return:
			exit();
			break;
		default:
			break;
		}
	}
	
    /**
     * Builds the tip text with its tail made clickable; a tap hides the keyboard and opens
     * ProtocolActivity.
     */
    private SpannableString getClickableSpan()
    {
    	View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imm.isActive())
				{
					imm.hideSoftInputFromWindow(register_edit_phone_number.getWindowToken(), 0);
				}
				Intent intent = new Intent(context, ProtocolActivity.class);
				context.startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		};
		SpannableString spanableInfo = new SpannableString(context.getResources().getString(R.string.register_phone_tip));  
        // The span runs from character 25 to the end of the string; if the string resource has
        // fewer than 25 characters, setSpan throws IndexOutOfBoundsException.
        int start = 25;  
        int end = spanableInfo.length();  
        spanableInfo.setSpan(new Clickable(listener), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        return spanableInfo;	
    }
    
    /**
     * Adapts a View.OnClickListener to a ClickableSpan so the span tap in LinkMovementMethod calls
     * the listener passed in.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener{  
        private final View.OnClickListener mListener;  
        public Clickable(View.OnClickListener listener) {  
            mListener = listener;  
        }  
        @Override  
        public void onClick(View v) {  
            mListener.onClick(v);  
        } 
    }  
    
    /**
     * Removes one leading U+FEFF byte order mark, which JSONObject would otherwise reject as
     * invalid input; a null input is returned as null.
     */
    private String JsonTokener(String in) {  
        // consume an optional byte order mark (BOM) if it exists  
        if (in != null && in.startsWith("\ufeff")) {  
            in = in.substring(1);  
        }  
        return in;  
    }  

}
