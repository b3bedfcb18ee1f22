/*
 * Lets the user enter a new mobile number and asks the server whether it can be used before moving
 * on to code entry. Tapping right_tv checks the input's shape, shows the upload_ll overlay and
 * sends a mobile_reset_check request on a new thread. The reply is stored in result and handed
 * back to the main thread through mHandler. There the overlay is hidden and either a toast is
 * shown for the reply code or, on "success", UserYZMActivity is opened with the number. The
 * current number comes from the application-wide user and is shown on each resume.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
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

public class UserRePhoneActivity extends Activity implements View.OnClickListener {

	private TextView title_tv;
	private LinearLayout back_ll;
	private LinearLayout upload_ll;
	private NetConnection conn;

	private TextView right_tv;
	private RelativeLayout right_ll;

	private TextView phone_tv;

	private EditText phone_et;

	/**
	 * Written by the worker thread in sendRequestYZM and read in the Runnable it posts afterwards,
	 * so the posted code sees that request's reply.
	 */
	private Netable result = new Netable();

	private Handler mHandler = new Handler();
	private User myUser = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userrephone);
		init();
		setListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null or empty mobile leaves phone_tv with whatever text the layout gives it.
		if (myUser.getMobile() != null && !("").equals(myUser.getMobile()))
			phone_tv.setText("当前手机号: " + myUser.getMobile());
	}

	private void init() {
		myUser = MyApplication.getUser_2();
		phone_et = (EditText) this.findViewById(R.id.phone_et);
		phone_tv = (TextView) this.findViewById(R.id.phone_tv);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		upload_ll = (LinearLayout) this.findViewById(R.id.upload_ll);
		right_tv = (TextView) this.findViewById(R.id.right_tv);
		back_ll = (LinearLayout) this.findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) this.findViewById(R.id.right_ll);
		conn = NetConnection.getInstanse();

		title_tv.setText("更换手机号");
		right_ll.setVisibility(View.GONE);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("下一步");

	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		right_tv.setOnClickListener(this);

		// swallow touches while the upload overlay is shown
		upload_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the overlay, so it never reaches the
				// views beneath while the request is running.
				return true;
			}
		});
	}

	private void sendRequest() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_tv:
			
			final String phone = phone_et.getText().toString();
			// Only the length (exactly 11) and the first character are checked: a 10-character
			// entry, or one starting with "2", gets the toast and no request is sent.
			if (phone.length() != 11 || !phone.startsWith("1")) {
				T.showShort(this, "请输入正确的手机号");
				return ;
			}
			// The overlay stays up until the posted Runnable hides it, whatever the outcome.
			upload_ll.setVisibility(View.VISIBLE);
			sendRequestYZM(phone);
			break;
		default:
			break;
		}

	}

	private void sendRequestYZM(final String phone) {
		new Thread() {

			@Override
			public void run() {
				super.run();
				HashMap<String,String> parMap=new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("mobile", phone);
				// Runs off the main thread because conn.conn does network work; a null return is
				// shown as a network failure below.
				result=conn.conn("user.aspx", "mobile_reset_check", parMap);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Hidden before branching, so a reply code not listed here only removes
						// the overlay and shows no message.
						upload_ll.setVisibility(View.GONE);
						if(result==null)
							T.showShort(UserRePhoneActivity.this, "网络不给力");
						else if("same".equals(result.getResult()))
							T.showShort(UserRePhoneActivity.this, "与旧手机号一样");
						else if("exist".equals(result.getResult()))
							T.showShort(UserRePhoneActivity.this, "该手机号已存在");
						else if("send_fail".equals(result.getResult()))
							T.showShort(UserRePhoneActivity.this, "发送短信失败");
						else if("success".equals(result.getResult()))
						{
							// UserYZMActivity receives the number under the "phone" extra;
							// finishing afterwards means going back from there skips this screen.
							Intent i=new Intent();
							i.setClass(UserRePhoneActivity.this, UserYZMActivity.class);
							i.putExtra("phone", phone);
							startActivity(i);
							//把自己从历史栈中移除
							finish();
						}
							
					}
				});

			}

		}.start();
	}

}
