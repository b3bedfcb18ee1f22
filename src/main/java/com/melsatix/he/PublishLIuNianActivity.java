/*
 * Builds a post from typed text, a visibility code, an optional place and a list of picked photos
 * and videos, then hands them to UploadHelper.publishPost and closes. Tapping the grid's last cell
 * opens a bottom popup. Its buttons come back through onClickEvent, which dismisses it and calls
 * onPopupWindowItemClick to start the camera, album, video or home-album screen. Each result
 * returns in onActivityResult, which appends to imageItemList and refreshes the grid. The place
 * comes from PublishLocationActivity under request code 555, and uri1 survives recreation through
 * the saved instance state so a camera result can still find its file.
 */
package com.melsatix.he;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatix.he.utils.T;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.wiew.MGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Screen for composing a post from text and picked images and videos. The grid and the bottom popup
 * both send their clicks back to this activity.
 */
public class PublishLIuNianActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		LiuNianBottomPopwidow.OnPopupWindowClickListener {
	private EditText publish_con;
	private TextView back_tv, name_tv, upload_tv, lo_tv, quanxian_tv;
	private LiuNianBottomPopwidow liuNianBottomPopwidow;
	private PublishLiuNianAdapter uploadAdapter;
	private MGridView publishLiuNian_gv;
	/**
	 * Shared by the adapter, onItemClick and requestUpload; insertion order is display order, and
	 * its size is also the position of the add cell.
	 */
	private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String LiuNian_con;
	/** 可见范围 ("0" 自己, "1" 家人, "2" 客人, "3" 公开) 和地点 */
	private String quanxian = "2", place = "";
	/**
	 * True only after a real place was picked; it travels with place to publishPost.
	 */
	private boolean placeshow = false;
	/**
	 * Created anew each time the popup is shown; the popup button cases in onClickEvent dismiss
	 * it, so they only run while it exists.
	 */
	private PopupWindow popupWindow;
	/** 拍照存放的位置 */
	private Uri uri1;

