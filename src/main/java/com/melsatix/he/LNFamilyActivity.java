/*
 * Shows the post list for one family, taken from the intent's LnNetable, with a header that can
 * open family details or start a camera or gallery upload. onCreate reads the family's cached JSON
 * from the local DB on a worker thread and posts execHandler(1) to the main thread; that call
 * fills the list and then starts sendRequest for page 1, whose result is handled by
 * execHandler(2). The threads share result, pag_price, isDone, isPaging_price and mList.
 * Pull-to-refresh and footer paging start a request only while isDone is true, and they clear it
 * first.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.adapter.LNjtAdapter;
import com.melsatix.he.dao.JiaYuan_PhotoDao;
import com.melsatix.he.dao.Photo_listDao;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.AlbumHelper;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.T;
import com.melsatix.he.utils.bean.ImageBucket;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.wiew.FamilyFooterListView;
import com.melsatix.he.wiew.JIAYUANPullFamilyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LNFamilyActivity extends Activity implements View.OnClickListener {
	public static boolean isOnResumu = false;

	private LinearLayout back_ll;
	private FamilyFooterListView more_lv;
	private LNjtAdapter adapter;
	/**
	 * Footer row. A bottom padding of minus headContentHeight collapses it, and zero padding shows
	 * it as the "load more" indicator.
	 */
	private View loadMoreView_price = null;
	private boolean isLoadMore = false;
	private boolean isRefresh = false;
	private Jiayuan_pic_video_Dialog centerDialog;
	private ProgressBar title_pro, center_progress;
	private Dialog mAlertDialog = null;
	private ImageView header_bg;
	private TextView title_tv;
	private ImageView header_upload;
	/**
	 * Whether another page may be requested. A network page sets it true only when that page holds
	 * exactly 20 items.
	 */
	private boolean isPaging_price = true;
	/**
	 * True when no network request is running. It is cleared before each request and set again by
	 * execHandler(2) or by the failure branch of sendRequest.
	 */
	private boolean isDone = false;
	/**
	 * 1-based page number, sent as the "page" parameter.
	 */
	private int pag_price = 1;
	private String dbJson = "";
	public View headerline;
	private ArrayList<LnNetable> mList = new ArrayList<LnNetable>();
	private ArrayList<LnNetable> tempList = new ArrayList<LnNetable>();
	private Handler mHandler = new Handler();
	/**
	 * Written by the worker threads and read by execHandler on the main thread.
	 */
	private LnNetable result = new LnNetable();
	private LnNetable ln = new LnNetable();
	private String fid = "";
	private NetConnection conn;
	private int headContentHeight;

	private DBOperate dbconn;
	private ImageLoader imageLoader;
	private DisplayImageOptions options, options2;
	private Photo_listDao photo_listDao;
	private JiaYuan_PhotoDao jiaYuan_PhotoDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_family);
		// Restoring the camera output URI lets onActivityResult still find the photo if the
		// activity was recreated while the camera was open.
		if (savedInstanceState != null) {
			uri1 = savedInstanceState.getParcelable("uri1");
		}

		// init sets dbconn and fid, so it must run before sendRequestDB uses them.
		init();

		setListener();

		sendRequestDB();

	}

	private void sendRequestDB() {
		new Thread() {
			public void run() {
				super.run();
				// A null from the cache lookup reaches execHandler(1) as the "no data" case, which
				// hides the footer.
				result = dbconn.queryjtln(fid);
				if (result != null)
					dbJson = result.getJson();
				// the list is changed on the main thread only, where the ListView reads it
				mHandler.post(new Runnable() {
					public void run() {
						execHandler(1);
					}
				});
			}
		}.start();
	}

	private void sendRequest() {
		new Thread() {
			public void run() {
				super.run();
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", MyApplication.getUser_2().getUserid());
				parMap.put("family", fid);
				parMap.put("page", pag_price + "");
				// The page size of 20 must match the 20 checks in execHandler and in the paging
				// listener.
				parMap.put("size", "20");
				result = conn.connLN("post.aspx", "list", parMap);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						title_pro.setVisibility(View.GONE);
					}
				});
				// Only "success" and "none" reach execHandler. Any other outcome steps the page
				// counter back and sets isDone back to true, so refresh and paging can run again.
				if (result != null
						&& ("success".equals(result.getResult()) || "none"
								.equals(result.getResult()))) {
					// Only page 1 is written to the DB cache, so the cache holds the top of the
					// list that the next onCreate shows first.
					if (pag_price == 1) {
						dbconn.insertjtlnList(result.getJson(), fid);
					}
					// the list is changed on the main thread only, where the ListView reads it
					mHandler.post(new Runnable() {
						public void run() {
							execHandler(2);
						}
					});

				} else {
					// Stepping back means the next paging attempt asks for the same page again.
					// For example, if page 3 fails, pag_price returns to 2 and the next scroll
					// requests 3.
					if (pag_price != 1) {
						pag_price--;
					}
					isDone = true;
				}
			}
		}.start();
	}

	/**
	 * conn 1 means the data came from the DB cache and conn 2 means it came from the network. Runs on
	 * the main thread; the view changes are posted after the lists are filled.
	 */
	private void execHandler(final int conn) {
		tempList.clear();
		if (result != null && "success".equals(result.getResult())) {
			// Page 1 replaces the list and later pages append to it. For example, a second page of
			// 20 grows mList from 20 to 40.
			if (pag_price == 1)
				mList.clear();
			tempList = result.getList();
			mList.addAll((ArrayList<LnNetable>) tempList.clone());
		} else if (result != null && "none".equals(result.getResult())
				&& pag_price == 1 && conn == 2) {
			mList.clear();
		}

		// View updates are posted again, so they run after the list changes made above.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (result == null) {

					// A failed network call keeps paging enabled and steps the page back so
					// scrolling can retry. A cache miss (conn 1) just hides the footer.
					if (conn == 2) {
						T.showLong(LNFamilyActivity.this, "网络不给力!");
						isPaging_price = true;
						if (pag_price != 1) {
							pag_price--;
						}
					} else {
						loadMoreView_price.setPadding(0, 0, 0,
								headContentHeight * -1);
						more_lv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
						isPaging_price = false;
						adapter.notifyDataSetChanged();
					}

				} else {
					if ("none".equals(result.getResult())) {
						headerline.setVisibility(View.GONE);
						more_lv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
						loadMoreView_price.setPadding(0, 0, 0,
								headContentHeight * -1);
						isPaging_price = false;
						adapter.notifyDataSetChanged();
					} else if ("success".equals(result.getResult())) {
						headerline.setVisibility(View.VISIBLE);
						// Cached data never enables paging; the network pass that follows decides
						// whether more pages exist.
						if (conn == 1) {
							loadMoreView_price.setPadding(0, 0, 0,
									headContentHeight * -1);
							isPaging_price = false;
						}
						// A network page shorter than 20 is the last one. For example, 13 items
						// hide the footer and stop paging.
						if (conn == 2 && tempList.size() != 20) {
							loadMoreView_price.setPadding(0, 0, 0,
									headContentHeight * -1);
							isPaging_price = false;
						}
						if (conn == 2 && tempList.size() == 20) {
							loadMoreView_price.setPadding(0, 0, 0,
									headContentHeight * 0);
							isPaging_price = true;
						}

						center_progress.setVisibility(View.GONE);
						more_lv.setVisibility(View.GONE);

						adapter.notifyDataSetChanged();
						more_lv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
					} else {
						// Any other result string is shown to the user as a toast.
						T.showLong(LNFamilyActivity.this,
								result.getResult());
					}

				}
				// After the cache has been shown, a network load of page 1 starts. Clearing isDone
				// blocks refresh and paging until it completes.
				if (conn == 1) {
					isDone = false;
					isPaging_price = true;
					sendRequest();
				}
				if (conn == 2) {
					isDone = true;
				}
			}
		});
	}

	public void init() {
		conn = NetConnection.getInstanse();
		dbconn = DBOperate.getInstance(this);
		imageLoader = ImageLoader.getInstance();
		// The intent must carry a Serializable LnNetable under "ln". Without extras, getExtras
		// returns null and this line throws.
		ln = (LnNetable) getIntent().getExtras().getSerializable("ln");
		fid = ln.getFamilyid();
		title_pro = (ProgressBar) findViewById(R.id.title_pro);
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.temp_picc)
				.showImageForEmptyUri(R.drawable.temp_picc)
				.showImageOnFail(R.drawable.temp_picc)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0)).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageOnLoading(R.drawable.baby_pic) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.baby_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.baby_pic)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
				.build();
		back_ll = (LinearLayout) findViewById(R.id.back_title_back_ll);
		title_tv = (TextView) findViewById(R.id.back_title_name);
		String fname = ln.getFamily_name();
		// The rename is shown when it is non-empty; otherwise the family name is shown.
		if (ln.getFamily_rename() == null || "".equals(ln.getFamily_rename())) {
			fname = ln.getFamily_name();
		} else {
			fname = ln.getFamily_rename();
		}
		title_tv.setText(fname);
		more_lv = (FamilyFooterListView) findViewById(R.id.jiayuan_photo_lv);
		more_lv.setOnRefreshListener(new JIAYUANPullFamilyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh is ignored while a request is running. Resetting to page 1 makes
				// execHandler replace mList instead of appending.
				if (isDone) {
					title_pro.setVisibility(View.VISIBLE);
					isDone = false;
					pag_price = 1;
					sendRequest();
				}
			}
		});
		header_upload = more_lv.getHader_upload();
		imageLoader.displayImage(ln.getFamily_badge_200(), header_upload,
				options2);
		header_bg = more_lv.getHeaderImageView();
		headerline = more_lv.getlineView();
		// The header background is the cover of the first entry in the app's own family list, so
		// that list must not be empty here.
		imageLoader.displayImage(((Family) MyApplication.getAboutMyFamily().getList_my()
				.get(0)).getCover_800(), header_bg, options2);

		loadMoreView_price = getLayoutInflater().inflate(
				R.layout.loadmoreview, null);
		// The footer is measured before it is attached so that its height is known for the
		// negative-padding trick.
		measureView(loadMoreView_price);
		headContentHeight = loadMoreView_price.getMeasuredHeight();
		adapter = new LNjtAdapter(this, mList);
		// On older Android versions addFooterView must be called before setAdapter, which is why
		// it comes first here.
		more_lv.addFooterView(loadMoreView_price, null, false);
		more_lv.setAdapter(adapter);
	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		header_upload.setOnClickListener(this);
		more_lv.setOnAdapterListener(new FamilyFooterListView.OnAdapterListener() {

			@Override
			public BaseAdapter onAdapter() {
				return adapter;
			}
		});
		more_lv.setonPagingListener(new FamilyFooterListView.OnPagingListener() {
			@Override
			public void onPaging() {
				if (isPaging_price && isDone) {
					// A page is requested only when the loaded items, not counting those in
					// Contants.upPicList, fill whole pages of 20. For example, 40 items with 0
					// uploads request page 3, while 45 items do not.
					if ((mList.size() - Contants.upPicList.size()) % 20 == 0) {

						isDone = false;
						pag_price++;
						sendRequest();
					}
				}
			}
		});
	}

	private List<ImageBucket> dataList;
	AlbumHelper helper;
	private Uri uri1;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri1", uri1);
	}

	private void photo() {
		// The photo file is named after the current time in milliseconds, under the app folder on
		// external storage. Its parent directories are created if needed.
		File picture = new File(Environment.getExternalStorageDirectory()
				+ Contants.forder + Contants.jypic + "/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!picture.exists() && !picture.isDirectory()) {
			File dir = new File(picture.getParent());
			dir.mkdirs();
		}
		uri1 = Uri.fromFile(picture);
		// The camera writes the full-size image to uri1. Request code 1 is the code
		// onActivityResult checks for.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
		startActivityForResult(intent, 1);
	}

	private void getPhotos() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The image buckets found on the device are passed as a Serializable extra to
		// ImageGridActivity.
		dataList = helper.getImagesBucketList(false);
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The captured photo is wrapped as a single selected ImageItem with id "0" and no
			// thumbnail, then handed to UploadPhotoActivity.
			ArrayList<ImageItem> s = new ArrayList<ImageItem>();
			ImageItem imageItem = new ImageItem();
			imageItem.imagePath = uri1.getPath();
			imageItem.imageId = "0";
			imageItem.thumbnailPath = "";
			imageItem.isSelected = true;
			s.add(imageItem);

			Intent intent = new Intent(this, UploadPhotoActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("list", s);
			intent.putExtras(b);
			startActivity(intent);
		}

	}

	public void showSelectDialog() {
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();

		// The window content is set after show(), which replaces the dialog's default layout with
		// the custom one.
		window.setContentView(R.layout.self_select_dialog);
		// The view found under select_ce opens the camera, and the one under select_zhao opens the
		// gallery grid.
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);
		select_zhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.cancel();
				photo();
			}
		});
		select_ce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.cancel();
				getPhotos();
				Intent intent = new Intent(LNFamilyActivity.this,
						ImageGridActivity.class);
				intent.putExtra("action", 1);
				Bundle dati = new Bundle();
				dati.putSerializable("ImageBucket",
						(Serializable) dataList);
				intent.putExtras(dati);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.item_jy_header_btn:
			Intent i = new Intent();
			Bundle b = new Bundle();
			Netable n = new Netable();
			// Only the family id is filled in on the Netable passed to JTDetailActivity.
			n.setFamilyid(ln.getFamilyid());
			b.putSerializable("family", n);
			i.putExtras(b);
			i.setClass(LNFamilyActivity.this, JTDetailActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 测量listview子项宽高
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width comes from getChildMeasureSpec with a zero parent spec. Height is EXACTLY when the
		// layout params give a positive value, otherwise UNSPECIFIED, so a WRAP_CONTENT view
		// reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
