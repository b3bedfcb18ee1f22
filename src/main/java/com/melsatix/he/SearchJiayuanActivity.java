/*
 * Lets the user type a mobile number, checks its form, and asks the server whether it belongs to
 * an account. init copies the laiyuan extra into flag and sets the hint and button texts from it.
 * A click on the search button checks the input and calls requestCode, which shows the busy
 * overlay and sends the query through getDatas. handler then hides the overlay and, on a success
 * result, opens SearchJiayuanResultActivity with the found record and the same flag.
 */
package com.melsatix.he;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.SearchJiayuan;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class SearchJiayuanActivity extends BaseActivity {

	TextView name_tv;
	LinearLayout upload_ll;
	TextView act_searchjt_btn;
	EditText tel_ed;
	String code;
	TextView act_searchjt_name_hint_tv;
	/**
	 * Passed on unchanged to the result screen; any value other than 1 or 2 leaves the layout's
	 * own hint and button texts in place.
	 */
	int flag = 0;// 1 添加家人 2关注家庭

	@Override
	public void init() {
		flag=getIntent().getIntExtra("laiyuan", 0);
		setContentView(R.layout.act_searchjiayuan);
		tel_ed = (EditText) findViewById(R.id.act_searchjt_name);
		name_tv = (TextView) findViewById(R.id.back_title_name);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		// Returning true consumes every touch, so while the overlay is visible it blocks taps on
		// the views beneath it.
		upload_ll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		act_searchjt_name_hint_tv = (TextView) findViewById(R.id.act_searchjt_name_hint_tv);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		name_tv.setText("搜索手机号");
		act_searchjt_btn = (TextView) findViewById(R.id.act_searchjt_btn);
		act_searchjt_btn.setOnClickListener(this);

		switch (flag) {
		case 1:
			act_searchjt_name_hint_tv.setText("搜索家人是否已创建家庭");
			act_searchjt_btn.setText("搜索家人");
			break;
		case 2:
			act_searchjt_name_hint_tv.setText("搜索好友是否已创建家庭");
			act_searchjt_btn.setText("搜索好友");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			onBackPressed();
			break;
		case R.id.act_searchjt_btn:
			// Stored in a field because requestCode reads it later. The checks run in order:
			// empty, then first character, then length. So "1" followed by ten more characters
			// passes, "0" plus ten characters fails at the second check, and twelve characters
			// starting with "1" fail only at the length check.
			code = tel_ed.getText().toString();
			if (TextUtils.isEmpty(code)) {
				T.showLong(this, "请输入手机号");
			} else if (!code.startsWith("1")) {
				T.showLong(this, "请输入正确的手机号");
			} else if (code.length() != 11) {
				T.showLong(this, "请输入正确的手机号");
			} else {
				requestCode();
			}
			break;
		default:
			break;
		}
	}

	private void requestCode() {

		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("mobile", code);

		getDatas("usersearch.aspx", "mobile_one", map, 1, handler,
				SearchJiayuan.class);

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			upload_ll.setVisibility(View.GONE);
			// A null obj is reported as a weak network; a reply whose result is anything other
			// than success is reported as no matching information.
			SearchJiayuan baseReponse = (SearchJiayuan) msg.obj;
			if (baseReponse == null) {
				T.showLong(SearchJiayuanActivity.this, "网络不给力");
			} else {
				if (baseReponse.getResult().equals("success")) {
					Intent intent = new Intent(SearchJiayuanActivity.this,
							SearchJiayuanResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("laiyuan", flag);
					bundle.putSerializable("br", baseReponse);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					T.showLong(SearchJiayuanActivity.this, "没有相关信息");
				}
			}
		}
	};

}
