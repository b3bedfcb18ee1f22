/*
 * Shows a family home page with a tappable cover image and a row of menu entries, one of which is
 * the baby page. A background request asks the server for the family's units; whether a "baby"
 * unit exists is saved in shared preferences and in the static Contants.BBVisible, and onResume
 * reapplies that flag. Tapping the cover opens a camera-or-gallery dialog; request codes chain 1
 * or 2 into a square crop (3), whose output file is then uploaded. After a successful upload the
 * cached family JSON is rewritten, the cover reloads from the new URL and another fragment is
 * notified.
 */
package com.melsatix.he.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.BabyActivity;
import com.melsatix.he.JYSetActivity;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.Photo_JiaYuanActivity;
import com.melsatix.he.R;
import com.melsatix.he.Video_JiaYuanActivity;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;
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

public class JiaYuanFragment extends BaseFragment {
	/**
	 * Set once in onAttach and used as the context for the photo and video intents.
	 */
	private MainGroupAcitivity mainAcitivity;
	private RelativeLayout body_rl;
	private TextView one_tv, two_tv, three_tv, four_tv, five_tv, six_tv;
	private LinearLayout upload_ll;
	private ImageView jiayuan_top_bg;
	private NetConnection conn;
	private ImageLoader imageLoader;
	private Intent intent = null;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private Dialog mAlertDialog = null;
	/**
	 * Target file for the camera bitmap; reassigned in onActivityResult before saveMyBitmap reads
	 * it.
	 */
	private String path = new String();
	/**
	 * Binds to the looper of the thread that constructs the fragment; worker threads post UI work
	 * through it.
	 */
	private Handler mHandler = new Handler();
	Uri imageUri;
	/**
	 * Shared between the request thread, which writes it, and the posted runnable, which reads it;
	 * each sendRequest overwrites it.
	 */
	private Netable result = new Netable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_jiayuan, null);
		// init must run first because setListener and the request callback use the views it looks
		// up.
		init(v);
		setListener();
		sendRequest();
		return v;
	}

	/**
	 * Fetches the unit list on a new thread, then handles the reply on mHandler; a null reply
	 * schedules a full retry, so this can repeat every 3 seconds until an answer arrives or the
	 * fragment detaches.
	 */
	private void sendRequest() {
		new Thread() {
			public void run() {
				super.run();

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("self", MyApplication.getUser_2().getUserid());
				// Always uses the first family in the list; an empty list throws here on the
				// worker thread.
				map.put("family", MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());

				result = conn.conn("unit.aspx", "list", map);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A null result means no answer came back, and the whole request is sent
						// again 3 seconds later while the page is attached.
						if (result == null) {
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (getActivity() != null) {
										sendRequest();
									}
								}
							}, 3000);
						} else if ("invalid".equals(result.getResult())) {
							T.showShort(getActivity(), "数据非法");
						} else if ("success".equals(result.getResult())) {
							// A success with an empty list writes nothing, so the previously
							// stored hisbaby value decides below.
							if (result.getList().size() > 0) {
								ISharedPref is = ISharedPref
										.getPref(getActivity());
								is.putBooleanValue("hisbaby", false);
								Contants.BBVisible = 2;
								// The first unit named "baby" ends the scan; for units [photo,
								// baby] the match at i=1 sets BBVisible to 1 and hisbaby to true.
								for (int i = 0; i < result.getList().size(); i++) {
									if (result.getList().get(i).getUnit()
											.equals("baby")) {
										Contants.BBVisible = 1;
										is.putBooleanValue("hisbaby", true);
										break;
									}
								}
							}

						} else if ("none".equals(result.getResult())) {
							ISharedPref.getPref(getActivity())
									.putBooleanValue("hisbaby", false);
							Contants.BBVisible = 2;
						}
						// This runs for every branch, including null and invalid replies, so the
						// value stored by an earlier session decides visibility until a usable
						// reply arrives.
						boolean hisbaby = ISharedPref.getPref(getActivity())
								.getBoolean("hisbaby", false);
						if (hisbaby) {// 有宝宝，加入宝宝管理成员
							Contants.BBVisible = 1;
							setBBvisible(View.VISIBLE);
						} else {// 没有宝宝
							Contants.BBVisible = 2;
							setBBvisible(View.INVISIBLE);
						}

						// The overlay is removed after the first reply is handled, whether or not
						// it succeeded; until then it swallows touches meant for the body.
						upload_ll.setVisibility(View.GONE);
						body_rl.setVisibility(View.VISIBLE);
						jiayuan_top_bg.setVisibility(View.VISIBLE);
					}
				});
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	private void init(View view) {
		conn = NetConnection.getInstanse();
		imageLoader = ImageLoader.getInstance();
		// Placeholder jy_temp covers loading, empty URL and failure; imageScaleType is set twice
		// and the builder keeps the second, IN_SAMPLE_INT, and a fade of 0 ms means no visible
		// fade.
		options = new DisplayImageOptions.Builder()

		.showImageOnLoading(R.drawable.jy_temp)

		.showImageForEmptyUri(R.drawable.jy_temp)

		.showImageOnFail(R.drawable.jy_temp)

		.imageScaleType(ImageScaleType.EXACTLY)

		.resetViewBeforeLoading(false)

		. cacheInMemory(true)

		.displayer(new FadeInBitmapDisplayer(0))

		.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)

		.bitmapConfig(Bitmap.Config.RGB_565)

		.build();
		// Has no placeholders and does not reset the view, so after an upload the locally decoded
		// crop stays shown until the new cover finishes loading.
		options2 = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.resetViewBeforeLoading(false)
		. cacheInMemory(true)
		.displayer(new FadeInBitmapDisplayer(0))
		.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		

		jiayuan_top_bg = (ImageView) view.findViewById(R.id.jiayuan_top_bg);

		// Fixes the header at 180 dp converted to pixels, with full width.
		int mHeaderHeight = Cutils.dip2px(getActivity(), 180);
		ViewGroup.LayoutParams lp = jiayuan_top_bg.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = mHeaderHeight;
		jiayuan_top_bg.setLayoutParams(lp);

		one_tv = (TextView) view.findViewById(R.id.one_tv);
		two_tv = (TextView) view.findViewById(R.id.two_tv);
		three_tv = (TextView) view.findViewById(R.id.three_tv);
		four_tv = (TextView) view.findViewById(R.id.four_tv);
		five_tv = (TextView) view.findViewById(R.id.five_tv);
		six_tv = (TextView) view.findViewById(R.id.six_tv);

		upload_ll = (LinearLayout) view.findViewById(R.id.upload_ll);
		body_rl = (RelativeLayout) view.findViewById(R.id.body_rl);

		// Loads the first family's 800-size cover URL.
		String url = MyApplication.getAboutMyFamily().getList_my().get(0).getCover_800();
		imageLoader.displayImage(url, jiayuan_top_bg, options);
	}

	private void setListener() {
		jiayuan_top_bg.setOnClickListener(this);
		one_tv.setOnClickListener(this);
		two_tv.setOnClickListener(this);
		three_tv.setOnClickListener(this);
		four_tv.setOnClickListener(this);
		five_tv.setOnClickListener(this);
		six_tv.setOnClickListener(this);

		// Returning true consumes every touch on upload_ll, blocking the views beneath it while it
		// is visible.
		upload_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Reapplies the static flag, so a value changed while this page was off screen takes effect on
	 * return.
	 */
	public void onResume() {
		super.onResume();

		if (Contants.BBVisible == 1) {// 有宝宝，加入宝宝管理成员
			setBBvisible(View.VISIBLE);
		} else {// 没有宝宝
			setBBvisible(View.INVISIBLE);
		}
	}

	/**
	 * Only three_tv, the baby entry, is toggled; INVISIBLE keeps its space in the layout.
	 */
	public void setBBvisible(int v) {
		three_tv.setVisibility(v);
	}

	@Override
	public void onClickEvent(View v) {
		// four_tv and five_tv are registered for clicks but have no case, so taps on them do
		// nothing here.
		switch (v.getId()) {
		case R.id.jiayuan_top_bg:
			showSelectDialog();
			break;
		case R.id.one_tv:

			startActivity(new Intent(mainAcitivity,
					Photo_JiaYuanActivity.class));
			break;
		case R.id.two_tv:
			startActivity(new Intent(mainAcitivity,
					Video_JiaYuanActivity.class));
			break;
		case R.id.three_tv:
			startActivity(new Intent(getActivity(), BabyActivity.class));
			break;
		case R.id.six_tv:
			startActivity(new Intent(getActivity(), JYSetActivity.class));
			break;
		}
	}

	public void showSelectDialog() {

		mAlertDialog = new AlertDialog.Builder(getActivity()).create();

		// The custom content is set after show(), once the dialog's window has been built.
		mAlertDialog.show();

		Window window = mAlertDialog.getWindow();

		window.setContentView(R.layout.self_select_dialog);

		// The view with id select_ce starts the camera (request 1); the one with id select_zhao,
		// below, opens the gallery (request 2).
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);

		select_zhao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);
					// Dismissed only after the launch succeeds; if starting the activity throws,
					// the dialog stays open.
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
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 调用图片库
					startActivityForResult(intent, 2);
					mAlertDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without an intent stop the chain at any step, including a
		// crop that returns no intent.
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		if (data == null)
			return;
		if (requestCode == 1) {
			L.d("xxxxxxxxxxxxxxxxxxxxxxx");
			path = Environment.getExternalStorageDirectory() + Contants.forder
					+ Contants.upload + "/jyhome.jpg";
			createFile();
			// With no output URI given, the camera returns its picture as the "data" extra; a
			// missing extra ends the flow here.
			Bitmap myBitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
			if (myBitmap == null)
				return;
			saveMyBitmap(myBitmap);
			// The crop reads the file just written to path.
			startPhotoZoom(Uri.fromFile(new File(path)));
		}
		if (requestCode == 2) {
			// Makes sure the upload directory exists so the crop can write jyhome2.jpg there.
			createFile();
			startPhotoZoom(data.getData());
		}
		if (requestCode == 3) {
			try {
				path = Environment.getExternalStorageDirectory()
						+ Contants.forder + Contants.upload + "/jyhome.jpg";
				createFile();
				// The crop wrote jyhome2.jpg (return-data is false), so the result is read from
				// that file rather than from the intent.
				Bitmap bmp = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ Contants.forder
						+ Contants.upload
						+ "/jyhome2.jpg");

				// The upload reads the same file on its own thread, while the decoded bitmap is
				// shown at once.
				upload();
				jiayuan_top_bg.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks for a 1:1 crop scaled to 100x100, saved as JPEG to jyhome2.jpg, and delivered as
	 * request code 3.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ Contants.forder + Contants.upload + "/jyhome2.jpg")));
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 3);
	}

	/**
	 * Resolves a content URI to the DATA column of its first row; an absent column throws from
	 * getColumnIndexOrThrow.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Creates the upload directory and any missing parents; an existing directory is left as is.
	 */
	private void createFile() {
		File uploadFile = new File(Environment.getExternalStorageDirectory()
				+ Contants.forder + Contants.upload);
		if (!uploadFile.exists()) {
			uploadFile.mkdirs();
		}
	}

	/**
	 * Writes the bitmap to path as a JPEG and returns the same bitmap whether or not the write
	 * succeeded; a failed createNewFile is ignored because opening the stream creates the file
	 * anyway.
	 */
	public Bitmap saveMyBitmap(Bitmap mBitmap) {
		Environment.getExternalStorageDirectory().getAbsolutePath();
		FileOutputStream fOut = null;
		File f = new File(path);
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
		// Quality 100 is the highest JPEG setting and the largest file.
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
	 * Posts jyhome2.jpg with the user and first-family ids; only a "success" reply updates the
	 * first family's cover and cover_800, stores the whole family object as JSON under
	 * "user_family", and schedules the UI refresh. A null or other reply does nothing and is not
	 * retried.
	 */
	private void upload() {
		new Thread() {
			public void run() {
				super.run();
				HashMap<String, String> par = new HashMap<String, String>();
				par.put("self", MyApplication.getUser_2().getUserid());
				par.put("family", MyApplication.getAboutMyFamily().getList_my().get(0)
						.getFamilyid());
				// Returns the new cover URLs in its reply; the UI reloads from cover_800.
				final Netable re = conn.connSinglePic("familycover.ashx",
						"cover", Environment.getExternalStorageDirectory()
								+ Contants.forder + Contants.upload
								+ "/jyhome2.jpg", par);
				if (re != null) {
					if ("success".equals(re.getResult())) {
						L.d("upload success");
						AboutMyFamily aboutMyFamily = MyApplication.getAboutMyFamily();
						aboutMyFamily.getList_my().get(0)
								.setCover_800(re.getCover_800());
						aboutMyFamily.getList_my().get(0)
								.setCover(re.getCover());
						try {
							String x = JsonUtils.obj2Json(aboutMyFamily);
							ISharedPref.getPref(getActivity()).putStringValue(
									"user_family", x);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									L.d("download start");
									imageLoader.displayImage(
											re.getCover_800(), jiayuan_top_bg,
											options2);
									try {
										// Both static references are checked before notifyUI, and
										// any exception it throws is logged.
										if (MainGroupAcitivity.mga != null) {
											if (MainGroupAcitivity.lnFragment != null) {
												MainGroupAcitivity.lnFragment
														.notifyUI();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainGroupAcitivity or the cast throws; later attaches keep the first
		// activity.
		if (mainAcitivity == null)
			mainAcitivity = (MainGroupAcitivity) activity;

	}
}
