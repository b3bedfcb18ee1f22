/*
 * Shows one hobby category's options for the current user and saves the ones they pick. The
 * category key arrives in the intent extra "action". It decides the fetch request, the title and
 * which profile field gets written. A background thread loads the option list and posts it back to
 * the UI thread, where UserCheckAdapter shows it. On save, the checked items are joined into a
 * comma-separated string. That string is written into static state on UserXQActivity and
 * UserInfoSetActivity, sent to the server without waiting for a reply, and the screen closes.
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

import com.melsatix.he.adapter.UserCheckAdapter;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;

import java.util.HashMap;

public class UserCheckActivity extends Activity implements View.OnClickListener{

	private LinearLayout back_ll;
	private RelativeLayout right_ll;
	private TextView right_tv;
	private TextView title_tv;
	private NetConnection conn;
	/**
	 * Written by the fetch thread and read in the runnable it posts to the UI thread.
	 */
	private Netable result = new Netable();
	private ListView mylist;
	private UserCheckAdapter adapter;
    /**
     * Stays null until a successful fetch. Its indexes line up with adapter.isCheck when saving.
     */
    private String [] netList = null;
	private ProgressBar center_progress;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	private Intent intent = null;
	/**
	 * Category key used as the fetch action, to pick the title and to choose the saved field and
	 * parameter name.
	 */
	private String act = "";
	private User myUser = new User();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usercheck);
		init();
		setListener();
		// init must run first because setListener and sendRequest use the views and conn it
		// assigns.
		sendRequest();
	}

	private void sendRequest(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();
				// Runs off the UI thread with an empty parameter map. The category key alone
				// selects the list.
				result = conn.conn("dic.aspx", act, parMap);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(result == null){
							T.showLong(UserCheckActivity.this, "网络不给力!");
						}else{
							if("none".equals(result.getResult())){
								T.showLong(UserCheckActivity.this, "没有数据");
							}else if("success".equals(result.getResult())){
								netList = result.getItems();
								if(netList != null){
									adapter = new UserCheckAdapter(UserCheckActivity.this, netList);
									mylist.setAdapter(adapter);
								}
							}
						}
						// Reached in every outcome, including failure or "none", so the spinner
						// never stays on screen.
						mylist.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}
	
	private void init(){
		act = this.getIntent().getExtras().getString("action");
		myUser = MyApplication.getUser_2();
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		right_tv = (TextView) findViewById(R.id.right_tv);
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		mylist = (ListView) findViewById(R.id.mylist);
		conn = NetConnection.getInstanse();
		
	    String title = "";
		// A key that matches no branch leaves the title empty.
		if("book".equals(act)){
			title = "书籍";
		}else if("music".equals(act)){
			title = "音乐";
		}else if("movie".equals(act)){
			title = "电影";
		}else if("tv".equals(act)){
			title = "电视";
		}else if("food".equals(act)){
			title = "食物";
		}else if("tour".equals(act)){
			title = "旅游";
		}else if("sport".equals(act)){
			title = "运动";
		}else if("hobby".equals(act)){
			title = "其他爱好";
		}
		
		title_tv.setText(title);
		right_tv.setText("保存");
		right_ll.setVisibility(View.GONE);
		right_tv.setVisibility(View.VISIBLE);
	}
	
	private void setListener(){
		back_ll.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_tv:
			String re = "";
			// adapter is only set after a "success" reply with items, so otherwise saving just
			// closes the screen without sending anything.
			if(adapter != null){
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				String actURI = "";
				// Example: netList {"a","b","c"} with isCheck true at 0 and 2 builds "a,c,", and
				// the trim below makes it "a,c". With nothing checked, an empty string is saved.
				for (int i = 0; i < netList.length; i++) {
					if(adapter.isCheck[i]){
						re += netList[i] + ",";
					}
				}
				if(re.length() > 0){
					re = re.substring(0, re.length()-1);
				}
				// Every branch stores the same string in three places: a UserXQActivity static
				// field, a request parameter named after the key, and the hobby profile on
				// UserInfoSetActivity.result. An unmatched key sends an empty action with only
				// "self".
				if("book".equals(act)){
					UserXQActivity.shuji = re;
					actURI = "book";
					parMap.put("book", re);
					UserInfoSetActivity.result.getHobby_profile().setBook(re);
				}else if("music".equals(act)){
					UserXQActivity.yinyue = re;
					actURI = "music";
					parMap.put("music", re);
					UserInfoSetActivity.result.getHobby_profile().setMusic(re);
				}else if("movie".equals(act)){
					UserXQActivity.dianying = re;
					actURI = "movie";
					parMap.put("movie", re);
					UserInfoSetActivity.result.getHobby_profile().setMovie(re);
				}else if("tv".equals(act)){
					UserXQActivity.dianshi = re;
					actURI = "tv";
					parMap.put("tv", re);
					UserInfoSetActivity.result.getHobby_profile().setTv(re);
				}else if("food".equals(act)){
					UserXQActivity.shiwu = re;
					actURI = "food";
					parMap.put("food", re);
					UserInfoSetActivity.result.getHobby_profile().setFood(re);
				}else if("tour".equals(act)){
					UserXQActivity.lvyou = re;
					actURI = "tour";
					parMap.put("tour", re);
					UserInfoSetActivity.result.getHobby_profile().setTour(re);
				}else if("sport".equals(act)){
					UserXQActivity.yundong = re;
					actURI = "sport";
					parMap.put("sport", re);
					UserInfoSetActivity.result.getHobby_profile().setSport(re);
				}else if("hobby".equals(act)){
					UserXQActivity.qita = re;
					actURI = "hobby";
					parMap.put("hobby", re);
					UserInfoSetActivity.result.getHobby_profile().setHobby(re);
				}
				// Fire-and-forget: finish runs right away and the reply is ignored.
				SendRequest("userprofile.aspx", actURI, parMap);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The act parameter shadows the field of the same name. The reply is discarded.
	 */
	private void SendRequest(final String acti,final String act,final HashMap<String, String> parMap){
		new Thread(){
			@Override
			public void run() {
				conn.conn(acti, act, parMap);
			}
		}.start();
	}
}
