/*
 * Lets the user offer a date with cash (present_type 0) or a gift (present_type 1), pick one of
 * eight date categories, and send the offer to one of four server endpoints. onCreate reads the
 * launching extras in intentInit before viewInit, because viewInit uses present_type, cost_coins
 * and date_nickname to choose titles and tips. The category listener stores the pick in date_type,
 * and the submit listener checks the input and posts it through HttpConnectionUtils with this
 * activity's handler. The handler turns the JSON reply into dialogs, then either finishes or opens
 * MainActivity. isPublishDate is set just before each post and cleared when a successful reply is
 * handled.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishDateMoneyOrGiftManActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "PublishDateMoneyOrGiftManActivity";
	/**
	 * GO_TO_MAIN_PAGE and AUTO_EXIT are handler message codes, handled in the same switch as
	 * HttpConnectionUtils' DID_ERROR and DID_SUCCEED.
	 */
	private static final int GO_TO_MAIN_PAGE = 5;
	private Context context;
	private TextView publish_date_man_title,publish_date_man_sub_title;
	private EditText publish_money_or_gift_man_entry;
	private Button btn_man_return;
	private Button btn_date_type_man_eat,btn_date_man_films,btn_date_type_man_drink,
	btn_date_type_man_shopping,btn_date_type_man_sports,btn_date_type_man_ktv,
	btn_date_type_man_travel,btn_date_type_man_no_limit;
	private RelativeLayout publish_items_man_eat_layout,publish_items_man_films_layout,publish_items_man_drink_layout,
	publish_items_man_shopping_layout,publish_items_man_sports_layout,publish_items_man_ktv_layout,
	publish_items_man_travel_layout,publish_items_man_no_limit_layout;
	private TextView publish_date_money_man_submit;
	/**
	 * 0 selects the cash flow and 1 the gift flow; any other value makes submit do nothing, while
	 * viewInit still shows the gift texts.
	 */
	private int present_type;
	private TextView tips;
	/**
	 * 0 means no specific invitee, which picks the publish endpoints; a nonzero id adds an
	 * "invitee" parameter and picks the send endpoints.
	 */
	private long invitee_id;
	/**
	 * Stays empty until a category button is pressed, and submit refuses to post while it is
	 * empty.
	 */
	private String date_type = "";
	private String date_nickname = "";
	/**
	 * 0 selects the generic tips text; any other value is shown inside the cost sentence.
	 */
	private int cost_coins;
	public static final int AUTO_EXIT = 3;
	/**
	 * Only when this is true does a "success" msg produce the published dialog; a success reply
	 * without it shows nothing.
	 */
	private boolean isPublishDate = false;
	/**
	 * When true, confirming the published dialog opens MainActivity instead of only finishing this
	 * screen.
	 */
	private boolean needBack2MainPage = false;
	
	private LinearLayout publish_money_man_layout;
	private RelativeLayout publish_money_man_tab_layout;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case HttpConnectionUtils.DID_ERROR:
					// context is assigned in onCreate; this is the only branch that checks it for
					// null before showing a dialog.
					if(context != null)
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new DialogClickListener(){
						public void confirm(){
						}
						public void cancel(){
						}
					});
					break;
				case HttpConnectionUtils.DID_SUCCEED:
			    	  // A leading byte-order mark is removed first, so the text handed to
			    	  // JSONObject starts with the JSON itself.
			    	  String result = JsonTokener((String)msg.obj);
			    	  Log.i(TAG,result);
			    	  try {
			    	  	  // A null body becomes "", which JSONObject rejects with a JSONException;
			    	  	  // that lands in the catch below, so the user sees no dialog.
			    	  	  if(result == null) result = "";
						  JSONObject jObject = new JSONObject(result.trim());
						  // invitationId is tested before msg, so a reply carrying both keys takes
						  // this branch; confirming posts AUTO_EXIT, which finishes the screen.
						  if(jObject.has("invitationId")){
							  isPublishDate = false;
							  CustomDialog.showRadioDialog(context, "邀约成功", new DialogClickListener(){
	  							public void confirm(){
	  								handler.sendEmptyMessage(AUTO_EXIT);
	  							}
	  							public void cancel(){
	  							}
	  						  });
						  }else if(jObject.has("msg")){
							  // Each known msg value maps to one dialog; an unknown value shows
							  // nothing and leaves the screen open.
							  if("success".equals(jObject.getString("msg"))){
								  if(isPublishDate){
									  isPublishDate = false;
									  CustomDialog.showRadioDialog(context, "成功发布一个约会", new DialogClickListener(){
		  								public void confirm(){
		  									if(needBack2MainPage){
		  										// Waits 500 ms before the GO_TO_MAIN_PAGE message
		  										// opens MainActivity.
		  										handler.sendEmptyMessageDelayed(GO_TO_MAIN_PAGE,500);
		  									}else{
		  										handler.sendEmptyMessage(AUTO_EXIT);
		  									}
		  								}
		  								public void cancel(){
		  								}
									 });
								  }
							  }else if("fail".equals(jObject.getString("msg"))){
								  CustomDialog.showRadioDialog(context, "发布失败", new DialogClickListener(){
		  								public void confirm(){
		  								}
		  								public void cancel(){
		  								}
								  });
							  }else if("parameter_error".equals(jObject.getString("msg"))){
								  CustomDialog.showRadioDialog(context, "参数错误", new DialogClickListener(){
		  								public void confirm(){
		  								}
		  								public void cancel(){
		  								}
								  });
							  }else if("Exceed money limit".equals(jObject.getString("msg"))){
								  CustomDialog.showRadioDialog(context, "您索要的礼金数额超过了当前级别的限制", new DialogClickListener(){
		  								public void confirm(){
		  								}
		  								public void cancel(){
		  								}
								  });
							  }else if("Less than minimum".equals(jObject.getString("msg"))){
								  CustomDialog.showRadioDialog(context, "您提供的礼金数额低于最低额度", new DialogClickListener(){
		  								public void confirm(){
		  								}
		  								public void cancel(){
		  								}
								  });
							  }else if("Incorrect uid".equals(jObject.getString("msg"))){
								  CustomDialog.showRadioDialog(context, "您當前账户异常", new DialogClickListener(){
		  								public void confirm(){
		  								}
		  								public void cancel(){
		  								}
								  });
							  }else if("Not enough coins".equals(jObject.getString("msg"))){
								  // Two-button dialog: confirming opens ReChargeActivity with a
								  // slide-left animation and records the "PageRecharge" event,
								  // while this screen stays on the back stack.
								  CustomDialog.showSelectDialog(context, "您当前账户余额不足，去充值吗？", new DialogClickListener(){
			  							public void confirm(){
			  								Intent intent = new Intent(context,ReChargeActivity.class);
											context.startActivity(intent);
											overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
											MobclickAgent.onEvent(context, "PageRecharge");
			  							}
			  							public void cancel(){
			  							}
		  							  });
							  }
						  }
					  } catch (JSONException e) {
						  e.printStackTrace();
					  }
					  break;
				case AUTO_EXIT:
					// Same exit path as the back key and the return button.
					exit();
					break;
				case GO_TO_MAIN_PAGE:
					 // MainActivity is started and this screen is then finished, so going back
					 // from MainActivity does not return here.
					 Intent intent = new Intent(context,MainActivity.class);
					 context.startActivity(intent);
					 finish();
					 overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else, because the handler, the listeners and the HTTP helper
		// all use this field.
		context = PublishDateMoneyOrGiftManActivity.this;
		setContentView(R.layout.publish_date_money_or_gift_man_main);
		// Must run before viewInit, which reads the values stored here.
		intentInit();
		viewInit();
	}
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	private void intentInit(){
		Bundle bundle= getIntent().getExtras();
		// Bundle.getInt returns 0 when "Type" is absent, so a launch without it falls into the
		// cash flow.
		present_type = bundle.getInt("Type");
		invitee_id = bundle.getLong("Uid",0);
		date_nickname = bundle.getString("NickName", "");
		cost_coins = bundle.getInt("DateCost",0);
		// Defaults to false when the extra is missing, so the screen simply finishes after a
		// successful publish.
		needBack2MainPage = bundle.getBoolean("needBack2MainPage");
	}
	
	private void viewInit(){
		// The root is screen width by 87.5% of screen height; for a 1080x1920 screen that gives
		// 1080x1680, the edit box 972x100 (1680*0.06=100.8, truncated) and each category tile
		// 216x285.
		int publish_money_man_layout_width = SimpleLoveApplication.getAppInstance().getScreenWidth();
		int publish_money_man_layout_height = (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.875f);
		LinearLayout.LayoutParams publish_money_man_layout_params = new LinearLayout.LayoutParams(publish_money_man_layout_width, 
				publish_money_man_layout_height);
		LinearLayout.LayoutParams publish_money_man_edit_layout_params = new LinearLayout.LayoutParams((int)(publish_money_man_layout_width*0.9f),
				(int)(publish_money_man_layout_height*0.06f));
		publish_money_man_edit_layout_params.gravity = Gravity.CENTER_HORIZONTAL;
		// setMargins takes raw pixels, so these gaps do not scale with screen density.
		publish_money_man_edit_layout_params.setMargins(0, 12, 0, 15);
		LinearLayout.LayoutParams publish_money_man_item_layout_params = new LinearLayout.LayoutParams((int)(publish_money_man_layout_width*0.2f),
				(int)(publish_money_man_layout_height*0.17f));
		publish_money_man_item_layout_params.setMargins(5, 5, 5, 0);
		
		btn_man_return = (Button)findViewById(R.id.publish_money_man_return);
		// The return button uses the activity's own onClick, while the eight category buttons
		// share onClickListener.
		btn_man_return.setOnClickListener(this);
		
		
		btn_date_type_man_eat = (Button)findViewById(R.id.publish_items_man_eat);
		btn_date_type_man_eat.setOnClickListener(onClickListener);
		btn_date_man_films = (Button)findViewById(R.id.publish_items_man_films);
		btn_date_man_films.setOnClickListener(onClickListener);
		btn_date_type_man_drink = (Button)findViewById(R.id.publish_items_man_drink);
		btn_date_type_man_drink.setOnClickListener(onClickListener);
		btn_date_type_man_shopping = (Button)findViewById(R.id.publish_items_man_shopping);
		btn_date_type_man_shopping.setOnClickListener(onClickListener);
		btn_date_type_man_sports = (Button)findViewById(R.id.publish_items_man_sports);
		btn_date_type_man_sports.setOnClickListener(onClickListener);
		btn_date_type_man_ktv = (Button)findViewById(R.id.publish_items_man_ktv);
		btn_date_type_man_ktv.setOnClickListener(onClickListener);
		btn_date_type_man_travel = (Button)findViewById(R.id.publish_items_man_travel);
		btn_date_type_man_travel.setOnClickListener(onClickListener);
		btn_date_type_man_no_limit = (Button)findViewById(R.id.publish_items_man_no_limit);
		btn_date_type_man_no_limit.setOnClickListener(onClickListener);
		
		publish_date_money_man_submit = (TextView)findViewById(R.id.publish_date_money_man_submit);
		publish_date_money_man_submit.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Checks run in a fixed order: empty amount, non-digit text, amount below 200,
				// then missing category; only the first failing check shows its dialog.
				if(present_type == 0){		//礼金邀约												
					if(publish_money_or_gift_man_entry.getText().toString().equals("")){
						CustomDialog.showRadioDialog(context, "请输入礼金数额", new DialogClickListener(){
							public void confirm(){
							}
							public void cancel(){
							}
						});
					}else{
						// The pattern matches only ASCII digits and also matches the empty string,
						// so the emptiness check above must stay ahead of it or parseDouble would
						// receive "". parseDouble takes digits of any length.
						Pattern p = Pattern.compile("[0-9]*");  
						// matches() tests the whole string, so "12.5", "-3" or " 200" are all
						// rejected here.
						Matcher m = p.matcher(publish_money_or_gift_man_entry.getText().toString());
						if(m.matches()){
							// "200" passes and "199" goes to the dialog below; "0200" parses to
							// 200 and passes, and is then sent exactly as typed, because payment
							// uses the raw text.
							if(Double.parseDouble(publish_money_or_gift_man_entry.getText().toString().trim()) >= 200){
								if(date_type.equals("")){
									CustomDialog.showRadioDialog(context, "请选择约会类型", new DialogClickListener(){
									public void confirm(){
									}
									public void cancel(){
									}
								});
								}else{
									// Set before posting so the reply handler shows the published
									// dialog for this request.
									isPublishDate = true;
									if(0 == invitee_id){
										/**
										 * 无明确对象的礼金申请
										 */
										ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
										params.add(new BasicNameValuePair("payment", publish_money_or_gift_man_entry.getText().toString()));
										params.add(new BasicNameValuePair("date_type", date_type));
										// The address from getAddress is sent when the application
										// holds no location.
										if(SimpleLoveApplication.getAppInstance().getLocation() == null){
											params.add(new BasicNameValuePair("location", SimpleLoveApplication.getAppInstance().getAddress()));
										}else{
											params.add(new BasicNameValuePair("location", SimpleLoveApplication.getAppInstance().getLocation()));
										}
										
										// Publishes a cash offer with no invitee; the reply
										// arrives through handler as DID_SUCCEED or DID_ERROR.
										new HttpConnectionUtils(context,handler).post("https://api.dating-service.example:9099/publish_money_dating", params);
									}else{
										/**
										 * 有明确对象的礼金邀约
										 */
										ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
										params.add(new BasicNameValuePair("payment", publish_money_or_gift_man_entry.getText().toString()));
										params.add(new BasicNameValuePair("date_type", date_type));
										// The invitee id is sent as its decimal string.
										params.add(new BasicNameValuePair("invitee", invitee_id + ""));
										if(SimpleLoveApplication.getAppInstance().getLocation() == null){
											params.add(new BasicNameValuePair("location", SimpleLoveApplication.getAppInstance().getAddress()));
										}else{
											params.add(new BasicNameValuePair("location", SimpleLoveApplication.getAppInstance().getLocation()));
										}
										
										// Sends a cash invitation to the invitee given in the
										// launching extras.
										new HttpConnectionUtils(context,handler).post("https://api.dating-service.example:9099/send_money_invitation", params);
									}
								}
							}else{
								CustomDialog.showRadioDialog(context, "礼金数额必须大于200", new DialogClickListener(){
								public void confirm(){
								}
									public void cancel(){
									}
								});
							}
						}else{
							CustomDialog.showRadioDialog(context, "礼金请输入数字", new DialogClickListener(){
								public void confirm(){
								}
								public void cancel(){
								}
							});
						}
					}
				}else if(1 == present_type){	//礼物邀约
					// The gift flow only needs non-empty text; any wording is sent as the payment
					// value with no numeric check.
					if(publish_money_or_gift_man_entry.getText().toString().equals("")){
						CustomDialog.showRadioDialog(context, "请输入您赠送的礼物", new DialogClickListener(){
							public void confirm(){
							}
							public void cancel(){
							}
						});
					}else{
						if(date_type.equals("")){
							CustomDialog.showRadioDialog(context, "请选择约会类型", new DialogClickListener(){
							public void confirm(){
							}
							public void cancel(){
							}
						});
						}else{
							// Set before posting for the same reason as in the cash flow.
							isPublishDate = true;
							if(0 == invitee_id){
								/**
								 * 无明确对象的礼物邀约
								 */
								ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("payment", publish_money_or_gift_man_entry.getText().toString()));
								params.add(new BasicNameValuePair("date_type", date_type));
								if(SimpleLoveApplication.getAppInstance().getLocation() == null){
									params.add(new BasicNameValuePair("location", SimpleLoveApplication.getAppInstance().getAddress()));
								}else{
									params.add(new BasicNameValuePair("location", SimpleLoveApplication.getAppInstance().getLocation()));
								}
								
								// Publishes a gift offer with no invitee.
								new HttpConnectionUtils(context,handler).post("https://api.dating-service.example:9099/publish_gift_dating", params);
							}else{
								/**
								 * 有明确对象的礼物邀约
								 */
								ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("payment", publish_money_or_gift_man_entry.getText().toString()));
								params.add(new BasicNameValuePair("date_type", date_type));
								params.add(new BasicNameValuePair("invitee", invitee_id + ""));
								if(SimpleLoveApplication.getAppInstance().getLocation() == null){
									params.add(new BasicNameValuePair("location", SimpleLoveApplication.getAppInstance().getAddress()));
								}else{
									params.add(new BasicNameValuePair("location", SimpleLoveApplication.getAppInstance().getLocation()));
								}
								
								// Sends a gift invitation to the chosen invitee.
								new HttpConnectionUtils(context,handler).post("https://api.dating-service.example:9099/send_gift_invitation", params);
							}
						}
					}
				}
			}
		});
		tips = (TextView)findViewById(R.id.tips);
		publish_date_man_title = (TextView)findViewById(R.id.publish_date_man_title);
		publish_date_man_sub_title = (TextView)findViewById(R.id.publish_date_man_sub_title);
		// The submit listener reads this field only when clicked, so looking it up after the
		// listener is attached is enough.
		publish_money_or_gift_man_entry = (EditText)findViewById(R.id.publish_money_or_gift_man_entry);
		publish_money_or_gift_man_entry.setLayoutParams(publish_money_man_edit_layout_params);
		// Chooses the tips text from cost_coins, which comes from the "DateCost" extra.
		if(cost_coins == 0){
			tips.setText("您每接受一位女士报名需支付99-169金币(取决于对方的认证级别)，约会礼金越高，礼物越丰厚代表您的约会诚意越高，同时报名人数也越多。");
		}else{
			tips.setText("您需支付" + cost_coins + "简爱币(取决于对方的认证级别)邀约对方。");
		}
		// A nickname turns the title into an invitation to that person; without one the title
		// resource for the chosen flow is used.
		if(present_type == 0){
			if(date_nickname.equals("")){
				publish_date_man_title.setText(R.string.publish_money_title);
			}else{
				publish_date_man_title.setText("邀约" + date_nickname);
			}
			
			publish_date_man_sub_title.setText(R.string.publish_money_sub_title);
			publish_money_or_gift_man_entry.setHint(R.string.publish_money_edit_man_hint);
		}else{
			if(date_nickname.equals("")){
				publish_date_man_title.setText(R.string.publish_gift_title);
			}else{
				publish_date_man_title.setText("邀约" + date_nickname);
			}
			
			publish_date_man_sub_title.setText(R.string.publish_gift_sub_title);
			publish_money_or_gift_man_entry.setHint(R.string.publish_gift_edit_man_hint);
		}
		
		publish_money_man_layout = (LinearLayout)findViewById(R.id.publish_money_man_layout);
		publish_money_man_layout.setLayoutParams(publish_money_man_layout_params);
		publish_money_man_tab_layout = (RelativeLayout)findViewById(R.id.publish_money_man_tab_layout);
		// The tab bar is screen width by 6.8% of screen height, for example 130 px on a 1920 px
		// screen.
		publish_money_man_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), 
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));
		
		publish_items_man_eat_layout = (RelativeLayout)findViewById(R.id.publish_items_man_eat_layout);
		// All eight tiles share one LayoutParams instance, so changing it changes every tile.
		publish_items_man_eat_layout.setLayoutParams(publish_money_man_item_layout_params);
		publish_items_man_films_layout = (RelativeLayout)findViewById(R.id.publish_items_man_films_layout);
		publish_items_man_films_layout.setLayoutParams(publish_money_man_item_layout_params);
		publish_items_man_drink_layout = (RelativeLayout)findViewById(R.id.publish_items_man_drink_layout);
		publish_items_man_drink_layout.setLayoutParams(publish_money_man_item_layout_params);
		publish_items_man_shopping_layout = (RelativeLayout)findViewById(R.id.publish_items_man_shopping_layout);
		publish_items_man_shopping_layout.setLayoutParams(publish_money_man_item_layout_params);
		publish_items_man_sports_layout = (RelativeLayout)findViewById(R.id.publish_items_man_sports_layout);
		publish_items_man_sports_layout.setLayoutParams(publish_money_man_item_layout_params);
		publish_items_man_ktv_layout = (RelativeLayout)findViewById(R.id.publish_items_man_ktv_layout);
		publish_items_man_ktv_layout.setLayoutParams(publish_money_man_item_layout_params);
		publish_items_man_travel_layout = (RelativeLayout)findViewById(R.id.publish_items_man_travel_layout);
		publish_items_man_travel_layout.setLayoutParams(publish_money_man_item_layout_params);
		publish_items_man_no_limit_layout = (RelativeLayout)findViewById(R.id.publish_items_man_no_limit_layout);
		publish_items_man_no_limit_layout.setLayoutParams(publish_money_man_item_layout_params);
		
	}
	
	// Strips a leading byte-order mark from the response
	private String JsonTokener(String str){
  	  // A null response is returned unchanged; only one leading mark is removed.
  	  if(str != null){
  		  if(str.startsWith("\uFEFF")){
  			  return str.substring(1);
  		  } else {
  			  return str;
  		  }
  	  }else{
  		  return str;
  	  }
    }
	
	/**
	 * Each case selects exactly one button and stores its category text; clicking the same button
	 * again just reselects it, and other ids are ignored.
	 */
	OnClickListener onClickListener = new OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
				case R.id.publish_items_man_eat:
					setBtnState(true,false,false,false,false,false,false,false);
					date_type = "吃饭";
				break;
				case R.id.publish_items_man_films:
					setBtnState(false,true,false,false,false,false,false,false);
					date_type = "看电影";
				break;
				case R.id.publish_items_man_drink:
					setBtnState(false,false,true,false,false,false,false,false);
					date_type = "喝一杯";
				break;
				case R.id.publish_items_man_shopping:
					setBtnState(false,false,false,true,false,false,false,false);
					date_type = "购物";
				break;
				case R.id.publish_items_man_sports:
					setBtnState(false,false,false,false,true,false,false,false);
					date_type = "运动";
				break;
				case R.id.publish_items_man_ktv:
					setBtnState(false,false,false,false,false,true,false,false);
					date_type = "K歌";
				break;
				case R.id.publish_items_man_travel:
					setBtnState(false,false,false,false,false,false,true,false);
					date_type = "旅行";
				break;
				case R.id.publish_items_man_no_limit:
					setBtnState(false,false,false,false,false,false,false,true);
					date_type = "不限";
				break;
			}
		}
	}; 
	
	/**
	 * Arguments follow the button order eat, films, drink, shopping, sports, ktv, travel, no
	 * limit; every caller passes exactly one true.
	 */
	private void setBtnState(boolean eat,boolean films,boolean drink,boolean shopping,boolean sports,boolean ktv,boolean travel,boolean no_limit){
		btn_date_type_man_eat.setSelected(eat);
		btn_date_man_films.setSelected(films);
		btn_date_type_man_drink.setSelected(drink);
		btn_date_type_man_shopping.setSelected(shopping);
		btn_date_type_man_sports.setSelected(sports);
		btn_date_type_man_ktv.setSelected(ktv);
		btn_date_type_man_travel.setSelected(travel);
		btn_date_type_man_no_limit.setSelected(no_limit);
	}
	
	/**
	 * The back key uses the same exit as the return button, so it gets the slide-right animation.
	 */
	public void onBackPressed(){
		exit();  
    }

	/**
	 * Only the return button is registered with this listener.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.publish_money_man_return:
				exit();
			break;
		}
	}
		
	private void exit(){
		// overridePendingTransition is called right after finish so the slide-right animation
		// applies to this closing screen.
		finish();
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
	
}
