/*
 * Edits or creates one family address, in a mode taken from the "laiyuan" extra. Mode 3 adds an
 * address to the family whose id arrives in the "nimabi" extra, mode 9 edits the address passed as
 * "homeAddress", and mode 10 adds one to the first family in MyApplication's list. The region is
 * not typed; it is shown from the static fields regeion and regeionID, which init resets and
 * onResume reads back after the region picker screen. Saving checks the fields in order and sends
 * "create" or "edit" through getDatas. On a success answer, handler sets result 1 and closes, and
 * the list screen takes that as its signal to reload.
 */
package com.melsatix.he;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.CreatFamilyResult;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.T;

import java.util.HashMap;

/**
 * 地址修改，添加
 *
 */
public class JiaTingDiZhi_ZengGai extends BaseActivity {
	TextView title_name;
	TextView title_right;
	TextView act_jiatingdizhi_zenggai_diqu;
	
	String diqu;
	String shouhuoren;
	String shouji;
	String dizhi;
	String youbian;

	EditText act_jiatingdizhi_zenggai_shouhuoren;
	EditText act_jiatingdizhi_zenggai_shouji;
	EditText act_jiatingdizhi_zenggai_dizhi;
	EditText act_jiatingdizhi_zenggai_youbian;
	JiaTingDiZhi.HomeAddress homeAddress;
	Family family;
	User user;
	BaseReponse baseReponse;
	/**
	 * Static, so they outlive this instance. init clears them, so a region picked for an earlier
	 * address is not carried into a new one.
	 */
	public static String regeionID="";
	public static String regeion="";
	int flag = 0;
	@Override
	public void init() {
		flag = getIntent().getIntExtra("laiyuan",0);
		setContentView(R.layout.act_jiatingdizhi_zenggai);
		user = MyApplication.getUser_2();
		title_right = (TextView) findViewById(R.id.back_title_right_tv);
		title_right.setText("保存");
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		findViewById(R.id.act_jiatingdizhi_zenggai_diqu).setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.back_title_name);
		title_right.setOnClickListener(this);
		act_jiatingdizhi_zenggai_shouhuoren = (EditText) findViewById(R.id.act_jiatingdizhi_zenggai_shouhuoren);
		act_jiatingdizhi_zenggai_shouji = (EditText) findViewById(R.id.act_jiatingdizhi_zenggai_shouji);
		act_jiatingdizhi_zenggai_dizhi = (EditText) findViewById(R.id.act_jiatingdizhi_zenggai_dizhi);
		act_jiatingdizhi_zenggai_youbian = (EditText) findViewById(R.id.act_jiatingdizhi_zenggai_youbian);
		act_jiatingdizhi_zenggai_diqu = (TextView) findViewById(R.id.act_jiatingdizhi_zenggai_diqu);
		act_jiatingdizhi_zenggai_diqu.setOnClickListener(this);
		regeionID = "";
		regeion = "";
		switch(flag){
		case 3:
			family = new Family();
			CreatFamilyResult creatFamilyResult=(CreatFamilyResult)getIntent().getExtras().getSerializable("nimabi");
			family.setFamilyid(creatFamilyResult.getFamilyid());
			title_name.setText("新增地址");
			break;
		case 9:
			title_name.setText("地址修改");
			family = (Family) MyApplication.getAboutMyFamily().getList_my().get(0);		
			homeAddress = (JiaTingDiZhi.HomeAddress) getIntent().getExtras().getSerializable("homeAddress");
			act_jiatingdizhi_zenggai_shouhuoren.setText(homeAddress.getLinkman());
			// The phone field is filled from the current user's mobile, because HomeAddress holds
			// no phone number.
			act_jiatingdizhi_zenggai_shouji.setText(user.getMobile());
			act_jiatingdizhi_zenggai_dizhi.setText(homeAddress.getAddress());
			act_jiatingdizhi_zenggai_youbian.setText(homeAddress.getPostcode());
			act_jiatingdizhi_zenggai_diqu.setText(homeAddress.getRegion());
			// Seeding regeionID here lets an edit that leaves the region unchanged pass the region
			// check on save.
			regeionID =homeAddress.getRegionid();
			regeion = homeAddress.getRegion();
			break;
		case 10:
			title_name.setText("新增地址");
			family = (Family) MyApplication.getAboutMyFamily().getList_my().get(0);
			break;
		}
		
	}
	
	   @Override
	protected void onResume() {
		super.onResume();
		// Runs after init on first start, and again whenever the screen returns, for example from
		// the region picker. This keeps the label showing the current static regeion.
		act_jiatingdizhi_zenggai_diqu.setText(regeion);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.back_title_right_tv:
			diqu = act_jiatingdizhi_zenggai_diqu.getText().toString();
			shouhuoren = act_jiatingdizhi_zenggai_shouhuoren.getText().toString();
			shouji = act_jiatingdizhi_zenggai_shouji.getText().toString();
			dizhi = act_jiatingdizhi_zenggai_dizhi.getText().toString();
			youbian = act_jiatingdizhi_zenggai_youbian.getText().toString();
			
			// Checks stop at the first failure, in this order: name, phone present, phone exactly
			// 11 characters, region id chosen, street address, postcode. The region is judged by
			// regeionID, not by the label text.
			if (TextUtils.isEmpty(shouhuoren)) {
				T.showLong(this, "请填写名字");
			} else if (TextUtils.isEmpty(shouji)) {
				T.showLong(this, "请填写手机号码");
			}else if (shouji.length() != 11) {
				T.showLong(this, "手机号码填写有误");
			}else if ("".equals(regeionID)) {
				T.showLong(this, "请选择地区");
				
			}else if (TextUtils.isEmpty(dizhi)) {
				T.showLong(this, "请选择详细地址");
			}else if (TextUtils.isEmpty(youbian)) {
				T.showLong(this, "请填写邮编");
			}else if (TextUtils.isEmpty(shouhuoren)) {
				T.showLong(this, "请填写名字");
			} else {
			// Modes 3 and 10 both create. Only mode 9 loads a homeAddress, so only mode 9 can
			// edit.
			switch(flag){
			case 3:
				addAddress();
				break;
			case 9:
				UpdateAddress();
				break;
			case 10:
				addAddress();
				break;
			}
			}
			break;
		case R.id.act_jiatingdizhi_zenggai_diqu:
			 Intent in=new Intent();
			 in.setClass(JiaTingDiZhi_ZengGai.this, UserLocationActivity3.class);
			 in.putExtra("parent", "0");
			 in.putExtra("action", 3);
			 // Started without a request code, so no result returns through onActivityResult;
			 // onResume re-reads the static region fields instead.
			 startActivity(in);
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Codes 1 and 2 match the create and edit requests and are handled the same way. A
			// non-success answer leaves the form open and shows no message.
			switch (msg.what) {
			case 1:
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {

					if (baseReponse.getResult().equals("success")) {
						setResult(1);
						finish();
					}

				}
				break;
			case 2:
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					if (baseReponse.getResult().equals("success")) {
						setResult(1);
						finish();
					}
				}
				break;
			}

		};
	};
	
	private void UpdateAddress() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		// The receiver id ties the edit to the existing address; the other values are the
		// validated form fields.
		map.put("receiver", homeAddress.receiverid);
		map.put("linkman", shouhuoren);
		map.put("mobile", shouji);
		map.put("region", regeionID);
		map.put("address", dizhi);
		map.put("postcode", youbian);

		getDatas("familyaddress.aspx", "edit", map, 2, handler,
				BaseReponse.class);

	}

	private void addAddress() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.getUserid());
		map.put("family", family.getFamilyid());
		map.put("linkman", shouhuoren);
		map.put("mobile", shouji);
		map.put("region", regeionID);
		map.put("address", dizhi);
		map.put("postcode", youbian);

		getDatas("familyaddress.aspx", "create", map, 1, handler,
				BaseReponse.class);

	}

}
