/*
 * Runs the certification screens end to end under Robolectric. Each test signs in a new member
 * through VerifyFlow.signIn, opens AuthenticStateActivity and follows the screens it starts,
 * checking dialog texts, state labels and what the server's store records. The static Phone
 * helpers drive the interface: launch, click, next for the screen started next, and answerDialog
 * for the text of the dialog shown. Through store(), a test acts as the operator, setting
 * certificate characters, approvals or coin balances before reopening the state screen. As the
 * assertions read the certificate string, index 0 is member, 1 is video and 2 is job, with '2'
 * after an upload and '3' after a video retry.
 */
package com.selronex.jianai.verify;

import static android.os.Looper.getMainLooper;
import static com.selronex.jianai.start.Phone.answerDialog;
import static com.selronex.jianai.start.Phone.click;
import static com.selronex.jianai.start.Phone.idleUntil;
import static com.selronex.jianai.start.Phone.launch;
import static com.selronex.jianai.start.Phone.next;
import static com.selronex.jianai.start.Phone.pickPhoto;
import static com.selronex.jianai.start.Phone.store;
import static com.selronex.jianai.start.Phone.text;
import static com.selronex.jianai.verify.VerifyFlow.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.AuthenticJobActivity;
import com.selronex.jianai.activity.AuthenticJobModelSubmitActivity;
import com.selronex.jianai.activity.AuthenticJobSubmitActivity;
import com.selronex.jianai.activity.AuthenticJobTypeActivity;
import com.selronex.jianai.activity.AuthenticMemberActivity;
import com.selronex.jianai.activity.AuthenticMemberSubActivity;
import com.selronex.jianai.activity.AuthenticStateActivity;
import com.selronex.jianai.activity.AuthenticVideoActivity;
import com.selronex.jianai.activity.AuthenticVideoSubActivity;
import com.selronex.jianai.activity.AuthenticVipActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.activity.VideoCaptureActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/** The verification jobs (member, video, job) and VIP, run as the user does against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

	/** Opens the state screen and waits for its chain mediainfo → certificate → homepage. */
	private AuthenticStateActivity stateScreen() {
		// The VIP label shows the 查询中 placeholder until the chain has answered, so waiting for it
		// to change waits for the loaded states.
		AuthenticStateActivity state = launch(AuthenticStateActivity.class);
		idleUntil("the certification states", () -> !text(state, R.id.vip_state).equals("查询中"));
		return state;
	}

	/** The picture a state icon shows (real pixels under NATIVE graphics), null when it shows none. */
	private static Bitmap icon(Activity screen, int id) {
		// Under NATIVE graphics these bitmaps hold real pixels, so two icons can be compared with
		// sameAs.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	/** After the user confirms an upload's success: the state screen opens half a second later, not at once. */
	private static AuthenticStateActivity stateScreenHalfASecondLater() {
		// idle runs only tasks already due, so a start scheduled half a second ahead must not have
		// happened yet; next() then has to reach it.
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		return (AuthenticStateActivity) next();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stateScreenShowsTheFourEntriesFromTheServer() throws Exception {
		int man = signIn(false);
		AuthenticStateActivity state = stateScreen();
		Bitmap uncertified = icon(state, R.id.member_state_img);
		assertTrue(uncertified != null && icon(state, R.id.video_state_img) != null && icon(state, R.id.vip_state_img) != null);
		assertEquals("非会员", text(state, R.id.member_state));
		assertEquals("去认证", text(state, R.id.video_state));
		assertEquals("购买", text(state, R.id.vip_state));
		// The first member is signed in with woman false, and for him the job row is GONE; the
		// woman signed in later sees it.
		assertEquals(View.GONE, state.findViewById(R.id.job_state_layout).getVisibility());

		store().setMemberCertificate(man, '1'); // the operator certified him
		// A new state screen reloads the states, so the operator's change shows only after this
		// relaunch.
		state = stateScreen();
		assertEquals("简爱会员", text(state, R.id.member_state));
		// The certified member icon must differ in pixels from the uncertified one captured
		// earlier.
		assertFalse(uncertified.sameAs(icon(state, R.id.member_state_img)));
		// A certified member who taps again gets the repeat warning instead of the member screens.
		click(state, R.id.member_state);
		assertEquals("请勿重复认证", answerDialog());
		click(state, R.id.vip_state);
		assertTrue(next() instanceof AuthenticVipActivity);

		signIn(true);
		// signIn(true) replaces the session with a woman member, and her state screen shows the
		// job row.
		state = stateScreen();
		assertEquals(View.VISIBLE, state.findViewById(R.id.job_state_layout).getVisibility());
		assertEquals("去认证", text(state, R.id.job_state));
	}

	@Test
	public void memberVerificationUploadsAPhotoForReview() throws Exception {
		int uid = signIn(false);
		AuthenticStateActivity state = stateScreen();
		click(state, R.id.member_state);
		AuthenticMemberActivity intro = (AuthenticMemberActivity) next();
		click(intro, R.id.authentic_member_upload);
		AuthenticMemberSubActivity sub = (AuthenticMemberSubActivity) next();

		// An upload before any photo is chosen is refused with a prompt, and the screen stays in
		// place for the next try.
		click(sub, R.id.authentic_member_picture_upload);
		assertEquals("请先选择或拍摄一张跟您相关的照片", answerDialog());
		click(sub, R.id.authentic_member_photo);
		pickPhoto(sub);
		click(sub, R.id.authentic_member_picture_upload);
		assertEquals("图片上传成功，请等待审核", answerDialog());
		// After a successful upload the member character turns to '2', which the reopened state
		// screen shows as 审核中.
		assertEquals('2', store().certificate(uid).charAt(0));
		AuthenticStateActivity after = stateScreenHalfASecondLater();
		idleUntil("审核中", () -> text(after, R.id.member_state).equals("审核中"));

		SimpleLoveApplication.getAppInstance().setMyPhotoListNum(16); // the album is full
		// On a fresh sub screen with the count set to 16, the photo button answers with the limit
		// message.
		AuthenticMemberSubActivity full = launch(AuthenticMemberSubActivity.class);
		click(full, R.id.authentic_member_photo);
		assertEquals("您的照片数量超过16张上限", answerDialog());
	}

	/** The camera records: the phone's camera writes the file that VideoCaptureActivity names. */
	private void record(AuthenticVideoSubActivity sub) throws Exception {
		click(sub, R.id.authentic_video_bg);
		Intent capture = shadowOf(sub).getNextStartedActivityForResult().intent;
		shadowOf(sub).getNextStartedActivity();
		// The capture screen is launched from the very intent sub started, so it writes to the
		// file that sub later uploads.
		VideoCaptureActivity camera = launch(capture);
		click(camera, R.id.take_photo);
		// The button label switches to 停止录制 while recording, so the second click stops recording.
		assertEquals("停止录制", text(camera, R.id.take_photo));
		// Robolectric's MediaRecorder writes no file, so the test writes bytes into the named file
		// between start and stop.
		FileOutputStream out = new FileOutputStream(FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4");
		out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		out.close();
		click(camera, R.id.take_photo);
		assertTrue(camera.isFinishing());
		// The capture screen was launched on its own, so its result reaches sub only through
		// receiveResult; the visible mask shows that sub accepted the video.
		shadowOf(sub).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertEquals(View.VISIBLE, sub.findViewById(R.id.authentic_video_mask).getVisibility());
	}

	@Test
	public void videoVerificationRecordsAndUploadsVideoAndPhoto() throws Exception {
		// Robolectric reports no camera and no camcorder profile by default, so a front camera 0
		// and a low-quality profile for it are registered before the capture screen opens.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(8, CamcorderProfile.QUALITY_LOW,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 192000, 15, 320, 240,
				MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));

		int uid = signIn(true);
		AuthenticStateActivity state = stateScreen();
		click(state, R.id.video_state);
		AuthenticVideoActivity intro = (AuthenticVideoActivity) next();
		click(intro, R.id.authentic_video_go);
		AuthenticVideoSubActivity sub = (AuthenticVideoSubActivity) next();

		click(sub, R.id.authentic_video_sub_submit);
		assertEquals("请先拍摄一段不超过8s的视频", answerDialog());
		record(sub);
		click(sub, R.id.authentic_video_sub_submit);
		assertEquals("请先选择或拍摄一张跟您相关的照片", answerDialog());
		click(sub, R.id.authentic_photo);
		pickPhoto(sub);
		for (File photo : new File(FileUtils.pictureDir).listFiles()) { // the photo is gone before it is sent
			photo.delete();
		}
		click(sub, R.id.authentic_video_sub_submit);
		// A photo file that is gone makes the upload fail with the general error, and a second
		// photo pick then succeeds.
		assertEquals("请求错误,请稍候再试", answerDialog());
		click(sub, R.id.authentic_photo);
		pickPhoto(sub);
		click(sub, R.id.authentic_video_sub_submit);
		assertEquals("视频与图片上传成功，请等待审核", answerDialog());
		// After both uploads the video character, index 1, becomes '2'.
		assertEquals('2', store().certificate(uid).charAt(1));
		AuthenticStateActivity after = stateScreenHalfASecondLater();
		idleUntil("审核中", () -> text(after, R.id.video_state).equals("审核中"));

		// A second upload while the first is still under review is refused with the repeat
		// warning.
		AuthenticVideoSubActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), AuthenticVideoSubActivity.class).putExtra("needCallBack", true));
		record(again);
		click(again, R.id.authentic_photo);
		pickPhoto(again);
		click(again, R.id.authentic_video_sub_submit);
		assertEquals("请勿进行重复认证", answerDialog());

		store().setApproved(uid, 3, 0); // the operator rejected the video
		// Both entries, 3 and 4, are set to 0 before the state screen is reloaded and shows 审核失败.
		store().setApproved(uid, 4, 0);
		AuthenticStateActivity rejected = stateScreen();
		assertEquals("审核失败", text(rejected, R.id.video_state));
		click(rejected, R.id.video_state);
		assertEquals("您确定要重新进行认证吗？", answerDialog());
		assertTrue(next() instanceof AuthenticVideoActivity);
		// Choosing to verify again resets the video character to '3' and deletes the recorded
		// file, so the next attempt starts from nothing.
		assertEquals('3', store().certificate(uid).charAt(1));
		assertFalse(new File(FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4").exists());
	}

	/** From the job type screen: one kind's submit screen, a photo, the upload and its answer. */
	private void submitJob(AuthenticJobTypeActivity type, int kind, String answer) throws Exception {
		// kind is the id of the layout tapped on the type screen. The model layout leads to its
		// own submit screen, which also needs a nickname, and every other kind leads to
		// AuthenticJobSubmitActivity.
		click(type, kind);
		if (kind == R.id.authentic_job_type_model_layout) {
			AuthenticJobModelSubmitActivity model = (AuthenticJobModelSubmitActivity) next();
			click(model, R.id.authentic_model_photo);
			pickPhoto(model);
			click(model, R.id.authentic_model_apply);
			// A photo without a nickname is refused first, so the nickname is filled in only
			// afterwards.
			assertEquals("请先选择或拍摄一张跟您相关的照片并附上您的昵称", answerDialog());
			((EditText) model.findViewById(R.id.authentic_model_nickname)).setText("莉莉");
			click(model, R.id.authentic_model_apply);
		} else {
			AuthenticJobSubmitActivity submit = (AuthenticJobSubmitActivity) next();
			click(submit, R.id.authentic_job_submit);
			assertEquals("请先拍摄一张符合规定的照片", answerDialog());
			click(submit, R.id.authentic_job_submit_poster_capture);
			pickPhoto(submit);
			click(submit, R.id.authentic_job_submit);
		}
		// Both branches end with the same answer dialog, which the caller chooses.
		assertEquals(answer, answerDialog());
		if (answer.equals("图片上传成功，请等待审核")) { // then back to the state screen
			stateScreenHalfASecondLater();
		}
	}

	/** The operator rejects the job photo; on the state screen the user chooses to verify again. */
	private AuthenticJobTypeActivity rejectAndVerifyAgain(int uid) {
		// Entry 5 is the one whose approval later turns the job label to 已认证, so setting it to 0
		// rejects the job photo.
		store().setApproved(uid, 5, 0);
		AuthenticStateActivity state = stateScreen();
		assertEquals("审核失败", text(state, R.id.job_state));
		click(state, R.id.job_state);
		assertEquals("您确定要重新进行认证吗？", answerDialog());
		AuthenticJobActivity intro = (AuthenticJobActivity) next();
		click(intro, R.id.authentic_job_go);
		return (AuthenticJobTypeActivity) next();
	}

	@Test
	public void jobVerificationAsStudentWhiteCollarAndModel() throws Exception {
		int uid = signIn(true);
		AuthenticStateActivity loading = launch(AuthenticStateActivity.class);
		click(loading, R.id.video_state); // tapped before the states have loaded: nothing to delete yet
		assertEquals("您确定要重新进行认证吗？", answerDialog());
		// The job row behaves the same before the states load, and both dialogs are answered
		// before the real state screen opens.
		click(loading, R.id.job_state);
		assertEquals("您确定要重新进行认证吗？", answerDialog());
		AuthenticStateActivity state = stateScreen();
		click(state, R.id.job_state);
		AuthenticJobActivity intro = (AuthenticJobActivity) next();
		click(intro, R.id.authentic_job_go);
		AuthenticJobTypeActivity type = (AuthenticJobTypeActivity) next();

		submitJob(type, R.id.authentic_job_type_student_layout, "图片上传成功，请等待审核");
		// The store records jobtype 1 for student, 3 for white collar and 2 for model.
		assertEquals(1, store().member(uid).jobtype);
		assertEquals('2', store().certificate(uid).charAt(2));
		// Submitting again from the same type screen while under review gives the repeat warning,
		// with no return to the state screen.
		submitJob(type, R.id.authentic_job_type_student_layout, "请勿重复认证");

		submitJob(rejectAndVerifyAgain(uid), R.id.authentic_job_type_white_collar_layout, "图片上传成功，请等待审核");
		assertEquals(3, store().member(uid).jobtype);

		submitJob(rejectAndVerifyAgain(uid), R.id.authentic_job_type_model_layout, "图片上传成功，请等待审核");
		assertEquals(2, store().member(uid).jobtype);
		// The model upload also leaves the job character at '2' until the operator decides.
		assertEquals('2', store().certificate(uid).charAt(2));
		store().setApproved(uid, 5, 1); // the operator approved it
		assertEquals("已认证", text(stateScreen(), R.id.job_state));
	}

	@Test
	public void vipIsBoughtWithCoins() throws Exception {
		int uid = signIn(false);
		AuthenticStateActivity state = stateScreen();
		click(state, R.id.vip_state);
		AuthenticVipActivity vip = (AuthenticVipActivity) next();

		// With no coins, confirming the 300-coin price leads to the top-up prompt and then to
		// ReChargeActivity.
		click(vip, R.id.authentic_vip_purchase);
		assertEquals("您将消费300简爱币来成为简爱VIP,确定吗？", answerDialog());
		assertEquals("您当前账户余额不足，去充值吗？", answerDialog());
		assertTrue(next() instanceof ReChargeActivity);

		store().creditCoins(uid, 300); // a completed payment
		click(vip, R.id.authentic_vip_purchase);
		assertEquals("您将消费300简爱币来成为简爱VIP,确定吗？", answerDialog());
		assertEquals("恭喜您，您已是尊贵的简爱VIP", answerDialog());
		assertEquals(1, store().member(uid).vip);
		// 300 coins less the 300-coin price leaves 0.
		assertEquals(0, store().member(uid).coins);
		AuthenticStateActivity after = stateScreen();
		assertEquals("简爱VIP", text(after, R.id.vip_state));

		// Back on the same VIP screen the price now reads 0, and a member who is already VIP is
		// sent to the state screen while the VIP screen finishes.
		click(vip, R.id.authentic_vip_purchase);
		assertEquals("您将消费0简爱币来成为简爱VIP,确定吗？", answerDialog());
		assertEquals("您已经是尊贵的简爱VIP", answerDialog());
		assertTrue(next() instanceof AuthenticStateActivity);
		assertTrue(vip.isFinishing());
	}

	@Test
	public void captureScreenWithoutACameraShowsTheFailure() {
		// No camera is registered in this test, so opening fails at once with the first message
		// and the switch button is hidden.
		VideoCaptureActivity camera = launch(VideoCaptureActivity.class);
		assertEquals(camera.getString(R.string.failed_to_open_camera_1), answerDialog());
		assertEquals(View.GONE, camera.findViewById(R.id.switch_camera).getVisibility());
		// Recording without a camera shows the second message, and the screen stays open with
		// RESULT_CANCELED, so the caller receives no video.
		click(camera, R.id.take_photo);
		assertEquals(camera.getString(R.string.failed_to_open_camera_2), answerDialog());
		assertFalse(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}
}
