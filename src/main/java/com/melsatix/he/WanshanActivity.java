/*
 * Shows and edits a family's profile: name, summary, region, community and badge image. init picks
 * the data source from the "laiyuan" extra, either a CreatFamilyResult passed in the Intent or a
 * server fetch whose reply reaches handler and is drawn by setUi. Text rows hand the current value
 * to SingleEditActivity, and a result code of 4 from those screens triggers a refetch. The badge
 * goes from camera or gallery to a 1:1 crop, then to a file under external storage named by the
 * path field, and upload() posts that file on a worker thread and caches the new badge URL in
 * shared preferences.
 */
package com.melsatix.he;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.CreatFamilyResult;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class WanshanActivity extends BaseActivity {
	// 拍照和相册的请求码
	private static final int PHOTO_RESOULT_X = 11;
	/**
	 * Codes 11 and 22 tell camera and gallery returns apart in onActivityResult; the crop uses 33
	 * and the edit screens use 1 to 4, so these values must stay distinct.
	 */
	private static final int PHOTO_RESOULT_CE = 22;
	private static final String IMAGE_UNSPECIFIED = "image/*";// "image/*"
	private Dialog mAlertDialog = null;// 选择拍照还是打开相册
	private Intent intent = null;// 照相有关
	/**
	 * Set in onActivityResult before each save and read later by upload() on its worker thread, so
	 * it must name the saved file before upload() starts.
	 */
	private String path = new String();// 照相路径
	/**
	 * Relative to the external storage root; createFile builds the same folder from its own
	 * literal, so both must change together.
	 */
	private static final String UPLOAD_IMG_SRC = "/jy/upload";
	TextView title_name_tv, family_name_tv, miaoshu_tv, city_tv, xiaoqu_tv;
	CircleImageView touxiang;
	NetConnection conn = NetConnection.getInstanse();
	/**
	 * Holds the "laiyuan" extra: 3 means the data came in the Intent, 4 means fetch it from the
	 * server, and any other value leaves creatFamilyResult null.
	 */
	int flag;

	User user;
	LinearLayout upload_ll, more_ll;
	/**
	 * Public and static so it outlives this instance; setUi writes it and onResume copies it into
	 * city_tv.
	 */
	public static String suozaidi = "";

	@Override
	protected void onResume() {
		super.onResume();
		// The city row starts UserLocationActivity4 without a result callback, so this is the only
		// place the city text is refreshed on return; it relies on init having bound city_tv.
		city_tv.setText(suozaidi);

	}

	@Override
	public void init() {

		flag = getIntent().getIntExtra("laiyuan", 0);
		user = MyApplication.getUser_2();
		setContentView(R.layout.act_wanshan_jiating);
		title_name_tv = (TextView) findViewById(R.id.back_title_name);
		title_name_tv.setText("家庭信息");

		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		findViewById(R.id.act_wanshan_name_rl).setOnClickListener(this);
		findViewById(R.id.act_wanshan_miaoshu_rl).setOnClickListener(this);
		findViewById(R.id.act_wanshan_city_rl).setOnClickListener(this);
		findViewById(R.id.act_wanshan_xiaoqu_rl).setOnClickListener(this);
		findViewById(R.id.act_wanshan_address_rl).setOnClickListener(this);

		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		more_ll = (LinearLayout) findViewById(R.id.more_ll);

		family_name_tv = (TextView) findViewById(R.id.act_wanshan_name);
		miaoshu_tv = (TextView) findViewById(R.id.act_wanshan_miaoshu);
		city_tv = (TextView) findViewById(R.id.act_wanshan_city);
		xiaoqu_tv = (TextView) findViewById(R.id.act_wanshan_xiaoqu);

		touxiang = (CircleImageView) findViewById(R.id.act_wanshan_img);
		touxiang.setOnClickListener(this);

		if (flag == 3) {// 家庭信息随 Intent 传入
			creatFamilyResult = (CreatFamilyResult) getIntent().getExtras()
					.getSerializable("cfr");
			setUi(creatFamilyResult);
		} else if (flag == 4) {// 从服务器加载家庭信息
			// Hidden until the fetch completes; case 1 of handler shows it again.
			more_ll.setVisibility(View.GONE);
			getFamily();
		}
	}

	void getFamily() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		// Requires a non-empty cached family list and always uses its first entry; upload() relies
		// on the same entry.
		parMap.put("family", MyApplication.getAboutMyFamily().getList_my()
				.get(0).getFamilyid());
		getDatas("family.aspx", "profile", parMap, 1, handler,
				CreatFamilyResult.class);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Matches the what-code 1 given to getDatas in getFamily; msg.obj may be null, and
			// then the old values stay on screen but the loading view is still hidden.
			case 1:
				creatFamilyResult = (CreatFamilyResult) msg.obj;
				if (creatFamilyResult != null) {
					setUi(creatFamilyResult);
				}
				upload_ll.setVisibility(View.GONE);
				more_ll.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Stays null until setUi's data arrives; the name, summary and community clicks check it so no
	 * editor opens without data.
	 */
	CreatFamilyResult creatFamilyResult;

	void setUi(CreatFamilyResult creatFamilyResult) {
		family_name_tv.setText(creatFamilyResult.getName());
		miaoshu_tv.setText(creatFamilyResult.getSummary());
		city_tv.setText(creatFamilyResult.getRegion());
		xiaoqu_tv.setText(creatFamilyResult.getCommunity());
		suozaidi = creatFamilyResult.getRegion();
		ImageLoader.getInstance().displayImage(
				creatFamilyResult.getBadge_200(), touxiang);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			WanshanActivity.this.onBackPressed();
			break;
		case R.id.act_wanshan_img:
			showSelectDialog();
			break;
		case R.id.act_wanshan_name_rl:
			if (creatFamilyResult == null) {
				break;
			}
			// Example: tapping the name row sends request code 1 with the current name as
			// "tempStr"; if SingleEditActivity finishes with result code 4, onActivityResult calls
			// getFamily.
			startToActivity(1, SingleEditActivity.class,
					creatFamilyResult.getName());
			break;
		case R.id.act_wanshan_miaoshu_rl:
			if (creatFamilyResult == null) {
				break;
			}
			startToActivity(2, SingleEditActivity.class,
					creatFamilyResult.getSummary());
			break;
		case R.id.act_wanshan_city_rl:
			Intent i_add = new Intent();
			i_add.setClass(this, UserLocationActivity4.class);
			i_add.putExtra("action", 1);
			i_add.putExtra("parent", "0");
			startActivity(i_add);
			break;
		case R.id.act_wanshan_xiaoqu_rl:
			if (creatFamilyResult == null) {
				break;
			}
			startToActivity(4, SingleEditActivity.class,
					creatFamilyResult.getCommunity());
			break;
		case R.id.act_wanshan_address_rl:
			// Passes the current flag and creatFamilyResult, which may be null, and expects no
			// result back.
			Intent intent = new Intent(WanshanActivity.this, JiaTingDiZhi.class);
			intent.putExtra("laiyuan", flag);
			Bundle bundle = new Bundle();
			bundle.putSerializable("cfr", creatFamilyResult);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

	}

	public void showSelectDialog() {
		mAlertDialog = new AlertDialog.Builder(this).create();
		// show() runs before the window's content is replaced, so the custom layout is set on an
		// already created dialog window.
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);

		// The view with id select_ce starts the camera (request 11) and the one with id
		// select_zhao opens the gallery (request 22).
		TextView select_zhao = (TextView) window
				.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window
				.findViewById(R.id.select_zhao);

		select_zhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// 设置拍照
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
					// 设置打开相册
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTO_RESOULT_CE);
					mAlertDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void startToActivity(int flag, Class<?> gClass, String str) {
		Intent intent = new Intent(this, gClass);
		intent.putExtra("laiyuan", flag);
		intent.putExtra("tempStr", str);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cfr", creatFamilyResult);
		intent.putExtras(bundle);
		startActivityForResult(intent, flag);
	}

	private void startToActivity2(int flag, Class<?> gClass) {
		Intent intent = new Intent(this, gClass);
		intent.putExtra("action", flag);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cfr", creatFamilyResult);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 to 4 returning result code 4 refetch the profile; this runs even when
		// data is null.
		if (requestCode == 1 && resultCode == 4) {
			getFamily();
		} else if (requestCode == 2 && resultCode == 4) {
			getFamily();
		} else if (requestCode == 3 && resultCode == 4) {
			getFamily();
		} else if (requestCode == 4 && resultCode == 4) {
			getFamily();
		}

		// A result code of 0 is a cancel; with no data, nothing below can read a bitmap or Uri.
		if (resultCode == 0 || data == null) {
			// 取消或没有返回数据时不处理
		} else {
			if (requestCode == PHOTO_RESOULT_X) {//拍照返回
				path = Environment.getExternalStorageDirectory()
						+ UPLOAD_IMG_SRC + "/addbaby.png";
				createFile();
				// Without an output Uri the camera returns only a small thumbnail under the "data"
				// extra; if it is missing, no crop starts.
				Bitmap myBitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");// 拍照返回的bitmap
				if (myBitmap != null) {
					saveMyBitmap("addbaby", myBitmap);// 将拍照返回的Bitmap存到本地
					// The crop is fed the saved file rather than the bitmap, so the save must
					// finish first.
					this.startPhotoZoom(Uri.fromFile(new File(path)));
				}
			}
			if (requestCode == PHOTO_RESOULT_CE) {//直接相册
				Uri originalUri = data.getData();
				this.startPhotoZoom(originalUri);
			}
			// startPhotoZoom asks for return-data, so the 100x100 crop arrives as a bitmap extra
			// and is written over the same file that upload() sends.
			if (requestCode == 33) {// 裁剪返回
				try {
					path = Environment.getExternalStorageDirectory()
							+ UPLOAD_IMG_SRC + "/addbaby.png";
					createFile();
					Bitmap photo = (Bitmap) data.getExtras().getParcelable(
							"data");
					photo = saveMyBitmap("addbaby", photo);
					// saveMyBitmap signals an unopenable file with null; throwing here sends that
					// case to the toast and skips both display and upload.
					if (photo == null) {
						throw new IOException("image not saved");
					}
					touxiang.setImageBitmap(photo);// photo
					upload();// 拿到图片之后上传
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WanshanActivity.this, "图片保存失败",
							Toast.LENGTH_SHORT).show();
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void upload() {
		upload_ll.setVisibility(View.VISIBLE);
		// The network call runs off the main thread; UI changes go back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("self", user.getUserid());
				map.put("family", MyApplication.getAboutMyFamily().getList_my()
						.get(0).getFamilyid());
				Netable result = conn.connSinglePic("familybadge.ashx",
						"badge", path, map);
				// Only on success is the cached family's first entry given the new badge URL and
				// stored as JSON under "user_family", so a later read of that preference sees the
				// new badge.
				if (result != null && result.getResult().equals("success")) {

					AboutMyFamily myFamily = MyApplication.getAboutMyFamily();
					myFamily.getList_my().get(0)
							.setBadge_200(result.getBadge_200());
					String x;
					try {
						x = JsonUtils.obj2Json(myFamily);
						ISharedPref.getPref(WanshanActivity.this)
								.putStringValue("user_family", x);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 通知刷新ui
					try {
						// Both static references are checked so the refresh is skipped when the
						// main screen is not alive.
						if (MainGroupAcitivity.mga != null && MainGroupAcitivity.lnFragment != null) {
							MainGroupAcitivity.lnFragment.notifyUI();
						}
					} catch (Exception e) {e
							.printStackTrace();
					}

				}
				// Posted whether or not the upload succeeded, so the loading view always goes
				// away.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						upload_ll.setVisibility(View.GONE);
					}
				});
			}

		}).start();
	}

	/**
	 * Built during field initialisation on the thread that creates the activity, so its posts run
	 * on that thread's looper.
	 */
	Handler mHandler = new Handler();

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX
		// outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		// return-data puts the cropped bitmap in the result Intent, which the request-33 branch
		// reads.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		System.out.println("22================");
		startActivityForResult(intent, 33);
	}

	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the file path column of the first row for a media Uri.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// 创建上传图片的文件夹
	private void createFile() {
		String sd = Environment.getExternalStorageDirectory().toString();
		File destDir = new File(sd + "/jy/upload");
		// Without this folder, opening the output stream in saveMyBitmap fails and it returns
		// null.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	/**
	 * This returns the same bitmap it was given, or null when the file cannot be opened.
	 */
	public Bitmap saveMyBitmap(String bitName, Bitmap mBitmap) {
		// 将图片先存到本地
		String sd = Environment.getExternalStorageDirectory().toString();
		FileOutputStream fOut = null;
		File f = new File(sd + UPLOAD_IMG_SRC + "/" + bitName + ".png");
		// Any failure here is ignored; opening the stream on the next step decides whether saving
		// can go on.
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// Writes at full quality; flush and close errors below are only logged, so the bitmap is
		// still returned.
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
}
