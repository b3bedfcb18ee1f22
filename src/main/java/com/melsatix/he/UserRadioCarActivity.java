/*
 * Lets the user set their car as a brand picked from a list plus a typed model. Tapping self_rl
 * opens UserRadioActivity with action "car"; that screen writes the pick into the static car field
 * and finishes, and onResume here then shows it and reveals the model row. Saving with action 1
 * joins brand and model, then updates UserLifehabitActivity, the cached profile and the server
 * before closing.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;

import java.util.HashMap;

public class UserRadioCarActivity extends Activity implements OnClickListener{
	/**
	 * Shared with UserRadioActivity, which writes the chosen brand into it. init resets it to
	 * empty so a pick from an earlier visit does not carry over.
	 */
	public static String car = ""; 
	private TextView title_tv,right_tv,se_tv;
	private LinearLayout  back_ll,xh_ll;
	private RelativeLayout right_ll,self_rl;
	private NetConnection conn;
	private Netable result =  new Netable();
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	private Intent intent = null;
	private EditText xh_et;
	/**
	 * Int extra; only the value 1 sets the title and enables saving.
	 */
	private int action = 0;
	private User myUser = new User();
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userradiocar); 
		init();
		setListener();
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty value means no brand has been chosen yet, so the model row keeps its layout
		// visibility.
		if(!"".equals(car))
		{
			xh_ll.setVisibility(View.VISIBLE);
			se_tv.setText(car);
		}else
		{
			se_tv.setText("请选择");
		}
	}
	// init
	@SuppressWarnings("static-access")
	private void init() { 
		// getInt returns 0 when the extra is absent, and 0 leaves the save branch disabled.
		action = getIntent().getExtras().getInt("action"); 
		car = "";
		myUser = MyApplication.getUser_2();
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);  
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		self_rl = (RelativeLayout) findViewById(R.id.self_rl);
		xh_ll = (LinearLayout) findViewById(R.id.xh_ll);
		se_tv = (TextView) findViewById(R.id.se_tv);
		xh_et = (EditText) findViewById(R.id.xh_et);
		conn = NetConnection.getInstanse(); 
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("保存");
		if(action == 1){	// 座驾
			title_tv.setText("座驾");
		}
		right_ll.setVisibility(View.GONE); 
	}  
	// setListener
	private void setListener() {
		back_ll.setOnClickListener(this);
		self_rl.setOnClickListener(this);
		right_tv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) { 
		case R.id.self_rl:
			i = new Intent();
			i.setClass(UserRadioCarActivity.this, UserRadioActivity.class);
			// Passes the string "car" so UserRadioActivity loads the car list and only sets car on
			// a pick.
			i.putExtra("action", "car");
			UserRadioCarActivity.this.startActivity(i);
			break;
		case R.id.back_ll:
			UserRadioCarActivity.this.finish();
			break;
		case R.id.right_tv:
			// With any other action the save button closes the screen without saving.
			if(action == 1){
				// Server, zuojia and the local profile all get brand and model joined with no
				// separator. Brand "A" with model "B" gives "AB".
				UserLifehabitActivity.zuojia = car+xh_et.getText().toString();
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid()); 
				parMap.put("car", car+xh_et.getText().toString());
				UserInfoSetActivity.result.getLife_profile().setCar(car+xh_et.getText().toString());
				// Sent on a background thread whose reply is ignored; finish follows immediately.
				SendRequest("userprofile.aspx","car",parMap); 
			}
			finish();
			break;
		default:
			break;
		}
	} 
	private void SendRequest(final String  acti,final String act , final HashMap<String, String> parMap)
	{
		 new Thread() {
			@Override
			public void run() {
				conn.conn(acti, act, parMap);
			}
		}.start();
		 
	}
}
