/*
 * Supplies the rows of a baby list from a list of Netable records. Each row shows a portrait, a
 * display name, counts of growth records and notes, an age and a sex icon. The constructor keeps
 * the caller's list by reference, so getCount and getItem always read its current contents.
 * Portraits load asynchronously through the shared ImageLoader singleton using the options built
 * once in the constructor.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BabyAdapter extends BaseAdapter {

	/** 上下文 **/
	private Context context;
	ArrayList<Netable> list_more;
	LayoutInflater inflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public BabyAdapter(Context context, ArrayList<Netable> list_more) {
		super();
		this.context = context;
		this.list_more = list_more;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Caches portraits in memory and on disc and decodes them as RGB_565, which uses two bytes
		// per pixel instead of four. The same pacifier drawable is shown while loading, after a
		// failure and when the URI is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.baby_naizui)
				.showImageOnFail(R.drawable.baby_naizui)
				.showImageForEmptyUri(R.drawable.baby_naizui)
				.delayBeforeLoading(0).build();
	}

	/** 只注销非空的观察者 **/
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped here and never reach the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return list_more.size();
	}

	@Override
	public Object getItem(int position) {
		return list_more.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is not reused and no row state
		// carries over between positions.
		View view = inflater.inflate(R.layout.item_baby, null);
		view.setId(position);
		CircleImageView icon_cv = (CircleImageView) view
				.findViewById(R.id.icon_cv);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		TextView msg_tv = (TextView) view.findViewById(R.id.msg_tv);
		ImageView sex_iv = (ImageView) view.findViewById(R.id.sex_iv);
		TextView month_tv = (TextView) view.findViewById(R.id.month_tv);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_baby);
		Netable bean = (Netable) getItem(position);
		if (bean != null) {
			// A null or empty petname falls back to the real name; for example, petname "" and
			// realname "A" shows "A".
			if (bean.getPetname() == null || "".equals(bean.getPetname()))
				title_tv.setText(bean.getRealname());
			else
				title_tv.setText(bean.getPetname());
			// With grow_num 3 and record_num 5 this reads "3条成长记录, 5条宝宝记事".
			msg_tv.setText(new StringBuilder(
					String.valueOf(bean.getGrow_num())).append("条成长记录")
					.append(", ").append(bean.getRecord_num()).append("条宝宝记事")
					.toString());
			month_tv.setText(bean.getAge());

			imageLoader.displayImage(bean.getPortrait_200(), icon_cv, options);
			// Sex "2" shows the girl icon and "1" the boy icon. Any other value, including null,
			// hides the icon with INVISIBLE, which keeps its space in the layout.
			if ("2".equals(bean.getSex())) {
				sex_iv.setVisibility(View.VISIBLE);
				sex_iv.setImageResource(R.drawable.baby_icon_girl);
			} else if ("1".equals(bean.getSex())) {
				sex_iv.setVisibility(View.VISIBLE);
				sex_iv.setImageResource(R.drawable.baby_icon_boy);
			} else {
				sex_iv.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
}
