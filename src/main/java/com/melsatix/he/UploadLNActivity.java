package com.melsatix.he;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.T;
import com.melsatix.he.utils.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 记一条宝宝成长(action 1: 身高体重)或宝宝记事(action 2: 内容, 是否第一次), "baby" 为宝宝id.
 * 保存成功后可同时发布到流年: 动态带 unitid 3/4 与记录id, 由 LNService 上传照片视频并发布.
 * 结束时 setResult(666) 或 setResult(999), 宝宝详情据此刷新.
 */
public class UploadLNActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		LiuNianBottomPopwidow.OnPopupWindowClickListener {
	private int action;
	private String babyid;
	private TextView upload_tv, rq_tv, quanxian_tv, lo_tv;
	private EditText sg_et, tz_et, record_et, uploadToLiuNian_ed;
	private CheckBox check_cb, upload_toLiunian;
	private GridView upload_gv;
	private View saywhat_line, auth_line, act_upload_quanxian_ll, act_upload_location_ll;
	private UploadAdapter uploadAdapter;
	/** 可见范围: "0" 自己, "1" 家人, "2" 客人, "3" 公开 */
	private String quanxian = "2";
	private String place = "";
	private boolean placeshow = false;
	/** 照片和视频, 本地的或家园里已有的(isJY) */
	private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
	private Uri uri1;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Netable result = (Netable) msg.obj;
			upload_tv.setEnabled(true);
			if (result == null) {
				T.showShort(UploadLNActivity.this, "网络不给力!");
			} else if ("success".equals(result.getResult())) {
				if (upload_toLiunian.isChecked()) {
					publish(action == 1 ? result.getGrowid() : result.getRecordid());
				}
				setResult(action == 1 ? 666 : 999);
				finish();
			} else if ("authority".equals(result.getResult())) {
				T.showShort(UploadLNActivity.this, "没有权限");
			} else if ("invalid".equals(result.getResult())) {
				T.showShort(UploadLNActivity.this, "填写的内容不正确");
			} else {
				T.showShort(UploadLNActivity.this, "保存失败");
			}
		}
	};

	@Override
	public void init() {
		setContentView(R.layout.act_uploadbaby);
		action = getIntent().getIntExtra("action", 1);
		babyid = getIntent().getStringExtra("baby");
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic).showImageOnFail(R.drawable.baby_pic)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		((TextView) findViewById(R.id.word_back_title_name)).setText(action == 1 ? "成长记录" : "宝宝记事");
		findViewById(R.id.word_back_title_back).setOnClickListener(this);
		upload_tv = (TextView) findViewById(R.id.word_back_title_right);
		upload_tv.setText("保存");
		upload_tv.setOnClickListener(this);
		rq_tv = (TextView) findViewById(R.id.rq_tv);
		rq_tv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		rq_tv.setOnClickListener(this);
		findViewById(action == 1 ? R.id.grow_ll : R.id.record_ll).setVisibility(View.VISIBLE);
		sg_et = (EditText) findViewById(R.id.sg_et);
		tz_et = (EditText) findViewById(R.id.tz_et);
		record_et = (EditText) findViewById(R.id.record_et);
		check_cb = (CheckBox) findViewById(R.id.check_cb);
		uploadToLiuNian_ed = (EditText) findViewById(R.id.act_upload_liunian_ed);
		saywhat_line = findViewById(R.id.saywhat_line);
		auth_line = findViewById(R.id.auth_line);
		quanxian_tv = (TextView) findViewById(R.id.chakanquanxian);
		lo_tv = (TextView) findViewById(R.id.lo_tv);
		act_upload_location_ll = findViewById(R.id.act_upload_location_ll);
		act_upload_location_ll.setOnClickListener(this);
		act_upload_quanxian_ll = findViewById(R.id.act_upload_quanxian_ll);
		act_upload_quanxian_ll.setOnClickListener(this);
		upload_gv = (GridView) findViewById(R.id.act_upload_gv);
		uploadAdapter = new UploadAdapter();
		upload_gv.setAdapter(uploadAdapter);
		upload_toLiunian = (CheckBox) findViewById(R.id.act_upload_checkbox);
		upload_toLiunian.setOnCheckedChangeListener(this);
		onCheckedChanged(upload_toLiunian, false);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.word_back_title_back:
			finish();
			break;
		case R.id.word_back_title_right:
			save();
			break;
		case R.id.rq_tv:
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					rq_tv.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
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

	/** 先保存记录(unitbaby.aspx grow_add / record_add), 成功后在 handler 里发布流年 */
	private void save() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family", MyApplication.getAboutMyFamily().getList_my().get(0).getFamilyid());
		map.put("baby", babyid);
		map.put("date", rq_tv.getText().toString());
		if (action == 1) {
			String height = sg_et.getText().toString().trim();
			String weight = tz_et.getText().toString().trim();
			if (height.length() == 0 || weight.length() == 0) {
				T.showShort(this, "请填写身高和体重");
				return;
			}
			map.put("height", height);
			map.put("weight", weight);
			sendRequest("unitbaby.aspx", "grow_add", map, 1, handler);
		} else {
			String cont = record_et.getText().toString().trim();
			if (cont.length() == 0) {
				T.showShort(this, "请填写内容");
				return;
			}
			map.put("cont", cont);
			map.put("first", check_cb.isChecked() ? "1" : "0");
			sendRequest("unitbaby.aspx", "record_add", map, 2, handler);
		}
		upload_tv.setEnabled(false);
	}

	/**
	 * 发布到流年(UploadHelper.publishPost, unitid 3/4 带记录id); 同时放进 growMap / recordMap
	 * (宝宝页据此显示"已发布到流年"并能打开详情).
	 */
	private void publish(String unitId) {
		String cont = uploadToLiuNian_ed.getText().toString().trim();
		if (cont.length() == 0) {
			if (action == 1) {
				cont = rq_tv.getText() + " 身高" + sg_et.getText().toString().trim() + "cm, 体重"
						+ tz_et.getText().toString().trim() + "kg";
			} else {
				cont = (check_cb.isChecked() ? "第一次" : "") + record_et.getText().toString().trim();
			}
		}
		LnNetable up = UploadHelper.publishPost(this, cont, quanxian, place, placeshow, imageItemList,
				action == 1 ? "3" : "4", unitId);
		if (action == 1) {
			Contants.growMap.put(unitId, up);
		} else {
			Contants.recordMap.put(unitId, up);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int vis = isChecked ? View.VISIBLE : View.GONE;
		uploadToLiuNian_ed.setVisibility(vis);
		saywhat_line.setVisibility(vis);
		upload_gv.setVisibility(vis);
		act_upload_location_ll.setVisibility(vis);
		act_upload_quanxian_ll.setVisibility(vis);
		auth_line.setVisibility(vis);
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

	@Override
	public void onPopupWindowItemClick(View v) {
		switch (v.getId()) {
		case R.id.item_bottom_publish_camera:
			uri1 = UploadHelper.takePicture(this, 1);
			break;
		case R.id.item_bottom_publish_video:
			UploadHelper.chooseVideo(this);
			break;
		case R.id.item_bottom_publish_phone:
			UploadHelper.pickFromAlbum(this, 12345);
			break;
		case R.id.item_bottom_publish_jiayuan:
			startActivityForResult(new Intent(this, ImageGridLNActivity.class), 888);
			break;
		default:
			break;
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
			item.isSelected = true;
			imageItemList.add(item);
		} else if (requestCode == 54321 && resultCode == 54321 && data != null) {
			ImageItem item = new ImageItem();
			item.imageId = "1";
			item.imagePath = data.getExtras().getString("path");
			item.isSelected = true;
			item.isVedio = true;
			imageItemList.add(item);
		} else if (data != null && data.getExtras() != null
				&& (resultCode == 12345 || resultCode == 678 || resultCode == 888)) {
			// 相册照片(12345)、影集视频(678)、家园照片视频(888)
			ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getExtras().getSerializable("list");
			if (list != null) {
				for (ImageItem item : list) {
					if (resultCode == 888 || item.isSelected) {
						if (resultCode == 678)
							item.isVedio = true;
						imageItemList.add(item);
					}
				}
			}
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

	/** 照片视频格子, 最后一格是添加 */
	class UploadAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(UploadLNActivity.this);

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
				convertView = inflater.inflate(R.layout.item_upload_item4, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.item_upload_img);
			ImageView img_iv = (ImageView) convertView.findViewById(R.id.img_iv);
			if (position < imageItemList.size()) {
				ImageItem item = getItem(position);
				String path = item.imagePath == null ? "" : item.imagePath;
				imageLoader.displayImage(item.isJY || path.startsWith("http") ? path : "file://" + path, iv, options);
				img_iv.setVisibility(item.isVedio ? View.VISIBLE : View.GONE);
			} else {
				img_iv.setVisibility(View.GONE);
				imageLoader.displayImage("drawable://" + R.drawable.home_upload_jia, iv, options);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == imageItemList.size()) {
						LiuNianBottomPopwidow pop = new LiuNianBottomPopwidow(UploadLNActivity.this);
						pop.setListener(UploadLNActivity.this);
						pop.showAtLocation(upload_gv, Gravity.BOTTOM, 0, 0);
					} else {
						new AlertDialog.Builder(UploadLNActivity.this).setMessage("不发布这一项？")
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
