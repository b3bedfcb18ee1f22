/*
 * A ListView with a stretchable image header. init inflates the header at screen width and a fixed
 * dp height, then installs InternalScrollerListener through super. The overridden
 * setOnScrollListener only stores the caller's listener, which the internal one forwards to.
 * onTouchEvent grows the header's height as the user drags down, up to twice its base height. On
 * release, finishPull calls OnRefreshListener.onRefresh when the clamped scale is above 1.2 and
 * starts a settle animator. While the header is partly scrolled off, the internal listener shifts
 * the header image for a parallax effect.
 */
package com.melsatix.he.wiew;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melsatix.he.R;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.L;

public class PullFamilyListView extends ListView {

	/** 无效的触点ID */
	private static final int INVALID_POINTER = -1;

	/** 松开弹性滑动 时间 */
	private static final int MIN_SETTLE_DURATION = 200; // ms

	/**
	 * Filled once in init and read again on ACTION_UP to rebuild the header's width.
	 */
	DisplayMetrics metrics;
	private RelativeLayout mHeaderContainer;
	private ImageView mHeaderImg;
	private ImageView header_upload;
	private View item_jy_photo_line;
	private int mHeaderHeight ;
	private int mTouchSlop;

	private float mLastMotionX;
	private float mLastMotionY;
	protected int mActivePointerId = INVALID_POINTER;

	private OnRefreshListener mRefreshListener;

	private AbsListView.OnScrollListener mScrollListener;

	private boolean isNeedCancelParent;

	private int mScreenHeight;
	private int mScreenWidth;
	/**
	 * Clamped copy of mLastScale, kept between 1 and mMaxScale; it sets the header height and
	 * decides refresh on release.
	 */
	private float mScale;
	private float mLastScale;
	private final float  mMaxScale=2f; //图片最大放大倍数

	private final float  REFRESH_SCALE=1.2f; //超过该放大倍数松开时触发刷新
	private Context context;

	public PullFamilyListView(Context context) {
		super(context);
		init(context);
	}

