/*
 * Lets the user pick an area in one or two steps and saves it as the profile's origin. The areas
 * under the "parent" extra are fetched on a worker thread and shown through mHandler on the main
 * thread. Mode 2 saves the tapped area at once. Mode 1 opens a second instance in mode 11 for the
 * sub-areas, which saves its choice and returns the name with result code 4. Both paths end by
 * writing UserInfoSetActivity.zuji.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.adapter.UserLocationAdapter2;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户所在地
 * 
 */
public class UserLocationActivity2 extends Activity implements View.OnClickListener{
	private LinearLayout back_ll;
	private RelativeLayout right_ll;
	private TextView title_tv;
	private ProgressBar center_progress;
	private ListView mylist;
	private UserLocationAdapter2 adapter;
	private NetConnection conn;
	private Netable result = new Netable();
	private ArrayList<Netable> netList = null;
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	private Intent intent = null;
	/**
	 * Mode read in init: 2 is a single step, 1 the first step and 11 the second step. A missing
	 * key reads as 0, which no branch handles.
	 */
	private int action = 0;
	private String parent = "";
	/**
	 * Top-level area name, kept so it can be joined with the name that the second step returns.
	 */
	private String region = "";
	private User myUser = new User();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userradio);
        init();
        setListener();
        sendRequest();
    }
    /**
     * Any outcome, whether no reply, "none" or "success", ends with the list shown and the spinner
     * hidden; only "success" with a non-null list sets an adapter.
     */
    private void sendRequest(){
		new Thread(){
			public void run() {   
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("parent", parent);
				result = conn.conn("dic.aspx","area",parMap);
				mHandler.post(new Runnable() {
					public void run() {   
						if (result == null) {
							T.showLong(UserLocationActivity2.this,"网络不给力!");
						}else if("none".equals(result.getResult())){
							T.showLong(UserLocationActivity2.this,"没有数据");
						}else if("success".equals(result.getResult())){
							netList = result.getList();
							if(netList!=null){
								adapter = new UserLocationAdapter2(UserLocationActivity2.this, netList);
								mylist.setAdapter(adapter);
							}
						}
						mylist.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}
    
    private void init(){
    	// Supplies the user id sent as "self" in every save request.
    	myUser = MyApplication.getUser_2();
    	action = this.getIntent().getExtras().getInt("action");
    	parent = this.getIntent().getExtras().getString("parent");
    	netList = new ArrayList<Netable>();
    	title_tv = (TextView) findViewById(R.id.title_tv);
    	back_ll = (LinearLayout) findViewById(R.id.back_ll);
    	right_ll = (RelativeLayout) findViewById(R.id.right_ll);
    	center_progress = (ProgressBar) findViewById(R.id.center_progress);
    	mylist = (ListView) findViewById(R.id.mylist);
    	conn = NetConnection.getInstanse();
    	title_tv.setText("选择地区");
    	right_ll.setVisibility(View.GONE);
    }
    
    private void setListener(){
    	back_ll.setOnClickListener(this);
    	mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(action==2){
					UserInfoSetActivity.zuji = netList.get(position).getArea();
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", myUser.getUserid());
					parMap.put("region",netList.get(position).getAreaid());
					SendRequest("userprofile.aspx","origin",parMap);
					UserLocationActivity2.this.finish();
				}else if(action==1){
					Intent i_add = new Intent();
					i_add.setClass(UserLocationActivity2.this, UserLocationActivity2.class);
					i_add.putExtra("action", 11);
					i_add.putExtra("parent", netList.get(position).getAreaid());
					region = netList.get(position).getArea();
					startActivityForResult(i_add, 1);
				}else if(action==11){
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", myUser.getUserid());
					parMap.put("region",netList.get(position).getAreaid());
					// The second step also saves under act "origin", so both modes update the same
					// field.
					SendRequest("userprofile.aspx","origin",parMap);
					
					Intent ii = new Intent();
					ii.putExtra("result", netList.get(position).getArea());
					setResult(4,ii);
					UserLocationActivity2.this.finish();
				}
			}
    	});
    }
    
    /**
     * On result code 4 from the second step, mode 1 sets zuji to, for example, "A B" for top-level
     * "A" and sub-area "B", then passes code 4 back and closes. Other codes leave this list open.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==4){
			if(action==1){
				UserInfoSetActivity.zuji = region+" "+data.getExtras().getString("result");
			}
			UserLocationActivity2.this.setResult(4);
			UserLocationActivity2.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_ll:
				finish(); 	//返回键
				break;
		}
	}  
	
	/**
	 * Starts the save on its own thread and drops the reply, so the page can finish right after
	 * calling it.
	 */
	private void SendRequest(final String action,final String act,final HashMap<String, String> parMap){
		new Thread(){
			public void run() {
				conn.conn(action,act,parMap);
			}
		}.start();
	}
	
	
	
}
