/*
 * Resets a forgotten password by phone: the user requests an SMS verification code, then submits
 * it with a new password entered twice. Both requests show a loading panel and send their reply to
 * handler with a message code: 1 for the code request, 2 for the reset. A successful code request
 * starts a 60-second countdown on the code button. A successful reset stops the countdown and
 * closes the screen.
 */
package com.melsatix.he;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.T;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class ForwardActivity extends BaseActivity {
	// 手机号
	private EditText userName_et;
	// 密码登陆方式中的密码输入框
	private EditText pwd_et, again_pwd_et;
	// 加载提示框
	private LinearLayout upload_ll;
	// 提交，登陆按钮
	private TextView submit_btn;
	private EditText yanzheng_et;
	/**
	 * Captured at construction; the handler and the validation toasts use it.
	 */
	private Context context = this;
	private TextView act_forward_yanzheng;
	private TextView name_tv;

	/**
	 * Bound to the looper of the thread that constructs the activity, the main thread, so
	 * handleMessage may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 获取验证码
				// Hidden first so the panel goes away on every reply, including a null one, which
				// shows no message.
				upload_ll.setVisibility(View.GONE);
				BaseReponse resp = (BaseReponse) msg.obj;
				if (resp != null) {
					if ("invalid".equals(resp.getResult())) {
						T.showLong(context, "数据非法！");

					} else if ("exist".equals(resp.getResult())) {
						T.showLong(context, "手机号已存在！");

					} else if ("send_fail".equals(resp.getResult())) {
						T.showLong(context, "发送短信失败！");

					} else if ("success".equals(resp.getResult())) {
						// Code sent: start the countdown that keeps the code button disabled.
						timer.start();

					}

				}
				break;

			case 2: // 提交，找回密码
				upload_ll.setVisibility(View.GONE);
				Netable resp2 = (Netable) msg.obj;
				if (resp2 != null) {
					if ("invalid".equals(resp2.getResult())) {
						T.showLong(context, "数据非法！");

					} else if ("verify_fail".equals(resp2.getResult())) {
						T.showLong(context, "验证码错误");

					} else if ("none".equals(resp2.getResult())) {
						T.showLong(context, "手机不存在！");

					} else if ("fail".equals(resp2.getResult())) {
						T.showLong(context, "失败！");

					} else if ("success".equals(resp2.getResult())) {
						T.showLong(context, "密码已找回");
						// Stops the countdown before closing, so it no longer updates the button
						// once the screen is finished.
						timer.cancel();
						finish();
					}
				}

				break;

			default:
				break;
			}
		}

	};
	// 计时器
	CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onFinish() {
			act_forward_yanzheng.setText("重新获取");
			act_forward_yanzheng.setEnabled(true);
		}

		@Override
		public void onTick(long arg0) {
			act_forward_yanzheng.setText(arg0 / 1000 + "");
			act_forward_yanzheng.setEnabled(false);

		}
	};

	/**
	 * Checks, in order, that the phone is present and well formed, then the code, the password,
	 * the confirmation and their equality, and toasts the first failure. Only when all pass does
	 * it show the loading panel and post the reset.
	 */
	private void getData() {
		String mobile = userName_et.getText().toString();
		String password = pwd_et.getText().toString();
		String confirmPassword = again_pwd_et.getText().toString();
		String verifyCode = yanzheng_et.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			// Eleven digits, starting with 1 and a second digit from 3 to 9: "13812345678" passes,
			// while "12812345678" and "1381234567" fail.
			String check = "^1[3-9]\\d{9}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(mobile);
			boolean isMatched = matcher.matches();
			if (!isMatched) {
				Toast.makeText(context, "手机格式不正确", Toast.LENGTH_SHORT)
						.show();

				return;

			}
			if (TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(confirmPassword)) {
				Toast.makeText(context, "请再次输入密码", Toast.LENGTH_SHORT)
						.show();
			} else if (!confirmPassword.equals(password)) {
				Toast.makeText(context, "两次密码输入不一样,请重新输入",
						Toast.LENGTH_SHORT).show();
			
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				map.put("pwd", password);
				map.put("vcode", verifyCode);
				upload_ll.setVisibility(View.VISIBLE);

				// Code 2 routes the reply to the handler's reset branch, which reads it as a
				// Netable.
				sendRequest("user.aspx", "pwd_mobile", map,
						2, handler);
			}
		}
	}

	private void initView() {
		userName_et = (EditText) findViewById(R.id.act_forward_username);
		pwd_et = (EditText) findViewById(R.id.act_forward_passwd_edit);
		again_pwd_et = (EditText) findViewById(R.id.act_forward_passwd_edit2);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		yanzheng_et = (EditText) findViewById(R.id.act_forward_yanzheng_edit);
		submit_btn = (TextView) findViewById(R.id.act_forward_btn);
		submit_btn.setText("保存");
		submit_btn.setOnClickListener(this);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		act_forward_yanzheng = (TextView) findViewById(R.id.act_forward_yanzheng);
		act_forward_yanzheng.setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.back_title_name);
		name_tv.setText("找回密码");
		// Returning true consumes every touch on the loading panel, so taps on it go no further
		// while a request is running.
		upload_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void init() {
		setContentView(R.layout.act_forward);
		initView();
	}

	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.act_forward_yanzheng:
			sendVerifyCode();
			break;
		case R.id.act_forward_btn:

			getData();

			break;
		default:
			break;
		}
	}

	/*
	 * 获取验证码
	 */
	private void sendVerifyCode() {

		String mobile = userName_et.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(context, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Same rule as the submit check, written differently: 1, then 3 to 9, then nine
			// digits.
			String check = "^[1][3-9]{1}[0-9]{9}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(mobile);
			boolean isMatched = matcher.matches();
			if (isMatched) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				upload_ll.setVisibility(View.VISIBLE);
				// Code 1 with BaseReponse.class matches the handler's first branch, which casts
				// the reply to BaseReponse.
				getDatas("user.aspx", "pwd_mobile_check", map, 1, handler, BaseReponse.class);
			} else {
				Toast.makeText(context, "手机格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
