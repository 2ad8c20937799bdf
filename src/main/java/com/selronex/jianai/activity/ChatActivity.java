/*
 * Shows one conversation and lets the user send messages. Chat state comes from AChatActivity: the
 * nickname, the complaint flags, getMessages, sendMessage, addNewMessage and closeInput. onCreate
 * calls init, which sizes the bars, wires the listeners and builds an adapter over getMessages().
 * onResume and refreshMessage swap in a new message list and scroll to its end. A pull-to-refresh
 * asks addNewMessage for an older page, then keeps the view near where the user was. Touching the
 * list hides the soft keyboard. Touching the input field shows it.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.model.IMMessage;
import com.selronex.jianai.util.ActivityFragmentCallBackS;
import com.selronex.jianai.view.ChatMsgListView;

import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class ChatActivity extends AChatActivity implements View.OnClickListener, View.OnTouchListener, ChatMsgListView.IXListViewListener {
	
	
	private Button btn_return;
	private Button btn_send;
	private TextView tv_nickname;
	private ChatMsgListView list_chat;
	private EditText chat_content;
	private LinearLayout bottom_layout;
	private RelativeLayout chat_tab_layout;
	
	// Page number passed to addNewMessage. It starts at 2 and goes up only when a page was
	// actually added.
	private int msg_list_index = 2; // 刷新次数
	// Counts successful history loads, so refreshListByCheckHistroy can work out how far down the
	// grown list the user was.
	private int refresh_index = 0;
	private MessageListAdapter adapter;
	private InputMethodManager mInputMethodManager;
	private ActivityFragmentCallBackS mBridge;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mBridge = ActivityFragmentCallBackS.getInstance();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 设置图标layout
		chat_tab_layout = (RelativeLayout) findViewById(R.id.chat_tab_layout);
		// The title bar is full width and 6.8% of screen height, truncated to int: on a
		// 1920-pixel-high screen, 1920 * 0.068 = 130.56, giving 130.
		LinearLayout.LayoutParams chat_tab_layout_params = new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f));
		chat_tab_layout.setLayoutParams(chat_tab_layout_params);
		
		// 输入layout
		bottom_layout = (LinearLayout) findViewById(R.id.chat_bottom_layout);
		// The input bar is 8% of screen height, pinned to the bottom of its FrameLayout: 1920 *
		// 0.08 = 153.6, giving 153.
		FrameLayout.LayoutParams bottom_layout_params = new FrameLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(),(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.08f));
		bottom_layout_params.gravity = Gravity.BOTTOM;
		bottom_layout.setLayoutParams(bottom_layout_params);
		
		// 返回
		btn_return = (Button) findViewById(R.id.chat_return);
		btn_return.setOnClickListener(this);
		
		// 昵称
		tv_nickname = (TextView) findViewById(R.id.chat_nickname);
		tv_nickname.setText(to_nickname);
		
		// 消息列表
		list_chat = (ChatMsgListView) findViewById(R.id.chat_list);
		list_chat.setOnTouchListener(this);
		list_chat.setPullLoadEnable(false);
		list_chat.setXListViewListener(this);
		list_chat.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		adapter = new MessageListAdapter(this, getMessages(), list_chat);
		list_chat.setAdapter(adapter);
		
		chat_content = (EditText) findViewById(R.id.chat_content);
		chat_content.setOnTouchListener(this);
		// In complaint mode the field is prefilled with a red complaint header naming
		// complain_who, which the user then types after.
		if (isComplain) { // 是否为投诉
			chat_content.setText("投诉  [" + complain_who + "] :");
			chat_content.setTextColor(context.getResources().getColor(R.color.red));
		}
		btn_send = (Button) findViewById(R.id.chat_sendbtn);
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = chat_content.getText().toString();
				// Only an exactly empty string is refused. Whitespace-only text is sent.
				if("".equals(message)){
					Toast.makeText(ChatActivity.this, "信息不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The field is cleared only after sendMessage returns. If it throws, the text
					// is put back so it is not lost. The keyboard closes either way.
					try {
						sendMessage(message);
						chat_content.setText("");
					} catch (Exception e) {
						showToast("信息发送失败");
						chat_content.setText(message);
					}
					closeInput();
				}
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_return:
			exit();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}
	
	// The bridge callback runs before finish(). The slide transition is set after finish() so it
	// applies to this close.
	private void exit() {
		mBridge.invokeMethod();
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	private class MessageListAdapter extends BaseAdapter {
		private Context context;
		private List<IMMessage> items; // 消息内容
		private ListView adapterList;
		private LayoutInflater inflater;

		public MessageListAdapter(Context context, List<IMMessage> items, ListView adapterList) {
			this.context = context;
			this.items = items;
			this.adapterList = adapterList;
		}
		
		public void refreshList(List<IMMessage> items) {
			this.items = items;
			this.notifyDataSetChanged();
			// Scrolls to the newest message, which is the last index. With an empty list this
			// passes -1.
			adapterList.setSelection(items.size()-1); // 设置position
		}
		
		public void refreshListByCheckHistroy(List<IMMessage> items){
			// The selection below assumes pages of 30 messages. After the first load
			// (refresh_index 1), 60 items give 60 - 29 = 31. After the second (refresh_index 2),
			// 90 items give 90 - 59 = 31. Either way the view stays at the row that was on top
			// before the older messages were prepended.
			refresh_index++;
			this.items = items;
			this.notifyDataSetChanged();
			adapterList.setSelection(items.size() -  (refresh_index * 30 - 1)); // 设置position
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh row is inflated on every call from the incoming or outgoing layout, chosen
			// by message type. The recycled view is not reused.
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			IMMessage message = items.get(position);
			View row;
			if (message.getMsgType() == IMMessage.RECEIVED) { // 表示这条消息是收到的消息 
				row = inflater.inflate(R.layout.formclient_chat_in, null);
			} else {
				row = inflater.inflate(R.layout.formclient_chat_out, null);
			}
			TextView dateView = (TextView) row.findViewById(R.id.formclient_row_date);
			TextView msgView = (TextView) row.findViewById(R.id.formclient_row_msg);
			// The time string must contain at least one space. Only its first two space-separated
			// parts are shown, so "a b c" displays as "a b".
			dateView.setText(message.getTime().split(" ")[0]+" "+ message.getTime().split(" ")[1]);
			msgView.setText(message.getContent());
			return row;
		}
	}
	
	@Override
	protected void receiveNewMessage(IMMessage newMessage) {
		
	}

	@Override
	protected void refreshMessage(List<IMMessage> datas) {
		adapter.refreshList(datas);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		adapter.refreshList(getMessages());
	}

	@SuppressWarnings("deprecation")
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.chat_list:
			mInputMethodManager.hideSoftInputFromWindow(chat_content.getWindowToken(), 0);
			break;
		case R.id.chat_content:
			// 获得焦点,弹出输入法
			mInputMethodManager.showSoftInput(chat_content, 0);
			break;
		}
		// Returning false lets the list still scroll and the field still take focus after the
		// keyboard call.
		return false;
	}

	@Override
	public void onRefresh() {
		// The history adapter refresh and the page increment happen together, so refresh_index and
		// msg_list_index advance in step. stopRefresh runs whether or not anything loaded.
		if(addNewMessage(msg_list_index)){ // addNewMessage 执行结果为新消息存在返回 true,否则返回 false
			adapter.refreshListByCheckHistroy(getMessages());
			msg_list_index++;
		}
		list_chat.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public Context getContext() {
		return null;
	}

}