	public PullFamilyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		this.context = context;
	}

	public PullFamilyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void init(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		 mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		mHeaderContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_family_header, null);
		metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenHeight = metrics.heightPixels;
		mScreenWidth = metrics.widthPixels;
		mHeaderHeight = Cutils.dip2px(context, 193f);
		L.d(mScreenWidth + "-" + mScreenHeight +mHeaderHeight);
		LayoutParams params = new LayoutParams(mScreenWidth, mHeaderHeight);
		mHeaderContainer.setLayoutParams(params);
		mHeaderImg = (ImageView) mHeaderContainer
				.findViewById(R.id.item_jy_header_bg);
		header_upload = (ImageView) mHeaderContainer
				.findViewById(R.id.item_jy_header_btn);
		item_jy_photo_line=mHeaderContainer.findViewById(R.id.item_jy_photo_line);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mHeaderImg.setScaleType(ImageView.ScaleType.FIT_XY);
		mHeaderImg.setLayoutParams(imgParams);
		addHeaderView(mHeaderContainer);

		// Registered through super because this class's own setOnScrollListener only stores the
		// listener without attaching it.
		super.setOnScrollListener(new InternalScrollerListener());

	}

	private boolean isDown=false;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		switch (action & MotionEventCompat.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				isDown = true;
				final int index = MotionEventCompat.getActionIndex(ev);
				mActivePointerId = MotionEventCompat
						.getPointerId(ev, index);

				if (mActivePointerId == INVALID_POINTER)
					break;

				mLastMotionX = MotionEventCompat.getX(ev, index);
				mLastMotionY = MotionEventCompat.getY(ev, index);
				abortAnimation();
				// Integer division, so a bottom of 500 over a height of 386 gives 1, not 1.295.
				mLastScale =mHeaderContainer.getBottom()/mHeaderHeight;
				isNeedCancelParent = true;

			}
			break;
			case MotionEvent.ACTION_POINTER_UP:
				isDown = false;
				final int pointUpIndex = MotionEventCompat.getActionIndex(ev);
				final int pointId = MotionEventCompat.getPointerId(ev, pointUpIndex);
				if (pointId == mActivePointerId)
				{
					finishPull();
				}
				break;
			case MotionEvent.ACTION_MOVE: {

				// A move without a preceding down in this view is treated as the start of a
				// gesture, and only the position is recorded.
				if (!isDown) {
					isDown = true;
					final int index = MotionEventCompat.getActionIndex(ev);
					mActivePointerId = MotionEventCompat.getPointerId(ev, index);

					if (mActivePointerId == INVALID_POINTER)
						break;

					mLastMotionX = MotionEventCompat.getX(ev, index);
					mLastMotionY = MotionEventCompat.getY(ev, index);
					abortAnimation();
					mLastScale =mHeaderContainer.getBottom()/mHeaderHeight;
					isNeedCancelParent = true;
					break;
				}

				final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				mActivePointerId = MotionEventCompat.getPointerId(ev,pointerIndex);

				if (mActivePointerId == INVALID_POINTER) {
					finishPull();
					isNeedCancelParent = true;
					break;
				}

				// While the header is partly scrolled off, only the last Y is updated, so the list
				// scrolls normally and no stretch happens.
				if (mHeaderContainer.getBottom()<mHeaderHeight){
					mLastMotionY =  MotionEventCompat
							.getY(ev, pointerIndex);
					break;
				}

				final ViewGroup.LayoutParams layoutParams = mHeaderContainer.getLayoutParams();


				final float y = MotionEventCompat.getY(ev, pointerIndex);
				float diff = y-mLastMotionY;
				float scale=(diff+mHeaderContainer.getBottom())/mHeaderHeight;
				// f is halfway between the previous scale and the scale the raw finger movement
				// would give; growth is allowed only when it rises or the header is already
				// stretched.
				float f = (scale-mLastScale)/2 +mLastScale;

				if (mLastScale>1||f>mLastScale){
					// The movement is halved and scaled by base height over current height, so
					// stretching gets harder as it grows: with base 500, height 500 and a 40 px
					// drag, the height grows 20 px, to a scale of 1.04.
					diff = 0.5f*diff*(mHeaderHeight*1.0f/layoutParams.height);
					mLastScale = (layoutParams.height+diff)*1.0f/mHeaderHeight;
					mScale = clamp(mLastScale, 1f, mMaxScale);
					Log.v("pullzoom","=======mScale====="+mLastScale+",f = "+f);
					layoutParams.height = (int) (mHeaderHeight * mScale);

					mHeaderContainer.setLayoutParams(layoutParams);

					mLastMotionY = y;

					// A one-time ACTION_CANCEL copy is sent to ListView so its own scroll tracking
					// stops while the header takes the drag; returning true then keeps the real
					// event from ListView.
					if (isNeedCancelParent) {
						isNeedCancelParent = false;
						MotionEvent e = MotionEvent.obtain(ev);
						e.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(e);
						e.recycle();
					}

					return true;

				}

				// A drag that does not qualify puts the header back to its base height.
				layoutParams.height =mHeaderHeight;
				mHeaderContainer.setLayoutParams(layoutParams);
			}
			break;

			case MotionEvent.ACTION_UP: {
				mScreenHeight = metrics.heightPixels;
				mScreenWidth = metrics.widthPixels;
				// The base height becomes 225 dp here, not the 193 dp set in init, and the header
				// is resized to screen width by that height before finishPull compares against it.
				mHeaderHeight = Cutils.dip2px(getContext(), 225f);
				L.d(mScreenWidth + "-" + mScreenHeight +mHeaderHeight);
				LayoutParams upParams = new LayoutParams(mScreenWidth, mHeaderHeight);
				mHeaderContainer.setLayoutParams(upParams);
				isDown = false;
				finishPull();

			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	private void abortAnimation() {
	}

	private void finishPull() {

		mActivePointerId = INVALID_POINTER;

		// A header at or under its base height was not stretched, so there is nothing to refresh
		// or settle.
		if (mHeaderContainer.getBottom() <= mHeaderHeight) {
			return;
		}
		Log.v("pullzoom","===super===="+"onTouchEvent========");

		// With REFRESH_SCALE 1.2, releasing at scale 1.3 triggers onRefresh, while 1.1 only
		// settles.
		if (mScale > REFRESH_SCALE&&mRefreshListener!=null) {
			mRefreshListener.onRefresh();
		}

		pullBackAnimation(); // 松开后的回弹动画
	}


	/**
	 * 松开后的回弹动画
	 */
	@SuppressLint("NewApi")
	private void pullBackAnimation() {
		// 使用属性动画
		ValueAnimator pullBack = ValueAnimator.ofFloat(mScale, 1f);
		pullBack.setInterpolator(sInterpolator);

		pullBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		// Duration grows with the stretch: a scale of 2 gives 400 ms and a scale of 1 gives 200
		// ms.
		pullBack.setDuration((long)(MIN_SETTLE_DURATION * mScale));
		pullBack.start();


	}

	/**
	 * Returns -1 when the pointer id is absent from the event, and resets the active pointer id in
	 * that case.
	 */
	private int getPointerIndex(MotionEvent ev, int id) {
		int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
		if (activePointerIndex == -1) {
			mActivePointerId = INVALID_POINTER;
		}

		return activePointerIndex;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;

	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private class InternalScrollerListener implements
			AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			if(mScrollListener!=null)
			mScrollListener.onScrollStateChanged(absListView, scrollState);

		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// offset is how far the header's bottom lies above its base height, meaning the part
			// scrolled out of view.
			final float offset = mHeaderHeight	- mHeaderContainer.getBottom();
			if (offset>0&&offset<mHeaderHeight){
				// The image moves by 30 percent of the offset, so 100 px scrolled off calls
				// scrollTo(0, -30) and the image lags behind the list.
				int splitHeight=(int)(offset*0.3);
				mHeaderImg.scrollTo(0,-splitHeight);
			}else {
				// Outside that range the image's scroll is reset, checking first so an
				// already-reset image is not scrolled again.
				if (mHeaderImg.getScrollY()!=0){
					mHeaderImg.scrollTo(0,0);
				}
			}
			if(mScrollListener!=null)
			mScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);


		}
	}

	public ImageView getHeaderImageView() {
		return mHeaderImg;
	}



	public View getlineView()
	{
		return item_jy_photo_line;
	}

	public ImageView getHader_upload() {
		return header_upload;
	}

	private float clamp(float value, float min, float max) {

		return Math.min(Math.max(value, min), max);

	}

	/**
	 * Quintic ease-out, (t - 1)^5 + 1: it maps 0 to 0 and 1 to 1, and 0.5 to 0.96875, so most of
	 * the motion happens early.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public void computeRefresh() {


	}


}
