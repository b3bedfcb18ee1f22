/*
 * Shows a family's notice list. The cached first page is read from the local database, then pages
 * of 20 come from the server and are merged into one list behind the adapter. Worker threads do
 * the database and network calls and leave their reply in the shared result field. execHandler
 * then updates the list, the footer and the paging flags on the main thread. Scrolling to the
 * footer asks for the next page only when paging is allowed and no request is running, and a
 * publish or a delete fetches page 1 again.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.adapter.NoticeAdapter;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.FooterListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NoticeActivity extends Activity implements View.OnClickListener {

	private NetConnection conn;
	private DBOperate dbconn;
	private ImageLoader imageLoader;
	private ProgressBar center_progress;
	private DisplayImageOptions options,options2;
	private LinearLayout back_ll ;
	private TextView title_tv;
	private FooterListView more_lv; 
	
	/**
	 * 加载更多控件
	 */
	private View loadMoreView_price = null;
	/**
	 * 改变高度
	 */
	private int headContentHeight;
	/**
	 *  上拉刷新相关
	 */
	private boolean isLoadMore = false;
	private boolean isRefresh = false;
	
	private Dialog mAlertDialog=null;
	
	
	private NoticeAdapter adapter;
	
	/**
	 * 分页是否可以进行
	 */
	private boolean isPaging_price=true;
	/**
	 * 分页是否加载完成
	 */
	private boolean isDone=false;
	/**
	 * Page last asked for, counting from 1. It is raised before a next-page request and lowered
	 * again when that request returns null, so the failed page is asked for again.
	 */
	private int pag_price=1 ;

	private String dbJson="";
	/**
	 * 消息列表
	 */
	private ArrayList<Netable> mList= new ArrayList<Netable>();
	/**
	 * Holds only the rows of the latest reply; its size decides whether more pages may follow.
	 */
	private ArrayList<Netable> tempList= new ArrayList<Netable>();
	
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted here
	 * runs on that thread and may touch views.
	 */
	private Handler mHandler=new Handler();
	/**
	 * Written by the database and network threads and read by execHandler's Runnable; each reply
	 * replaces the one before it.
	 */
	private Netable result=new Netable();
	
	/** Set by NoticePublishActivity: page 1 is fetched again on resume, or once the running request finishes. */
	public static boolean isOnResumu=false;
	@Override
	protected void onResume() {
		super.onResume();
		fetchPage1Again();
	}

	/** Fetches page 1 again if isOnResumu asks for it and no request is running. */
	private void fetchPage1Again() {
		if (isOnResumu && isDone) {
			isOnResumu = false;
			isDone = false;
			// Going back to page 1 makes execHandler clear mList before adding the reply, so it
			// replaces every page loaded so far.
			pag_price = 1;
			sendRequest();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice);
		
		init();
		setListener();
		 // Only the cache load starts here; its handler step starts the server request, so the two
		 // never run at once.
		 sendRequestDB();
		
	}
	private void sendRequestDB(){
    	new Thread(){

			@Override
			public void run() {
				super.run();
				// querynotice may return null; the handler then shows an empty list with the
				// footer hidden and still starts the server request.
				result=dbconn.querynotice();
				if(result!=null){
					dbJson=result.getJson();
				}
				
				execHandler(1);
			}
    	}.start();
	}
	/**
	 * Only null, "success" or "none" replies reach execHandler. Only page 1 is written back to the local
	 * cache.
	 */
	private void sendRequest() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				HashMap<String,String> parMap=new HashMap<String, String>();
				// Every list request is for the first entry of getList_my().
				parMap.put("self",MyApplication.getUser_2().getUserid());
				parMap.put("family",((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
				parMap.put("page",pag_price+"");
				// This size of 20 must match the full-page check in execHandler and the modulo in
				// onPaging.
				parMap.put("size",20+"");
				
				result = conn.conn("familynotice.aspx", "list", parMap);
				if (result==null||"success".equals(result.getResult())||"none".equals(result.getResult())) {
					// Only page-1 replies, "none" included, overwrite the cache, so the next
					// launch shows the first page the server last sent.
					if(result!=null&&pag_price==1){
						dbconn.insertnoticeList(result.getJson());
					}
					execHandler(2);
				}  
			}

		}.start();
	}
	/**
	 * Code 1 means the data came from the local cache; code 2 means it came from the server. The
	 * list is merged and the views are updated on the main thread through mHandler.
	 */
	private void execHandler(final int conn){
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				tempList.clear();
				if(result!=null&&"success".equals(result.getResult())){
					if(pag_price==1){
						mList.clear();
					}
					tempList=result.getList();
					// mList takes its own references to the rows, so clearing tempList at the
					// start of the next call does not empty the shown list.
					mList.addAll((ArrayList<Netable>) tempList.clone());
				}
				if(result==null){//如果数据为空的时候
					if(conn==2){
						T.showLong(NoticeActivity.this, "网络不给力!");
						// A failed network fetch allows paging again and rolls the page back: a
						// failed page 3 leaves pag_price at 2, so the next scroll asks for page 3
						// again.
						isPaging_price=true;
						if(pag_price!=1){pag_price=pag_price-1;}
					}else{
						// A negative bottom padding equal to the footer's measured height
						// collapses the load-more footer; padding 0 shows it again.
						loadMoreView_price.setPadding(0, 0, 0, headContentHeight*-1);
						more_lv.setVisibility(View.VISIBLE);
						center_progress.setVisibility(View.GONE);
						isPaging_price=false;
						adapter.notifyDataSetChanged();
					}
				}else 
				if("none".equals(result.getResult())){//如果数据为服务器指定的为空
					if(pag_price==1){
						mList.clear();
					}
					more_lv.setVisibility(View.VISIBLE);
					center_progress.setVisibility(View.GONE);
					loadMoreView_price.setPadding(0, 0, 0, headContentHeight*-1);
					isPaging_price=false;
					adapter.notifyDataSetChanged();
				}else 
				if("success".equals(result.getResult())){//如果数据返回成功的时候
					
					// Cached rows never turn paging on; the server reply that follows decides.
					if(conn==1){//如果返回为本地数据
						loadMoreView_price.setPadding(0, 0, 0, headContentHeight*-1);
						isPaging_price=false;
					}
					if(conn==2){//如果返回为网络数据
						// A full page means more may follow: 20 rows keep the footer and paging
						// on, while 7 rows hide the footer and stop paging.
						if(tempList.size()!=20){//如果当前返回值不等于20
							loadMoreView_price.setPadding(0, 0, 0, headContentHeight*-1);
							isPaging_price=false;
						}
					}
					if(conn==2){//如果返回值为网络数据的时候
						if(tempList.size()==20){//如果当前返回值等于20
							loadMoreView_price.setPadding(0, 0, 0, headContentHeight*0);
							isPaging_price=true;
						}
					}
					
					center_progress.setVisibility(View.GONE);
					more_lv.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					more_lv.setVisibility(View.VISIBLE);
					center_progress.setVisibility(View.GONE);
				}else{
					T.showLong(NoticeActivity.this, result.getResult());
				}
				// Once the cached data is shown the server request starts. isDone is set back to
				// false just below, so paging and the resume refetch wait for that reply.
				if(conn==1){
					isDone=true;
					isPaging_price=true;
					sendRequest();
				}
				// Setting this flag after a server reply marks the request as finished, so
				// scrolling may trigger the next page.
				isDone=conn==2;
				fetchPage1Again();
			}});
	}
	
	
	public void init() {
		conn=NetConnection.getInstanse();
		dbconn = DBOperate.getInstance(this);
		imageLoader=ImageLoader.getInstance();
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
		
		options2 = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageOnLoading(R.drawable.baby_pic)
		.showImageForEmptyUri(R.drawable.baby_pic)
		.showImageOnFail(R.drawable.baby_pic)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(0).build();

		back_ll = (LinearLayout) findViewById(R.id.back_title_back_ll);
		title_tv = (TextView) findViewById(R.id.back_title_name);
		title_tv.setText("公告");
		
		more_lv = (FooterListView) findViewById(R.id.jiayuan_photo_lv);
		loadMoreView_price = getLayoutInflater().inflate(R.layout.loadmoreview, null);
		// The footer is inflated without a parent, so measureView supplies default layout params;
		// its height is kept for collapsing the footer.
		measureView(loadMoreView_price);
		headContentHeight = loadMoreView_price.getMeasuredHeight();
		
		// The adapter holds mList itself, so each change to mList must be followed by
		// notifyDataSetChanged on the main thread.
		adapter=new NoticeAdapter(this,mList);
		
		// The footer is added as non-selectable and there is no header, so a clicked position
		// indexes mList directly.
		more_lv.addFooterView(loadMoreView_price, null, false);
		more_lv.setAdapter(adapter);
	}

	private void setListener() {
		back_ll.setOnClickListener(this);
		findViewById(R.id.back_title_right_tv).setOnClickListener(this);
		more_lv.setOnAdapterListener(new FooterListView.OnAdapterListener() {

			@Override
			public BaseAdapter onAdapter() {
				return adapter;
			}
		});
		more_lv.setonPagingListener(new FooterListView.OnPagingListener() {

			@Override
			public void onPaging() {
				// A next page needs paging allowed, no running request and a count, minus
				// Contants.upPicList, that fills whole pages. 40 rows with an empty upPicList
				// gives 40 % 20 = 0, so page 3 is requested; 39 rows after a delete does not.
				if (isPaging_price&&isDone&&((mList.size()-Contants.upPicList.size())%20==0)) {//可分页
					// isDone is cleared first so further scroll events cannot send the same page
					// twice.
					isDone=false;
					pag_price++;
					sendRequest();
				}
			}
		});
		
		more_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent();
				i.setClass(NoticeActivity.this, NoticeDetailActivity.class);
				Bundle b=new Bundle();
				// The row is cast to Serializable to travel in the extras under the key "mlist".
				b.putSerializable("mlist",(Serializable) mList.get(position));
				i.putExtras(b) ;
				startActivity(i);
			}});

		
		more_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showSelectDialog(position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		
	}
	
	public void showSelectDialog(final int position) {

		mAlertDialog = new AlertDialog.Builder(this).create();
		// show() runs before setContentView so the custom layout replaces the dialog's own content
		// rather than being replaced by it when the dialog is first shown.
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);

		// The view with id select_ce becomes the delete button, and the view with id select_zhao
		// is hidden.
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);
		select_zhao.setText("删除");
		select_ce.setVisibility(View.GONE);
		select_zhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				try {
					mAlertDialog.dismiss();
					// The row is removed locally at once. The server reply to the delete is not
					// checked; the list is fetched again once it arrives.
					final Netable dNetable=mList.get(position);
					// The row is read before removal because the thread needs it after position no
					// longer points to it.
					mList.remove(position);
					adapter.notifyDataSetChanged();
					new Thread() {

						@Override
						public void run() {
							
							HashMap<String,String> parMap=new HashMap<String, String>();
							parMap.put("self",MyApplication.getUser_2().getUserid());
							parMap.put("family",((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
							parMap.put("notice",dNetable.getNoticeid());
							conn.conn("familynotice.aspx", "delete", parMap);
							// Page 1 is fetched again, as after a publish, so the list holds whole
							// pages and paging goes on.
							mHandler.post(new Runnable() {@Override public void run() {
								isOnResumu = true;
								fetchPage1Again();
							}});
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 通用请求，在子线程中发送请求，不处理返回结果
	 * 
	 * @param acti
	 * @param act
	 * @param parMap
	 */
	private void SendRequest(final String acti, final String act,final HashMap<String,String> parMap) {
		new Thread() {

			@Override
			public void run() {
				
				conn.conn(acti, act, parMap);
			
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		case R.id.back_title_right_tv:
			// On a successful post NoticePublishActivity sets isOnResumu, so onResume here fetches
			// page 1 again.
			startActivity(new Intent(this, NoticePublishActivity.class));
			break;

		default:
			break;
		}
	}


	/**
	 * 测量控件的尺寸
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// A view inflated with a null parent has no layout params, so match_parent width and
		// wrap_content height are assumed.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		// A fixed positive layout height gives an exact spec; otherwise the spec is unspecified,
		// so a wrap_content footer reports its natural height.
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
