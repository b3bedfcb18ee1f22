package com.melsatix.he.wiew;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 流年列表: GodPullListView 的下拉头部、家庭名与上拉分页
 */
public class GodFooterListView extends GodPullListView {

	public GodFooterListView(Context context) {
		super(context);
	}

	public GodFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
