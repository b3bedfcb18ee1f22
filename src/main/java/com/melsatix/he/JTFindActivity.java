/*
 * Offers the ways to reach a family: phone search, invite code, QR scan, contacts, or creating a
 * new one. The "laiyuan" extra is kept in flag. Flag 2 switches the texts to follow-request
 * wording and hides the create option. startToActivity passes flag on to the search, code, scan
 * and contact screens, while the create screen is started without it.
 */
package com.melsatix.he;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melsatix.he.contact.ContactActivity;
import com.melsatix.he.qrcode.ScanningViewActivity;

/** 
 * 寻找家庭
 */
public class JTFindActivity extends BaseActivity{
	TextView name_tv;
	TextView act_findjy_creat_btn,act_find_hint_title,act_find_serch_one_tv,act_find_serch_two_tv,act_find_code_two_tv,act_find_sweep_two_tv,act_find_contact_two_tv,act_find_creat_hint_tv;
	
	Intent intent;
	/**
	 * Defaults to 0 when the extra is absent; only 2 changes the layout, and any other value keeps
	 * the layout's own texts.
	 */
	int flag = 0;
	@Override
	public void init() {
		// Read before setContentView so the texts can be switched right after the views are found.
		flag = getIntent().getIntExtra("laiyuan", 0);
		setContentView(R.layout.act_findjiayuan);
		findViewById(R.id.act_findjy_serch_rl).setOnClickListener(this);
		findViewById(R.id.act_findjy_code_rl).setOnClickListener(this);
		findViewById(R.id.act_findjy_contact_rl).setOnClickListener(this);
		findViewById(R.id.act_findjy_sweep_rl).setOnClickListener(this);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		act_findjy_creat_btn=(TextView)findViewById(R.id.act_findjy_creat_btn);
		act_findjy_creat_btn.setOnClickListener(this);
		name_tv = (TextView)findViewById(R.id.back_title_name);
		act_find_hint_title = (TextView)findViewById(R.id.act_find_hint_title);
		act_find_serch_one_tv = (TextView)findViewById(R.id.act_find_serch_one_tv);
		act_find_serch_two_tv = (TextView)findViewById(R.id.act_find_serch_two_tv);
		act_find_code_two_tv = (TextView)findViewById(R.id.act_find_code_two_tv);
		act_find_sweep_two_tv = (TextView)findViewById(R.id.act_find_sweep_two_tv);
		act_find_contact_two_tv = (TextView)findViewById(R.id.act_find_contact_two_tv);
		act_find_creat_hint_tv = (TextView)findViewById(R.id.act_find_creat_hint_tv);
		switch (flag) {
		case 2:
			name_tv.setText("申请关注");
			act_find_hint_title.setText("通过以下方式关注亲朋好友的家");
			act_find_serch_one_tv.setText("搜索好友");
			act_find_serch_two_tv.setText("通过手机号码搜索好友，并发送关注申请");
			act_find_code_two_tv.setText("已收到好友的邀请码，输入即可关注");
			act_find_sweep_two_tv.setText("扫描家庭二维码，即可关注");
			act_find_contact_two_tv.setText("通过通讯录向好友发送申请");
			act_findjy_creat_btn.setVisibility(View.GONE);
			act_find_creat_hint_tv.setVisibility(View.GONE);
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
		case R.id.act_findjy_serch_rl:
			startToActivity(SearchJiayuanActivity.class);
			break;
		case R.id.act_findjy_code_rl:
			startToActivity(CodeActivity.class);
			break;
		case R.id.act_findjy_sweep_rl:
			startToActivity(ScanningViewActivity.class);
			break;
		case R.id.act_findjy_contact_rl:
			startToActivity(ContactActivity.class);
			break;
		case R.id.act_findjy_creat_btn:
			// Started directly rather than through startToActivity, so CreatJiaTingActivity
			// receives no "laiyuan" extra.
			startActivity(new Intent(this, CreatJiaTingActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转的公用方法
	 */
	void startToActivity(Class<?> classes){
		// Reuses the intent field on each call; every target receives the same flag value this
		// screen was opened with.
		intent=new Intent(this, classes);
		intent.putExtra("laiyuan", flag);
		startActivity(intent);
	}
}
