/*
 * Shows who sent a pending request and lets the user approve it. init reads a Netable under br and
 * a list position from the extras, and fills the same layout the search result screen uses. It
 * labels the button as approve and hides it when getAllowed is "1". A click runs sendRequestMSG,
 * which calls usermsg.aspx with the deal action on a new thread and posts the outcome back through
 * mHandler. On success or dealed it returns result code 123 with the position and finishes.
 */
package com.melsatix.he;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class ShenQingXXResultActivity extends BaseActivity {

	Netable searchJiayuan;

	TextView name_tv;
	LinearLayout upload_ll;
	TextView act_searchresult_btn;
	TextView user_tv;
	TextView no_tv;
	TextView location_tv;
	CircleImageView touxiang_img;
	ImageView sex_iv;
	private DisplayImageOptions options;
	/**
	 * The caller's row index, returned unchanged in the result intent so the caller can tell which
	 * entry was handled.
	 */
	private int position;

	NetConnection conn = NetConnection.getInstanse();
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the worker
	 * thread update views on that thread.
	 */
	Handler mHandler = new Handler();

	@Override
	public void init() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp)
				.delayBeforeLoading(0).build();

		searchJiayuan = (Netable) getIntent().getExtras().getSerializable("br");
		position = getIntent().getExtras().getInt("position");
		setContentView(R.layout.act_searchjiayuanresult);

		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		// Returning true consumes every touch, so while the request runs the visible overlay
		// blocks a second tap on the button.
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
		no_tv.setText("帐号:" + searchJiayuan.getMobile());
		user_tv.setText(searchJiayuan.getRealname());
		if ("1".equals(searchJiayuan.getSex())) {
			sex_iv.setBackgroundResource(R.drawable.baby_icon_boy);
		} else if ("2".equals(searchJiayuan.getSex())) {
			sex_iv.setBackgroundResource(R.drawable.baby_icon_girl);
		}
		String url = searchJiayuan.getPortrait_200();
		if (url != null && !"".equals(url)) {
			ImageLoader.getInstance().displayImage(url, touxiang_img, options);
		}
		act_searchresult_btn.setText("同意");
		// An allowed value of "1" hides the approve button, leaving only the details and the back
		// control.
		if (searchJiayuan.getAllowed().equals("1"))
			act_searchresult_btn.setVisibility(View.GONE);

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			onBackPressed();
			break;
		case R.id.act_searchresult_btn:
			sendRequestMSG(searchJiayuan);
			break;
		default:
			break;
		}
	}

	private void sendRequestMSG(final Netable msg) {
		upload_ll.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", MyApplication.getUser_2().getUserid());
				// The family id always comes from the first entry of getList_my, so that list must
				// hold at least one Family when the button is pressed.
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
						.getList_my().get(0)).getFamilyid());
				parMap.put("msg", msg.getMsgid());
				// The network call runs on this worker thread, off the UI thread. result is final
				// so the posted runnable can capture it.
				final Netable result = conn.conn("usermsg.aspx", "deal", parMap);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						upload_ll.setVisibility(View.GONE);
						if (result == null) {
							T.showShort(
									ShenQingXXResultActivity.this, "网络不给力,请重试");
						} else {
							// dealed is handled the same as success, so a request that was already
							// processed also closes the screen. Any other result only hides the
							// overlay.
							if ("success".equals(result.getResult())
									|| "dealed".equals(result.getResult())) {
								Intent intent = new Intent();
								intent.putExtra("position", position);
								setResult(123, intent);
								finish();
							}
						}
					}
				});

			};
		}.start();

	}

}
