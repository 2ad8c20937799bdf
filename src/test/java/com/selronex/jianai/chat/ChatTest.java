/*
 * Drives the logged-in app against a running XMPP server in Robolectric with a paused main looper,
 * using plain Client connections as the other side of each chat. Each test creates members through
 * Phone, pairs them where the chat needs it, and logs one in with ChatTestSupport.login. It then
 * steps the app with clicks, lifecycle calls and broadcasts, and waits through Phone.idleUntil for
 * results that arrive on network threads. Clients opened through client are closed in tearDown
 * before ChatTestSupport.tearDown ends the app's services and connection.
 */
package com.selronex.jianai.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ChatActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.SettingActivity;
import com.selronex.jianai.chat.ChatTestSupport.Client;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.model.IMMessage;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;
import com.selronex.jianai.util.XmppConnectionManager;
import com.selronex.jianai.view.MemberDialog;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Chat (issue 12): the app logged in to prosody through MainActivity, its IM services, ChatActivity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTest {

	private Application app;
	/**
	 * Every Client a test opens, so tearDown can close them even after a failed assertion.
	 */
	private final List<Client> clients = new ArrayList<Client>();

	@Before
	public void setUp() throws Exception {
		app = ChatTestSupport.setUp();
	}

	@After
	public void tearDown() throws Exception {
		// ChatTestSupport.tearDown does not stop the server; setUp runs its start script again
		// before each test.
		for (Client c : clients) {
			c.close();
		}
		ChatTestSupport.tearDown();
	}

	private Client client(String username) throws Exception {
		Client c = new Client(username);
		clients.add(c);
		return c;
	}

	/** The chat screen that the app starts next, run as the system runs it. */
	private ActivityController<ChatActivity> nextChat() {
		// Takes the next intent the app asked to start and checks that it targets ChatActivity, so
		// a wrong screen fails here; setup then creates, starts and resumes the activity with that
		// intent.
		Intent started = Phone.started();
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ChatActivity.class, started).setup();
	}

	private static List<String> shown(ChatActivity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_list)).getAdapter();
		// The chat list carries a header, so its adapter is a HeaderViewListAdapter, and the
		// messages are read from the adapter it wraps, in display order.
		adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((IMMessage) adapter.getItem(i)).getContent());
		}
		return texts;
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_content)).setText(text);
		chat.findViewById(R.id.chat_sendbtn).performClick();
	}

	/** Opens the card's dialog (MemberDialog, every row) and taps one of its rows. */
	private static void tapCardRow(MainActivity main, Member member, int row) {
		new MemberDialog(main, member.nickname, member.uid, 2).show();
		// getLatestDialog is the MemberDialog shown on the line before.
		ShadowDialog.getLatestDialog().findViewById(row).performClick();
	}

	@Test
	public void pairedMembersChatWithEachOther() throws Exception {
		Member him = Phone.member("聊", "1");
		Member her = Phone.member("聊", "2");
		ChatTestSupport.pair(him, her);
		MainActivity main = ChatTestSupport.login(her);
		Client hisPhone = client(String.valueOf(him.uid));
		// Her full JID, the uid followed by the member suffix; messages she sends must arrive from
		// it.
		String herJid = her.uid + Const.HTTP_XMPP_MEMBER_SUFFIX;

		// from his card: paired, so the invite row opens the chat
		tapCardRow(main, him, R.id.member_invite_money_date);
		ActivityController<ChatActivity> chat = nextChat();
		assertEquals(him.uid + Const.HTTP_XMPP_MEMBER_SUFFIX, chat.getIntent().getStringExtra("to"));
		send(chat.get(), "你好");
		// Blocks for up to 20 s until the message reaches his client.
		String[] got = hisPhone.next();
		assertEquals(herJid, got[0]);
		assertEquals("你好", got[1]);

		// his answer shows at once in the open chat, without a notification
		hisPhone.send(her.uid, "在的");
		// The answer arrives on a network thread, so the looper is idled until the list shows it.
		Phone.idleUntil("his answer", () -> shown(chat.get()).contains("在的"));
		assertEquals(List.of("你好", "在的"), shown(chat.get()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// with the chat closed, his next message comes as a notification that opens the chat
		chat.get().onBackPressed();
		// The activity goes through pause, stop and destroy, so the app sees the chat as closed.
		chat.pause().stop().destroy();
		hisPhone.send(her.uid, "还在吗");
		Phone.idleUntil("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("还在吗", shadowOf(n).getContentText().toString());
		// Firing the notification's PendingIntent records the start of the chat, which nextChat
		// then picks up.
		n.contentIntent.send();
		ActivityController<ChatActivity> opened = nextChat();
		assertEquals(him.uid + Const.HTTP_XMPP_MEMBER_SUFFIX, opened.getIntent().getStringExtra("to"));
		// The reopened chat loads all three messages from stored history, in the order they were
		// sent and received.
		assertEquals(List.of("你好", "在的", "还在吗"), shown(opened.get()));
	}

	@Test
	public void emptyMessageAndMessageWhileChatServerDown() throws Exception {
		Member her = Phone.member("聊", "2");
		Member him = Phone.member("聊", "1");
		ChatTestSupport.pair(him, her);
		MainActivity main = ChatTestSupport.login(her);
		tapCardRow(main, him, R.id.member_invite_money_date);
		ChatActivity chat = nextChat().get();

		// An empty message is refused with a toast, before any sending.
		send(chat, "");
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());

		// Taken before the server stops, so the wait below watches the connection the app was
		// using.
		XMPPTCPConnection connection = XmppConnectionManager.getInstance().getConnection();
		ChatTestSupport.stopProsody();
		// The finally block restarts the server even when an assertion fails, since later tests
		// rely on it.
		try {
			Phone.idleUntil("the app to notice", () -> !connection.isConnected());
			send(chat, "晚上见");
			assertEquals("信息发送失败", ShadowToast.getTextOfLatestToast());
			// A failed send keeps the text in the box and adds nothing to the list.
			assertEquals("晚上见", ((EditText) chat.findViewById(R.id.chat_content)).getText().toString());
			assertTrue(shown(chat).isEmpty());
		} finally {
			ChatTestSupport.startProsody();
		}
	}

	/** A pull-down gesture on the message list, from its top. */
	private static void pullDown(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Scrolls up one screen at a time, at most 100 times, until the first row is at the top.
		for (int i = 0; i < 100 && list.getFirstVisiblePosition() > 0; i++) { // the finger scrolls to the top
			list.scrollListBy(-list.getHeight());
		}
		assertEquals(0, list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		// Down at y 100, ten moves of 50 px to y 600, then up there: a 500 px downward drag, with
		// one timestamp for every event.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void historyShowsOnReopenAndPullDownLoadsOlderPages() throws Exception {
		Member him = Phone.member("聊", "1");
		Member her = Phone.member("聊", "2");
		ChatTestSupport.pair(him, her);
		MainActivity main = ChatTestSupport.login(her);
		// An array, so the anonymous receiver can count NEW_MESSAGE_ACTION broadcasts.
		int[] arrived = new int[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				arrived[0]++;
			}
		}, new IntentFilter(Const.NEW_MESSAGE_ACTION));
		Client hisPhone = client(String.valueOf(him.uid));
		for (int i = 1; i <= 65; i++) {
			hisPhone.send(her.uid, "m" + i);
		}
		// All 65 must have arrived before the chat opens, or the page counts below would vary.
		Phone.idleUntil("65 messages", () -> arrived[0] == 65);

		tapCardRow(main, him, R.id.member_invite_money_date);
		ActivityController<ChatActivity> chat = nextChat();
		// The chat shows the latest 30 of the 65, m36 to m65.
		assertEquals(30, shown(chat.get()).size());
		assertEquals("m36", shown(chat.get()).get(0));
		send(chat.get(), "好多消息");
		assertEquals("好多消息", hisPhone.next()[1]);

		pullDown(chat.get());
		// With the sent message there are 31 rows; one pull adds the 30 older messages m6 to m35
		// for 61, the next adds the last five for 66 with m1 first, and a third finds nothing
		// older.
		assertEquals(61, shown(chat.get()).size());
		assertEquals("m6", shown(chat.get()).get(0));
		pullDown(chat.get());
		assertEquals(66, shown(chat.get()).size());
		assertEquals("m1", shown(chat.get()).get(0));
		pullDown(chat.get());
		assertEquals(66, shown(chat.get()).size());

		// reopened, the chat shows the latest page again, with the sent message
		chat.get().onBackPressed();
		chat.pause().stop().destroy();
		tapCardRow(main, him, R.id.member_invite_money_date);
		List<String> again = shown(nextChat().get());
		assertEquals(30, again.size());
		// The latest 30 are now m37 to m65 plus the sent message, which is last at index 29.
		assertEquals("m37", again.get(0));
		assertEquals("好多消息", again.get(29));
	}

	@Test
	public void complaintAndFeedbackReachCustomerService() throws Exception {
		Member her = Phone.member("聊", "2");
		Member him = Phone.member("聊", "1");
		// No pairing here: the complaint and feedback chats go to the staff account.
		MainActivity main = ChatTestSupport.login(her);
		Client staff = client(Const.JIANAI_SERVER);
		String herJid = her.uid + Const.HTTP_XMPP_MEMBER_SUFFIX;

		tapCardRow(main, him, R.id.member_complain);
		ActivityController<ChatActivity> complaint = nextChat();
		EditText content = (EditText) complaint.get().findViewById(R.id.chat_content);
		// The complaint chat opens with his nickname already in the input box, and the test sends
		// that prefix with its own text appended.
		assertEquals("投诉  [" + him.nickname + "] :", content.getText().toString());
		send(complaint.get(), content.getText() + "资料是假的");
		String[] got = staff.next();
		assertEquals(herJid, got[0]);
		assertEquals("投诉  [" + him.nickname + "] :资料是假的", got[1]);
		complaint.get().onBackPressed();
		complaint.pause().stop().destroy();

		// Feedback from the settings screen opens a chat with the same staff account.
		SettingActivity settings = Phone.launch(SettingActivity.class);
		Phone.click(settings, R.id.problem_submit);
		ActivityController<ChatActivity> feedback = nextChat();
		send(feedback.get(), "希望增加语音聊天");
		got = staff.next();
		assertEquals(herJid, got[0]);
		assertEquals("希望增加语音聊天", got[1]);

		// the staff's answer shows in the open chat and comes as a system message
		List<String> system = new ArrayList<String>();
		// Registered only now, so the list records nothing but the staff's answer.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				system.add(intent.getStringExtra(Const.SYS_MSG));
			}
		}, new IntentFilter(Const.ACTION_SYS_MSG));
		staff.send(her.uid, "感谢您的建议");
		Phone.idleUntil("the answer", () -> shown(feedback.get()).contains("感谢您的建议"));
		// Exactly one system message, and its text is the answer.
		assertEquals(List.of("感谢您的建议"), system);
	}

	@Test
	public void rosterRequestIsBroadcast() throws Exception {
		Member her = Phone.member("聊", "2");
		Member him = Phone.member("聊", "1");
		ChatTestSupport.login(her);
		List<String> requests = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				requests.addAll(intent.getStringArrayListExtra(Const.ROSTER_SUB_FROM));
			}
		}, new IntentFilter(Const.ROSTER_SUBSCRIPTION));
		// His own client asks to subscribe to her presence, and the app must broadcast the
		// requesting JID.
		Roster.getInstanceFor(client(String.valueOf(him.uid)).connection).createItemAndRequestSubscription(
				JidCreate.bareFrom(her.uid + Const.HTTP_XMPP_MEMBER_SUFFIX), him.nickname, null);
		Phone.idleUntil("the request", () -> !requests.isEmpty());
		// The broadcast carries a list of requesters; here it holds only his bare JID.
		assertEquals(List.of(him.uid + Const.HTTP_XMPP_MEMBER_SUFFIX), requests);
	}

	private void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the active network in the shadow, then sends the connectivity broadcast the system
		// would send, so receivers read the new state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void networkBackLogsInAgain() throws Exception {
		Member her = Phone.member("聊", "2");
		Member him = Phone.member("聊", "1");
		ChatTestSupport.login(her);
		List<Boolean> states = new ArrayList<Boolean>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getBooleanExtra(Const.RECONNECT_STATE, false));
			}
		}, new IntentFilter(Const.ACTION_RECONNECT_STATE));

		// the network goes: the connection dies with it
		XMPPTCPConnection lost = XmppConnectionManager.getInstance().getConnection();
		// The connection is dropped at once, without a clean close, before the network is marked
		// as lost.
		lost.instantShutdown();
		network(false);
		Phone.idleUntil("the lost network", () -> !lost.isConnected());
		shadowOf(Looper.getMainLooper()).idle(); // the app hears of the loss before the network comes back
		// No reconnect result is broadcast while the network is down.
		assertTrue(states.isEmpty());

		network(true);
		Phone.idleUntil("the reconnect", () -> !states.isEmpty());
		assertEquals(List.of(true), states);
		XMPPTCPConnection again = XmppConnectionManager.getInstance().getConnection();
		// The app made a new connection object and logged it in.
		assertTrue(again != lost && again.isAuthenticated());

		// messages reach the app on the new connection
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		client(String.valueOf(him.uid)).send(her.uid, "网络好了吗");
		Phone.idleUntil("the message", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals("网络好了吗", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		// No failed reconnect was reported along the way.
		assertFalse(states.contains(false));
	}
}
