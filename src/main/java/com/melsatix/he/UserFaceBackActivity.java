/*
 * Collects feedback text and posts it to the server. Save checks the text is at least five
 * characters, disables itself and starts a background request. The request carries the user id,
 * the platform, the app version string and the text. The reply is handled on the UI thread, which
 * either closes the screen or re-enables save for another try.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class UserFaceBackActivity extends Activity implements View.OnClickListener {

	private LinearLayout back_ll;
	private RelativeLayout right_ll;
	private TextView right_tv;
	private TextView title_tv;
	private EditText fb_et;
	private NetConnection conn;
	private Netable result = new Netable();
	/**
	 * Created on the main thread, so the result runnable can update views and call finish.
	 */
	private Handler mHandler = new Handler();
	private User myUser = new User();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userfaceback);
		init();
		setListener();
	}
	
	private void sendRequest(){
		new Thread(){
			@Override
			public void run() {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("system", "android");
				// The version sent is the app's own string resource, not a system value.
				parMap.put("version", getResources().getString(R.string.version));
				parMap.put("cont", fb_et.getText().toString());
				// The toast and finish() follow a "success" reply; otherwise the text stays to be
				// sent again.
				result = conn.conn("feedback.aspx", "feedback", parMap);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A null reply from the connection is treated the same as any
						// non-"success" result.
						if (result == null || !"success".equals(result.getResult())) {
							T.showShort(UserFaceBackActivity.this, "反馈失败,请重试");
							// Re-enabled only on failure. On success the screen closes instead.
							right_tv.setEnabled(true);
							return;
						}
						T.showShort(UserFaceBackActivity.this, "反馈成功!");
						finish();
					}
				});
			}
		}.start();
	}
	
	private void init(){
	    myUser = MyApplication.getUser_2();
		title_tv = (TextView) findViewById(R.id.title_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		fb_et = (EditText) findViewById(R.id.fb_et);
		conn = NetConnection.getInstanse();
		title_tv.setText("意见反馈");
		right_ll.setVisibility(View.GONE);
		right_tv.setVisibility(View.VISIBLE);
	}
	
	private void setListener(){
		back_ll.setOnClickListener(this);
		right_tv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_tv:
			// Counts characters, including spaces. For example, "abcd" is rejected and "abcde" is
			// sent.
			if(fb_et.getText().toString().length() < 5){
				T.showShort(UserFaceBackActivity.this, "反馈不能低于5个字符");
			}else{
				// Disabled before the request starts, so repeated taps can't send duplicates while
				// one is in flight.
				right_tv.setEnabled(false);
				sendRequest();
			}
			break;
		default:
			break;
		}
	}

}
