/*
 * Edits three body measurements and saves them joined as a single string. On right_tv, all three
 * fields must be non-empty. The joined value is written into UserSelfInfoActivity.sanwei and into
 * the cached UserInfoSetActivity.result, so other screens show it at once. It is then sent as
 * "bwh" on a background thread, and the screen closes without waiting for the reply.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class UserSWActivity extends Activity implements View.OnClickListener {

	private TextView title_tv;
	private TextView left_tv;
	private TextView right_tv;

	private EditText xw_et;
	private EditText yw_et;
	private EditText tw_et;

	private NetConnection conn;
	private User myUser = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usersw);
		init();
		setListener();
	}

	private void init() {
		myUser = MyApplication.getUser_2();
		conn = NetConnection.getInstanse();
		left_tv = (TextView) this.findViewById(R.id.left_tv);
		right_tv = (TextView) this.findViewById(R.id.right_tv);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		xw_et = (EditText) this.findViewById(R.id.xw_et);
		yw_et = (EditText) this.findViewById(R.id.yw_et);
		tw_et = (EditText) this.findViewById(R.id.tw_et);

		title_tv.setText("三围");
	}

	private void setListener() {
		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			String xw = xw_et.getText().toString();
			String yw = yw_et.getText().toString();
			String tw = tw_et.getText().toString();
			
			// Only the empty string is rejected, so a field holding just spaces passes. For
			// example "86", "60" and "88" become "86 60 88", which UserSelfInfoActivity shows as
			// "86 60 88cm".
			if(("").equals(xw) || ("").equals(yw) || ("").equals(tw))
			{
				T.showShort(this, "三围输入不完整");
				return;
			}
			else
				UserSelfInfoActivity.sanwei = xw + " " + yw + " " + tw;
			
			
			
			HashMap<String, String> parMap = new HashMap<String, String>();
			parMap.put("self", myUser.getUserid());
			parMap.put("bwh", xw + " " + yw + " " + tw);
			// Updates the in-memory profile before the request is sent, so it changes even if the
			// server call later fails.
			UserInfoSetActivity.result.getBody_profile().setBwh(xw + " " + yw + " " + tw);
			SendRequest("userprofile.aspx", "bwh", parMap);
			// Finishes right after starting the thread, so no server error is ever shown here.
			finish();
			break;

		default:
			break;
		}

	}

	private void SendRequest(final String acti, final String act,
			final HashMap<String, String> parMap) {
		new Thread() {

			@Override
			public void run() {
				// The reply is discarded.
				conn.conn(acti, act, parMap);
			}

		}.start();
	}
}
