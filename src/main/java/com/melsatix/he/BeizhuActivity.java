/*
 * Shows the remark name for one person, passed in as a serialized Bean, and lets the current user
 * rename that person or act on them according to the int flag extra: 1 for a family member, 2 for
 * a followed user. init sets the bottom button's text and visibility from two facts: whether the
 * current user created the family, and whether the Bean is the current user. In mode 2 it also
 * loads the chat and post restrictions. Each action calls getDatas with a message code, and that
 * code selects the matching case in handler, which redraws the toggles, updates quanXian, or
 * closes the screen. A rename made in SingleEditActivity is returned to the caller only when back
 * is pressed.
 */
package com.melsatix.he;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.ChengYuanOrGuanzhu;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.ISharedPref;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BeizhuActivity extends BaseActivity {
	/**
	 * buchuanmen_cb and bu666_cb are TextViews used as toggles, and their on or off state is shown
	 * only by the background drawable.
	 */
	TextView title_tv, act_beizhu_name, beizhu, btn, buchuanmen_cb, bu666_cb;
	Bean bean;
	// 1：家庭成员，2：关注
	int flag = 0;
	Family family;
	User user;
	/**
	 * Set after a successful rename, so that onBackPressed returns the new name with result code
	 * 4.
	 */
	boolean changeFlag = false;
	/**
	 * True only when the current user's entry in the passed member list has iscreater "1".
	 */
	boolean isCreater = false;
	LinearLayout act_beizhu_setting;
	/**
	 * Null until the forbid_check reply succeeds, and toggle clicks are ignored while it is null.
	 * Cases 3 to 6 update it, so the next click sends the opposite request.
	 */
	MyQuanXian quanXian;
	BaseReponse baseReponse;

	/**
	 * Dispatches replies by the code given to getDatas: 1 is the permission check, 3 and 4 turn
	 * the chat restriction on and off, 5 and 6 turn the post restriction on and off, 7 is leaving
	 * the family, 8 is unfollowing and 9 is removing a member.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyQuanXian checkResult = (MyQuanXian) msg.obj;
				if (checkResult != null
						&& checkResult.getResult().equals("success")) {
					quanXian = checkResult;
					setCheck(buchuanmen_cb, quanXian.getForbid_chat());
					setCheck(bu666_cb, quanXian.getForbid_post());
				}
				break;
			case 2:
				ChengYuanOrGuanzhu reResult = (ChengYuanOrGuanzhu) msg.obj;
				if (reResult != null) {
					if (reResult.getResult().equals("success")) {
						
					}
				}
				break;
			case 3:// 不让串门
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if (baseReponse.getResult().equals("success")) {
						buchuanmen_cb.setBackgroundResource(R.drawable.set_on);
						// "1" means restricted and "-1" means unrestricted, and onClickEvent
						// compares against "-1" to choose the next request.
						quanXian.setForbid_chat("1");
					}
				}
				break;
			case 4:// 让串门
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if (baseReponse.getResult().equals("success")) {
						buchuanmen_cb
								.setBackgroundResource(R.drawable.set_off);
						quanXian.setForbid_chat("-1");
					}
				}
				break;
			case 5:// 不让666
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if (baseReponse.getResult().equals("success")) {
						bu666_cb.setBackgroundResource(R.drawable.set_on);
						quanXian.setForbid_post("1");
					}
				}
				break;
			case 6:// 让666
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if (baseReponse.getResult().equals("success")) {
						bu666_cb.setBackgroundResource(R.drawable.set_off);
						quanXian.setForbid_post("-1");
					}
				}
				break;
			case 7: // 从新找到加入家庭
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if (baseReponse.getResult().equals("success")) {
						startToFind();
					}
				}
				break;
			case 8:
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if (baseReponse.getResult().equals("success")) {
						// Result code 2 is returned both after an unfollow (case 8) and after a
						// member removal (case 9).
						setResult(2);
						finish();
					}
				}
				break;
			case 9:
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if (baseReponse.getResult().equals("success")) {
						setResult(2);
						finish();
					}
				}
				break;
			}
		};
	};

	@Override
	public void init() {
		// The mode comes from the int extra keyed "2" and defaults to 0. With 0, neither branch
		// below runs and the button keeps its layout default.
		flag = getIntent().getIntExtra("2", 0);
		bean = (Bean) getIntent().getExtras().getSerializable("bean");
		user = MyApplication.getUser_2();
		setContentView(R.layout.act_beizhu);
		// The first entry of the user's own family list is treated as the current family, and
		// every request below repeats the same lookup.
		family = MyApplication.getAboutMyFamily().getList_my().get(0);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		findViewById(R.id.act_beizhu_layout).setOnClickListener(this);
		act_beizhu_setting = (LinearLayout) findViewById(R.id.act_beizhu_setting);
		buchuanmen_cb = (TextView) findViewById(R.id.act_beizhu_setting_buchuanmen);
		bu666_cb = (TextView) findViewById(R.id.act_beizhu_setting_bu666);
		buchuanmen_cb.setOnClickListener(this);
		bu666_cb.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.back_title_name);
		act_beizhu_name = (TextView) findViewById(R.id.act_beizhu_name);
		title_tv.setText("备注");
		btn = (TextView) findViewById(R.id.act_beizhu_deletc_btn);
		btn.setOnClickListener(this);
		act_beizhu_name.setText(bean.getRename());
		if (flag == 1) {
			@SuppressWarnings("unchecked")
			ArrayList<Bean> beanList = (ArrayList<Bean>) getIntent()
					.getExtras().getSerializable("datalist");
			// Scans the whole list, so if the current user appears more than once, the last
			// matching entry decides isCreater.
			for (int i = 0; i < beanList.size(); i++) {
				Bean bean = beanList.get(i);
				if (user.getUserid().equals(bean.getUserid())) {
					if (bean.getIscreater().equals("1")) {
						isCreater = true;
					} else {
						isCreater = false;
					}
				}
			}
			// A non-creator sees "quit" on their own entry and no button on anyone else's. The
			// creator sees no button on their own entry and "delete member" on anyone else's.
			if (!isCreater) {
				if (this.bean.getUserid().equals(user.getUserid())) {
					btn.setText("退出");
				} else {
					btn.setVisibility(View.GONE);
				}
			} else {
				if (this.bean.getUserid().equals(user.getUserid())) {
					btn.setVisibility(View.GONE);
				} else {
					btn.setText("删除家庭成员");
				}
			}
		} else if (flag == 2) {
			act_beizhu_setting.setVisibility(View.VISIBLE);
			// Loads the restriction state so the toggles can be drawn and clicked.
			getQuanxian();
			btn.setText("删除");
		}
	}

	/**
	 * Asks familysetting.aspx for this person's forbid_check state, and the reply arrives as a
	 * MyQuanXian in handler case 1.
	 */
	private void getQuanxian() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family",
				MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
		map.put("user", bean.getUserid());
		getDatas("familysetting.aspx", "forbid_check", map, 1, handler,
				MyQuanXian.class);
	}

	/**
	 * Unbinds the push alias, clears the saved family and the local database, then opens
	 * FindJiaYuanActivity with laiyuan 1 and closes this screen and the main group screen. Cleanup
	 * errors are only printed, so navigation still happens.
	 */
	private void startToFind() {
		try {
			PushManager.getInstance().unBindAlias(BeizhuActivity.this,
					MyApplication.getUser_2().getUserid(), false);
			ISharedPref.getPref(BeizhuActivity.this).putStringValue(
					"user_family", null);
			Cutils.clearAllDB(BeizhuActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(BeizhuActivity.this,
				FindJiaYuanActivity.class);
		intent.putExtra("laiyuan", 1);
		startActivity(intent);
		finish();
		MainGroupAcitivity.mga.finish();
	}

	/**
	 * Any value other than "1", including "-1", draws the off state. A null value throws, because
	 * equals is called on it.
	 */
	private void setCheck(TextView cb, String vaule) {
		if (vaule.equals("1")) {
			cb.setBackgroundResource(R.drawable.set_on);
		} else {
			cb.setBackgroundResource(R.drawable.set_off);
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.act_beizhu_layout:
			Intent intent = new Intent(BeizhuActivity.this,
					SingleEditActivity.class);
			intent.putExtra("laiyuan", 5);
			intent.putExtra("tempStr", bean.getRename());
			intent.putExtra("userDe", bean.getUserid());
			// Request code 1 pairs with onActivityResult, which accepts only result code 2.
			startActivityForResult(intent, 1);
			break;
		case R.id.act_beizhu_setting_buchuanmen:
			if (quanXian != null)
				if (quanXian.getForbid_chat().equals("-1")) {
					buRangChuanMen();
				} else {
					RangChuanMen();
				}
			break;
		case R.id.act_beizhu_setting_bu666:
			if (quanXian != null)
				if (quanXian.getForbid_post().equals("-1")) {
					bu6666();
				} else {
					rang666();
				}
			break;
		case R.id.act_beizhu_deletc_btn:
			if (flag == 1) {
				// In mode 1 a non-creator can act only on their own entry, which withdraws them
				// from the family, while the creator deletes the selected member.
				if (!isCreater) {
					if (bean.getUserid().equals(user.getUserid())) {
						btn.setText("退出");
						getOutTo();
					}
				} else {
					btn.setText("删除家庭成员");
					deleteMember();
				}
			} else if (flag == 2) {
				act_beizhu_setting.setVisibility(View.VISIBLE);
				deletGuanZhu();
				btn.setText("删除");
			}
			break;
		}
	}

	private void deletGuanZhu() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family",
				MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
		map.put("user", bean.getUserid());
		getDatas("familyfollow.aspx", "delete", map, 8, handler,
				BaseReponse.class);
	}

	private void deleteMember() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family",
				MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
		map.put("user", bean.getUserid());
		getDatas("familymember.aspx", "delete", map, 9, handler,
				BaseReponse.class);
	}

	/**
	 * Withdraws the current user from the family, so no user parameter is sent. Success reaches
	 * startToFind through case 7.
	 */
	private void getOutTo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family",
				MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
		getDatas("familymember.aspx", "withdraw", map, 7, handler,
				BaseReponse.class);
	}

	/**
	 * The toggle requests send the person under the key "users", while the check and delete
	 * requests use "user".
	 */
	private void RangChuanMen() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family",
				MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
		map.put("users", bean.getUserid());
		getDatas("familysetting.aspx", "forbid_chat_delete", map, 4, handler,
				BaseReponse.class);
	}

	private void buRangChuanMen() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family",
				MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
		map.put("users", bean.getUserid());
		getDatas("familysetting.aspx", "forbid_chat_add", map, 3, handler,
				BaseReponse.class);
	}

	private void rang666() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family",
				MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
		map.put("users", bean.getUserid());
		getDatas("familysetting.aspx", "forbid_post_delete", map, 6, handler,
				BaseReponse.class);
	}

	private void bu6666() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family",
				MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
		map.put("users", bean.getUserid());
		getDatas("familysetting.aspx", "forbid_post_add", map, 5, handler,
				BaseReponse.class);
	}

	/**
	 * Reply shape for forbid_check: it adds the user, the family and the two restriction flags to
	 * the fields of BaseReponse.
	 */
	class MyQuanXian extends BaseReponse {
		private String userid, familyid, forbid_chat, forbid_post;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getFamilyid() {
			return familyid;
		}

		public void setFamilyid(String familyid) {
			this.familyid = familyid;
		}

		public String getForbid_chat() {
			return forbid_chat;
		}

		public void setForbid_chat(String forbid_chat) {
			this.forbid_chat = forbid_chat;
		}

		public String getForbid_post() {
			return forbid_post;
		}

		public void setForbid_post(String forbid_post) {
			this.forbid_post = forbid_post;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from SingleEditActivity is read, and the new name comes from its
		// "name" extra.
		if (requestCode == 1 && resultCode == 2) {
			bean.setRename(data.getStringExtra("name"));
			act_beizhu_name.setText(bean.getRename());
			changeFlag = true;
		}
	}

	@Override
	public void onBackPressed() {
		if (changeFlag) {
			Intent intent = new Intent();
			intent.putExtra("name", bean.getRename());
			// Result code 4 with the new name is set only after a rename; otherwise the default
			// result stands.
			setResult(4, intent);
		}
		super.onBackPressed();
	}

}
