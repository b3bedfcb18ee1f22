/*
 * Lets the signed-in user change their password by typing the old password and the new one twice.
 * onClick checks the input locally and then calls sendRequest, which posts the values to the
 * server on a background thread. The reply is handled on the main thread through mHandler: it
 * hides the upload_ll overlay and shows a message for the result code, and the screen closes only
 * on "success". While the request runs, upload_ll is visible and consumes the touches it receives.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class UserPSWActivity extends Activity implements OnClickListener{

	private TextView title_tv,right_tv;
	private EditText y_et,n_et,nr_et;//旧密码，新密码1,2
	private LinearLayout back_ll,upload_ll;
	private RelativeLayout right_ll;
	private NetConnection conn;
	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	private User myUser = new User();
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userpsw); 
		
		init();
		setListener();
	}
	
	/**
	 * Runs the network call off the main thread and hands the outcome back through mHandler.post,
	 * so views are only touched on the UI thread. It sends three keys: self (the user id), old and
	 * pwd.
	 */
	private void sendRequest(final String old,final String psw)
	{
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid()); 
				parMap.put("old", old);
				parMap.put("pwd", psw);
				// A null result is taken as a network failure below; any other value is matched on
				// its result string.
				result = conn.conn("user.aspx","pwd_reset", parMap);
				mHandler.post(new Runnable() {
					public void run() {
						// Hidden first, so the overlay clears on every outcome, including the null
						// case that returns early.
						upload_ll.setVisibility(View.GONE);
						if(result == null){
							T.showShort(UserPSWActivity.this,"网络不给力");
							return;
						}
						
						// "same" and "old" get their own messages; "invalid", "fail" and any
						// unrecognised code share the same retry message.
						if("same".equals(result.getResult()))
						{
							T.showShort(UserPSWActivity.this,"新旧密码一样");
						}
						else if("invalid".equals(result.getResult()))
						{
							T.showShort(UserPSWActivity.this,"修改失败,请重试");
						}else if("old".equals(result.getResult()))
						{
							T.showShort(UserPSWActivity.this,"旧密码不正确");
						}else if("fail".equals(result.getResult()))
						{
							T.showShort(UserPSWActivity.this,"修改失败,请重试");
						}else if("success".equals(result.getResult()))
						{
							T.showShort(UserPSWActivity.this,"修改成功");
							// Only success closes the screen, so on any other outcome the typed
							// fields stay for another try.
							finish();
						}else
						{
							T.showShort(UserPSWActivity.this,"修改失败,请重试");
						}
						
					}
				});
			}
		}.start();
	}
	
	// init
	private void init() { 
		// Loaded here, before any click can reach sendRequest, because the request reads the user
		// id from it.
		myUser = MyApplication.getUser_2();
		title_tv = (TextView) findViewById(R.id.title_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		
		y_et = (EditText) findViewById(R.id.y_et);
		n_et = (EditText) findViewById(R.id.n_et);
		nr_et = (EditText) findViewById(R.id.nr_et);
		
		back_ll = (LinearLayout) findViewById(R.id.back_ll); 
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll); 
		
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		
		conn = NetConnection.getInstanse();
		
		title_tv.setText("修改密码");
		// The header's default right area is hidden and right_tv is reused as the save button.
		right_ll.setVisibility(View.GONE);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("保存");
	}  
	// setListener
	private void setListener() {
		back_ll.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		
		// Returning true consumes touches on the overlay while a request is pending.
		upload_ll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				return true;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.right_tv:
			String old = y_et.getText().toString();
			String newpsw = n_et.getText().toString();
			String newrepsw = nr_et.getText().toString();
			// Every field, the old password included, needs at least 6 characters. For example,
			// old "abc12" fails even if both new entries are long enough.
			if(old.length()<6||newpsw.length()<6||newrepsw.length()<6){
				T.showShort(this,"密码不能少于6个字符");
				return;
			}
			// Compared exactly and case-sensitively, so "Abcdef" and "abcdef" are rejected as a
			// mismatch.
			if(!newpsw.equals(newrepsw))
			{
				T.showShort(this,"确认密码输入有误");
				return;
			}
			// Shown before the thread starts and hidden only by the reply callback.
			upload_ll.setVisibility(View.VISIBLE);
			sendRequest(old,newpsw);
			
			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}

}
