/*
 * Takes an invitation code and either joins a family or follows one, depending on the int laiyuan
 * extra (1 join, 2 follow), which also sets the screen's texts. The main button sends the code
 * through getDatas with message code 1 or 2 and shows a touch-consuming overlay. handler hides
 * that overlay when the reply arrives. On success it opens JoinJiayuanSuccessActivity with the
 * returned name and badge; otherwise it turns the server's result string into a toast.
 */
package com.melsatix.he;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.GuanZhuResult;
import com.melsatix.he.entities.JoinJiaYuanResult;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class CodeActivity extends BaseActivity {
	TextView name_tv, act_codejt_name_hint, act_codejt_btn,
			act_codejt_suoyao_hint, act_codejt_suoyao_btn;
	EditText code_ed;
	// 1.加入家庭 2.关注家庭
	int flag = 0;
	/**
	 * Read from the input on each button click and used later by the request builders.
	 */
	String code;
	/**
	 * Loading overlay, shown when a request is sent and hidden in handler. Its touch listener
	 * returns true, which consumes any touches that reach it.
	 */
	LinearLayout upload_ll;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: { // 加入家庭
				upload_ll.setVisibility(View.GONE);
				JoinJiaYuanResult baseReponse = (JoinJiaYuanResult) msg.obj;
				// A null reply is treated as a network failure and only a toast is shown.
				if (baseReponse == null) {
					T.showLong(CodeActivity.this, "网络不给力");
				} else {
					if (baseReponse.getResult().equals("success")) {
						String name = baseReponse.getName();
						String img = baseReponse.getBadge_200();
						Intent intent = new Intent(CodeActivity.this,
								JoinJiayuanSuccessActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("img", img);
						intent.putExtra("laiyuan", flag);
						startActivity(intent);
					} else {
						setResultMessage(baseReponse.getResult());
					}
				}

				break;
			}
			case 2: {// 关注
				upload_ll.setVisibility(View.GONE);

				GuanZhuResult guanZhuResult = (GuanZhuResult) msg.obj;
				if (guanZhuResult == null) {
					T.showLong(CodeActivity.this, "网络不给力");
				} else {
					if (guanZhuResult.getResult().equals("success")) {
						// Only the follow path refreshes the main group screen and passes familyid
						// to the success screen.
						MainGroupAcitivity.refreshCM();
						String name = guanZhuResult.getName();
						String img = guanZhuResult.getBadge_200();
						Intent intent = new Intent(CodeActivity.this,
								JoinJiayuanSuccessActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("img", img);
						intent.putExtra("laiyuan", flag);
						intent.putExtra("familyid", guanZhuResult.getFamilyid());
						startActivity(intent);
					} else {
						setResultMessage(guanZhuResult.getResult(), guanZhuResult);
					}
				}

				break;
			}
			}
		};
	};

	@Override
	public void init() {
		setContentView(R.layout.act_codejiating);
		flag = getIntent().getIntExtra("laiyuan", 0);
		code_ed = (EditText) findViewById(R.id.act_codejt_name);
		name_tv = (TextView) findViewById(R.id.back_title_name);
		act_codejt_name_hint = (TextView) findViewById(R.id.act_codejt_name_hint);
		act_codejt_btn = (TextView) findViewById(R.id.act_codejt_btn);
		act_codejt_suoyao_hint = (TextView) findViewById(R.id.act_codejt_suoyao_hint);
		act_codejt_suoyao_btn = (TextView) findViewById(R.id.act_codejt_suoyao_btn);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		// 加载时拦截触摸事件
		upload_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		act_codejt_btn.setOnClickListener(this);
		act_codejt_suoyao_btn.setOnClickListener(this);
		name_tv.setText("输入邀请码");
		// Any other laiyuan keeps the layout's default texts, and the main button then sends no
		// request.
		switch (flag) {
		case 1:
			act_codejt_name_hint.setText("请输入家人发送给你的邀请码");
			act_codejt_btn.setText("加入家庭");
			act_codejt_suoyao_hint.setText("如果没有邀请码，向家人");
			break;
		case 2:
			act_codejt_name_hint.setText("请输入好友发送给你的邀请码");
			act_codejt_btn.setText("关注");
			act_codejt_suoyao_hint.setText("如果没有邀请码，向好友");
			break;
		}
		MyApplication.addActivity(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			onBackPressed();
			break;
		case R.id.act_codejt_btn:
			code = code_ed.getText().toString();
			// Null or zero-length input only shows a toast. Input made only of spaces is not empty
			// and is sent.
			if (TextUtils.isEmpty(code)) {
				T.showLong(CodeActivity.this, "请输入邀请码");
			} else {
				switch (flag) {
				case 1:
					JoinJiaTing();
					break;
				case 2:
					GuanZhuJiaTing();
					break;
				}
			}

			break;
		case R.id.act_codejt_suoyao_btn:
			Intent intent = new Intent(CodeActivity.this, SuoyaoYaoqingma.class);
			// Forwards the same laiyuan mode to the screen for requesting a code.
			intent.putExtra("laiyuan", flag);
			startActivity(intent);
			break;
		}
	}

	private void GuanZhuJiaTing() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("invitecode", code);
		getDatas("familyfollow.aspx", "follow", map, 2, handler,
				GuanZhuResult.class);
	}

	private void JoinJiaTing() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("invitecode", code);
		getDatas("familymember.aspx", "join", map, 1, handler,
				JoinJiaYuanResult.class);
	}

	/**
	 * An unrecognised result string shows no message. "exist" and "family" show the same text.
	 */
	private void setResultMessage(String result) {
		if (result.equals("invalid")) {
			T.showLong(CodeActivity.this, "邀请码错误");
		} else if (result.equals("exist")) {
			T.showLong(CodeActivity.this, "只能加入一个家庭");
		} else if (result.equals("fail")) {
			T.showLong(CodeActivity.this, "操作失败");
		} else if (result.equals("none")) {
			T.showLong(CodeActivity.this, "不存在");
		}else if(result.equals("family")){
			T.showLong(CodeActivity.this, "只能加入一个家庭");
		}
	}

	
	/**
	 * For follow, "exist" is split by status: "member" shows the family-member message and any
	 * other status, including null, shows the already-followed message.
	 */
	private void setResultMessage(String result,GuanZhuResult gzr) {
		if (result.equals("invalid")) {
			T.showLong(CodeActivity.this, "邀请码错误");
		} else if (result.equals("exist")) {
			if("member".equals(gzr.getStatus())){
				T.showLong(CodeActivity.this, "家庭成员间不需关注");
			}else{
				T.showLong(CodeActivity.this, "之前已关注");
			}
		} else if (result.equals("fail")) {
			T.showLong(CodeActivity.this, "操作失败");
		} else if (result.equals("none")) {
			T.showLong(CodeActivity.this, "不存在");
		}
	}

}
