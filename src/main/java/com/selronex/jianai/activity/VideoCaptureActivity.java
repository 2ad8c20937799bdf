/*
 * Records a short video with the camera, previewing on a SurfaceView and writing to a fixed path
 * under FileUtils.videoDir. The camera is opened in onResume and released in onPause. The preview
 * starts from whichever of openCamera or surfaceCreated finds both a camera and a valid surface.
 * While recording, the camera is unlocked and lent to a MediaRecorder, which stops by itself after
 * MAX_DURATION and hands the camera back in releaseRecorder. A finished file returns RESULT_OK; a
 * failed or too-short recording shows a dialog and lets the user try again.
 */
package com.selronex.jianai.activity;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.selronex.jianai.R;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;

import java.io.File;

/**
 * 录制认证视频：最长8秒，保存为 FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4"，录好后返回 RESULT_OK
 */
@SuppressWarnings("deprecation")
public class VideoCaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	private static final String TAG = "VideoCaptureActivity";
	/**
	 * Passed to setMaxDuration. Reaching the limit arrives as an info event, which calls
	 * stopRecording.
	 */
	private static final int MAX_DURATION = 8000; // 毫秒

	private SurfaceView preview;
	private Button take_photo, switch_camera;

	private CameraControllerManager cameraControllerManager;
	private Camera camera;
	private MediaRecorder recorder;
	/**
	 * Stays 0 when no camera reports itself as front-facing.
	 */
	private int cameraId = 0;
	/**
	 * Guards the start/stop toggle on the button and the clean-up in onPause.
	 */
	private boolean isRecording = false;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_capture_main);

		videoPath = FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4";

		// 录像用 Camera 接口，所以摄像头的编号也按 Camera 接口取；默认用前置摄像头
		cameraControllerManager = new CameraControllerManager1();
		int count = cameraControllerManager.getNumberOfCameras();
		for (int i = 0; i < count; i++) {
			if (cameraControllerManager.isFrontFacing(i)) {
				cameraId = i;
				break;
			}
		}

		preview = (SurfaceView) findViewById(R.id.preview);
		preview.getHolder().addCallback(this);

		take_photo = (Button) findViewById(R.id.take_photo);
		take_photo.setOnClickListener(this);

		switch_camera = (Button) findViewById(R.id.switch_camera);
		switch_camera.setOnClickListener(this);
		// The switch button is shown only when there is more than one camera to cycle through.
		switch_camera.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 录到一半被打断的文件不完整，删掉
		if (isRecording) {
			isRecording = false;
			releaseRecorder();
			// The file is deleted only after the recorder has been released and has stopped
			// writing to it.
			new File(videoPath).delete();
		}
		releaseCamera();
	}

	private void openCamera() {
		if (cameraControllerManager.getNumberOfCameras() == 0) {
			showFailure(getString(R.string.failed_to_open_camera_1));
			return;
		}
		try {
			camera = Camera.open(cameraId);
			// Rotates the preview 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
			startPreview();
		} catch (Exception e) {
			Log.e(TAG, "open camera " + cameraId + ": " + e);
			// Releases a camera that opened but then failed, so the next openCamera can open it
			// again.
			releaseCamera();
			showFailure(getString(R.string.failed_to_open_camera_2));
		}
	}

	private void startPreview() {
		// Returns early while the surface is not ready. surfaceCreated calls back into this method
		// once it is.
		if (camera == null || preview.getHolder().getSurface() == null || !preview.getHolder().getSurface().isValid()) {
			return;
		}
		try {
			camera.setPreviewDisplay(preview.getHolder());
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "preview: " + e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecording() {
		if (camera == null) {
			showFailure(getString(R.string.failed_to_open_camera_2));
			return;
		}
		// The old file is removed first, so a file found in stopRecording can only come from this
		// recording.
		new File(videoPath).delete();
		try {
			// The camera must be unlocked before MediaRecorder can use it. releaseRecorder locks
			// it again.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// The sources are set before the profile and the output file after it, which is the
			// order MediaRecorder requires. The profile is taken for the same camera id that is
			// recording.
			recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
			recorder.setOutputFile(videoPath);
			recorder.setMaxDuration(MAX_DURATION);
			// Front cameras get a 270-degree hint and back cameras a 90-degree hint.
			recorder.setOrientationHint(cameraControllerManager.isFrontFacing(cameraId) ? 270 : 90);
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					// 到8秒自动停止
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						stopRecording();
					}
				}
			});
			recorder.prepare();
			recorder.start();
			isRecording = true;
			take_photo.setText("停止录制");
			// Switching cameras is disabled while recording and enabled again after a failed stop.
			switch_camera.setEnabled(false);
		} catch (Exception e) {
			Log.e(TAG, "record: " + e);
			releaseRecorder();
			showFailure(getString(R.string.failed_to_record_video));
		}
	}

	private void stopRecording() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		try {
			// stop throws a RuntimeException when almost nothing was recorded. The file is then
			// deleted, so the check below fails.
			recorder.stop();
		} catch (RuntimeException e) {
			// 录制时间太短时没有有效数据
			new File(videoPath).delete();
		}
		releaseRecorder();
		// A file present here means a complete recording, because any old file was deleted before
		// start.
		if (new File(videoPath).isFile()) {
			setResult(RESULT_OK);
			exit();
		} else {
			take_photo.setText("开始录制");
			switch_camera.setEnabled(true);
			showFailure(getString(R.string.failed_to_record_video));
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
			// The camera is locked again only when a recorder existed, pairing with the unlock in
			// startRecording.
			camera.lock();
		}
	}

	private void showFailure(String text) {
		// Both callbacks are empty, so the dialog only informs the user.
		CustomDialog.showRadioDialog(this, text, new CustomDialog.DialogClickListener() {
			@Override
			public void confirm() {
			}

			@Override
			public void cancel() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			if (isRecording) {
				stopRecording();
			} else {
				startRecording();
			}
			break;
		case R.id.switch_camera:
			if (!isRecording) {
				releaseCamera();
				// Cycles through camera ids: with two cameras, 1 becomes 0 and 0 becomes 1.
				cameraId = (cameraId + 1) % cameraControllerManager.getNumberOfCameras();
				openCamera();
			}
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here. The camera itself is released in onPause.
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	public void onBackPressed() {
		// Back uses the same slide-out exit as a successful recording, without setting a result.
		exit();
	}

	private void exit() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
