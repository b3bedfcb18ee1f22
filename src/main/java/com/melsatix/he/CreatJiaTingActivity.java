/*
 * Lets the user create a family by choosing a badge image and entering a name. The badge comes
 * from the camera thumbnail or a gallery pick. A crop activity cuts it square to 100x100, and it
 * is saved to a fixed file under external storage whose path is kept in path. Tapping create
 * uploads that file on a worker thread, and the handler then chains the steps on the main thread:
 * badge upload (what 1 or 2), family creation (what 3) and a refresh of the user's family list
 * (what 4). The list is cached in shared preferences and the success screen opened only when that
 * list comes back non-empty.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.CreatFamilyResult;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 创建家庭
 *
 */
public class CreatJiaTingActivity extends BaseActivity implements
		OnDialogClickListener {
	CircleImageView act_creatjt_img;
	EditText creat_name_ed;
	TextView name_tv;
	/**
	 * Badge id returned by the upload; it is written on the worker thread in upload() before
	 * message 1 is sent, then read by creatFaimly() on the main thread.
	 */
	String photo_id;
	/**
	 * Kept from message 3 so that the message 4 branch can pass it on to the success screen.
	 */
	CreatFamilyResult creatFamilyResult;
	Jiayuan_pic_video_Dialog centerDialog;
	User user;
	/**
	 * Request codes for the camera and gallery results; showSelectDialog passes the same values as
	 * the literals 1 and 2, and the crop step uses 3.
	 */
	private static final int PHOTO_RESOULT_X = 1, PHOTO_RESOULT_CE = 2;
	/**
	 * UPLOAD_IMG_SRC is the folder under external storage where the badge file addbaby.png is
	 * written.
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*",
			UPLOAD_IMG_SRC = "/jy/upload";
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	NetConnection conn = NetConnection.getInstanse();
	String creat_name;
	/**
	 * Holds the most recent chooser dialog so its click handlers can dismiss it.
	 */
	private Dialog mAlertDialog = null;
	private Intent intent = null;
	/**
	 * Starts as an empty string, which the create button treats as "no badge yet"; a camera or
	 * crop result sets it to the fixed addbaby.png file.
	 */
	private String path = new String();
	/**
	 * Progress area shown while the upload and creation requests are in flight.
	 */
	LinearLayout upload_ll;

	@Override
	public void init() {
		setContentView(R.layout.act_creatjiating);
		user = MyApplication.getUser_2();
		act_creatjt_img = (CircleImageView) findViewById(R.id.act_creatjt_img);
		upload_ll = (LinearLayout) findViewById(R.id.upload_ll);
		act_creatjt_img.setOnClickListener(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.temp_picc)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.temp_picc)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.temp_picc)
				// 设置图片加载/解码过程中错误时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0)).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		findViewById(R.id.act_creatjt_btn).setOnClickListener(this);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.back_title_name);
		name_tv.setText("创建家庭");
		creat_name_ed = (EditText) findViewById(R.id.act_creatjt_name);

		// Registers this activity with MyApplication, whose exit() is called once creation
		// succeeds.
		MyApplication.addActivity(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			onBackPressed();
			break;
		case R.id.act_creatjt_img:
			showSelectDialog();
			break;
		case R.id.act_creatjt_btn:
			creat_name = creat_name_ed.getText().toString();
			// The name is checked before the badge, so with both missing only the name prompt
			// appears; upload() runs only when both are present.
			if (TextUtils.isEmpty(creat_name)) {
				T.showLong(this, "为家起个名字");
				return;
			}
			if (path == null || "".equals(path)) {
				T.showLong(this,"请上传家庭徽章！");
				return;
			}
			upload();
			break;
		default:
			break;
		}
	}

	public void showSelectDialog() {

		// The custom layout is set on the dialog's window after show(), replacing the default
		// alert content.
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);

		// Starts the camera with request code 1; the result carries only a small thumbnail in the
		// "data" extra, handled in onActivityResult.
		select_zhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Opens the image gallery with request code 2; the picked Uri goes straight to the crop
		// step.
		select_ce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(intent, 2);
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Shows the progress area and uploads the badge file at path with the user id on a background
	 * thread, since network calls cannot run on the main thread. The outcome goes to handler: 1
	 * with photo_id set when the result is "success", 2 for any other result or a null response.
	 */
	private void upload() {
		upload_ll.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("self", user.getUserid());
				Netable result = conn.connSinglePic("familybadge.ashx", "badge",
						path, map);
				if (result != null) {
					if (result.getResult().equals("success")) {
						photo_id = result.getBadgeid();
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	/**
	 * Runs on the main thread and advances the creation flow by message code: 1 and 2 come from
	 * upload(), while 3 and 4 come from the getDatas calls, whose obj is cast here to the parsed
	 * result type.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				creatFaimly();
				break;
			case 2:
				upload_ll.setVisibility(View.GONE);
				T.showLong(CreatJiaTingActivity.this, "创建失败，请重试！");
				break;
			case 3:
				creatFamilyResult = (CreatFamilyResult) msg.obj;
				if (creatFamilyResult != null) {
					// Hiding and then re-showing on "success" keeps the progress visible while the
					// family list is fetched; "exist" and "fail" leave it hidden with a toast, and
					// any other result string just hides it.
					upload_ll.setVisibility(View.GONE);
					if (creatFamilyResult.getResult().equals("success")) {
						upload_ll.setVisibility(View.VISIBLE);
						getUserFamilyInfo();

					} else if (creatFamilyResult.getResult().equals("exist")) {
						T.showLong(CreatJiaTingActivity.this, "家庭已存在！");
					} else if (creatFamilyResult.getResult().equals("fail")) {
						T.showLong(CreatJiaTingActivity.this, "家庭创建失败！");
					}
				} else {
					upload_ll.setVisibility(View.GONE);
					T.showLong(CreatJiaTingActivity.this, "创建失败，请重试！");
				}
				break;
			case 4:
				AboutMyFamily aboutMyFamily = (AboutMyFamily) msg.obj;
					upload_ll.setVisibility(View.GONE);
					// The progress is hidden for every reply; the success screen opens only when
					// the result is "success" and the list has at least one entry, otherwise
					// nothing more happens.
					if (aboutMyFamily != null) {
						if (!aboutMyFamily.getResult().equals("none")) {
							if (aboutMyFamily.getResult().equals("success")) {
								if (aboutMyFamily.getList_my().size() != 0) {
									try {
										// The list is stored as JSON under "user_family" and
										// MyApplication.aboutMyFamily is cleared; a JSON error is
										// only printed, and navigation still proceeds.
										String x = JsonUtils
												.obj2Json(aboutMyFamily);
										ISharedPref.getPref(CreatJiaTingActivity.this).putStringValue("user_family", x);
										MyApplication.aboutMyFamily = null;
									} catch (JSONException e) {
										e.printStackTrace();
									}

									Intent intent = new Intent(
											CreatJiaTingActivity.this,
											CreatSuccessJiaTingActivity.class);
									Bundle bundle = new Bundle();
									// The creation result reaches the success screen under the key
									// "cfr", which CreatSuccessJiaTingActivity reads back.
									bundle.putSerializable("cfr", creatFamilyResult);
									intent.putExtras(bundle);
									startActivity(intent);
									MyApplication.exit();
								}
							}

						}
					}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sends the create request with the user id, the name captured when the button was tapped and
	 * the badge id from the upload; the reply arrives as message 3. A null user stops here with a
	 * toast.
	 */
	private void creatFaimly() {
		if (user != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("self", user.getUserid());
			map.put("name", creat_name);
			map.put("badge", photo_id);
			getDatas("family.aspx", "create", map, 3, handler,
					CreatFamilyResult.class);
		} else {
			T.showLong(CreatJiaTingActivity.this, "出现异常，请退出重新登录！");
		}
	}

	/**
	 * Requests the current user's family list; the reply arrives as message 4.
	 */
	private void getUserFamilyInfo() {
		HashMap<String, String> map = new HashMap<>();
		map.put("self", user.getUserid());
		getDatas("refresh.aspx", "family_list", map, 4, handler,
				AboutMyFamily.class);

	}

	/**
	 * Camera output file Uri, set by photo().
	 */
	Uri uri1;

	@Override
	public void onDialogClick(View view) {
		switch (view.getId()) {

		case R.id.center_dialog_camera:
			photo();
			break;
		case R.id.center_dialog_photo:
			Intent intent1 = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent1, 12);
			break;
		default:

			break;
		}
	}

	/**
	 * Builds a timestamp-named .jpg file under the "nimabi" folder in external storage, creating
	 * the folder first, and asks the camera to write the full-size photo there with request code
	 * 10.
	 */
	private void photo() {

		File picture = new File(Environment.getExternalStorageDirectory()
				+ "/nimabi/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		if (!picture.exists() && !picture.isDirectory()) {
			File f = new File(picture.getParent());
			f.mkdirs();
		}
		uri1 = Uri.fromFile(picture);
		Intent intent3 = new Intent("android.media.action.IMAGE_CAPTURE");
		intent3.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
		startActivityForResult(intent3, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 0) {
			return;
		} else {
			if (data == null) {
				return;
			} else {
				if (requestCode == PHOTO_RESOULT_X) {
					// path is set before the thumbnail check, so it is already non-empty even when
					// no bitmap came back.
					path = Environment.getExternalStorageDirectory()+"/jy/upload/addbaby.png";
					createFile();
					Bitmap myBitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
					if (myBitmap == null) {
						return;
					}
					saveMyBitmap("addbaby", myBitmap);
					startPhotoZoom(Uri.fromFile(new File(path)));
				}
				if (requestCode == PHOTO_RESOULT_CE) {
					// createFile makes sure the upload folder exists before the crop result is
					// saved into it.
					createFile();
					
					startPhotoZoom(data.getData());
				}
				if (requestCode == 3) {
					try {
						path = Environment.getExternalStorageDirectory()+"/jy/upload/addbaby.png";
						Bitmap photo = data.getExtras().getParcelable("data");
						photo = saveMyBitmap("addbaby", photo);
						act_creatjt_img.setImageBitmap(photo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Launches the crop activity with request code 3, a 1:1 aspect and a 100x100 output;
	 * return-data is true, so the cropped bitmap comes back in the "data" extra that case 3 reads.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", (int) 100);
		intent.putExtra("outputY", (int) 100);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		System.out.println("22================");
		startActivityForResult(intent, 3);
	}

	/**
	 * Looks up the file path column for a media Uri, reading it from the first row of the query
	 * result.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Creates the /jy/upload folder under external storage when it is missing, logging the path
	 * and whether mkdirs succeeded.
	 */
	private void createFile() {
		File uploadFile = new File(Environment.getExternalStorageDirectory()
				+ UPLOAD_IMG_SRC);
		L.d("------------------------" + uploadFile.getAbsolutePath());
		L.d("------------------------" + uploadFile.exists());
		if (!uploadFile.exists()) {
			L.d("------------------------" + uploadFile.exists());
			try {
				boolean re = uploadFile.mkdirs();;

				L.d("------------------------" + re);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes mBitmap to bitName + ".png" in the upload folder, compressed as JPEG at quality 100,
	 * and returns the same bitmap. If the stream cannot be opened, the bitmap is returned unsaved;
	 * errors on create, flush and close are ignored or only printed.
	 */
	public Bitmap saveMyBitmap(String bitName, Bitmap mBitmap) {

		String sd = Environment.getExternalStorageDirectory().toString();
		FileOutputStream fOut = null;
		File f = new File(sd + UPLOAD_IMG_SRC + "/" + bitName + ".png");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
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
}
