package com.selronex.jianai.oldscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ImproveInfoActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.RegisterActivity;
import com.selronex.jianai.chat.ChatTestSupport;
import com.selronex.jianai.chat.ChatTestSupport.Member;
import com.selronex.jianai.start.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The old-version screens (issue 13), each started by the Intent with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OldScreensTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ChatTestSupport.setUp();
	}

	@After
	public void tearDown() {
		ChatTestSupport.tearDown();
	}

	/** Picks the item with this text in the list of the dialog that shows now (FilterDialog, ProvinceDialog). */
	private static void pick(int listId, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (text.equals(adapter.getItem(i))) {
				adapter.getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** The user types into the field and leaves it for the next one. */
	private static void fill(RegisterActivity screen, int id, String text, int next) {
		screen.findViewById(id).requestFocus();
		Phone.type(screen, id, text);
		screen.findViewById(next).requestFocus();
	}

	@Test
	public void registerThenImproveInfo() throws Exception {
		Member taken = ChatTestSupport.member("1");
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class).putExtra("Sex", 1)).setup().get();
		assertEquals("男士注册", ((TextView) screen.findViewById(R.id.register_title)).getText().toString());

		// the phone is checked when the field loses focus
		fill(screen, R.id.register_edit_phone_number, taken.phone, R.id.register_edit_password);
		assertEquals("此手机号码已经被注册", Phone.answerDialog());
		String phone = ChatTestSupport.newPhone();
		fill(screen, R.id.register_edit_phone_number, phone, R.id.register_edit_password);
		assertEquals("您确定往" + phone + "发送验证码吗？", Phone.answerDialog());
		Phone.idleUntil("the code", () -> StubServer.start().store().lastSmsCode(phone) != null);

		fill(screen, R.id.register_edit_password, "abc", R.id.register_edit_nickname);
		assertEquals("请输入正确的密码(6到15位字母与数字组合)", Phone.answerDialog());
		fill(screen, R.id.register_edit_password, "abc123", R.id.register_edit_nickname);
		fill(screen, R.id.register_edit_nickname, "a", R.id.register_edit_captcha);
		assertEquals("请输入正确的昵称(2-16个数字字母或中文字符且首字符不为数字)", Phone.answerDialog());
		String nickname = "旧版" + phone.substring(7);
		fill(screen, R.id.register_edit_nickname, nickname, R.id.register_edit_captcha);
		String code = StubServer.start().store().lastSmsCode(phone);
		Phone.type(screen, R.id.register_edit_captcha, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));

		Phone.click(screen, R.id.register_submit);
		assertEquals("请上传您的头像", Phone.answerDialog());
		Phone.click(screen, R.id.register_user_poster);
		ChatTestSupport.pickPhoto(screen);
		Phone.click(screen, R.id.register_submit);
		assertEquals("请先阅读并同意用户协议", Phone.answerDialog());
		((CheckBox) screen.findViewById(R.id.protocol_check)).setChecked(true);
		Phone.click(screen, R.id.register_submit);
		assertEquals("请输入正确的验证码", Phone.answerDialog());
		Phone.type(screen, R.id.register_edit_captcha, code);
		Phone.click(screen, R.id.register_submit);
		assertEquals("注册成功", Phone.answerDialog());

		// the login after it opens the profile form, which uploads the avatar
		ImproveInfoActivity improve = (ImproveInfoActivity) Phone.next();
		Phone.click(improve, R.id.improve_info_finish);
		assertEquals("请先完善您的个人资料", Phone.answerDialog());
		Phone.click(improve, R.id.improve_age_layout);
		pick(R.id.filter_listView, "28");
		Phone.click(improve, R.id.improve_tall_layout);
		pick(R.id.filter_listView, "175cm");
		Phone.click(improve, R.id.improve_weight_layout);
		pick(R.id.filter_listView, "68kg");
		Phone.click(improve, R.id.improve_year_revenue_layout);
		pick(R.id.filter_listView, "20万");
		Phone.click(improve, R.id.improve_marriage_layout);
		pick(R.id.filter_listView, "未婚");
		Phone.click(improve, R.id.improve_permanent_area_layout);
		pick(R.id.lv_Province, "广东");
		pick(R.id.lv_city, "深圳");
		assertEquals("广东 深圳", ((TextView) improve.findViewById(R.id.improve_permanent_area_new)).getText().toString());
		Phone.click(improve, R.id.improve_info_finish);
		assertTrue(Phone.next() instanceof MainActivity);

		Member me = new Member(phone, "abc123").login();
		assertTrue(me.uid.startsWith("1"));
		JSONObject home = new JSONObject(me.get("homepage?memberId=" + me.uid));
		assertEquals(nickname, home.getString("nickname"));
		assertEquals(28, home.getInt("age"));
		assertEquals(175, home.getInt("height"));
		assertEquals(68, home.getInt("weight"));
		assertEquals(20, home.getInt("income"));
		assertEquals(1, home.getInt("marriage"));
		assertEquals("广东 深圳", home.getString("address"));
		assertEquals(1, new JSONArray(me.get("mediainfo?memberId=" + me.uid)).getJSONObject(0).getInt("type"));
	}
}
