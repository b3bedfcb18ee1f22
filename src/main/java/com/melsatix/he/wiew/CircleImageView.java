package com.melsatix.he.wiew;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsatix.he.R;

/**
 * 圆形头像: 图片居中裁成圆形绘制, 外面可带一圈边框。
 * 属性 border_width、border_color, border_overlay 为 true 时边框压在图片上而不是在图片外圈。
 */
public class CircleImageView extends ImageView {

	private final RectF mDrawableRect = new RectF();
	private final RectF mBorderRect = new RectF();
	private final Matrix mShaderMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mBorderColor = Color.BLACK;
	private int mBorderWidth = 0;
	private boolean mBorderOverlay = false;

	private Bitmap mBitmap;
	private float mDrawableRadius;
	private float mBorderRadius;
	/** 构造完成前 ImageView 可能已设置图片, 此时不计算 */
	private boolean mReady;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
		super.setScaleType(ScaleType.CENTER_CROP);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mReady = true;
		mBitmap = toBitmap(getDrawable());
		setup();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.drawCircle(mDrawableRect.centerX(), mDrawableRect.centerY(), mDrawableRadius, mBitmapPaint);
		if (mBorderWidth > 0) {
			canvas.drawCircle(mBorderRect.centerX(), mBorderRect.centerY(), mBorderRadius, mBorderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mBitmap = toBitmap(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mBitmap = toBitmap(getDrawable());
		setup();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		mBitmap = toBitmap(getDrawable());
		setup();
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 颜色等没有固有大小的图片按 2x2 绘制
		int w = Math.max(drawable.getIntrinsicWidth(), 2);
		int h = Math.max(drawable.getIntrinsicHeight(), 2);
		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void setup() {
		if (!mReady) {
			return;
		}
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			invalidate();
			return;
		}
		mBitmapPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);

		// 内容区内最大的正方形, 居中
		float availW = getWidth() - getPaddingLeft() - getPaddingRight();
		float availH = getHeight() - getPaddingTop() - getPaddingBottom();
		float side = Math.min(availW, availH);
		float left = getPaddingLeft() + (availW - side) / 2f;
		float top = getPaddingTop() + (availH - side) / 2f;
		mBorderRect.set(left, top, left + side, top + side);
		mBorderRadius = (side - mBorderWidth) / 2f;

		mDrawableRect.set(mBorderRect);
		if (!mBorderOverlay) {
			mDrawableRect.inset(mBorderWidth, mBorderWidth);
		}
		mDrawableRadius = Math.min(mDrawableRect.width(), mDrawableRect.height()) / 2f;

		updateShaderMatrix();
		invalidate();
	}

	/** 图片按 centerCrop 缩放到圆所在的方框 */
	private void updateShaderMatrix() {
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		float scale;
		float dx = 0;
		float dy = 0;
		if (bw * mDrawableRect.height() > mDrawableRect.width() * bh) {
			scale = mDrawableRect.height() / bh;
			dx = (mDrawableRect.width() - bw * scale) / 2f;
		} else {
			scale = mDrawableRect.width() / bw;
			dy = (mDrawableRect.height() - bh * scale) / 2f;
		}
		mShaderMatrix.set(null);
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left, (int) (dy + 0.5f) + mDrawableRect.top);
		mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
	}
}
