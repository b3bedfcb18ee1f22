/*
 * Adapter for a list of Netable entries that inflates the item_babydetail row for each position
 * and returns it with no data bound. Rows are recycled through an empty ViewHolder kept in the
 * view tag. The count follows the list passed in, which addNewsItem appends to.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.entities.Netable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MineOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<Netable> mNetable;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView myListView;
	private String url;

	/**
	 * Leaves the list unset; getCount and getItem need the other constructor.
	 */
	public MineOrderAdapter() {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public MineOrderAdapter(Context context, ListView mylistview,
			List<Netable> netable) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mNetable = netable;
		this.myListView = mylistview;

		// Caches decoded images in memory and on disk as RGB_565, with no placeholder drawables.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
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
			convertView = mInflater.inflate(R.layout.item_babydetail, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mNetable != null) {
			if (mNetable.size() > 0) {
			}
		}
		return convertView;
	}

	/**
	 * Appends to the caller's list; the rows only change after the caller calls
	 * notifyDataSetChanged.
	 */
	public void addNewsItem(Netable netable) {
		mNetable.add(netable);
	}

	class ViewHolder {
		private ImageView icon;
		private Button pay;
		private TextView name;
		private TextView price;
		private TextView state;
		private TextView number;
	}

}
