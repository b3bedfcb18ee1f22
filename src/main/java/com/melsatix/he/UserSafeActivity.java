/*
 * Account and security menu. Each time it resumes, it shows the application-wide user's mobile. A
 * tap on the phone row opens UserPhoneActivity, the password row opens UserPSWActivity, and back
 * closes the screen.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;

public class UserSafeActivity extends Activity implements View.OnClickListener {

	private TextView title_tv;
	private TextView phone_tv;

	private LinearLayout back_ll;
	private NetConnection conn;

	private RelativeLayout right_ll;
	private RelativeLayout phone_rl;
	private RelativeLayout psw_rl;

	private Netable result = new Netable();

	private Handler mHandler = new Handler();
	private User myUser = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usersafe);
		init();
		setListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the mobile on each resume rather than once in init, so a value set on myUser while
		// another screen was on top appears on return. Null or empty keeps the layout's text.
		if (myUser.getMobile() != null && !("").equals(myUser.getMobile()))
			phone_tv.setText(myUser.getMobile());
	}

	private void init() {
		myUser = MyApplication.getUser_2();
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		phone_tv = (TextView) this.findViewById(R.id.phone_tv);
		back_ll = (LinearLayout) this.findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) this.findViewById(R.id.right_ll);
		phone_rl = (RelativeLayout) this.findViewById(R.id.phone_rl);
		psw_rl = (RelativeLayout) this.findViewById(R.id.psw_rl);
		conn = NetConnection.getInstanse();

		title_tv.setText("帐号与安全");
		// The header's right-hand area has no use on this screen.
		right_ll.setVisibility(View.GONE);

	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		phone_rl.setOnClickListener(this);
		psw_rl.setOnClickListener(this);
	}

	private void sendRequest() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A new Intent is built on each tap; when the opened screen finishes, this menu is shown
		// again.
		case R.id.phone_rl:
			startActivity(new Intent(this, UserPhoneActivity.class));

			break;
		case R.id.psw_rl:
			startActivity(new Intent(this, UserPSWActivity.class));

			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}

	}

}
