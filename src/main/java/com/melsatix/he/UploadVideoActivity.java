/*
 * Screen for reviewing the videos chosen for upload, adding more, and handing the finished upload
 * record to a background service. init copies the selected entries of the incoming "list" extra
 * into imageItemList, which UploadAdapter shows in a grid with a trailing add tile. The add tile
 * opens showSelectDialog2, which starts a recorder or a gallery picker, and onActivityResult
 * appends to or removes from imageItemList by request code. The upload button checks the input,
 * then UploadVideos builds a Netable record (plus an LnNetable copy when the checkbox is on),
 * prepends them to the Contants lists, starts JYService and finishes. imageItemList, quanxian,
 * place and placeshow are the state these steps share.
 */
package com.melsatix.he;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.fragment.LiunianFragment;
import com.melsatix.he.utils.BlbumHelper;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.JYService;
import com.melsatix.he.utils.T;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.vedio.MediaRecorderActivity;
import com.melsatix.he.vitamio.VideoActivity;
import com.melsatix.he.wiew.MGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadVideoActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private EditText uploadToLiuNian_ed;
	private android.widget.CheckBox upload_toLiunian;
	private MGridView upload_gv;
	private UploadAdapter uploadAdapter;
	private TextView upload_tv, back_tv, name_tv, quanxian_tv, lo_tv;
	/**
	 * Visibility code set by showSelectDialog ("0" self, "1" family, "2" guest, "3" open) and sent
	 * as the authority in UploadVideos; the default "2" is the same value the guest option sets.
	 */
	private String quanxian = "2", LiuNian_con;
	/**
	 * Working list of items to upload; the adapter, onActivityResult and UploadVideos all read or
	 * change this one list.
	 */
	private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();;
	private View saywhat_line, auth_line;
	Jiayuan_pic_video_Dialog jiayuan_pic_video_Dialog;
	private Dialog mAlertDialog = null;
	/**
	 * place and placeshow are only changed together, from the location picker result (request
	 * 555).
	 */
	private String place = "";// 地理信息
	private boolean placeshow = false;// 有无展示地点
	private LinearLayout act_upload_quanxian_ll;
	QuanxianDialog quanxianDialog;
	private LocationClient mLocationClient;
	/** 图片加载器 */
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * Full list from the "list" extra; init copies only entries whose isSelected is true.
	 */
	private ArrayList<ImageItem> dataList;
	/** 显示图片配置器 */
	private DisplayImageOptions options;

	/**
	 * Turns a BaseReponse result string into a toast; only "success" also finishes the activity,
	 * and a null message object or an unknown result shows nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseReponse baseReponse = (BaseReponse) msg.obj;
			if (baseReponse != null) {
				if (baseReponse.getResult().equals("success")) {
					T.showLong(UploadVideoActivity.this, "已成功发送申请！");
					finish();
				} else if (baseReponse.getResult().equals("invalid")) {
					T.showLong(UploadVideoActivity.this, "邀请码非法！");
				} else if (baseReponse.getResult().equals("exist")) {
					T.showLong(UploadVideoActivity.this, "已存在！");
				} else if (baseReponse.getResult().equals("fail")) {
					T.showLong(UploadVideoActivity.this, "已发送失败申请！");
				}
			}
		}
	};

	@Override
	public void init() {
		// The caller must supply the "list" extra, since its size() is read below without a null
		// check.
		dataList = (ArrayList<ImageItem>) getIntent().getSerializableExtra(
				"list");
		setContentView(R.layout.act_upload);
		initImageLoader();
		uploadToLiuNian_ed = (EditText) findViewById(R.id.act_upload_liunian_ed);
		saywhat_line = findViewById(R.id.saywhat_line);
		auth_line = findViewById(R.id.auth_line);
		name_tv = (TextView) findViewById(R.id.word_back_title_name);
		back_tv = (TextView) findViewById(R.id.word_back_title_back);
		quanxian_tv = (TextView) findViewById(R.id.chakanquanxian);
		lo_tv = (TextView) findViewById(R.id.lo_tv);
		back_tv.setOnClickListener(this);
		back_tv.setText("取消");
		upload_tv = (TextView) findViewById(R.id.word_back_title_right);
		upload_tv.setOnClickListener(this);
		upload_tv.setText("上传");
		findViewById(R.id.act_upload_location_ll).setOnClickListener(this);
		act_upload_quanxian_ll = (LinearLayout) findViewById(R.id.act_upload_quanxian_ll);
		act_upload_quanxian_ll.setOnClickListener(this);
		upload_toLiunian = (CheckBox) findViewById(R.id.act_upload_checkbox);
		upload_toLiunian.setOnCheckedChangeListener(this);
		name_tv.setText("上传");
		upload_gv = (MGridView) findViewById(R.id.act_upload_gv);
		// The adapter is only created in this branch, so with an empty incoming list the grid gets
		// no adapter and the upload button is disabled. If the list has entries but none selected,
		// the button is enabled and a click reaches the "请选择视频" toast.
		if (dataList.size() != 0) {
			for (int i = 0; i < dataList.size(); i++) {
				ImageItem imageItem = dataList.get(i);
				if (imageItem.isSelected) {
					imageItemList.add(imageItem);
				}
			}
			upload_tv.setEnabled(true);
			uploadAdapter = new UploadAdapter();
			upload_gv.setAdapter(uploadAdapter);
		} else {
			upload_tv.setEnabled(false);
		}
		// Starts location updates so the coordinates read in UploadVideos can be filled in.
		startLocation();
	}

	/**
	 * 定位
	 */
	private void startLocation() {
		// 定位初始化
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		// The client belongs to MyApplication, so it is only configured and started if no earlier
		// screen already started it; a running client keeps its old options. The scan span of 1000
		// * 5 = 5000 ms makes it request locations repeatedly rather than once.
		if (!mLocationClient.isStarted()) {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 设置返回值的坐标类型。
			option.setScanSpan(1000 * 5);// 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			option.setAddrType("all");// 返回的地址信息的内容
			option.setProdName("melsatix");// 设置产品线名称。
			mLocationClient.setLocOption(option);
			// 开启定位
			mLocationClient.start();
			// requestLocation is only called when start() left the client running; otherwise the
			// state is just logged.
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			} else {
				Log.d("LocSDK5", "locClient is null or not started");
			}

		}

	}

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		// One placeholder drawable serves for loading, empty URI and failure. RGB_565 uses 2 bytes
		// per pixel instead of 4, and IN_SAMPLE_INT decodes at an integer subsample, which keeps
		// grid thumbnails small in memory.
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.baby_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.baby_pic)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.baby_pic)
				// 加载前不重置视图
				.resetViewBeforeLoading(false)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The loader is a shared singleton, so resume() re-enables loading in case it was paused
		// elsewhere.
		imageLoader.resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity only closes through the confirm
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPress();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Cancel just closes the dialog; Exit closes it and then calls thisFinish.
	 */
	public void onBackPress() {
		new AlertDialog.Builder(UploadVideoActivity.this).setTitle("提示")
				.setMessage("退出此次编辑？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						thisFinish();
					}
				}).show();
	}

	@Override
	public void onClickEvent(View v) {
		// Ids here are the views given this activity as click listener in init.
		switch (v.getId()) {
		case R.id.word_back_title_back:
			onBackPress();
			break;
		case R.id.word_back_title_right:
			// Guards the case where no item is in the list, including an incoming list with no
			// selected entries.
			if (imageItemList.size() == 0) {
				T.showShort(UploadVideoActivity.this, "请选择视频");
			} else {
				if (upload_toLiunian.isChecked()) {
					// Both parts must hold to block, so empty text alone is allowed: with text ""
					// and one video the test is false and the upload goes on.
					if ((uploadToLiuNian_ed.getText().toString().length() <= 0) && (imageItemList.size() <= 0)) {
						T.showShort(UploadVideoActivity.this, "请添加内容");
						return;
					} else if ("".equals(quanxian)) {
						T.showShort(UploadVideoActivity.this, "请选择可见范围");
						return;
					} else {
						UploadVideos();
					}
				} else{
					// With the checkbox off, neither text nor visibility is checked.
					UploadVideos();
				}
				
			}
			break;
		case R.id.act_upload_quanxian_ll:
			showSelectDialog();
			break;
		case R.id.act_upload_location_ll:
			// Opens the place picker with the current place; its answer comes back to
			// onActivityResult as request 555.
			Intent intent = new Intent();
			intent.setClass(UploadVideoActivity.this,
					PublishLocationActivity.class);
			intent.putExtra("place", place);
			startActivityForResult(intent, 555);
			break;
		default:
			break;
		}
	}

	/**
	 * show() runs before getWindow().setContentView so the dialog has already set up its own
	 * window and the custom layout is not replaced. mAlertDialog is shared with showSelectDialog2,
	 * so each dismiss acts on the most recently opened dialog.
	 */
	public void showSelectDialog() {
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_auth_dialog);
		TextView self = (TextView) window.findViewById(R.id.self);
		TextView family = (TextView) window.findViewById(R.id.family);
		TextView guest = (TextView) window.findViewById(R.id.guest);
		TextView open = (TextView) window.findViewById(R.id.open);

		// Each option sets the label, the matching quanxian code and closes the dialog.
		self.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 自己
					quanxian_tv.setText("自己");
					quanxian = "0";
					mAlertDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		family.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 家人
					quanxian_tv.setText("家人");
					quanxian = "1";
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		guest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 客人
					quanxian_tv.setText("客人");
					quanxian = "2";
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 公开
					quanxian_tv.setText("公开");
					quanxian = "3";
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * System video capture with EXTRA_VIDEO_QUALITY 1 (high quality); the result comes back as
	 * request 3.
	 */
	private void startVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored entirely, including the super call.
		if (data != null) {
			// Result from VideoActivity asking to drop an item. The bound check ignores stale
			// positions: with 3 items, position 2 removes the last one, while position 3 does
			// nothing.
			if (requestCode == 5454 && resultCode == 5454) {
				Bundle bundle = data.getExtras();
				int position = bundle.getInt("position");
				if (position < imageItemList.size()) {
					imageItemList.remove(position);
					uploadAdapter.notifyDataSetChanged();
				}
			}
			// Gallery picker result; selected items are appended to what is already there, so
			// repeated picks pile up and the same video can be added twice. Any result code is
			// accepted.
			if (requestCode == 12345) {
				Bundle bundle = data.getExtras();
				ArrayList<ImageItem> dataList = (ArrayList<ImageItem>) bundle
						.getSerializable("list");
				if(dataList!=null){
				if (dataList != null && dataList.size() > 0) {
					for (int i = 0; i < dataList.size(); i++) {
						ImageItem imageItem = dataList.get(i);
						if (imageItem.isSelected) {
							imageItemList.add(imageItem);
						}
					}
				}
				uploadAdapter.notifyDataSetChanged();
				}
			}
			// Recorder result; builds a new item from the "path" extra, marked as a selected
			// video.
			if (requestCode == 54321 && resultCode == 54321) {
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = "1";
				Bundle bundle = data.getExtras();
				imageItem.imagePath = bundle.getString("path");
				imageItem.isSelected = true;
				imageItem.isVedio = true;
				imageItemList.add(imageItem);
				uploadAdapter.notifyDataSetChanged();
			}
			// Reads the file path from the DATA column of the first row at the returned URI; if
			// there is no row, imagePath is left null.
			if (requestCode == 3) {
				String fileSrc = null;
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				if (cursor != null && cursor.moveToNext()) {
					fileSrc = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
				}
				cursor.close();
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = "1";
				imageItem.imagePath = fileSrc;
				imageItem.isSelected = false;
				imageItem.thumbnailPath = "1";
				imageItemList.add(imageItem);
			}
			// The picker returns "0" to clear the place; any other string becomes the shown place.
			if (requestCode == 555) {
				Bundle bundle = data.getExtras();
				String resultSTR = bundle.getString("result");
				if ("0".equals(resultSTR)) {
					placeshow = false;
					place = "";
					lo_tv.setText("");
				} else {
					placeshow = true;
					place = resultSTR;
					lo_tv.setText(place);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 尝试发送家人视频
	 */
	private void UploadVideos() {
		// familyid comes from the first entry of list_my, so the user must belong to at least one
		// family. time2, to the second, is used as both time and id, so two uploads within the
		// same second share an id.
		LiuNian_con = uploadToLiuNian_ed.getText().toString().trim();
		String time = String.valueOf(System.currentTimeMillis());
		String userid = MyApplication.getUser_2().getUserid();
		String familyid = ((Family) MyApplication.getAboutMyFamily().getList_my().get(0))
				.getFamilyid();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time2 = sdf.format(new Date());
		Netable up = new Netable();
		up.setUser_portrait_200(MyApplication.getUser_2().getPortrait_200());
		up.setFamilyid(familyid);
		up.setTime(time2);
		up.setUserid(MyApplication.getUser_2().getUserid());
		up.setPlace(place);
		up.setPlaceshow(placeshow);
		up.setAction("jyvedio");
		// Latitude goes to gx and longitude to gy, turned into strings by concatenation.
		up.setGx(MyApplication.latitude + "");
		up.setGy(MyApplication.longitude + "");
		up.setId(time2);
		up.setAuthority(quanxian +"");
		// The text is only attached when the checkbox is on; otherwise any typed text is dropped.
		if (upload_toLiunian.isChecked()) {
			up.setIstoln(true);
			up.setCont(uploadToLiuNian_ed.getText().toString());
		} else {
			up.setIstoln(false);
		}
		ArrayList<Netable> nets = new ArrayList<Netable>();
		ArrayList<LnNetable> lnnets = new ArrayList<LnNetable>();
		// Each item becomes a Netable and an LnNetable holding only its file path as img_square;
		// the LnNetable list is used only in the checkbox branch below.
		for (int i = 0; i < imageItemList.size(); i++) {
			LnNetable net_ln = new LnNetable();
			Netable netable = new Netable();
			net_ln.setImg_square(imageItemList.get(i).imagePath);
			netable.setImg_square(imageItemList.get(i).imagePath);
			net_ln.setAction("vedio");
			netable.setAction("jyvedio");
			nets.add(netable);
			lnnets.add(net_ln);
		}
		up.setVideo_list(nets);
		// Inserting at index 0 puts the newest upload first; the static flag is set for
		// Video_JiaYuanActivity to read.
		Video_JiaYuanActivity.isOnResumu = true;
		Contants.upVedioList.add(0, up);

		// Same post as an LnNetable: place_show is "1" or "-1" from placeshow, and the photo,
		// heart and reply lists start empty.
		if (upload_toLiunian.isChecked()) {
			LnNetable lnUp = new LnNetable();
			lnUp.setFamily_badge_200(((Family) MyApplication.getAboutMyFamily()
					.getList_my().get(0)).getBadge_200());
			lnUp.setFamily_name(((Family) MyApplication.getAboutMyFamily().getList_my()
					.get(0)).getName());
			lnUp.setTime(time2);
			lnUp.setUserid(MyApplication.getUser_2().getUserid());
			if (placeshow) {
				lnUp.setPlace_show("1");
			} else {
				lnUp.setPlace_show("-1");
			}
			lnUp.setPlace(place);
			lnUp.setCont(uploadToLiuNian_ed.getText().toString());
			lnUp.setPhoto_list(new ArrayList<>());
			lnUp.setVideo_list(lnnets);
			lnUp.setHeart_list(new ArrayList<>());
			lnUp.setReply_list(new ArrayList<>());
			lnUp.setId(time2);
			Contants.upLNList.add(0, lnUp);
			LiunianFragment.isOnResumu = true;
		}
		// Only up is passed to JYService, under the "up" key; the service is started and the
		// activity finishes right away, so the transfer happens after this screen is gone.
		Intent intent = new Intent(this, JYService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("up", up);
		intent.putExtras(bundle);
		startService(intent);
		finish();

	}

	/**
	 * 拍摄或选取视频的选择框
	 */
	public void showSelectDialog2() {
		// Same window pattern as showSelectDialog. The camera option starts MediaRecorderActivity
		// with "limit" 600000 and "action" "jy", answered as request 54321. The album option
		// builds the list with BlbumHelper and passes it as "video" to VideoGridActivity, answered
		// as request 12345.
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		TextView cameraTv = (TextView) window.findViewById(R.id.select_ce);
		cameraTv.setText("拍摄");
		TextView albumTv = (TextView) window.findViewById(R.id.select_zhao);
		albumTv.setText("从影集选择");
		// 点击拍摄自动启动相机
		cameraTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadVideoActivity.this,
						MediaRecorderActivity.class);
				intent.putExtra("limit", 600000);
				intent.putExtra("action", "jy");
				startActivityForResult(intent, 54321);
				overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
				mAlertDialog.cancel();
			}
		});
		// 点击从相册选择
		albumTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.cancel();
				BlbumHelper blbumHelper = new BlbumHelper(
						UploadVideoActivity.this);
				List<ImageItem> dataSource = blbumHelper
						.buildImagesBucketList();
				Intent intent = new Intent(UploadVideoActivity.this,
						VideoGridActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("action", 2);
				bundle.putSerializable("video", (Serializable) dataSource);
				intent.putExtras(bundle);
				startActivityForResult(intent, 12345);
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Shows or hides the text box, the visibility row and both divider lines together; hidden
		// fields keep their values, and UploadVideos ignores them while unchecked.
		if (isChecked) {
			uploadToLiuNian_ed.setVisibility(View.VISIBLE);
			act_upload_quanxian_ll.setVisibility(View.VISIBLE);
			auth_line.setVisibility(View.VISIBLE);
			saywhat_line.setVisibility(View.VISIBLE);
		} else {
			uploadToLiuNian_ed.setVisibility(View.GONE);
			act_upload_quanxian_ll.setVisibility(View.GONE);
			auth_line.setVisibility(View.GONE);
			saywhat_line.setVisibility(View.GONE);
		}
	}

	// 输入框失去焦点，软键盘隐藏
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down outside the focused EditText the keyboard is hidden before normal
		// dispatch goes on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isShouldHideInput(view, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		// 其他事件先交给窗口分发，未处理时再交给onTouchEvent
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds. The tests are strict: with left 20 and width 100, right is 120, so x = 120 counts as
	 * outside and the keyboard hides.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Has one cell more than there are items, and the last cell is the add tile: 2 items give 3
	 * cells, positions 0 and 1 are videos and 2 is the tile. getItem must not be called with the
	 * tile position.
	 */
	class UploadAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public UploadAdapter() {
			inflater = LayoutInflater.from(UploadVideoActivity.this);
		}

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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells keep whatever img_iv visibility they had last, so each bind sets it
			// again for both kinds of cell.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_upload_item4, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_upload_img);
				holder.img_iv = (ImageView) convertView
						.findViewById(R.id.img_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position < imageItemList.size()) {
				ImageItem imageItem = getItem(position);
				imageLoader.displayImage("file://" + imageItem.imagePath,
						holder.imageView, options);
				if (imageItemList.size() > 0) {
					holder.img_iv.setVisibility(View.VISIBLE);
				}

			} else {// 添加图标
				holder.img_iv.setVisibility(View.GONE);
				imageLoader.displayImage("drawable://" + R.drawable.home_upload_jia,
						holder.imageView, options);
			}
			// The listener is set on every bind because it captures this bind's position.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tile opens the source chooser; a video opens VideoActivity with its
					// position, which comes back as request 5454 to remove that item.
					if (position == imageItemList.size()) {
						showSelectDialog2();

					} else {

						Intent intent = new Intent(UploadVideoActivity.this,
								VideoActivity.class);
						intent.setData(Uri.parse(imageItemList.get(position).imagePath));
						intent.putExtra("displayName", "视频播放");
						intent.putExtra("from", "upvi");
						intent.putExtra("position", position);
						startActivityForResult(intent, 5454);
					}
				}
			});
			return convertView;

		}

	}

	/**
	 * imageView shows the thumbnail or the add icon; img_iv is shown on video cells and hidden on
	 * the add tile.
	 */
	class ViewHolder {
		ImageView imageView;
		ImageView img_iv;
	}

}
