/*
 * Displays the first family's name, summary, region and community, and loads its badge image into
 * a round image view. It reads everything from the app's own-family list at start-up, so that list
 * must not be empty. Several rows get click listeners. Only the back control and the address row,
 * which opens `JiaTingDiZhi`, have actions in the click handler.
 */
package com.melsatix.he;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 家庭信息，指的是该页面跳转至相应的编辑页面 进行家庭信息的编辑修改
 * 
 */
public class JiaTingXinXi extends BaseActivity {
	TextView name, miaoshu, city, xiaoqu, dizhi;
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	CircleImageView touxiang;// 头像
	
	Family family;//家庭信息
	@Override
	public void init() {
		setContentView(R.layout.act_jiatingxinxi);
		// Must run before the `displayImage` call at the end of `init`, which uses both
		// `imageLoader` and `options`.
		initImageLoader();
		family=(Family) MyApplication.getAboutMyFamily().getList_my().get(0);
		name = (TextView) findViewById(R.id.act_jiatingxinxi_name);
		miaoshu = (TextView) findViewById(R.id.act_jiatingxinxi_miaoshu);
		city = (TextView) findViewById(R.id.act_jiatingxinxi_city);
		xiaoqu = (TextView) findViewById(R.id.act_jiatingxinxi_xiaoqu);
		dizhi = (TextView) findViewById(R.id.act_jiatingxinxi_dizhi);
		touxiang = (CircleImageView) findViewById(R.id.act_jiatingxinxi_img);
		
		findViewById(R.id.act_jiatingxinxi_city_layout).setOnClickListener(this);
		findViewById(R.id.act_jiatingxinxi_miaoshu_layout).setOnClickListener(this);
		findViewById(R.id.act_jiatingxinxi_dizhi_layout).setOnClickListener(this);
		findViewById(R.id.act_jiatingxinxi_city_layout).setOnClickListener(this);
		findViewById(R.id.act_jiatingxinxi_xiaoqu_layout).setOnClickListener(this);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		((TextView)findViewById(R.id.back_title_name)).setText("家庭信息");
		name.setText(family.getName());
		miaoshu.setText(family.getSummary());
		city.setText(family.getRegion());
		xiaoqu.setText(family.getCommunity());
		imageLoader.displayImage(family.getBadge(), touxiang, options);
	}
	
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The launcher icon stands in while loading, for an empty badge URI and on failure. Images
		// are cached in memory and on disk and fade in over 300 ms. RGB_565 uses 2 bytes per pixel
		// instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(300)).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onClickEvent(View v) {
		Intent intent = null;
		// Ids without a case fall through with no action.
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		
		case R.id.act_jiatingxinxi_dizhi_layout:
			intent=new Intent(this, JiaTingDiZhi.class);
			startActivity(intent);
			break;
		}
	}

}
