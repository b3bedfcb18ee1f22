package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.utils.ISharedPref;

/**
 * 引导页: 首次启动时展示, 最后一页点"立即体验"记下 "isguide" 并进入登录
 */
public class GuideActivity extends Activity {

	private static final int[] IMGS = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private static final String[] TXTS = { "记录家的点点滴滴", "和家人在客厅里聊天", "去亲朋好友家串串门" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new GuideAdapter());
	}

	private void toLogin() {
		ISharedPref.getPref(this).putBooleanValue("isguide", true);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return IMGS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater().inflate(R.layout.item_guide, container, false);
			((ImageView) v.findViewById(R.id.img)).setImageResource(IMGS[position]);
			((TextView) v.findViewById(R.id.txt)).setText(TXTS[position]);
			if (position == IMGS.length - 1) {
				View btn = v.findViewById(R.id.guide_btn);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toLogin();
					}
				});
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
