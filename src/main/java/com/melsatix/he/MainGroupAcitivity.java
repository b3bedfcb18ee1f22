package com.melsatix.he;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.User;
import com.melsatix.he.fragment.ChuanMenFragment;
import com.melsatix.he.fragment.JiaYuanFragment;
import com.melsatix.he.fragment.KeTingFragment;
import com.melsatix.he.fragment.LiunianFragment;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;

import java.util.HashMap;

/**
 * 主界面: 底部标签切换 家园 / 流年 / 客厅 / 串门; 标题左"我"进入个人页, 标题右"家庭"弹出家庭菜单
 * (申请消息带角标), 流年页标题右可"发布", 串门页标题右可"关注"别人的家
 */
public class MainGroupAcitivity extends FragmentActivity implements View.OnClickListener {

	/** 当前的主界面, 不在时为null */
	public static MainGroupAcitivity mga;
	public static LiunianFragment lnFragment;

	private static final String[] TAGS = { "jiayuan", "liunian", "keting", "chuanmen" };
	private static final String[] TITLES = { "家园", "流年", "客厅", "串门" };
	private static final int[] TAB_VIEWS = { R.id.main_tab_one_view, R.id.main_tab_two_view,
			R.id.main_tab_three_view, R.id.main_tab_four_view };
	private static final int[] TAB_IMGS = { R.id.main_tab_one_img, R.id.main_tab_two_img,
			R.id.main_tab_three_img, R.id.main_tab_four_img };
	private static final int[] TAB_TVS = { R.id.main_tab_one_tv, R.id.main_tab_two_tv,
			R.id.main_tab_three_tv, R.id.main_tab_four_tv };
	private static final int[] ICON_N = { R.drawable.a_tab_jy_n, R.drawable.a_tab_ln_n,
			R.drawable.a_tab_kt_n, R.drawable.a_tab_cm_n };
	private static final int[] ICON_S = { R.drawable.a_tab_jy_s, R.drawable.a_tab_ln_s,
			R.drawable.a_tab_kt_s, R.drawable.a_tab_cm_s };
	private static final int[] POP_ITEMS = { R.id.jtsz_1_layout, R.id.jtsz_2_layout, R.id.jtsz_3_layout,
			R.id.jtsz_4_layout, R.id.jtsz_5_layout, R.id.jtsz_6_layout, R.id.jtsz_7_layout };

	private Fragment[] fragments = new Fragment[4];
	private int current = -1;

	/** 标题上的加载进度 (流年刷新时显示) */
	public ProgressBar title_pro;
	private TextView title_name;
	private TextView right_tv;

	/** 家庭菜单; 申请消息的角标与未读数 */
	private PopupWindow popupWindow;
	public TextView jtsz_1_msg_icon;
	public int popint = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		mga = this;
		title_name = (TextView) findViewById(R.id.act_main_title_name);
		title_pro = (ProgressBar) findViewById(R.id.title_pro);
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setOnClickListener(this);
		findViewById(R.id.act_main_title_left).setOnClickListener(this);
		findViewById(R.id.act_main_title_right).setOnClickListener(this);
		for (int id : TAB_VIEWS) {
			findViewById(id).setOnClickListener(this);
		}
		initPopup();

