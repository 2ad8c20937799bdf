/*
 * Walks registration through the app's screens in order: gender choice, phone, SMS code, password,
 * nickname with avatar, then the six-page profile form. It checks each error dialog on the way and
 * finally reads the stored member back from the replacement server's store. The helpers
 * chooseGender, pickAvatar and register carry the shared steps. register holds the store's lock
 * while the form is filled. Native graphics mode makes Bitmap drawing and compression run
 * natively.
 */
package com.selronex.jianai.start;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.ProtocolActivity;
import com.selronex.jianai.activity.RegisterCaptchaActivity;
import com.selronex.jianai.activity.RegisterCipherActivity;
import com.selronex.jianai.activity.RegisterImproveInfoActivity;
import com.selronex.jianai.activity.RegisterMobileActivity;
import com.selronex.jianai.activity.RegisterNicknameActivity;
import com.selronex.jianai.activity.UserChosenActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.view.ImproveInfoFirstLayout;
import com.selronex.jianai.view.ImproveInfoFivthLayout;
import com.selronex.jianai.view.ImproveInfoFouthLayout;
import com.selronex.jianai.view.ImproveInfoSecondLayout;
import com.selronex.jianai.view.ImproveInfoSixthLayout;
import com.selronex.jianai.view.ImproveInfoThirdLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.Store;

