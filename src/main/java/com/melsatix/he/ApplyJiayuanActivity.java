/*
 * Sends a join request to the user whose id comes in the "id" intent extra, using the typed text
 * as the message. Tapping the right title button calls requestCode. requestCode shows upload_ll
 * and posts self, user and cont to "usermsg.aspx" with action "join". The reply returns to handler
 * as message 1 in msg.obj.
 */
package com.melsatix.he;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class ApplyJiayuanActivity extends BaseActivity{

	TextView right_tv,name_tv;
	EditText con_ed;
	String code,id;
	private LinearLayout upload_ll;
	@Override
	public void init() {
		// The starting intent must carry extras with an "id" string, which is sent as the target
		// user.
		id = getIntent().getExtras().getString("id");
		setContentView(R.layout.act_applyjiayuan);
		con_ed = (EditText) findViewById(R.id.act_applyjt_con);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		right_tv = (TextView) findViewById(R.id.back_title_right_tv);
		name_tv = (TextView) findViewById(R.id.back_title_name);
		
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		findViewById(R.id.back_title_right_tv).setOnClickListener(this);
		name_tv.setText("搜索");
		right_tv.setText("发送");
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_right_tv:
			code = con_ed.getText().toString();
			requestCode();
			break;
		case R.id.back_title_back_ll:
			onBackPressed();
			break;
		}
	}
	
	private void requestCode(){
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("user", id);
		map.put("cont", code);
		getDatas("usermsg.aspx", "join", map, 1, handler, BaseReponse.class);
	}
	
	/**
	 * A non-null reply shows the toast for its result and closes the screen. A null reply keeps
	 * the screen open so the user can send again. upload_ll is hidden in both cases.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			BaseReponse baseReponse = (BaseReponse) msg.obj;
			if(baseReponse!=null){
				if(baseReponse.getResult().equals("success")){
					T.showLong(ApplyJiayuanActivity.this, "发送成功！");
				}else if(baseReponse.getResult().equals("self")){
					T.showLong(ApplyJiayuanActivity.this, "自己请求自己！");
				}else if(baseReponse.getResult().equals("fail")){
					T.showLong(ApplyJiayuanActivity.this, "发送失败！");
				}else if(baseReponse.getResult().equals("none")){
					T.showLong(ApplyJiayuanActivity.this, "请求用户没有！");
				}
				finish();
			}
			upload_ll.setVisibility(View.GONE);
		}
	};
}
