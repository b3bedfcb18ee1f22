/*
 * Shows either the family-join or the follow invitation: the QR code image, instruction texts and
 * the invite code with the code part in red, plus a button that sends that code by SMS. The intent
 * extra "2" chooses the mode in init, 1 for join and 2 for follow. onClickEvent reuses the same
 * flag to pick the SMS text. Any other value leaves the title, texts and code line unset and sends
 * an SMS with no body.
 */
package com.melsatix.he;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class YaoQingHaoYouGuanZhuActivity extends BaseActivity {
	TextView title_tv;
	TextView tv1, tv2,act_yaoqinghaoyouguanzhu_tv;
	Family family;
	ImageView erweima;
	private DisplayImageOptions options;
	ImageLoader imageLoader;
	TextView  act_yaoqinghaoyouguanzhu_btn;
	int flag = 0;

	@SuppressLint("CutPasteId")
	@Override
	public void init() {
		// A missing extra gives 0, which matches neither mode.
		flag = getIntent().getIntExtra("2", 0);
		setContentView(R.layout.act_yaoqinghaoyouguanzhua);
		imageLoader = ImageLoader.getInstance();
		// The first family in getList_my() supplies both QR URLs and both codes, so that list must
		// be non-empty.
		family = (Family) MyApplication.getAboutMyFamily().getList_my().get(0);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		act_yaoqinghaoyouguanzhu_btn =(TextView) findViewById(R.id.act_yaoqinghaoyouguanzhu_btn);
		act_yaoqinghaoyouguanzhu_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.back_title_name);//标题

		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
				.resetViewBeforeLoading(false) // 设置图片在加载前是否重置、复位
				.cacheInMemory(true) // 是否緩存都內存中
				.displayer(new FadeInBitmapDisplayer(0)) // fadeInTime: 间隔时间
				.cacheOnDisk(true) 		 		// 是否缓存到sd卡上
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 对图片的缩放处理
				.bitmapConfig(Bitmap.Config.RGB_565) 			// 设置图片解码类型
				.build();
		tv1 = (TextView) findViewById(R.id.act_yaoqinghaoyouguanzhu_tv1);
		tv2 = (TextView) findViewById(R.id.act_yaoqinghaoyouguanzhu_tv2);
		erweima = (ImageView) findViewById(R.id.act_yaoqinghaoyouguanzhu_img);
		act_yaoqinghaoyouguanzhu_tv=(TextView) findViewById(R.id.act_yaoqinghaoyouguanzhu_tv);

		String xqcode = null;
		if (flag == 1) {// 加入家庭
			title_tv.setText("邀请家庭成员");
			imageLoader.displayImage(family.getInvite_join_qrcode(), erweima,
					options);

			xqcode = "邀请码:" + family.getInvite_join_code();
			tv1.setText("如家人已注册了,直接扫描二维码即可加入家庭");

			tv2.setText("也可以发送邀请码给家人哦~");
			act_yaoqinghaoyouguanzhu_btn.setText("给家人发送邀请码");


		} else if (flag == 2) {
			title_tv.setText("邀请好友关注");

			imageLoader.displayImage(family.getInvite_follow_qrcode(),
					erweima, options);

			xqcode = "邀请码:" + family.getInvite_follow_code();

			tv1.setText("邀请亲朋好友关注,直接扫二维码即可关注");
			tv2.setText("也可以发送邀请码给亲朋好友");
			act_yaoqinghaoyouguanzhu_btn.setText("给好友发送邀请码");
		}

		// The prefix is four characters, so length above 4 means the code is non-empty. The first
		// three characters are black, index 3 keeps the default color, and 4 to the end is red.
		// For code AB12 the string has length 8 and red covers 4 to 8.
		if (xqcode != null && xqcode.length() > 4) {
			SpannableString spannableString = new SpannableString(
					xqcode);
			spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
					0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(
					new ForegroundColorSpan(Color.RED), 4,
					xqcode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			act_yaoqinghaoyouguanzhu_tv.setText(spannableString);
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll://返回上一页面
			finish();
			break;
		case R.id.act_yaoqinghaoyouguanzhu_btn://发送邀请码
			//发短信
			 Uri smsToUri = Uri.parse("smsto:");
			   Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			   if(flag == 1){
				   mIntent.putExtra("sms_body", "我在家元上创建了我们的家，你下载注册后输入下面验证码："
						   +family.getInvite_join_code()+"，就可以加入我们的家了。下载地址：http://www.appdownload.example/xz/" );
			   }else if(flag == 2){
				   mIntent.putExtra("sms_body", "我在家元上创建了我的家，你下载注册后输入下面邀请码："
						   +family.getInvite_follow_code()+"，就可以关注我的家了。下载地址：http://www.appdownload.example/xz/" );
			   }
			   startActivity(mIntent);
			break;

		default:
			break;
		}
	}

}
