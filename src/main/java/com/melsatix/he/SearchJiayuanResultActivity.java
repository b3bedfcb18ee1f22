/*
 * Shows the account found by the mobile search and sends either a join request or a follow request
 * to it. init reads the SearchJiayuan stored under br and the laiyuan flag, fills the profile
 * views and labels the action button according to the flag. A button click uses the same flag to
 * call joinJiaTing (1) or GuanZhuJiaTing (2). Both post to usermsg.aspx through getDatas; handler
 * hides the overlay and passes the result string to setResultMessage, which closes the screen only
 * on success.
 */
package com.melsatix.he;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.SearchJiayuan;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class SearchJiayuanResultActivity extends BaseActivity {

	TextView name_tv;
	LinearLayout upload_ll;
	TextView act_searchresult_btn;
	TextView user_tv;
	TextView no_tv;
	TextView location_tv;
	CircleImageView touxiang_img;
	ImageView sex_iv;
	private DisplayImageOptions options;

	int flag = 0;// 1 添加家人 2关注家庭

	SearchJiayuan searchJiayuan;
	BaseReponse baseReponse;

	@Override
	public void init() {
		// Images are cached in memory and on disk and decoded as RGB_565; jt_temp is shown while
		// loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp)
				.delayBeforeLoading(00).build();

		// getExtras() is dereferenced directly, so the starting intent must carry extras, with the
		// record under br and the flag under laiyuan.
		searchJiayuan = (SearchJiayuan) getIntent().getExtras().getSerializable(
				"br");
		flag=getIntent().getExtras().getInt("laiyuan", 0);
		setContentView(R.layout.act_searchjiayuanresult);

		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		// Returning true consumes every touch, so the visible overlay blocks taps on the button
		// and views beneath it while a request is pending.
		upload_ll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		name_tv = (TextView) findViewById(R.id.back_title_name);
		act_searchresult_btn = (TextView) findViewById(R.id.act_searchresult_btn);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		act_searchresult_btn.setOnClickListener(this);

		user_tv = (TextView) findViewById(R.id.searchresult_name_tv);
		location_tv = (TextView) findViewById(R.id.searchresult_location_tv);
		no_tv = (TextView) findViewById(R.id.searchresult_no_tv);
		touxiang_img = (CircleImageView) findViewById(R.id.searchresult_img_icon);
		sex_iv = (ImageView) findViewById(R.id.searchresult_sex_iv);

		name_tv.setText("详细资料");
		location_tv.setText(searchJiayuan.getRegion());
		no_tv.setText("帐号： " + searchJiayuan.getMobile());
		user_tv.setText(searchJiayuan.getRealname());
		// Sex code "1" selects the boy icon and "2" the girl icon; any other value keeps the
		// layout's default background.
		if ("1".equals(searchJiayuan.getSex())) {
			sex_iv.setBackgroundResource(R.drawable.baby_icon_boy);
		} else if ("2".equals(searchJiayuan.getSex())) {
			sex_iv.setBackgroundResource(R.drawable.baby_icon_girl);
		}
		String url = searchJiayuan.getPortrait_200();
		// A null or empty URL skips the loader, so the view keeps whatever the layout gives it.
		if (url != null && !"".equals(url)) {
			ImageLoader.getInstance().displayImage(url, touxiang_img, options);
		}

		switch (flag) {
		case 1:
			act_searchresult_btn.setText("申请加入家庭");
			break;
		case 2:
			act_searchresult_btn.setText("申请关注家庭");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			onBackPressed();
			break;
		case R.id.act_searchresult_btn:
			// With a flag outside 1 and 2, the button has no label change and a click does
			// nothing.
			switch (flag) {
			case 1:
				joinJiaTing();
				break;
			case 2:
				GuanZhuJiaTing();
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	private void GuanZhuJiaTing() {

		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("user", searchJiayuan.getUserid());
		// The request carries the caller's id as self, the found account's id as user and an empty
		// cont. Only the action name and message code differ from joinJiaTing.
		map.put("cont", "");

		getDatas("usermsg.aspx", "follow", map, 2, handler, BaseReponse.class);

	}

	private void joinJiaTing() {

		upload_ll.setVisibility(View.VISIBLE);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("user", searchJiayuan.getUserid());
		map.put("cont", "");

		// Code 1 here and code 2 in GuanZhuJiaTing match the handler's two cases, which treat both
		// replies identically.
		getDatas("usermsg.aspx", "join", map, 1, handler, BaseReponse.class);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				upload_ll.setVisibility(View.GONE);
				// A null obj is mapped to "fail", so a missing reply shows the generic failure
				// text.
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					setResultMessage(baseReponse.getResult());
				} else {
					setResultMessage("fail");
				}
				break;
			case 2:
				upload_ll.setVisibility(View.GONE);
				baseReponse = (BaseReponse) msg.obj;
				if (baseReponse != null) {
					setResultMessage(baseReponse.getResult());
				} else {
					setResultMessage("fail");
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Success shows a sent message and closes the screen. self, fail and none each show a message
	 * and keep the screen open, and any other string shows nothing.
	 */
	private void setResultMessage(String result) {
		if (result.equals("success")) {
			T.showLong(SearchJiayuanResultActivity.this, "已发送请求");
			finish();
		} else if (result.equals("self")) {
			T.showLong(SearchJiayuanResultActivity.this, "不能关注自己");
		} else if (result.equals("fail")) {
			T.showLong(SearchJiayuanResultActivity.this, "操作失败");
		} else if (result.equals("none")) {
			T.showLong(SearchJiayuanResultActivity.this, "用户不存在");
		}
	}

}
