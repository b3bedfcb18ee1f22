/*
 * Presents a single-choice list for one profile attribute, chosen by the "action" extra (figure,
 * face, blood, car and others). On create it fetches the options from dic.aspx on a background
 * thread and fills the list through UserRadioAdapter. Tapping an item stores the choice in static
 * fields of UserSelfInfoActivity or UserLifehabitActivity and in UserInfoSetActivity.result, sends
 * it to userprofile.aspx on a separate thread, and finishes. For "car" the choice only goes to
 * UserRadioCarActivity.car, which sends it later together with the model.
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

import com.melsatix.he.adapter.UserRadioAdapter;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class UserRadioActivity extends Activity implements OnClickListener{

	private TextView title_tv;
	private LinearLayout  back_ll;
	private RelativeLayout right_ll;
	private ListView mylist;
	private NetConnection conn;
	private Netable result =  new Netable();
	/**
	 * Holds the option strings from the last successful load; item clicks index into it by
	 * position, so it must match the array given to the adapter.
	 */
	private String netList[] = null;
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	private UserRadioAdapter adapter;
	private Intent intent = null;
	/**
	 * Holds the "action" extra, which selects both the dic.aspx request and the field that a pick
	 * updates.
	 */
	private String act = "";
	private User myUser = new User();
	private ProgressBar center_progress;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userradio); 
		init();
		setListener();
		// init must run first, because sendRequest reads act and uses conn and the list views.
		sendRequest();
	}
	String tempStr = "";
	private void sendRequest() 
	{
		new Thread() {
			@Override
			public void run() {
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();
				// act doubles as the request action and no parameters are sent, so the options
				// depend only on the action.
				result = conn.conn("dic.aspx",act,parMap);
				mHandler.post(new Runnable() {
					public void run() {
						// "none" and any unknown code leave netList and the adapter unchanged.
						if(result == null){
							T.showLong(UserRadioActivity.this,"网络不给力!");
						}
						else if("none".equals(result.getResult()))
						{
							T.showLong(UserRadioActivity.this,"没有数据");
						}
						else if("success".equals(result.getResult()))
						{
							netList = result.getItems();
							if(netList != null)
							{
								adapter = new UserRadioAdapter(UserRadioActivity.this, netList,tempStr);
								mylist.setAdapter(adapter);
							}
						}
						// Runs for every outcome, so the spinner is always replaced by the list,
						// even when the list is empty or the call failed.
						mylist.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}  
	
	// init
	@SuppressWarnings("static-access")
	private void init() { 
		// getString gives null for a missing key, so tempStr is null when a caller omits it, as
		// UserRadioCarActivity does.
		tempStr = getIntent().getExtras().getString("tempStr");
		act = getIntent().getExtras().getString("action"); 
		myUser = MyApplication.getUser_2();
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);  
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		mylist = (ListView) findViewById(R.id.mylist);
		conn = NetConnection.getInstanse();
		String title = "";
		// An action with no matching branch leaves the title empty.
		if("figure".equals(act))
		{
			title = "体型";
		}
		else if("face".equals(act))
		{
			title = "脸型";
		}
		else if("healthy".equals(act))
		{
			title = "健康";
		}
		else if("blood".equals(act))
		{
			title = "血型";
		}else if("smoking".equals(act))
		{
			title = "抽烟";
		}else if("drinking".equals(act))
		{
			title = "饮酒";
		}else if("exercise".equals(act))
		{
			title = "锻炼";
		}else if("religion".equals(act))
		{
			title = "宗教";
		}else if("resting".equals(act))
		{
			title = "作息";
		}else if("social".equals(act))
		{
			title = "社交";
		}else if("consume".equals(act))
		{
			title = "消费";
		}else if("housework".equals(act))
		{
			title = "家务";
		}else if("occupation".equals(act))
		{
			title = "职业";
		}else if("pet".equals(act))
		{
			title = "宠物";
		}else if("car".equals(act))
		{
			title = "座驾";
		}
		
		title_tv.setText(title);
		right_ll.setVisibility(View.GONE); 
	}  
	// setListener
	private void setListener() {
		back_ll.setOnClickListener(this);
		mylist.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// self identifies the user; the chosen value is added under the key that matches act.
			HashMap<String, String> parMap = new HashMap<String, String>();
			parMap.put("self", myUser.getUserid());
			String actURI = "";
			// Each branch writes the same string to three places: the owning screen's static
			// display field, the request map and the cached profile in UserInfoSetActivity.result.
			// This lets the local screens show the change without waiting for the server.
			if("figure".equals(act))
			{
				UserSelfInfoActivity.tixing = netList[position];
				actURI = "figure";
				parMap.put("figure", netList[position]);
				UserInfoSetActivity.result.getBody_profile().setFigure(netList[position]);
			}
			else if("face".equals(act))
			{
				UserSelfInfoActivity.lianxing = netList[position];
				actURI = "face";
				parMap.put("face", netList[position]);
				UserInfoSetActivity.result.getBody_profile().setFace(netList[position]);
			}
			else if("healthy".equals(act))
			{
				UserSelfInfoActivity.jiankang = netList[position];
				actURI = "healthy";
				parMap.put("healthy", netList[position]);
				UserInfoSetActivity.result.getBody_profile().setHealthy(netList[position]);
			}
			else if("blood".equals(act))
			{
				UserSelfInfoActivity.xuexing = netList[position];
				actURI = "blood";
				parMap.put("blood", netList[position]);
				// Blood is set directly on result, not on a sub-profile like the other values.
				UserInfoSetActivity.result.setBlood(netList[position]);
			}else if("smoking".equals(act))
			{
				UserLifehabitActivity.chouyan = netList[position];
				actURI = "smoking";
				parMap.put("smoking", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setSmoking(netList[position]);
			}else if("drinking".equals(act))
			{
				UserLifehabitActivity.yinjiu = netList[position];
				actURI = "drinking";
				parMap.put("drinking", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setDrinking(netList[position]);
			}else if("exercise".equals(act))
			{
				UserLifehabitActivity.duanlian = netList[position];
				actURI = "exercise";
				parMap.put("exercise", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setExercise(netList[position]);
			}else if("religion".equals(act))
			{
				UserLifehabitActivity.zongjiao = netList[position];
				actURI = "religion";
				parMap.put("religion", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setReligion(netList[position]);
			}else if("resting".equals(act))
			{
				UserLifehabitActivity.zuoxi = netList[position];
				actURI = "resting";
				parMap.put("resting", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setResting(netList[position]);;
			}else if("social".equals(act))
			{
				UserLifehabitActivity.shejiao = netList[position];
				actURI = "social";
				parMap.put("social", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setSocial(netList[position]);
			}else if("consume".equals(act))
			{
				UserLifehabitActivity.xiaofei = netList[position];
				actURI = "consume";
				parMap.put("consume", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setConsume(netList[position]);;
			}else if("housework".equals(act))
			{
				UserLifehabitActivity.jiawu = netList[position];
				actURI = "housework";
				parMap.put("housework", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setHousework(netList[position]);
			}else if("occupation".equals(act))
			{
				UserLifehabitActivity.zhiye = netList[position];
				actURI = "occupation";
				parMap.put("occupation", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setOccupation(netList[position]);
			}else if("pet".equals(act))
			{
				UserLifehabitActivity.chongwu = netList[position];
				actURI = "pet";
				parMap.put("pet", netList[position]);
				UserInfoSetActivity.result.getLife_profile().setPet(netList[position]);
			}else if("car".equals(act))
			{
				// Car only stores the pick for UserRadioCarActivity, whose onResume displays it;
				// no request is sent from here.
				UserRadioCarActivity.car = netList[position];
			}
			// For every sent case, actURI equals act, so the profile action and the dictionary
			// action share one name.
			if(!"car".equals(act))
				SendRequest("userprofile.aspx",actURI,parMap);
			// finish runs right after the save thread starts, so the screen never sees the save
			// result.
			finish();
			}
			
		});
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
	 * The value returned by conn.conn is discarded, so this screen shows no success or error for
	 * the save.
	 */
	private void SendRequest(final String  acti,final String act , final HashMap<String, String> parMap)
	{
		 new Thread() {
			@Override
			public void run() {
				conn.conn(acti, act, parMap);
			}
		}.start();
		 
	}
}
