/*
 * Lets the user choose who may see one section of their profile: self ("自己"), family ("家人") or
 * guest ("客人"). The "action" extra (1, 2 or 3) picks the section, and the "cont" extra holds the
 * current label so its row can be highlighted. A tap on a row does four things: it writes the
 * label into a static field of the matching profile screen, stores the open code 0, 1 or 2 in
 * UserInfoSetActivity.result, sends the change to userprofile.aspx on a background thread, and
 * closes this screen without waiting for the reply.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;

import java.util.HashMap;

/**
 * 可见范围
 */
public class UserVisibleActivity extends Activity implements View.OnClickListener {

	private LinearLayout back_ll;
	private RelativeLayout right_ll;
	private TextView title_tv;
	// 本次请求返回的数据
	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	// 传递数据
	private Intent intent = null;
	private RelativeLayout self_rl, home_rl, guest_rl;
	private ImageView zj_cb, jr_cb, kr_cb;
	private int action = 0;
	// 固定数据
	private User myUser = new User();
	// 传递过来的值
	private String cont = "";
	private NetConnection conn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_uservisible);
		init();
		setListener();
	}

	private void init() {
		myUser = MyApplication.getUser_2();

		// The launching intent must carry extras. A missing "action" reads as 0, and 0 matches
		// none of the section branches in onClick.
		action = getIntent().getExtras().getInt("action");
		cont = getIntent().getExtras().getString("cont");
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);

		self_rl = (RelativeLayout) findViewById(R.id.self_rl);
		home_rl = (RelativeLayout) findViewById(R.id.home_rl);
		guest_rl = (RelativeLayout) findViewById(R.id.guest_rl);

		zj_cb = (ImageView) findViewById(R.id.zj_cb);
		jr_cb = (ImageView) findViewById(R.id.jr_cb);
		kr_cb = (ImageView) findViewById(R.id.kr_cb);

		conn = NetConnection.getInstanse();
		title_tv.setText("可见范围");
		right_ll.setVisibility(View.GONE);
		// Only the row whose label equals cont gets the selected drawable. Any other value,
		// including null, highlights no row, because equals is called on the literal.
		if ("自己".equals(cont)) {
			zj_cb.setBackgroundResource(R.drawable.home_set_pre);
		} else if ("家人".equals(cont)) {
			jr_cb.setBackgroundResource(R.drawable.home_set_pre);
		} else if ("客人".equals(cont)) {
			kr_cb.setBackgroundResource(R.drawable.home_set_pre);
		}

	}

	private void setListener() {
		back_ll.setOnClickListener(this);

		self_rl.setOnClickListener(this);
		home_rl.setOnClickListener(this);
		guest_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.self_rl:
			// Open code "0" means self, "1" family and "2" guest. UserXQActivity maps hobby_open
			// back to labels with these same codes.
			HashMap<String, String> parMap = new HashMap<String, String>();
			parMap.put("open", "0");
			parMap.put("self", myUser.getUserid());
			String act = "";
			// Action 1 maps to the body section (UserSelfInfoActivity, "bodyopen"), 2 to the life
			// section (UserLifehabitActivity, "lifeopen") and 3 to the hobby section
			// (UserXQActivity, "hobbyopen"). The static visible label is set before finish so the
			// calling screen can show it when it resumes.
			if (action == 1) {
				UserSelfInfoActivity.visible = "自己";
				act = "bodyopen";
			} else if (action == 2) {
				UserLifehabitActivity.visible = "自己";
				act = "lifeopen";
			} else if (action == 3) {
				UserXQActivity.visible = "自己";
				act = "hobbyopen";
			}
			SendRequest("userprofile.aspx", act, parMap);
			// The screen closes right after the request thread starts, so the outcome of the
			// request is never reported to the user.
			finish();
			break;
		case R.id.home_rl:
			HashMap<String, String> pm = new HashMap<String, String>();
			pm.put("open", "1");
			pm.put("self", myUser.getUserid());
			String ac = "";

			if (action == 1) {
				UserSelfInfoActivity.visible = "家人";
				ac = "bodyopen";
			} else if (action == 2) {
				UserLifehabitActivity.visible = "家人";
				ac = "lifeopen";
			} else if (action == 3) {
				UserXQActivity.visible = "家人";
				ac = "hobbyopen";
			}
			SendRequest("userprofile.aspx", ac, pm);
			finish();
			break;
		case R.id.guest_rl:
			HashMap<String, String> pms = new HashMap<String, String>();
			pms.put("open", "2");
			pms.put("self", myUser.getUserid());
			String asc = "";

			if (action == 1) {
				UserSelfInfoActivity.visible = "客人";
				asc = "bodyopen";
			} else if (action == 2) {
				UserLifehabitActivity.visible = "客人";
				asc = "lifeopen";
			} else if (action == 3) {
				UserXQActivity.visible = "客人";
				asc = "hobbyopen";
			}
			SendRequest("userprofile.aspx", asc, pms);
			finish();
			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * acti is the page name and act the request action. The local copy in
	 * UserInfoSetActivity.result is updated synchronously on the UI thread before the network
	 * call, so it holds the new code whatever the server answers. For example, guest on action 3
	 * calls setHobby_open("2").
	 */
	private void SendRequest(final String acti, final String act,
			final HashMap<String, String> parMap) {

		 if ("bodyopen".equals(act)) {
			UserInfoSetActivity.result.setBody_open(parMap.get("open"));
		 } else if ("lifeopen".equals(act)) {
			 UserInfoSetActivity.result.setLife_open(parMap.get("open"));
		 } else if ("hobbyopen".equals(act)) {
			 UserInfoSetActivity.result.setHobby_open(parMap.get("open"));
		 }
	

		// The network call runs off the main thread, and its return value is discarded.
		new Thread() {
			public void run() {
				conn.conn(acti, act, parMap);
			}
		}.start();
	}
}
