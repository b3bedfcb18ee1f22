/*
 * Adds next-page loading to the parent list view by making the view its own scroll listener in
 * both constructors. onScroll records the visible positions. When scrolling settles,
 * onScrollStateChanged asks the OnAdapterListener for the current adapter and compares that
 * adapter's count with the recorded index. On a match it calls OnPagingListener.onPaging. If no
 * adapter listener is set, nothing happens.
 */
package com.melsatix.he.wiew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.melsatix.he.utils.L;

/**
 * 实现上拉加载的ListView
 */
public class JIAYUANSuperFooterListView extends JIAYUANPullFamilyListView implements AbsListView.OnScrollListener {
	private static final String TAG = "FooterListView";
	private int firstItemIndex;
	private int visibleLastIndex;
	private boolean isRefreshable;

	private OnPagingListener onPagingListener;
	private OnAdapterListener onAdapterListener;

	public JIAYUANSuperFooterListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public JIAYUANSuperFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// The stored index is first plus visible count minus two, so firstVisibleItem 5 with 7
		// visible items stores 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onAdapter() == null)
			return;

		int itemsLastIndex = onAdapter().getCount() - 1;
		// lastIndex ends up equal to getCount(), so with the stored 10 above, paging fires only
		// when the adapter holds exactly 10 items.
		int lastIndex = itemsLastIndex + 1;

		L.d(visibleLastIndex + "," + lastIndex);
		// Matching only on SCROLL_STATE_IDLE means paging is requested once per stop, not on every
		// scroll frame.
		if (scrollState == SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			onPaging();
		}
	}

	public BaseAdapter getAdapter(BaseAdapter baseAdapter) {
		return baseAdapter;
	}

	public void setonPagingListener(OnPagingListener onPagingListener) {
		Log.d(TAG, "setonPagingListener---");
		this.onPagingListener = onPagingListener;
	}

	public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
		this.onAdapterListener = onAdapterListener;
	}

	private BaseAdapter onAdapter() {
		BaseAdapter baseAdapter = null;
		if (onAdapterListener != null)
			baseAdapter = onAdapterListener.onAdapter();

		return baseAdapter;
	}

	private void onPaging() {
		if (onPagingListener != null)
			onPagingListener.onPaging();
	}

	/**
	 * 获得适配器
	 */
	public interface OnAdapterListener {
		/**
		 * 获得适配器
		 *
		 */
		public BaseAdapter onAdapter();
	}

	/**
	 * 下页数据
	 */
	public interface OnPagingListener {

		/**
		 * 下页数据
		 *
		 */
		public void onPaging();
	}
}
