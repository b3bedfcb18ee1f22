package com.melsatix.he.vitamio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.entities.Family;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

/**
 * 播放intent.setData给出的视频(网址或本地路径), 标题在"displayName".
 * "from"为"upvi"(待上传列表)或"jy"且"isd"为true(自己上传的家园视频)时可删除,
 * 删除后以结果码5454返回"position"(和"pos").
 */
public class VideoActivity extends Activity implements View.OnClickListener {

	private VideoView video;
	private View video_loading;
	private TextView delete;
	private String from;
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		video = (VideoView) findViewById(R.id.video);
		video_loading = findViewById(R.id.video_loading);
		delete = (TextView) findViewById(R.id.delete);
		((TextView) findViewById(R.id.mediacontroller_file_name)).setText(getIntent().getStringExtra("displayName"));

		from = getIntent().getStringExtra("from");
		if ("upvi".equals(from) || ("jy".equals(from) && getIntent().getBooleanExtra("isd", false))) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
		} else {
			delete.setVisibility(View.GONE);
		}

		video.setMediaController(new MediaController(this));
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				video_loading.setVisibility(View.GONE);
				video.start();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				video_loading.setVisibility(View.GONE);
				T.showShort(VideoActivity.this, "无法播放该视频");
				return true;
			}
		});
		Uri uri = getIntent().getData();
		if (uri == null) {
			T.showShort(this, "无法播放该视频");
			finish();
			return;
		}
		// 本地路径没有scheme
		if (uri.getScheme() == null) {
			video.setVideoPath(uri.toString());
		} else {
			video.setVideoURI(uri);
		}
	}

	@Override
	protected void onPause() {
		position = video.getCurrentPosition();
		video.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (position > 0) {
			video.seekTo(position);
			video.start();
		}
	}

	@Override
	protected void onDestroy() {
		video.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteVideo();
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 家园视频先通知服务器删除(不等结果), 再把位置交回调用者移除
	 */
	private void deleteVideo() {
		if ("jy".equals(from)) {
			final String vid = getIntent().getStringExtra("vid");
			new Thread() {
				public void run() {
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", MyApplication.getUser_2().getUserid());
					parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
					parMap.put("video", vid);
					NetConnection.getInstanse().conn("unitvideo.aspx", "video_delete", parMap);
				};
			}.start();
		}
		Intent intent = new Intent();
		intent.putExtra("position", getIntent().getIntExtra("position", 0));
		intent.putExtra("pos", getIntent().getIntExtra("pos", 0));
		setResult(5454, intent);
		finish();
	}
}
