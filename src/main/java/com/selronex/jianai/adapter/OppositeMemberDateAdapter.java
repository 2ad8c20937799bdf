/*
 * Lists another member's datings and drives the apply flow from each row's apply button. A click
 * stores the row in current_position, sets isGetPairedState, and asks the server whether the
 * viewer and the dating's creator are paired. Every request, whether from a click or from a later
 * dialog, reports back to the one shared handler. The handler parses each JSON reply and picks its
 * step by the keys present: messages show dialogs, a coins quote asks for payment before posting
 * the application, an applyingId marks the row applied, and a paired answer either opens chat or
 * offers to apply.
 */
package com.selronex.jianai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ChatActivity;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.OppositePageDateInfo;
import com.selronex.jianai.beans.XmppUser;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对方资料适配器
 */
@SuppressLint("HandlerLeak") 
public class OppositeMemberDateAdapter extends BaseAdapter{
	private ArrayList<OppositePageDateInfo> dateList;
	private Context context;
	private int layout_version;
	/**
	 * Set in onClick and read by every later handler step and dialog. A second click before the
	 * replies arrive redirects them all to the new row.
	 */
	private int current_position;//当前位置
	/**
	 * Set on each click and cleared when an isPaired reply is handled. Only a reply to a click's
	 * pairing query therefore opens chat or the apply dialog.
	 */
	private boolean isGetPairedState = false; 
	/**
	  * 实例化
	  * 
	  * @param context	程序上下文
	  * @param dateList 约会列表数据信息
	  */
	public OppositeMemberDateAdapter(Context context, ArrayList<OppositePageDateInfo> dateList, int layout_version) {
		this.context = context;
		this.dateList = dateList;
		this.layout_version = layout_version;
	}
	
	/**
	  * 设置约会列表信息
	  * 
	  * @param dateList 约会列表数据信息
	  */
	public void setDate(ArrayList<OppositePageDateInfo> dateList){
		this.dateList = dateList;
	}
	
	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder viewHolder;
		if(convertView == null){
			// layout_version must be 0 or 1, and both layouts must hold the four ids looked up
			// below, including the apply button.
			if(layout_version == 0) convertView = View.inflate(context, R.layout.opposite_page_date_item, null);
			else if(1 == layout_version) convertView = View.inflate(context, R.layout.opposite_page_date_item_1, null);
			
			viewHolder = new ViewHolder();
			viewHolder.date_icon = (ImageView) convertView.findViewById(R.id.my_page_date_item_poster);
			viewHolder.date_content = (TextView) convertView.findViewById(R.id.my_page_date_content);
			viewHolder.date_brief = (TextView) convertView.findViewById(R.id.my_page_date_brief);
			viewHolder.date_apply = (TextView) convertView.findViewById(R.id.date_apply);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(1 == dateList.get(position).getDatingType())//金币约会
			viewHolder.date_icon.setImageResource(R.drawable.money_icon);
		else if(2 == dateList.get(position).getDatingType())//礼品约会
			viewHolder.date_icon.setImageResource(R.drawable.present_icon);
		
		viewHolder.date_content.setText(dateList.get(position).getDating());
		// The creation time comes first and the location second, the reverse of the order in
		// MyPageDateAdapter.
		viewHolder.date_brief.setText(dateList.get(position).getCreatedAt() + "        " + dateList.get(position).getLocation());
		
		// A new listener is set on every bind, so a recycled row's button carries this row's
		// position and not the position it was first made for.
		viewHolder.date_apply.setOnClickListener(new OnItemChildClickListener(position));
		return convertView;
	}

	class ViewHolder{
		ImageView date_icon;			//约会图标	
		TextView  date_content;			//约会内容
		TextView date_brief;			//约会概述
		TextView date_apply;			//约会申请按钮
	}
	
	/**
	 * Captures the position at bind time. The click copies it into the shared current_position
	 * because the handler has no other way to know which row a reply belongs to.
	 */
	private class OnItemChildClickListener implements View.OnClickListener {  
		private int position;  
		
		public OnItemChildClickListener(int position){
			this.position = position;  
		}
		
