/*
 * Grid that requests the next page when the user stops scrolling at its end. It uses the same
 * adapter and paging listener pair as the list version. The difference is that visibleLastIndex
 * here is one past the last visible cell, and the check runs only when the adapter count is a
 * multiple of 30. Each scroll event updates the range, and each change of scroll state re-reads
 * the adapter through the listener.
 */
package com.melsatix.he.wiew;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melsatix.he.utils.L;

public class FooterGridView extends GridView implements AbsListView.OnScrollListener {
	private int visibleLastIndex;
	private boolean isRefreshable;
	private int firstItemIndex;
	private OnPagingListener onPagingListener;
	private OnAdapterListener onAdapterListener;

	public FooterGridView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public FooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != onAdapter())
			if (onAdapter().getCount() % 30 == 0) {
				int itemsLastIndex = onAdapter().getCount() - 1;
				int lastIndex = itemsLastIndex + 1;
				L.d(visibleLastIndex + "," + lastIndex);
				// With 60 items, paging fires when first visible 48 plus 12 visible cells gives
				// 60, meaning the last cell is on screen.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					L.d("..." + visibleLastIndex + "," + lastIndex);
					onPaging();
				}
			}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;
		// This is the exclusive end of the visible range, and it equals the item count once the
		// last cell shows.
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	public BaseAdapter getAdapter(BaseAdapter baseAdapter) {
		return baseAdapter;
	};

	/**
	 * 监听翻页处理
	 * 
	 * @param onPagingListener
	 */
	public void setonPagingListener(OnPagingListener onPagingListener) {
		this.onPagingListener = onPagingListener;
	}

	public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
		this.onAdapterListener = onAdapterListener;
	}

	private BaseAdapter onAdapter() {
		BaseAdapter baseAdapter = null;
		if (null != onAdapterListener)
			baseAdapter = onAdapterListener.onAdapter();
		return baseAdapter;
	}

	private void onPaging() {
		if (null != onPagingListener) {
			onPagingListener.onPaging();
		}
	}

	public interface OnPagingListener {
		public void onPaging();
	}

	public interface OnAdapterListener {
		public BaseAdapter onAdapter();
	}

}