/** Jobs 2 and 5: registration as a man and as a woman through the six profile pages; the protocol page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

	@Test
	public void aManRegistersPastEachMistake() throws Exception {
		Phone.setUp();
		String taken = Phone.newPhone();
		// A member already owns this number and a nickname ending in its last four digits. Both
		// are reused below to hit the already-taken errors.
		Phone.register(taken, "abc123", "已有" + taken.substring(7), "2");
		RegisterMobileActivity mobile = chooseGender(R.id.user_chosen_man_layout);
		Phone.type(mobile, R.id.register_edit_phone_number, taken);
		Phone.click(mobile, R.id.user_register_phone_next_step);
		assertEquals("此手机号码已经被注册", Phone.answerDialog());

		String phone = Phone.newPhone();
		Phone.type(mobile, R.id.register_edit_phone_number, phone);
		Phone.click(mobile, R.id.user_register_phone_next_step);
		RegisterCaptchaActivity captcha = (RegisterCaptchaActivity) Phone.next();
		// Waits until the app holds a code; only after that is the SMS read from the store.
		Phone.idleUntil("the SMS code", () -> SimpleLoveApplication.getAppInstance().getVcode() != null);
		String code = Phone.sms(phone);
		// Builds a wrong code by dropping the first digit and appending 9, or 0 if the first digit
		// is 9: "123456" becomes "234569". The result can only match if all digits were equal, and
		// then the appended digit differs.
		Phone.type(captcha, R.id.register_edit_captcha, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
		Phone.click(captcha, R.id.user_register_captcha_next_step);
		assertEquals("请输入当前获取的正确验证码", Phone.answerDialog());
		Phone.type(captcha, R.id.register_edit_captcha, code);
		Phone.click(captcha, R.id.user_register_captcha_next_step);

		RegisterCipherActivity cipher = (RegisterCipherActivity) Phone.next();
		Phone.type(cipher, R.id.register_edit_cipher, "abc12");
		Phone.click(cipher, R.id.user_register_cipher_next_step);
		assertEquals("请输入正确的密码(6到15位字母与数字组合)", Phone.answerDialog());
		Phone.type(cipher, R.id.register_edit_cipher, "abc123");
		Phone.click(cipher, R.id.cipher_switch); // shown, with the cursor still at its end
		// 6 is the length of "abc123", so the cursor stays at the end after the switch.
		assertEquals(6, ((TextView) cipher.findViewById(R.id.register_edit_cipher)).getSelectionStart());
		Phone.click(cipher, R.id.user_register_cipher_next_step);

		RegisterNicknameActivity nickname = (RegisterNicknameActivity) Phone.next();
		// Camera here and gallery in aWomanRegisters, so both branches of pickAvatar run.
		pickAvatar(nickname, true);
		Phone.type(nickname, R.id.register_edit_nickname, "已有" + taken.substring(7));
		Phone.click(nickname, R.id.user_register_nickname_next_step);
		assertEquals("此昵称已存在", Phone.answerDialog());
		// A nickname that starts with a digit, so it is rejected by the format rule rather than as
		// already taken.
		Phone.type(nickname, R.id.register_edit_nickname, "9号" + phone.substring(7));
		Phone.click(nickname, R.id.user_register_nickname_next_step);
		assertEquals("请输入正确的昵称(2-10个数字字母或中文字符且首字符不为数字)", Phone.answerDialog());
		// The five grid picks are age, height and weight, then two gender-specific pages; for the
		// man these are checked below as income 30 and marriage 1.
		Store.Member man = register(nickname, phone, "阿" + phone.substring(7),
				new String[] {"28", "175", "70", "30", "未婚"}, "广东", "深圳");
		// A man's uid starts with 1, and a woman's with 2 in aWomanRegisters.
		assertEquals("1", String.valueOf(man.uid).substring(0, 1));
		assertEquals(30, man.income);
		assertEquals(1, man.marriage);
	}

	@Test
	public void aWomanRegisters() throws Exception {
		Phone.setUp();
		String phone = Phone.newPhone();
		RegisterMobileActivity mobile = chooseGender(R.id.user_chosen_lady_layout);
		Phone.type(mobile, R.id.register_edit_phone_number, phone);
		Phone.click(mobile, R.id.user_register_phone_next_step);
		RegisterCaptchaActivity captcha = (RegisterCaptchaActivity) Phone.next();
		Phone.idleUntil("the SMS code", () -> SimpleLoveApplication.getAppInstance().getVcode() != null);
		Phone.type(captcha, R.id.register_edit_captcha, Phone.sms(phone));
		Phone.click(captcha, R.id.user_register_captcha_next_step);
		RegisterCipherActivity cipher = (RegisterCipherActivity) Phone.next();
		Phone.type(cipher, R.id.register_edit_cipher, "abc123");
		Phone.click(cipher, R.id.user_register_cipher_next_step);
		RegisterNicknameActivity nickname = (RegisterNicknameActivity) Phone.next();
		pickAvatar(nickname, false);
		Store.Member woman = register(nickname, phone, "小" + phone.substring(7),
				new String[] {"25", "165", "50", "本科", "吃饭"}, "北京", "北京");
		assertEquals("2", String.valueOf(woman.uid).substring(0, 1));
		assertEquals("本科", woman.education);
		assertEquals("吃饭", woman.datetype);
	}

	/** The code step: a request that failed can be made again; leaving the step stops its countdown. */
	@Test
	public void theCodeStepRetriesAndStopsItsCountdownWhenLeft() throws Exception {
		Phone.setUp();
		SimpleLoveApplication.getAppInstance().setPhoneNumber(Phone.newPhone()); // as the phone step leaves it
		Phone.watchNetwork(false);
		// The code step requests its code on launch, so with the network off the failure dialog
		// appears without any tap.
		RegisterCaptchaActivity captcha = Phone.launch(RegisterCaptchaActivity.class);
		String failed = Phone.answerDialog();
		Phone.watchNetwork(true);
		assertEquals("请求错误,请稍候再试", failed);
		assertTrue(captcha.findViewById(R.id.register_get_captcha).isClickable());
		Phone.click(captcha, R.id.register_get_captcha);
		// Button text ending in the countdown suffix means the second request went through.
		Phone.idleUntil("the countdown", () -> Phone.text(captcha, R.id.register_get_captcha).endsWith("秒)"));
		Phone.click(captcha, R.id.register_captcha_return);
		// Moves the looper clock past a full minute after leaving, giving any countdown task still
		// scheduled time to run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(Phone.text(captcha, R.id.register_get_captcha).endsWith("秒)")); // its countdown stopped with it
	}

	@Test
	public void theProtocolOpensFromThePhoneStepAndReturns() throws Exception {
		Phone.setUp();
		RegisterMobileActivity mobile = Phone.launch(RegisterMobileActivity.class);
		TextView link = (TextView) mobile.findViewById(R.id.go_to_protocol);
		Spanned text = (Spanned) link.getText();
		// Triggers the first clickable span in the link text as a touch on it would, with the
		// TextView as the widget.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
		ProtocolActivity protocol = (ProtocolActivity) Phone.next();
		Phone.click(protocol, R.id.protocol_return);
		assertTrue(protocol.isFinishing());
		assertTrue(!mobile.isFinishing());
	}

	private static RegisterMobileActivity chooseGender(int button) {
		UserChosenActivity chosen = Phone.launch(UserChosenActivity.class);
		Phone.click(chosen, button);
		// The gender dialog must be accepted with its first button before the phone step opens.
		assertTrue(Phone.answerDialog().startsWith("性别选定后将不能更改"));
		return (RegisterMobileActivity) Phone.next();
	}

	/** The avatar: a photo from the camera app (it writes the file it was given) or from the gallery app. */
	private static void pickAvatar(RegisterNicknameActivity nickname, boolean camera) throws Exception {
		Phone.click(nickname, R.id.register_nickname_upload);
		Activity select = Phone.next();
		Phone.click(select, camera ? R.id.btn_take_photo : R.id.btn_pick_photo);
		// The picker's request to the camera or gallery app, taken from the queue and answered
		// directly instead of launched.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF4477AA);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Intent answer = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The camera branch writes the JPEG to the path given in EXTRA_OUTPUT and answers with
			// no data.
			try (FileOutputStream out = new FileOutputStream(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
				out.write(jpeg.toByteArray());
			}
		} else {
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			// The gallery branch serves the JPEG for this content Uri through the shadow content
			// resolver and answers with that Uri as the data.
			Uri picked = Uri.parse("content://media/external/images/media/7");
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
					new java.io.ByteArrayInputStream(jpeg.toByteArray()));
			answer = new Intent().setData(picked);
		}
		shadowOf(select).receiveResult(asked, Activity.RESULT_OK, answer);
		assertTrue(select.isFinishing());
		// The select screen's own result, read after it finished, is what the nickname screen
		// receives.
		shadowOf(nickname).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// photo_path names the cropped file; both it and the poster file must exist on disk.
		String cropped = shadowOf(select).getResultIntent().getStringExtra("photo_path");
		assertTrue(new File(cropped).isFile());
		assertTrue(new File(SimpleLoveApplication.getAppInstance().getMyPosterPath()).isFile());
	}

	/** Registers with the nickname, answers the six profile pages and finishes; returns the member the server holds. */
	private static Store.Member register(RegisterNicknameActivity nickname, String phone, String name, String[] picks,
			String province, String city) throws Exception {
		Phone.type(nickname, R.id.register_edit_nickname, name);
		Phone.click(nickname, R.id.user_register_nickname_next_step);
		assertEquals("注册成功", Phone.answerDialog());
		// The success dialog's button makes the app start the form. Its intent is taken here and
		// launched inside the lock.
		Intent form = Phone.started();
		synchronized (Phone.store()) { // the server answers the avatar uploads only after the user taps next
			RegisterImproveInfoActivity info = Phone.launch(form);
			ViewPager pager = (ViewPager) info.findViewById(R.id.improve_info_layout_pager);
			// Each grid click moves the pager on, so the loop waits for the expected page index
			// before reading that page's grid.
			for (int page = 0; page < picks.length; page++) {
				int p = page;
				Phone.idleUntil("page " + page, () -> pager.getCurrentItem() == p);
				AdapterView<?> grid = (AdapterView<?>) page(pager, p).findViewById(R.id.improve_info_layout);
				// a cell the grid reuses for another item takes that item's width
				Adapter cells = grid.getAdapter();
				// The last cell and a cell recycled from cell 0 must report the same width, and
				// likewise the other way round for cell 0.
				int last = cells.getCount() - 1;
				assertEquals(width(cells.getView(last, null, grid)), width(cells.getView(last, cells.getView(0, null, grid), grid)));
				assertEquals(width(cells.getView(0, null, grid)), width(cells.getView(0, cells.getView(last, null, grid), grid)));
				// Clicks by adapter position with a null view; indexOf stops the test if the pick
				// is not offered.
				grid.performItemClick(null, indexOf(grid, picks[page]), 0);
			}
			Phone.idleUntil("the location page", () -> pager.getCurrentItem() == 5);
			View location = page(pager, 5);
			// Province, then city, the order a user taps them; the header then shows both joined
			// by one space.
			pickRow((ListView) location.findViewById(R.id.lv_Province), province);
			pickRow((ListView) location.findViewById(R.id.lv_city), city);
			assertEquals(province + " " + city, ((TextView) info.findViewById(R.id.current_location)).getText().toString());
			Phone.click(info, R.id.user_improve_info_next_step);
		}
		// Once the lock is released the server answers the uploads. Half a second later the app
		// must still not have started the home screen.
		Phone.settle();
		assertNull("home before the profile was saved", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(Phone.next() instanceof MainActivity);

		Store store = Phone.store();
		Store.Member m = store.memberByPhone(phone);
		assertEquals(name, m.nickname);
		assertEquals(Integer.parseInt(picks[0]), m.age);
		assertEquals(Integer.parseInt(picks[1]), m.height);
		assertEquals(Integer.parseInt(picks[2]), m.weight);
		assertEquals(province + " " + city, m.address);
		assertEquals(1, store.setApproved(m.uid, 1, 1)); // the operator approves the avatar
		assertEquals(1, store.setApproved(m.uid, 2, 1)); // and the uncropped photo in the album
		return m;
	}

	/**
	 * Index i holds the view class of profile page i, used to find that page among the pager's
	 * children.
	 */
	private static final Class<?>[] PAGES = {ImproveInfoFirstLayout.class, ImproveInfoSecondLayout.class,
			ImproveInfoThirdLayout.class, ImproveInfoFouthLayout.class, ImproveInfoFivthLayout.class, ImproveInfoSixthLayout.class};

	/** The profile page on show (the pager holds it and its neighbours). */
	private static View page(ViewPager pager, int index) {
		// ViewPager keeps neighbouring pages as children too, so the page is found by class rather
		// than by child position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (PAGES[index].isInstance(pager.getChildAt(i))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("page " + index + " is not shown");
	}

	private static int width(View cell) {
		// The width set in the cell text's layout params, the value the width checks compare.
		return cell.findViewById(R.id.text).getLayoutParams().width;
	}

	private static int indexOf(AdapterView<?> list, String item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError(item + " is not offered");
	}

	private static void pickRow(ListView list, String item) {
		// Taps a freshly built row rather than the ListView item, so the row's own click listener
		// makes the pick.
		list.getAdapter().getView(indexOf(list, item), null, list).performClick();
	}
}
