/*
 * Lets the user pick an area from a list loaded from the server and saves it to their profile.
 * onCreate loads the children of the "parent" extra on a worker thread and hands the reply to the
 * main thread through mHandler. The int "action" extra picks the mode: 2 saves a single choice as
 * origin, and 1 opens a second instance of this activity in mode 11 for the sub-areas. Mode 11
 * saves its choice as region and returns the name with result code 4; the mode-1 instance then
 * stores the combined name and passes code 4 back to its own caller.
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
public class UserLocationActivity extends Activity implements View.OnClickListener{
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
	 * Mode from the launching intent: 1 is the top level of a two-step pick, 11 its second step
	 * and 2 a single-step pick. Any other value, including the 0 that getInt returns for a missing
	 * key, makes list taps do nothing.
	 */
	private int action = 0;
	private String parent = "";
	/**
	 * Name of the area chosen at the top level, held until the second step reports back so the two
	 * names can be joined.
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
     * The reply is stored in the result field on the worker thread and read back only inside the
     * posted Runnable on the main thread. Whatever the outcome, the list is shown and the spinner
     * hidden, so a failed load leaves an empty list.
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
							T.showLong(UserLocationActivity.this,"网络不给力!");
						}else if("none".equals(result.getResult())){
							T.showLong(UserLocationActivity.this,"没有数据");
						}else if("success".equals(result.getResult())){
							netList = result.getList();
							if(netList!=null){
								adapter = new UserLocationAdapter2(UserLocationActivity.this, netList);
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
				// Saves the name locally and sends the update without waiting for the reply, then
				// closes with no result code set.
				if(action==2){
					UserInfoSetActivity.zuji = netList.get(position).getArea();
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self",myUser.getUserid());
					parMap.put("region",netList.get(position).getAreaid());
					SendRequest("userprofile.aspx","origin",parMap);
					UserLocationActivity.this.finish();
				}else if(action==1){
					Intent i_add = new Intent();
					i_add.setClass(UserLocationActivity.this, UserLocationActivity.class);
					i_add.putExtra("action", 11);
					i_add.putExtra("parent", netList.get(position).getAreaid());
					region = netList.get(position).getArea();
					// Request code 1 is not checked on return; onActivityResult acts on result
					// code 4 alone.
					startActivityForResult(i_add, 1);
				}else if(action==11){
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", myUser.getUserid());
					parMap.put("region",netList.get(position).getAreaid());
					SendRequest("userprofile.aspx","region",parMap);
					
					Intent ii = new Intent();
					ii.putExtra("result", netList.get(position).getArea());
					// Result code 4 with the area name under "result" is what the top-level
					// instance waits for.
					setResult(4,ii);
					UserLocationActivity.this.finish();
				}
			}
    	});
    }
    
    /**
     * Example: the user picks "A" at the top level and "B" in the child, so suozaidi becomes "A
     * B". Backing out of the child returns a code other than 4, and this list stays open.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==4){
			if(action==1){
				UserInfoSetActivity.suozaidi = region+" "+data.getExtras().getString("result");
			}
			// Passes code 4 up without data so that a caller which chained into this page can
			// close too.
			UserLocationActivity.this.setResult(4);
			UserLocationActivity.this.finish();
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
	 * Fires the request on a new thread and ignores the response. Here action is the page name
	 * passed to conn, and it hides the mode field of the same name.
	 */
	private void SendRequest(final String action,final String act,final HashMap<String, String> parMap){
		new Thread(){
			public void run() {
				conn.conn(action,act,parMap);
			}
		}.start();
	}
	
	
	
}
