package com.selronex.jianai.verify;

import static com.selronex.jianai.verify.VerifyFlow.click;
import static com.selronex.jianai.verify.VerifyFlow.confirm;
import static com.selronex.jianai.verify.VerifyFlow.dialogText;
import static com.selronex.jianai.verify.VerifyFlow.idleUntil;
import static com.selronex.jianai.verify.VerifyFlow.next;
import static com.selronex.jianai.verify.VerifyFlow.open;
import static com.selronex.jianai.verify.VerifyFlow.pickPhoto;
import static com.selronex.jianai.verify.VerifyFlow.signIn;
import static com.selronex.jianai.verify.VerifyFlow.store;
import static com.selronex.jianai.verify.VerifyFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/** The verification jobs (member, video, job) and VIP, run as the user does against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

	/** Opens the state screen and waits for its chain mediainfo → certificate → homepage. */
	private AuthenticStateActivity stateScreen() {
		AuthenticStateActivity state = open(AuthenticStateActivity.class, null);
		idleUntil(() -> !text(state, R.id.vip_state).equals("查询中"));
		return state;
	}

	@Test
	public void stateScreenShowsTheFourEntriesFromTheServer() throws Exception {
		int man = signIn(false);
		AuthenticStateActivity state = stateScreen();
		assertEquals("非会员", text(state, R.id.member_state));
		assertEquals("去认证", text(state, R.id.video_state));
		assertEquals("购买", text(state, R.id.vip_state));
		assertEquals(View.GONE, state.findViewById(R.id.job_state_layout).getVisibility());

		store().setMemberCertificate(man, '1'); // the operator certified him
		state = stateScreen();
		assertEquals("简爱会员", text(state, R.id.member_state));
		click(state, R.id.member_state);
		confirm("请勿重复认证");
		click(state, R.id.vip_state);
		next(state, AuthenticVipActivity.class);

		signIn(true);
		state = stateScreen();
		assertEquals(View.VISIBLE, state.findViewById(R.id.job_state_layout).getVisibility());
		assertEquals("去认证", text(state, R.id.job_state));
	}

	@Test
	public void memberVerificationUploadsAPhotoForReview() throws Exception {
		int uid = signIn(false);
		AuthenticStateActivity state = stateScreen();
		click(state, R.id.member_state);
		AuthenticMemberActivity intro = next(state, AuthenticMemberActivity.class);
		click(intro, R.id.authentic_member_upload);
		AuthenticMemberSubActivity sub = next(intro, AuthenticMemberSubActivity.class);

		click(sub, R.id.authentic_member_picture_upload);
		confirm("请先选择或拍摄一张跟您相关的照片");
		click(sub, R.id.authentic_member_photo);
		pickPhoto(sub);
		click(sub, R.id.authentic_member_picture_upload);
		confirm("图片上传成功，请等待审核");
		assertEquals('2', store().certificate(uid).charAt(0));
		AuthenticStateActivity after = next(sub, AuthenticStateActivity.class);
		idleUntil(() -> text(after, R.id.member_state).equals("审核中"));

		SimpleLoveApplication.getAppInstance().setMyPhotoListNum(16); // the album is full
		AuthenticMemberSubActivity full = open(AuthenticMemberSubActivity.class, null);
		click(full, R.id.authentic_member_photo);
		assertEquals("您的照片数量超过16张上限", dialogText());
	}

	/** The camera records: the phone's camera writes the file that VideoCaptureActivity names. */
	private void record(AuthenticVideoSubActivity sub) throws Exception {
		click(sub, R.id.authentic_video_bg);
		Intent capture = shadowOf(sub).getNextStartedActivityForResult().intent;
		shadowOf(sub).getNextStartedActivity();
		VideoCaptureActivity camera = open(VideoCaptureActivity.class, capture);
		click(camera, R.id.take_photo);
		assertEquals("停止录制", text(camera, R.id.take_photo));
		FileOutputStream out = new FileOutputStream(FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4");
		out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		out.close();
		click(camera, R.id.take_photo);
		assertTrue(camera.isFinishing());
		shadowOf(sub).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertEquals(View.VISIBLE, sub.findViewById(R.id.authentic_video_mask).getVisibility());
	}

	@Test
	public void videoVerificationRecordsAndUploadsVideoAndPhoto() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(8, CamcorderProfile.QUALITY_LOW,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 192000, 15, 320, 240,
				MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));

		int uid = signIn(true);
		AuthenticStateActivity state = stateScreen();
		click(state, R.id.video_state);
		AuthenticVideoActivity intro = next(state, AuthenticVideoActivity.class);
		click(intro, R.id.authentic_video_go);
		AuthenticVideoSubActivity sub = next(intro, AuthenticVideoSubActivity.class);

		click(sub, R.id.authentic_video_sub_submit);
		confirm("请先拍摄一段不超过8s的视频");
		record(sub);
		click(sub, R.id.authentic_video_sub_submit);
		confirm("请先选择或拍摄一张跟您相关的照片");
		click(sub, R.id.authentic_photo);
		pickPhoto(sub);
		click(sub, R.id.authentic_video_sub_submit);
		confirm("视频与图片上传成功，请等待审核");
		assertEquals('2', store().certificate(uid).charAt(1));
		AuthenticStateActivity after = next(sub, AuthenticStateActivity.class);
		idleUntil(() -> text(after, R.id.video_state).equals("审核中"));

		AuthenticVideoSubActivity again = open(AuthenticVideoSubActivity.class, new Intent().putExtra("needCallBack", true));
		record(again);
		click(again, R.id.authentic_photo);
		pickPhoto(again);
		click(again, R.id.authentic_video_sub_submit);
		confirm("请勿进行重复认证");

		store().setApproved(uid, 3, 0); // the operator rejected the video
		store().setApproved(uid, 4, 0);
		AuthenticStateActivity rejected = stateScreen();
		assertEquals("审核失败", text(rejected, R.id.video_state));
		click(rejected, R.id.video_state);
		confirm("您确定要重新进行认证吗？");
		idleUntil(() -> shadowOf(rejected).peekNextStartedActivity() != null);
		assertEquals(AuthenticVideoActivity.class.getName(), shadowOf(rejected).getNextStartedActivity().getComponent().getClassName());
		assertEquals('3', store().certificate(uid).charAt(1));
		assertFalse(new File(FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4").exists());
	}

	/** From the job type screen: one kind's submit screen, a photo, the upload and its answer. */
	private void submitJob(AuthenticJobTypeActivity type, int kind, String answer) throws Exception {
		click(type, kind);
		if (kind == R.id.authentic_job_type_model_layout) {
			AuthenticJobModelSubmitActivity model = next(type, AuthenticJobModelSubmitActivity.class);
			click(model, R.id.authentic_model_photo);
			pickPhoto(model);
			click(model, R.id.authentic_model_apply);
			confirm("请先选择或拍摄一张跟您相关的照片并附上您的昵称");
			((EditText) model.findViewById(R.id.authentic_model_nickname)).setText("莉莉");
			click(model, R.id.authentic_model_apply);
		} else {
			AuthenticJobSubmitActivity submit = next(type, AuthenticJobSubmitActivity.class);
			click(submit, R.id.authentic_job_submit);
			confirm("请先拍摄一张符合规定的照片");
			click(submit, R.id.authentic_job_submit_poster_capture);
			pickPhoto(submit);
			click(submit, R.id.authentic_job_submit);
		}
		confirm(answer);
		if (answer.equals("图片上传成功，请等待审核")) { // then back to the state screen
			assertEquals(AuthenticStateActivity.class.getName(), shadowOf(type).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The operator rejects the job photo; on the state screen the user chooses to verify again. */
	private AuthenticJobTypeActivity rejectAndVerifyAgain(int uid) {
		store().setApproved(uid, 5, 0);
		AuthenticStateActivity state = stateScreen();
		assertEquals("审核失败", text(state, R.id.job_state));
		click(state, R.id.job_state);
		confirm("您确定要重新进行认证吗？");
		idleUntil(() -> shadowOf(state).peekNextStartedActivity() != null);
		AuthenticJobActivity intro = next(state, AuthenticJobActivity.class);
		click(intro, R.id.authentic_job_go);
		return next(intro, AuthenticJobTypeActivity.class);
	}

	@Test
	public void jobVerificationAsStudentWhiteCollarAndModel() throws Exception {
		int uid = signIn(true);
		AuthenticStateActivity state = stateScreen();
		click(state, R.id.job_state);
		AuthenticJobActivity intro = next(state, AuthenticJobActivity.class);
		click(intro, R.id.authentic_job_go);
		AuthenticJobTypeActivity type = next(intro, AuthenticJobTypeActivity.class);

		submitJob(type, R.id.authentic_job_type_student_layout, "图片上传成功，请等待审核");
		assertEquals(1, store().member(uid).jobtype);
		assertEquals('2', store().certificate(uid).charAt(2));
		submitJob(type, R.id.authentic_job_type_student_layout, "请勿重复认证");

		submitJob(rejectAndVerifyAgain(uid), R.id.authentic_job_type_white_collar_layout, "图片上传成功，请等待审核");
		assertEquals(3, store().member(uid).jobtype);

		submitJob(rejectAndVerifyAgain(uid), R.id.authentic_job_type_model_layout, "图片上传成功，请等待审核");
		assertEquals(2, store().member(uid).jobtype);
		assertEquals('2', store().certificate(uid).charAt(2));
		store().setApproved(uid, 5, 1); // the operator approved it
		assertEquals("已认证", text(stateScreen(), R.id.job_state));
	}

	@Test
	public void vipIsBoughtWithCoins() throws Exception {
		int uid = signIn(false);
		AuthenticStateActivity state = stateScreen();
		click(state, R.id.vip_state);
		AuthenticVipActivity vip = next(state, AuthenticVipActivity.class);

		click(vip, R.id.authentic_vip_purchase);
		confirm("您将消费300简爱币来成为简爱VIP,确定吗？");
		confirm("您当前账户余额不足，去充值吗？");
		assertEquals(ReChargeActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

		store().creditCoins(uid, 300); // a completed payment
		click(vip, R.id.authentic_vip_purchase);
		confirm("您将消费300简爱币来成为简爱VIP,确定吗？");
		confirm("恭喜您，您已是尊贵的简爱VIP");
		assertEquals(1, store().member(uid).vip);
		assertEquals(0, store().member(uid).coins);
		AuthenticStateActivity after = stateScreen();
		assertEquals("简爱VIP", text(after, R.id.vip_state));

		click(vip, R.id.authentic_vip_purchase);
		confirm("您将消费0简爱币来成为简爱VIP,确定吗？");
		confirm("您已经是尊贵的简爱VIP");
		idleUntil(() -> vip.isFinishing());
		assertEquals(AuthenticStateActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void captureScreenWithoutACameraShowsTheFailure() {
		VideoCaptureActivity camera = open(VideoCaptureActivity.class, null);
		assertEquals(camera.getString(R.string.failed_to_open_camera_1), dialogText());
		assertEquals(View.GONE, camera.findViewById(R.id.switch_camera).getVisibility());
		confirm(camera.getString(R.string.failed_to_open_camera_1));
		click(camera, R.id.take_photo);
		assertEquals(camera.getString(R.string.failed_to_open_camera_2), dialogText());
		assertFalse(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}
}
