package com.melsatix.he.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melsatix.he.ImageHActivity;
import com.melsatix.he.Photo_JiaYuanActivity;
import com.melsatix.he.R;
import com.melsatix.he.entities.Netable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ImgAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Photo_JiaYuanActivity context;
	ArrayList<Netable> list;
	/**
	 * Row index of the owning post in the outer list; passed to the viewer unchanged.
	 */
	private int listindex;
	/**
	 * The post that owns these photos; only its userid is read, when a thumbnail is tapped.
	 */
	Netable jiaYuan_list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Uses baby_pic for the loading, empty and failed states, with a zero-length fade and both
	 * caches on.
	 */
	private DisplayImageOptions options;

	public ImgAdapter(Photo_JiaYuanActivity context, ArrayList<Netable> list,int listindex,Netable jiayuanlist) {
		this.context = context;
		this.list = list;
		this.listindex = listindex;
		this.jiaYuan_list = jiayuanlist;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic)
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false)
				.cacheInMemory(true).displayer(new FadeInBitmapDisplayer(0)).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public int getCount() {
		return list.size();
	}

	public Netable getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_upload_item, null);
			holder = new ImageHolder();
			holder.view = (ImageView) convertView
					.findViewById(R.id.item_upload_img);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}

		// Local pictures are shown from the file system
		if (!"jypic".equals(getItem(position).getAction())) {
			// The constant is compared first, so a null action does not throw and takes this
			// remote branch.
			imageLoader.displayImage(getItem(position).getPhoto_small(),
					holder.view, options);
		} else {
			imageLoader.displayImage(
					"file://" + getItem(position).getPhoto_small(),
					holder.view, options);
		}
		
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i_brower = new Intent();
				i_brower.setClass(context, ImageHActivity.class);
				Bundle b = new Bundle();
				// Puts the same list this grid shows into the Bundle, so the viewer can page
				// through every photo of the post.
				b.putSerializable("data", list);
				i_brower.putExtras(b);
				i_brower.putExtra("action", "jylist");
				i_brower.putExtra("Userid", jiaYuan_list.getUserid());
				i_brower.putExtra("listindex",listindex);
				i_brower.putExtra("position", position);
				// The result for request code 120 goes to Photo_JiaYuanActivity, since context is
				// that activity.
				context.startActivityForResult(i_brower,120);
			}
		});
		return convertView;
	}

	class ImageHolder {
		ImageView view;

	}

}
