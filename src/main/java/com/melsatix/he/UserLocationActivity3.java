/*
 * Shows the regions under a parent region, fetched from the server, and lets the user step down
 * through nested levels. onCreate reads the "action" and "parent" extras and wires the list. It
 * then fetches "region" entries from "dic.aspx" on a worker thread and posts the reply back to the
 * UI thread through a Handler. With action 3, tapping an item that has children starts another
 * instance of this activity for that item. Tapping a leaf stores its id in JiaTingDiZhi_ZengGai
 * and returns its name with result code 5. Each level prepends its own chosen name as the result
 * passes back up, so the first screen receives the whole path.
 */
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

import com.melsatix.he.adapter.UserLocationAdapter;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLocationActivity3 extends Activity implements
OnClickListener {
	private LinearLayout back_ll;
	private RelativeLayout right_ll;
	private NetConnection conn;
	/**
	 * Written by the worker thread and then read by the posted runnable; it holds an empty Netable
	 * until the reply arrives.
	 */
	private Netable result = new Netable();
	private ArrayList<Netable> netList = null;
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	private ListView mylist;
	private UserLocationAdapter adapter;
	private ProgressBar center_progress;
	private Intent intent = null;
	private TextView title_tv;
	
	/**
	 * Mode taken from the caller's extras; only 3 makes list taps do anything on this screen.
	 */
	private int action = 0;
	private String parent = "";
	/**
	 * Name of the item tapped when a child level was opened; onActivityResult prepends it to the
	 * child's answer.
	 */
	private String region = "";
	
	private User myUser = new User();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userradio);
		init();
		setListener();
		// Runs last because the request thread reads parent and conn, which init sets.
		sendRequest();
	}

	private void sendRequest() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();

				parMap.put("parent",
						UserLocationActivity3.this.parent);
				// A blocking network call, so it runs off the UI thread; mHandler was created with
				// the activity on the UI thread and carries the reply back there.
				result = conn.conn("dic.aspx", "region", parMap);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A null reply counts as a network failure, and "none" means the parent
						// has no sub-regions. Any other result value leaves the list without an
						// adapter.
						if (result == null) {
							T.showLong(UserLocationActivity3.this,
									"网络不给力!");
						} else if ("none".equals(result.getResult())) {
							T.showLong(UserLocationActivity3.this,
									"没有数据");
						} else if ("success".equals(result.getResult())) {

							netList = result.getList();

							if (netList != null) {
								adapter = new UserLocationAdapter(
										UserLocationActivity3.this, netList);
								mylist.setAdapter(adapter);
							}
						}
						// Runs for every outcome, so the spinner is replaced by the list whatever
						// the reply was.
						mylist.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
					}
				});
			}

		}.start();
	}

	private void init() {
		myUser = MyApplication.getUser_2();
		// The launching intent must carry extras holding both action and parent.
		action = getIntent().getExtras().getInt("action");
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
				if(action==3){
					// Children is compared as a string. "0" marks a leaf; any other value opens
					// the next level, using this item's region id as the parent.
					if(!netList.get(position).getChildren().equals("0")){
					Intent i_add = new Intent();
					i_add.setClass(UserLocationActivity3.this,
							UserLocationActivity3.class);
					i_add.putExtra("action", 3);
					i_add.putExtra("parent", netList.get(position).getRegionid());
					 region = netList.get(position).getRegion();
					// Request code 1 is not checked on return; only result code 5 matters.
					startActivityForResult(i_add, 1);
					}else{
						// At a leaf, the static field carries the chosen id and the result extra
						// carries its name.
						JiaTingDiZhi_ZengGai.regeionID=netList.get(position).getRegionid();
						Intent i = new Intent();
						i.putExtra("result", netList.get(position).getRegion());
						setResult(5, i);
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 if(resultCode == 5){
			 if(action==3){
				 // Names are joined with no separator. Example: region "A" chosen here and "B"
				 // returned by the child gives "AB".
				 JiaTingDiZhi_ZengGai.regeion = region+data.getExtras().getString("result");
				}
			 Intent i = new Intent();
				i.putExtra("result", region+data.getExtras().getString("result"));
				setResult(5, i);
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
}
