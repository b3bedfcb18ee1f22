/*
 * Shows two QR-code pages in a swipeable pager, with two tab labels above it and a cursor image
 * that slides under the selected tab. onCreate builds the views, sizes the cursor from the screen
 * width, then sets up the pager. The pager's page-change listener animates the cursor and recolors
 * the tabs. Tab clicks only change the pager's current page, so cursor and color updates always go
 * through that listener.
 */
package com.melsatix.he;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.fragment.QrCodeFragment;
import com.melsatix.he.utils.L;
import com.melsatix.he.wiew.MyViewPager;

import java.util.ArrayList;

/**
 * 二维码
 */
public class ErWeiMaActivity extends FragmentActivity implements
		View.OnClickListener {

	private MyFragmentPagerAdapter adapter;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Page index the cursor currently sits under; onPageSelected reads it to pick where the
	 * animation starts, then overwrites it.
	 */
	private int currIndex = 0;
	private QrCodeFragment QrCodeFragment1;
	private QrCodeFragment QrCodeFragment2;
	public MyViewPager mPager;
	private TextView pay_tv;
	private TextView all_tv;
	private ImageView cursor;
	/**
	 * Left inset of the cursor inside its tab; with bmpW at half the screen it works out to zero.
	 */
	private int offset = 0;
	private int bmpW;
	private TextView title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_erweima);
		init();
		setListener();
	}

	private void init() {
		all_tv = (TextView) findViewById(R.id.all_tv);
		pay_tv = (TextView) findViewById(R.id.pay_tv);
		cursor = (ImageView) findViewById(R.id.cursor);
		mPager = (MyViewPager) findViewById(R.id.vPager);
		title_tv = (TextView) findViewById(R.id.back_title_name);
		title_tv.setText("家庭二维码");
		// Keeps up to two pages on each side of the current one alive, so both QR pages stay
		// created while swiping.
		mPager.setOffscreenPageLimit(2);
		QrCodeFragment1 = new QrCodeFragment(1);
		QrCodeFragment2 = new QrCodeFragment(2);
		// Must run before initViewPager, because the page-change listener copies offset and bmpW
		// into its own fields when it is constructed.
		InitImageView();
		initViewPager();
	}

	private void setListener() {
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		all_tv.setOnClickListener(new MyOnClickListener(0));
		pay_tv.setOnClickListener(new MyOnClickListener(1));
	}

	// 初始化滑动图片
	private void InitImageView() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		L.d("screenW:" + screenW);

		// Each tab is half the screen, so the cursor is as wide as one tab; e.g. a 1080 px screen
		// gives bmpW 540.
		bmpW = screenW / 2;
		FrameLayout.LayoutParams imagebtn_params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imagebtn_params.width = bmpW;
		imagebtn_params.gravity = Gravity.BOTTOM;
		cursor.setLayoutParams(imagebtn_params);
		// The gap left in a tab around the cursor; since bmpW equals screenW / 2 this is (540 -
		// 540) / 2 = 0 on a 1080 px screen.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	private void initViewPager() {

		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(QrCodeFragment1);
		fragmentsList.add(QrCodeFragment2);
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList);

		mPager.setAdapter(adapter);
		// Set before the listener is attached, so the initial page fires no cursor animation and
		// the cursor stays at the matrix offset.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;

		default:
			break;
		}
	}

	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private FragmentManager myFM = null;
		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.myFM = fm;
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
			this.myFM = fm;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);

		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE makes the pager treat every fragment as changed and rebuild
			// them whenever notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		public void deleteFragment(int position) {
			if (null != fragmentsList && fragmentsList.size() > 0) {
				FragmentTransaction ft = myFM.beginTransaction();
				ft.remove(fragmentsList.get(position));
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Cursor x positions per page, fixed at construction: one tab width plus twice the inset,
		 * then multiples of it; a 1080 px screen gives one=540, two=1080, three=1620.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;
		float three = two * 1.5f;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Builds a horizontal TranslateAnimation from currIndex's position to the new page's
		 * position, highlights the selected tab label with title_right and dims the other, then
		 * runs it for 300 ms. E.g. going from page 0 to page 1 on a 1080 px screen moves the
		 * cursor from 0 to 540.
		 */
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				L.d("ddd  case:0", "offset:" + offset + ",one:" + one
						+ ",two:" + two + ",three:" + three);
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				all_tv.setTextColor(getResources().getColor(
						R.color.title_right));
				pay_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				break;
			case 1:
				L.d("ddd  case:1", "offset:" + offset + ",one:" + one
						+ ",two:" + two + ",three:" + three);
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				all_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				pay_tv
						.setTextColor(getResources().getColor(
								R.color.title_right));
				break;
			case 2:
				L.d("ddd  case:2", "offset:" + offset + ",one:" + one
						+ ",two:" + two + ",three:" + three);
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				all_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				pay_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				break;
			case 3:
				L.d("ddd  case:3", "offset:" + offset + ",one:" + one
						+ ",two:" + two + ",three:" + three);
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			default:
				break;
			}
			// Updated before the animation starts, so the next selection animates from this page.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Changing the page triggers onPageSelected, which moves the cursor and recolors the
			// labels.
			mPager.setCurrentItem(index);
		}
	};
}
