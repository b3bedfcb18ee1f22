/*
 * Builds a timeline of growth records for one baby inside a BabyRecordFragment. Row 0 is a header
 * showing the baby's portrait, age and today's date. The last row shows only the c_ll block. Every
 * other row shows one record's date, age and text, plus a marker when the record is linked to a
 * post. Tapping a portrait opens ImagePagerActivity, tapping the marker opens LNdetailActivity,
 * and long-pressing the text of one's own record opens a delete dialog. That dialog calls the
 * server on a background thread and posts the result back through a Handler.
 */
package com.melsatix.he.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.he.LNdetailActivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.chat.ImagePagerActivity;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.fragment.BabyRecordFragment;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BabyRecordAdapter extends BaseAdapter {
	
	/** 上下文 **/
	private BabyRecordFragment context;
	ArrayList<Netable> list_more;
	LayoutInflater inflater;
	/**
	 * Supplies the portrait and age for the header row and for a tap on the header portrait; the
	 * constructor replaces the default instance with the caller's record.
	 */
	public Netable baby = new Netable();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;


	public BabyRecordAdapter(BabyRecordFragment mineOrderNoPayFragment, ArrayList<Netable> list_more,Netable baby) {
		super();
		context = mineOrderNoPayFragment;
		this.baby = baby;
		this.list_more = list_more;
		// getActivity returns null when the fragment is not attached. Any exception from this
		// lookup is printed and inflater is left null.
		try {
			inflater = (LayoutInflater) context.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.baby_naizui)
				.showImageOnFail(R.drawable.baby_naizui)
				.showImageForEmptyUri(R.drawable.baby_naizui)
				.delayBeforeLoading(0).build();
	}

	/** 只注销非空的观察者 **/
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return list_more.size();
	}

	@Override
	public Object getItem(int position) {
		return list_more.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Rows are recycled through the ViewHolder stored as the tag. Each branch below therefore
		// sets the visibility of the views it depends on, because a recycled row may still carry
		// the state of another position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_babyrecord, null);
			holder = new ViewHolder();
			holder.b_ll = (LinearLayout) convertView.findViewById(R.id.b_ll);
			holder.c_ll = (LinearLayout) convertView.findViewById(R.id.c_ll);
			holder.m_tv = (TextView) convertView.findViewById(R.id.m_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.add_tv = (TextView) convertView.findViewById(R.id.add_tv);
			holder.con_tv = (TextView) convertView.findViewById(R.id.con_tv);
			holder.icon_cv = (CircleImageView) convertView.findViewById(R.id.icon_cv);
			holder.top_v = convertView.findViewById(R.id.top_v);
			holder.babyln_tv = (TextView) convertView.findViewById(R.id.babyln_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding happens only when the list has items; otherwise the row is returned as inflated
		// or recycled.
		if (list_more != null && list_more.size() > 0) {
			final Netable bean = (Netable) getItem(position);
			convertView.setId(position);
	

			// 第一项显示宝宝头像、月龄和今天的日期
			if (position == 0) {
				// Header row: the record's own fields are not shown, only the baby's portrait and
				// age.
				holder.babyln_tv.setVisibility(View.GONE);
				holder.top_v.setVisibility(View.INVISIBLE);
				holder.b_ll.setVisibility(View.VISIBLE);
				holder.c_ll.setVisibility(View.GONE);
				holder.add_tv.setVisibility(View.VISIBLE);
				holder.con_tv.setVisibility(View.GONE);
				holder.m_tv.setVisibility(View.VISIBLE);
				holder.date_tv.setVisibility(View.VISIBLE);
				imageLoader.displayImage(baby.getPortrait_200(), holder.icon_cv, options);
				holder.m_tv.setText(baby.getAge());
				// Formats today's date on every bind, for example "2024-01-05" when the pattern
				// yyyy-MM-dd is applied.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String ct = sdf.format(new Date());
				holder.date_tv.setText(ct);
			} else if (list_more.size() - 1 == position) {
				holder.babyln_tv.setVisibility(View.GONE);
				holder.top_v.setVisibility(View.VISIBLE);
				holder.b_ll.setVisibility(View.GONE);
				holder.c_ll.setVisibility(View.VISIBLE);
			} else {
				holder.top_v.setVisibility(View.VISIBLE);
				holder.b_ll.setVisibility(View.VISIBLE);
				holder.c_ll.setVisibility(View.GONE);
				holder.add_tv.setVisibility(View.GONE);
				holder.con_tv.setVisibility(View.VISIBLE);
				holder.m_tv.setVisibility(View.VISIBLE);
				holder.date_tv.setVisibility(View.VISIBLE);
				String ct = bean.getDate();
				holder.date_tv.setText(ct);
				holder.m_tv.setText(bean.getAge());
				Log.i("baby", "first"+bean.getFirst());
				// A record whose first flag is "1" gets the prefix 第一次 before its text.
				if("1".equals(bean.getFirst())){
					holder.con_tv.setText("第一次"+bean.getCont());
				}else{
					holder.con_tv.setText(bean.getCont());
				}
				
				// postid 非空非 0，或本地记录表中有该记录时显示关联标识
				if(bean.getPostid() != null && !bean.getPostid().equals("0") && !bean.getPostid().equals("")){
					holder.babyln_tv.setVisibility(View.VISIBLE);
				}else{
					holder.babyln_tv.setVisibility(View.GONE);
					// A record found in the shared recordMap under its recordid also shows the
					// marker, even without a postid.
					LnNetable giN = Contants.recordMap.get(bean.getRecordid());
					if(giN!= null){
						holder.babyln_tv.setVisibility(View.VISIBLE);
					}
				}
				
				
				imageLoader.displayImage(bean.getPortrait_200(), holder.icon_cv, options);
				
				// The listener is set again on each bind, so it always refers to this row's
				// record. It returns true even for other users' records, which consumes the long
				// press so no click follows.
				holder.con_tv.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						//自己的显示删除框
						if(bean.getUserid().equals(MyApplication.getUser_2().getUserid()))
							showSelectDialog(bean);
						return true;
					}
				});
			}
			
			// The tapped record is passed as a Serializable extra under "net", with "from" set to
			// 2.
			holder.babyln_tv.setOnClickListener(new	android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Log.i("baby","单击图片");
					Log.i("baby","baby" + bean.getPostid());
					Intent in = new Intent();
					in.setClass(context.getActivity(), LNdetailActivity.class);
					in.putExtra("from", 2);
					Bundle bb = new Bundle();
					bb.putSerializable("net", bean);
					in.putExtras(bb);
					context.getActivity().startActivity(in);
				}
			});
			holder.icon_cv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Row 0 opens the baby's portrait; every other row opens the portrait of its
					// own record.
					if(position == 0){
						Intent intent = new Intent(context.getActivity(),
								ImagePagerActivity.class);
						intent.putExtra(
								"path", baby.getPortrait_200());
						context.getActivity().startActivity(intent);
					}else{
						Intent intent = new Intent(context.getActivity(),
								ImagePagerActivity.class);
						intent.putExtra(
								"path", bean.getPortrait_200());
						context.getActivity().startActivity(intent);
					}
					
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the child views of one recycled row so that findViewById runs only when the row is
	 * first inflated.
	 */
	class ViewHolder {
		public TextView con_tv,m_tv,date_tv,add_tv,babyln_tv;
		public LinearLayout b_ll=null,c_ll;
		public CircleImageView icon_cv;
		public View top_v;
	}
	

	/**
	 * Holds the latest selection dialog so the confirm handler can dismiss it. Each call to
	 * showSelectDialog overwrites it.
	 */
	private Dialog mAlertDialog = null;
	/**
	 * A Handler built with no arguments is bound to the Looper of the thread that constructs the
	 * adapter. Results posted through it run on that thread, where they touch views and toasts.
	 */
	final Handler mHandler = new Handler();
	 final NetConnection conn = NetConnection.getInstanse() ;
	public void showSelectDialog(final Netable bean) {
		mAlertDialog = new AlertDialog.Builder(context.getActivity()).create();
		// The custom layout is installed after show(), because AlertDialog sets up its own content
		// when it is first shown and would otherwise replace this layout.
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);
		select_zhao.setText("删除");
		View line = (View) window.findViewById(R.id.line);
		line.setVisibility(View.GONE);
		select_ce.setVisibility(View.GONE);
		select_zhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					AlertDialog.Builder bulider = new AlertDialog.Builder(context.getActivity());
					bulider.setTitle("提示");
					bulider.setMessage("确定删除吗?");
					bulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mAlertDialog.dismiss();
								// The delete request runs off the calling thread, and its result
								// is posted back through mHandler.
								new Thread(){
		    						public void run(){
		    							 HashMap<String, String> parMap = new HashMap<String, String>(); 
		    							 parMap.put("self", bean.getUserid());
		    							 parMap.put("family", bean.getFamilyid());  
	    	    						parMap.put("grow", bean.getGrowid());  		
	    	    						// Sends the user, family and growth ids to grow_delete. A
	    	    						// null result is shown as a network failure.
	    	    						final Netable result = conn.conn("unitbaby.aspx","grow_delete", parMap);
	    	    						
	    	    						mHandler.post(new Runnable() {

											@Override
											public void run() {
												// Each known result code maps to a toast, and
												// success asks the fragment to refresh. An
												// unrecognised code shows nothing.
												if(result == null){
		    		        					T.showShort(context.getActivity(), "网络不给力!");
		    	    						}else if("authority".equals(result.getResult())){
		    	    							T.showShort(context.getActivity(), "只有发布者有权限删除");
		    	    						}else if("none".equals(result.getResult())){
		    	    							T.showShort(context.getActivity(), "数据不存在");
		    	    						}else if("fail".equals(result.getResult())){
		    	    							T.showShort(context.getActivity(), "删除失败");
		    	    						}else if("success".equals(result.getResult())){
		    	    							context.onReRresh(true);
		    	    						}
											}
		    	    						
	    	    						});
		    						}
		                        }.start();
								
							}
						});
					// Cancelling closes only the confirmation dialog; the selection dialog stays
					// open.
					bulider.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					bulider.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

}
