package com.melsatix.he;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.adapter.UserLocationAdapter2;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLocationActivity4 extends Activity implements
OnClickListener {
	private LinearLayout back_ll;
	private RelativeLayout right_ll;
	private NetConnection conn;
	/**
	 * Written by the loading thread and read by the runnable it posts to the UI thread.
	 */
	private Netable result = new Netable();
	private ArrayList<Netable> netList = null;
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	private ListView mylist;
	private UserLocationAdapter2 adapter;
	private ProgressBar center_progress;
	private Intent intent = null;
	private TextView title_tv;
	
	private int action = 0;
	private String parent = "";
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

	private void sendRequest() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();

				parMap.put("parent",
						UserLocationActivity4.this.parent);
				// Same request as the region list but with the "area" act; rows are shown through
				// UserLocationAdapter2.
				result = conn.conn("dic.aspx", "area", parMap);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A null reply means a network failure and "none" means no areas; in every
						// case the spinner is swapped for the list below.
						if (result == null) {
							T.showLong(UserLocationActivity4.this,
									"网络不给力!");
						} else if ("none".equals(result.getResult())) {
							T.showLong(UserLocationActivity4.this,
									"没有数据");
						} else if ("success".equals(result.getResult())) {

							netList = result.getList();

							if (netList != null) {
								adapter = new UserLocationAdapter2(
										UserLocationActivity4.this, netList);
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

	private void init() {
		myUser = MyApplication.getUser_2();
		action = getIntent().getExtras().getInt("action");
		// The launching intent must carry extras holding both action and parent.
		parent = getIntent().getExtras().getString("parent");
		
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

	private void setListener() {
		back_ll.setOnClickListener(this);

		mylist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Actions 2 and 11 finish here; action 1 is the only mode that opens a deeper
				// level.
				if(action==2){
					UserInfoSetActivity.zuji =  netList.get(position).getArea();
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", myUser.getUserid());
					parMap.put("region", netList.get(position).getAreaid());
					// SendRequest starts its own thread, so finish() runs at once without waiting
					// for the server.
					SendRequest("userprofile.aspx", "origin", parMap);
					finish();
				}else if(action==1){
					Intent i_add = new Intent();
					i_add.setClass(UserLocationActivity4.this,
							UserLocationActivity4.class);
					// The child runs as action 11, so a tap there saves the family region instead
					// of going down another level.
					i_add.putExtra("action", 11);
					i_add.putExtra("parent", netList.get(position).getAreaid());
					 // Kept so onActivityResult can put this level's name in front of the child's
					 // answer.
					 region = netList.get(position).getArea();
					startActivityForResult(i_add, 1);
				}else if(action==11){
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", myUser.getUserid());
					parMap.put("region", netList.get(position).getAreaid());
					// Uses the first entry of the user's family list, so at least one family must
					// already be loaded in MyApplication.
					parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
					SendRequest("family.aspx", "region", parMap);
					Intent ii = new Intent();
					ii.putExtra("result", netList.get(position).getArea());
					// Result code 4 is the code that onActivityResult at the action 1 level waits
					// for.
					setResult(4, ii);
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 if(resultCode == 4){
			 if(action==1){
				 // Example: area "A" chosen here and "B" returned by the child gives "A B".
				 WanshanActivity.suozaidi = region+" "+data.getExtras().getString("result");
			 }
			 // Passes code 4 on without data, so the screen that opened this level also sees the
			 // pick as finished.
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
	 * The action parameter holds the page name and hides the field of the same name. The Netable
	 * returned by conn is not used.
	 */
	private void SendRequest(final String action, final String act,
			final HashMap<String, String> parMap) {		

		new Thread() {
			@Override
			public void run() {
				conn.conn(action, act, parMap);
			}

		}.start();
	}
}
