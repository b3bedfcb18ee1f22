/*
 * Shows a baby's profile fields, first from the local database cache and then from the server.
 * onCreateView builds the views and starts a worker thread that reads the cached profile.
 * execHandler copies the shared result and posts it to mHandler, whose runnable fills the text
 * views. After the cache pass (mode 1), the runnable starts the network fetch (mode 2). A
 * "success" or "none" reply from that fetch is stored in the cache and drawn. Worker threads write
 * result only while holding the fragment's lock.
 */
package com.melsatix.he.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatix.he.BabyDetailActivity;
import com.melsatix.he.R;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;

import java.text.DecimalFormat;
import java.util.HashMap;

public final class BabyInfoFragment extends Fragment {
	//网络操作
	private NetConnection conn;
	private DBOperate dbconn;
	
	private ProgressBar center_progress = null;
	private ScrollView body_sc;
	private TextView lm_tv,dm_tv,xb_tv,xx_tv,sr_tv,src_tv,xz_tv,sx_tv,cm_tv,kgr_tv,cmr_tv,tz_tv;
	private Handler mHandler = new Handler();
	private Netable result = new Netable();
	public Netable baby = new Netable();
	private String dbJson = "";
	
	public BabyInfoFragment() {
	}

	public BabyInfoFragment(Netable baby) {
		this.baby = baby;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_babyinfo, container, false);
		init(view);
		setListener();
		sendRequestDB();
		return view;
	}

	private void sendRequestDB() {
		new Thread() {
			public void run() {
				super.run();
				// A null cache read still reaches execHandler(1), which then starts the network
				// fetch without drawing anything.
				Netable r = dbconn.queryBabyinfo(baby.getBabyid());
				synchronized (BabyInfoFragment.this) {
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
				// A null or unexpected reply is neither cached nor posted, so the screen keeps
				// whatever the cache pass drew.
				Netable r = conn.conn("unitbaby.aspx", "baby_profile", parMap);
				if (null != r && 
						("success".equals(r.getResult()) || "none"
								.equals(r.getResult()))) {
					// The cache is written before the reply is posted, so the next onCreateView
					// shows this profile even if drawing fails.
					dbconn.insertBabyinfo(baby.getBabyid(),r.getJson());
					synchronized (BabyInfoFragment.this) {
						result = r;
						execHandler(2);
					}
				}
			}
		}.start();
	}
	
	private void execHandler(final int conn) {
		// Copied before posting so the runnable keeps the reply that triggered it.
		final Netable result = this.result;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(null == result){
						if(conn == 2)
							T.showLong(BabyDetailActivity.context, "网络不给力!");
					}else{
						// A "none" reply changes nothing: the progress bar stays visible and
						// body_sc is not shown.
						if("none".equals(result.getResult())){
							// 无资料时保持界面不变
						}else if ("success".equals(result.getResult())) {
							// Each field is replaced only when the reply holds a non-empty value,
							// and is then turned black; an empty value keeps the layout's own text
							// and color.
							if(null != result.getPetname() && !"".equals(result.getPetname())){
								lm_tv.setText(result.getPetname());
								lm_tv.setTextColor(Color.BLACK);
							}
							if(null != result.getRealname() && !"".equals(result.getRealname())){
								dm_tv.setText(result.getRealname());
								dm_tv.setTextColor(Color.BLACK);
							}
							if(null != result.getBirth() && !"".equals(result.getBirth())){
								sr_tv.setText(result.getBirth());
								sr_tv.setTextColor(Color.BLACK);
							}
							if(null != result.getBirth_lunar() && !"".equals(result.getBirth_lunar())){
								src_tv.setText(result.getBirth_lunar());
								src_tv.setTextColor(Color.BLACK);
							}
							if(null != result.getConstellation() && !"".equals(result.getConstellation())){
								xz_tv.setText(result.getConstellation());
								xz_tv.setTextColor(Color.BLACK);
							}
							if(null != result.getChinesezodiac() && !"".equals(result.getChinesezodiac())){
								// The zodiac value is shown after the fixed prefix 属相.
								sx_tv.setText("属相"+result.getChinesezodiac());
								sx_tv.setTextColor(Color.BLACK);
							}
							if(null != result.getSex() && !"".equals(result.getSex())){
					            // "1" shows 男孩 with the boy icon and "2" shows 女孩 with the girl
					            // icon, both drawn left of the text after setBounds gives the icon
					            // its minimum size.
					            if ("1".equals(result.getSex())){
					                xb_tv.setText("男孩");
					                Drawable drawable = BabyDetailActivity.context.getResources().getDrawable(R.drawable.baby_icon_boy);
					                drawable.setBounds( 0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
					                xb_tv.setCompoundDrawables(drawable,null, null, null);
					                xb_tv.setTextColor(Color.BLACK);
					            }else if ("2".equals(result.getSex())){
					            	xb_tv.setText("女孩");
					                Drawable drawable = BabyDetailActivity.context.getResources().getDrawable(R.drawable.baby_icon_girl);
					                drawable.setBounds( 0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
					                xb_tv.setCompoundDrawables(drawable,null, null, null);
					                xb_tv.setTextColor(Color.BLACK);
					            }else{
					            	// Any other non-empty code shows 未填写 with no icon and the dark
					            	// color.
					            	xb_tv.setText("未填写");
					                Drawable drawable = BabyDetailActivity.context.getResources().getDrawable(R.drawable.baby_icon_girl);
					                drawable.setBounds( 0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
					                xb_tv.setCompoundDrawables(null,null, null, null);
					                xb_tv.setTextColor(BabyDetailActivity.context.getResources().getColor(R.color.dark));
					            }	
							}
							if(null != result.getBlood() && !"".equals(result.getBlood())){
								xx_tv.setText(result.getBlood());
								xx_tv.setTextColor(Color.BLACK);
							}
							
							if(null != result.getWeight() && !"".equals(result.getWeight())){
								try {
									double wa = Double.parseDouble(result.getWeight());
									// "#.0" keeps one decimal and drops a zero integer part:
									// "3.456" gives "3.5", "3" gives "3.0", "0.5" gives ".5".
									String w = new DecimalFormat("#.0").format(wa);
									tz_tv.setText(w);
									tz_tv.setTextColor(BabyDetailActivity.context.getResources().getColor(R.color.title_right));
									kgr_tv.setVisibility(View.VISIBLE);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}else
								kgr_tv.setVisibility(View.GONE);
							
							if(null != result.getHeight() && !"".equals(result.getHeight())){
								try {
									double wa = Double.parseDouble(result.getHeight());
									String w = new DecimalFormat("#.0").format(wa);
									cm_tv.setText(w);
									cm_tv.setTextColor(BabyDetailActivity.context.getResources().getColor(R.color.title_right));
									cmr_tv.setVisibility(View.VISIBLE);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}else
								cmr_tv.setVisibility(View.GONE);
							// Only a "success" reply hides the progress bar and reveals the
							// profile body.
							center_progress.setVisibility(View.GONE);
							body_sc.setVisibility(View.VISIBLE);
						} else {
							// Any other result string is shown to the user as is.
							T.showLong(BabyDetailActivity.context, result.getResult());
						}
					}
					// The network fetch is started only from the cache pass, so a server reply
					// never triggers another fetch.
					if(conn==1)
						sendRequest();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void init(View v) {
		conn = NetConnection.getInstanse();
		dbconn = DBOperate.getInstance(BabyDetailActivity.context);
		center_progress = (ProgressBar) v.findViewById(R.id.center_progress);
		lm_tv = (TextView) v.findViewById(R.id.lm_tv);
		dm_tv = (TextView) v.findViewById(R.id.dm_tv);
		xb_tv = (TextView) v.findViewById(R.id.xb_tv);
		xx_tv = (TextView) v.findViewById(R.id.xx_tv);
		tz_tv = (TextView) v.findViewById(R.id.tz_tv);
		sr_tv = (TextView) v.findViewById(R.id.sr_tv);
		src_tv = (TextView) v.findViewById(R.id.src_tv);
		xz_tv = (TextView) v.findViewById(R.id.xz_tv);
		sx_tv = (TextView) v.findViewById(R.id.sx_tv);
		cm_tv = (TextView) v.findViewById(R.id.cm_tv);
		cmr_tv = (TextView) v.findViewById(R.id.cmr_tv);
		kgr_tv = (TextView) v.findViewById(R.id.kgr_tv);
		body_sc = (ScrollView) v.findViewById(R.id.body_sc);
	}

	private void setListener() {

	}

	private void backMoney(String id){
		new Thread(){
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
					
					}
				});
			};
		}.start();
	}
	
	/**
	 * Refetches only when allRe is true, but clears the activity's paymentRe flag in both cases.
	 */
	public void onReRresh(boolean allRe) {
		L.d("refresh:all");
		if (allRe)
			sendRequest();
		BabyDetailActivity.context.paymentRe = false;
	}
}
