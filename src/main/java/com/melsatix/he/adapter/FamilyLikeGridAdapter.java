/*
 * Feeds a grid of round user portraits from a list of LnNetable records, one cell per record. Each
 * cell loads the record's 200-size portrait URL through the shared ImageLoader and shows the
 * jt_temp drawable while loading, on failure or when the URL is empty. Tapping a portrait opens
 * XiangXiXinXiActivity for that user, passing a Bean both alone under "bean" and inside a
 * one-element "datalist". The list is held by reference, so addNewsItem changes the caller's list
 * as well, and the grid only redraws after notifyDataSetChanged is called.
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

public class FamilyLikeGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the two-argument constructor and reused for every cell.
	 */
	DisplayImageOptions options;
	private List<LnNetable> mNetable;

	/**
	 * Leaves the context, inflater, list and options unset, and every other method reads them, so
	 * only the two-argument constructor gives a usable adapter.
	 */
	public FamilyLikeGridAdapter() {
        super();
    }

    public FamilyLikeGridAdapter(Context context, List<LnNetable> netables) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mNetable = netables;
		// Caches in memory and on disk and decodes as RGB_565, which uses 2 bytes per pixel
		// instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp) 
				.showImageOnFail(R.drawable.jt_temp) 
				.showImageForEmptyUri(R.drawable.jt_temp) 
				.delayBeforeLoading(0).build();

	}

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
       // A null observer is ignored instead of being passed to the base class.
       if(observer != null){
    	   super.unregisterDataSetObserver(observer);
       }
    }
	public int getCount() {
		return mNetable.size();
	}

	public Object getItem(int position) {

		return mNetable.get(position);
	}

	/**
	 * The id is the position itself, so an item's id changes when items are inserted before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup  parent) {
		ViewHolder holder;
		// A new cell is inflated only when no recycled view is offered, and the holder kept in its
		// tag saves later findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.family_item_likegrid, null);
			holder = new ViewHolder();
			holder.icon = (CircleImageView) convertView
					.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mNetable != null && mNetable.size() > 0) {
			imageLoader.displayImage(mNetable.get(position)
					.getUser_portrait_200(), holder.icon, options);
			// The listener is replaced on every bind, so a recycled cell opens the user now shown
			// in it and not the one it showed before.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,XiangXiXinXiActivity.class);
					i.putExtra("2", 1);
					Bundle b = new Bundle();
					Bean bean = new Bean();
					bean.setUserid(mNetable.get(position).getUserid());
					bean.setRename(mNetable.get(position).getUser_rename());
					L.d(mNetable.get(position).getUserid()+","+mNetable.get(position).getUser_rename());
					// The creator flag comes from Cutils.isCreater applied to the same userid.
					bean.setIscreater(Cutils.isCreater(mNetable.get(position).getUserid()));
					ArrayList<Bean> datalist = new ArrayList<Bean>();
					datalist.add(bean);
					
					b.putSerializable("bean", bean);
					b.putSerializable("datalist", datalist);
					i.putExtras(b);
					context.startActivity(i);
				}
			});
		}

		return convertView;
	}
	

    /**
     * Appends to the shared list without notifying observers.
     */
    public void addNewsItem(LnNetable item){
        mNetable.add(item);
    }
	class ViewHolder {

		private CircleImageView icon;

	}



}
