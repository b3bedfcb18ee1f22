/*
 * Turns a pull-family list into one that asks for the next page once scrolling comes to rest at
 * the end of the data. onScroll records the current visible range; onScrollStateChanged compares
 * it with the adapter size, which comes from the OnAdapterListener. If both match when the list
 * goes idle, it calls the OnPagingListener.
 */
package com.melsatix.he.wiew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.melsatix.he.utils.L;

/**
 * Android 自定义可刷新列表控件
 */
public class SuperFooterListView extends PullFamilyListView implements AbsListView.OnScrollListener {

    private static final String TAG = "FooterListView";
    private boolean isRefreshable;
    private int firstItemIndex;
    private int visibleLastIndex;
    private OnPagingListener onPagingListener;      //分页监听器
    private OnAdapterListener onAdapterListener;    //适配器监听器

    //构造方法
    public SuperFooterListView(Context context) {
        super(context);
        // Both constructors make the view its own scroll listener, so replacing that listener
        // elsewhere would stop paging.
        setOnScrollListener(this);
    }

    //构造方法
    public SuperFooterListView(Context context, AttributeSet attrs){
        super(context,attrs);
        setOnScrollListener(this);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
        // Example: first 5, visible 7 gives 5+7-2 = 10, which matches lastIndex for an adapter of
        // 10 items. Holds 0 until the first scroll callback.
        visibleLastIndex = firstVisibleItem+visibleItemCount-2;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With no adapter listener, or a null adapter, no paging check is made.
        if(onAdapter()!=null){
            int itemsLastIndex = onAdapter().getCount()-1;   //数据集最后一项的索引
            int lastIndex = itemsLastIndex +1;             //加上底部的loadMoreView项
            L.d(visibleLastIndex +","+ lastIndex);
            // Paging fires only on the idle state and only on an exact match, so passing the end
            // mid-fling does nothing.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
                onPaging();
            }
        }
    }

    public BaseAdapter getAdapter(BaseAdapter adapter) {
        return adapter;
    }

    /**
     * 添加分页监听器
     */

    public void setonPagingListener(OnPagingListener onPagingListener){
        Log.d(TAG, "setonPagingListener---");
        this.onPagingListener=onPagingListener;
    }

    /**
     * 设置适配器监听器
     */
    public void setOnAdapterListener(OnAdapterListener onAdapterListener){
        this.onAdapterListener=onAdapterListener;
    }

    /**
     * 获取适配器
     */

    private BaseAdapter onAdapter(){
        BaseAdapter adapter = null;
        if(onAdapterListener!=null)
            adapter = onAdapterListener.onAdapter();
        return adapter;
    }

    private void onPaging() {
        // Without a paging listener, reaching the end is silently ignored.
        if (onPagingListener != null)
            onPagingListener.onPaging();
    }

    public interface OnPagingListener {
        void onPaging();
    }

    public interface OnAdapterListener{
        BaseAdapter onAdapter();
    }

}
