/*
 * Exercises the app's launch: the launcher intent opens the splash, then the guide, then the main
 * screen as a guest, and a later launch skips the guide. Other tests cover the splash without
 * network and leaving the main screen with two back presses. Each test resets the phone itself,
 * and checks go through the application's shared login-state flag.
 */
package com.selronex.jianai.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.GuideActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Job 1: the first launch shows the guide, its start button opens the main screen as a guest; the guide shows once, and later starts wait a second for the location. Without network the splash says so; back twice leaves. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void firstLaunchShowsTheGuideThenTheMainScreenAsGuest() throws Exception {
		Application app = Phone.setUp();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Phone.launch(launcher);
		GuideActivity guide = (GuideActivity) Phone.next();
		// the splash puts the album's cell pictures (the add cell's among them) where the pages read them
		Phone.idleUntil("the add cell's picture", () -> new File(FileUtils.pictureDir, "my_page_photo_add.png").length() > 0);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
		// The guide has three pages, and only the last has the start button, which appears after
		// the pager moves there, hence the wait.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		Phone.idleUntil("the last guide page", () -> guide.findViewById(R.id.start) != null);

		Phone.click(guide, R.id.start);
		assertTrue(Phone.next() instanceof MainActivity);
		// Starting from the guide sets the flag as a guest would have it.
		assertTrue(SimpleLoveApplication.getAppInstance().getLoginAcountState());

		// the splash reads its data a second after the location fix, however long the phone has been on
		SimpleLoveApplication.getAppInstance().setLoginAcountState(false);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		Phone.launch(launcher);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(SimpleLoveApplication.getAppInstance().getLoginAcountState());
		assertTrue(Phone.next() instanceof MainActivity);
		assertTrue(SimpleLoveApplication.getAppInstance().getLoginAcountState());
	}

	@Test
	public void withoutNetworkTheSplashSaysSo() throws Exception {
		Application app = Phone.setUp();
		// A null active network makes the splash's load fail and show this message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Phone.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals("加载数据失败，请检查网络或稍后再试", Phone.answerDialog());
	}

	@Test
	public void backTwiceLeavesTheApp() throws Exception {
		Phone.setUp();
		MainActivity main = Phone.launch(MainActivity.class);
		// The first back press only shows a toast and keeps the activity; the second finishes it.
		main.onBackPressed();
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
