/*
 * Confirms a new mobile number, passed in as the "phone" extra, with a verification code the user
 * types. Submitting a non-empty code shows the upload_ll overlay and sends "mobile_reset" to
 * user.aspx on a background thread, along with the user id, the phone and the code. The reply is
 * handled on the main thread through mHandler. On "success", the new number is set on the user
 * object, saved as JSON under "user" in shared preferences, and UserSucessActivity opens while
 * this screen closes.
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
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.T;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 填写验证码
 */
public class UserYZMActivity extends Activity implements View.OnClickListener {

	private RelativeLayout right_ll;
	private LinearLayout back_ll;
	private TextView title_tv;
	// 本次请求返回的数据
	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	private LinearLayout upload_ll;
	private TextView phone_btn, phone_tv;
	private EditText code_et;
	private NetConnection conn;
	// 固定数据
	private User myUser = new User();
	private String phone="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_useryzm);
		init();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The mobile shown is the one already stored on the current user, not the new number from
		// the extra. A null or empty value leaves the layout's text in place.
		if (myUser.getMobile() != null && !"".equals(myUser.getMobile())) {
			phone_tv.setText(myUser.getMobile());
		}
	}

	private void init() {
		myUser = MyApplication.getUser_2();
		
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		phone=getIntent().getExtras().getString("phone");
		code_et = (EditText) findViewById(R.id.code_et);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		phone_btn = (TextView) findViewById(R.id.phone_btn);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		conn = NetConnection.getInstanse();
		title_tv.setText("填写验证码");
		right_ll.setVisibility(View.GONE);
	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		phone_btn.setOnClickListener(this);
		// Returning true consumes every touch delivered to upload_ll.
		upload_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_btn:
			String code = code_et.getText().toString();
			// Only an exactly empty string is rejected; a code made of spaces is still sent.
			if ("".equals(code)) {
				T.showShort(UserYZMActivity.this, "请输入验证码");
			} else {
				upload_ll.setVisibility(View.VISIBLE);
				sendReSet(code);
			}
			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendReSet(final String code) {
		new Thread() {
			public void run() {
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self",  myUser.getUserid());
				parMap.put("mobile", phone);
				parMap.put("vcode", code);
				// result is written on the worker thread and read inside the posted Runnable. A
				// null reply is treated below as a network failure.
				result = conn.conn("user.aspx", "mobile_reset", parMap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The overlay is hidden first, whatever the outcome.
						upload_ll.setVisibility(View.GONE);
						if (result == null) {
							T.showShort(UserYZMActivity.this, "网络不给力");
						} else {
							// A result outside the four handled values shows no message, and the
							// user stays on this screen.
							if ("invalid".equals(result.getResult())) {
								T.showShort(UserYZMActivity.this,
										"数据非法");
							} else if ("verify_fail".equals(result.getResult())) {
								T.showShort(UserYZMActivity.this,
										"验证失败");
							} else if ("fail".equals(result.getResult())) {
								T.showShort(UserYZMActivity.this,
										"失败");
							} else if ("success".equals(result.getResult())) {
								// The user is persisted only on success. If JSON conversion fails,
								// the stack trace is printed and navigation to the success screen
								// still happens.
								myUser.setMobile(phone);
								try {
									String x=JsonUtils.obj2Json(myUser);
									ISharedPref.getPref(UserYZMActivity.this).putStringValue("user",x);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivity(new Intent(UserYZMActivity.this,
										UserSucessActivity.class));
								finish();
							}
						}
					}
				});
			}
		}.start();
	}
	
}
