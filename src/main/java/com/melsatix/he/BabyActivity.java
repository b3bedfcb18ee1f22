/*
 * Shows the family's baby list, first from the local database and then from the network.
 * sendRequestDB reads the stored list on a worker thread and posts execHandler(1), which draws it
 * and then starts sendRequest. sendRequest fetches "baby_list" from "unitbaby.aspx", saves
 * "success" and "none" replies to the database and posts execHandler(2). Both threads write the
 * shared result field while holding a lock on the activity. When the detail or add screen returns
 * result code 1 or 2, the list is fetched again from the network.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.adapter.BabyAdapter;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.LinearView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyActivity extends Activity implements View.OnClickListener{
	private LinearLayout back_ll;
	private RelativeLayout right_ll;
	private TextView title_tv;
	
	private LinearView more_lv;
	private ImageView pic_iv;
	private ProgressBar center_progress;
	private BabyAdapter adapter;
	
	/**
	 * Replaced by the reply's list on each "success" render, and item clicks index into it.
	 */
	private ArrayList<Netable> babyList = new ArrayList<Netable>();
	private Netable result = new Netable();
	
	private Handler mHandler = new Handler();
	private String dbJson = "";
	private NetConnection conn;
	private DBOperate dbconn;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private User myUser = new User();
	private AboutMyFamily myFamily = new AboutMyFamily();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_baby);
		
		init();
		setListener();
		
		//先从库中取数据
		sendRequestDB();
	}
	
	/**
	 * execHandler(1) runs even when no stored list exists, so the network fetch always follows the
	 * database read.
	 */
	private void sendRequestDB() {
		new Thread(){
			public void run() {
				super.run();
				synchronized (BabyActivity.this) {
					result = dbconn.queryBabyList();
					if(result!=null) dbJson = result.getJson();
					execHandler(1);
				}
			}
		}.start();
	}
	
	private void sendRequest() {
		new Thread(){
			public void run() {
				HashMap<String,String> parMap = new HashMap<String,String>();
				parMap.put("self", myUser.getUserid());
				// The family id comes from the first entry of list_my, so that list must not be
				// empty.
				parMap.put("family", myFamily.getList_my().get(0).getFamilyid());
				Netable reply = conn.conn("unitbaby.aspx","baby_list", parMap);
				// The lock keeps this write from overlapping the database thread's write to
				// result.
				synchronized (BabyActivity.this) {
					result = reply;
					// Only "success" or "none" replies are stored and shown. A null result shows the
					// network toast; other replies are dropped with no message.
					if(result==null) execHandler(2);
					if(result!=null&&("success".equals(result.getResult())||"none".equals(result.getResult()))) {
						//更新数据库
						dbconn.insertBabyList(result.getJson());
						
						execHandler(2);
					}
				}
				
			}
		}.start();
	}
	
	/* conn 1-返回数据库 2-返回网络*/
	private void execHandler(final int conn){
		// Copies the field so the posted runnable draws the reply from posting time, even if
		// another thread replaces result before the runnable runs.
		final Netable result = this.result;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(result==null){
					//没有数据库的时候需要从网络中取
					if(conn==2)	T.showLong(BabyActivity.this, "网络不给力!");
				}else {
					// "none" means there are no babies: the views are shown and no adapter is set.
					if("none".equals(result.getResult())) {
						more_lv.setVisibility(View.VISIBLE);
				    	pic_iv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
					}else if("success".equals(result.getResult())) {
						more_lv.removeAllViews();
						babyList.clear();
						babyList = result.getList();	
						L.d("List:"+babyList.size());
						
						if(babyList.size()>0){
							adapter = new BabyAdapter(BabyActivity.this,babyList);
							more_lv.setAdapter(adapter);  
						}
						more_lv.setVisibility(View.VISIBLE);
				    	pic_iv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
					}else{
						// Any other result string is shown to the user unchanged.
						T.showLong(BabyActivity.this, result.getResult());
					}
				}
				// The network fetch starts only after the stored data has been drawn, so the
				// stored list appears first and the network reply then replaces it.
				if(conn==1) sendRequest();
			}
		});
	}
	

	private void init() {
		// Loading, empty and failed images all show baby_pic. RGB_565 uses 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.baby_pic).showImageForEmptyUri(R.drawable.baby_pic).showImageOnFail(R.drawable.baby_pic).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0).build();
		
		myUser = MyApplication.getUser_2();
		myFamily = MyApplication.getAboutMyFamily();
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		more_lv = (LinearView) findViewById(R.id.more_lv);
		pic_iv = (ImageView) findViewById(R.id.pic_iv);
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		title_tv.setText("宝宝");
		conn = NetConnection.getInstanse();
		dbconn = DBOperate.getInstance(this);
		// Expects MyApplication to hold a family whose list_my has at least one entry.
		imageLoader.displayImage(myFamily.getList_my().get(0).getCover_800(),pic_iv , options);
	}
	
	private void setListener() {
		back_ll.setOnClickListener(this);
		right_ll.setOnClickListener(this);
		more_lv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(BabyActivity.this,BabyDetailActivity.class);
				Bundle b = new Bundle();
				// The clicked view's id is used as the index into babyList. The baby gets the
				// current user and family ids before it goes to BabyDetailActivity with request
				// code 1.
				Netable baby = babyList.get(v.getId());
				baby.setUserid(myUser.getUserid());
				baby.setFamilyid(myFamily.getList_my().get(0).getFamilyid());
				b.putSerializable("baby", baby);
				i.putExtras(b);
				BabyActivity.this.startActivityForResult(i, 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ll:
				this.finish();
				break;
			case R.id.right_ll:
				Intent i = new Intent();
				i.setClass(this,AddBabyActivity.class);
				
				// AddBabyActivity receives a blank record with action "add" and the user and
				// family ids.
				Netable baby = new Netable();
				baby.setUserid(myUser.getUserid());
				baby.setFamilyid(myFamily.getList_my().get(0).getFamilyid());
				baby.setAction("add");
				Bundle b = new Bundle();
				b.putSerializable("baby", baby);
				i.putExtras(b);
				this.startActivityForResult(i, 2);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		L.d("--------------------------------------------------------resultCode"+resultCode);		
		// Switches on resultCode, not requestCode. Any code other than 1 or 2, such as a cancel,
		// leaves the list as it is.
		switch(resultCode) {
			case 1://返回了有变化，从网络取
				sendRequest();
				break;
			case 2://新加宝宝了，从网络取
				sendRequest();
				break;
		}
	}
}
