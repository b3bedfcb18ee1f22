/*
 * Shows the signed-in user's mobile number and opens UserRePhoneActivity to change it; the back
 * control closes the screen. The number is written in onResume rather than in init, so it is set
 * again each time this screen returns to the front.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;

public class UserPhoneActivity extends Activity implements OnClickListener{

	private TextView title_tv,phone_btn,phone_tv;
	private LinearLayout back_ll;
	private RelativeLayout right_ll;
	private NetConnection conn;
	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	private User myUser = new User();
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userphone); 
		
		init();
		setListener();
	}
	
	private void sendRequest()
	{
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A null or empty mobile leaves phone_tv with its layout text.
		if(myUser.getMobile()!=null&&!"".equals(myUser.getMobile()))
		{
			phone_tv.setText("你的手机号: "+myUser.getMobile());
		}
	}
	// init
	private void init() { 
		// Fetched once here; onResume reads this same reference on every resume.
		myUser = MyApplication.getUser_2();
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);  
		right_ll = (RelativeLayout) findViewById(R.id.right_ll); 
		phone_btn = (TextView) findViewById(R.id.phone_btn); 
		conn = NetConnection.getInstanse();
		
		title_tv.setText("手机号");
		// The header's right area is not used on this screen.
		right_ll.setVisibility(View.GONE); 
	}  
	// setListener
	private void setListener() {
		back_ll.setOnClickListener(this);
		phone_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.phone_btn:
			Intent intentPhone = new Intent(this, UserRePhoneActivity.class);
			startActivity(intentPhone);
			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}

}
