/*
 * Collects a child profile on one form and sends it to the server, either adding a new entry or
 * editing the one the caller passed in. init reads the Netable under the "baby" extra and its
 * action ("add" or anything else), then fills the form. Clicks open selection dialogs, a camera or
 * gallery picker followed by a crop, or EditNameActivity. On submit, sendRequest validates the
 * labels and either uploads the portrait through sendPost, which chains into SendRequest, or calls
 * SendRequest directly. Network calls run on worker threads and post results back through
 * mHandler, while the upload_ll overlay blocks touches until the chain ends.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

public class AddBabyActivity extends Activity implements View.OnClickListener {

	/**
	 * 现拍
	 */
	private static final int PHOTO_RESOULT_X = 1;
	/**
	 * 选相册
	 */
	private static final int PHOTO_RESOULT_CE = 2;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private CircleImageView icon_cv;// 头像

	/**
	 * These are public static, so their values outlive this instance and other classes can reach
	 * them. init resets both to empty strings, or to the baby's names on update, and onResume
	 * copies them back into lm_tv and dm_tv.
	 */
	public static String xm, dm;
	/**
	 * Snapshot of the remaining form labels. sendRequest refreshes it before validation, and
	 * sendPost's callback reuses it when it builds the follow-up request.
	 */
	public String sr, xb, xx;


	/** 左边 */
	private TextView left_tv;
	/** 右边 */
	private TextView right_tv;

	/** 标题 */
	private TextView title_tv;

	/** 上传 */
	private LinearLayout upload_ll;
	private TextView add_tv;
	private RelativeLayout xm_rl;
	private RelativeLayout dm_rl;
	private TextView lm_tv;
	private TextView dm_tv;
	private RelativeLayout xb_ll;
	private TextView xb_tv;
	private RelativeLayout sr_rl;
	private TextView srr_tv;
	private RelativeLayout blood_rl;
	private TextView xx_tv;

	/**
	 * Set in init from NetConnection.getInstanse() and used only from the worker threads in
	 * sendPost and SendRequest.
	 */
	private NetConnection conn;
	private Netable result = new Netable();
	/**
	 * Created while the activity is constructed on the main thread, so runnables that worker
	 * threads post here run on the main thread, where view updates are allowed.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shared by all three selection dialogs. Each show method replaces it, so the listeners
	 * dismiss whichever dialog was built last.
	 */
	private Dialog mAlertDialog = null;
	private Intent intent = null;
	private static final String UPLOAD_IMG_SRC = "/jy/upload";

	/**
	 * Stays empty until a photo is taken or a crop returns. sendRequest reads empty as no new
	 * portrait and uses it to choose between uploading and a plain edit.
	 */
	private String path = new String();

	/**
	 * Last date picker built by onCreateDialog. The sr_rl click checks it so a second picker is
	 * not opened over one already showing.
	 */
	Dialog dialog = null;
	private Calendar c = null;

	/**
	 * Replaced in init by the caller's Netable. Its user and family ids go with every request, and
	 * on update its stored fields are compared with the form to skip unchanged submits.
	 */
	private Netable baby = new Netable();

	/**
	 * Set from baby.getAction() in init. Only "add" means adding; every other value is handled as
	 * an edit.
	 */
	private String action = "";
	/**
	 * Sex code sent to the server: "1" for the 男 label and "2" otherwise, the reverse of how init
	 * turns baby.getSex() into a label.
	 */
	public String xbs = "1";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in init with memory and disk caching and RGB_565 bitmaps, and used to show the
	 * existing portrait on update.
	 */
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, because init looks up every view by id.
		setContentView(R.layout.act_addbaby);
		init();
		setListener();
	}

	/**
	 * 发起网络请求
	 */
	private void sendRequest() {
		// Reads every label, checks them in a fixed order and toasts only the first one missing;
		// the portrait is required only when adding. For example, adding with no photo shows the
		// photo prompt even if every other field is blank.
		xm = lm_tv.getText().toString();
		dm = dm_tv.getText().toString();
		sr = srr_tv.getText().toString();
		xb = xb_tv.getText().toString();
		xx = xx_tv.getText().toString();

		if ("add".equals(action) && path.equals("")) {
			T.showShort(this, "请选择头像");
		} else if (TextUtils.isEmpty(xm)) {
			T.showShort(this, "请输入小名");
		} else if (TextUtils.isEmpty(dm)) {
			T.showShort(this, "请输入大名");
		} else if (TextUtils.isEmpty(sr)) {
			T.showShort(this, "请选择生日");
		} else if (TextUtils.isEmpty(xb)) {
			T.showShort(this, "请选择性别");
		} else if (TextUtils.isEmpty(xx)) {
			T.showShort(this, "请选择血型");
		} else {
			// Shows the touch-blocking overlay. Every failure path in sendPost and every reply in
			// SendRequest hides it again.
			upload_ll.setVisibility(View.VISIBLE);

			// 为sex赋值
			if ("男".equals(xb)) {
				xbs = "1";
			} else {
				xbs = "2";
			}

			// Adding always uploads the portrait first, because baby_add needs the portrait id
			// that the upload returns.
			if ("add".equals(action)) {

				HashMap<String, String> par = new HashMap<String, String>();
				par.put("self", baby.getUserid());
				par.put("family", baby.getFamilyid());
				sendPost("PortraitBaby.ashx", "portrait", path, par);
			} else {
				if (path.equals("")) {
					// An edit with no new photo and no changed field finishes without any network
					// call. xbs is compared rather than xb because baby stores the sex as a code,
					// not a label.
					if (xm.equals(baby.getPetname())
							&& dm.equals(baby.getRealname())
							&& sr.equals(baby.getBirth())
							&& xbs.equals(baby.getSex())
							&& xx.equals(baby.getBlood())) {
						finish();
					} else {
						HashMap<String, String> parMap = new HashMap<String, String>();
						parMap.put("self", baby.getUserid());
						parMap.put("family", baby.getFamilyid());
						parMap.put("petname", xm);
						parMap.put("realname", dm);
						parMap.put("birth", sr);
						parMap.put("sex", xbs);
						parMap.put("blood", xx);
						parMap.put("baby", baby.getBabyid());
						SendRequest("unitbaby.aspx", "baby_edit", parMap);
					}

				} else {
					HashMap<String, String> par = new HashMap<String, String>();
					par.put("self", baby.getUserid());
					par.put("family", baby.getFamilyid());
					par.put("baby", baby.getBabyid());
					sendPost("PortraitBaby.ashx", "portrait", path, par);
				}

			}

		}

	}

	/**
	 * Uploads the file at paths with parMap through connSinglePic on a new thread, then handles
	 * the reply on the main thread. Only "success" chains into SendRequest: baby_add with the
	 * returned portrait id, or baby_edit with the baby id, and the overlay stays up for that step.
	 * Null, "none", "invalid" or any other result hide the overlay and show a toast.
	 */
	private void sendPost(final String urlAct, final String contentBody,
			final String paths, final HashMap<String, String> parMap) {
		new Thread() {
			public void run() {
				super.run();
				final Netable n = conn.connSinglePic(urlAct, contentBody, paths,
						parMap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (n == null) {
							upload_ll.setVisibility(View.GONE);
							T.showShort(AddBabyActivity.this,"网络不给力,请重试");
						} else if ("none".equals(n.getResult())) {
							upload_ll.setVisibility(View.GONE);
							T.showShort(AddBabyActivity.this,"用户不存在");
						} else if ("invalid".equals(n.getResult())) {
							upload_ll.setVisibility(View.GONE);
							T.showShort(AddBabyActivity.this,"数据非法");
						} else if ("success".equals(n.getResult())) {
							// Runs before the follow-up request, so MainGroupAcitivity is
							// refreshed once for the upload and again when SendRequest succeeds.
							MainGroupAcitivity.refreshCM();

							if ("add".equals(action)) {
								HashMap<String, String> parMap = new HashMap<String, String>();
								parMap.put("self", baby.getUserid());
								parMap.put("family", baby.getFamilyid());
								parMap.put("petname", xm);
								parMap.put("realname", dm);
								parMap.put("birth", sr);
								parMap.put("sex", xbs);
								parMap.put("blood", xx);
								parMap.put("portrait", n.getPortraitid());
								SendRequest("unitbaby.aspx", "baby_add", parMap);
							} else {
								HashMap<String, String> parMap = new HashMap<String, String>();
								parMap.put("self", baby.getUserid());
								parMap.put("family", baby.getFamilyid());
								parMap.put("petname", xm);
								parMap.put("realname", dm);
								parMap.put("birth", sr);
								parMap.put("sex", xbs);
								parMap.put("blood", xx);
								parMap.put("baby", baby.getBabyid());
								SendRequest("unitbaby.aspx", "baby_edit",
										parMap);
							}

						} else {
							upload_ll.setVisibility(View.GONE);
							T.showShort(AddBabyActivity.this,"网络不给力,请重试");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Sends a form request through conn.conn on a worker thread and always hides the overlay on
	 * the main thread before reading the reply. On success an add ends with result code 2, and an
	 * edit ends with 22 plus the server's Netable under "bb". A result that matches none of the
	 * checked values only hides the overlay.
	 */
	private void SendRequest(final String acti, final String act,
			final HashMap<String, String> parMap) {
		new Thread() {
			public void run() {
				final Netable n = conn.conn(acti, act, parMap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						upload_ll.setVisibility(View.GONE);
						if (n == null) {
							T.showShort(AddBabyActivity.this,"网络不给力,请重试");
						} else if ("none".equals(n.getResult())) {
							T.showShort(AddBabyActivity.this,"用户不存在");
						} else if ("fail".equals(n.getResult())) {
							T.showShort(AddBabyActivity.this,"网络不给力,请重试");
						} else if ("success".equals(n.getResult())) {
							MainGroupAcitivity.refreshCM();
							if ("add".equals(action)) {
								setResult(2);
								finish();
							} else {
								Intent ii = new Intent();
								Bundle b = new Bundle();
								b.putSerializable("bb", n);
								ii.putExtras(b);
								setResult(22, ii);
								finish();
							}
						}
					}
				});
			}
		}.start();
	}

	private void init() {
		// Precondition: the starting intent must carry a Serializable Netable under "baby". With
		// no extras, getExtras() returns null and this line throws.
		baby = (Netable) getIntent().getExtras().getSerializable("baby");

		action = baby.getAction();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(0).build();

		title_tv = (TextView) findViewById(R.id.title_tv);
		left_tv = (TextView) findViewById(R.id.left_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);

		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		add_tv = (TextView) findViewById(R.id.add_tv);
		icon_cv = (CircleImageView) findViewById(R.id.icon_cv);

		xm_rl = (RelativeLayout) findViewById(R.id.xm_rl);
		dm_rl = (RelativeLayout) findViewById(R.id.dm_rl);
		lm_tv = (TextView) findViewById(R.id.lm_tv);
		dm_tv = (TextView) findViewById(R.id.dm_tv);

		xb_ll = (RelativeLayout) findViewById(R.id.xb_ll);
		xb_tv = (TextView) findViewById(R.id.xb_tv);

		sr_rl = (RelativeLayout) findViewById(R.id.sr_rl);
		srr_tv = (TextView) findViewById(R.id.srr_tv);

		xx_tv = (TextView) findViewById(R.id.xx_tv);
		blood_rl = (RelativeLayout) findViewById(R.id.blood_rl);

		// Reset here because static fields keep the values left by an earlier instance of this
		// activity.
		xm = "";
		dm = "";
		// Only "update" prefills the form. A sex code of "1" shows 男, and any other code shows 女.
		if ("update".equals(action)) {
			imageLoader
					.displayImage(baby.getPortrait_200(), icon_cv, options);
			xm = baby.getPetname();
			dm = baby.getRealname();
			lm_tv.setText(xm);
			dm_tv.setText(dm);
			add_tv.setText("修改头像");
			srr_tv.setText(baby.getBirth());
			if ("1".equals(baby.getSex())) {
				xb_tv.setText("男");
			} else {
				xb_tv.setText("女");
			}
			xx_tv.setText(baby.getBlood());
		}
		conn = NetConnection.getInstanse();

		// Any action other than "add" gets the edit title.
		if ("add".equals(action)) {
			title_tv.setText("添加宝宝");
		} else {
			title_tv.setText("修改宝宝信息");
		}
	}

	@Override
	protected void onResume() {
		// Runs after init on first start and again on each return from EditNameActivity, so the
		// name labels always show the current xm and dm.
		super.onResume();
		lm_tv.setText(xm);
		dm_tv.setText(dm);
	}

	private void setListener() {
		left_tv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		add_tv.setOnClickListener(this);

		xm_rl.setOnClickListener(this);
		dm_rl.setOnClickListener(this);
		xb_ll.setOnClickListener(this);
		sr_rl.setOnClickListener(this);
		blood_rl.setOnClickListener(this);

		// 上传时拦截触摸事件
		upload_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Back goes through the same confirmation as the left button instead of closing at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks before leaving; only the positive button finishes the activity.
	 */
	public void onBackPress() {
		
		new AlertDialog.Builder(this).setTitle("提示")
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
				finish();
			}
		})
		.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_tv:

			showSelectDialog();

			break;

		// Names are edited in EditNameActivity, started without a result request. The "action"
		// extra is 1 for xm and 2 for dm, and the current value goes in as "tempStr".
		case R.id.xm_rl: {
			Intent i = new Intent();
			i.setClass(this, EditNameActivity.class);
			i.putExtra("tempStr", xm);
			i.putExtra("action", 1);
			startActivity(i);
			break;
		}
		case R.id.dm_rl: {
			Intent ii = new Intent();
			ii.setClass(this, EditNameActivity.class);
			ii.putExtra("tempStr", dm);
			ii.putExtra("action", 2);
			startActivity(ii);
			break;
		}
		case R.id.sr_rl:

			// Opens a new picker only when none exists or the last one is closed, so repeated taps
			// do not stack pickers.
			if (dialog != null) {
				if (!dialog.isShowing()) {
					onCreateDialog(0).show();
				}
			} else {
				onCreateDialog(0).show();
			}
			break;

		case R.id.xb_ll:

			showSelectDialog2();

			break;
			
		case R.id.blood_rl:

			showSelectBlood();

			break;
		
		// The right button submits the form; the left button asks before leaving.
		case R.id.right_tv:
			sendRequest();
			break;
		case R.id.left_tv:
			onBackPress();
			break;
		default:
			break;
		}

	}
	/**
	 * Shows a custom-layout dialog with five choices. Each dismisses the dialog and writes its
	 * label into xx_tv, which sendRequest later sends as blood.
	 */
	public void showSelectBlood() {

		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();

		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_babyblood);
		
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);
		TextView ab_tv = (TextView) window.findViewById(R.id.ab_tv);
		TextView o_tv = (TextView) window.findViewById(R.id.o_tv);
		TextView other_tv = (TextView) window.findViewById(R.id.other_tv);

		select_zhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					
					mAlertDialog.dismiss();
					xx_tv.setText("A型");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		select_ce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					
					mAlertDialog.dismiss();
					xx_tv.setText("B型");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ab_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					mAlertDialog.dismiss();
					xx_tv.setText("AB型");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		o_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					mAlertDialog.dismiss();
					xx_tv.setText("O型");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		other_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					mAlertDialog.dismiss();
					xx_tv.setText("其它");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reuses the two-choice layout, relabels its two views 男 and 女, and writes the choice into
	 * xb_tv.
	 */
	public void showSelectDialog2() {

		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();

		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);
		select_zhao.setText("男");
		select_ce.setText("女");

		select_zhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					
					mAlertDialog.dismiss();
					xb_tv.setText("男");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		select_ce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					
					mAlertDialog.dismiss();
					xb_tv.setText("女");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Two-choice dialog: one view starts the camera with request code 1 and the other starts the
	 * gallery picker with code 2. onActivityResult handles both results.
	 */
	public void showSelectDialog() {

		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();

		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);

		select_zhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, PHOTO_RESOULT_X);
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		select_ce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTO_RESOULT_CE);
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Must match the request code that startPhotoZoom passes, which is 3.
		int CROP = 3; // 截图标识

		Log.i("baby", "onActivityResult" + requestCode);

		// Result code 0 is a cancel, so a cancelled camera, gallery or crop leaves path and the
		// portrait unchanged.
		if (resultCode != 0) {

			if (data == null) {
				return;
			}
			// Camera result: the thumbnail bitmap in the "data" extra is written to addbaby.png,
			// and that file's Uri goes to the cropper. path points at the file from this step on.
			if (requestCode == 1) {
				path = Environment.getExternalStorageDirectory()
						+ "/jy/upload/addbaby.png";
				createFile();
				// 拍照压缩
				Bitmap myBitmap = (Bitmap) data.getExtras().getParcelable(
						"data");
				saveMyBitmap("addbaby", myBitmap);
				startPhotoZoom(Uri.fromFile(new File(path)));
			}
			// Gallery result: the picked item's content Uri goes straight to the cropper, and path
			// is not set until the crop returns.
			if (requestCode == 2) {
				Log.i("baby", "选择相册");

				// 创建文件夹
				createFile();

				Log.i("baby", "==相册" + data.getData());
				startPhotoZoom(data.getData());
			}
			// Crop result: the returned bitmap is saved over addbaby.png and shown in icon_cv.
			// path points at that file, so the next submit uploads it.
			if (requestCode == CROP) {
				try {
					Log.i("baby", "=返回数据=1");

					path = Environment.getExternalStorageDirectory()
							+ "/jy/upload/addbaby.png";
					Bitmap photo = (Bitmap) data.getExtras().getParcelable(
							"data");
					Log.i("baby", "=返回数据=2" + photo);
					photo = saveMyBitmap("addbaby", photo);
					Log.i("baby", "=返回数据=3" + photo);

					icon_cv.setImageBitmap(photo);
					Log.i("baby", "=返回数据=5" + photo);
					add_tv.setText("修改头像");
					Log.i("baby", "=返回数据=6" + photo);
				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 裁剪
	 */

	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 100x100 pixels. Through "return-data", it also asks for
		// the bitmap itself in the result's "data" extra, which the request code 3 branch of
		// onActivityResult reads.
		Log.i("baby", "==相册1");
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		Log.i("baby", "==相册2");

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		System.out.println("3");
		startActivityForResult(intent, 3);
		Log.i("baby", "==相册000");
	}

	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Makes sure the upload folder under external storage exists before files are written there.
	 * mkdirs also creates any missing parent folders.
	 */
	private void createFile() {
		Log.i("baby", "=返回数据=2.1");
		String sd = Environment.getExternalStorageDirectory().toString();

		File uploadFile = new File(sd + UPLOAD_IMG_SRC);
		if (!uploadFile.exists()) {
			Log.i("baby", "=返回数据=2.2");
			uploadFile.mkdirs();
		}
	}

	/**
	 * Writes mBitmap to <external storage>/jy/upload/<bitName>.png at quality 100 and returns the
	 * same bitmap so callers can chain it. If the stream cannot be opened, it returns without
	 * writing, and flush or close errors are only printed.
	 */
	public Bitmap saveMyBitmap(String bitName, Bitmap mBitmap) {
		String sd = Environment.getExternalStorageDirectory().toString();
		File f = new File(sd + UPLOAD_IMG_SRC + "/" + bitName + ".png");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return mBitmap;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * Builds a fresh date picker that starts at today's date and cannot be dismissed by back or an
	 * outside tap. The id argument is not used.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		c = Calendar.getInstance();
		dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						// DatePicker months count from 0, so month + 1 is shown, and month and day
						// are padded to two digits. Year 2020, month 1, day 5 gives "2020-02-05",
						// and month 11, day 20 gives "2020-12-20".
						String s = month + "";
						String d = dayOfMonth + "";
						String m = (month + 1) + "";
						if (month < 10 && (month + 1) < 10) {
							m = "0" + (month + 1);
						}
						if (dayOfMonth < 10) {
							d = "0" + dayOfMonth;
						}
						srr_tv.setText(new StringBuilder().append(year)
								.append("-").append(m).append("-").append(d).toString());
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
