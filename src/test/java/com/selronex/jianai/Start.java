/*
 * Boots the app in Robolectric with native graphics, starts its launcher intent, and follows each
 * new screen through Phone.next until a GuideActivity or MainActivity appears. Every screen passed
 * is printed and saved as a PNG named by its number and class. The loop has no bound and ends only
 * at one of those two screens or on an exception.
 */
package com.selronex.jianai;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selronex.jianai.activity.GuideActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): launches SplashActivity as the phone's launcher would and lets the app run until it
 * waits for the user (the guide, or the main screen); prints the screens it passed and writes each as a
 * PNG under target/screens/. Run: stubs/prosody/start && mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = Phone.setUp();
		File screens = new File("target/screens");
		screens.mkdirs();
		Activity screen = Phone.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (int n = 1; ; n++) {
			System.out.println("screen " + n + ": " + screen.getClass().getSimpleName());
			if (screen instanceof GuideActivity || screen instanceof MainActivity) {
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // its own requests
				// Real time passes as well as looper time, so work done on other threads can post
				// its results before the final idle runs them.
				Thread.sleep(2000);
				shadowOf(getMainLooper()).idle();
				save(screen, new File(screens, n + "-" + screen.getClass().getSimpleName() + ".png"));
				return;
			}
			save(screen, new File(screens, n + "-" + screen.getClass().getSimpleName() + ".png"));
			screen = Phone.next();
		}
	}

	private static void save(Activity screen, File file) throws Exception {
		View decor = screen.getWindow().getDecorView();
		// Draws the decor view into a bitmap of its laid-out size; a width or height of zero makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
