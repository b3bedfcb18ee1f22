package com.melsatix.he.vedio;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.T;

import java.io.File;

/**
 * 录制短视频: 相机预览 + MediaRecorder, 文件存到 SD卡/jy/mmvodio.
 * "limit"为最长毫秒数, 录完以结果码54321返回, 路径在"path"里.
 */
public class MediaRecorderActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, MediaRecorder.OnInfoListener {

	private static final int RESULT_RECORD = 54321;

	private SurfaceView record_preview;
	private ProgressBar record_progress;
	private TextView time_tv, record_controller;
	private SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder recorder;
	private boolean hasSurface = false;
	private boolean recording = false;
	/**
	 * 最长录制时间(毫秒)
	 */
	private int limit;
	private String path;
	private long startTime;
	private Handler mHandler = new Handler();

	/**
	 * 每200毫秒刷新录制时间和进度
	 */
	private Runnable timer = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			long t = System.currentTimeMillis() - startTime;
			time_tv.setText(String.format("%02d:%02d", t / 60000, t / 1000 % 60));
			record_progress.setProgress((int) t);
			mHandler.postDelayed(this, 200);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mediarecorder);
		limit = getIntent().getIntExtra("limit", 600000);
		record_preview = (SurfaceView) findViewById(R.id.record_preview);
		record_progress = (ProgressBar) findViewById(R.id.record_progress);
		time_tv = (TextView) findViewById(R.id.time_tv);
		record_controller = (TextView) findViewById(R.id.record_controller);
		record_progress.setMax(limit);
		record_progress.setProgress(0);
		time_tv.setText("00:00");
		record_controller.setText("录制");
		findViewById(R.id.title_back).setOnClickListener(this);
		record_controller.setOnClickListener(this);
		holder = record_preview.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			T.showShort(this, "无法打开相机");
			return;
		}
		camera.setDisplayOrientation(90);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// 切到后台时放弃本次录制
		if (recording) {
			stopRecord(false);
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			T.showShort(this, "无法打开相机");
		}
	}

	private void startRecord() {
		if (camera == null) {
			T.showShort(this, "无法打开相机");
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + Contants.forder + Contants.mmvodio);
		dir.mkdirs();
		path = dir.getPath() + "/" + System.currentTimeMillis() + ".mp4";
		try {
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(CamcorderProfile.get(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
					? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW));
			recorder.setOrientationHint(90);
			recorder.setMaxDuration(limit);
			recorder.setOutputFile(path);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.setOnInfoListener(this);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			releaseRecorder();
			T.showShort(this, "无法录制视频");
			return;
		}
		recording = true;
		startTime = System.currentTimeMillis();
		record_controller.setText("完成");
		mHandler.post(timer);
	}

	/**
	 * 停止录制; keep为true时返回文件路径并关闭界面, 否则删除文件
	 */
	private void stopRecord(boolean keep) {
		recording = false;
		mHandler.removeCallbacks(timer);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录制时间太短, 没有数据
			if (keep) {
				T.showShort(this, "录制时间太短");
			}
			keep = false;
		}
		releaseRecorder();
		record_controller.setText("录制");
		if (keep) {
			Intent data = new Intent();
			data.putExtra("path", path);
			setResult(RESULT_RECORD, data);
			finish();
		} else {
			new File(path).delete();
			time_tv.setText("00:00");
			record_progress.setProgress(0);
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.lock();
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// 到达最长时间, 自动完成
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && recording) {
			stopRecord(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			if (recording) {
				stopRecord(false);
			}
			finish();
			break;
		case R.id.record_controller:
			if (recording) {
				stopRecord(true);
			} else {
				startRecord();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
