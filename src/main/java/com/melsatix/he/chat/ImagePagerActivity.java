/*
 * Shows one image full screen from the path given in the launching intent, loaded by Universal
 * Image Loader into a zoomable PhotoView. A PhotoViewAttacher adds a tap handler that closes the
 * screen. A loading listener switches between the progress spinner and the image view. A single
 * placeholder drawable is used while loading, on failure and for an empty path.
 */
package com.melsatix.he.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.melsatix.he.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerActivity extends Activity{
	
	private static final String STATE_POSITION = "STATE_POSITION";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	PhotoView imageView;
	ProgressBar spinner;
	private PhotoViewAttacher mAttacher;
	private String path = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_imagepager);
		// Needs a "path" string extra. getExtras returns null when the intent carries no extras,
		// and this line would then throw.
		path = this.getIntent().getExtras().getString("path");
		imageView = (PhotoView)findViewById(R.id.image);
		spinner = (ProgressBar)findViewById(R.id.loading);
		// RGB_565 stores two bytes per pixel. FadeInBitmapDisplayer(0) fades over zero
		// milliseconds, so the image appears at once.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic)
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0)).build();
		// The attacher is built after the view is found and is kept in a field. Its tap listener
		// ends the activity on any tap on the photo.
		mAttacher = new PhotoViewAttacher(imageView);
		// 点击图片关闭页面
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				ImagePagerActivity.this.finish();
			}
		});
		
		imageLoader.displayImage(path, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The image view is hidden while loading, so the loading placeholder is not seen
				// and only the spinner shows.
				spinner.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Only the default branch exists, so every failure hides the spinner and
				// shows the image view with the fail image.
				switch (failReason.getType()) {
					default:
					spinner.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Success leaves the same visible state as failure: spinner gone, image view
				// shown.
				spinner.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		});
	}
}
