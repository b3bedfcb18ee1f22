/*
 * Test screen whose two button handlers start VideoActivity with a video URI as the intent data
 * and a displayName extra.
 */
package com.melsatix.he.vitamio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.melsatix.he.R;

public class Vtest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_vitamio);
	}

	/**
	 * The View parameter fits a layout onClick handler; this one plays a file in the root of
	 * external storage.
	 */
	public void doLocal(View v) {
		Intent intent = new Intent(this, VideoActivity.class);
		intent.setData(Uri.parse(Environment.getExternalStorageDirectory()
				.getPath() + "/夜店那些事.mp4"));
		intent.putExtra("displayName", "此乃标题");
		startActivity(intent);
	}

	/**
	 * Same launch but with a remote http URI, so VideoActivity receives a network stream instead
	 * of a local path.
	 */
	public void doWeb(View v) {
		Intent intent = new Intent(this, VideoActivity.class);
		intent.setData(Uri
				.parse("http://forum.ea3w.com/coll_ea3w/attach/2008_10/12237832415.3gp"));
		intent.putExtra("displayName", "此乃标题");
		startActivity(intent);
	}
}
