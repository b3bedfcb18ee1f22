/*
 * Shows one baby's detail screen as a pager of fragments under a tab row, with a cursor image that
 * slides under the selected tab. The baby arrives as a serialized Netable in the launching intent.
 * The same instance is handed to all three fragments and is updated in place after edits. The
 * portrait is loaded into a round view, and when that load finishes a blurred copy is made on a
 * worker thread and posted back as the background. A popup menu opens the edit screen or deletes
 * the baby on the server. onActivityResult then refreshes whichever fragments the returned result
 * code names.
 */
package com.melsatix.he;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.chat.ImagePagerActivity;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.fragment.BabyGrowFragment;
import com.melsatix.he.fragment.BabyInfoFragment;
import com.melsatix.he.fragment.BabyRecordFragment;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.BoxBlurPic;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.melsatix.he.wiew.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyDetailActivity extends FragmentActivity implements View.OnClickListener
{
	/** 滑动条长度 **/
	private int bmpW;
	// 偏移量
	private int offset = 0;
	/**
	 * Page selected last, used as the start point of the next cursor animation; 0 matches the
	 * setCurrentItem(0) call in initViewPager.
	 */
	private int currIndex = 0;
	public MyViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private TextView all_tv, pay_tv, his_tv, name_tv, frame_top_title;
	private LinearLayout back_ll;
	private CircleImageView icon_cv;
	private RelativeLayout right_ll;
	private ImageView cursor, bg_iv, act_main_title_right;
	private FrameLayout frame_fl;
	private MyFragmentPagerAdapter adapter;
	private BabyGrowFragment allOrder;
	private BabyRecordFragment nopayOrder;
	private BabyInfoFragment paymentOrder;
	/**
	 * Each flag is passed to its fragment's onReRresh whenever that page is selected.
	 */
	public boolean allRe = false, nopayRe = false, paymentRe = false;
	public Netable baby = new Netable();
	/**
	 * Pointed at the newest instance in init, so it names whichever detail screen was created
	 * last.
	 */
	public static BabyDetailActivity context;
	public static boolean refreshState = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Handler mHandler = new Handler();
	/**
	 * Written by the delete thread and read only inside the runnable that thread posts to
	 * mHandler.
	 */
	private Netable result = new Netable();
	private NetConnection conn;
	private Drawable mossD;
	/**
	 * Portrait URL currently wanted; the load listener blurs a finished image only if its URI
	 * equals this, so a late load of a replaced portrait is ignored.
	 */
	private String imageURL = "";
	private ImageLoadingListener portraitListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The pages are built again from the intent's baby, so the old ones are not restored.
		super.onCreate(null);
		setContentView(R.layout.act_babydetail);
		init();
		setListener();
	}

	/**
	 * The blur runs on a new thread, and the view update is posted through mHandler because views
	 * may only be touched on the main thread.
	 */
	private void loadMossPic(final Bitmap bmap)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				mossD = BoxBlurPic.BoxBlurFilter(bmap);
				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						// Only a non-null blurred drawable replaces the background.
						if (mossD != null)
						{
							bg_iv.setImageDrawable(mossD);
						}
					}
				});
			}
		}.start();
	}

	@SuppressWarnings({"unchecked", "deprecation"})
	private void init()
	{
		context = this;
		// The launching intent must carry extras holding a Netable under "baby"; without extras,
		// getExtras() returns null and this line throws.
		baby = (Netable) getIntent().getExtras().getSerializable("baby");
		conn = NetConnection.getInstanse();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0).build();
		name_tv = (TextView) findViewById(R.id.name_tv);
		pay_tv = (TextView) findViewById(R.id.pay_tv);
		his_tv = (TextView) findViewById(R.id.his_tv);
		all_tv = (TextView) findViewById(R.id.all_tv);
		bg_iv = (ImageView) findViewById(R.id.bg_iv);
		cursor = (ImageView) findViewById(R.id.cursor);
		mPager = (MyViewPager) findViewById(R.id.vPager);
		frame_fl = (FrameLayout) findViewById(R.id.frame_fl);
		icon_cv = (CircleImageView) findViewById(R.id.icon_cv);
		act_main_title_right = (ImageView) findViewById(R.id.act_main_title_right);
		// 缓存三个界面的数量
		mPager.setOffscreenPageLimit(3);
		frame_top_title = (TextView) findViewById(R.id.title_tv);
		// All three fragments share this one baby object, so later in-place edits to it are
		// visible to each of them.
		allOrder = new BabyGrowFragment(baby);
		nopayOrder = new BabyRecordFragment(baby);
		paymentOrder = new BabyInfoFragment(baby);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		refreshState = false;
		InitImageView();
		initViewPager();
		name_tv.setText(baby.getPetname());
		// The loader is a shared singleton, so this listener is passed only with this screen's
		// portrait loads and is not kept by the loader afterwards.
		portraitListener = new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
			{
				L.d("imageUri:" + imageUri);
				try
				{
					if (imageUri.equals(imageURL))
					{
						loadMossPic(bitmap);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
			}
		};
		// imageURL is set before the load starts, so the listener's URI check already sees the new
		// value when the load completes.
		imageURL = baby.getPortrait_200();
		imageLoader.displayImage(baby.getPortrait_200(), icon_cv, options, portraitListener);
		act_main_title_right.setBackgroundResource(R.drawable.main_title_jy);
		if (!baby.isFromSelf())
		{
			frame_top_title.setText("成长记录");
		}
		else
		{
			frame_top_title.setText("宝宝详细资料");
		}

	}

	/** 初始化ViewPager **/
	private void initViewPager()
	{
		fragmentsList = new ArrayList<Fragment>();
		// Babies not from self get pages 0 grow, 1 record and 2 info. For self, only the info page
		// is added, and the tab row and menu are hidden.
		if (!baby.isFromSelf())
		{
			fragmentsList.add(allOrder);
			fragmentsList.add(nopayOrder);
		}
		else
		{
			right_ll.setVisibility(View.GONE);
			frame_fl.setVisibility(View.GONE);
			frame_top_title.setText("宝宝详细资料");
		}
		fragmentsList.add(paymentOrder);

		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(adapter);
		// 设置当前页，不过设置前确保Adapter已经加载完成
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/** 初始化动画 **/
	private void InitImageView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		L.d("screenW:" + screenW);
		// For example, a 1080-pixel-wide screen gives bmpW = 360.
		bmpW = screenW / 3;
		LayoutParams imagebtn_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imagebtn_params.width = bmpW;
		imagebtn_params.gravity = Gravity.BOTTOM;
		cursor.setLayoutParams(imagebtn_params);// 设置光标图片宽度为屏幕1/3
		// With bmpW exactly a third of the width, this works out to (360 - 360) / 2 = 0 in the
		// example.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置在滑块的中间位置
	}

	private void setListener()
	{
		back_ll.setOnClickListener(this);
		right_ll.setOnClickListener(this);
		bg_iv.setOnClickListener(this);
		// The indices are pager positions, so each tab jumps straight to its page.
		all_tv.setOnClickListener(new MyOnClickListener(0));
		pay_tv.setOnClickListener(new MyOnClickListener(1));
		his_tv.setOnClickListener(new MyOnClickListener(2));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Tapping the blurred background opens the current portrait URL in ImagePagerActivity.
		case R.id.bg_iv:
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("path", baby.getPortrait_200());
			startActivity(intent);
			break;
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_ll:
			showPopupWindow(right_ll);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. Each handled case calls setResult(1) so
		// that this screen's own caller also learns that something changed.
		switch (resultCode)
		{
		case 666:
			setResult(1);
			allOrder.onReRresh(true);
			paymentOrder.onReRresh(true);
			break;
		case 22:
			setResult(1);
			paymentOrder.onReRresh(true);
			Netable bb = (Netable) data.getExtras().getSerializable("bb");
			// This compares the old and new portraits; only when they differ are the grow and
			// record pages refreshed and the portrait reloaded.
			if (!baby.getPortrait_200().equals(bb.getPortrait_200()))
			{
				L.d("-------------------------------------------------------false");
				nopayOrder.refreshBaby(baby);
				allOrder.refreshBaby(baby);
				allOrder.onReRresh(true);
				nopayOrder.onReRresh(true);
				// imageURL is updated before the reload, so the listener blurs the new portrait
				// and not the old one.
				imageURL = bb.getPortrait_200();
				imageLoader.displayImage(bb.getPortrait_200(), icon_cv, options, portraitListener);
			}
			// The edited fields are copied into the shared baby in place, which the fragments
			// hold. The portrait is copied last because the comparison above needs its old value.
			name_tv.setText(bb.getPetname());
			baby.setPetname(bb.getPetname());
			baby.setRealname(bb.getRealname());
			baby.setBirth(bb.getBirth());
			baby.setBirth_lunar(bb.getBirth_lunar());
			baby.setSex(bb.getSex());
			baby.setBlood(bb.getBlood());
			baby.setPortrait_200(bb.getPortrait_200());
			break;
		case 999:
			setResult(1);
			nopayOrder.onReRresh(true);
			break;
		default:
			break;
		}
	}

	private void showPopupWindow(View view)
	{
		// 一个自定义的布局，作为显示的内容
		View v = LayoutInflater.from(this).inflate(R.layout.pop_babydetail, null);
		TextView info_tv = (TextView) v.findViewById(R.id.info_tv);
		TextView delete_tv = (TextView) v.findViewById(R.id.delete_tv);
		// The last argument makes the popup focusable.
		final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		info_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				Intent i = new Intent();
				i.setClass(BabyDetailActivity.this, AddBabyActivity.class);
				Bundle b = new Bundle();
				// This marks the shared baby with action "update" before passing it to
				// AddBabyActivity, whose result comes back to onActivityResult.
				baby.setAction("update");
				b.putSerializable("baby", baby);
				i.putExtras(b);

				startActivityForResult(i, 3);
			}

		});
		delete_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();

				// The delete request runs on a new thread to keep the network call off the main
				// thread; the reply is handled back on the main thread through mHandler.
				new Thread()
				{
					@SuppressWarnings({"unchecked"})
					@Override
					public void run()
					{
						HashMap<String, String> parMap = new HashMap<String, String>();
						parMap.put("self", baby.getUserid());
						parMap.put("family", baby.getFamilyid());
						parMap.put("baby", baby.getBabyid());

						result = conn.conn("unitbaby.aspx", "baby_delete", parMap);
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// A null result is reported as a network failure. "none",
								// "success" and "authority" each map to a message, and any other
								// result string is shown as is. Only "success" sets the result and
								// closes the screen.
								if (result == null)
								{
									T.showLong(BabyDetailActivity.this, "网络不给力!");
								}
								else
								{
									if ("none".equals(result.getResult()))
									{
										T.showLong(BabyDetailActivity.this, "数据不存在!");
									}
									else
									{
										if ("success".equals(result.getResult()))
										{
											T.showLong(BabyDetailActivity.this, "已删除!");
											setResult(1);
											finish();
										}
										else
										{
											if ("authority".equals(result.getResult()))
											{
												T.showLong(BabyDetailActivity.this, "家庭创建者和宝宝创建者有权限删除!");
											}
											else
											{
												T.showLong(BabyDetailActivity.this, result.getResult());
											}
										}
									}
								}
							}
						});
					}
				}.start();
			}
		});
		// A colour value of 0 is a fully transparent background; PopupWindow needs a background
		// drawable for a touch outside it to dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAsDropDown(view);
	}

	/**
	 * getItem hands back the fragment instances already in the list rather than creating new ones.
	 */
	class MyFragmentPagerAdapter extends FragmentStatePagerAdapter
	{
		private FragmentManager myFM = null;
		private ArrayList<Fragment> fragmentsList;

		@Override
		public int getCount()
		{
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragmentsList.get(position);
		}

		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
			myFM = fm;
		}

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
		{
			super(fm);
			fragmentsList = fragments;
			myFM = fm;

		}

		/**
		 * Returning null keeps fragment states out of the pager's saved state, which matches
		 * onCreate passing null to super.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager drop and rebuild every page on each
			// notifyDataSetChanged.
			return POSITION_NONE;// 这里就不用判断了
		}

		/**
		 * 删除position位置的Fragment
		 * 
		 * @param position
		 */
		public void deleteFragment(int position)
		{
			// A null list returns early, and an empty list does nothing; otherwise position must
			// be a valid index.
			if (fragmentsList == null)
			{
				return;
			}
			if (fragmentsList.size() > 0)
			{
				FragmentTransaction ft = myFM.beginTransaction();
				ft.remove(fragmentsList.get(position));
			}
		}

	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		private int index = 0;

		public MyOnClickListener(int i)
		{
			index = i;
		}

		@Override
		public void onClick(View v)
		{
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		/**
		 * These initializers run once, when initViewPager constructs the listener. With a screen
		 * 1080 wide, one = 0 * 2 + 360 = 360, two = 720 and three = 1080.0, the cursor's x for
		 * pages 1, 2 and 3.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		float three = two * 1.5F;

		/**
		 * 页面跳转完后调用
		 */
		@Override
		public void onPageSelected(int position)
		{
			// Each case builds a slide from the cursor's x for currIndex to the x for the new
			// position. It also recolours the tabs, refreshes that page's fragment with its flag
			// and sets the title.
			Animation animation = null;
			switch (position)
			{
			case 0:
				L.d("ddd  case:0", "offset:" + offset + ",one:" + one + ",two:" + two + ",three:" + three);
				if (currIndex == 1)
				{
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				else if (currIndex == 2)
				{
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				else if (currIndex == 3)
				{
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				all_tv.setTextColor(getResources().getColor(R.color.title_right));
				pay_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				his_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				allOrder.onReRresh(allRe);
				if (!baby.isFromSelf())
				{
					frame_top_title.setText("成长记录");
				}
				else
				{
					frame_top_title.setText("宝宝详细资料");
				}
				break;
			case 1:
				L.d("ddd  case:1", "offset:" + offset + ",one:" + one + ",two:" + two + ",three:" + three);
				if (currIndex == 0)
				{
					// Leaving page 0 starts from offset rather than 0; with the example width,
					// both are 0.
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				else if (currIndex == 2)
				{
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				else if (currIndex == 3)
				{
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				all_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				pay_tv.setTextColor(getResources().getColor(R.color.title_right));
				his_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				nopayOrder.onReRresh(nopayRe);
				frame_top_title.setText("宝宝记事");
				break;
			case 2:
				L.d("ddd  case:2", "offset:" + offset + ",one:" + one + ",two:" + two + ",three:" + three);
				if (currIndex == 0)
				{
					animation = new TranslateAnimation(offset, two, 0, 0);
				}
				else if (currIndex == 1)
				{
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				else if (currIndex == 3)
				{
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				all_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				pay_tv.setTextColor(getResources().getColor(R.color.dark_normal));
				his_tv.setTextColor(getResources().getColor(R.color.title_right));
				paymentOrder.onReRresh(paymentRe);
				frame_top_title.setText("宝宝信息");
				break;
			// Position 3 only moves the cursor; the tab colours and title are left unchanged.
			case 3:
				L.d("ddd  case:3", "offset:" + offset + ",one:" + one + ",two:" + two + ",three:" + three);
				if (currIndex == 0)
				{
					animation = new TranslateAnimation(offset, three, 0, 0);
				}
				else if (currIndex == 1)
				{
					animation = new TranslateAnimation(one, three, 0, 0);
				}
				else if (currIndex == 2)
				{
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			}
			// currIndex is updated here so that the next selection starts its slide from this
			// page.
			currIndex = position;
			// A TranslateAnimation does not move the view itself, so fill-after is what keeps the
			// cursor drawn at the new tab.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// This drops the blurred background drawable when the screen is destroyed.
		if(mossD!=null)
			mossD=null;
	}
}
