/*
 * List view that fires a paging callback when scrolling stops at a set position. onScroll records
 * the visible range on every scroll, and onScrollStateChanged compares it with the count of the
 * adapter supplied through OnAdapterListener. When the list is idle at that position, it calls
 * OnPagingListener. Without the adapter listener no check runs, and without the paging listener a
 * match does nothing. The constructors register the view as its own scroll listener, so a later
 * setOnScrollListener call would replace this logic.
 */
package com.melsatix.he.wiew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.melsatix.he.utils.L;

public class FamilyFooterListView extends JIAYUANPullFamilyListView implements
		AbsListView.OnScrollListener {

	private final static String TAG = "FooterListView";
	private int visibleLastIndex;
	private boolean isRefreshable;
	private int firstItemIndex;
	private OnPagingListener onPagingListener;
	private OnAdapterListener onAdapterListener;

	public FamilyFooterListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public FamilyFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;
		// Example: first visible 8 with 14 rows visible gives 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != onAdapter()) {
			int itemsLastIndex = onAdapter().getCount() - 1;
			// lastIndex equals the adapter count; with 20 items, paging fires only when
			// visibleLastIndex is 20.
			int lastIndex = itemsLastIndex + 1;
			L.d(visibleLastIndex + "," + lastIndex);
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == lastIndex) {
				onPaging();
			}
		}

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
		Log.d(TAG, "setonPagingListener---");
		this.onPagingListener = onPagingListener;
	}

	public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
		this.onAdapterListener = onAdapterListener;
	}

	/**
	 * Asks the listener for the adapter on every call, so a swapped adapter is picked up; returns
	 * null when no listener is set.
	 */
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
