/*
 * Confirmation screen shown after a phone number is bound, titled "绑定成功". Each time it resumes, it
 * displays the application-wide user's mobile with a prefix, and back simply closes it.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;

public class UserSucessActivity extends Activity implements View.OnClickListener {

	private ScrollView my_sv;

	private TextView title_tv;
	private TextView phone_tv;

	private LinearLayout back_ll;
	private NetConnection conn;

	private RelativeLayout right_ll;

	private Netable result = new Netable();

	private Handler mHandler = new Handler();
	private User myUser = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usersucess);
		init();
		setListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null or empty mobile leaves phone_tv with the layout's own text; the check runs on
		// every resume, not once in init.
		if (myUser.getMobile() != null && !("").equals(myUser.getMobile()))
			phone_tv.setText("你的手机号: " + myUser.getMobile());
	}

	private void init() {
		myUser = MyApplication.getUser_2();
		my_sv = (ScrollView) this.findViewById(R.id.my_sv);
		phone_tv = (TextView) this.findViewById(R.id.phone_tv);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		back_ll = (LinearLayout) this.findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) this.findViewById(R.id.right_ll);
		conn = NetConnection.getInstanse();

		title_tv.setText("绑定成功");
		// The header's right-hand area has no action on this screen, so it is hidden.
		right_ll.setVisibility(View.GONE);

	}

	private void setListener() {
		back_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only back has a listener; finishing returns to whichever screen started this one.
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}

	}

}
