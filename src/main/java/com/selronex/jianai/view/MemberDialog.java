/*
 * Shows a dialog of actions on one other member and turns each tap into an HTTP call or a new
 * screen. The button listeners built in initView either start requests through HttpConnectionUtils
 * or open chat directly. Every successful reply returns to the single handler, which tells replies
 * apart by the JSON key they carry and chains the next request or screen. invite_type is written
 * by the invite buttons before their request and read when the reply arrives, so it ties a tap to
 * its answer. The context must be an Activity, because the handler and the chat helpers cast it to
 * set transitions.
 */
package com.selronex.jianai.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ChatActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.activity.PublishDateMoneyOrGiftLadyActivity;
import com.selronex.jianai.activity.PublishDateMoneyOrGiftManActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.XmppUser;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MemberDialog {

	private static final String TAG = "MemberDialog";
	
	// what code of the delayed message that opens the homepage; it shares one switch with
	// HttpConnectionUtils.DID_SUCCEED, so the two values must differ or the switch will not
	// compile.
	private static final int ENTER_ACTIVITY = 5;
	
	private Context context;		
	private View view;
	private Dialog dlg;

	// 1 shows only the two invite buttons and close, and 2 shows every button; any other value
	// leaves the layout's own visibility and no title text.
	private int dlg_type;
	private TextView member_nickname;
	private TextView member_check_homepage;
	private TextView member_invite_money_date;
	private TextView member_invite_gift_date;
	private TextView member_complain;
	private TextView close;
	
	private TextView selector_line_1;
	private TextView selector_line_2;
	
	private String nickname;
	private long invitee_id;
	// 0 after the money-date button and 1 after the gift-date button; a second tap before the
	// pairing reply arrives changes which price gets requested.
	private int invite_type;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage (Message msg)
		{			
			switch (msg.what)
			{
				case ENTER_ACTIVITY:
				{
					// Fires 500 ms after the access POST whether or not that POST has answered;
					// the member id was stored on the application object just before.
					Intent intent = new Intent(context,MyHomePageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("from_where", 2);
					intent.putExtras(bundle);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					MobclickAgent.onEvent(context, "PagePersonalPageOther");	
					break;
				}
				
				case HttpConnectionUtils.DID_SUCCEED:
					// Strips a leading byte-order mark so the parse below does not fail on it.
					String response = JsonTokener((String) msg.obj);
					Log.i(TAG,response);
					JSONObject jObject;
					try {
						// A null or empty reply becomes an empty string, which makes JSONObject
						// throw; the catch only prints the trace, so the dialog then stays open.
						jObject = new JSONObject(response == null ? "" : response.trim());
						// Closed once per parsed reply, before any follow-up screen or price
						// dialog opens.
						if (dlg.isShowing())
							dlg.dismiss();
						
						// A reply is handled by the first key found, checked in the order
						// isPaired, coins, msg.
						if (jObject.has("isPaired"))
						{
							// Not paired: ask the server for the invite price, with the query
							// chosen by invite_type and the user's gender.
							if (0 == jObject.getInt("isPaired"))
							{
								if (0 == invite_type)
								{
									// Male users send the invitee id with datingType 1 for a money
									// date; other users send only a different action value.
									if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
									{
										new HttpConnectionUtils(context,handler).get("https://api.lovesite.example:9099/get_consume_coins?xid=" + invitee_id + "&datingType=1&action=30");
									}
									else
									{
										new HttpConnectionUtils(context,handler).get("https://api.lovesite.example:9099/get_consume_coins?action=30000");
									}
								}
								else if (1 == invite_type)
								{
									if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
									{
										// Same as the money case but with datingType 2 for a gift
										// date.
										new HttpConnectionUtils(context,handler).get("https://api.lovesite.example:9099/get_consume_coins?xid=" + invitee_id + "&datingType=2&action=30");
									}
									else
									{
										new HttpConnectionUtils(context,handler).get("https://api.lovesite.example:9099/get_consume_coins?action=30000");
									}
								}
							}
							else if (1 == jObject.getInt("isPaired"))
							{
								// Already paired: go straight to chat instead of asking for a
								// price.
								doEnterChat();
							}
							
						}
						else if (jObject.has("coins"))
						{
							
							// final so the confirm callbacks below can capture it.
							final int date_cost = jObject.getInt("coins");
							//发起约会
							if (date_cost == 0)
							{
								// At cost 0, male users still confirm through a dialog, while
								// other users open the lady publish screen at once.
								if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
								{
									String text = "您需要支付" + jObject.getInt("coins") + "简爱币邀请约会，如果邀约被拒绝，金币将会被退还。";
									
									// Nothing starts until the user confirms; cancel does nothing,
									// and the member dialog is already closed.
									CustomDialog.showSelectDialog(context, text, new CustomDialog.DialogClickListener() {
										
										@Override
										public void confirm() {
											Intent intent = new Intent(context,PublishDateMoneyOrGiftManActivity.class);
											Bundle bundle = new Bundle();
											bundle.putInt("Type", invite_type);
											bundle.putLong("Uid", invitee_id);
											bundle.putString("NickName", nickname);
											bundle.putInt("DateCost", date_cost);
											intent.putExtras(bundle);
											context.startActivity(intent);
										}

										@Override
										public void cancel() {
										}
									});
								}
								else
								{
									// No DateCost extra on this path, unlike the paid paths.
									Intent intent = new Intent(context,PublishDateMoneyOrGiftLadyActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("Type", invite_type);
									bundle.putLong("Uid", invitee_id);
									bundle.putString("NickName", nickname);
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							}
							else
							{
								// Non-zero cost: every user confirms first. For example, coins 20
								// puts 20 in the prompt and passes DateCost 20.
								if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
								{
									String text = "您需要支付" + jObject.getInt("coins") + "简爱币邀请约会，如果邀约被拒绝，金币将会被退还。";
									
									CustomDialog.showSelectDialog(context, text, new CustomDialog.DialogClickListener() {
										
										@Override
										public void confirm() {
											Intent intent = new Intent(context,PublishDateMoneyOrGiftManActivity.class);
											Bundle bundle = new Bundle();
											bundle.putInt("Type", invite_type);
											bundle.putLong("Uid", invitee_id);
											bundle.putString("NickName", nickname);
											bundle.putInt("DateCost", date_cost);
											intent.putExtras(bundle);
											context.startActivity(intent);
										}

										@Override
										public void cancel() {
										}
									});
								}
								else
								{
									String text = "您需要支付" + jObject.getInt("coins") + "简爱币邀请约会，如果邀约被拒绝，金币将会被退还。";
									
									CustomDialog.showSelectDialog(context, text, new CustomDialog.DialogClickListener() {
										
										@Override
										public void confirm() {
											Intent intent = new Intent(context,PublishDateMoneyOrGiftLadyActivity.class);
											Bundle bundle = new Bundle();
											bundle.putInt("Type", invite_type);
											bundle.putLong("Uid", invitee_id);
											bundle.putString("NickName", nickname);
											bundle.putInt("DateCost", date_cost);
											// Only the non-male paid path adds needBack2MainPage.
											bundle.putBoolean("needBack2MainPage", true);
											intent.putExtras(bundle);
											context.startActivity(intent);
										}

										@Override
										public void cancel() {
										}
									});									
								}
							}
							
						}
						else if (jObject.has("msg"))
						{
							
							// A msg reply is read but leads to no action for either value.
							if ("success".equals(jObject.getString("msg")))
							{
							}
							else if ("fail".equals(jObject.getString("msg")))
							{
								
							}
							
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					break;
			}
		}
	};
	
	// Inflates the layout and wires every button at once; nothing appears until show() is called.
	public MemberDialog(Context context,String nickname,long invitee_id,int dlg_type)
	{
		this.context = context;
		this.nickname = nickname;
		this.invitee_id = invitee_id;
		this.dlg_type = dlg_type;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_member_action_main, null);	
    	initView();
	}
	
	private void initView()
	{
		dlg = new Dialog(this.context, R.style.dialog_dim);
		dlg.setCanceledOnTouchOutside(false);
        // Each row is 80% of screen width and 8% of its height, e.g. 1080x1920 gives 864x153
        // pixels after int truncation.
        LinearLayout.LayoutParams member_main_layout_sub_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.8f),(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.08f));
        
        member_nickname = (TextView)view.findViewById(R.id.member_nickname);
        member_nickname.setLayoutParams(member_main_layout_sub_params);
        
        if (1 == dlg_type)
        {
        	member_nickname.setText("请选择邀约类型");
        }
        else if (2 == dlg_type)
        {
        	member_nickname.setText("您想对"+nickname);
        }
        
        member_check_homepage = (TextView)view.findViewById(R.id.member_check_homepage);
        member_check_homepage.setLayoutParams(member_main_layout_sub_params);
        member_check_homepage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				// srcId is the member being viewed and dstId the current user; the reply comes
				// back to the same handler.
				param.add(new BasicNameValuePair("srcId", "" + invitee_id ));
				param.add(new BasicNameValuePair("dstId", SimpleLoveApplication.getAppInstance().getUid()));
				new HttpConnectionUtils(context,handler).post("https://api.lovesite.example:9099/access",param);
				SimpleLoveApplication.getAppInstance().setOppositeMemberId(invitee_id);
				// The homepage opens from the handler after a fixed 500 ms, not when the POST
				// returns.
				handler.sendEmptyMessageDelayed(ENTER_ACTIVITY, 500);
				
			}
		});
        
        member_invite_money_date = (TextView)view.findViewById(R.id.member_invite_money_date);
        member_invite_money_date.setLayoutParams(member_main_layout_sub_params);
        member_invite_money_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				invite_type = 0;
				// invite_type is set first so the handler knows which price to ask for when this
				// reply arrives.
				new HttpConnectionUtils(context,handler).get("https://api.lovesite.example:9099/is_paired?uid=" + invitee_id);
				
			}
		});
        
        member_invite_gift_date = (TextView)view.findViewById(R.id.member_invite_gift_date);
        member_invite_gift_date.setLayoutParams(member_main_layout_sub_params);
        member_invite_gift_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				invite_type = 1;
				new HttpConnectionUtils(context,handler).get("https://api.lovesite.example:9099/is_paired?uid=" + invitee_id);
			}
		});
        
        member_complain = (TextView)view.findViewById(R.id.member_complain);
        member_complain.setLayoutParams(member_main_layout_sub_params);
        member_complain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A complaint opens chat directly, with no HTTP call.
				doEnterChatWithComplain();
			}
		});
        
        close = (TextView)view.findViewById(R.id.close);
        close.setLayoutParams(member_main_layout_sub_params);
        close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowing())
					dismiss();
			}
		});
        
        selector_line_1 = (TextView)view.findViewById(R.id.member_check_line_1);
        selector_line_2 = (TextView)view.findViewById(R.id.member_check_line_2);
        
        // Type 1 hides the homepage and complaint rows with their divider lines, leaving only the
        // invites and close.
        if (1 == dlg_type)
        {
        	member_check_homepage.setVisibility(View.GONE);
        	selector_line_1.setVisibility(View.GONE);
        	member_invite_money_date.setVisibility(View.VISIBLE);
        	member_invite_gift_date.setVisibility(View.VISIBLE);
        	member_complain.setVisibility(View.GONE);
        	selector_line_2.setVisibility(View.GONE);
        	close.setVisibility(View.VISIBLE);
        }
        else if (2 == dlg_type)
        {
        	member_check_homepage.setVisibility(View.VISIBLE);
        	selector_line_1.setVisibility(View.VISIBLE);
        	member_invite_money_date.setVisibility(View.VISIBLE);
        	member_invite_gift_date.setVisibility(View.VISIBLE);
        	member_complain.setVisibility(View.VISIBLE);
        	selector_line_2.setVisibility(View.VISIBLE);
        	close.setVisibility(View.VISIBLE);
        }
        
        // Content is attached after all views are configured on the same inflated view.
        dlg.getWindow().setContentView(view);
	}
	
	
	public boolean isShowing()
	{
		return dlg.isShowing();
	}
	
	public void show()
	{
		dlg.show();
	}
	
	public void dismiss()
	{
		dlg.dismiss();
	}
	
	// Returns the string without one leading U+FEFF; null and strings without a BOM come back
	// unchanged.
	private String JsonTokener(String str)
	{
		if (str != null && str.startsWith("\uFEFF")) {
            str = str.substring(1); // 去除BOM
        }
		return str;
	}
	
	private void doEnterChat()
	{
		// The chat target is the invitee id followed by the member suffix, e.g. id 42 becomes "42"
		// plus Const.HTTP_XMPP_MEMBER_SUFFIX.
		XmppUser m = new XmppUser();
		m.setJID(invitee_id + Const.HTTP_XMPP_MEMBER_SUFFIX);
		Intent intent = new Intent(context,ChatActivity.class);			
		intent.putExtra("to", m.getJID());			
		intent.putExtra("nickname", nickname);
		// isComplain false and an empty complainWho mark a plain chat; the handler has already
		// dismissed the dialog.
		intent.putExtra("isComplain", false);
		intent.putExtra("complainWho", "");
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		MobclickAgent.onEvent(context, "PageChat");
	}
	
	private void doEnterChatWithComplain()
	{
		// Dismisses first, because this path is reached straight from a click rather than through
		// the handler.
		if (dlg.isShowing())
			dlg.dismiss();
		
		Intent intent = new Intent(context,ChatActivity.class);			
		// Targets the server account under a support nickname and passes the member's nickname as
		// complainWho.
		intent.putExtra("to", Const.JIANAI_SERVER + Const.HTTP_XMPP_MEMBER_SUFFIX);			
		intent.putExtra("nickname", "简爱客服");
		intent.putExtra("isComplain", true);
		intent.putExtra("complainWho", nickname);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		MobclickAgent.onEvent(context, "PageChat");
	}
}
