/*
 * Confirms that the user has joined (mode 1) or followed (mode 2) a family, showing the name from
 * the "name" extra and the avatar from "img". The "laiyuan" extra picks the texts and what the
 * main button does. After joining, it calls MyApplication.exit and opens AppMainActivity; after
 * following, it opens ChatActivity on the family's group. Any other mode shows only the name and
 * avatar.
 */
package com.melsatix.he;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class JoinJiayuanSuccessActivity extends BaseActivity {
	// 外层
	TextView name_tv;
	LinearLayout back_title_back_ll;
	// 主体部分
	TextView act_success_join_title, act_success_join_btn,
			act_success_join_name_tv;
	CircleImageView touxiang_img;
	String name, url;
	private DisplayImageOptions options;
	int flag = 0;

	@Override
	public void init() {
		MyApplication.addActivity(this);
		setContentView(R.layout.act_success_join);
		flag = getIntent().getIntExtra("laiyuan", 0);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp) // 设置正在加载时显示的图片
				.showImageOnFail(R.drawable.jt_temp) // 设置加载过程中发生异常时显示的图片
				.showImageForEmptyUri(R.drawable.jt_temp) // 设置图片Uri为空时显示的图片
				.delayBeforeLoading(0).build();
		name_tv = (TextView) findViewById(R.id.back_title_name);
		back_title_back_ll = (LinearLayout) findViewById(R.id.back_title_back_ll);
		back_title_back_ll.setOnClickListener(this);
		act_success_join_title = (TextView) findViewById(R.id.act_success_join_title);
		act_success_join_name_tv = (TextView) findViewById(R.id.act_success_join_name);
		touxiang_img = (CircleImageView) findViewById(R.id.act_success_join_img);
		act_success_join_btn = (TextView) findViewById(R.id.act_success_join_btn);
		act_success_join_btn.setOnClickListener(this);
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("img");
		// The avatar is requested only for a non-empty URL; otherwise the view keeps its layout
		// image.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, touxiang_img, options);
		}
		act_success_join_name_tv.setText(name);
		switch (flag) {
		case 1:
			act_success_join_title.setText("你已经成功加入“" + name + "”");
			name_tv.setText("加入家庭");
			// After joining, the title-bar back control is hidden, so the button is the on-screen
			// way forward.
			back_title_back_ll.setVisibility(View.GONE);
			act_success_join_btn.setText("进入我家");
			break;
		case 2:
			act_success_join_title.setText("你已经成功关注“" + name + "”");
			name_tv.setText("关注家庭");
			act_success_join_btn.setText("现在去串门");
			break;
		default:
			break;
		}

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.act_success_join_btn:
			switch (flag) {
			case 1:

				// MyApplication.exit runs before AppMainActivity is started, so whatever it does
				// to registered activities happens first.
				MyApplication.exit();
				finish();
				Intent in = new Intent();
				in.setClass(this, AppMainActivity.class);
				startActivity(in);
				break;
			case 2:
				// Builds the chat target from the "familyid" extra: chat unit 1, the current
				// user's id, and that family id as group id. It is passed to ChatActivity as a
				// Serializable extra, then this screen finishes.
				String familyid = getIntent().getExtras().getString("familyid");
				EMMessage emmessage = new EMMessage();
				emmessage.setChatUnit(1);
				emmessage.setUserId(MyApplication.getUser_2().getUserid());
				emmessage.setGroupId(familyid);
				Intent i = new Intent();
				i.setClass(this, ChatActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("emmessage", emmessage);
				i.putExtras(b);
				startActivity(i);
				finish();
				break;

			default:
				break;
			}

			break;
		default:
			break;
		}
	}

}
