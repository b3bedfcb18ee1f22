/*
 * Asks a family member or a friend for an invitation code by text message. The "laiyuan" extra
 * picks the hint texts and the message body. Tapping the button checks the phone number and opens
 * a messaging app with the number and body filled in.
 */
package com.melsatix.he;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.utils.T;

public class SuoyaoYaoqingma extends BaseActivity {
	/** 页面标签  */
	EditText tel_ed;
	/** 根据传入的不同内容展示不同内容  */
	TextView con_title_name_hint;
	/** 页面标签  */
	TextView act_suoyaoyaoqingma_btn;
	/** 返回标签  */
	private LinearLayout back_title_back_ll;
	/** 标题  */
	TextView back_title_name;
	/** 根据传入的不同内容展示不同界面 */
	int flag=0;
	/** 手机号码  */
	String tel;
	/** 短信内容  */
	String con;
	/** 页面标签  */
	LinearLayout upload_ll;
	@Override
	public void init() {
		setContentView(R.layout.act_suoyaoyaoqingma);

		flag=getIntent().getIntExtra("laiyuan", 0);
		tel_ed=(EditText) findViewById(R.id.act_suoyaoyaoqingma_name);
		con_title_name_hint=(TextView) findViewById(R.id.act_suoyaoyaoqingma_name_hint);
		 act_suoyaoyaoqingma_btn=(TextView) findViewById(R.id.act_suoyaoyaoqingma_btn);
			back_title_back_ll=(LinearLayout) findViewById(R.id.back_title_back_ll);
			back_title_name=(TextView) findViewById(R.id.back_title_name);
			act_suoyaoyaoqingma_btn.setOnClickListener(this);
			back_title_back_ll.setOnClickListener(this);
			upload_ll=(LinearLayout) findViewById(R.id.upload_ll);
			// The overlay swallows every touch, so nothing behind it can be tapped while it is
			// visible.
			upload_ll.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		back_title_name.setText("索要邀请码");
		// Any mode other than 1 or 2 keeps the layout's default texts and leaves con null, so the
		// message opens with no body.
		switch (flag) {
		
		// 1向家人索要邀请码
		case 1:
			con_title_name_hint.setText("向家人索要邀请码");
			tel_ed.setHint("输入家人手机号");
			act_suoyaoyaoqingma_btn.setText("向家人索要邀请码");
			con="请在家元中的添加家庭成员界面中把加入邀请码发给我，我就可以加入我们的家了。";
			break;
			// 2向好友索要邀请码
		case 2:
			con_title_name_hint.setText("向好友索要邀请码");
			tel_ed.setHint("输入好友手机号");
			act_suoyaoyaoqingma_btn.setText("向好友索要邀请码");
			con="请在家元中的家庭关注成员中把关注邀请码发给我，我就可以关注你的家了。";
			break;

		default:
			break;
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.act_suoyaoyaoqingma_btn:
			tel=tel_ed.getText().toString();
			if(TextUtils.isEmpty(tel)){
				T.showLong(this, "请输入手机号码");
			}else{
				// The number must be exactly 11 characters and start with "1". For example
				// "13800000000" passes, while "1380000000" fails on length. Digits are not
				// checked.
				if(!(tel.length()==11)){
					T.showLong(this, "请输入正确的手机号");
				}else{
					if(!tel.startsWith("1")){
						T.showLong(this, "请输入正确的手机号");
					}else{
						 // ACTION_SENDTO with an "smsto:" URI hands the message to a messaging
						 // app, which fills in the body from the "sms_body" extra. Nothing is sent
						 // until the user sends it there.
						 Uri smsToUri = Uri.parse("smsto:"+tel);  //联系人地址  
			                Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
			                   mIntent.putExtra("sms_body", con);  // 短信的内容  
			                   startActivity(mIntent);
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
