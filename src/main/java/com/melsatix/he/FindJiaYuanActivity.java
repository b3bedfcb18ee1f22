/*
 * Offers four ways of adding people: search, invitation code, QR scan and contacts. It works in
 * either a join-family or a follow mode, chosen by the "laiyuan" intent extra. init sets the texts
 * for that mode, and each option opens its screen through startToActivity, which passes the same
 * mode on.
 */
package com.melsatix.he;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsatix.he.contact.ContactActivity;
import com.melsatix.he.qrcode.ScanningViewActivity;

/**
 * 添加成员界面
 */
public class FindJiaYuanActivity extends BaseActivity {

	TextView act_findjy_creat_btn, name_tv, act_find_hint_title,
			act_find_serch_one_tv, act_find_serch_two_tv, act_find_code_two_tv,
			act_find_sweep_two_tv, act_find_contact_two_tv,
			act_find_creat_hint_tv;
	Intent intent;
	//发起加入、关注的标志位
	int flag = 0;

	@Override
	public void init() {
		// A missing extra gives 0, which matches neither case below, so the layout's own texts
		// remain and the create button gets no click listener.
		flag = getIntent().getIntExtra("laiyuan", 0);
		setContentView(R.layout.act_findjiayuan);
		findViewById(R.id.act_findjy_serch_rl).setOnClickListener(this);
		findViewById(R.id.act_findjy_code_rl).setOnClickListener(this);
		findViewById(R.id.act_findjy_contact_rl).setOnClickListener(this);
		findViewById(R.id.act_findjy_sweep_rl).setOnClickListener(this);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		act_findjy_creat_btn = (TextView) findViewById(R.id.act_findjy_creat_btn);
		name_tv = (TextView) findViewById(R.id.back_title_name);
		act_find_hint_title = (TextView) findViewById(R.id.act_find_hint_title);
		act_find_serch_one_tv = (TextView) findViewById(R.id.act_find_serch_one_tv);
		act_find_serch_two_tv = (TextView) findViewById(R.id.act_find_serch_two_tv);
		act_find_code_two_tv = (TextView) findViewById(R.id.act_find_code_two_tv);
		act_find_sweep_two_tv = (TextView) findViewById(R.id.act_find_sweep_two_tv);
		act_find_contact_two_tv = (TextView) findViewById(R.id.act_find_contact_two_tv);
		act_find_creat_hint_tv = (TextView) findViewById(R.id.act_find_creat_hint_tv);
		switch (flag) {
		case 1: // flag==1 添加家庭
			name_tv.setText("加入");
			act_find_hint_title.setText("通过以下方式加入家庭");
			// Only in join mode does the create-family button respond to clicks.
			act_findjy_creat_btn.setOnClickListener(this);
			act_find_serch_two_tv.setText("通过手机号码搜索家人，并发送加入申请");
			act_find_serch_one_tv.setText("搜索家人");
			act_find_code_two_tv.setText("已收到家人的邀请码，输入即可加入");
			act_find_sweep_two_tv.setText("扫描家庭二维码，即可加入");
			act_find_contact_two_tv.setText("通过通讯录向家人发送申请");
			break;
		case 2: // flag==2 添加关注
			name_tv.setText("申请关注");
			act_find_hint_title.setText("通过以下方式关注亲朋好友的家");
			act_find_serch_one_tv.setText("搜索好友");
			act_find_serch_two_tv.setText("通过手机号码搜索好友，并发送关注申请");
			act_find_code_two_tv.setText("已收到好友的邀请码，输入即可关注");
			act_find_sweep_two_tv.setText("扫描家庭二维码，即可关注");
			act_find_contact_two_tv.setText("通过通讯录向好友发送申请");
			// Follow mode hides the create-family button and its hint.
			act_findjy_creat_btn.setVisibility(View.GONE);
			act_find_creat_hint_tv.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Registers this activity with MyApplication.
		MyApplication.addActivity(this);
	}

	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
		case R.id.back_title_back_ll:
			onBackPressed();
			break;
		case R.id.act_findjy_serch_rl:
			// 搜索家人
			startToActivity(SearchJiayuanActivity.class);
			break;
		case R.id.act_findjy_code_rl:
			// 邀请码
			startToActivity(CodeActivity.class);
			break;
		case R.id.act_findjy_sweep_rl:
			// 扫描二维码
			startToActivity(ScanningViewActivity.class);
			break;
		case R.id.act_findjy_contact_rl:
			// 通讯录
			startToActivity(ContactActivity.class);
			break;
		case R.id.act_findjy_creat_btn:
			// 创建家庭
			this.startActivity(new Intent(this, CreatJiaTingActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the given screen with the current mode under "laiyuan", so the target screen can tell
	 * joining from following.
	 */
	void startToActivity(Class<?> classes) {
		intent = new Intent(this, classes);
		intent.putExtra("laiyuan", flag);
		startActivity(intent);
	}
}
