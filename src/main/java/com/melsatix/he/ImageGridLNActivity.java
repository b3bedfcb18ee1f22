/*
 * Lets the user pick photos and videos from the user's family album, with each kind shown in its
 * own paging grid and one grid visible at a time, and hands the picks back to the calling screen.
 * onCreate builds the image display options, wires the views, then starts the first page request
 * for each grid. Each grid's paging callback asks for the next page only while the last page came
 * back full and no request is in flight. Loaded items are appended on the UI thread to the lists
 * the adapters share. Submit gathers the flagged items from both lists and finishes with result
 * code 888.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.wiew.FooterGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridLNActivity extends Activity implements View.OnClickListener{
	FooterGridView gridView;
	ImageGridAdapter adapter;
	ImageGridAdapter adapter2;
	ArrayList<Netable> picList=new ArrayList<Netable>();
	ArrayList<Netable> vedioList=new ArrayList<Netable>();
	private LinearLayout photo_ll,vedio_ll;
	private FooterGridView vedio_gv;
	private ImageView cursor,cursors;
	private NetConnection conn;
	private int curr=0;
	/**
	 * Photo page number to request next, starting at 1; it is rolled back by one when a request
	 * fails.
	 */
	private int pag_price=1;
	/**
	 * Stays true while every photo page has come back with exactly 30 items; once false, paging
	 * stops for good.
	 */
	private boolean isPrice=true;
	/**
	 * True while a photo request is in flight. It starts true so paging cannot start before the
	 * first request has finished.
	 */
	private boolean isPaging=true;
	private int pag_pricev=1;
	private boolean isPricev=true;
	private boolean isPagingv=true;
	private DisplayImageOptions options,options2;
	private ImageLoader imageLoader;
	private Handler mHandler=new Handler();
	private ProgressBar center_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_gridln);
		// Order matters: initView sets conn and the adapters, which the request threads and their
		// posted runnables use.
		initImageLoader();
		initView();
		sendRequest();
		sendRequestv();
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The later imageScaleType call replaces EXACTLY, so IN_SAMPLE_INT applies, and RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder() 
				.showImageOnLoading(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0))	
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options2 = new DisplayImageOptions.Builder() 
				.showImageOnLoading(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0))	
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 网络请求
	 */
	private void sendRequest(){
		// Page loads run on a worker thread. The list append and notifyDataSetChanged are posted
		// back to the UI thread.
		new Thread(){
			public void run() {
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", MyApplication.getUser_2()
						.getUserid());
				// Precondition: the user must belong to at least one family, since get(0) throws
				// on an empty list.
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
						.getList_my().get(0)).getFamilyid());
				parMap.put("page", ""+pag_price);
				// The size of 30 must match the full-page check below.
				parMap.put("size", "30");

				final Netable nList = conn.conn("unitphoto.aspx", "photo_show", parMap);
				if(nList==null){
					// A null reply counts as a failure, and the rollback makes the next scroll
					// retry the same page. For example, page 2 fails, the counter drops to 1, and
					// the next paging call raises it back to 2.
					pag_price--;
				}else{
					String result=nList.getResult();
					if("success".equals(result)){
						// The append is posted so that the adapter's list is only changed on the
						// UI thread.
						mHandler.post(new Runnable() {
							public void run() {
								picList.addAll(nList.getList());
							}
						});
						// A short page marks the end. A reply of 12 items clears isPrice. If the
						// last page holds exactly 30 items, the next reply with 0 items clears it.
						if(nList!=null&&nList.getList().size()!=30){
							isPrice=false;
						}
					}else{
						pag_price--;
					}
				}
				// Handler runs posts in order, so this runs after the append above. It clears
				// isPaging whether the request succeeded or failed.
				mHandler.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
						isPaging=false;
					}
				});
			};
		}.start();
	}
	/**
	 * 视频网络请求
	 */
	private void sendRequestv(){
		// Mirrors sendRequest for videos, using the video endpoint, the video page counter and
		// flags, and vedioList.
		new Thread(){
			public void run() {
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", MyApplication.getUser_2()
						.getUserid());
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
						.getList_my().get(0)).getFamilyid());
				parMap.put("page", ""+pag_pricev);
				parMap.put("size", "30");

				final Netable data_list = conn.conn("unitvideo.aspx", "video_show", parMap);
				if(data_list==null){
					pag_pricev--;
				}else{
					String result=data_list.getResult();
					if("success".equals(result)){
						mHandler.post(new Runnable() {
							public void run() {
								vedioList.addAll(data_list.getList());
							}
						});
						if(data_list!=null&&data_list.getList().size()!=30){
							isPricev=false;
						}
					}else{
						pag_pricev--;
					}
				}
				mHandler.post(new Runnable() {
					public void run() {
						adapter2.notifyDataSetChanged();
						isPagingv=false;
					}
				});
			};
		}.start();
	}

	private void initView(){
		conn = NetConnection.getInstanse();
		gridView = (FooterGridView) findViewById(R.id.act_img_gridview);
		center_progress=(ProgressBar) findViewById(R.id.center_progress);

		// 透明选择器
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photo_ll=(LinearLayout) findViewById(R.id.photo_ll);
		vedio_ll=(LinearLayout) findViewById(R.id.vedio_ll);
		vedio_gv=(FooterGridView) findViewById(R.id.vedio_gv);
		cursor=(ImageView) findViewById(R.id.cursor);
		cursors=(ImageView) findViewById(R.id.cursors);

		// Each adapter holds the same list instance that loaded pages are appended to, so
		// notifyDataSetChanged picks up new items.
		adapter = new ImageGridAdapter(picList);
		gridView.setAdapter(adapter);
		adapter2 = new ImageGridAdapter(vedioList);
		vedio_gv.setAdapter(adapter2);
		findViewById(R.id.act_img_back_ll).setOnClickListener(this);
		findViewById(R.id.act_img_submit).setOnClickListener(this);
		photo_ll.setOnClickListener(this);
		vedio_ll.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});

		gridView.setOnAdapterListener(new FooterGridView.OnAdapterListener() {
			@Override
			public BaseAdapter onAdapter() {
				return adapter;
			}
		});

		vedio_gv.setOnAdapterListener(new FooterGridView.OnAdapterListener() {
			@Override
			public BaseAdapter onAdapter() {
				return adapter2;
			}
		});

		// The page counter is raised before sendRequest starts, so the thread reads the new page
		// number. Setting isPaging first blocks repeat calls until the request ends.
		gridView.setonPagingListener(new FooterGridView.OnPagingListener() {
			@Override
			public void onPaging() {
				if(isPrice){
					if(!isPaging){
						isPaging=true;
						pag_price++;
						sendRequest();				
					}
				}
			}
		});

		vedio_gv.setonPagingListener(new FooterGridView.OnPagingListener() {
			@Override
			public void onPaging() {
				if(isPricev){
					if(!isPagingv){
						isPagingv=true;
						pag_pricev++;
						sendRequestv();				
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Caches a row's child views in its tag so that recycled rows skip findViewById.
	 */
	class Holder {
		private ImageView iv;
		private ImageView isselect;
	}

	/**
	 * Holds the list by reference, so items appended to picList or vedioList show up after
	 * notifyDataSetChanged. The same class serves both grids.
	 */
	class ImageGridAdapter extends BaseAdapter {

		ArrayList<Netable> list;
		LayoutInflater inflater = LayoutInflater.from(ImageGridLNActivity.this);

		public ImageGridAdapter(ArrayList<Netable> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			int count=0;
			if (list!=null) {
				count=list.size();
			}
			return count;
		}
		@Override
		public Netable getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A null convertView means there is no recycled row, so one is inflated and its holder
			// is attached.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_image_grid2, null);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.item_image_grid_img);
				holder.isselect = (ImageView) convertView
						.findViewById(R.id.item_image_grid_isselected);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final Netable bucket = getItem(position);

			// Uses photo_small when it is non-null and non-empty, and otherwise uses img_square
			// with options2.
			if(bucket.getPhoto_small()!=null&&!"".equals(bucket.getPhoto_small())){
				imageLoader.displayImage(bucket.getPhoto_small(),
						holder.iv,options);
			}else{
				imageLoader.displayImage(bucket.getImg_square(),
						holder.iv,options2);
			}
			// The indicator is set on every bind, because a recycled row may still show the
			// previous item's state.
			if (bucket.isSelect()) {
				holder.isselect.setBackgroundResource(R.drawable.app_checkbox_circle_selected);
			} else {
				holder.isselect.setBackgroundResource(R.drawable.app_checkbox_circle_normal);
			}

			// The tag is rebound on each getView, so the click handler toggles the item the row
			// currently shows. Selection is stored on the Netable itself, so it survives scrolling
			// and tab switches and is read at submit.
			holder.isselect.setTag(bucket);
			holder.isselect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView view = (ImageView) v;
					Netable bucket = (Netable) v.getTag();
					if (bucket.isSelect()) {
						view.setBackgroundResource(R.drawable.app_checkbox_circle_normal);
						bucket.setSelect(false);
					} else {
						view.setBackgroundResource(R.drawable.app_checkbox_circle_selected);
						bucket.setSelect(true);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_img_back_ll://返回
			onBackPressed();
			break;
		case R.id.act_img_submit://提交完成
			// Selected photos are added first, then selected videos, each in list order.
			ArrayList<ImageItem> imageItemList=new ArrayList<ImageItem>();
			for (int i = 0; i < picList.size(); i++) {
				if(picList.get(i).isSelect()){
					ImageItem ii=new ImageItem();
					// Photos carry photo_small as their path and photoid as their id.
					ii.imagePath=picList.get(i).getPhoto_small();
					ii.imageId=picList.get(i).getPhotoid();
					ii.isVedio=false;
					ii.isJY=true;

					imageItemList.add(ii);
				}
			}
			for (int i = 0; i < vedioList.size(); i++) {
				if(vedioList.get(i).isSelect()){
					ImageItem ii=new ImageItem();
					// Videos carry img_square as their thumbnail path, videoid as their id, and
					// the video value as well.
					ii.imagePath=vedioList.get(i).getImg_square();
					ii.imageId=vedioList.get(i).getVideoid();
					ii.vedio=vedioList.get(i).getVideo();
					ii.isVedio=true;
					ii.isJY=true;
					imageItemList.add(ii);
				}
			}
			// The intent only carries result data back to the caller; it does not start
			// UploadPhotoActivity.
			Intent intent = new Intent(this, UploadPhotoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list",  imageItemList);
			intent.putExtras(bundle);
			ImageGridLNActivity.this.setResult(888, intent);
			ImageGridLNActivity.this.finish();
			break;
		// Switching tabs only changes visibility, so both grids keep their loaded pages and
		// selections.
		case R.id.photo_ll://照片
			cursor.setVisibility(View.VISIBLE);
			cursors.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			vedio_gv.setVisibility(View.GONE);
			break;
		case R.id.vedio_ll://视频
			cursor.setVisibility(View.GONE);
			cursors.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			vedio_gv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}
}
