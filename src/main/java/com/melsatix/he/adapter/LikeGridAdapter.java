/*
 * Shows a grid of round user portraits for a list of LnNetable entries and opens
 * XiangXiXinXiActivity for the tapped user. Each tap packs that entry's user id, user_rename and
 * creator flag into a Bean. The Bean is passed alone as "bean" and also as the only element of
 * "datalist". The list is shared with the caller, which adds to it through addNewsItem.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatix.he.R;
import com.melsatix.he.XiangXiXinXiActivity;
import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.L;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LikeGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<LnNetable> mNetable;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Leaves the list and inflater unset, so getCount and getView only work on an instance built
	 * with the other constructor.
	 */
	public LikeGridAdapter() {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public LikeGridAdapter(Context context, List<LnNetable> netable) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mNetable = netable;
		// The jt_temp drawable stands in while loading, on failure and for an empty portrait URI.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)// 正在加载图片
				.showImageOnFail(R.drawable.jt_temp)// 加载失败
				.showImageForEmptyUri(R.drawable.jt_temp) // 加载为空图片
				.delayBeforeLoading(0).build();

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
			convertView = mInflater.inflate(R.layout.item_likegrid, null);
			holder = new ViewHolder();
			holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position is read again inside the click listener, so the tapped user is whatever the
		// list holds at that index when the tap happens.
		if (mNetable != null && mNetable.size() > 0) {
			imageLoader.displayImage(mNetable.get(position)
					.getUser_portrait_200(), holder.icon, options);
			
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							XiangXiXinXiActivity.class);
					intent.putExtra("2", 1);
					Bundle b = new Bundle();
					Bean bean = new Bean();
					bean.setUserid(mNetable.get(position).getUserid());
					bean.setRename(mNetable.get(position).getUser_rename());
					L.d(mNetable.get(position).getUserid() + ","
							+ mNetable.get(position).getUser_rename());
					bean.setIscreater(Cutils.isCreater(mNetable.get(position).getUserid()));
					ArrayList<Bean> datalist = new ArrayList<Bean>();
					datalist.add(bean);
					b.putSerializable("bean", bean);
					b.putSerializable("datalist", datalist);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Appends to the caller's list without notifying observers, so the caller must call
	 * notifyDataSetChanged before the grid shows the new entry.
	 */
	public void addNewsItem(LnNetable netable) {
		mNetable.add(netable);
	}

	class ViewHolder {
		private CircleImageView icon;
	}

}
