/*
 * Fills the outer list of photo posts in Photo_JiaYuanActivity, one row per Netable. Each row
 * shows the poster's portrait, a time from Cutils.converTime and the place, plus a nested
 * MGridView backed by a new ImgAdapter over that post's photo list. The row position and the post
 * go to ImgAdapter, so a thumbnail tap can report which row it came from. Tapping the portrait
 * opens XiangXiXinXiActivity with the poster's Bean, in the same way as the portrait grid. The
 * list is held by reference, and addNewsItem appends to it without notifying observers.
 */
package com.melsatix.he.adapter;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.Photo_JiaYuanActivity;
import com.melsatix.he.R;
import com.melsatix.he.XiangXiXinXiActivity;
import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.L;
import com.melsatix.he.wiew.CircleImageView;
import com.melsatix.he.wiew.MGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class JiaYuanPAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Photo_JiaYuanActivity context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private List<Netable> mNetable;
	private String url;
	private ListView myListView;


	/**
	 * Leaves the context, inflater, list and options unset, and every other method reads them, so
	 * only the two-argument constructor gives a usable adapter.
	 */
	public JiaYuanPAdapter() {
		super();
	}


	public JiaYuanPAdapter(Photo_JiaYuanActivity context, List<Netable> netables) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mNetable = netables;
		// Unlike the portrait grid's options, these set no placeholder drawables for the loading,
		// empty or failed states.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(0).build();

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public int getCount() {
		return mNetable.size();
	}

	public Object getItem(int position) {
		return mNetable.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it changes when items are inserted before it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_jiayuan_photo, null);
			holder.tx_img = (CircleImageView) convertView
					.findViewById(R.id.item_jy_photo_img);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_yj_photo_time);
			holder.location = (TextView) convertView
					.findViewById(R.id.item_yj_photo_location);
			holder.gv = (MGridView) convertView
					.findViewById(R.id.item_yj_photo_gv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener can capture the post bound at this moment.
		final Netable jiaYuan_list = mNetable.get(position);

		imageLoader.displayImage(jiaYuan_list.getUser_portrait_200(),
				holder.tx_img, options);
		// The raw time value is turned into display text by Cutils.converTime.
		holder.time.setText(Cutils.converTime(jiaYuan_list.getTime()));
		holder.location.setText(jiaYuan_list.getPlace());
		// A fresh ImgAdapter is made on every bind, recycled rows included, so the nested grid
		// always shows the current post's photos. The row position becomes its listindex.
		ImgAdapter adapter = new ImgAdapter(context, jiaYuan_list.getPhoto_list(),position,jiaYuan_list);
		holder.gv.setAdapter(adapter);
		
		// Replaced on every bind, so a recycled row opens the poster it now shows.
		holder.tx_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,XiangXiXinXiActivity.class);
				i.putExtra("2", 1);
				Bundle b = new Bundle();
				Bean bean = new Bean();
				bean.setUserid(jiaYuan_list.getUserid());
				bean.setRename(jiaYuan_list.getUser_rename());
				L.d(jiaYuan_list.getUserid()+","+jiaYuan_list.getUser_rename());
				bean.setIscreater(Cutils.isCreater(jiaYuan_list.getUserid()));
				ArrayList<Bean> datalist = new ArrayList<Bean>();
				datalist.add(bean);
				
				b.putSerializable("bean", bean);
				b.putSerializable("datalist", datalist);
				i.putExtras(b);
				context.startActivity(i);
			}
		});
		return convertView;
	}
	/**
	 * Appends to the shared list without notifying observers.
	 */
	public void addNewsItem(Netable item){
        mNetable.add(item);
    }

	class ViewHolder {

		private CircleImageView tx_img;
		private TextView time;
		private MGridView gv;
		private TextView location;
	}

}