		// 四页一起建好 (客厅、串门在后台也要收消息), 切换时只显示/隐藏
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			fragments[i] = fm.findFragmentByTag(TAGS[i]);
			if (fragments[i] == null) {
				fragments[i] = newFragment(i);
				ft.add(R.id.frame_fl, fragments[i], TAGS[i]);
			}
			ft.hide(fragments[i]);
		}
		ft.commit();
		lnFragment = (LiunianFragment) fragments[1];
		select(0);
	}

	private Fragment newFragment(int i) {
		switch (i) {
		case 0:
			return new JiaYuanFragment();
		case 1:
			return new LiunianFragment();
		case 2:
			return new KeTingFragment();
		default:
			return new ChuanMenFragment();
		}
	}

	private void initPopup() {
		View v = getLayoutInflater().inflate(R.layout.main_left_setting_pop, null);
		jtsz_1_msg_icon = (TextView) v.findViewById(R.id.jtsz_1_msg_icon);
		for (int id : POP_ITEMS) {
			v.findViewById(id).setOnClickListener(this);
		}
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点外面才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	/** 切换到第 index 页 */
	private void select(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
			((ImageView) findViewById(TAB_IMGS[i])).setImageResource(i == index ? ICON_S[i] : ICON_N[i]);
			((TextView) findViewById(TAB_TVS[i])).setTextColor(getResources().getColor(
					i == index ? R.color.tab_tv_s : R.color.tab_tv_n));
		}
		ft.commitAllowingStateLoss();
		current = index;
		String title = TITLES[index];
		AboutMyFamily family = MyApplication.getAboutMyFamily();
		if (index == 0 && family != null && family.getList_my() != null && family.getList_my().size() > 0) {
			title = family.getList_my().get(0).getName();
		}
		title_name.setText(title);
		right_tv.setVisibility(index == 1 || index == 3 ? View.VISIBLE : View.GONE);
		right_tv.setText(index == 3 ? "关注" : "发布");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.main_tab_one_view:
			select(0);
			break;
		case R.id.main_tab_two_view:
			select(1);
			break;
		case R.id.main_tab_three_view:
			select(2);
			break;
		case R.id.main_tab_four_view:
			select(3);
			break;
		case R.id.act_main_title_left:
			intent = new Intent(this, UserMainActivity.class);
			break;
		case R.id.act_main_title_right:
			popupWindow.showAsDropDown(v);
			break;
		case R.id.right_tv:// 串门页: 寻找家庭的关注模式
			intent = current == 3 ? new Intent(this, JTFindActivity.class).putExtra("laiyuan", 2)
					: new Intent(this, PublishLIuNianActivity.class);
			break;
		case R.id.jtsz_1_layout:// 申请消息, 看过后角标清零
			popint = 0;
			jtsz_1_msg_icon.setVisibility(View.GONE);
			intent = new Intent(this, ShenQingXiaoXi.class);
			break;
		case R.id.jtsz_2_layout:// 家庭成员
			intent = new Intent(this, GuanZhuChengYuanActivity.class);
			intent.putExtra("2", 1);
			break;
		case R.id.jtsz_3_layout:// 家庭关注
			intent = new Intent(this, GuanZhuChengYuanActivity.class);
			intent.putExtra("2", 2);
			break;
		case R.id.jtsz_4_layout:
			intent = new Intent(this, NoticeActivity.class);
			break;
		case R.id.jtsz_5_layout:
			intent = new Intent(this, ErWeiMaActivity.class);
			break;
		case R.id.jtsz_6_layout:
			intent = new Intent(this, WanshanActivity.class);
			intent.putExtra("laiyuan", 4);
			break;
		case R.id.jtsz_7_layout:
			intent = new Intent(this, JiaTingSetting.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			popupWindow.dismiss();
			startActivity(intent);
		}
	}

	/**
	 * 串门的关注关系变了: 重新取家庭列表存入 "user_family" (并重填 alluser), 再重建串门页. 主界面不在时什么也不做
	 */
	public static void refreshCM() {
		final MainGroupAcitivity main = mga;
		if (main == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					User user = MyApplication.getUser_2();
					if (user != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("self", user.getUserid());
						AboutMyFamily family = (AboutMyFamily) NetConnection1.getInstanse().conn(
								"refresh.aspx", "family_list", map, AboutMyFamily.class);
						if (family != null && "success".equals(family.getResult())
								&& family.getList_my() != null && family.getList_my().size() > 0) {
							DBOperate.getInstance(main).insertAllUser(family);
							ISharedPref.getPref(main).putStringValue("user_family", JsonUtils.obj2Json(family));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				main.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						main.resetChuanMen();
					}
				});
			}
		}.start();
	}

	/** 换一个新的串门页, 让它重新加载 */
	private void resetChuanMen() {
		if (isFinishing() || mga != this) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(fragments[3]);
		fragments[3] = new ChuanMenFragment();
		ft.add(R.id.frame_fl, fragments[3], TAGS[3]);
		if (current != 3) {
			ft.hide(fragments[3]);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		popupWindow.dismiss();
		if (mga == this) {
			mga = null;
			lnFragment = null;
		}
		super.onDestroy();
	}
}
