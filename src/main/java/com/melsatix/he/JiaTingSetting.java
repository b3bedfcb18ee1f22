/*
 * Shows the family settings screen for the first family in the app's own-family list and lets the
 * user leave that family or close it. On start, a loading view is shown and the family member list
 * is requested with code 1. The handler then finds the current user in the reply and sets the
 * delete label and `flag` to 1 for the creator or 2 for a member. Confirming the dialog sends a
 * dismiss or withdraw request with code 2. A successful reply runs `startToFind`, which clears
 * local family state and moves to the find-family screen.
 */
package com.melsatix.he;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.ChengYuanOrGuanzhu;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.ISharedPref;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.List;

/**
 * 家庭设置页面
 * 
 */
public class JiaTingSetting extends BaseActivity{
	RelativeLayout xinxi,jinzhi_chuanmen,jinzhi_liunian;
	TextView shanchu;
	User user;
	TextView shanchu_tv;
	/**
	 * 0 until the member list has matched the current user, 1 when that user is the creator and 2
	 * otherwise; with 0 the dialog keeps its layout text and its confirm button only closes it.
	 */
	int flag = 0;
	LinearLayout more_ll,upload_ll;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The what values are the codes 1 and 2 passed to `getDatas` alongside this handler.
			switch (msg.what) {
			case 1:
				ChengYuanOrGuanzhu chengYuanOrGuanzhu = (ChengYuanOrGuanzhu) msg.obj;
				// On a missing or unsuccessful reply the label and `flag` stay as they were.
				if (chengYuanOrGuanzhu != null && chengYuanOrGuanzhu.getResult().equals("success")) {
					List<Bean> beanList = chengYuanOrGuanzhu.getList();
					// The loop does not stop at a match, so if the user appeared twice the last
					// entry would decide the label.
					for (int i = 0; i < beanList.size(); i++) {
						Bean bean = beanList.get(i);
						if (user.getUserid().equals(bean.getUserid())) {//当前用户是家庭创建者则显示关闭家庭，否则显示退出家庭
							if (bean.getIscreater().equals("1")) {
								shanchu.setText("关闭家庭");
								flag=1;
							} else {
								shanchu.setText("退出家庭");
								flag=2;
							}
						}
					}
				}
				break;
			case 2:
				BaseReponse baseReponse=(BaseReponse) msg.obj;
				if (baseReponse!=null && baseReponse.getResult().equals("success")) {
					startToFind();
				}
				break;

			default:
				break;
			}
			// Runs after every message, whichever case ran, swapping the loading view shown by
			// `getFamilyList` for the settings rows that `init` hid.
			upload_ll.setVisibility(View.GONE);
			more_ll.setVisibility(View.VISIBLE);
		};
	};
	
	@Override
	public void init() {
		setContentView(R.layout.act_jiatingsetting);
		user=MyApplication.getUser_2();
		//初始化控件
		xinxi=(RelativeLayout) findViewById(R.id.act_jiatingsetting_jiatingxinxi);
		jinzhi_chuanmen=(RelativeLayout) findViewById(R.id.act_jiatingsetting_jinzhichuanmen);
		jinzhi_liunian=(RelativeLayout) findViewById(R.id.act_jiatingsetting_jinzhiliunian);
		shanchu=(TextView) findViewById(R.id.act_jiatingsetting_shanchu);
		shanchu_tv=(TextView) findViewById(R.id.act_jiatingsetting_shanchu_tv);
		upload_ll=(LinearLayout) findViewById(R.id.upload_ll);
		more_ll=(LinearLayout) findViewById(R.id.more_ll);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		((TextView)findViewById(R.id.back_title_name)).setText("家庭设置");
		xinxi.setOnClickListener(this);
		jinzhi_chuanmen.setOnClickListener(this);
		jinzhi_liunian.setOnClickListener(this);
		shanchu.setOnClickListener(this);
		more_ll.setVisibility(View.GONE);
		getFamilyList();
	}
	/**
	 * 获取家庭成员列表
	 */
	private void getFamilyList() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("self", user.getUserid());
		// Uses element 0 of the own-family list, so that list must hold at least one `Family`
		// before this screen opens.
		map.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		getDatas("familymember.aspx", "list", map, 1, handler, ChengYuanOrGuanzhu.class);
	}

	private void startToFind() {
		
		try {
			// The cleanup steps sit in one try block, so a failure in any of them is only printed
			// and navigation below still happens.
			PushManager.getInstance().unBindAlias(this, MyApplication.getUser_2().getUserid(), false);
			ISharedPref.getPref(this).putStringValue("user_family",null);
			Cutils.clearAllDB(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		Intent intent=new Intent(this, FindJiaYuanActivity.class);
		intent.putExtra("laiyuan", 1);
		startActivity(intent);
		
		finish();
		// Also closes the main screen through its static instance, so neither activity stays on
		// the stack under `FindJiaYuanActivity`.
		MainGroupAcitivity.mga.finish();
		
	}
	
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.act_jiatingsetting_jiatingxinxi://家庭信息页面
			Intent intent=new Intent(this, WanshanActivity.class);
			intent.putExtra("laiyuan", 4);
			startActivity(intent);
			break;
		case R.id.act_jiatingsetting_jinzhichuanmen:
			jinzhi(1);
			break;
		case R.id.act_jiatingsetting_jinzhiliunian:
			jinzhi(2);
			break;
		case R.id.act_jiatingsetting_shanchu:
			showCancleSave();
			break;
		default:
			break;
		}
	}
	private AlertDialog mCancleAlertDialog;
	
	/**
	 * 弹出确认删除或退出家庭的对话框
	 * 
	 */
	private void showCancleSave() {
		// The dialog is shown before its window content is replaced, because `AlertDialog`
		// installs its own content on `show()` and would otherwise overwrite this layout.
		mCancleAlertDialog = new AlertDialog.Builder(this).create();
		mCancleAlertDialog.show();

		Window window = mCancleAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_delete);
		Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
		Button btn = (Button) window.findViewById(R.id.tips_btn);
		TextView tv = (TextView) window.findViewById(R.id.feedback_edit);
		if (flag==1) {
			tv.setText("是否删除家庭");
		}
		else if (flag==2) {
			tv.setText("是否退出家庭");
		}

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 取消
				 */
				mCancleAlertDialog.cancel();
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog first, then sends a dismiss request for a creator or a
				// withdraw request for a member; both replies come back as what 2.
				mCancleAlertDialog.cancel();
				if (flag==1) {
					DeteleFamily();
				}else if (flag == 2 ) {
					getOutFamily();
				}
			}
		});
	}
	
	/**
	 * 
	 * @param laiyuan 来源标识，传给JinZhiActivity
	 */
	private void jinzhi(int laiyuan) {
		// Passes 1 from the `jinzhi_chuanmen` row and 2 from the `jinzhi_liunian` row so
		// `JinZhiActivity` can tell which was chosen.
		Intent intent=new Intent(this, JinZhiActivity.class);
		intent.putExtra("laiyuan", laiyuan);
		startActivity(intent);
	}
	
	/**
	 * 解散家庭
	 */
	private void DeteleFamily() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		getDatas("family.aspx", "dismiss", map, 2, handler, BaseReponse.class);
	}
	
	/**
	 * 退出家庭，
	 */
	private void getOutFamily(){
		HashMap<String, String> keys = new HashMap<String, String>();
		keys.put("self", user.getUserid());
		keys.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		getDatas("familymember.aspx", "withdraw", keys, 2, handler, BaseReponse.class);
	}
}
