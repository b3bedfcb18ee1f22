package com.melsatix.he.wiew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melsatix.he.utils.L;

/**
 * 带"加载更多"底部的 ListView: 滚动停在最后的 loadMoreView 时向 OnPagingListener 要下一页
 */
public class FooterListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "FooterListView";
	private int visibleLastIndex;
	private OnPagingListener onPagingListener;
	private OnAdapterListener onAdapterListener;

	public FooterListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public FooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一个可见项的位置: 没有头部, 底部的 loadMoreView 可见时等于适配器的 getCount()
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		BaseAdapter adapter = onAdapter();
		if (adapter == null)
			return;
		int lastIndex = adapter.getCount();
		L.d(visibleLastIndex + "," + lastIndex);
		if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			onPaging();
		}
	}

	public void setonPagingListener(OnPagingListener onPagingListener) {
		Log.d(TAG, "setonPagingListener---");
		this.onPagingListener = onPagingListener;
	}

	public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
		this.onAdapterListener = onAdapterListener;
	}

	private BaseAdapter onAdapter() {
		if (onAdapterListener != null)
			return onAdapterListener.onAdapter();
		return null;
	}

	private void onPaging() {
		if (onPagingListener != null)
			onPagingListener.onPaging();
	}

	/**
	 * 下页数据
	 */
	public interface OnPagingListener {
		public void onPaging();
	}

	/**
	 * 获得适配器
	 */
	public interface OnAdapterListener {
		public BaseAdapter onAdapter();
	}
}