	@Override
	public void init() {
		setContentView(R.layout.act_publish_liunian);
		// Must run before the adapter is set, because getView uses imageLoader and options.
		initImageLoader();
		publish_con = (EditText) findViewById(R.id.act_publish_liunian_ed);
		name_tv = (TextView) findViewById(R.id.word_back_title_name);
		back_tv = (TextView) findViewById(R.id.word_back_title_back);
		back_tv.setOnClickListener(this);
		back_tv.setText("取消");
		upload_tv = (TextView) findViewById(R.id.word_back_title_right);
		upload_tv.setOnClickListener(this);
		upload_tv.setText("上传");
		// The location row and the visibility row both route their taps to onClickEvent.
		findViewById(R.id.act_publish_liunian_location_ll).setOnClickListener(
				this);
		findViewById(R.id.act_publish_liunian_quanxian_ll)
				.setOnClickListener(this);
		name_tv.setText("上传");
		lo_tv = (TextView) findViewById(R.id.act_publish_liunian_location_tv);
		quanxian_tv = (TextView) findViewById(R.id.act_publish_liunian_quanxian_con);
		publishLiuNian_gv = (MGridView) findViewById(R.id.act_publish_liunian_gv);
		uploadAdapter = new PublishLiuNianAdapter();
		publishLiuNian_gv.setAdapter(uploadAdapter);
		publishLiuNian_gv.setOnItemClickListener(this);

	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Uses the launcher icon while loading, for an empty URI and on failure; RGB_565 and
		// in-sample scaling keep grid thumbnails light, and results are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.resume();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// Both back controls leave without publishing anything.
		case R.id.back_title_back_ll:
		case R.id.word_back_title_back:
			onBackPressed();

			break;
		case R.id.word_back_title_right:
			// Text is read at tap time so requestUpload sees the latest edit.
			LiuNian_con = publish_con.getText().toString();
			requestUpload();
			break;
		case R.id.act_publish_liunian_location_ll:
			Intent intent = new Intent(this, PublishLocationActivity.class);
			intent.putExtra("place", place);
			// Passes the current place so the picker can show it; 555 is matched in
			// onActivityResult.
			startActivityForResult(intent, 555);
			break;
		case R.id.act_publish_liunian_quanxian_ll:
			// The dialog updates quanxian_tv itself; quanxian keeps its old value until a code is
			// reported.
			UploadHelper.showAuthDialog(this, quanxian_tv, new UploadHelper.OnAuthListener() {
				@Override
				public void onAuth(String code) {
					quanxian = code;
				}
			});
			break;
		case R.id.item_bottom_publish_camera:
		case R.id.item_bottom_publish_video:
		case R.id.item_bottom_publish_phone:
		case R.id.item_bottom_publish_jiayuan:
			// Closes the popup before launching the chosen screen.
			popupWindow.dismiss();
			onPopupWindowItemClick(v);
			break;
		case R.id.item_bottom_publish_cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}

	}

	private void UploadPhotos() {

	}

	/** 没有文字也没有图片时不发布; 否则交给 LNService 发布, 流年列表先显示这一条 */
	private void requestUpload() {
		// Nothing is published only when trimmed text is empty and no media was picked; "   " plus
		// one photo still publishes, with empty text.
		if (LiuNian_con.trim().length() == 0 && imageItemList.size() == 0) {
			T.showShort(this, "请添加内容");
			return;
		}
		UploadHelper.publishPost(this, LiuNian_con.trim(), quanxian, place, placeshow, imageItemList, "", null);
		// Closes right after handing the post over; it does not wait for the upload.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled whenever data is present, whatever the result code. A result of "0" means no
		// location, so placeshow becomes false and the label is cleared; any other string becomes
		// both place and label.
		if (requestCode == 555 && data != null) {
			String result = data.getExtras().getString("result");
			placeshow = !"0".equals(result);
			place = placeshow ? result : "";
			lo_tv.setText(place);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			ImageItem item = new ImageItem();
			item.imagePath = uri1.getPath();
			imageItemList.add(item);
		} else if (requestCode == 54321 && resultCode == 54321) {
			ImageItem item = new ImageItem();
			item.imagePath = data.getStringExtra("path");
			item.isVedio = true;
			imageItemList.add(item);
		} else if (data != null && (resultCode == 12345 || resultCode == 678 || resultCode == 888)) {
			// 手机相册(12345)、影集视频(678): 整个列表, 取选中的; 家园相册(888, 只有选中的)
			for (ImageItem item : (ArrayList<ImageItem>) data.getSerializableExtra("list")) {
				// The OR keeps items already flagged as video flagged; only the 678 list forces
				// the flag on.
				item.isVedio |= resultCode == 678;
				if (resultCode == 888 || item.isSelected)
					imageItemList.add(item);
			}
		}
		// Refreshes after every result, even one no branch matched.
		uploadAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri1", uri1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		uri1 = savedInstanceState.getParcelable("uri1");
	}

	/**
	 * Shows one cell per picked item plus a trailing add cell.
	 */
	class PublishLiuNianAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater
				.from(PublishLIuNianActivity.this);

		@Override
		public int getCount() {
			// For example, 3 items give 4 cells, and position 3 is the add button.
			return imageItemList.size() + 1;

		}

		@Override
		public ImageItem getItem(int position) {
			// Valid only for position < imageItemList.size(); getView checks that before calling
			// it.
			return imageItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused; clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled cells through the ViewHolder tag, so the image is always reloaded
			// below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_upload_item4, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_upload_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position < imageItemList.size()) {
				ImageItem imageItem = getItem(position);
				imageLoader.displayImage(imageItem.isJY ? imageItem.imagePath : "file://" + imageItem.imagePath,
						holder.imageView, options);
			} else {
				// last cell shows the "add" button
				imageLoader.displayImage("drawable://" + R.drawable.home_pic,
						holder.imageView, options);
			}
			// The video badge shows only on media cells flagged as video, and it is reset on
			// recycled cells, including the add cell.
			convertView.findViewById(R.id.img_iv).setVisibility(position < imageItemList.size() && getItem(position).isVedio ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the add cell reacts; tapping a picked item does nothing.
		if (position == imageItemList.size()) {
			showLiuNianBottomPopwidow();
		}

	}

	@Override
	public void onPopupWindowItemClick(View v) {
		switch (v.getId()) {
		case R.id.item_bottom_publish_camera:
			// The returned Uri is kept so the request-code 1 reply can read the photo path.
			uri1 = UploadHelper.takePicture(this, 1);
			break;
		case R.id.item_bottom_publish_phone:
			// onActivityResult picks this list up by result code 12345 and keeps only the selected
			// items.
			UploadHelper.pickFromAlbum(this, 12345);
			break;
		case R.id.item_bottom_publish_video:
			UploadHelper.chooseVideo(this);
			break;
		case R.id.item_bottom_publish_jiayuan:
			// This list is recognized by result code 888, and every returned item is added.
			startActivityForResult(new Intent(this, ImageGridLNActivity.class), 888);
			break;

		default:
			break;
		}

	}

	private void showLiuNianBottomPopwidow() {
		// The popup view is inflated fresh on each show.
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.pop_liunian_bottom, null);
		// These buttons route to this activity's onClickEvent, which hands the picture choices on
		// to onPopupWindowItemClick.
		popupView.findViewById(R.id.item_bottom_publish_camera)
				.setOnClickListener(this);
		popupView.findViewById(R.id.item_bottom_publish_video)
				.setOnClickListener(this);
		popupView.findViewById(R.id.item_bottom_publish_phone)
				.setOnClickListener(this);
		popupView.findViewById(R.id.item_bottom_publish_jiayuan)
				.setOnClickListener(this);
		popupView.findViewById(R.id.item_bottom_publish_cancel)
				.setOnClickListener(this);
		// Full width and content height; focus, a background and outside touch let taps outside or
		// back close it.
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Drops down below the grid.
		popupWindow.showAsDropDown(publishLiuNian_gv);
	}
}
