/*
 * Lets the user write and post a family notice. The publish button needs at least five characters,
 * then a worker thread posts the text with the user's id and the first family's id. The reply is
 * handled on the main thread. A failure leaves the text on screen with a toast. A success marks
 * NoticeActivity for a page-1 refetch and closes this screen.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class NoticePublishActivity extends Activity implements View.OnClickListener {
	private TextView title_tv,right_tv;
	/**
	 * 监听事件
	 */
	private LinearLayout back_ll;//title
	private RelativeLayout right_ll;
	/**
	 * 网络连接类
	 */
	private NetConnection conn;
	/**
	 * 输入框
	 */
	private EditText fb_et;
	
	private Netable result=new Netable();
	private Handler mHandler=new Handler();
	
	/**
	 * Replaced in init by the current user, whose id is sent as the poster.
	 */
	private User myUser=new User();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userfaceback);
		init();
		setListener();
		
		
	}

	/**
	 * "已发布" and finish() follow a "success" reply; otherwise the screen stays with the text.
	 */
	private void sendRequest() {
		new Thread() {
			@Override
			public void run() {
				HashMap<String,String> parMap=new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
				parMap.put("cont",fb_et.getText().toString());
				// The reply goes into the result field, which the posted Runnable reads on the
				// main thread.
				result = conn.conn("familynotice.aspx", "post", parMap);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (result == null || !"success".equals(result.getResult())) {
							T.showShort(NoticePublishActivity.this, "发布失败,请重试");
							return;
						}
						T.showShort(NoticePublishActivity.this, "已发布");
						NoticeActivity.isOnResumu = true;
						finish();
						
						
					}
				});
			}
		}.start();
	}

	private void init() {
		myUser=MyApplication.getUser_2();
		/**
		 * title
		 */
		title_tv = (TextView) findViewById(R.id.title_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		fb_et = (EditText) findViewById(R.id.fb_et);
		
		conn = NetConnection.getInstanse();
		
		/**
		 * 设置title
		 */
		title_tv.setText("公告");
		// The title bar's right layout is hidden, and its text view is shown as the publish
		// button.
		right_ll.setVisibility(View.GONE);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("发布");
	}

	private void setListener() {

		back_ll.setOnClickListener(this);
		right_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll: {
			finish();
		} break;
		case R.id.right_tv: {
			// length() counts UTF-16 chars, so "1234" is refused and "12345" is sent; each Chinese
			// character counts as one.
			if (fb_et.getText().toString().length() < 5) {
				T.showShort(this, "不能低于5个字符");
			} else {
				sendRequest();
			}
		} break;

		default:
			break;
		}
	}
}
