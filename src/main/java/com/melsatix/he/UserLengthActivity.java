/*
 * Edits one body measurement of the current user. The action extra picks the field: 1 is height in
 * cm, 2 is weight in kg, 3 is shoulder width in cm and 4 is foot length in cm, and tempStr
 * prefills the box. Saving copies the text into UserSelfInfoActivity's static field and into the
 * body profile of UserInfoSetActivity.result, then sends it with a fire-and-forget request and
 * closes. The left button closes without saving.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;

import java.util.HashMap;

/**
 *	身高，体重，肩宽，脚长 
 */
public class UserLengthActivity extends Activity implements View.OnClickListener{
	private TextView left_tv,right_tv,title_tv,len_tv;
	/**
	 * Values other than 1 to 4 leave the title, unit and hint unset, and saving then sends an
	 * empty act with only self.
	 */
	private int action = 0;
	private EditText name_et;
	private NetConnection conn;
	String tempStr;
	/**
	 * The reply is ignored, so the local copies are updated even when the server call fails.
	 */
	private void SendRequest(final String acti,final String act,final HashMap<String, String> parMap){
		new Thread(){
			@Override
			public void run() {
				conn.conn(acti, act, parMap);
			}
		}.start();
	}
	private User myUser = new User();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userlength);
		init();
		setListener();
	}
	private void init(){
		// The starting intent must carry extras; a missing bundle throws here.
		tempStr = getIntent().getExtras().getString("tempStr");
		action = getIntent().getExtras().getInt("action");
		myUser = MyApplication.getUser_2();
		conn = NetConnection.getInstanse();
		left_tv = (TextView) findViewById(R.id.left_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		len_tv = (TextView) findViewById(R.id.len_tv);
		name_et = (EditText) findViewById(R.id.name_et);
		name_et.setText(tempStr);
		if(action == 1){
			title_tv.setText("身高");
			len_tv.setText("cm");
			name_et.setHint("请填写你的身高");
		}else if(action == 2){
			title_tv.setText("体重");
			name_et.setHint("请填写你的体重");
			len_tv.setText("kg");
		}else if(action == 3){
			title_tv.setText("肩宽");
			name_et.setHint("请填写你的肩宽");
			len_tv.setText("cm");
		}else if(action == 4){
			title_tv.setText("脚长");
			name_et.setHint("请填写你的脚长");
			len_tv.setText("cm");
		}
	}
	private void setListener(){
		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.right_tv:
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				// For action 2 and input "60", this sends weight=60 with act "weight" to
				// userprofile.aspx.
				String actURI = "";
				if(action==1){
					UserSelfInfoActivity.shengao = name_et.getText().toString();
					parMap.put("height", name_et.getText().toString());
					actURI = "height";
					// UserInfoSetActivity.result must already hold a body profile, or this throws.
					UserInfoSetActivity.result.getBody_profile().setHeight(
							name_et.getText().toString());
				}else if(action==2){
					UserSelfInfoActivity.tizhong = name_et.getText().toString();
					parMap.put("weight", name_et.getText().toString());
					actURI = "weight";
					UserInfoSetActivity.result.getBody_profile().setWeight(
							name_et.getText().toString());
				}else if(action==3){
					UserSelfInfoActivity.jiankuan = name_et.getText().toString();
					parMap.put("shoulder", name_et.getText().toString());
					actURI = "shoulder";
					UserInfoSetActivity.result.getBody_profile().setShoulder(
							name_et.getText().toString());
				}else if(action==4){
					UserSelfInfoActivity.jiaochang = name_et.getText().toString();
					parMap.put("foot", name_et.getText().toString());
					actURI = "foot";
					UserInfoSetActivity.result.getBody_profile().setFoot(
							name_et.getText().toString());
				}
				SendRequest("userprofile.aspx", actURI, parMap);
				// Finishes right after starting the request, without waiting for it.
				finish();
			break;
		case R.id.left_tv:
			finish();
			break;
		}
	}
}
