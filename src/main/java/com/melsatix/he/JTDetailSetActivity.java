/*
 * Settings for a family shown in JTDetailActivity: it shows the family's remark, lets the user
 * edit it, and offers unfollowing. Unfollow sends "cancel" to "familyfollow.aspx", and the reply
 * arrives on handler with what 1. On success the main group is refreshed and the screen finishes
 * with result code 4. A remark edit returns code 2 with the new name, so the caller can update its
 * own copy.
 */
package com.melsatix.he;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

/**
 * 家庭详细资料设置界面
 */
public class JTDetailSetActivity extends BaseActivity{

	LinearLayout upload_ll;
	TextView title_tv;
	TextView btn;
	TextView act_beizhu_name;
	Netable netable = new Netable();
	Handler mHandler = new Handler();
	NetConnection conn = NetConnection.getInstanse();
	BaseReponse baseReponse;
	String result;
	User user ;
	Family family;
	/**
	 * Case 1 receives the BaseReponse for the unfollow request. It hides the overlay first, so the
	 * screen is usable again on every reply, including a null one.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				upload_ll.setVisibility(View.GONE);
				baseReponse = (BaseReponse)msg.obj;
				if(baseReponse != null){
					result = baseReponse.getResult();
					if(result.equals("success")){
						try{
							MainGroupAcitivity.refreshCM();
						}catch(Exception e){
							e.printStackTrace();
						}
						// Result code 4 makes JTDetailActivity finish too, since the family it
						// showed is no longer followed.
						setResult(4);;
						finish();
					}else if(result.equals("authority")){
						T.showLong(JTDetailSetActivity.this, "您无权限修改");
					}else if(result.equals("none")){
						T.showLong(JTDetailSetActivity.this, "不存在");
					}else if(result.equals("invalid")){
						T.showLong(JTDetailSetActivity.this,"");
					}
				}
				break;
			default:
				break;
			}
			
		};
	};
	@Override
	public void init() {
		setContentView(R.layout.act_jddetailset);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		// Consuming all touches lets the visible overlay block input while the unfollow request
		// runs.
		upload_ll.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		netable	 = (Netable) getIntent().getExtras().getSerializable("netable");
		user =  MyApplication.getUser_2();
		// Takes the first family in the user's own list, which must be non-empty; it is compared
		// with the shown family below.
		family = MyApplication.getAboutMyFamily().getList_my().get(0);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		findViewById(R.id.act_beizhu_layout).setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.back_title_name);
		act_beizhu_name = (TextView)findViewById(R.id.act_beizhu_name);
		title_tv.setText("资料设置");
		btn = (TextView) findViewById(R.id.act_beizhu_deletc_btn);
		btn.setOnClickListener(this);
		act_beizhu_name.setText(netable.getRename());
		btn.setText("取消关注");
		// Unfollow is hidden when the shown family is the user's own first family.
		if(netable.getFamilyid().equals(family.getFamilyid())){
			btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClickEvent(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.act_beizhu_layout:
			intent = new Intent(JTDetailSetActivity.this, SingleEditActivity.class);
			intent.putExtra("laiyuan", 6);
			intent.putExtra("tempStr", netable.getRename());
			intent.putExtra("family", netable.getFamilyid());
			startActivityForResult(intent, 1);
			break;
		case R.id.act_beizhu_deletc_btn:
			deletGuanZhu();
			break;

		default:
			break;
		}
	}

	/**
	 * 取消关注
	 */
	private void deletGuanZhu() {
		// The overlay stays up until handler receives the reply.
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family", netable.getFamilyid());
		// The 1 here matches the case handled in handler, and BaseReponse.class is the type that
		// arrives in msg.obj.
		getDatas("familyfollow.aspx", "cancel", map, 1, handler, BaseReponse.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The new remark is stored and passed up as result code 2 under "name", matching what
		// JTDetailActivity reads; this screen stays open.
		if (requestCode == 1 && resultCode == 2)
		{
			netable.setRename(data.getStringExtra("name"));
			act_beizhu_name.setText(netable.getRename());
			Intent intent = new Intent();
			intent.putExtra("name", netable.getRename());
			setResult(2, intent);
			try{
				MainGroupAcitivity.refreshCM();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
