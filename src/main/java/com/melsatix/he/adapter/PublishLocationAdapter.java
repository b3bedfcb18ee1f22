/*
 * Lists location choices for a publish screen. Row 0 is a fixed no-location label, row 1 is the
 * current city from MyApplication.locationCity, and each later row shows a PoiInfo's name and
 * address. A check mark marks the row whose text matches the place string given at construction.
 * Rows 0 and 1 still take list slots, so the caller's list must hold two leading entries whose
 * contents are never read.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;

import java.util.ArrayList;

/**
 * 
 * 发布页面选择地点adapter
 */
public class PublishLocationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<PoiInfo> mNetable;
	private String place;

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * place is compared with each row's text to decide where the check mark appears.
	 */
	public PublishLocationAdapter(Context context, ArrayList<PoiInfo> netable, String place) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mNetable = netable;
		this.place = place;
	}

	@Override
	public int getCount() {

		return mNetable.size();
	}

	@Override
	public Object getItem(int position) {
		return mNetable.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pbradio, null);
			holder = new ViewHolder();
			holder.top_rl = (RelativeLayout) convertView
					.findViewById(R.id.top_rl);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.right_iv = (ImageView) convertView
					.findViewById(R.id.right_iv);
			holder.body_ll = (LinearLayout) convertView
					.findViewById(R.id.body_ll);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.address = (TextView) convertView.findViewById(R.id.address);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mNetable != null && mNetable.size() > 0) {

			// Each branch sets both layouts' visibility because a recycled view may come from a
			// different kind of row.
			if (position == 0) {
				holder.top_rl.setVisibility(View.VISIBLE);
				holder.body_ll.setVisibility(View.GONE);
				holder.name.setText("不显示位置");
				// An empty place marks the no-location row, while a null place matches no row at
				// all.
				if ("".equals(place)) {
					holder.right_iv.setVisibility(View.VISIBLE);
				} else {
					holder.right_iv.setVisibility(View.GONE);
				}
			} else if (position == 1) {
				holder.top_rl.setVisibility(View.VISIBLE);
				holder.body_ll.setVisibility(View.GONE);
				holder.name.setText(MyApplication.locationCity);
				if (MyApplication.locationCity.equals(place)) {
					holder.right_iv.setVisibility(View.VISIBLE);
				} else {
					holder.right_iv.setVisibility(View.GONE);
				}
			} else {
				holder.top_rl.setVisibility(View.GONE);
				holder.body_ll.setVisibility(View.VISIBLE);
				holder.title.setText(mNetable.get(position).name);
				holder.address.setText(mNetable.get(position).address);
				// POI rows are checked when place is the city and POI name joined by " · ". For
				// example, city Hangzhou and POI West Lake match the place "Hangzhou · West Lake".
				if ((MyApplication.locationCity + " · " + mNetable.get(position).name)
						.equals(place)) {
					holder.right_iv.setVisibility(View.VISIBLE);
				} else {
					holder.right_iv.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout top_rl;
		private TextView name;
		private ImageView right_iv;
		private LinearLayout body_ll;
		private TextView title;
		private TextView address;
	}

}
