/*
 * Shows a grid of LnNetable entries as square thumbnails through the shared Universal Image
 * Loader, and turns a tap into a viewer launch. Entries with a non-empty photo_square are photos,
 * and a tap opens ImageHActivity with only the photo entries of the list. Failing that, entries
 * with a non-empty img_square are videos, which show an overlay icon and open VideoActivity.
 * Entries with neither show the placeholder and do nothing on tap. The caller owns the list, which
 * is read when rows are bound and again when a tap happens.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melsatix.he.ImageHActivity;
import com.melsatix.he.R;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.vitamio.VideoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class LNGridAdapter  extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<LnNetable> list; 
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options2;
	private DisplayImageOptions options;
	public LNGridAdapter(Context context,ArrayList<LnNetable> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		// The loading, empty-URI and failure states all show the same baby_pic drawable, and
		// loaded bitmaps are cached in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder()
		//加载布局 
				.showImageOnLoading(R.drawable.baby_pic)
				//加载的wei路径
				.showImageForEmptyUri(R.drawable.baby_pic) 
				//加载出错
				.showImageOnFail(R.drawable.baby_pic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false) 
				//设置图片是否缓存到内存，默认：false
				.cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0))
				//设置下载的图片是否缓存在sd卡中。默认：false
				.cacheOnDisk(true)
				//缩放控制
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				//这个是用来设置图片的显示质量的
				.bitmapConfig(Bitmap.Config.RGB_565 ) 
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LnNetable getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LNGridItemHolder holder=null;
		// Recycled rows keep their holder in the view tag, so each branch below resets the overlay
		// visibility and click listener left by the previous entry.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_upload_item2, null);
			holder=new LNGridItemHolder();
			holder.view=(ImageView) convertView.findViewById(R.id.item_upload_img);
			holder.chatting_status_btn=(ImageView) convertView.findViewById(R.id.chatting_status_btn);
			convertView.setTag(holder);
		}else{
			holder=(LNGridItemHolder) convertView.getTag();
		}
		LnNetable ln=getItem(position);
		// The photo field is checked before img_square, so an entry carrying both is shown and
		// opened as a photo.
		if(ln.getPhoto_square()!=null&&!"".equals(ln.getPhoto_square())){
			holder.chatting_status_btn.setVisibility(View.GONE);
			imageLoader.displayImage(getItem(position).getPhoto_square(), holder.view, options);
			holder.view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ArrayList<LnNetable>  lists=new ArrayList<LnNetable>();
					int index=0;
					// Builds the photo-only list and finds the tapped entry in it by counting the
					// photo entries before position. Example: entries photo, video, photo, photo
					// and a tap at position 2 give a three-entry list and index 1, which is the
					// tapped entry.
					for(int i=0;i<list.size();i++){
						if(list.get(i).getPhoto_square()!=null&&!"".equals(list.get(i).getPhoto_square())){
							if(i<position){
								index++;
							}
							lists.add(list.get(i));
						}
					}
					Log.i("img", "==="+"点击获取大图2");
					// Both branches send ImageHActivity the photo-only list as "data", this
					// entry's index in that list as "position", and "lnpic" as "action".
					if(!"pic".equals(getItem(position).getAction())){
						Intent intent=new Intent(context,ImageHActivity.class);
						Bundle bundle =new Bundle();
						bundle.putSerializable("data", lists);
						intent.putExtras(bundle);
						intent.putExtra("position", index);
						intent.putExtra("action", "lnpic");
						context.startActivity(intent);
					}else{
						Intent intent=new Intent(context,ImageHActivity.class);
						Bundle bundle =new Bundle();
						bundle.putSerializable("data",lists);
						intent.putExtras(bundle);
						intent.putExtra("position", index);
						intent.putExtra("action", "lnpic");
						context.startActivity(intent);
					}

				}});
		}else if(ln.getImg_square()!=null&&!"".equals(ln.getImg_square())){
			holder.chatting_status_btn.setVisibility(View.VISIBLE);
			if(!"vedio".equals(getItem(position).getAction())){
				imageLoader.displayImage(getItem(position).getImg_square(), holder.view, options);

			}else{
				imageLoader.displayImage("file://"+getItem(position).getImg_square(), holder.view, options);
			}
			holder.view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// position here is the adapter position, not an index into a filtered list as
					// in the photo case.
					if(!"vedio".equals(getItem(position).getAction())){
						Intent intent =new Intent(context,VideoActivity.class);
						intent.setData(Uri.parse(getItem(position).getVideo()));
						intent.putExtra("from", "lng");
						intent.putExtra("position",position);
						intent.putExtra("displayName","视频播放");
						context.startActivity(intent); 
					}else{
						Intent intent =new Intent(context,VideoActivity.class);
						intent.setData(Uri.parse(getItem(position).getImg_square()));
						intent.putExtra("from", "lng");
						intent.putExtra("position",position);
						intent.putExtra("displayName","视频播放");
						context.startActivity(intent);
					}

				}});

		}else{
			holder.chatting_status_btn.setVisibility(View.GONE);
			// A null URI makes the loader show the showImageForEmptyUri placeholder. Clearing the
			// listener stops a recycled cell from keeping a previous entry's tap action.
			imageLoader.displayImage(null, holder.view, options);
			holder.view.setOnClickListener(null);
		}

		return convertView;
	}
	/**
	 * Holds the two looked-up views of one cell, so findViewById runs only when a cell is first
	 * inflated.
	 */
	class LNGridItemHolder{
		ImageView view;
		ImageView chatting_status_btn;
	}

}
