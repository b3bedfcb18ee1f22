/*
 * Shows one of the family's two invitation QR codes with a caption: index 1 loads the join code
 * and index 2 the follow code, both from the first entry of
 * MyApplication.getAboutMyFamily().getList_my(). The index is kept in the arguments bundle and
 * read back in onCreateView, so a fragment rebuilt through the empty constructor still shows the
 * right code.
 */
package com.melsatix.he.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.entities.Family;
import com.melsatix.he.utils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class QrCodeFragment extends BaseFragment {
	
	private ImageView img;
	private TextView txt;
	Family family;
	private DisplayImageOptions options;
	ImageLoader imageLoader;
	private int index;
	/** For the system, which restores the page with the arguments that hold its index. */
	public QrCodeFragment() {
	}

	/**
	 * Stores index under the key index; onCreateView overwrites the field from these arguments.
	 */
	public QrCodeFragment(int index){
		this.index=index;
		Bundle args = new Bundle();
		args.putInt("index", index);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragqrcode, null);
		// Throws if the fragment has no arguments, as happens when it is created with the empty
		// constructor instead of the index one.
		index = getArguments().getInt("index");
		init(view);
		setListener();
		return view;
	}

	private void init(View view) {
		img=(ImageView) view.findViewById(R.id.img);
		txt=(TextView) view.findViewById(R.id.txt);
		imageLoader = ImageLoader.getInstance();
		
		// Assumes getList_my() has at least one entry.
		family = MyApplication.getAboutMyFamily().getList_my().get(0);

		// The second imageScaleType call replaces the first, so images are scaled with
		// IN_SAMPLE_INT.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.displayer(new FadeInBitmapDisplayer(0))// 是否图片加载好后渐入的动画时间
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Any index other than 1 or 2 leaves the image and caption as the layout defines them.
		if(index==1){
			txt.setText("扫一扫上面的二维码就可以加入我家");
			L.d(family.getInvite_join_qrcode());
			imageLoader.displayImage(family.getInvite_join_qrcode(), img,options);
		}else if(index==2){
			txt.setText("扫一扫上面的二维码就可以关注我家");
			L.d(family.getInvite_follow_qrcode());
			imageLoader.displayImage(family.getInvite_follow_qrcode(), img,options);
		}
	}


	private void setListener() {
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClickEvent(View v) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
