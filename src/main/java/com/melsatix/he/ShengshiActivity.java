/*
 * Lets the user drill through an area hierarchy, one activity instance per level, starting from
 * the "parent" id passed in. Each instance loads the children of that id on a background thread.
 * Tapping an area that has children opens another instance for it, while tapping a leaf sends the
 * chosen region to the server and returns its name with result code 4. On the way back, each level
 * puts its own tapped name in front. The level whose caller is not this class appends the joined
 * names to WanshanActivity.suozaidi.
 */
package com.melsatix.he;

import android.app.Activity;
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

import com.melsatix.he.adapter.UserLocationAdapter;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.ArrayList;
import java.util.HashMap;

public class ShengshiActivity extends Activity implements View.OnClickListener {
	private LinearLayout back_ll;
	private ListView mylist;
	private RelativeLayout right_ll;
	private TextView title_tv;
	private UserLocationAdapter adapter;
	/**
	 * Written by the background thread and read by the posted runnable; each load overwrites it.
	 */
	private Netable result = new Netable();
	private ArrayList<Netable> netList=null;
	private ProgressBar center_progress;
	
	private NetConnection conn;;
	private Handler mHandler = new Handler();
	
	
	/**
	 * Only the value 3 makes item taps do anything.
	 */
	private int action = 0 ;//请求的list
	private String parent = "";//父id
	/**
	 * Name of the area whose children were opened last; it becomes the prefix when the child level
	 * returns.
	 */
	private String region ="";
	private String getChildren="";
	
	private User myUser = new User();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userradio);
		// init must run first, since setListener and sendRequest use the views and the connection
		// it assigns.
		init(); 
		setListener();
		sendRequest();
		
	}


	private void sendRequest() {
		new Thread(){
			public void run() {
				super.run();
					//编辑请求需要的参数，并访问网络
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("parent",ShengshiActivity.this.parent);
					result= conn.conn("dic.aspx", "area", parMap);
					mHandler.post(new Runnable() {
						public void run() {
							if (result == null) {
								T.showLong(ShengshiActivity.this, "网络不给力!");
							} 
							else {
								if ("none".equals(result.getResult())) {
									T.showLong(ShengshiActivity.this, "没有数据");
								}
								else if ("success".equals(result.getResult())) {
									netList=result.getList();
									// The progress bar is hidden and the list shown after every
									// response, even when no adapter was set.
									if(netList!=null){
									adapter=new UserLocationAdapter(ShengshiActivity.this,netList);
									mylist.setAdapter(adapter);
									}
						
								}
							}
							mylist.setVisibility(View.VISIBLE);
							center_progress.setVisibility(View.GONE);
						}
						});
				
			};
		}.start();
	}
	
	private void init(){
		myUser = MyApplication.getUser_2();
		// Both extras are expected in the starting intent; child levels are started with them
		// below.
		action = getIntent().getExtras().getInt("action");
		parent =  getIntent().getExtras().getString("parent");
		netList=new ArrayList<Netable>();
		title_tv = (TextView)findViewById(R.id.title_tv);
		back_ll=(LinearLayout)findViewById(R.id.back_ll);
		right_ll=(RelativeLayout)findViewById(R.id.right_ll);
		center_progress=(ProgressBar)findViewById(R.id.center_progress);
		mylist=(ListView)findViewById(R.id.mylist);
		conn=NetConnection.getInstanse();
		title_tv.setText("选择地区");
		right_ll.setVisibility(View.GONE);
	}
	
	private void setListener(){
		back_ll.setOnClickListener(this);
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(action==3){
					getChildren = netList.get(position).getChildren();
					// A children value of "0" marks a leaf; any other value opens the next level.
					if(!getChildren.equals("0")){
					Intent i_add = new Intent();
					i_add.setClass(ShengshiActivity.this,
							ShengshiActivity.class);
					i_add.putExtra("action", 3);
					i_add.putExtra("parent", netList.get(position).getRegionid());
					region = netList.get(position).getRegion();
					// Request code 1 is not checked on return; only result code 4 is acted on.
					startActivityForResult(i_add, 1);
					}else{
						HashMap<String, String> parMap = new HashMap<String, String>();
						parMap.put("self", myUser.getUserid());
						parMap.put("region", netList.get(position).getRegionid());
						// The region update is fire-and-forget: its answer is never read, and this
						// level finishes without waiting for it.
						SendRequest("family.aspx", "area", parMap);
                        
						Intent ii = new Intent();
						ii.putExtra("result",  netList.get(position).getRegion());
						setResult(4, ii);
						finish();
					}
				    
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==4){
			if(action==3 ){
				// Suppose this level's tapped name is "X" and the child returns "Y": picked
				// becomes "XY". If the caller is another level, "XY" is passed up; otherwise it is
				// appended to suozaidi.
				String picked = region+data.getExtras().getString("result");
				if(getCallingActivity()!=null
						&& ShengshiActivity.class.getName().equals(getCallingActivity().getClassName())){
					Intent ii = new Intent();
					ii.putExtra("result", picked);
					setResult(4, ii);
					finish();
					return;
				}
				WanshanActivity.suozaidi =WanshanActivity.suozaidi+picked;
			}
			// Each finished level also closes its parent; a parent level receives the names picked so far.
			setResult(4);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Runs the request on its own thread and discards the response, including a null one.
	 */
	private void SendRequest(final String action,final String act,final HashMap<String, String> parMap){
		   new Thread() {
	         public void run() {
	        	conn.conn(action, act, parMap);
	      
	         }
	      }.start();
	}
}
