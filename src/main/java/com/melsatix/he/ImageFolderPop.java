/*
 * Popup that lists image folders at full width and two-thirds of the screen height. Each row shows
 * the folder's name and image count, and a thumbnail of its first image drawn with the caller's
 * display options. Tapping a row hands that bucket to the callback and closes the popup. The
 * callback has to be registered with setCallback; until then, taps do nothing.
 */
package com.melsatix.he;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatix.he.utils.L;
import com.melsatix.he.utils.bean.ImageBucket;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageFolderPop extends PopupWindow implements PopupWindow.OnDismissListener {

	/**
	 * Receives the bucket the user tapped.
	 */
	interface PopCallback {
		void getFloder(ImageBucket bucket);
	}
	/** 调用的Activity */
	Activity activity;
	/** PopupWindow 列表 */
	ListView act_image_folder_lv;
	FolderAdapter adapter;
	PopCallback callback;

	DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	// 上面的数据源
	List<ImageBucket> bucketsList;

	public ImageFolderPop(List<ImageBucket> bucketsList,Activity activity, DisplayImageOptions optio) {
		this.bucketsList = bucketsList;
		this.activity = activity;
		options = optio;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(activity).inflate(R.layout.act_image_bucket, null);
		act_image_folder_lv = (ListView) view.findViewById(R.id.act_image_folder_lv);
		adapter = new FolderAdapter();
		act_image_folder_lv.setAdapter(adapter);
		act_image_folder_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissal happens only with a callback set, so without one the popup stays open
				// on a tap.
				if (callback != null) {
					callback.getFloder(adapter.getItem(position));
					dismiss();
				}
			}
		});
		setContentView(view);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(getHight());
		// 设置pop可以获取焦点
		setFocusable(true);
		// pop消失监听
		setOnDismissListener(this);
		// pop背景设置为空
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}

	public void setCallback(PopCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onDismiss() {
		dismiss();
	}

	/**
	 * 获取PopupWindow 高度
	 * 
	 * @return
	 */
	private int getHight() {
		WindowManager wm = activity.getWindowManager();
		// Divides before multiplying, so a 1920 px screen gives 640 * 2 = 1280, and 1000 px gives
		// 333 * 2 = 666.
		int hight = wm.getDefaultDisplay().getHeight();
		// 取屏幕三分之二的高度
		hight = (hight / 3 * 2);

		return hight;
	}

	class ViewX {
		ImageView folderPic;
		TextView folderName, filecount;
	}

	class FolderAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(activity);

		public int getCount() {
			return bucketsList.size();
		}

		public ImageBucket getItem(int position) {
			return bucketsList.get(position);
		}

		/**
		 * Ids are always 0; the click handler uses the position.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewX holder;
			if (convertView == null) {
				holder = new ViewX();
				convertView = inflater.inflate(R.layout.item_image_bucket, null);
				holder.folderPic = (ImageView) convertView.findViewById(R.id.item_imagebucket_img);
				holder.folderName = (TextView) convertView.findViewById(R.id.item_imagebucket_name);
				holder.filecount = (TextView) convertView.findViewById(R.id.item_imagebucket_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewX) convertView.getTag();
			}
			ImageBucket bucket = getItem(position);
			holder.folderName.setText(bucket.bucketName);
			holder.filecount.setText(String.valueOf(bucket.count));
			// The thumbnail is the bucket's first image, so each bucket is expected to hold at
			// least one image.
			L.d("---------------------------bucket.imageList.get(0):"+String.valueOf(bucket.imageList.get(0)));
			ImageLoader.getInstance().displayImage("file://"+bucket.imageList.get(0).imagePath, holder.folderPic, options);
			return convertView;
		}
	}
}