		public void onClick(View v) { 
			current_position = position;
			//先判断对方和自己是否配对
			isGetPairedState = true;
			HttpConnectionUtils client = new HttpConnectionUtils(context,handler);
			// The query carries the creator's uid. The reply comes back to handler, which reads
			// msg.what and, on success, takes the body as a String from msg.obj.
			client.get("https://api.datingsvc.example:9099/is_paired?uid=" + dateList.get(position).getCreateBy());
		}
	}
	
	/**
	 * One handler serves every request this adapter sends. It tells replies apart only by the JSON
	 * keys present, checked in this order: msg, coins, applyingId, isPaired.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
		    	case HttpConnectionUtils.DID_ERROR:
		    		// Any request failure shows the same notice, and both dialog buttons just
		    		// close it.
		    		if(null != context)
		    			CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new DialogClickListener(){
							@Override
							public void confirm() {							
							}
							@Override
							public void cancel() {
							}	    			
		    			});
		    		break;
            	case HttpConnectionUtils.DID_SUCCEED:
            		// A leading byte-order mark is removed first, because JSONObject would reject
            		// text that does not start with a brace. A parse failure ends in the catch
            		// below, which only prints the stack trace.
            		String response = JsonTokener((String) msg.obj);
            		Log.i("OppositeMemberDateAdapter", response);
            		try {
            			JSONObject jObject = new JSONObject(response == null ? "" : response.trim());
            			if(jObject.has("msg")){
            				if("fail".equals(jObject.getString("msg"))){
            					
            				}else if("Not enough coins".equals(jObject.getString("msg"))){//金币不足
	            				CustomDialog.showSelectDialog(context, "您的简爱币余额不足,去充值吗?", new DialogClickListener(){
		    						@Override
		    						public void confirm() {
		    							Intent intent = new Intent(context,ReChargeActivity.class);
		    				  			context.startActivity(intent);
		    				  			((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		    							MobclickAgent.onEvent(context, "PageRecharge");
		    						}
		    						@Override
		    						public void cancel() {
		    						}	    			
		    			       });
            				}else if("Incorrect uid".equals(jObject.getString("msg"))){//用户id错误
            					CustomDialog.showRadioDialog(context, "您的账户异常,请重新登陆", new DialogClickListener(){
    								@Override
    								public void confirm() {						
    								}
    								@Override
    								public void cancel() {
    								}	    			
    			    			});
            				}else if("Dating nonexist".equals(jObject.getString("msg"))){//约会已删除
            					CustomDialog.showRadioDialog(context, "对方已取消此约会", new DialogClickListener(){
    								@Override
    								public void confirm() {						
    								}
    								@Override
    								public void cancel() {
    								}	    			
    			    			});
            				}
            			}else if(jObject.has("coins")){//查看金币数量是否足够执行后续操作
	            			CustomDialog.showSelectDialog(context, "您需要支付" + jObject.getInt("coins") + "简爱币来进行后续操作,继续吗?", new DialogClickListener(){
	    						@Override
	    						public void confirm() {
	    							if(1 == dateList.get(current_position).getDatingType()){
				    					List<NameValuePair> params = new ArrayList<NameValuePair>();
				    					params.add(new BasicNameValuePair("dating_id", "" + dateList.get(current_position).getDatingId()));
				    					HttpConnectionUtils client = new HttpConnectionUtils(context,handler);
				    					client.post("https://api.datingsvc.example:9099/apply_money_dating", params);
				    				}else if(2 == dateList.get(current_position).getDatingType()){
				    					List<NameValuePair> params = new ArrayList<NameValuePair>();
				    					params.add(new BasicNameValuePair("dating_id", "" + dateList.get(current_position).getDatingId()));
				    					HttpConnectionUtils client = new HttpConnectionUtils(context,handler);
				    					client.post("https://api.datingsvc.example:9099/apply_gift_dating", params);
				    				}
	    						}
	    						@Override
	    						public void cancel() {
	    						}	    			
	    			        });
            			}else if(jObject.has("applyingId")){//1、金币报名申请成功请等待对方审核并通知    2、钻石礼物报名申请成功请等待对方审核并通知
            				// Marks the row as applied (status 1) and keeps the returned id. A
            				// later apply attempt on the same row then shows the waiting notice
            				// instead of sending again.
            				dateList.get(current_position).setApplyStatus(1);
            				dateList.get(current_position).setApplyingId(jObject.getLong("applyingId"));
            				CustomDialog.showRadioDialog(context, "报名成功,请耐心等待对方处理", new DialogClickListener(){
								@Override
								public void confirm() {							
								}
								@Override
								public void cancel() {
								}	    			
		    			    });
            			}else if(jObject.has("isPaired") && isGetPairedState){//查看是否配对成功
            				isGetPairedState = false;
            				if(1 == jObject.getInt("isPaired")){//配对成功,启动会话界面
            					XmppUser xmppContact = new XmppUser();
            					// The chat target is the creator's uid with the XMPP member suffix
            					// appended. The nickname comes from the application's stored
            					// opposite member, not from the row.
            					xmppContact.setJID(dateList.get(current_position).getCreateBy() + Const.HTTP_XMPP_MEMBER_SUFFIX);
	            				Intent intent = new Intent(context,ChatActivity.class);
	            				intent.putExtra("to",xmppContact.getJID());
	            				intent.putExtra("nickname", SimpleLoveApplication.getAppInstance().getOppositeMemberNickname());
	            				intent.putExtra("isComplain", false);
	            				intent.putExtra("complainWho", "");
	            				context.startActivity(intent);
	            				((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	            				MobclickAgent.onEvent(context, "PageChat");
            				}else if(0 == jObject.getInt("isPaired")){//未配对,显示弹框确定是否报名
            					CustomDialog.showSelectDialog(context, "您确定报名吗?", new DialogClickListener(){
    	    						@Override
    	    						public void confirm() {
    	    							// Status 0 proceeds, status 1 repeats the waiting notice,
    	    							// and any other value does nothing.
    	    							if(0 == dateList.get(current_position).getApplyStatus()){//0-未提交报名 1-已提交报名
    	    								// Male members first request the coin price for this
    	    								// creator, dating type and apply action, so their
    	    								// application goes through the coins branch above.
    	    								// Other members post the application straight away.
    	    								if(SimpleLoveApplication.getAppInstance().getGender().equals("男")){//男报名收费
    	    									if(1 == dateList.get(current_position).getDatingType()){//金币约会报名
    	    									}
    	    									HttpConnectionUtils client = new HttpConnectionUtils(context,handler);
    	    									client.get("https://api.datingsvc.example:9099/get_consume_coins?xid=" + dateList.get(current_position).getCreateBy() + "&datingType=" + dateList.get(current_position).getDatingType() + "&action=" + Const.HTTP_ACTION_APPLY_DATE);
    	    								}else {//女报名不收费 
	    	    								if(1 == dateList.get(current_position).getDatingType()){//金币约会
	    	    									List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	    									params.add(new BasicNameValuePair("dating_id", "" + dateList.get(current_position).getDatingId()));
	    	    				        			HttpConnectionUtils client = new HttpConnectionUtils(context,handler);
	    	    				        			client.post("https://api.datingsvc.example:9099/apply_money_dating", params);
	    	    			       				}else {//钻石礼物约会
	    	    			       					List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	    									params.add(new BasicNameValuePair("dating_id", "" + dateList.get(current_position).getDatingId()));
	    	    				        			HttpConnectionUtils client = new HttpConnectionUtils(context,handler);
	    	    				        			client.post("https://api.datingsvc.example:9099/apply_gift_dating", params);
	    	    			       				}
    	    								}
    	    							}else if(1 == dateList.get(current_position).getApplyStatus()){//0-未提交报名 1-已提交报名
    	    								CustomDialog.showRadioDialog(context, "您已报名此约会,请耐心等待对方处理", new DialogClickListener(){
    	    									@Override
    	    									public void confirm() {							
    	    									}
    	    									@Override
    	    									public void cancel() {
    	    									}	    			
    	    			    			    });
    	    							}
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
	    };
	};
	
	//去掉响应开头的BOM
	private String JsonTokener(String in) {
		if (in != null && in.startsWith("\ufeff")) in = in.substring(1);
		return in;
	}
}
