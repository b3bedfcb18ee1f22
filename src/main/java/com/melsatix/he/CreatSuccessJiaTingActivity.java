/*
 * Confirmation screen shown after a family is created. It reads the creation result passed under
 * "cfr", shows the family name and loads the 200-size badge image into a circular view. From here
 * the user either returns to the main activity, which also calls MyApplication.exit(), or goes on
 * to WanshanActivity, passing the same result along.
 */
package com.melsatix.he;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatix.he.entities.CreatFamilyResult;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 创建成功
 * 
 */
public class CreatSuccessJiaTingActivity extends BaseActivity {
	CreatFamilyResult creatFamilyResult;
	CircleImageView tx_img;
	TextView name_tv, jiating_tv;
	private DisplayImageOptions options;
	String name;
	/**
	 * The "cfr" extra must be present, because its name and badge URL fill the views.
	 */
	@Override
	public void init() {
		MyApplication.addActivity(this);
		// The jt_temp placeholder shows while loading, for an empty URI and on failure; the second
		// imageScaleType call (IN_SAMPLE_INT) replaces the earlier EXACTLY.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.jt_temp)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.jt_temp)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.jt_temp)
				// 设置图片加载/解码过程中错误时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0)).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		creatFamilyResult = (CreatFamilyResult) getIntent().getExtras()
				.getSerializable("cfr");
		setContentView(R.layout.act_success_creatjiating);
		tx_img = (CircleImageView) findViewById(R.id.act_creat_suc_jt_img);
		findViewById(R.id.act_suc_jt_btn).setOnClickListener(this);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		findViewById(R.id.act_wanshan_jt_btn).setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.back_title_name);
		jiating_tv = (TextView) findViewById(R.id.act_creat_suc_jt_name);
		name_tv.setText("创建家庭");
		jiating_tv.setText(creatFamilyResult.getName());
		ImageLoader.getInstance().displayImage(
				creatFamilyResult.getBadge_200(), tx_img, options);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// Back and the done button behave the same: both open AppMainActivity and call
		// MyApplication.exit().
		case R.id.back_title_back_ll:
			Intent in2 = new Intent();
			in2.setClass(this, AppMainActivity.class);
			startActivity(in2);
			MyApplication.exit();
			break;
		case R.id.act_suc_jt_btn:
			Intent in = new Intent();		
				in.setClass(this, AppMainActivity.class);
				startActivity(in);
				MyApplication.exit();
			break;
		case R.id.act_wanshan_jt_btn:		
			// Passes laiyuan = 4 and the creation result under "cfr"; this screen is not finished,
			// so it stays underneath.
			Intent intent = new Intent(this, WanshanActivity.class);
			intent.putExtra("laiyuan", 4);
			Bundle bundle = new Bundle();
			bundle.putSerializable("cfr", creatFamilyResult);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
