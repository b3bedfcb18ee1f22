package com.melsatix.he.wiew;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 家园相册的下拉放大列表: 即 PullFamilyListView (封面、徽章、时间线头部与 OnRefreshListener),
 * FamilyFooterListView 与 JIAYUANSuperFooterListView 在它上面加上拉分页
 */
public class JIAYUANPullFamilyListView extends PullFamilyListView {

	public JIAYUANPullFamilyListView(Context context) {
		super(context);
	}

	public JIAYUANPullFamilyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
