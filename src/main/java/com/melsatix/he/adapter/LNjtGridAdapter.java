/*
 * Binds a list of LnNetable entries to grid cells from the item_jt_item layout and launches a
 * viewer when a cell is tapped. Entries with a non-empty photo_square load that image and open
 * ImageHActivity over the photo entries only. Otherwise, entries with a non-empty img_square show
 * a video overlay icon and open VideoActivity. All other entries show the placeholder with no tap
 * action. The list belongs to the caller and is read again at tap time, so a tap sees its contents
 * as they are then.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * 历程金典 GridView 用的Adapter
 */
public class LNjtGridAdapter  extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<LnNetable> list; 
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options2;
	private DisplayImageOptions options;
	public LNjtGridAdapter(Context context,ArrayList<LnNetable> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		// The loading, empty-URI and failure states all use the baby_pic drawable, and bitmaps are
		// kept in the memory and disk caches in RGB_565.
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
		LNjtGridItemHolder holder=null;
		// The holder rides in the recycled view's tag, which is why every branch below resets the
		// overlay and listener state.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_jt_item, null);
			holder=new LNjtGridItemHolder();
			holder.view=(ImageView) convertView.findViewById(R.id.item_upload_img);
			holder.chatting_status_btn=(ImageView) convertView.findViewById(R.id.chatting_status_btn);
			convertView.setTag(holder);
		}else{
			holder=(LNjtGridItemHolder) convertView.getTag();
		}
		LnNetable ln=getItem(position);
		// An entry with both a photo and img_square is treated as a photo, because this test comes
		// first.
		if(ln.getPhoto_square()!=null&&!"".equals(ln.getPhoto_square())){
			holder.chatting_status_btn.setVisibility(View.GONE);
			imageLoader.displayImage(getItem(position).getPhoto_square(), holder.view, options);

			holder.view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ArrayList<LnNetable>  lists=new ArrayList<LnNetable>();
					int index=0;
					// The tapped entry's index in the filtered list is the list size at the moment
					// it is reached. Example: entries video, photo, photo and a tap at position 2
					// give a two-entry list and index 1.
					for(int i=0;i<list.size();i++){
						if(list.get(i).getPhoto_square()!=null&&!"".equals(list.get(i).getPhoto_square())){
							if(i==position){
								index=lists.size();
							}
							lists.add(list.get(i));
						}
					}
					// Both paths pass the filtered list as "data", the tapped entry's index in it as
					// "position", and "lnpic" as "action".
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
					// Unlike the photo case, the adapter position is passed through unchanged as
					// "position".
					if(!"vedio".equals(getItem(position).getAction())){
						Intent intent =new Intent(context,VideoActivity.class);
						intent.setData(Uri.parse(getItem(position).getVideo()));
						intent.putExtra("displayName","视频播放");
						intent.putExtra("from", "lng");
						intent.putExtra("position",position);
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
			// The null URI falls back to the showImageForEmptyUri drawable, and removing the
			// listener keeps a reused cell from opening an earlier entry.
			imageLoader.displayImage(null, holder.view, options);
			holder.view.setOnClickListener(null);
		}

		return convertView;
	}
	/**
	 * Caches a cell's image view and overlay icon so recycled cells skip findViewById.
	 */
	class LNjtGridItemHolder{
		ImageView view;
		ImageView chatting_status_btn;
	}

}
