/*
 * Lists families, each with a badge, a title, a summary and an unread count. The title is rename
 * when it is not empty and name otherwise. Tapping the badge opens JTDetailActivity with the
 * family serialized under "family". Tapping kt_ll opens ChatActivity with an EMMessage whose
 * chatUnit is 1, whose userId is the current user and whose groupId is the family id. Rows inflate
 * from the given context, or from MyApplication.getContext() when none was given.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.ChatActivity;
import com.melsatix.he.JTDetailActivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChuanMenAdapter extends BaseAdapter
{

	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<Netable> mNetable;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	/**
	 * Leaves context and the list null; getView then inflates from MyApplication.getContext().
	 */
	public ChuanMenAdapter()
	{
	};

	public ChuanMenAdapter(Context context, List<Netable> mNetable)
	{
		this.context = context;
		this.mNetable = mNetable;
		// Same caching, RGB_565 decoding and jt_temp placeholders as the other list adapters; no
		// inflater is kept, since rows are inflated with View.inflate.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
		        .cacheOnDisc(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .showImageOnLoading(R.drawable.jt_temp)
		        .showImageOnFail(R.drawable.jt_temp)
		        .showImageForEmptyUri(R.drawable.jt_temp)
		        .delayBeforeLoading(0)
		        .build();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		if (observer != null)
		{
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount()
	{

		return mNetable.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return mNetable.get(arg0);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		if (convertView == null)
		{
			// Needed for the no-argument constructor, where context stays null.
			if (context == null)
			{
				convertView = View.inflate(MyApplication.getContext(), R.layout.item_cm, null);
			}
			else
			{
				convertView = View.inflate(context, R.layout.item_cm, null);
			}
			holder = new ViewHolder();
			holder.item_cm_main_cv = (CircleImageView) convertView.findViewById(R.id.item_cm_main_cv);
			holder.kt_ll = (LinearLayout) convertView.findViewById(R.id.kt_ll);
			holder.act_cm_title_tv = (TextView) convertView.findViewById(R.id.act_cm_title_tv);
			holder.act_cm_con_tv = (TextView) convertView.findViewById(R.id.act_cm_con_tv);
			holder.rlyuandian = (RelativeLayout)convertView.findViewById(R.id.rlyuandian);
			holder.tvyuandian = (TextView)convertView.findViewById(R.id.tvyuandian);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if (mNetable != null && mNetable.size() > 0)
		{

			// Captured as final so the listeners set below act on the family bound at this
			// position; they are replaced on each bind of a recycled row.
			final Netable n = mNetable.get(position);
			// An empty rename falls back to the family name; a null rename passes this test and is
			// set as the text directly.
			if (!"".equals(n.getRename()))
			{
				holder.act_cm_title_tv.setText(n.getRename());
			}
			else
			{
				holder.act_cm_title_tv.setText(n.getName());
			}
			holder.act_cm_con_tv.setText(n.getSummary());
			imageLoader.displayImage(n.getBadge_200(), holder.item_cm_main_cv, options);
			holder.item_cm_main_cv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("family", n);
					intent.putExtras(b);
					intent.setClass(context, JTDetailActivity.class);
					context.startActivity(intent);
				}
			});

			holder.kt_ll.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The current user comes from MyApplication.getUser_2(), whose getUserid() is
					// read at tap time.
					EMMessage emmessage = new EMMessage();
					emmessage.setChatUnit(1);
					emmessage.setUserId(MyApplication.getUser_2().getUserid());
					emmessage.setGroupId(n.getFamilyid());
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("emmessage", emmessage);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});
			// Returning false leaves the long press unconsumed, so releasing after a long press
			// still counts as a tap and runs the click listener.
			holder.item_cm_main_cv.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					return false;
				}
			});
			holder.kt_ll.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					return false;
				}
			});
			// 未读信息
			if (n.getUnread() == 0)
			{
				holder.rlyuandian.setVisibility(View.GONE);
			}
			else
			{
				// The badge is hidden at 0 and otherwise shows the count as text, e.g. 3 becomes
				// "3"; negative counts are shown as well.
				holder.rlyuandian.setVisibility(View.VISIBLE);
				holder.tvyuandian.setText(n.getUnread() + "");
			}
		}
		return convertView;
	}

	/**
	 * 添加一条添加消息
	 */
	public void addNewsItem(Netable netable)
	{
		mNetable.add(netable);
	}

	class ViewHolder
	{
		private CircleImageView item_cm_main_cv;
		private LinearLayout kt_ll;
		private TextView act_cm_title_tv;
		private TextView act_cm_con_tv;
		private RelativeLayout rlyuandian;
		private TextView tvyuandian;

	}
}
