package com.melsatix.he.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.Video_JiaYuanActivity;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.vitamio.VideoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ImgVAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Video_JiaYuanActivity context;
	ArrayList<Netable> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Userid of the post owner; it is compared with the logged-in user on every tap and must not
	 * be null there.
	 */
	String uid;
	/**
	 * Row index of the owning post in the outer list, sent back to the player as "pos".
	 */
	int pos;
	
	public ImgVAdapter(Video_JiaYuanActivity context,
			ArrayList<Netable> list, int position,String uid){
		this.list = list;
		this.context = context;
		this.pos = position;
		this.uid = uid;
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

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Netable getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoImageHolder holder;
		if (convertView == null) {
			convertView =  inflater.inflate(
					R.layout.item_upload_item3, null);
			holder = new VideoImageHolder();
			holder.view = (ImageView) convertView
					.findViewById(R.id.item_upload_img);
			convertView.setTag(holder);
		} else {
			holder = (VideoImageHolder) convertView.getTag();
		}

		
		// A null action does not throw and counts as remote, because the constant is on the left.
		if (!"jyvedio".equals(getItem(position).getAction())) {
			imageLoader.displayImage(getItem(position).getImg_square(),
					holder.view, options);
		} else {
			imageLoader.displayImage(
					"file://" + getItem(position).getImg_square(),
					holder.view, options);
		}
		
		holder.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is read again at click time from the list, by the position this cell
				// was bound to.
				if(!"jyvedio".equals(getItem(position).getAction())){
					Intent intent = new Intent(context, VideoActivity.class);
					// Remote items play the URL from getVideo, not the thumbnail URL.
					intent.setData(Uri.parse(getItem(position).getVideo()));
					intent.putExtra("displayName", "视频播放");
					intent.putExtra("from", "jy");
					intent.putExtra("vid", getItem(position).getVideoid());
					// For example, with owner uid "7" and logged-in user "7", the player gets isd
					// true, and for any other user it gets false.
					if(!uid.equals(MyApplication.getUser_2().getUserid())){
						intent.putExtra("isd", false);
					}else{
						intent.putExtra("isd", true);
					}
					intent.putExtra("pos", pos);
					intent.putExtra("position", position);
					// The result for request code 5454 goes to Video_JiaYuanActivity, the activity
					// held in context.
					context.startActivityForResult(intent, 5454);
				}else{
					Intent intent = new Intent(context, VideoActivity.class);
					// The local path stored in img_square is passed to Uri.parse as given.
					intent.setData(Uri.parse(getItem(position).getImg_square()));
					intent.putExtra("displayName", "视频播放");
					intent.putExtra("from", "jy");
					intent.putExtra("vid", getItem(position).getVideoid());
					if(!uid.equals(MyApplication.getUser_2().getUserid())){
						intent.putExtra("isd", false);
					}else{
						intent.putExtra("isd", true);
					}
					intent.putExtra("pos", pos);
					intent.putExtra("position", position);
					context.startActivityForResult(intent, 5454);
				}
			}
		});
		return convertView;
	}
	class VideoImageHolder{
		ImageView view;
	}
}
