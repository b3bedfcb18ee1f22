/*
 * Signs a user in and routes them onward. The login button first checks connectivity, then posts
 * the entered credentials with fixed client fields to a login endpoint while a touch-blocking
 * overlay is shown. Replies arrive on a Handler keyed by request code. Code 1 carries a User: on
 * success it is stored as JSON under "user" in shared preferences and a family-list request
 * follows. Code 2 carries the family data: it either opens the find screen or stores the data
 * under "user_family" and opens the main screen. The user field set in code 1 is what the family
 * request reads, so that request must follow a successful login.
 */
package com.melsatix.he;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.SystemTool;
import com.melsatix.he.utils.T;

import java.util.HashMap;

import org.json.JSONException;

public class LoginActivity extends BaseActivity{
	
	private EditText mUser;
	private EditText mPassword;
	private String	username;
	private String	password;
	/**
	 * Loading overlay: it stays visible from the login request through the family request, and
	 * each branch that ends the flow on this screen hides it.
	 */
	private LinearLayout upload_ll;

	@Override
	public void init() {
		setContentView(R.layout.login);
		mUser		= (EditText) findViewById(R.id.login_user_edit);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		mPassword	= (EditText) findViewById(R.id.login_passwd_edit);
		findViewById(R.id.forget_passwd).setOnClickListener(this);
		findViewById(R.id.forward_register).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		// Swallow touches while the loading overlay is shown
		upload_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so views beneath the overlay cannot be
				// clicked while a request is pending.
				return true;
			}
		});
	
	}

	@Override
	public void onClickEvent(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.login_btn:			
			// Without a connection no request is sent and the overlay is never shown.
			if (SystemTool.isConnect(LoginActivity.this)) {
				login_mainweixin();
			} else {
				Toast.makeText(LoginActivity.this, "网络不可用，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forget_passwd:
			it = new Intent(LoginActivity.this,
					ForwardActivity.class);
			startActivity(it);
			break;
		case R.id.forward_register:
			it = new Intent(LoginActivity.this,
					Register01.class);
			startActivity(it);
			
			break;
		}
	}
	
	/**
	 * Opens the same screen as the forget_passwd branch of onClickEvent.
	 */
	public void forwardpwd(View v)
	{
		
		Intent forward_pwd = new Intent(LoginActivity.this,ForwardActivity.class);
		startActivity(forward_pwd);
	}
	
	

	private void startToFind() {
		Intent intent = new Intent(LoginActivity.this,FindJiaYuanActivity.class);
		intent.putExtra("laiyuan", 1);				
		startActivity(intent);
		// Finishing removes the login screen, so back does not return to it.
		finish();
	}
	
	/**
	 * Dispatches on msg.what, which matches the request code passed to getDatas: 1 for the login
	 * reply, 2 for the family reply.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				 user = (User) msg.obj;
				if (user != null) {
					if (user.getResult().equals("none")) {
						upload_ll.setVisibility(View.GONE);
						T.showLong(LoginActivity.this, "帐号不存在");
					}else if (user.getResult().equals("success")) {
						try {
							String userjString = JsonUtils
									.obj2Json(user);
							ISharedPref.getPref(LoginActivity.this)
									.putStringValue("user",
											userjString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The overlay is left visible here because the family request continues
						// the flow.
						getUserFamilyInfo();	
						
						
					}else if (user.getResult().equals("fail")) {
						 // A "fail" result whose error is not "pwd" hides the overlay without any
						 // message.
						 if (user.getError().equals("pwd")) {
							 T.showLong(LoginActivity.this, "密码错误！");		
							
						}
						 upload_ll.setVisibility(View.GONE);
					}else if (user.getResult().equals("invalid")) {
						 T.showLong(LoginActivity.this, "账号或密码不正确！");
						upload_ll.setVisibility(View.GONE);
					}
				}else {
					upload_ll.setVisibility(View.GONE);
				}
				break;
			case 2:
				AboutMyFamily aboutMyFamily = (AboutMyFamily)msg.obj;
				// Hidden before any check, so a null, failed or successful family reply all
				// release the screen.
				upload_ll.setVisibility(View.GONE);
				if(aboutMyFamily!=null){
					if (aboutMyFamily.getResult().equals("none")) {
						startToFind();
					} else if (aboutMyFamily.getResult().equals("success")) {
						// A success with an empty member list is handled like "none" and goes to
						// the find screen.
						if(aboutMyFamily.getList_my().size()==0){
							startToFind();
						}else {
							try {
								String familyString = JsonUtils
										.obj2Json(aboutMyFamily);
								ISharedPref.getPref(LoginActivity.this)
										.putStringValue("user_family",
												familyString);
							} catch (JSONException e) {
								// A serialization error is only logged, and navigation to the main
								// screen still happens.
								e.printStackTrace();
							}
							startActivity(new Intent(LoginActivity.this,
									MainGroupAcitivity.class));
							finish();
						}
						
					}else{
						T.showLong(LoginActivity.this, "获取信息失败，请重试！");
					}
				}
				break;
			
			default:
				break;
			}
		}
	};
	/**
	 * Set by the code-1 reply and read by getUserFamilyInfo.
	 */
	User user;
	
	
	private void login_mainweixin() {
		username = mUser.getText().toString();
		password = mPassword.getText().toString();
		// Only exactly empty fields are rejected, so whitespace-only input is still sent.
		if ("".equals(username) || "".equals(password)) {
			Toast.makeText(LoginActivity.this, "用户名或者密码不可以为空",
					Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("pwd", password);			
			params.put("by", "mobile");			
			params.put("client", "phone");
			params.put("client_brand", "LGE");
			params.put("client_model", "220");			
			params.put("system", "android");
			params.put("system_version", "1.1");
			params.put("version", "1.1");										
			upload_ll.setVisibility(View.VISIBLE);
			// Request code 1 routes the parsed User to case 1 of the handler.
			getDatas("user.aspx", "login", params, 1, handler, User.class);
			
		}
	}
	
	private void getUserFamilyInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		// This needs user to be non-null, which holds because the method is called only from the
		// login success branch.
		map.put("self", user.getUserid());		
		getDatas("refresh.aspx", "family_list", map, 2, handler, AboutMyFamily.class);
	}
	
	
}
