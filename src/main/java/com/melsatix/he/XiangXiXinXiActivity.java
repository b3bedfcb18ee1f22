/*
 * Shows a profile screen for the user carried in the "bean" extra. init reads the intent, binds
 * the views and calls getUserMsg, which sends a "profile" request whose reply comes back to
 * handler as message 1. The handler fills in the name, account, birthday, region, origin, avatar
 * and sex icon. When the profile belongs to someone else, it hides the body, hobby and life-habit
 * rows according to their open flags and the flag extra. The right button opens BeizhuActivity
 * with request code 2, and its reply either closes this screen with result 4 or stores a new
 * display name and fetches the profile again.
 */
package com.melsatix.he;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.ChengYuanOrGuanzhu;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;

public class XiangXiXinXiActivity extends BaseActivity {

	private TextView name2; // 姓名
	private TextView jiayuanhao; // 家园号
	private TextView shengri; // 生日
	private TextView suozaidi; // 所在地
	private TextView zuji;
	private CircleImageView touxiang;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	LinearLayout upload_ll;
	LinearLayout more_lv;
	private int flag=0;
	ImageView act_xiangxixinxi_sex;
	private TextView name1;
	private Bean bean;
	private View line1;
	private View line2;
	RelativeLayout act_xiangxixinxi_minfo_rl;
	RelativeLayout act_xiangxixinxi_xq_rl;
	RelativeLayout act_xiangxixinxi_xg_rl;
	private TextView title_tv;
	private ImageView act_main_title_right;
	String Name=null;
	@SuppressLint("CutPasteId")
	public void init() {
		// Read from extra "2". Only 1 and 2 change the title and the row hiding; the default 0
		// changes neither.
		flag = getIntent().getIntExtra("2", 0);
		// The extras must be non-null and hold "bean", otherwise the next line throws.
		bean=(Bean) getIntent().getExtras().getSerializable("bean");
		// A non-empty Name overrides the real name in the header field name1.
		Name=bean.getRename();
		setContentView(R.layout.act_xiangxixinxi);
		initImageLoader();
		findViewById(R.id.back_ll).setOnClickListener(this);
		findViewById(R.id.right_ll).setOnClickListener(this);
		upload_ll = (LinearLayout) this.findViewById(R.id.upload_ll);
		more_lv = (LinearLayout) this.findViewById(R.id.more_lv);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		act_xiangxixinxi_minfo_rl = (RelativeLayout) findViewById(R.id.act_xiangxixinxi_minfo_rl);
		act_xiangxixinxi_minfo_rl.setOnClickListener(this);
		act_xiangxixinxi_xq_rl = (RelativeLayout) findViewById(R.id.act_xiangxixinxi_xq_rl);
		act_xiangxixinxi_xq_rl.setOnClickListener(this);
		act_xiangxixinxi_xg_rl = (RelativeLayout) findViewById(R.id.act_xiangxixinxi_xg_rl);
		act_xiangxixinxi_xg_rl.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		touxiang = (CircleImageView) findViewById(R.id.act_xiangxixinxi_img);
		act_xiangxixinxi_sex = (ImageView) findViewById(R.id.act_xiangxixinxi_sex);
		name1 = (TextView) findViewById(R.id.act_xiangxixinxi_name1);
		name2 = (TextView) findViewById(R.id.act_xiangxixinxi_name2);
		jiayuanhao = (TextView) findViewById(R.id.act_xiangxixinxi_jiayuanhao);
		shengri = (TextView) findViewById(R.id.act_xiangxixinxi_shengri);
		suozaidi = (TextView) findViewById(R.id.act_xiangxixinxi_dizhi);
		zuji = (TextView) findViewById(R.id.act_xiangxixinxi_zuji);
		act_main_title_right = (ImageView) findViewById(R.id.act_main_title_right);
		act_main_title_right.setBackgroundResource(R.drawable.nav_more_pre);
		// Both branches set the same title; any other flag keeps the layout's own title.
		if (flag == 1) {
			title_tv.setText("详细资料");
		} else if (flag == 2) {
			title_tv.setText("详细资料");
		}
		// Stays hidden until a successful reply makes it visible again.
		more_lv.setVisibility(View.GONE);
		getUserMsg();

	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Loading, empty and failed images all show jt_temp. imageScaleType is set twice, and the
		// later IN_SAMPLE_INT is the one the builder keeps. RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0)).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Assigned from every message 1 reply, even one whose result is not "success". It stays null
	 * until the first reply, and startToActivity relies on that.
	 */
	Netable netAble;

	/**
	 * 请求好友、用户的信息
	 */
	private void getUserMsg() {
		// upload_ll serves as the loading indicator, and handler hides it after any message.
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		// "self" is the signed-in user and "user" is the profile being viewed. What 1 routes the
		// reply to case 1.
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("user", bean.getUserid());
		sendRequest("userprofile.aspx", "profile", map, 1, handler);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				netAble = (Netable) msg.obj;
				if (netAble == null
						|| !netAble.getResult().equals(
								"success")) {
					break;
				}
				more_lv.setVisibility(View.VISIBLE);
				// For example, an empty remark name with realname "Li" shows "Li" in both name1
				// and name2.
				if(Name==null||"".equals(Name)){
					name1.setText(netAble.getRealname());
				}else{
					name1.setText(Name);	
				}
				name2.setText(netAble.getRealname());// 姓名
				jiayuanhao.setText("帐号：" + netAble.getMobile());// 家园号
				String birth=netAble.getBirth();// 生日
				if(birth!=null&&!"".equals(birth)){
					// Drops the first five characters, so "1990-05-12" shows as "05-12". A
					// non-empty birth shorter than five characters would throw.
					shengri.setText(birth.substring(5, birth.length()));
				}
				suozaidi.setText(netAble.getRegion());// 所在地
				zuji.setText(netAble.getOrigin());
				imageLoader.displayImage(netAble.getPortrait_200(), touxiang,
						options);// 加载图片
				// "1" shows the boy icon and any other value shows the girl icon. A null sex would
				// throw.
				if (netAble.getSex().equals("1")) {
					act_xiangxixinxi_sex
							.setBackgroundResource(R.drawable.baby_icon_boy);
				} else {
					act_xiangxixinxi_sex
							.setBackgroundResource(R.drawable.baby_icon_girl);
				}
				User user = MyApplication.getUser_2();
				// On the signed-in user's own profile, every row stays visible.
				if (!user.getUserid().equals(bean.getUserid())) {
					// With flag 1, an open value of "1" or "2" keeps a row. With flag 2, only "2"
					// does. So body_open "1" shows the body row under flag 1 but hides it under
					// flag 2.
					if (flag == 1) {
						if (!netAble.getBody_open().equals("1")
								&& !netAble.getBody_open().equals("2")) {
							act_xiangxixinxi_minfo_rl.setVisibility(View.GONE);
							line1.setVisibility(View.GONE);
						}
						// The dividers line1 and line2 are hidden together with the rows around
						// them, so no separator is left between missing rows.
						if (!netAble.getLife_open().equals("1")
								&& !netAble.getLife_open().equals("2")) {
							act_xiangxixinxi_xg_rl.setVisibility(View.GONE);
							if (!netAble.getBody_open().equals("1")
									&& !netAble.getBody_open().equals("2"))
								line2.setVisibility(View.GONE);
							if (!netAble.getHobby_open().equals("1")
									&& !netAble.getHobby_open().equals("2"))
								line1.setVisibility(View.GONE);
						}
						if (!netAble.getHobby_open().equals("1")
								&& !netAble.getHobby_open().equals("2")) {
							act_xiangxixinxi_xq_rl.setVisibility(View.GONE);
							line2.setVisibility(View.GONE);
						}

					}
					if (flag == 2) {
						if (!netAble.getBody_open().equals("2")) {
							act_xiangxixinxi_minfo_rl.setVisibility(View.GONE);
							line1.setVisibility(View.GONE);
						}
						if (!netAble.getLife_open().equals("2")) {
							act_xiangxixinxi_xg_rl.setVisibility(View.GONE);
							if (!netAble.getBody_open().equals("2"))
								line2.setVisibility(View.GONE);
							if (!netAble.getHobby_open().equals("2"))
								line1.setVisibility(View.GONE);
						}
						if (!netAble.getHobby_open().equals("2")) {
							act_xiangxixinxi_xq_rl.setVisibility(View.GONE);
							line2.setVisibility(View.GONE);
						}
					}
				}
				break;
			// A reply here only checks its result, and whatever it holds, it leads only to the
			// indicator being hidden below.
			case 2:
				ChengYuanOrGuanzhu chengYuanOrGuanzhu = (ChengYuanOrGuanzhu) msg.obj;
				if (chengYuanOrGuanzhu == null) {
					break;
				}
				if (!chengYuanOrGuanzhu.getResult().equals(
						"success")) {
					break;
				}
				break;
			default:
				break;
			}
			// Runs after every branch, including failures and unknown codes, so the indicator
			// never stays on screen.
			upload_ll.setVisibility(View.GONE);
		};
	};

	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			onBackPressed();
			break;
		case R.id.right_ll:
			Intent intent=new Intent(this,BeizhuActivity.class);
			intent.putExtra("2", flag);
			Bundle bundle=new Bundle();
			// "datalist" is passed through unchanged from this screen's own extras.
			bundle.putSerializable("datalist", getIntent().getExtras().getSerializable("datalist"));
			bundle.putSerializable("bean", bean);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.act_xiangxixinxi_minfo_rl:
			startToActivity(UserSelfInfoActivity.class);
			break;
		case R.id.act_xiangxixinxi_xq_rl:
			startToActivity(UserXQActivity.class);
			break;
		case R.id.act_xiangxixinxi_xg_rl:
			startToActivity(UserLifehabitActivity.class);
			break;
		}

	}

	/**
	 * Does nothing until a reply has arrived. The reply is marked setFromSelf(false) before it is
	 * handed to the detail screen.
	 */
	void startToActivity(Class<?> gClass) {
		if (netAble != null) {
			Intent intent = new Intent(this, gClass);
			Bundle bundle = new Bundle();
			netAble.setFromSelf(false);
			bundle.putSerializable("result", netAble);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	boolean NameChange=false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// BeizhuActivity returning 2 makes this screen finish with result 4.
		if(requestCode==2&&resultCode==2){
			setResult(4);
			onBackPressed();
		}else if(requestCode==2&&resultCode==4){
			// Returning 4 stores the new remark name and fetches the profile again, so name1 shows
			// the new name. data must be non-null here.
			Name=data.getStringExtra("name");
			NameChange=true;
			getUserMsg();
		}

	}

	@Override
	public void onBackPressed() {
		// After a rename, the caller receives result 4 even when the user leaves with the back
		// button.
		if(NameChange){
			setResult(4);
		}
		super.onBackPressed();
	}

}
