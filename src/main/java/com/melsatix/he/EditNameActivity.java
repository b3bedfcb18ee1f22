/*
 * Edits a single name field, and the "action" extra picks which field and where the text goes.
 * Codes 1 and 2 only set static fields on AddBabyActivity. Code 3 updates the user's real name on
 * the server and in the stored user JSON. Code 4 sends a family rename and leaves the new name and
 * list position in static fields of ChuanMenFragment. Requests are fire-and-forget on a new
 * thread, and the screen closes without waiting for them.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatix.he.entities.User;
import com.melsatix.he.fragment.ChuanMenFragment;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.T;

import java.util.HashMap;

import org.json.JSONException;

public class EditNameActivity extends Activity implements View.OnClickListener {

	private TextView left_tv, right_tv, title_tv, srr_tv;
	private EditText name_et;
	private NetConnection conn;
	private String tempStr;
	/**
	 * Holds 1 to 4 as described; a missing extra gives 0, which sets no title and saves nothing on
	 * confirm.
	 */
	private int action = 0;
	private User myUser = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_editname);
		init();
		setListener();
	}

	private void init() {
		tempStr = getIntent().getExtras().getString("tempStr");
		action = getIntent().getExtras().getInt("action");
		// Replaces the placeholder User created at field initialisation; actions 3 and 4 read its
		// user id.
		myUser = MyApplication.getUser_2();
		conn = NetConnection.getInstanse();
		left_tv = (TextView) findViewById(R.id.left_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		srr_tv = (TextView) findViewById(R.id.srr_tv);
		name_et = (EditText) findViewById(R.id.name_et);
		name_et.setText(tempStr);
		if (action == 1) {
			title_tv.setText("小名");
		} else if (action == 2) {
			title_tv.setText("大名");
		} else if (action == 3) {
			title_tv.setText("姓名");
			// Only the real name has a length limit, 16 characters.
			name_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		} else if (action == 4) {
			title_tv.setText("备注名");
		}
	}

	private void setListener() {
		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_tv:
			String relName = name_et.getText().toString();
			if (action == 1) {
				AddBabyActivity.xm = relName;
			} else if (action == 2) {
				AddBabyActivity.dm = relName;
			} else if (action == 3) {
				// An empty real name shows a toast and breaks before finish(), so the screen stays
				// open; the other actions accept empty text.
				if ("".equals(relName)) {
					T.showShort(this, "请输入姓名");
					break;
				} else {
					UserInfoSetActivity.name = relName;
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", myUser.getUserid());
					parMap.put("realname", relName);
					SendRequest("userprofile.aspx", "realname", parMap);
					// The local user object and the "user" preference are updated right after the
					// request starts, without waiting for the server reply.
					myUser.setRealname(relName);
					try {
						String x = JsonUtils.obj2Json(myUser);
						ISharedPref.getPref(this).putStringValue("user", x);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (action == 4) {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("rename", relName);
				// The "family" and "position" extras are read only here, so callers using action 4
				// must supply them.
				parMap.put("family", getIntent().getExtras().getString("family"));
				int position = getIntent().getExtras().getInt("position");
				ChuanMenFragment.position = position;
				ChuanMenFragment.rename = relName;
				SendRequest("family.aspx", "rename", parMap);
			}
			finish();
			break;
		case R.id.left_tv:
			finish();
			break;

		}
	}

	/**
	 * Runs conn.conn on a new thread and discards its result, so no failure reaches the user.
	 */
	private void SendRequest(final String acti, final String act,
			final HashMap<String, String> parMap) {
		new Thread() {
			public void run() {
				conn.conn(acti, act, parMap);
			};
		}.start();
	}
}
