/*
 * Loads the user's four notification switches from usersetting.aspx and saves each change the user
 * makes back to it. The load runs on a worker thread, and the Handler posts the reply to the UI
 * thread. There, a value of "1" checks the matching box, and any failure closes the screen. Each
 * listener sends "1" or "-1" for its own key, but only when the change came from a press.
 * sendSetRequest sets the box back if the save fails. The box names differ from the keys: msg_iv
 * is msg_alert, v_iv is msg_sound, z_iv is msg_shock and ln_iv is post_alert, and boxFor holds the
 * same mapping.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class UserMessageSetActivity extends Activity implements
		OnClickListener {

	private LinearLayout back_ll;
	private RelativeLayout right_ll;

	private CheckBox z_iv;
	private CheckBox msg_iv;
	private CheckBox v_iv;
	private CheckBox ln_iv;
	
	private TextView title_tv;
	/**
	 * Written by the load thread and by every save thread; each save's callback reads its own
	 * local copy instead.
	 */
	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	private NetConnection conn;
	
	private ScrollView my_sv;
	private ProgressBar center_progress;
	
	private User myUser = new User();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usermessageset);
		init();
		setListener();
		// Runs after init so that myUser and conn are set before the thread reads them.
		sendRequest();
	}

	private void sendRequest() {
		new Thread() {

			@Override
			public void run() {
				HashMap<String, String> parMap = new HashMap<String, String>();
				// The load needs only the user id; the reply carries all four switch values
				// together.
				parMap.put("self", myUser.getUserid());
				result = conn.conn("usersetting.aspx","setting", parMap);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Any result other than success, including null, counts as failure, so the
						// else-if branch below always sees success.
						if (result == null || !"success".equals(result.getResult())) {
							T.showShort(UserMessageSetActivity.this,
									"网络不给力");
							finish();
						} else if ("success".equals(result.getResult())) {
							// Only "1" checks a box; any other value, such as the "-1" this screen
							// sends, leaves the box unchanged.
							if("1".equals(result.getMsg_alert())){
								msg_iv.setChecked(true);
							}
							if("1".equals(result.getMsg_sound())){
								v_iv.setChecked(true);
							}
							if("1".equals(result.getMsg_shock())){
								z_iv.setChecked(true);
							}
							if("1".equals(result.getPost_alert())){
								ln_iv.setChecked(true);
							}
							// The spinner is only swapped for the settings on success. On failure
							// the screen closes so it can be opened again to retry.
							center_progress.setVisibility(View.GONE);
							my_sv.setVisibility(View.VISIBLE);
						}
					}
				});
			}

		}.start();
	}

	private void init() {
		// The user id sent with every request comes from this object.
		myUser = MyApplication.getUser_2();
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		msg_iv =(CheckBox) findViewById(R.id.msg_iv);
		v_iv =(CheckBox) findViewById(R.id.v_iv);
		z_iv =(CheckBox) findViewById(R.id.z_iv);
	    ln_iv =(CheckBox) findViewById(R.id.ln_iv);
	    
	    my_sv = (ScrollView) findViewById(R.id.my_sv);
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		conn = NetConnection.getInstanse();
		title_tv.setText("新消息通知");
		right_ll.setVisibility(View.GONE);
	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		
		// isPressed() skips the changes made by setChecked() when the settings load
		msg_iv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()){
					if(isChecked){
						sendSetRequest("msg_alert","1");
					}else{
						// Off is sent as "-1", not "0".
						sendSetRequest("msg_alert","-1");
					}
				}
			}
		});
		
		v_iv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()){
					if(isChecked){
						sendSetRequest("msg_sound","1");
					}else{
						sendSetRequest("msg_sound","-1");
					}
				}
			}
		});
		
		z_iv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()){
					if(isChecked){
						sendSetRequest("msg_shock","1");
					}else{
						sendSetRequest("msg_shock","-1");
					}
				}
			}
		});
		
		ln_iv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()){
					if(isChecked){
						sendSetRequest("post_alert","1");
					}else{
						sendSetRequest("post_alert","-1");
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each toggle starts its own thread. The reply overwrites the shared result field; on failure
	 * the user is told and the checkbox is set back.
	 */
	private void sendSetRequest(final String act,final String open) {
		new Thread() {
			@Override
			public void run() {
				// A new map for each call, so concurrent toggles don't share parameters.
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("open", open);
				// Held in a final local so the posted runnable reads this request's reply, even if
				// another toggle overwrites result first.
				final Netable res = conn.conn("usersetting.aspx", act, parMap);
				result = res;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (res == null || !"success".equals(res.getResult())) {
							T.showShort(UserMessageSetActivity.this,
									"网络不给力");
							// Example: turning msg_sound on sends "1". If that fails,
							// !"1".equals("1") is false and v_iv is unchecked again. This change
							// is not a press, so no new request is sent.
							boxFor(act).setChecked(!"1".equals(open));
						}
					}
				});
			}
		}.start();
	}

	private CheckBox boxFor(String act) {
		if ("msg_alert".equals(act)) return msg_iv;
		if ("msg_sound".equals(act)) return v_iv;
		if ("msg_shock".equals(act)) return z_iv;
		// Any other key, which here can only be post_alert, maps to ln_iv.
		return ln_iv;
	}
}
