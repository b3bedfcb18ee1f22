/*
 * Shows a paged feed of LnNetable posts under a header holding the family badge, cover and name,
 * all taken from the first entry of MyApplication.getAboutMyFamily().getList_my(). When the view
 * is created, a worker thread reads the cached feed from DBOperate. execHandler(1) then renders
 * that cache and calls sendRequest(), which fetches page pag_price from the server, writes page 1
 * back to the database and posts execHandler(2). Both paths put the entries of Contants.upLNList
 * ahead of the loaded items in mList, the list LNAdapter displays. The isDone and isPaging_price
 * flags keep pull-to-refresh and footer paging waiting until the previous load has finished, and
 * paging stops once a page comes back short.
 */
package com.melsatix.he.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.Jiayuan_pic_video_Dialog;
import com.melsatix.he.LNFamilyActivity;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.adapter.LNAdapter;
import com.melsatix.he.dao.JiaYuan_PhotoDao;
import com.melsatix.he.dao.Photo_listDao;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.melsatix.he.wiew.GodFooterListView;
import com.melsatix.he.wiew.GodPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class LiunianFragment extends Fragment implements View.OnClickListener{

	private DBOperate dbconn;
	private DisplayImageOptions options, options2, options3;
	private ImageLoader imageLoader;
	private ProgressBar center_progress;
	private NetConnection conn;
	private InputMethodManager manager;
	private CircleImageView header_upload;
	private ImageView header_bg;
	private TextView hname_tv;
	/**
	 * Measured height of the loading footer; a bottom padding of minus this value hides the footer
	 * and a padding of 0 shows it again.
	 */
	private int headContentHeight;
	private Uri uri1;
	private JiaYuan_PhotoDao jiaYuan_PhotoDao;
	private Photo_listDao photo_listDao;
	private LinearLayout msg_ll;
	private TextView msg_tv;
	private Jiayuan_pic_video_Dialog centerDialog;
	
	public static int position = 0;
	
	/**
	 * When true, the next onResume moves not-yet-added entries of Contants.upLNList to the top of
	 * the feed and then resets this flag to false.
	 */
	public static boolean isOnResumu = false;
	
	private LNAdapter adapter;
	private GodFooterListView more_lv;
	View pullView;

	/** 尾加载提示动画 */
	private View loadMoreView_price = null;
	private boolean isLoadMore = false;
	private boolean isRefresh = false;
	private Dialog mAlertDialog = null;
	private boolean isPaging_price = true;// 是否能加载更多流
	private boolean isDone = false;// 当多次点击进行分页时，只有当上一次加载完成后，才会对下一次进行响应 ，true：响应
	// false不响应
	
	// 页码
	private int pag_price = 1;
	
	// 本地数据库缓存的数据
	private String dbJson = "";
	// 从服务器获取的数据集合
	private ArrayList<LnNetable> mList = new ArrayList<LnNetable>();
	/**
	 * Holds only the items of the latest response; execHandler checks whether it has exactly 20
	 * entries to decide if another page may exist.
	 */
	private ArrayList<LnNetable> tempList = new ArrayList<LnNetable>();
	/**
	 * Bound to the looper of the thread that constructs the fragment; the background threads post
	 * their list and view work through it.
	 */
	private Handler mHandler = new Handler();
	// 获取服务器返回的数据
	private LnNetable result = new LnNetable();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_liunian, null);
		// init must run before setListener, because setListener uses header_upload and more_lv,
		// which init assigns; the database load runs last because it needs the adapter.
		init(v);
		setListener();
		sendRequestDB();
		return v;
	}

	/** 更新 UI */
	public void notifyUI() {
		// UI操作
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Assumes getList_my() has at least one entry; get(0) throws when it is empty.
				imageLoader.displayImage(MyApplication.getAboutMyFamily().getList_my().get(0).getBadge_200(), header_upload, options3);
				imageLoader.displayImage(MyApplication.getAboutMyFamily().getList_my().get(0).getCover_800(), header_bg, options2);
				hname_tv.setText(MyApplication.getAboutMyFamily().getList_my().get(0).getName());
				if (mList != null && mList.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/** 更新数据 */
	public void refreshData() {
		// Resets to page 1 and reloads from the database first, and execHandler(1) then starts the
		// server fetch; with isDone false, paging and pull-to-refresh are ignored until that
		// finishes.
		isDone = false;
		pag_price = 1;
		sendRequestDB();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isOnResumu){
			for (int i =0; i < Contants.upLNList.size(); i ++){
				if(!Contants.upLNList.get(i).isIsadd()){
					// contains relies on LnNetable equality: an entry already in mList is not
					// inserted twice, but it is still marked as added.
					if(!mList.contains(Contants.upLNList.get(i))){
						// Inserting at index 0 puts later entries above earlier ones: with
						// upLNList [A, B], the feed becomes [B, A, ...].
						mList.add(0, Contants.upLNList.get(i));
					}
					Contants.upLNList.get(i).setIsadd(true);
				}
			}
			adapter.notifyDataSetChanged();
			isOnResumu = false;
		}
	}

	/****************************** 初始化发送请求 *******************************/
	// 初始化请求 从本地数据库获取出来
	private void sendRequestDB() {
		// Runs the database query off the main thread; result is a field shared with sendRequest
		// and execHandler.
		new Thread() {
			public void run() {
				super.run();
				// 从数据库中拿数据
				result = dbconn.queryln();
				if (result != null)
					dbJson = result.getJson();
				// the list is changed on the main thread only, where the ListView reads it
				mHandler.post(new Runnable() {
					public void run() {
						execHandler(1);
					}
				});
			};
		}.start();
	}
	
	// 请求更新
	private void sendRequest() {
		// Asks post.aspx for page pag_price with size 20; this 20 must match the page size checked
		// in execHandler and onPaging.
		new Thread() {
			public void run() {
				super.run();
				// 发送请求
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", MyApplication.getUser_2().getUserid());
				parMap.put("page",  pag_price + "");
				parMap.put("size", "20");
				result = conn.connLN("post.aspx", "list", parMap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						// Hides the title-bar progress indicator that onRefresh shows, whatever
						// the reply is.
						MainGroupAcitivity.mga.title_pro.setVisibility(View.GONE);
					}
				});

				// Both success and none count as a valid reply. Only page 1 is cached, so the feed
				// that sendRequestDB reads is always a first page.
				if (result != null && ("success".equals(result.getResult()) || "none".equals(result.getResult()))) {
					if (pag_price == 1) {
						dbconn.insertlnList(result.getJson());
					}
					// the list is changed on the main thread only, where the ListView reads it
					mHandler.post(new Runnable() {
						public void run() {
							execHandler(2);
						}
					});
				} else {
					// On failure no UI update is posted; the page number is rolled back, so a
					// failed page 3 leaves pag_price at 2 and the next paging asks for 3 again.
					if (pag_price != 1)
						--pag_price;
					isDone = true;
				}

			}
		}.start();
	}
	
	/** 处理数据库(conn为1)或服务器(conn为2)返回的数据 */
	private void execHandler(final int conn) {
		// Runs on the main thread and rebuilds mList; a page-1 load starts the list from a copy of
		// upLNList, while later pages only append their items.
		tempList.clear();
		if (result != null) {
			if ("success".equals(result.getResult())) {
				if (pag_price == 1 && conn == 2) {
					mList.clear();
					
					for(int i = 0; i<Contants.upLNList.size(); i++){
						if(Contants.upLNList.get(i).isRemove()){
							// Entries flagged isRemove are dropped from upLNList before the
							// server's page 1 is rebuilt.
							Contants.upLNList.remove(i);
							// Steps back so the element that shifted into slot i is not skipped.
							i--;
						}
					}
					// clone gives mList a separate list object, so later adds or removes on
					// upLNList do not change mList; the elements themselves are shared.
					mList.addAll((ArrayList<LnNetable>) Contants.upLNList.clone());
				}
				if (pag_price == 1  && conn == 1) {
					mList.clear();
					mList.addAll((ArrayList<LnNetable>) Contants.upLNList.clone());
				}
				
				tempList = result.getList();
				mList.addAll((ArrayList<LnNetable>) tempList.clone());
			}
		}
		// 在主线程中更新列表和加载状态
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A null result on the server path keeps paging enabled and rolls the page back;
				// on the database path (an empty cache) it shows the list with the footer hidden.
				if (result == null) {
					if (conn == 2) {
						T.showLong(getActivity(), "网络不给力!");
						isPaging_price = true;
						if (pag_price != 1)
							--pag_price;
					} else {
						loadMoreView_price.setPadding(0, 0, 0, headContentHeight * -1);
						more_lv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
						isPaging_price = false;
						adapter.notifyDataSetChanged();
					}
				} else if ("none".equals(result.getResult())) {
					more_lv.setVisibility(View.VISIBLE);
					center_progress.setVisibility(View.GONE);
					loadMoreView_price.setPadding(0, 0, 0, headContentHeight * -1);
					isPaging_price = false;
					if (conn == 2 && pag_price == 1)
						mList.clear();
					adapter.notifyDataSetChanged();
				} else if ("success".equals(result.getResult())) {
					// Cached data always hides the footer, because a server fetch follows straight
					// after.
					if (conn == 1) {
						loadMoreView_price.setPadding(0, 0, 0, headContentHeight * -1);
						isPaging_price = false;
					}
					// A full page of 20 shows the footer and keeps paging on; a shorter page, for
					// example 7 items, hides the footer and stops paging.
					if (conn == 2 && tempList.size() != 20) {
						loadMoreView_price.setPadding(0, 0, 0, headContentHeight * -1);
						isPaging_price = false;
					}
					if (conn == 2 && tempList.size() == 20) {
						loadMoreView_price.setPadding(0, 0, 0, headContentHeight * 0);
						isPaging_price = true;
					}
					center_progress.setVisibility(View.GONE);
					more_lv.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					more_lv.setVisibility(View.VISIBLE);
					center_progress.setVisibility(View.GONE);
					if (pag_price == 1) {
						tempList.size();
					}
				} else {
					// Any other result text is shown to the user unchanged.
					T.showLong(getActivity(), result.getResult());
				}
				isDone = true;
				// After cached data is shown, the server request for pag_price starts, and isDone
				// stays false until that request completes.
				if (conn == 1) {
					isDone = false;
					isPaging_price = true;
					sendRequest();
				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	public void init(View v) {
		conn = NetConnection.getInstanse();
		dbconn = DBOperate.getInstance(getActivity());
		imageLoader = ImageLoader.getInstance();
		center_progress = (ProgressBar)v.findViewById(R.id.center_progress);
		manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.temp_picc) // 加载原始图片，此处指定的是未加载完成前本地的图片
				.showImageForEmptyUri(R.drawable.temp_picc) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.temp_picc) // 设置图片加载/解码过程中错误时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.displayer(new FadeInBitmapDisplayer(0))// 是否图片加载好后渐入的动画时间
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		/** 首页顶部背景图片加载 */
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic).showImageOnFail(R.drawable.baby_pic).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
				.build();
		options3 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.temp_hz)
				.showImageForEmptyUri(R.drawable.temp_hz).showImageOnFail(R.drawable.temp_hz).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
				.build();
		
		more_lv = (GodFooterListView)v.findViewById(R.id.liunian_main_lv);
		 // The footer is inflated and measured before it is attached, so headContentHeight is
		 // known for the padding toggling.
		 loadMoreView_price = getActivity().getLayoutInflater().inflate(R.layout.loadmoreview, null);
		 measureView(loadMoreView_price);
		 headContentHeight = loadMoreView_price.getMeasuredHeight();
		 adapter = new LNAdapter(getActivity(), mList);
		 // The footer is added before setAdapter, which ListView requires on older platform
		 // versions, and it is not selectable.
		 more_lv.addFooterView(loadMoreView_price, null, false);
		 more_lv.setAdapter(adapter);
				// 设置动态监听
				more_lv.setOnRefreshListener(new GodPullListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Ignored while a load is running; otherwise it reloads page 1 straight
						// from the server, skipping the database.
						if (isDone) {
							MainGroupAcitivity.mga.title_pro.setVisibility(View.VISIBLE);
							
							isDone = false;
							pag_price = 1;
							sendRequest();
						}
					}
				});
				
				// 设置列表头部的家庭徽章、封面和名称
				 header_upload = more_lv.getHader_upload();
				 imageLoader.displayImage(MyApplication.getAboutMyFamily().getList_my().get(0).getBadge_200(), header_upload, options3);
				 header_bg = more_lv.getHeaderImageView();
				 imageLoader.displayImage(MyApplication.getAboutMyFamily().getList_my().get(0).getCover_800(), header_bg, options2);
				 hname_tv = more_lv.getHname_tv();
				 hname_tv.setText(MyApplication.getAboutMyFamily().getList_my().get(0).getName());
			}
	
		private void hideKeyboard() {
			try {
				// getCurrentFocus() returns null when nothing has focus; the resulting exception
				// is caught and printed.
				manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void setListener() {
			header_upload.setOnClickListener(this);
			/** 设置监听 */
			more_lv.setOnAdapterListener(new GodFooterListView.OnAdapterListener() {
				@Override
				public BaseAdapter onAdapter() {
					// 将adapter对象返回,便于获取count(数据总条数)和emptyView(空数据时显示的view),进行比较
					return adapter;
				}
			});

			more_lv.setonPagingListener(new GodFooterListView.OnPagingListener() {
				@Override
				public void onPaging() {
					if (isPaging_price && isDone) {
						// Pages only when the count of server-loaded items is a multiple of 20: 45
						// items with 5 from upLNList gives 40, so the next page is requested,
						// while 43 gives 38 and does nothing.
						if ((mList.size() -Contants.upLNList.size())  % 20 == 0) {
							isDone = false;
							++pag_price;
							sendRequest();
						}
					}
				}
			});

			// 触摸时隐藏软键盘
			more_lv.setOnT(new GodPullListView.OnTouchListener() {
				@Override
				public void onTouch() {
					L.d("onTouch");
					hideKeyboard();
				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Builds a LnNetable from the first family entry and passes it, serialized under the
			// key ln, to LNFamilyActivity.
			case R.id.item_jy_header_btn:
				LnNetable ln = new LnNetable();
				ln.setFamily_name(MyApplication.getAboutMyFamily().getList_my().get(0).getName());
				ln.setFamily_badge_200(MyApplication.getAboutMyFamily().getList_my().get(0).getBadge_200());
				ln.setFamilyid(MyApplication.getAboutMyFamily().getList_my().get(0).getFamilyid());
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), LNFamilyActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("ln", ln);
				intent1.putExtras(extras);
				getActivity().startActivity(intent1);
				break;

			default:
				break;
			}
		}
		
		/**
		 * Measures a view that has not been laid out: the width spec comes from its layout params
		 * with a zero parent size, and the height is EXACTLY when a positive height is set,
		 * otherwise UNSPECIFIED, so getMeasuredHeight reports the wrapped content height.
		 */
		private void measureView(View child) {
			ViewGroup.LayoutParams p = child.getLayoutParams();
			if (p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int lpHeight = p.height;
			int childHeightSpec;
			if (lpHeight > 0) {
				childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec, childHeightSpec);
		}
}
