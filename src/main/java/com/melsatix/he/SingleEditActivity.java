/*
 * Edits one text value of a family or a contact and saves it to the server, with the mode taken
 * from the "laiyuan" intent extra. init reads the extras, then sets the title, any length limit
 * and the target ID for that mode. Tapping save reads the text, checks it and shows the overlay.
 * It then calls one of five request builders, each passing getDatas a distinct code and the shared
 * handler. handleMessage switches on that code: on "success" it sets a result and finishes, on
 * other results it shows a message, and it hides the overlay after every message.
 */
package com.melsatix.he;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.CreatFamilyResult;
import com.melsatix.he.entities.Family;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class SingleEditActivity extends BaseActivity {
	/** 页面标签  */
	private EditText act_singleedit_con;
	
	/** 从编辑页面传过来的值  */
	String tempStr;
	/** 来源  */
	private int flag =0;
	
	/** 输入的内容  */
	private String con;
	
	/** 标题  */
	private TextView title_tv;
	/** 右边功能标签  */
	private TextView right_tv; 
	/** 服务器返回的数据 */
	BaseReponse baseReponse;
	/** 服务器返回的结果  */
	String result;
	/** 提交时的遮罩层  */
	LinearLayout upload_ll;
	/**  家庭注册时传递过来的值  */
	CreatFamilyResult creatFamilyResult;
	/**  备注对象的ID  */
	String beiZhuId;
	@Override
	public void init() {
		setContentView(R.layout.act_singleedit);

		// tempStr prefills the field, and flag defaults to 0 when "laiyuan" is absent, which
		// matches none of the mode branches below.
		tempStr=getIntent().getStringExtra("tempStr");
		flag=getIntent().getIntExtra("laiyuan", 0);
		// The family ID for modes 1, 2 and 4 comes from this serialized CreatFamilyResult.
		creatFamilyResult=(CreatFamilyResult) getIntent().getExtras().getSerializable("cfr");
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		upload_ll=(LinearLayout) findViewById(R.id.upload_ll);
		// Returning true consumes every touch on the overlay, so while it is visible the form
		// beneath cannot be tapped again during a pending request.
		upload_ll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		title_tv=(TextView) findViewById(R.id.back_title_name);
		right_tv=(TextView) findViewById(R.id.back_title_right_tv);
		right_tv.setText("保存");
		right_tv.setOnClickListener(this);
		act_singleedit_con=(EditText) findViewById(R.id.act_singleedit_con);
		act_singleedit_con.setText(tempStr);
		// 1修改家庭名称
		if(flag==1){
			title_tv.setText("家庭名称");
			//家庭名称限制16个字符
			act_singleedit_con.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)}); 
		}
		// 2修改一句描述
		else if(flag==2){
			title_tv.setText("一句描述");
		}
		// 4修改所在小区
		else if(flag==4){
			title_tv.setText("所在小区");
		}
		// 5修改备注姓名
		else if(flag==5){
			title_tv.setText("备注名");
			// Mode 5 targets a user ID from "userDe", which reRenMing sends as "user"; mode 6
			// reads "family" instead and setFamilyRe sends it as "family".
			beiZhuId=getIntent().getStringExtra("userDe");
		}
		// 6修改群备注
		else if(flag==6){
			title_tv.setText("备注名");
			beiZhuId=getIntent().getStringExtra("family");
		}
	}
	/**
	 * The handler is created as a field while the activity is constructed, so its messages run on
	 * the main thread, where touching views and finishing is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			    case 1://修改家庭名称。		
			    	   // A null response skips every branch, but the overlay is still hidden
			    	   // below, so the user can retry.
			    	   baseReponse=(BaseReponse) msg.obj;
					   if(baseReponse!=null){
					       result=baseReponse.getResult();
						   if(result.equals("success")){
							   // On success the cached family, the first entry of getList_my,
							   // takes the new name and is saved back as JSON under "user_family",
							   // so later reads of that preference see the new name without a
							   // refetch.
							   AboutMyFamily aboutMyFamily=  MyApplication.getAboutMyFamily();
							   ((Family) aboutMyFamily.getList_my().get(0)).setName(con);
							   try {					
									String jsonString;	
									jsonString = JsonUtils.obj2Json(aboutMyFamily);
									ISharedPref.getPref(SingleEditActivity.this).putStringValue("user_family", jsonString);
								} catch (Exception e) {
									e.printStackTrace();
								}
							   
                                // The main screen's fragment is refreshed only when both static
                                // references exist; any exception is printed and the screen still
                                // finishes.
                                try {
                                	if(MainGroupAcitivity.mga!=null&&MainGroupAcitivity.lnFragment!=null){
										MainGroupAcitivity.lnFragment.notifyUI();
                                	}								
								} catch (Exception e) {
									e.printStackTrace();
								}
							    
							   
							   // Result code 4 is used for modes 1, 2 and 4; modes 5 and 6 return
							   // code 2 with the new text in the "name" extra.
							   setResult(4);
							   finish();

						   }else if(result.equals("authority")){
							     T.showLong(SingleEditActivity.this, "您无权限修改");
						   }else if(result.equals("none")){
							     T.showLong(SingleEditActivity.this, "不存在");
						   }else if(result.equals("invalid")){
							     T.showLong(SingleEditActivity.this, "名称非法【20>=名称长度>=3】");
						   }
					   }
					   break;
					//一句描述
				case 2://修改Miaoshu
					   baseReponse=(BaseReponse) msg.obj;
					   if(baseReponse!=null){
					       result=baseReponse.getResult();
						   if(result.equals("success")){
							   setResult(4);
							   finish();

						   }else if(result.equals("authority")){
							     T.showLong(SingleEditActivity.this, "您无权限修改");
						   }else if(result.equals("none")){
							     T.showLong(SingleEditActivity.this, "不存在");
						   }else if(result.equals("invalid")){
							     T.showLong(SingleEditActivity.this, "名称非法【50>=名称长度】");
						   }
					   }
					   break;
					   //修改小区名称
				case 3:
					   baseReponse=(BaseReponse) msg.obj;
					   if(baseReponse!=null){
					       result=baseReponse.getResult();
						   if(result.equals("success")){
							   setResult(4);
							   finish();

						   }else if(result.equals("authority")){
							     T.showLong(SingleEditActivity.this, "您无权限修改");
						   }else if(result.equals("none")){
							     T.showLong(SingleEditActivity.this, "不存在");
						   }
					   }
					   break;
					//5修改用户备注名
				case 5:
					   baseReponse=(BaseReponse) msg.obj;
					   if(baseReponse!=null){
					       result=baseReponse.getResult();
						   if(result.equals("success")){
							   Intent intent=new Intent();
							   intent.putExtra("name", con);
							   setResult(2, intent);
							   finish();
						   }else if(result.equals("authority")){
							     T.showLong(SingleEditActivity.this, "您无权限修改");
						   }else if(result.equals("none")){
							     T.showLong(SingleEditActivity.this, "不存在");
						   }
					   }
					   break;
					//6修改群备注
				case 6:
					   baseReponse=(BaseReponse) msg.obj;
					   if(baseReponse!=null){
					       result=baseReponse.getResult();
						   if(result.equals("success")){
							   Intent intent=new Intent();
							   intent.putExtra("name", con);
							   setResult(2, intent);
							   finish();
						   }else if(result.equals("authority")){
							     T.showLong(SingleEditActivity.this, "您无权限修改");
						   }else if(result.equals("none")){
							     T.showLong(SingleEditActivity.this, "不存在");
						   }
					   }
					   break;
			   default:
				   break;
			}
			// This runs after every branch, including failures and unmatched results, so the
			// overlay never stays up once a response arrives.
			upload_ll.setVisibility(View.GONE);
		}
	};
	/**
	 * 
	 *  方法名：：setFamilyRe<br>
	 *  功能：：编辑群备注<br>
	 *  返回值：void<br>
	 */
	private void setFamilyRe(){
		// Sends the new remark in "rename" for the family held in beiZhuId, with message code 6
		// for the reply.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("self", MyApplication.getUser_2().getUserid());
		params.put("family", beiZhuId);
		params.put("rename", con);
		getDatas( "family.aspx",  "rename" ,  params, 6,  handler,  BaseReponse.class);
	
	}
	/**
	 * 
	 *  方法名：：reXiaoquName<br>
	 *  功能：：修改小区名称<br>
	 *  返回值：void<br>
	 */
	private void reXiaoquName(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("self", MyApplication.getUser_2().getUserid());
		// Depends on creatFamilyResult having been passed in the "cfr" extra.
		params.put("family", creatFamilyResult.getFamilyid());
		params.put("community", con);
		getDatas( "family.aspx",  "community" ,  params, 3,  handler,  BaseReponse.class);
	
	}
	/**
	 * 
	 *  方法名：：RenameMiaoShu<br>
	 *  功能：：修改一句描述<br>
	 *  返回值：void<br>
	 */
	private void RenameMiaoShu(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("self", MyApplication.getUser_2().getUserid());
		params.put("family", creatFamilyResult.getFamilyid());
		params.put("summary", con);
		getDatas( "family.aspx",  "summary" ,  params, 2,  handler,  BaseReponse.class);
	}
	/**
	 * 
	 *  方法名：：reFamilyName<br>
	 *  功能：：修改家庭名称<br>
	 *  返回值：void<br>
	 */
	private void reFamilyName(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("self", MyApplication.getUser_2().getUserid());
		params.put("family", creatFamilyResult.getFamilyid());
		params.put("name", con);
		// Message code 1 makes the reply take the branch that also updates the cached family name.
		getDatas( "family.aspx",  "name" ,  params, 1,  handler,  BaseReponse.class);
	}
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.back_title_right_tv:
		     // The typed text is kept in con, because the success branches read it again to update
		     // the cache or to return it.
		     con=act_singleedit_con.getText().toString();
		    // Empty input is rejected only for modes 1 and 6 and any unknown mode; modes 2, 4 and
		    // 5 may send an empty string, for example to clear a remark.
		    if(flag!=5&&flag!=4&&flag!=2&&TextUtils.isEmpty(con)){
		    		T.showLong(this, "请确认信息是否完整");
		    }else{
		    	// The overlay is shown before the request is sent and is hidden again in
		    	// handleMessage.
		    	upload_ll.setVisibility(View.VISIBLE);
		    if(flag==1){
		    	reFamilyName();
		    }else if(flag==2){
		    	RenameMiaoShu();
		    }else if(flag==4){
		    	reXiaoquName();
		    }else if(flag==5){
		    	reRenMing();
		    }else if(flag==6){
		    	 setFamilyRe();
		    }
		}
			
			break;

		default:
			break;
		}
	}	
	/**
	 * 
	 *  方法名：：onBackPressed<br>
	 *  功能：：返回操作<br>
	 *  返回值：void<br>
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
//	5修改用户备注名
	private void reRenMing(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("self", MyApplication.getUser_2().getUserid());		
		params.put("user", beiZhuId);
		params.put("rename", con);
		getDatas( "user.aspx",  "rename" ,  params, 5,  handler,  BaseReponse.class);
	}
}
