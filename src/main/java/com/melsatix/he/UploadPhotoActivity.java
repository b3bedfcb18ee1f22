package com.melsatix.he;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.fragment.LiunianFragment;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.JYService;
import com.melsatix.he.utils.T;
import com.melsatix.he.utils.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 上传照片到家园(可同时发布到流年). "list" 为选中的 ImageItem, 只取 isSelected 的.
 * 上传由 JYService 在后台完成; 等待中的条目先放进 Contants.upPicList 和 Contants.upLNList.
 */
public class UploadPhotoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private EditText uploadToLiuNian_ed;
	private CheckBox upload_toLiunian;
	private GridView upload_gv;
	private UploadAdapter uploadAdapter;
	private TextView upload_tv, quanxian_tv, lo_tv;
	private View saywhat_line, auth_line, act_upload_quanxian_ll;
	/** 可见范围: "0" 自己, "1" 家人, "2" 客人, "3" 公开 */
	private String quanxian = "2";
	private String place = "";
	private boolean placeshow = false;
	private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
	private Dialog mAlertDialog;
	private Uri uri1;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		setContentView(R.layout.act_upload);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic).showImageOnFail(R.drawable.baby_pic)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		((TextView) findViewById(R.id.word_back_title_name)).setText("上传照片");
		findViewById(R.id.word_back_title_back).setOnClickListener(this);
		upload_tv = (TextView) findViewById(R.id.word_back_title_right);
		upload_tv.setOnClickListener(this);
		uploadToLiuNian_ed = (EditText) findViewById(R.id.act_upload_liunian_ed);
		saywhat_line = findViewById(R.id.saywhat_line);
		auth_line = findViewById(R.id.auth_line);
		quanxian_tv = (TextView) findViewById(R.id.chakanquanxian);
		lo_tv = (TextView) findViewById(R.id.lo_tv);
		findViewById(R.id.act_upload_location_ll).setOnClickListener(this);
		act_upload_quanxian_ll = findViewById(R.id.act_upload_quanxian_ll);
		act_upload_quanxian_ll.setOnClickListener(this);
		upload_toLiunian = (CheckBox) findViewById(R.id.act_upload_checkbox);
		upload_toLiunian.setOnCheckedChangeListener(this);
		upload_gv = (GridView) findViewById(R.id.act_upload_gv);
		addSelected((ArrayList<ImageItem>) getIntent().getSerializableExtra("list"));
		uploadAdapter = new UploadAdapter();
		upload_gv.setAdapter(uploadAdapter);
	}

	private void addSelected(ArrayList<ImageItem> items) {
		if (items == null)
			return;
		for (ImageItem item : items) {
			if (item.isSelected)
				imageItemList.add(item);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ImageItem item = new ImageItem();
			item.imagePath = uri1.getPath();
			item.imageId = "0";
			item.thumbnailPath = "";
			item.isSelected = true;
			imageItemList.add(item);
		} else if (resultCode == 12345 && data != null) {
			// 相册继续选择的照片
			addSelected((ArrayList<ImageItem>) data.getExtras().getSerializable("list"));
		} else if (requestCode == 555 && data != null) {
			String result = data.getExtras().getString("result");
			placeshow = !"0".equals(result);
			place = placeshow ? result : "";
			lo_tv.setText(place);
		}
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPress() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("退出此次编辑？")
				.setNegativeButton("取消", null)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						thisFinish();
					}
				}).show();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.word_back_title_back:
			onBackPress();
			break;
		case R.id.word_back_title_right:
			if (imageItemList.size() == 0) {
				T.showShort(this, "请选择照片");
			} else {
				uploadPhotos();
			}
			break;
		case R.id.act_upload_quanxian_ll:
			showAuthDialog();
			break;
		case R.id.act_upload_location_ll:
			Intent intent = new Intent(this, PublishLocationActivity.class);
			intent.putExtra("place", place);
			startActivityForResult(intent, 555);
			break;
		default:
			break;
		}
	}

	/** 可见范围选择框 */
	private void showAuthDialog() {
		UploadHelper.showAuthDialog(this, quanxian_tv, new UploadHelper.OnAuthListener() {
			@Override
			public void onAuth(String code) {
				quanxian = code;
			}
		});
	}

	/** 拍照或从相册继续添加 */
	private void showAddDialog() {
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		TextView camera = (TextView) window.findViewById(R.id.select_ce);
		TextView album = (TextView) window.findViewById(R.id.select_zhao);
		camera.setText("拍照");
		album.setText("从相册选择");
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.cancel();
				uri1 = UploadHelper.takePicture(UploadPhotoActivity.this, 1);
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.cancel();
				UploadHelper.pickFromAlbum(UploadPhotoActivity.this, 12345);
			}
		});
	}

	/**
	 * 组装待上传的家园照片(Netable, action "jypic")和流年动态(LnNetable), 交给 JYService.
	 * 两者用同一个时间串做 id 和 time, JYService 据此标记完成.
	 */
	private void uploadPhotos() {
		String cont = uploadToLiuNian_ed.getText().toString().trim();
		Family family = MyApplication.getAboutMyFamily().getList_my().get(0);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Netable up = new Netable();
		up.setAction("jypic");
		up.setId(time);
		up.setTime(time);
		up.setUserid(MyApplication.getUser_2().getUserid());
		up.setUser_portrait_200(MyApplication.getUser_2().getPortrait_200());
		up.setFamilyid(family.getFamilyid());
		up.setPlace(place);
		up.setPlaceshow(placeshow);
		up.setGx(MyApplication.latitude + "");
		up.setGy(MyApplication.longitude + "");
		up.setAuthority(quanxian);
		up.setIstoln(upload_toLiunian.isChecked());
		ArrayList<Netable> photos = new ArrayList<Netable>();
		ArrayList<LnNetable> lnPhotos = new ArrayList<LnNetable>();
		for (ImageItem item : imageItemList) {
			Netable p = new Netable();
			p.setAction("jypic");
			p.setPhoto(item.imagePath);
			p.setPhoto_small(item.imagePath);
			photos.add(p);
			LnNetable lp = new LnNetable();
			lp.setAction("pic");
			lp.setPhoto_small(item.imagePath);
			lp.setPhoto_big(item.imagePath);
			lp.setPhoto_square("file://" + item.imagePath);
			lnPhotos.add(lp);
		}
		up.setPhoto_list(photos);
		Contants.upPicList.add(0, up);
		Photo_JiaYuanActivity.isOnResumu = true;

		if (upload_toLiunian.isChecked()) {
			up.setCont(cont);
			LnNetable lnUp = new LnNetable();
			lnUp.setId(time);
			lnUp.setTime(time);
			lnUp.setUserid(up.getUserid());
			lnUp.setUser_portrait_200(up.getUser_portrait_200());
			lnUp.setUser_realname(MyApplication.getUser_2().getRealname());
			lnUp.setFamilyid(family.getFamilyid());
			lnUp.setFamily_name(family.getName());
			lnUp.setFamily_badge_200(family.getBadge_200());
			lnUp.setAuthority(quanxian);
			lnUp.setPlace(place);
			lnUp.setPlace_show(placeshow ? "1" : "-1");
			lnUp.setCont(cont);
			lnUp.setPhoto_list(lnPhotos);
			lnUp.setVideo_list(new ArrayList<LnNetable>());
			lnUp.setHeart_list(new ArrayList<LnNetable>());
			lnUp.setReply_list(new ArrayList<LnNetable>());
			Contants.upLNList.add(0, lnUp);
			LiunianFragment.isOnResumu = true;
		}
		Intent intent = new Intent(this, JYService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("up", up);
		intent.putExtras(bundle);
		startService(intent);
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int vis = isChecked ? View.VISIBLE : View.GONE;
		uploadToLiuNian_ed.setVisibility(vis);
		saywhat_line.setVisibility(vis);
		act_upload_quanxian_ll.setVisibility(vis);
		auth_line.setVisibility(vis);
	}

	/** 照片格子, 最后一格是添加 */
	class UploadAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(UploadPhotoActivity.this);

		@Override
		public int getCount() {
			return imageItemList.size() + 1;
		}

		@Override
		public ImageItem getItem(int position) {
			return imageItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_upload_item, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.item_upload_img);
			if (position < imageItemList.size()) {
				imageLoader.displayImage("file://" + getItem(position).imagePath, iv, options);
			} else {
				imageLoader.displayImage("drawable://" + R.drawable.home_upload_jia, iv, options);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == imageItemList.size()) {
						showAddDialog();
					} else {
						new AlertDialog.Builder(UploadPhotoActivity.this).setMessage("不上传这张照片？")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										imageItemList.remove(position);
										notifyDataSetChanged();
									}
								}).show();
					}
				}
			});
			return convertView;
		}
	}
}
