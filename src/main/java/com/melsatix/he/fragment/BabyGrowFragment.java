/*
 * Shows a baby's growth entries as a list, first from the local database cache and then from the
 * server. onCreateView builds the views, sets up the list click and starts a worker thread that
 * reads the cached reply. execHandler hands each reply to mHandler for drawing. Only after the
 * cache pass (mode 1) has run does the runnable start the network fetch (mode 2), whose good reply
 * is written back to the cache and drawn again. The result field is shared between those worker
 * threads and the posted runnables.
 */
package com.melsatix.he.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.BabyDetailActivity;
import com.melsatix.he.R;
import com.melsatix.he.UploadLNActivity;
import com.melsatix.he.adapter.BabydetailAdapter;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.LinearView;

import java.util.ArrayList;
import java.util.HashMap;

public final class BabyGrowFragment extends Fragment {
	//网络操作
	private NetConnection conn;
	private DBOperate dbconn;
	
	private TextView none_tv;
	private ArrayList<Netable> mList;
	private LinearView su_list;
	private BabydetailAdapter adapter;
	private ProgressBar center_progress = null;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; every view update here goes
	 * through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Latest cached or server reply. Worker threads write it only inside synchronized(this), and
	 * execHandler copies it before posting.
	 */
	private Netable result = new Netable();
	public Netable baby = new Netable();
	private String dbJson = "";
	
	public BabyGrowFragment() {
	}

	public BabyGrowFragment(Netable baby) {
		this.baby = baby;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_babywrite, container, false);
		init(view);
		setListener();
		sendRequestDB();
		return view;
	}

	/**
	 * Only swaps the baby used by later requests; nothing reloads until sendRequest runs again.
	 */
	public void refreshBaby(Netable baby) {
		this.baby = baby;
	}

	private void sendRequestDB() {
		new Thread() {
			public void run() {
				super.run();
				// May be null when nothing is cached; execHandler(1) still runs, so the network
				// fetch starts either way.
				Netable r = dbconn.queryBabygrow(baby.getBabyid());
				synchronized (BabyGrowFragment.this) {
					result = r;
					if(result!=null)
						dbJson = result.getJson();
					execHandler(1);
				}
			}
		}.start();
	}
	
	private void sendRequest() {
		new Thread() {
			public void run() {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", baby.getUserid());
				parMap.put("family", baby.getFamilyid());
				parMap.put("baby", baby.getBabyid());
				// Only a "success" or "none" reply is cached and drawn. A null reply posts the network
				// toast; any other reply posts nothing back, so whatever the cache showed stays on screen.
				Netable r = conn.conn("unitbaby.aspx", "grow_list", parMap);
				synchronized (BabyGrowFragment.this) {
					result = r;
					if (null == result)
						execHandler(2);
					if (null != result && 
							("success".equals(result.getResult()) || "none"
									.equals(result.getResult()))) {
						dbconn.insertBabygrow(baby.getBabyid(),result.getJson());
						execHandler(2);
					}
				}
			}
		}.start();
	}

	private void execHandler(final int conn) {
		// Copied before posting, so the runnable draws the reply that triggered it even if another
		// thread replaces this.result first.
		final Netable result = this.result;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(null == result){
						if(conn == 2) {
							T.showLong(BabyDetailActivity.context, "网络不给力!");
							center_progress.setVisibility(View.GONE);
						}
					}else{
						if ("none".equals(result.getResult())
								|| "success".equals(result.getResult())) {
							su_list.removeAllViews();
							mList.clear();
							// An empty Netable goes before and after the server items, so a "none"
							// reply with no list still gives the adapter two entries; 3 server
							// items make mList size 5.
							mList.add(new Netable());
							if (null != result.getList() && 
									result.getList().size() > 0)
								mList.addAll(result.getList());
							mList.add(new Netable());
							L.d("List:"+mList.size());
							if (mList.size() > 0){
								try {
									adapter = new BabydetailAdapter(BabyGrowFragment.this,mList,baby);
									su_list.setAdapter(adapter);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							su_list.setVisibility(View.VISIBLE);
							center_progress.setVisibility(View.GONE);
				
						} else {
							T.showLong(BabyDetailActivity.context, result.getResult());
						}
					}
					// Starting the fetch from here means the server reply is always posted after
					// the cached one has been drawn.
					if(conn==1)
						sendRequest();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void init(View v) {
		conn = NetConnection.getInstanse();
		dbconn = DBOperate.getInstance(BabyDetailActivity.context);
		none_tv = (TextView) v.findViewById(R.id.none_tv);
		su_list = (LinearView) v.findViewById(R.id.su_list);
		center_progress = (ProgressBar) v.findViewById(R.id.center_progress);
		mList = new ArrayList<Netable>();
	}

	private void setListener() {
		su_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the clicked view's id is 0, opening UploadLNActivity with action
				// 1 under request code 666.
				if(v.getId() == 0){
					Intent intent = new Intent();
					intent.putExtra("action", 1);
					intent.putExtra("baby",baby.getBabyid());
					intent.setClass(BabyDetailActivity.context, UploadLNActivity.class);
					BabyDetailActivity.context.startActivityForResult(intent, 666);
				}
			}
		});
	}

	/**
	 * Refetches only when allRe is true, but clears the activity's allRe flag in both cases.
	 */
	public void onReRresh(boolean allRe) {
		L.d("refresh:all");
		if (allRe)
			sendRequest();
		BabyDetailActivity.context.allRe = false;
	}
}
