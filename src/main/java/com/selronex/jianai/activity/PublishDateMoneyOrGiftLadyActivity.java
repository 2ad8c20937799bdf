/*
 * Lets a user publish a date, or invite one user to a date, asking for either a money amount (type
 * 0) or a named gift (type 1). onCreate reads the mode, invitee id, nickname and return target
 * from the launching intent. viewInit then sizes the layout from the screen, wires the date-type
 * buttons and the submit button, and, in money mode, starts the limit request. Submit checks the
 * entry and the chosen date type, then posts form fields through HttpConnectionUtils, whose
 * results reach the shared handler. The handler uses the isGetLadyLimit flag to tell the limit
 * reply from publish replies and shows a dialog for each known server msg. Leaving goes through
 * exit(), or through MainActivity when needBack2MainPage is set.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PublishDateMoneyOrGiftLadyActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Tag for the log line that prints each successful raw response body.
	 */
	private static final String TAG = "PublishDateMoneyOrGiftLadyActivity";

	/**
	 * 0 selects money mode and 1 gift mode; viewInit labels every value other than 0 as gift, but
	 * submit acts only on 0 and 1.
	 */
	private int present_type;
	/**
	 * 0 when the intent carries no Uid; then submit publishes an open date, otherwise it sends an
	 * invitation to this user id.
	 */
	private long invitee_id;
	/**
	 * Upper bound for the money amount, filled in by setLadyLimit. It stays 0 until the limit
	 * reply is parsed, so until then any amount above 0 is rejected as over the limit.
	 */
	private int lady_money_limit;

	/**
	 * Empty until a type button is tapped; submit refuses to post while it is empty, and the
	 * stored text itself is sent as date_type.
	 */
	private String date_type = "";
	/**
	 * Empty when the intent has no NickName; a nonempty value replaces the default title with an
	 * invitation title built from it.
	 */
	private String date_nickname = "";

	private Button btn_lady_return;
	private Button btn_date_type_lady_eat;
	private Button btn_date_lady_films;
	private Button btn_date_type_lady_drink;
	private Button btn_date_type_lady_shopping;
	private Button btn_date_type_lady_sports;
	private Button btn_date_type_lady_ktv;
	private Button btn_date_type_lady_travel;
	private Button btn_date_type_lady_no_limit;

	private TextView publish_date_lady_title;
	private TextView publish_date_lady_sub_title;
	private TextView publish_money_or_gift_lady_tips;
	private TextView publish_date_money_lady_submit;
	private RelativeLayout publish_items_lady_eat_layout;
	private RelativeLayout publish_items_lady_films_layout;// 看电影
	private RelativeLayout publish_items_lady_drink_layout;// 喝杯
	private RelativeLayout publish_money_lady_tab_layout;
	private RelativeLayout publish_items_lady_shopping_layout;// "买"
	private RelativeLayout publish_items_lady_sports_layout;
	private RelativeLayout publish_items_lady_ktv_layout;// "唱"
	private RelativeLayout publish_items_lady_travel_layout;// "旅"
	private RelativeLayout publish_items_lady_no_limit_layout;// "不"
	private EditText publish_money_or_gift_lady_entry;

	private boolean isGetLadyLimit = false;
	/**
	 * Set just before a publish or invitation post; a msg of success shows the published dialog
	 * only while this is true, and both success paths clear it.
	 */
	private boolean isPublishDate = false;

	/**
	 * These codes share the handler switch with the HttpConnectionUtils codes, and Java rejects
	 * duplicate case labels, so all four values are distinct.
	 */
	private static final int GO_TO_MAIN_PAGE = 5;
	/**
	 * Read from the intent; decides whether confirming the success dialog opens MainActivity or
	 * just closes this screen.
	 */
	private boolean needBack2MainPage = false;

	/**
	 * Set to this activity in onCreate; dialogs, intents and requests all use it, and the error
	 * branch checks it for null.
	 */
	private Context context;

	public static final int AUTO_EXIT = 3;

	/**
	 * Built with the no-argument constructor while the activity is created, so its messages run on
	 * that thread, one at a time in queue order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed request only shows a dialog and resets no flags; if the limit request
			// fails, isGetLadyLimit stays true and the next successful reply is parsed as a limit
			// reply.
			case HttpConnectionUtils.DID_ERROR:
				if (context != null) {
					// Both dialog buttons do nothing, so the user stays on the form and can submit
					// again.
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
							new CustomDialog.DialogClickListener() {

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
				// A leading byte order mark is stripped first, because JSONObject cannot parse
				// text that starts with it.
				String str = JsonTokener((String) msg.obj);
				Log.i(TAG, str);

				try {
					// isGetLadyLimit is set just before the limit GET, so the first response
					// after it is parsed as the limit reply. The limit reply must therefore arrive
					// before any publish reply, or the two get mixed up.
					if (isGetLadyLimit) {
						isGetLadyLimit = false;
						// A null body becomes empty text, which JSONObject rejects with a
						// JSONException caught below, so nothing is shown.
						setLadyLimit(new JSONObject(str == null ? ""
								: str.trim()));
					} else {
						JSONObject jObject = new JSONObject(str == null ? ""
								: str.trim());
						// invitationId is checked before msg, so a reply carrying both keys is
						// treated as an invitation reply.
						if (jObject.has("invitationId")) {
							isPublishDate = false;
							CustomDialog.showRadioDialog(context, "邀约成功",
									new CustomDialog.DialogClickListener() {

										@Override
										public void confirm() {
											// Closes the screen through the AUTO_EXIT case instead
											// of calling exit() here.
											handler.sendEmptyMessage(AUTO_EXIT);
										}

										@Override
										public void cancel() {
										}
									});
						} else if (jObject.has("msg")) {
							// Each msg value is compared in turn; an unknown value, or a reply
							// with neither key, shows nothing.
							if ("success".equals(jObject.getString("msg"))) {
								// A success reply that arrives while isPublishDate is false shows
								// no dialog.
								if (isPublishDate) {
									isPublishDate = false;
									CustomDialog
											.showRadioDialog(
													context,
													"成功发布一个约会",
													new CustomDialog.DialogClickListener() {

														@Override
														public void confirm() {
															if (needBack2MainPage) {
																// MainActivity is started 500 ms after confirm,
																// through the GO_TO_MAIN_PAGE case.
																handler.sendEmptyMessageDelayed(
																		GO_TO_MAIN_PAGE,
																		500);
															} else {
																handler.sendEmptyMessage(AUTO_EXIT);
															}
														}

														@Override
														public void cancel() {
														}
													});
								}
							} else if ("fail"
									.equals(jObject.getString("msg"))) {
								// This and the following msg values only inform; the form keeps
								// its entry and selection for another try.
								CustomDialog.showRadioDialog(context, "发布失败",
										new CustomDialog.DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {
											}
										});
							} else if ("parameter_error".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context, "参数错误",
										new CustomDialog.DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {
											}
										});
							} else if ("Exceed money limit".equals(jObject
									.getString("msg"))) {
								CustomDialog
										.showRadioDialog(
												context,
												"您索要的礼金数额超过了当前级别的限制",
												new CustomDialog.DialogClickListener() {
													@Override
													public void confirm() {
													}

													@Override
													public void cancel() {
													}
												});
							} else if ("Less than minimum".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context,
										"您提供的礼金数额低于最低额度",
										new CustomDialog.DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {
											}
										});
							} else if ("Incorrect uid".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context, "您當前账户异常",
										new CustomDialog.DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {
											}
										});
							} else if ("Not enough coins".equals(jObject
									.getString("msg"))) {
								// Only this reply offers a choice. Confirm opens the recharge
								// screen on top of this one and records a PageRecharge analytics
								// event; this screen stays open.
								CustomDialog
										.showSelectDialog(
												context,
												"您当前账户余额不足，去充值吗？",
												new CustomDialog.DialogClickListener() {

													@Override
													public void confirm() {
														Intent intent = new Intent(
																context,
																ReChargeActivity.class);
														context.startActivity(intent);
														overridePendingTransition(
																R.anim.slide_left_in,
																R.anim.slide_left_out);
														MobclickAgent
																.onEvent(
																		context,
																		"PageRecharge");
													}

													@Override
													public void cancel() {
													}
												});
							}
						}
					}
				} catch (JSONException e) {
					// Malformed replies or missing fields only print a stack trace, and the user
					// sees no dialog.
					e.printStackTrace();
				}

				break;
			case AUTO_EXIT:
				exit();
				break;
			case GO_TO_MAIN_PAGE:
				// Starts MainActivity, then finishes this screen with the same slide right
				// animation that exit() uses.
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before viewInit, which hands context to the limit request and to the
		// dialogs.
		context = this;
		setContentView(R.layout.publish_date_money_or_gift_lady_main);
		// Order matters: viewInit reads present_type and date_nickname, which intentInit sets.
		intentInit();
		viewInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so analytics can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void intentInit() {
		// Missing keys fall back to Bundle defaults: Type 0 gives money mode, Uid 0 gives an open
		// date, and needBack2MainPage is false.
		Bundle bundle = getIntent().getExtras();
		present_type = bundle.getInt("Type");
		invitee_id = bundle.getLong("Uid");
		date_nickname = bundle.getString("NickName", "");
		needBack2MainPage = bundle.getBoolean("needBack2MainPage");
	}

	private void viewInit() {
		// Sizes below scale from the full width and 87.5% of the screen height; a 1080 by 1920
		// screen gives a width of 1080 and a height of 1680.
		int publish_money_lady_layout_width = SimpleLoveApplication.getAppInstance().getScreenWidth();
		int publish_money_lady_layout_height = (int) (SimpleLoveApplication.getAppInstance()
				.getScreenHeight() * 0.875f);

		// Only money mode needs the limit. The request goes out before
		// publish_money_or_gift_lady_tips is looked up, and setLadyLimit writes to that view, so
		// the reply must be handled after this method returns.
		if (present_type == 0) {
			doGetLadyLimit();
		}

		// With 1080 by 1680, the entry is 972 wide and 100 tall (100.8 truncated by the int cast).
		LinearLayout.LayoutParams publish_money_lady_edit_layout_params = new LinearLayout.LayoutParams(
				(int) (publish_money_lady_layout_width * 0.9f),
				(int) (publish_money_lady_layout_height * 0.06f));
		publish_money_lady_edit_layout_params.gravity = Gravity.CENTER_HORIZONTAL;
		publish_money_lady_edit_layout_params.setMargins(0, 12, 0, 15);

		// The same example gives items 216 by 285. One params object is shared by all eight item
		// layouts, so changing it later changes all of them.
		LinearLayout.LayoutParams publish_money_lady_item_layout_params = new LinearLayout.LayoutParams(
				(int) (publish_money_lady_layout_width * 0.2f),
				(int) (publish_money_lady_layout_height * 0.17f));
		publish_money_lady_item_layout_params.setMargins(5, 10, 5, 0);
		publish_money_lady_item_layout_params.gravity = Gravity.CENTER;

		publish_items_lady_eat_layout = (RelativeLayout) findViewById(R.id.publish_items_lady_eat_layout);
		publish_items_lady_eat_layout
				.setLayoutParams(publish_money_lady_item_layout_params);

		publish_items_lady_films_layout = (RelativeLayout) findViewById(R.id.publish_items_lady_films_layout);
		publish_items_lady_films_layout
				.setLayoutParams(publish_money_lady_item_layout_params);

		publish_items_lady_drink_layout = (RelativeLayout) findViewById(R.id.publish_items_lady_drink_layout);
		publish_items_lady_drink_layout
				.setLayoutParams(publish_money_lady_item_layout_params);

		publish_items_lady_shopping_layout = (RelativeLayout) findViewById(R.id.publish_items_lady_shopping_layout);
		publish_items_lady_shopping_layout
				.setLayoutParams(publish_money_lady_item_layout_params);

		publish_items_lady_sports_layout = (RelativeLayout) findViewById(R.id.publish_items_lady_sports_layout);
		publish_items_lady_sports_layout
				.setLayoutParams(publish_money_lady_item_layout_params);

		publish_items_lady_ktv_layout = (RelativeLayout) findViewById(R.id.publish_items_lady_ktv_layout);
		publish_items_lady_ktv_layout
				.setLayoutParams(publish_money_lady_item_layout_params);

		publish_items_lady_travel_layout = (RelativeLayout) findViewById(R.id.publish_items_lady_travel_layout);
		publish_items_lady_travel_layout
				.setLayoutParams(publish_money_lady_item_layout_params);

		publish_items_lady_no_limit_layout = (RelativeLayout) findViewById(R.id.publish_items_lady_no_limit_layout);
		publish_items_lady_no_limit_layout
				.setLayoutParams(publish_money_lady_item_layout_params);

		publish_money_lady_tab_layout = (RelativeLayout) findViewById(R.id.publish_money_lady_tab_layout);
		// The tab bar spans the full width and 6.8% of the full screen height, not of the 87.5%
		// share; a height of 1920 gives 130.
		publish_money_lady_tab_layout
				.setLayoutParams(new LinearLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance()
								.getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance()
								.getScreenHeight() * 0.068f)));

		publish_money_or_gift_lady_entry = (EditText) findViewById(R.id.publish_money_or_gift_lady_entry);
		publish_money_or_gift_lady_entry
				.setLayoutParams(publish_money_lady_edit_layout_params);

		btn_lady_return = (Button) findViewById(R.id.publish_money_lady_return);
		// The return button uses the activity's own onClick, while the date-type buttons use the
		// separate onClickListener field.
		btn_lady_return.setOnClickListener(this);

		btn_date_type_lady_eat = (Button) findViewById(R.id.publish_items_lady_eat);
		btn_date_type_lady_eat.setOnClickListener(onClickListener);

		btn_date_lady_films = (Button) findViewById(R.id.publish_items_lady_films);
		btn_date_lady_films.setOnClickListener(onClickListener);

		btn_date_type_lady_drink = (Button) findViewById(R.id.publish_items_lady_drink);
		btn_date_type_lady_drink.setOnClickListener(onClickListener);

		btn_date_type_lady_shopping = (Button) findViewById(R.id.publish_items_lady_shopping);
		btn_date_type_lady_shopping.setOnClickListener(onClickListener);

		btn_date_type_lady_sports = (Button) findViewById(R.id.publish_items_lady_sports);
		btn_date_type_lady_sports.setOnClickListener(onClickListener);

		btn_date_type_lady_ktv = (Button) findViewById(R.id.publish_items_lady_ktv);
		btn_date_type_lady_ktv.setOnClickListener(onClickListener);

		btn_date_type_lady_travel = (Button) findViewById(R.id.publish_items_lady_travel);
		btn_date_type_lady_travel.setOnClickListener(onClickListener);

		btn_date_type_lady_no_limit = (Button) findViewById(R.id.publish_items_lady_no_limit);
		btn_date_type_lady_no_limit.setOnClickListener(onClickListener);

		publish_date_money_lady_submit = (TextView) findViewById(R.id.publish_date_money_lady_submit);
		publish_date_money_lady_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Money mode checks, in order: text present, digits only, not over
				// lady_money_limit, at least 200, type chosen. The first failed check shows its
				// dialog and nothing is posted.
				if (present_type == 0) {
					// Emptiness is checked first because [0-9]* also matches empty text, and
					// parseDouble would throw on it.
					if (publish_money_or_gift_lady_entry.getText().toString()
							.equals("")) {
						CustomDialog.showRadioDialog(context, "请输入礼金数额",
								new CustomDialog.DialogClickListener() {
									@Override
									public void confirm() {
									}

									@Override
									public void cancel() {
									}
								});
					} else {
						// [0-9]* needs the whole untrimmed text to be digits, so surrounding
						// spaces fail here and never reach parseDouble, which takes digits of
						// any length.
						Pattern p = Pattern.compile("[0-9]*");
						Matcher m = p.matcher(publish_money_or_gift_lady_entry
								.getText().toString());
						if (m.matches()) {
							// With a limit of 1000, 500 passes both bounds, 1500 fails here and
							// 150 fails the 200 minimum; 200 and 1000 themselves are accepted.
							if (Double.parseDouble(publish_money_or_gift_lady_entry
									.getText().toString().trim()) <= lady_money_limit) {
								if (Double
										.parseDouble(publish_money_or_gift_lady_entry
												.getText().toString().trim()) >= 200) {
									if (date_type.equals("")) {
										CustomDialog.showRadioDialog(context,
												"请选择约会类型",
												new CustomDialog.DialogClickListener() {
													@Override
													public void confirm() {
													}

													@Override
													public void cancel() {
													}
												});
									} else {
										// Set before the post so that the handler's success branch
										// shows the published dialog.
										isPublishDate = true;
										// no invitee: publish an open date
										if (0L == invitee_id) {
											ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
											// The untrimmed text is sent; the pattern check has
											// already ensured it is digits only.
											params.add(new BasicNameValuePair(
													"payment",
													publish_money_or_gift_lady_entry
															.getText()
															.toString()));
											params.add(new BasicNameValuePair(
													"date_type", date_type));
											// Falls back to the stored address when no location is
											// stored.
											if (SimpleLoveApplication.getAppInstance()
													.getLocation() == null) {
												params.add(new BasicNameValuePair(
														"location",
														SimpleLoveApplication.getAppInstance()
																.getAddress()));
											} else {
												params.add(new BasicNameValuePair(
														"location",
														SimpleLoveApplication.getAppInstance()
																.getLocation()));
											}

											// A new HttpConnectionUtils is made per request, and
											// its reply is handled in handler.
											new HttpConnectionUtils(context,
													handler)
													.post("https://api.datingservice.example:9099/publish_money_dating",
															params);
										} else {
											ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
											params.add(new BasicNameValuePair(
													"payment",
													publish_money_or_gift_lady_entry
															.getText()
															.toString()));
											params.add(new BasicNameValuePair(
													"date_type", date_type));
											params.add(new BasicNameValuePair(
													"invitee", invitee_id + ""));
											if (SimpleLoveApplication.getAppInstance()
													.getLocation() == null) {
												params.add(new BasicNameValuePair(
														"location",
														SimpleLoveApplication.getAppInstance()
																.getAddress()));
											} else {
												params.add(new BasicNameValuePair(
														"location",
														SimpleLoveApplication.getAppInstance()
																.getLocation()));
											}
											// Same fields as the open-date post, plus invitee sent
											// as the decimal text of invitee_id.
											new HttpConnectionUtils(context,
													handler)
													.post("https://api.datingservice.example:9099/send_money_invitation",
															params);
										}
									}
								} else {
									CustomDialog.showRadioDialog(context,
											"礼金数额必须大于200",
											new CustomDialog.DialogClickListener() {
												@Override
												public void confirm() {
												}

												@Override
												public void cancel() {
												}
											});
								}
							} else {
								CustomDialog.showRadioDialog(context,
										"礼金超过了您的上限，请重新输入。",
										new CustomDialog.DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {
											}
										});
							}
						} else {
							CustomDialog.showRadioDialog(context, "礼金请输入数字",
									new CustomDialog.DialogClickListener() {
										@Override
										public void confirm() {
										}

										@Override
										public void cancel() {
										}
									});
						}
					}
				} else if (1 == present_type) {
					// Gift mode checks only that text is entered and a type is chosen; the gift
					// text goes out as payment with no format or limit check.
					if (publish_money_or_gift_lady_entry.getText().toString()
							.equals("")) {
						CustomDialog.showRadioDialog(context, "请输入您想要的礼物",
								new CustomDialog.DialogClickListener() {
									@Override
									public void confirm() {
									}

									@Override
									public void cancel() {
									}
								});
					} else if (date_type.equals("")) {
						CustomDialog.showRadioDialog(context, "请选择约会类型",
								new CustomDialog.DialogClickListener() {
									@Override
									public void confirm() {
									}

									@Override
									public void cancel() {
									}
								});
					} else {
						// Set before the gift post, as in money mode, so the success reply shows
						// the published dialog.
						isPublishDate = true;
						if (0L == invitee_id) {
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("payment",
									publish_money_or_gift_lady_entry.getText()
											.toString()));
							params.add(new BasicNameValuePair("date_type",
									date_type));

							if (SimpleLoveApplication.getAppInstance()
									.getLocation() == null) {
								params.add(new BasicNameValuePair("location",
										SimpleLoveApplication.getAppInstance()
												.getAddress()));
							} else {
								params.add(new BasicNameValuePair("location",
										SimpleLoveApplication.getAppInstance()
												.getLocation()));
							}
							new HttpConnectionUtils(context, handler)
									.post("https://api.datingservice.example:9099/publish_gift_dating",
											params);
						} else {
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("payment",
									publish_money_or_gift_lady_entry.getText()
											.toString()));
							params.add(new BasicNameValuePair("date_type",
									date_type));
							params.add(new BasicNameValuePair("invitee",
									invitee_id + ""));
							if (SimpleLoveApplication.getAppInstance()
									.getLocation() == null) {
								params.add(new BasicNameValuePair("location",
										SimpleLoveApplication.getAppInstance()
												.getAddress()));
							} else {
								params.add(new BasicNameValuePair("location",
										SimpleLoveApplication.getAppInstance()
												.getLocation()));
							}
							// The form fields match the open gift post plus invitee; only the
							// endpoint path differs.
							new HttpConnectionUtils(context, handler)
									.post("https://api.datingservice.example:9099/send_gift_invitation",
											params);
						}
					}
				}
			}
		});

		publish_date_lady_title = (TextView) findViewById(R.id.publish_date_lady_title);
		publish_date_lady_sub_title = (TextView) findViewById(R.id.publish_date_lady_sub_title);
		publish_money_or_gift_lady_tips = (TextView) findViewById(R.id.publish_money_or_gift_lady_tips);

		// Each mode has its own default title, replaced by the invitation title when a nickname
		// was passed. Only gift mode sets the tips text here; money mode gets it from
		// setLadyLimit.
		if (present_type == 0) {
			if (date_nickname.equals("")) {
				publish_date_lady_title
						.setText(R.string.publish_money_title);
			} else {
				publish_date_lady_title.setText("邀约" + date_nickname);
			}
			publish_date_lady_sub_title
					.setText(R.string.publish_money_sub_title);
			publish_money_or_gift_lady_entry
					.setHint(R.string.publish_money_edit_lady_hint);
		} else {
			if (date_nickname.equals("")) {
				publish_date_lady_title.setText(R.string.publish_gift_title);
			} else {
				publish_date_lady_title.setText("邀约" + date_nickname);
			}

			publish_date_lady_sub_title
					.setText(R.string.publish_gift_sub_title);
			publish_money_or_gift_lady_tips
					.setText(R.string.publish_money_lady_tips1);
			publish_money_or_gift_lady_entry
					.setHint(R.string.publish_gift_edit_lady_hint);
		}
	}

	private void doGetLadyLimit() {
		// The flag is set before the request so that the handler routes its next successful reply
		// to setLadyLimit.
		isGetLadyLimit = true;
		new HttpConnectionUtils(context, handler)
				.get("https://api.datingservice.example:9099/female_level_and_limit");
	}

	private String JsonTokener(String str) {
		// Removes a single leading U+FEFF; null and other text pass through unchanged.
		if (null != str && str.startsWith("\ufeff")) {
		      return str.substring(1);
		}
		return str;
	}

	private void setLadyLimit(JSONObject jobject) throws JSONException {
		// level codes: 21 non-member, 22 member, 23 video verified, 24 job verified
		if (21 == jobject.getInt("level")) {
			publish_money_or_gift_lady_tips.setText("您是非会员，礼金上限为"
					+ jobject.getInt("money_limit") + "简爱币");
		} else if (22 == jobject.getInt("level")) {
			publish_money_or_gift_lady_tips.setText("您是会员，礼金上限为"
					+ jobject.getInt("money_limit") + "简爱币");
		} else if (23 == jobject
				.getInt("level")) {
			publish_money_or_gift_lady_tips.setText("您已通过视频认证，礼金上限为"
					+ jobject.getInt("money_limit") + "简爱币");
		} else if (24 == jobject.getInt("level")) {
			publish_money_or_gift_lady_tips.setText("您已通过职业认证，礼金上限为"
					+ jobject.getInt("money_limit") + "简爱币");
		}
		// The limit is stored whatever the level. A missing level or money_limit throws before
		// this line, so the previous limit is kept.
		lady_money_limit = jobject.getInt("money_limit");
	}

	/**
	 * Every caller passes exactly one true, so the eight buttons act as a single-choice group.
	 */
	private void setBtnState(boolean eat, boolean films, boolean drink,
			boolean shopping, boolean sports, boolean ktv, boolean travel,
			boolean no_limit) {
		btn_date_type_lady_eat.setSelected(eat);
		btn_date_lady_films.setSelected(films);
		btn_date_type_lady_drink.setSelected(drink);
		btn_date_type_lady_shopping.setSelected(shopping);
		btn_date_type_lady_sports.setSelected(sports);
		btn_date_type_lady_ktv.setSelected(ktv);
		btn_date_type_lady_travel.setSelected(travel);
		btn_date_type_lady_no_limit.setSelected(no_limit);
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case selects its button, clears the others and stores the text that submit
			// sends as date_type; ids not listed change neither selection nor date_type.
			switch (v.getId()) {
			case R.id.publish_items_lady_eat:// 吃饭
				setBtnState(true, false, false, false, false, false, false,
						false);
				date_type = "吃饭";
				break;
			case R.id.publish_items_lady_films:// 看电影
				setBtnState(false, true, false, false, false, false, false,
						false);
				date_type = "看电影";
				break;
			case R.id.publish_items_lady_drink:// 喝一杯
				setBtnState(false, false, true, false, false, false, false,
						false);
				date_type = "喝一杯";
				break;
			case R.id.publish_items_lady_shopping:// 购物
				setBtnState(false, false, false, true, false, false, false,
						false);
				date_type = "购物";
				break;
			case R.id.publish_items_lady_sports:// 运动
				setBtnState(false, false, false, false, true, false, false,
						false);
				date_type = "运动";
				break;
			case R.id.publish_items_lady_ktv:// 唱歌
				setBtnState(false, false, false, false, false, true, false,
						false);
				date_type = "K歌";
				break;
			case R.id.publish_items_lady_travel:// 旅行
				setBtnState(false, false, false, false, false, false, true,
						false);
				date_type = "旅行";
				break;
			case R.id.publish_items_lady_no_limit:// 不限
				setBtnState(false, false, false, false, false, false, false,
						true);
				date_type = "不限";
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The back key closes the screen the same way as the return button.
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_money_lady_return:
			exit();
			break;
		default:
			break;
		}
	}

	private void exit() {
		// overridePendingTransition called right after finish sets the slide right closing
		// animation.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
