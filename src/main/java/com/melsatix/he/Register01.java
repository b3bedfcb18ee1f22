/*
 * Registers a phone account from a phone number, an SMS code and a password typed twice. The code
 * button checks the number and posts reg_mobile_check; the register button checks every field and
 * posts reg_mobile. Both replies reach one handler, which tells them apart by message what 1 or 2,
 * hides the loading overlay and shows a toast for each result string. A successful code request
 * starts a 60-second countdown on the code button, and a successful registration closes the
 * screen. The timer is cancelled in onDestroy.
 */
package com.melsatix.he;

import android.content.Context;
import android.content.Intent;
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
import com.melsatix.he.utils.T;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register01 extends BaseActivity {
	private EditText userName_et, pwd_et, again_pwd_et, yanzheng_et;
	private TextView register_yanzheng, name_tv, login_tv, xy_tv;
	private Context context;
	/**
	 * A loading overlay, shown while a request runs and hidden by the handler.
	 */
	private LinearLayout upload_ll;

	@Override
	public void init() {
		setContentView(R.layout.register_01);
		context = this;
		initView();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();

			break;
		case R.id.register_yanzheng:
			requestVerifyCode();
			break;
		case R.id.register_btn:
			registerRequest();
			break;
		case R.id.login_tv:
			finish();
		default:
			break;
		}

	}

	private void registerRequest() {
		String phone = userName_et.getText().toString();
		String password = pwd_et.getText().toString();
		String confirmPassword = again_pwd_et.getText().toString();
		String verifyCode = yanzheng_et.getText().toString();
		// Checks run in a fixed order: phone, format, code, password, confirmation, match. The
		// first failure shows a toast and stops.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Needs exactly 11 digits with 1 first and 3 to 9 second: "13812345678" passes, but
		// "12812345678" and a ten-digit number fail.
		String check = "^1[3-9]\\d{9}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(phone);
		boolean isMatched = matcher.matches();
		if (!isMatched) {
			Toast.makeText(context, "手机格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(context, "请再次输入密码", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!confirmPassword.equals(password)) {
			Toast.makeText(context, "两次密码输入不一样,请重新输入",
					Toast.LENGTH_SHORT).show();
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("pwd", password);
		map.put("vcode", verifyCode);
		map.put("from", "phone");
		// The overlay stays up until the handler's case 2 hides it.
		upload_ll.setVisibility(View.VISIBLE);
		// The 2 matches the handler's case for the registration reply.
		getDatas("user.aspx", "reg_mobile", map, 2, handler, BaseReponse.class);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to the code request.
			case 1:
				upload_ll.setVisibility(View.GONE);
				BaseReponse baseReponse = (BaseReponse) msg.obj;
				// With no reply object, the overlay is hidden and nothing is shown.
				if (baseReponse != null) {
					if ("invalid".equals(baseReponse.getResult())) {
						T.showLong(Register01.this, "数据非法！");
					} else if ("exist".equals(baseReponse.getResult())) {
						T.showLong(Register01.this, "手机号已存在！");
					} else if ("send_fail".equals(baseReponse.getResult())) {
						T.showLong(Register01.this, "发送短信失败！");
					} else if ("success".equals(baseReponse.getResult())) {
						// The countdown starts only when the server reports that the code was
						// sent.
						timer.start();
					}

				}
				break;
			// Reply to the registration request.
			case 2:
				upload_ll.setVisibility(View.GONE);
				BaseReponse baseReponse02 = (BaseReponse) msg.obj;
				if (baseReponse02 != null) {
					if ("invalid".equals(baseReponse02.getResult())) {
						T.showLong(Register01.this, "数据非法！");
					} else if ("exist".equals(baseReponse02.getResult())) {
						T.showLong(Register01.this, "该帐号已存在！");
					} else if ("verify_fail".equals(baseReponse02.getResult())) {
						T.showLong(Register01.this, "验证码错误");
					} else if ("fail".equals(baseReponse02.getResult())) {
						T.showLong(Register01.this, "注册失败！");
					} else if ("success".equals(baseReponse02.getResult())) {
						// On success it returns to the previous screen so the user can log in.
						T.showLong(context, "注册成功,请登录");
						finish();
					}

				}
				break;
			default:
				break;
			}

		};
	};

	private void initView() {
		userName_et = (EditText) findViewById(R.id.register_shouji);
		pwd_et = (EditText) findViewById(R.id.register_m1);
		again_pwd_et = (EditText) findViewById(R.id.register_m2);
		yanzheng_et = (EditText) findViewById(R.id.register_yanzheng_edit);
		register_yanzheng = (TextView) findViewById(R.id.register_yanzheng);
		login_tv = (TextView) findViewById(R.id.login_tv);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		xy_tv = (TextView) findViewById(R.id.xy_tv);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		register_yanzheng.setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.back_title_name);
		login_tv.setOnClickListener(this);
		name_tv.setText("注册");
		// swallow touches while the loading overlay is shown
		upload_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		xy_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Register01.this, WebActivity.class));
			}
		});
	}

	private void requestVerifyCode() {
		String phone = userName_et.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The same rule as in registerRequest, written another way.
		String check = "^[1][3-9]{1}[0-9]{9}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(phone);
		boolean isMatched = matcher.matches();
		if (!isMatched) {
			Toast.makeText(context, "手机格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		upload_ll.setVisibility(View.VISIBLE);
		getDatas("user.aspx", "reg_mobile_check", map, 1, handler,
				BaseReponse.class);

	}

	/**
	 * Runs 60000 ms in 1000 ms ticks: with 45300 ms left the button reads "45" and stays disabled,
	 * and it is re-enabled with retry text at the end.
	 */
	CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			register_yanzheng.setText(millisUntilFinished / 1000 + "");
			register_yanzheng.setEnabled(false);
		}

		@Override
		public void onFinish() {
			register_yanzheng.setText("重新获取");
			register_yanzheng.setEnabled(true);

		}
	};

	@Override
	protected void onDestroy() {
		// Stops further ticks from updating the button after the screen is gone.
		timer.cancel();
		super.onDestroy();
	}
}
