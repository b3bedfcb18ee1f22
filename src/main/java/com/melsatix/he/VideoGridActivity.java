/*
 * Shows a grid of video files passed in through the launching intent, lets the user toggle a
 * selection mark on each, and hands the whole list on when submit is tapped. onCreate reads the
 * list and an action code, builds the image loader options, then initView drops entries whose
 * paths end in "ts" before attaching the adapter. The adapter and onClick share the same ImageItem
 * objects: each checkbox view is tagged with its item, so a tap flips isSelected on the list entry
 * itself. getFloder swaps in another bucket's list and refreshes the grid.
 */
package com.melsatix.he;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;
import com.melsatix.he.utils.VedioUtils;
import com.melsatix.he.utils.bean.ImageBucket;
import com.melsatix.he.utils.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class VideoGridActivity extends Activity implements View.OnClickListener, ImageFolderPop.PopCallback {
    GridView gridView;
    ArrayList<ImageItem> imageItemList;
    ImageGridAdapter adapter;

    private TextView submitView;
    private int action = 0;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView calls size() on this list with no null check, so the launching intent must
        // carry it under "video".
        imageItemList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("video");
        // getInt returns 0 when the key is absent, and 0 matches none of the submit branches, so
        // submit then does nothing.
        action = getIntent().getExtras().getInt("action");
        setContentView(R.layout.act_image_grid);
        initImageLoader();
        initView();
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private void initImageLoader() {
        // UIL
        imageLoader = ImageLoader.getInstance();
        // The builder keeps the last scale type set, so IN_SAMPLE_INT replaces EXACTLY. RGB_565
        // uses 2 bytes per pixel instead of 4 for ARGB_8888, and the zero-length fade shows images
        // at once.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.vedio_temp)
            .showImageForEmptyUri(R.drawable.vedio_temp).showImageOnFail(R.drawable.vedio_temp)
            .imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false)
            .cacheInMemory(true).displayer(new FadeInBitmapDisplayer(0)).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initView() {
        submitView = (TextView) findViewById(R.id.act_img_submit);
        submitView.setOnClickListener(this);
        // Stepping i back after a removal makes the next pass recheck the element that shifted
        // into slot i. For [a.ts, b.ts, c.mp4], i=0 removes a, returns to 0, removes b, then keeps
        // c.
        for (int i = 0; i < imageItemList.size(); i++) {
            if (imageItemList.get(i).imagePath.endsWith("ts")) {
                imageItemList.remove(i);
                i--;
            }
        }
        // The check runs after filtering, so a list holding only "ts" paths also hides submit.
        if (imageItemList.size() == 0) {
            submitView.setVisibility(View.GONE);
            T.showShort(this, "没有视频");
        }
        findViewById(R.id.act_img_bottomview).setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.act_img_gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);

        findViewById(R.id.act_img_back_ll).setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    class ImageGridAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public ImageGridAdapter() {
            inflater = LayoutInflater.from(VideoGridActivity.this);
        }

        @Override
        public int getCount() {
            // A null list gives a count of 0, which keeps the grid empty instead of failing.
            int num = 0;
            if (imageItemList != null) {
                num = imageItemList.size();
            }
            return num;
        }

        @Override
        public ImageItem getItem(int position) {
            return imageItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows reuse the Holder stored in the tag, which avoids repeated findViewById
            // calls.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_image_grid, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.item_image_grid_img);
                holder.isselect = (ImageView) convertView.findViewById(R.id.item_image_grid_isselected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ImageItem item = getItem(position);

            imageLoader.displayImage("file://" + item.imagePath, holder.iv, options);
            // Both branches set the background because a recycled row still shows the previous
            // item's state.
            if (item.isSelected) {
                holder.isselect.setBackgroundResource(R.drawable.app_checkbox_circle_selected);
            } else {
                holder.isselect.setBackgroundResource(R.drawable.app_checkbox_circle_normal);
            }
            // The tag is reset on every bind so a recycled checkbox points at its current item,
            // which onClick reads back.
            holder.isselect.setTag(item);
            holder.isselect.setOnClickListener(VideoGridActivity.this);
            return convertView;
        }
    }

    class Holder {
        private ImageView iv;
        private ImageView isselect;
    }

    /**
     * Reads a path from the view's tag, decodes a 200x200 micro thumbnail off the main thread,
     * then posts the bitmap through mHandler, which was created on the activity's thread, so the
     * view is updated there.
     */
    public void setSLT(final ImageView iv) {
        new Thread() {

            // Held as a field so the posted Runnable can read the bitmap decoded in run().
            Bitmap videoThumbnail;

            @Override
            public void run() {
                super.run();
                String path = (String) iv.getTag();
                L.d("path:" + path);
                videoThumbnail = VedioUtils.getVideoThumbnail(path, 200, 200, MediaStore.Images.Thumbnails.MICRO_KIND);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        iv.setImageBitmap(videoThumbnail);
                    }
                });
            }

        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_img_submit:
                // Action 1 opens the upload screen directly; 2 and 3 return the list to the caller
                // under different result codes. Every branch sends the full list, with selection
                // carried in each item's isSelected flag.
                if (action == 1) {
                    Intent intent = new Intent(VideoGridActivity.this, UploadVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", imageItemList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else if (action == 2) {
                    Intent intent = new Intent(VideoGridActivity.this, UploadVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", imageItemList);
                    intent.putExtras(bundle);
                    setResult(12345, intent);
                    finish();
                } else if (action == 3) {
                    Intent intent = new Intent(VideoGridActivity.this, UploadVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", imageItemList);
                    intent.putExtras(bundle);
                    setResult(678, intent);
                    finish();
                }
                break;
            // The shared item and its background are updated in place, so no adapter refresh is
            // needed.
            case R.id.item_image_grid_isselected:
                ImageView view = (ImageView) v;
                ImageItem temp = (ImageItem) v.getTag();
                if (temp.isSelected) {
                    view.setBackgroundResource(R.drawable.app_checkbox_circle_normal);
                    temp.isSelected = false;
                } else {
                    view.setBackgroundResource(R.drawable.app_checkbox_circle_selected);
                    temp.isSelected = true;
                }
                break;
            case R.id.act_img_back_ll:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void getFloder(ImageBucket b) {
        // The bucket's list is shown as it is, without the "ts" filtering that initView applies.
        imageItemList = b.imageList;
        adapter.notifyDataSetChanged();
    }

}
