/*
 * Photo picker grid. It receives image buckets in the extra "ImageBucket" and a mode in "action",
 * and flattens every bucket's images into one list for the grid. Each cell shows a thumbnail and a
 * circle toggle that flips that ImageItem's isSelected flag. The folder button opens
 * ImageFolderPop above itself, and choosing a folder swaps the grid to that bucket's images.
 * Submit sends the current list, each item carrying its isSelected flag, to UploadPhotoActivity:
 * action 1 starts it, and action 2 returns it as a result with code 12345.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatix.he.utils.AlbumHelper;
import com.melsatix.he.utils.bean.ImageBucket;
import com.melsatix.he.utils.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity implements View.OnClickListener,ImageFolderPop.PopCallback {

	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/** 布局*/
	LinearLayout bottomLayout;
	GridView gridView;
	ImageGridAdapter adapter;
	
	AlbumHelper helper;
	
	
	List<ImageBucket> dataList = null;
	/** 图片列表 */
	ArrayList<ImageItem> imageItemList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int action = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves dataList null, which initData treats as no images.
		dataList = (List<ImageBucket>) getIntent().getSerializableExtra("ImageBucket");
		// An action other than 1 or 2 (0 when absent) makes the submit button do nothing.
		action = getIntent().getExtras().getInt("action");
		setContentView(R.layout.act_image_grid);
		
		// Order matters: getView needs the loader options, and initData calls notifyDataSetChanged
		// on the adapter that initView creates.
		initImageLoader();
		initView();
		initData();
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.temp_picc) 																			// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.temp_picc) 																		// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.temp_picc) 																				// 设置图片加载/解码过程中错误时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false) 																						// 设置图片在下载前是否重置，复位
				.cacheInMemory(true) 																								// 设置下载的图片是否缓存在内存中
				.displayer(new FadeInBitmapDisplayer(0)) 																			// 是否图片加载好后渐入的动画时间
				.cacheOnDisk(true) 																									// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 																		// 自己设置是填充模式
				.bitmapConfig(Bitmap.Config.RGB_565) 																				// 设置图片的解码类型
				.build();
	}
	/** 获取数据*/
	private void initData() {
		imageItemList = new ArrayList<ImageItem>();
		// With no buckets the grid stays empty, and the list is non-null for submit.
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		for (int i = 0; i < dataList.size(); i++) {
			// Buckets of 3 and 5 images give 8 cells; the list holds the same ImageItem objects as
			// the buckets, so toggles show in both.
			imageItemList.addAll(dataList.get(i).imageList);
		}
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		bottomLayout = (LinearLayout) findViewById(R.id.act_img_bottomview);
		gridView = (GridView) findViewById(R.id.act_img_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		findViewById(R.id.act_img_back_ll).setOnClickListener(this);
		findViewById(R.id.act_img_submit).setOnClickListener(this);
		findViewById(R.id.act_img_folder).setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** Grid适配器 */
	class ImageGridAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(ImageGridActivity.this);

		public int getCount() {
			// The null check covers the adapter being attached in initView before initData creates
			// the list.
			return imageItemList != null ? imageItemList.size() : 0;
		}

		public ImageItem getItem(int position) {
			return imageItemList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_image_grid, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.item_image_grid_img);
				holder.isselect = (ImageView) convertView.findViewById(R.id.item_image_grid_isselected);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ImageItem bucket = getItem(position);
			imageLoader.displayImage("file://"+bucket.imagePath, holder.iv,
					options);
			if (bucket.isSelected) {
				holder.isselect.setBackgroundResource(R.drawable.app_checkbox_circle_selected);
			} else {
				holder.isselect.setBackgroundResource(R.drawable.app_checkbox_circle_normal);
			}
			// The toggle carries its item as a tag so onClick knows which ImageItem to flip; both
			// are reset on every bind because rows are recycled.
			holder.isselect.setTag(bucket);
			holder.isselect.setOnClickListener(ImageGridActivity.this);
			return convertView;
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.act_img_back_ll:
			onBackPressed();
			break;
		case R.id.act_img_submit:
			if (action == 1) {
				Intent intent = new Intent(this, UploadPhotoActivity.class);
				Bundle bundle = new Bundle();
				// The whole list is sent, selected or not; the receiver can tell them apart by
				// isSelected.
				bundle.putSerializable("list", imageItemList);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else if (action==2) {
				Intent intent = new Intent(this, UploadPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", imageItemList);
				intent.putExtras(bundle);
				setResult(12345,intent);
				finish();
				
			}
			break;
		case R.id.act_img_folder:
			// The popup is placed at the button's x, with its top at the button's y minus the
			// popup height; a button at y 1800 with a 1280 px popup puts the top at 520, so its
			// bottom meets the button.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			ImageFolderPop pop = new ImageFolderPop(dataList, this, options);
			pop.setCallback(this);
			// 在按钮上方显示目录列表
			pop.showAtLocation(bottomLayout, Gravity.NO_GRAVITY ,
					location[0],  location[1] - pop.getHeight());
			break;

		case R.id.item_image_grid_isselected:
			ImageView button = (ImageView) v;
			ImageItem item = (ImageItem) v.getTag();
			// Flips both the drawable and the item's flag in place, so the state survives row
			// recycling and folder switches.
			if(item.isSelected){
				button.setBackgroundResource(R.drawable.app_checkbox_circle_normal);
				item.isSelected=false;
			}else{
				button.setBackgroundResource(R.drawable.app_checkbox_circle_selected);
				item.isSelected=true;
			}
			break;
		}
	}

	class Holder {
		private ImageView iv;
		private ImageView isselect;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void getFloder(ImageBucket bucket) {
		// Replaces the grid's list with the chosen bucket's own list, so a later submit sends only
		// that folder's images.
		imageItemList=bucket.imageList;
		adapter.notifyDataSetChanged();
	}

}
