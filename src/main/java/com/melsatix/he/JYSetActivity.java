/*
 * Toggles one family unit on or off on the server and keeps the state in the preference "hisbaby"
 * and in the shared static flag Contants.BBVisible, where 1 means on and 2 means off. init loads
 * the flag from the preference and shows the matching icon. A tap on the icon sends "delete" when
 * the flag is 1 or "add" when it is 2, for this user and the first family in MyApplication's list.
 * The call runs on a worker thread, and its result is handled on the main thread through mHandler.
 */
package com.melsatix.he;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class JYSetActivity extends Activity implements android.view.View.OnClickListener{
	private TextView title_tv;
	private LinearLayout back_ll;
	private ImageView add_iv;
	private RelativeLayout right_ll;
	private NetConnection conn;
	private Netable result = new Netable();
	/**
	 * Built on the main thread, so runnables that the worker thread posts here run on the UI
	 * thread and can update views.
	 */
	private Handler mHandler = new Handler();
	private User myUser = new User();
	private LinearLayout upload_ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_jyset);
		// 注册事件
		
		init();
		setListener();
	}
	/**
	 * 初始化
	 */
	private void init() {
		myUser = MyApplication.getUser_2();
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		add_iv = (ImageView) findViewById(R.id.add_iv);
		conn  = NetConnection.getInstanse();
		title_tv.setText("家元设置");
		right_ll.setVisibility(View.GONE);
		// The flag is rebuilt from the stored preference each time the screen opens, which
		// replaces whatever value the shared static held before.
		boolean iss = ISharedPref.getPref(JYSetActivity.this).getBooleanValue("hisbaby");
		if (iss) {
			Contants.BBVisible=1;
		}else {
			Contants.BBVisible=2;
		}
		if (Contants.BBVisible==1) {
			add_iv.setBackgroundResource(R.drawable.jy_isadd);
		}else {
			add_iv.setBackgroundResource(R.drawable.jy_noadd);
		}
	}
	/**
	 * 注册单击事件
	 */
	private void setListener() {
		back_ll.setOnClickListener(this);
		add_iv.setOnClickListener(this);
		// Returning true consumes every touch on the overlay, so while it shows during a request
		// the controls beneath it get no taps.
		upload_ll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.add_iv:
			if (Contants.BBVisible==1) {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
				parMap.put("unit", "baby");
				SendRequest("unit.aspx", "delete", parMap);
			}else if (Contants.BBVisible==2) {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
				parMap.put("unit", "baby");
				SendRequest("unit.aspx", "add", parMap);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * @param acti 请求页面
	 * @param act 操作
	 * @param parMap 参数map
	 */
	 private void SendRequest(final String acti,final String act,
			  final HashMap<String, String> parMap) {
		 upload_ll.setVisibility(View.VISIBLE);
		  new Thread(){
		   public void run() {
		    // The network call blocks this worker thread, not the UI; a null result is reported
		    // below as a network failure.
		    final Netable n = conn.conn(acti, act, parMap);
		    mHandler.post(new Runnable() {
		     @Override
		     public void run() {
		    	 upload_ll.setVisibility(View.GONE);
		      if(null == n)
		      {
		       T.showShort(JYSetActivity.this, "网络不给力,请重试");
		      }else
		      {
		       if("invalid".equals(n.getResult()))
		       {
		        T.showShort(JYSetActivity.this, "数据非法");
		       }else if("success".equals(n.getResult())){
		    	   // The flag is flipped from its value when the response arrives. The icon and
		    	   // the "hisbaby" preference are updated with it, so the next init restores the
		    	   // same state.
		    	   if (Contants.BBVisible==1) {
		    		   Contants.BBVisible=2;
		    		   add_iv.setBackgroundResource(R.drawable.jy_noadd);
		    		   T.showShort(JYSetActivity.this, "已删除");
		    		   ISharedPref.getPref(JYSetActivity.this).putBooleanValue("hisbaby", false);
		    	   }else if (Contants.BBVisible==2) {
		    		   Contants.BBVisible=1;
		    		   add_iv.setBackgroundResource(R.drawable.jy_isadd);
		    		   T.showShort(JYSetActivity.this, "已添加");
		    		   ISharedPref.getPref(JYSetActivity.this).putBooleanValue("hisbaby", true);
		    	   }
		       }
		      }
		     }
		    });
		   }
		  }.start();
		 }
}
