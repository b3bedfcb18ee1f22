/*
 * Shows a family's photo feed in a paged list, with entries waiting to upload (the shared
 * Contants.upPicList) at the top. onCreate reads a cached result from the local database on a
 * worker thread, then execHandler shows it and chains a server request for page 1; the list's
 * paging callback asks for later pages, and pull-to-refresh goes back to page 1. Worker threads
 * store their answer in the shared result field and post to mHandler, so execHandler and every
 * view change run on the main thread. mList is the adapter's backing list, rebuilt or extended
 * there. The header button opens a choice between the camera and an album grid.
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

import com.melsatix.he.adapter.JiaYuanPAdapter;
import com.melsatix.he.dao.JiaYuan_PhotoDao;
import com.melsatix.he.dao.Photo_listDao;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.AlbumHelper;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.T;
import com.melsatix.he.utils.bean.ImageBucket;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.wiew.PullFamilyListView;
import com.melsatix.he.wiew.SuperFooterListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Photo_JiaYuanActivity extends Activity implements View.OnClickListener{

	private NetConnection conn;
	private DBOperate dbconn;

	private LinearLayout back_ll;
	private TextView title_tv;

	private ProgressBar center_progress;
	private ProgressBar title_pro;

	// 适配器Adapter
	private JiaYuanPAdapter adapter;

	// 图片下载
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	// 图片下载
	private ImageLoader imageLoader;
	private SuperFooterListView more_lv;
	private View loadMoreView_price = null;
	private boolean isLoadMore = false; // 是否需要加载
	private boolean isRefresh = false; // 是否需要刷新

	private Dialog mAlertDialog = null;

	/**
	 * Static flag read by onResume: when set, entries in Contants.upPicList not yet marked isadd
	 * are put at the top of the list, and the flag is then cleared.
	 */
	public static boolean isOnResumu = false;
	private ImageView header_upload;
	private ImageView header_bg;
	private View headerline;
	/**
	 * Whether the footer may ask for another page; a network page sets it true only when it held
	 * exactly 20 items.
	 */
	private boolean isPaging_price = true;

	/**
	 * False while a request is in flight, so refresh and paging cannot start a second one; it goes
	 * back to true once a response or failure has been handled.
	 */
	private boolean isDone = false;

	// 加载更多视图的高度
	private int headContentHeight;

	/**
	 * 1-based page number sent as "page"; lowered again when a page after the first fails, so the
	 * next attempt asks for the same page.
	 */
	private int pag_price = 1;

	private Photo_listDao photo_listDao;
	private JiaYuan_PhotoDao jiaYuan_PhotoDao;
	private Uri uri1;
	AlbumHelper helper;
	
	private Jiayuan_pic_video_Dialog centerDialog;
	private String dbJson = "";
	private ArrayList<Netable> mList = new ArrayList<Netable>();
	private ArrayList<Netable> tempList = new ArrayList<Netable>();
	private Handler mHandler = new Handler();

	/**
	 * Last database or server answer, written on worker threads and read by execHandler on the
	 * main thread.
	 */
	private Netable result = new Netable();

	List<ImageBucket> dataList=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_jiayuan);
		if (savedInstanceState != null) {
			// Restores the camera output Uri, so onActivityResult can still find the photo after
			// the activity was recreated while the camera was open.
			uri1 = savedInstanceState.getParcelable("uri1");
		}
		// init must run first: it creates the views and the adapter that setListener and
		// execHandler use.
		init();
		setListener();
		sendRequestDB();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri1", uri1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isOnResumu) {
			// Each upload entry not yet marked isadd goes to index 0 unless mList already contains
			// it, and is then marked so a later resume skips it.
			for (int i = 0; i < Contants.upPicList.size(); i++) {
				if (!Contants.upPicList.get(i).isIsadd() ) {
					if (!mList.contains(Contants.upPicList.get(i))) {
						mList.add(0, Contants.upPicList.get(i));
					}
					Contants.upPicList.get(i).setIsadd(true);
				}
			}
			adapter.notifyDataSetChanged();
			isOnResumu = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the isadd marks on the shared upload entries, so they do not carry over to
		// another instance of this screen.
		for (int i = 0; i < Contants.upPicList.size(); i++) {
			if (Contants.upPicList.get(i).isIsadd()) {
				Contants.upPicList.get(i).setIsadd(false);
			}
		}

	};

	private void sendRequestDB() {
		new Thread() {

			@Override
			public void run() {
				super.run();

				// A null result leaves dbJson as it was, and execHandler(1) then just shows the
				// empty list with the footer hidden.
				result = dbconn.queryimg();
				if (result != null) {
					dbJson = result.getJson();
				} 

				// The adapter's list is changed on the main thread, where the ListView reads it.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Code 1 marks cached data; once it is shown, execHandler starts the page
						// 1 server request.
						execHandler(1);
					}
				});
			}

		}.start();

	}

	private void sendRequest() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				// Sends the user id, the first family's id, the page and a page size of 20; the
				// same 20 is what execHandler and onPaging test against.
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", MyApplication.getUser_2().getUserid());
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
				parMap.put("page", pag_price + "");
				parMap.put("size", "20");


				result = conn.conn("unitphoto.aspx", "list",parMap);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						title_pro.setVisibility(View.GONE);
					}
				});




				// A failure is a null result or anything other than "success" or "none". The list
				// is left unchanged, the page number is rolled back with a toast for pages after
				// the first, and isDone is reset so a retry can start.
				if (result == null || (!"success".equals(result.getResult()) && !"none".equals(result.getResult()))) {// 数据加载失败
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (pag_price != 1) {
								pag_price = pag_price - 1;
								T.showLong(Photo_JiaYuanActivity.this, "网络不给力!");
							}
							isDone = true;
						}
					});
					return;
				}

				if (pag_price == 1) {
					// Only the first page is written to the database; the next sendRequestDB shows
					// it before the network answers.
					dbconn.insertimgList(result.getJson());
				}


				// The adapter's list is changed on the main thread, where the ListView reads it.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						execHandler(2);
					}
				});
			}

		}.start();
	}

	//设置适配器
	private void execHandler(final int conn) {

		// Code 1 is cached data and code 2 is a server page. On page 1 mList is rebuilt as the
		// upload entries followed by the page's items; later pages are appended. Example: two
		// upload entries and a full page 1 give 22 rows.
		tempList.clear();;

		if (result != null && "success".equals(result.getResult())) {
			if (pag_price == 1 && conn == 2) {
				mList.clear();
				for (int i = 0; i < Contants.upPicList.size(); i++) {
					// Entries marked isRemove are dropped from the shared list; i-- keeps the loop
					// on the element that moved into slot i.
					if (Contants.upPicList.get(i).isRemove()) {
						Contants.upPicList.remove(i);
						i--;
					}
				}

				// clone gives mList a shallow copy of the entries, so later changes to the shared
				// list's size do not alter mList.
				mList.addAll((ArrayList<Netable>) Contants.upPicList.clone());
			}
			if (pag_price == 1 && conn == 1) {
				mList.clear();
				mList.addAll((ArrayList<Netable>) Contants.upPicList.clone());
			}

			tempList = result.getList();
			mList.addAll((ArrayList<Netable>) tempList.clone());
		} else if (result != null && "none".equals(result.getResult())
				&& pag_price == 1 && conn == 2) {
			mList.clear();
			mList.addAll((ArrayList<Netable>) Contants.upPicList.clone());
		}

		// Posting again moves the view updates to a later turn of the main loop, after mList is
		// complete.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (result == null) {
					if (conn == 2) {
						T.showLong(Photo_JiaYuanActivity.this,"网络不给力!");
						isPaging_price = true;
						if(pag_price != 1){
							pag_price = pag_price -1;
						}

					}else {
						// Without cached data the footer is hidden, paging is turned off and the
						// empty list is shown; the chain below still asks the server.
						loadMoreView_price.setPadding(0,
								0, 0, 0 - headContentHeight);
						more_lv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
						isPaging_price = false;
						adapter.notifyDataSetChanged();
					}
				}else if("none".equals(result.getResult())){
					// "none" means no photos: the header line and footer are hidden and paging
					// stops.
					headerline.setVisibility(View.GONE);
					more_lv.setVisibility(View.VISIBLE);
					center_progress.setVisibility(View.GONE);
					loadMoreView_price.setPadding(0,
							0, 0, 0 - headContentHeight);
					isPaging_price = false;
					adapter.notifyDataSetChanged();
				}else if ("success".equals(result.getResult())) {

					headerline.setVisibility(View.VISIBLE);

					// Cached data never shows the footer. For a server page, exactly 20 items
					// shows it (padding 0) and allows paging, while fewer means the last page.
					// Example: page 3 with 7 items hides the footer and sets isPaging_price to
					// false.
					if (conn == 1) {
						loadMoreView_price.setPadding(0, 0, 0, 0 - headContentHeight);
						isPaging_price = false;

					}
					if (conn == 2 && tempList.size() != 20) {
						loadMoreView_price.setPadding(0, 0, 0, 0 - headContentHeight);
						isPaging_price = false;
					}
					if (conn == 2 && tempList.size() == 20) {
						loadMoreView_price.setPadding(0,0, 0, 0+0 * headContentHeight);
						isPaging_price = true;
					}

					center_progress.setVisibility(View.GONE);
					more_lv.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					more_lv.setVisibility(View.VISIBLE);
					center_progress.setVisibility(View.GONE);
				} else {

					// Any other result string is shown as it is in a toast.
					T.showLong(Photo_JiaYuanActivity.this,result.getResult());
				}
				isDone = true;
				// After cached data, isDone stays false until the page 1 request ends, so refresh
				// and paging wait for it.
				if (conn == 1) {
					isDone = false;
					isPaging_price = true;
					sendRequest();
				}
			}
		});
	}

	public void init() {
		conn=NetConnection.getInstanse();
		dbconn = DBOperate.getInstance(this);
		imageLoader = ImageLoader.getInstance();
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		title_pro=(ProgressBar) findViewById(R.id.title_pro);


		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.temp_picc)
				.showImageForEmptyUri(R.drawable.temp_picc).showImageOnFail(R.drawable.temp_picc)
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0)).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		options2 = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.showImageOnLoading(R.drawable.baby_pic)
		.showImageForEmptyUri(R.drawable.baby_pic)
		.showImageOnFail(R.drawable.baby_pic)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(0).build();



		back_ll = (LinearLayout) findViewById(R.id.back_title_back_ll);
		title_tv = (TextView) findViewById(R.id.back_title_name);
		title_tv.setText("照片");

		more_lv = (SuperFooterListView) findViewById(R.id.jiayuan_photo_lv);
		// Refresh works only when no request is running; it restarts from page 1 and shows the
		// title spinner.
		more_lv.setOnRefreshListener(new PullFamilyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (isDone) {
					title_pro.setVisibility(View.VISIBLE);
					isDone = false;
					pag_price = 1;
					sendRequest();
				}
			}
		});

		header_upload=more_lv.getHader_upload();
		header_upload.setImageResource(R.drawable.temp_picc);
		header_bg=more_lv.getHeaderImageView();
		headerline=more_lv.getlineView();
		
		// The first family's cover image goes into the header background, with baby_pic shown
		// while loading and on failure.
		imageLoader.displayImage(((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getCover_800(), header_bg, options2);

		// The footer is inflated without a parent and measured by hand, so its height is known
		// before any layout pass.
		loadMoreView_price = getLayoutInflater().inflate(R.layout.loadmoreview, null);

		measureView(loadMoreView_price);
		headContentHeight = loadMoreView_price.getMeasuredHeight();

		adapter = new JiaYuanPAdapter(this,mList);
		// The footer is added before setAdapter, which older ListView versions require, and it
		// cannot be selected.
		more_lv.addFooterView(loadMoreView_price, null, false);
		more_lv.setAdapter(adapter);
	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		header_upload.setOnClickListener(this);
		more_lv.setOnAdapterListener(new SuperFooterListView.OnAdapterListener() {

			@Override
			public BaseAdapter onAdapter() {

				return adapter;
			}
		});




		more_lv.setonPagingListener(new SuperFooterListView.OnPagingListener() {

			@Override
			public void onPaging() {

				// A page is requested only if paging is allowed, nothing is in flight, and the
				// server rows (mList minus upload entries) are a multiple of 20. Example: 40
				// server rows asks for page 3, but 37 rows asks for nothing.
				if (isPaging_price&&isDone&&(mList.size()-Contants.upPicList.size())%20 == 0) {
					isDone = false;
					pag_price++;
					sendRequest();
				}
			}

		});

	}

	//拍照	

	private void photo() {
		// The file name under external storage uses the current time in milliseconds; missing
		// parent folders are made first so the camera can write there.
		String photoname = Environment.getExternalStorageDirectory()
				+ Contants.forder + Contants.jypic + "/"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";
		File picture = new File(photoname);
		if (!picture.exists() && !picture.isDirectory()) {
			// 保证父文件夹的存在 
			File fatherPath = new File(
					picture.getParent());
			fatherPath.mkdirs();
		}
		// Kept in a field and in saved state because the camera result with request code 1 does
		// not carry the file path.
		uri1 = Uri.fromFile(picture);

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
		startActivityForResult(openCameraIntent, 1);


	}

	//获取相册

	private void getPhotos() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Fills dataList with the album buckets that the grid activity receives.
		dataList = helper.getImagesBucketList(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK) { // 拍照

			// Wraps the captured file in one selected ImageItem with id "0" and an empty thumbnail
			// path, then hands it to UploadPhotoActivity.
			ArrayList<ImageItem> selectedList =new ArrayList<ImageItem>();
			ImageItem imageItem = new ImageItem();
			imageItem.imagePath=uri1.getPath();
			imageItem.imageId="0";
			imageItem.thumbnailPath="";
			imageItem.isSelected=true;
			selectedList.add(imageItem);
			Intent intent = new Intent(Photo_JiaYuanActivity.this,UploadPhotoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", selectedList);
			intent.putExtras(bundle);
			startActivity(intent);

		}

		// Result 120 carries the edited photo list for row listindex: an empty list removes the
		// row, otherwise its photos are replaced.
		if (requestCode == 120 && resultCode == 120) {
			ArrayList<Netable> dataList = (ArrayList<Netable>) data.getExtras().getSerializable("list");
			int index = data.getExtras().getInt("listindex");
			if (dataList.size() == 0) {
				mList.remove(index);
			}else {
				mList.get(index).setPhoto_list(dataList);
			}
			if (mList.size() == 0) {
				headerline.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}

	}

	public void showSelectDialog() {
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		// The view with id select_ce starts the camera, and the view with id select_zhao opens the
		// album grid.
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
				Intent intent = new Intent(Photo_JiaYuanActivity.this, ImageGridActivity.class);
				intent.putExtra("action", 1);
				Bundle bundle=new Bundle();
				bundle.putSerializable("ImageBucket", (Serializable) dataList);
				intent.putExtras(bundle);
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
			showSelectDialog();
			break;
		}
	}


	/** 
	 * 估算该View的宽高 
	 * @param child 
	 */  
	private void measureView(View child) {  
		ViewGroup.LayoutParams p = child.getLayoutParams();  
		// With no layout params, the view is measured as full width and wrap-content height.
		if (p == null) {  
			p = new ViewGroup.LayoutParams(  
					ViewGroup.LayoutParams.MATCH_PARENT,  
					ViewGroup.LayoutParams.WRAP_CONTENT);  
		}  
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,  
				0, p.width);  
		int lpHeight = p.height;  
		int childHeightSpec;  
		// A positive fixed height is measured exactly; anything else is unspecified, so the view
		// reports its natural height.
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
