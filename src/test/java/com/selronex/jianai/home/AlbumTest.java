/*
 * Drives the album screen in Robolectric against the server that Phone.setUp prepares. One's own
 * album starts empty, takes a photo from the picker and loses it again on a long press. Another
 * member's album hides the upload button and lists only her approved photos. Every reply arrives
 * asynchronously, so each check first waits with Phone.idleUntil.
 */
package com.selronex.jianai.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ImagePagerActivity;
import com.selronex.jianai.activity.PublishDatePhotoActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Issue "A member's homepage and one's own", job 5: the album screen, one's own and another member's. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@Test
	public void theOwnAlbumUploadsAndDeletesAndAnotherShowsHerApprovedPhotosInThePager() throws Exception {
		Phone.setUp();
		Member me = Home.member(true);
		Home.login(me);
		PublishDatePhotoActivity album = album("");
		View v = album.getWindow().getDecorView();
		// The empty-album layout appears only once the list reply has been handled, so the test
		// waits for it rather than checking at once.
		Phone.idleUntil("the empty album", () -> v.findViewById(R.id.my_published_no_photo_layout).getVisibility() == View.VISIBLE);
		assertEquals("我的相册", Phone.text(v, R.id.publish_photo_title));
		assertEquals(album.getString(R.string.my_published_photo_empty), Phone.text(v, R.id.my_published_no_photo_tip));

		Phone.click(album, R.id.go_publish_photo);
		// The click on go_publish_photo has to come first, because pickPhoto answers the activity
		// result that this click asked for.
		Home.pickPhoto(album);
		GridView grid = (GridView) v.findViewById(R.id.my_published_photo_grid);
		Phone.idleUntil("the uploaded photo", () -> grid.getAdapter().getCount() == 1);
		assertEquals(View.GONE, v.findViewById(R.id.my_published_no_photo_layout).getVisibility());
		Phone.longPress(grid, 0);
		// Two dialogs come in turn: the confirmation, then the success message after the delete
		// call. Home.answer presses the first button of each, and on the first dialog that
		// confirms the delete.
		assertEquals("您确定删除此图片吗？", Home.answer());
		assertEquals("删除照片成功", Home.answer());
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, v.findViewById(R.id.my_published_no_photo_layout).getVisibility());
		// The server agrees that the album is empty: the type 2 media list comes back as a single
		// entry marked "empty".
		assertEquals("[{\"media\":\"empty\"}]", me.get("downloadMedia?type=2&memberId=" + me.uid));

		Member man = Home.member(false);
		// Of three photos the middle one is not approved. The grid is therefore expected to hold
		// 2, and the pager's URLs list only the first and the third.
		String first = man.photo(true);
		man.photo(false);
		String third = man.photo(true);
		// The opposite member id tells the screen whose album to load; the Photo_owner extra only
		// feeds the title.
		SimpleLoveApplication.getAppInstance().setOppositeMemberId(man.uid);
		PublishDatePhotoActivity his = album(man.nickname);
		GridView photos = (GridView) his.findViewById(R.id.my_published_photo_grid);
		Phone.idleUntil("his photos", () -> photos.getAdapter().getCount() == 2);
		assertEquals(man.nickname + "的相册", Phone.text(his.getWindow().getDecorView(), R.id.publish_photo_title));
		assertEquals(View.GONE, his.findViewById(R.id.go_publish_photo).getVisibility());
		// Tapping position 1 opens the pager at index 1, which is the third upload, with both
		// approved URLs in upload order.
		photos.performItemClick(null, 1, 0);
		Intent pager = Phone.started();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertArrayEquals(new String[] { "http://img.photoapp.example:9091/" + first, "http://img.photoapp.example:9091/" + third },
				pager.getStringArrayExtra("image_urls"));
	}

	@Test
	public void aFailedUploadSaysSoAndClosesItsLoadingDialog() throws Exception {
		Phone.setUp();
		Member me = Home.member(false);
		// The album opens with 17 approved photos. One more is added on the server while the
		// screen is open, and the next upload from the picker is then expected to come back as a
		// failure.
		for (int i = 0; i < 17; i++) {
			me.photo(true);
		}
		Home.login(me);
		PublishDatePhotoActivity album = album("");
		GridView grid = (GridView) album.findViewById(R.id.my_published_photo_grid);
		Phone.idleUntil("the album", () -> grid.getAdapter().getCount() == 17);

		me.photo(true); // the 18th, from another phone
		Phone.click(album, R.id.go_publish_photo);
		Home.pickPhoto(album);
		assertEquals("上传失败，请重试", Home.answer());
		// Every loading dialog shown along the way must be closed after the failure, not just the
		// most recent one.
		for (Dialog loading : Home.loadings()) {
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void anAlbumOpenedWithoutNetworkShowsTheNextUpload() throws Exception {
		Phone.setUp();
		Member me = Home.member(true);
		Phone.logIn(me.phone, me.password);
		Phone.started();
		// With network watching off before launch, the first load fails with the request-error
		// dialog. Turning it back on must still let a later upload appear in the grid.
		Phone.watchNetwork(false);
		PublishDatePhotoActivity album = album("");
		assertEquals("请求错误,请稍候再试", Home.answer());
		Phone.watchNetwork(true);
		Phone.click(album, R.id.go_publish_photo);
		Home.pickPhoto(album);
		GridView grid = (GridView) album.findViewById(R.id.my_published_photo_grid);
		Phone.idleUntil("the uploaded photo", () -> grid.getAdapter().getCount() == 1);
	}

	/**
	 * Photo_owner is empty for one's own album and holds a nickname for another member's album,
	 * which the title then shows.
	 */
	private static PublishDatePhotoActivity album(String owner) {
		return Phone.launch(new Intent(RuntimeEnvironment.getApplication(), PublishDatePhotoActivity.class).putExtra("Photo_owner", owner));
	}
}
