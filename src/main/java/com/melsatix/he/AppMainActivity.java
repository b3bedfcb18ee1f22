/*
 * Picks the screen to open after the splash layout. onCreate reads the guide flag and the cached
 * user and family from MyApplication and sets toMain, toLogin or toFind. For toMain or toFind,
 * getData fetches the family list on a worker thread and posts message 1 to handler. A task
 * delayed by 3 seconds starts location and then opens GuideActivity for users who have not seen
 * the guide, or the next screen for toMain and toLogin. Each branch calls finish(), and the
 * isFinishing() checks stop the handler path and the delayed path from both opening a screen.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;

public class AppMainActivity extends Activity {

	AboutMyFamily aboutMyFamily;
	NetConnection1 netConnection1;
	/**
	 * Runs on the main thread after getData posts message 1 and reads the aboutMyFamily that the
	 * worker thread wrote. A non-empty list is saved as JSON under "user_family". An empty list or
	 * a "none" result opens FindJiaYuanActivity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if(aboutMyFamily!=null){
					if(aboutMyFamily.getResult().equals("success")){
						if(aboutMyFamily.getList_my().size()!=0){
							try {
								String datas = JsonUtils.obj2Json(aboutMyFamily);
								Log.i("message", "AppMainctivity 获取用户数据=="+datas);
								ISharedPref.getPref(AppMainActivity.this).putStringValue("user_family", datas);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(toFind){
								Intent intent = new Intent(AppMainActivity.this, MainGroupAcitivity.class);
								startActivity(intent);
								finish();
							}
						}else{
							Intent intent = new Intent(AppMainActivity.this, FindJiaYuanActivity.class);
							intent.putExtra("laiyuan", 1);
							startActivity(intent);
							finish();
						}
					}else if(aboutMyFamily.getResult().equals("none")){
						Intent intent = new Intent(AppMainActivity.this, FindJiaYuanActivity.class);
						intent.putExtra("laiyuan", 1);
						startActivity(intent);
						finish();
					}
				}
				// finish() makes isFinishing() true, so this fires only for toFind when no earlier
				// branch finished, for example on a null reply or a result other than "success" or
				// "none".
				if(toFind && !isFinishing()){
					Intent intent = new Intent(AppMainActivity.this, FindJiaYuanActivity.class);
					intent.putExtra("laiyuan", 1);
					startActivity(intent);
					finish();
				}
			}
		};
	};
	
	
	/**
	 * onCreate sets at most one flag, and all stay false when the guide has not been seen.
	 */
	boolean toMain = false,toLogin = false,toFind = false;
	private LocationClient mLocationClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_main);
		final boolean isGuide = ISharedPref.getPref(this).getBoolean("isguide", false);
		netConnection1 = NetConnection1.getInstanse();
		User user = MyApplication.getUser_2();
		AboutMyFamily s = MyApplication.getAboutMyFamily();
		if(isGuide){
			if(user!=null &&s!=null){
				toMain = true;
			}else if(user ==null && s==null){
				toLogin = true;
			}else if(user!=null && s==null){
				toFind = true;
			}
			if(toMain||toFind){
				getData(user);
			}
		}
		// Runs 3000 ms after onCreate. toFind is absent here because the handler does that
		// routing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startLocation();
				if (!isFinishing()) {	
					if(!isGuide){
						startActivity(new Intent(AppMainActivity.this,GuideActivity.class));
						finish();
					}else{
						if(toMain){
							startActivity(new Intent(AppMainActivity.this,MainGroupAcitivity.class));
							finish();
						}else if(toLogin){
							Intent intent = new Intent(AppMainActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}
			}
		}, 3 * 1000);

	}
	/**
	 * 定位
	 */
	private void startLocation(){
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		// The options are set and the client started only when it is not already running, so a
		// later call keeps the existing settings.
		if(!mLocationClient.isStarted()){
		LocationClientOption option = new LocationClientOption();
		

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		int span=5000;
		// The interval is in milliseconds, so span 5000 asks for a location every 5 seconds.
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置需要地址信息
		option.setAddrType("all");
		option.setProdName("familyapp");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
		else 
			Log.d("LocSDK5", "locClient is null or not started");
		}
	}
	
	private void getData(final User user){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				// user cannot be null here, because getData is called only for toMain or toFind
				// and both need a non-null user.
				map.put("self", user.getUserid());
				aboutMyFamily = (AboutMyFamily) netConnection1.conn("refresh.aspx", "family_list", map, AboutMyFamily.class);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	
	
	
}
