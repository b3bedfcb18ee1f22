/*
 * Shows a family's video list: it first shows the list cached in the local database, then asks the
 * server for page 1, and loads further pages of 20 as the user scrolls. Videos the user has
 * uploaded, held in Contants.upVedioList, are kept at the front of the list. Worker threads do the
 * database and network calls and post back through mHandler. The fields result, pag_price, isDone
 * and isPaging_price are shared with those threads. The header button opens a dialog to record or
 * pick a video, and results from other screens can remove a deleted video from the list.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

import com.melsatix.he.adapter.JiaYuanVAdapter;
import com.melsatix.he.dao.JiaYuan_PhotoDao;
import com.melsatix.he.dao.Photo_listDao;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.BlbumHelper;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.T;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.vedio.MediaRecorderActivity;
import com.melsatix.he.wiew.PullFamilyListView;
import com.melsatix.he.wiew.SuperFooterListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Video_JiaYuanActivity extends Activity implements
		View.OnClickListener {
	private ImageLoader imageLoader;
	private JiaYuan_PhotoDao jiaYuan_PhotoDao;
	private JiaYuanVAdapter adapter;
	private SuperFooterListView more_lv;
	private LinearLayout back_ll;

	private View headerline;
	private ProgressBar title_pro, center_progress;
	private TextView title_tv;
	private View loadMoreView_price = null;

	private boolean isLoadMore = false;
	private boolean isRefresh = false;
	private ImageView header_bg, header_upload;// 相册头部
	private Dialog mAlertDialog = null;
	/**
	 * True while the server may have another page; the paging listener only fires a request while
	 * this is set.
	 */
	private boolean isPaging_price = true;
	/**
	 * False while a request is running; both pull-to-refresh and paging wait until it is true
	 * again.
	 */
	private boolean isDone = false;
	/**
	 * Server page last asked for, starting at 1; a failed later page steps it back by one so the
	 * same page is asked for again.
	 */
	private int pag_price = 1;
	private String dbJson = "";
	/**
	 * Backing list of the adapter: uploaded videos first, then server items in page order.
	 */
	private ArrayList<Netable> mList = new ArrayList<Netable>();
	/**
	 * Items of the latest reply; whether it holds exactly 20 decides whether more pages are shown
	 * as possible.
	 */
	private ArrayList<Netable> tempList = new ArrayList<Netable>();
	private Handler mHandler = new Handler();
	/**
	 * Latest database or server reply, written on worker threads and read by execHandler on the
	 * main thread.
	 */
	private Netable result = new Netable();
	private Jiayuan_pic_video_Dialog centerDialog;
	private DisplayImageOptions options,options2;
	/**
	 * Static flag; when another screen sets it, the next onResume merges new uploads into the
	 * list.
	 */
	public static boolean isOnResumu = false;
	private DBOperate dbconn;
	private NetConnection conn;
	private Photo_listDao photo_listDao;
	/**
	 * Measured footer height; a bottom padding of minus this value collapses the load-more footer.
	 */
	private int headContentHeight;
	private Uri uri1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_jiayuan);
		init();
		setListener();
		sendRequestDB();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each upload not yet marked as added goes to index 0, so with new uploads A then B the
		// list starts B, A; marking it added stops a second insert on a later resume.
		if(isOnResumu){
			for (int i = 0; i < Contants.upVedioList.size(); i++) {
				if(!Contants.upVedioList.get(i).isIsadd()){
					if(!mList.contains(Contants.upVedioList.get(i))){
						mList.add(0, Contants.upVedioList.get(i));
					}
					Contants.upVedioList.get(i).setIsadd(true);
				}
			}
			adapter.notifyDataSetChanged();
			isOnResumu = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the added mark so a new instance of this screen merges the same uploads again.
		for (int i = 0; i < Contants.upVedioList.size(); i++) {
			if(Contants.upVedioList.get(i).isIsadd()){
				Contants.upVedioList.get(i).setIsadd(false);
			}
		}
	}

	/**
	 * Reads the cached list on a worker thread, then runs execHandler(1) on the main thread, which
	 * in turn starts the network request.
	 */
	private void sendRequestDB() {
		new Thread() {
			public void run() {
				super.run();
				result = dbconn.queryvedio();
				if (result != null) {
					dbJson = result.getJson();
				}
				// The adapter's list is changed on the main thread, where the ListView reads it.
				mHandler.post(new Runnable() {
					@Override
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
				// Asks for one page of 20 for the current user and the first family in the user's
				// list; that list must not be empty.
				parMap.put("self", MyApplication.getUser_2().getUserid());
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
						.getList_my().get(0)).getFamilyid());
				parMap.put("page", pag_price + "");
				parMap.put("size", "20");
				result = conn.conn("unitvideo.aspx", "list", parMap);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						title_pro.setVisibility(View.GONE);
					}
				});
				// Only "success" and "none" go on to execHandler. Any other reply shows a message,
				// steps a next page back and re-enables refresh and paging.
				if (result == null
						|| (!"success".equals(result.getResult()) && !"none"
								.equals(result.getResult()))) {// 连接失败
					final Netable failed = result;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							T.showLong(Video_JiaYuanActivity.this,
									failed == null ? "网络不给力!" : failed.getResult());
							if (pag_price != 1) {
								pag_price = pag_price - 1;
							}
							isDone = true;
						}
					});

				} else {
					// Only page 1 is written to the database, so the next start shows the first
					// page from the cache.
					if (pag_price == 1) {
						dbconn.insertvedioList(result.getJson());
					}
					// The adapter's list is changed on the main thread, where the ListView reads it.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							execHandler(2);
						}
					});
				}
			}
		}.start();

	}

	/**
	 * conn 1 means the reply came from the database and conn 2 from the server. The list is
	 * rebuilt first and the views are updated in a second posted message.
	 */
	private void execHandler(final int conn) {
		tempList.clear();
		if (result != null && "success".equals(result.getResult())) {
			
			// A fresh first page from the server drops uploads flagged for removal; the index is
			// stepped back after each removal so the next element is not skipped.
			if (pag_price == 1 && conn == 2) {
				mList.clear();
				for (int i = 0; i < Contants.upVedioList.size(); i++) {
					if (Contants.upVedioList.get(i).isRemove()) {
						Contants.upVedioList.remove(i);i--;
					}
				}
				mList.addAll((ArrayList<Netable>) Contants.upVedioList.clone());
			}
			 
			// A cached first page also rebuilds the list as uploads followed by the cached items.
			if (pag_price == 1 && conn == 1) {
				mList.clear();
				mList.addAll((ArrayList<Netable>) Contants.upVedioList.clone());
			}

			tempList = result.getList();
			mList.addAll((ArrayList<Netable>) tempList.clone());
		} else if (result != null && "none".equals(result.getResult())
				&& pag_price == 1 && conn == 2) {
			mList.clear();
			mList.addAll((ArrayList<Netable>) Contants.upVedioList.clone());
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (result == null) {// 请求失败
					if (conn == 2) {
						T.showLong(Video_JiaYuanActivity.this, "网络不给力!");
						isPaging_price = true;
						if (pag_price != 1) {
							pag_price = pag_price - 1;
						}
					} else {
						// Cache read failed: the footer is hidden and the list shown as is, and
						// the network request below still runs.
						loadMoreView_price.setPadding(0, 0, 0,
								headContentHeight * -1);
						more_lv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
						isPaging_price = false;
						adapter.notifyDataSetChanged();
					}

				} else if ("none".equals(result.getResult())) {// 无数据
					headerline.setVisibility(View.GONE);
					more_lv.setVisibility(View.VISIBLE);
					center_progress.setVisibility(View.GONE);
					loadMoreView_price.setPadding(0, 0, 0, headContentHeight
							* -1);
					isPaging_price = false;
					adapter.notifyDataSetChanged();
				} else if ("success".equals(result.getResult())) {// 有数据

					headerline.setVisibility(View.VISIBLE);
					if (conn == 1) {
						loadMoreView_price.setPadding(0, 0, 0,
								headContentHeight * -1);
						isPaging_price = false;
					}
					if (conn == 2) {
						// A short page ends paging: for example, 7 items on page 3 hide the
						// footer, while 20 items show it again with zero padding and allow page 4.
						if (tempList.size() != 20) {// 最后一页
							loadMoreView_price.setPadding(0, 0, 0,
									headContentHeight * -1);
							isPaging_price = false;
						}
					}

					if (conn == 2 && tempList.size() == 20) {// 可能还有下一页
						loadMoreView_price.setPadding(0, 0, 0,
								headContentHeight * 0);
						isPaging_price = true;
					}
					center_progress.setVisibility(View.GONE);
					// The list is hidden around notifyDataSetChanged and shown again right after.
					more_lv.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					more_lv.setVisibility(View.VISIBLE);
					center_progress.setVisibility(View.GONE);
				} else {// 服务器返回错误信息
					T.showLong(Video_JiaYuanActivity.this, result.getResult());
				}
				isDone = true;
				// After the cache is shown, the server is always asked, with isDone cleared so
				// refresh and paging wait for that reply.
				if (conn == 1) {// 读取本地数据后再请求网络
					isDone = false;
					isPaging_price = true;
					sendRequest();
				}
			}
		});
	}

	/**
	 * 初始化
	 */
	public void init() {
		conn = NetConnection.getInstanse();
		dbconn = DBOperate.getInstance(this);
		imageLoader = ImageLoader.getInstance();
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.temp_picc)
				.showImageForEmptyUri(R.drawable.temp_picc)
				.showImageOnFail(R.drawable.temp_picc)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0)).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options2 = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
				.build();
		title_pro = (ProgressBar) findViewById(R.id.title_pro);
		back_ll = (LinearLayout) findViewById(R.id.back_title_back_ll);
		title_tv = (TextView) findViewById(R.id.back_title_name);
		title_tv.setText("视频");
		more_lv = (SuperFooterListView) findViewById(R.id.jiayuan_photo_lv);
		// Refresh is ignored while a request is running; otherwise it restarts from page 1.
		more_lv.setOnRefreshListener(new PullFamilyListView.OnRefreshListener() {
			public void onRefresh() {
				if (isDone) {
					title_pro.setVisibility(View.VISIBLE);
					isDone = false;
					pag_price = 1;
					sendRequest();
				}
			}
		});
		header_upload = more_lv.getHader_upload();
		header_upload.setImageResource(R.drawable.vedio_temp);
		header_bg = more_lv.getHeaderImageView();
		headerline = more_lv.getlineView();
		// The header background uses the first family's getCover_800 image with the placeholder
		// options in options2.
		imageLoader.displayImage(((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getCover_800(), header_bg, options2);
		loadMoreView_price = getLayoutInflater().inflate(R.layout.loadmoreview,
				null);
		// The footer is measured before any layout so its height is known when it has to be
		// collapsed.
		measureView(loadMoreView_price);
		headContentHeight = loadMoreView_price.getMeasuredHeight();
			adapter = new JiaYuanVAdapter(this, mList);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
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
				// Paging needs the server items, that is the list minus the uploads, to be a
				// multiple of 20. For example, 43 items with 3 uploads leave 40, so page 2 becomes
				// page 3.
				if (isPaging_price && isDone
						&& ((mList.size()-Contants.upVedioList.size()) % 20) == 0) {
					isDone = false;
					pag_price += 1;
					sendRequest();
				}

			}
		});
	}

	/**
	 * The view found by id select_ce is labelled for recording and the one with id select_zhao for
	 * choosing from the album; the variable names follow the other way round.
	 */
	public void showSelectDialog() {
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		TextView select_zhao = (TextView) window
				.findViewById(R.id.select_ce);
		select_zhao.setText("拍摄");
		TextView select_ce = (TextView) window
				.findViewById(R.id.select_zhao);
		select_ce.setText("从影集选择");
		select_zhao
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(
								Video_JiaYuanActivity.this,
								MediaRecorderActivity.class);
						// Passes 600,000 as "limit" and waits for request code 54321, which
						// onActivityResult handles.
						intent.putExtra("limit", 1000 * 60 * 10);
						intent.putExtra("action", "jy");
						startActivityForResult(intent, 54321);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
						mAlertDialog.cancel();
					}
				});
		select_ce.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mAlertDialog.cancel();
				getVideos();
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
		default:
			break;
		}
	}
	
	/**
	 * Collects the device's video items through BlbumHelper and hands them to VideoGridActivity
	 * under the key "video", with action 1.
	 */
	private void getVideos() {
		BlbumHelper bl = new BlbumHelper(this);
		List<ImageItem> id = bl.buildImagesBucketList();
		Intent intent = new Intent(this, VideoGridActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("action", 1);
		bundle.putSerializable("video", (Serializable) id);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void startVideo() {
		// System capture intent at quality 1, the high-quality setting of MediaStore; request code
		// 3 is handled in onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);  
		startActivityForResult(intent, 3);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				// Path and id come from the first row behind the returned URI; if there is no row
				// both stay null and the upload screen still opens.
				String filePath = null, id = null;
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				if (cursor != null && cursor.moveToNext()) {
					// 返回新文件的路径
					filePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
					id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				}
				if (cursor != null) {
					cursor.close();
				}
				ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
				ImageItem imageItem=new ImageItem();
				imageItem.imageId=id;
				imageItem.imagePath=filePath;
				imageItem.isSelected=true;
				imageItemList.add(imageItem);
				Intent intent=new Intent(this, UploadVideoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("video", imageItemList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		// The recorder's result carries the file path as "path"; the item gets the fixed id "1"
		// and is passed under the key "list", not "video".
		if(requestCode==54321&&resultCode==54321){
			ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
			ImageItem imageItem=new ImageItem();
			imageItem.imageId="1";
			imageItem.imagePath=data.getExtras().getString("path");
			imageItem.isSelected=true;
			imageItemList.add(imageItem);
			Intent intent=new Intent(this, UploadVideoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("list", imageItemList);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		if(requestCode==5454&&resultCode==5454){// 移除被删除的视频并刷新列表
			// position indexes the video inside the entry at pos; an entry left with no videos is
			// removed, and an empty list hides the header line.
			int position=data.getExtras().getInt("position");
			int pos=data.getExtras().getInt("pos");
				mList.get(pos).getVideo_list().remove(position);
			if(mList.get(pos).getVideo_list().size()==0){
				mList.remove(pos);
			}
			if(mList.size()==0){
				headerline.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("deprecation")
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The width spec is built against a zero, unspecified parent size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; wrap or match falls back to UNSPECIFIED, so
		// the view reports its natural height.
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
