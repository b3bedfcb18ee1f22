/*
 * Shows a full-screen, swipeable gallery whose data source is picked by the "action" extra:
 * ImageItem lists for "jypup" and "lnpup", Netable entries for "jylist", and LnNetable entries for
 * "lnpic". onCreate reads the extras, overlaid by any saved state, and sets the "n/total" counter.
 * It then attaches a pager adapter that reads the same action and list fields, and wires the save
 * and delete buttons. The page listener, adapter, save and delete handlers all index the active
 * list with the shared position field, so a delete must leave position inside the shortened list.
 * Saving inserts the current picture into the system gallery, either by decoding a local file or
 * by loading it asynchronously through ImageLoader. Deleting removes the entry, rebuilds the pager
 * and returns the remaining list with result code 120.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.wiew.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageHActivity extends Activity {
	/**
	 * Bundle key for the pager's current page; on recreation its value is copied back into the
	 * "position" extra, so the normal start-up path restores the page.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Shared by the pager pages and by the save downloads; it is built before the adapter is
	 * attached because instantiateItem reads it.
	 */
	DisplayImageOptions options;
	private HackyViewPager pager;
	private TextView pags;
	private ImageView delete;
	private ImageView save;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<String> mNetableList = new ArrayList<String>();
	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	/**
	 * Selects the active list. Any value other than the four handled strings leaves getCount at 0,
	 * so the pager stays empty.
	 */
	private String action = "";
	/**
	 * Zero-based index of the page on screen. onPageSelected keeps it in step with the pager, and
	 * delete moves it back one when the last page is removed.
	 */
	private int position = 0;
	private ArrayList<Netable> list = new ArrayList<Netable>();
	private ArrayList<LnNetable> lnlist = new ArrayList<LnNetable>();
	/**
	 * Read only in "jylist" mode and handed back unchanged in the delete result intent.
	 */
	private int listindex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		delete = (ImageView) findViewById(R.id.delete);
		save = (ImageView) findViewById(R.id.save);
		pags = (TextView) findViewById(R.id.pags);
		Bundle bundle = getIntent().getExtras();
		// Saved state wins over the launch extras. The list and page stored by onSaveInstanceState
		// are written into the intent bundle, so the branches below read them as if freshly
		// launched.
		if (savedInstanceState != null) {
			bundle.putSerializable("data", savedInstanceState.getSerializable("data"));
			bundle.putInt("position", savedInstanceState.getInt(STATE_POSITION));
		}
		action = bundle.getString("action");
		Log.i("img", "===点击获取大图4");
		// The counter is one-based; for example, position 2 in a list of 5 shows "3/5".
		if ("jypup".equals(action)) {
			imageItems = (ArrayList<ImageItem>) bundle
					.getSerializable("data");
			position = bundle.getInt("position");
			pags.setText((position + 1) + "/" + imageItems.size());
		} else if ("lnpup".equals(action)) {
			imageItems = (ArrayList<ImageItem>) bundle
					.getSerializable("data");
			position = bundle.getInt("position");
			pags.setText((position + 1) + "/" + imageItems.size());
		} else if ("jylist".equals(action)) {
			list = (ArrayList<Netable>) bundle.getSerializable("data");
			String Userid = bundle.getString("Userid");
			position = bundle.getInt("position");
			listindex = bundle.getInt("listindex");
			pags.setText((position + 1) + "/" + list.size());
			// Delete stays visible only when the Userid extra matches the logged-in user's id.
			if (!Userid.equals(MyApplication.getUser_2().getUserid())) {
				delete.setVisibility(View.GONE);
			}
		} else if ("lnpic".equals(action)) {
			Log.i("img", "===点击获取大图3");
			lnlist = (ArrayList<LnNetable>) bundle
					.getSerializable("data");
			position = bundle.getInt("position");
			pags.setText((position + 1) + "/" + lnlist.size());
			// "lnpic" mode never offers delete, and the delete handler has no branch for it.
			delete.setVisibility(View.GONE);
		}

		// One placeholder drawable covers loading, failure and empty URIs. RGB_565 stores 2 bytes
		// per pixel instead of 4 for ARGB_8888. The fade duration is 0 ms, so images appear at
		// once.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0)).build();

		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Runs after setAdapter so the viewer opens on the tapped image rather than the first one.
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Only the counter and position change here; the list contents are left alone.
				if ("jypup".equals(action)) {
					position = arg0;
					pags.setText((position + 1) + "/" + imageItems.size());
				} else if ("jylist".equals(action)) {
					position = arg0;
					pags.setText((position + 1) + "/" + list.size());
				} else if ("lnpic".equals(action)) {
					position = arg0;
					pags.setText((position + 1) + "/" + lnlist.size());
				} else if ("lnpup".equals(action)) {
					position = arg0;
					pags.setText((position + 1) + "/" + imageItems.size());
				}

			}

		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// "jypup" items are always local files, so the bitmap is decoded straight from
				// imagePath. A null decode saves nothing and shows no message.
				if ("jypup".equals(action)) {
					Bitmap bitmap = BitmapFactory
							.decodeFile(imageItems.get(position).imagePath);
					if (bitmap != null) {
						try {
							MediaStore.Images.Media.insertImage(
									getContentResolver(), bitmap, "myPhoto", "");
							T.showShort(ImageHActivity.this, "已保存到相册");
							// Ask the media scanner to pick up the saved picture
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED, Uri
											.parse("file://"
													+ Environment
															.getExternalStorageDirectory())));
						} catch (Exception e) {
							// Failures are only printed; the user sees no toast.
							e.printStackTrace();
						}
					}
				} else if ("jylist".equals(action)) {
					// A "jypic" entry keeps a local file path in getPhoto and is decoded directly.
					// Other entries are fetched from getPhoto_small, while the pager page shows
					// getPhoto.
					if ("jypic".equals(list.get(position).getAction())) {
						Bitmap bitmap = BitmapFactory.decodeFile(list.get(
								position).getPhoto());
						if (bitmap != null) {
							try {
								MediaStore.Images.Media.insertImage(
										getContentResolver(), bitmap,
										"myPhoto", "");
								T.showShort(ImageHActivity.this,
										"已保存到相册");
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_MOUNTED, Uri
												.parse("file://"
														+ Environment
																.getExternalStorageDirectory())));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// The load is asynchronous, and insertion happens only in
						// onLoadingComplete. Failed or cancelled loads end silently.
						imageLoader.loadImage(list.get(position)
								.getPhoto_small(), options,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String arg0,
											View arg1) {

									}

									@Override
									public void onLoadingFailed(String arg0,
											View arg1, FailReason arg2) {

									}

									@Override
									public void onLoadingComplete(String arg0,
											View arg1, Bitmap loadedImage) {
										if (loadedImage != null) {
											try {
												MediaStore.Images.Media
														.insertImage(
																getContentResolver(),
																loadedImage,
																"myPhoto", "");
												T.showShort(
														ImageHActivity.this,
														"已保存到相册");
												sendBroadcast(new Intent(
														Intent.ACTION_MEDIA_MOUNTED,
														Uri.parse("file://"
																+ Environment
																		.getExternalStorageDirectory())));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onLoadingCancelled(
											String arg0, View arg1) {

									}
								});
					}
				} else if ("lnpic".equals(action)) {
					Log.i("img", "===点击获取大图55");
					// The local-or-remote choice is made on the "file:" prefix of getPhoto_square.
					// The local branch decodes getPhoto_big, and the remote branch downloads the
					// square URL.
					if (lnlist.get(position).getPhoto_square().startsWith("file:")) {
						Bitmap bitmap = BitmapFactory.decodeFile(lnlist.get(
								position).getPhoto_big());
						if (bitmap != null) {
							try {
								MediaStore.Images.Media.insertImage(
										getContentResolver(), bitmap,
										"myPhoto", "");
								T.showShort(ImageHActivity.this,
										"已保存到相册");
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_MOUNTED, Uri
												.parse("file://"
														+ Environment
																.getExternalStorageDirectory())));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						imageLoader.loadImage(lnlist.get(position)
								.getPhoto_square(), options, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									try {
										MediaStore.Images.Media
												.insertImage(
														getContentResolver(),
														loadedImage,
														"myPhoto", "");
										T.showShort(
												ImageHActivity.this,
												"已保存到相册");
										sendBroadcast(new Intent(
												Intent.ACTION_MEDIA_MOUNTED,
												Uri.parse("file://"
														+ Environment
																.getExternalStorageDirectory())));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
					}
				} else if ("lnpup".equals(action)) {
					// isJY false means imagePath is a local file. True means it is passed to
					// ImageLoader as it stands, the same rule instantiateItem applies.
					if(!imageItems.get(position).isJY) {
						Bitmap bitmap = BitmapFactory.decodeFile(imageItems
								.get(position).imagePath);
						if (bitmap != null) {
							try {
								MediaStore.Images.Media.insertImage(
										getContentResolver(), bitmap,
										"myPhoto", "");
								T.showShort(ImageHActivity.this,
										"已保存到相册");
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_MOUNTED, Uri
												.parse("file://"
														+ Environment
																.getExternalStorageDirectory())));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						imageLoader.loadImage(imageItems
								.get(position).imagePath, options,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String arg0,
											View arg1) {
										
									}
									
									@Override
									public void onLoadingFailed(String arg0,
											View arg1, FailReason arg2) {
										
									}
									
									@Override
									public void onLoadingComplete(String arg0,
											View arg1, Bitmap loadedImage) {
										if (loadedImage != null) {
											try {
												MediaStore.Images.Media
														.insertImage(
																getContentResolver(),
																loadedImage,
																"myPhoto", "");
												T.showShort(
														ImageHActivity.this,
														"已保存到相册");
												sendBroadcast(new Intent(
														Intent.ACTION_MEDIA_MOUNTED,
														Uri.parse("file://"
																+ Environment
																		.getExternalStorageDirectory())));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									
									@Override
									public void onLoadingCancelled(
											String arg0, View arg1) {
										
									}
								});
					}
				}
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing is removed until the positive button is pressed; the negative button
				// only closes the dialog.
				AlertDialog.Builder bulider = new AlertDialog.Builder(
						ImageHActivity.this);
				bulider.setTitle("提示");
				bulider.setMessage("确定删除吗?");
				bulider.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if ("jypup".equals(action)) {
									// Removing the last page steps position back one. For example,
									// with 3 items and position 2, the size becomes 2, equal to
									// position, so position becomes 1 and the counter reads "2/2".
									// Removing the only item leaves position at -1 and the
									// activity finishes.
									imageItems.remove(position);
									if (imageItems.size() == position) {
										position--;
									}
									pags.setText(position + 1 + "/"
											+ imageItems.size());
									// A fresh adapter is set rather than calling
									// notifyDataSetChanged. The default getItemPosition would keep
									// the existing pages, while a new adapter rebuilds every page
									// from the shortened list.
									pager.setAdapter(new ImagePagerAdapter());
									pager.setCurrentItem(position);
									Intent intent = new Intent();
									Bundle b = new Bundle();
									b.putSerializable("list", imageItems);
									intent.putExtras(b);
									// Set after every delete, so the caller receives the final
									// list state under "list" when the activity closes.
									setResult(120, intent);
									if (imageItems.size() == 0) {
										finish();
									}
								} else if ("lnpup".equals(action)) {
									imageItems.remove(position);
									if (imageItems.size() == position) {
										position--;
									}
									pags.setText(position + 1 + "/"
											+ imageItems.size());
									pager.setAdapter(new ImagePagerAdapter());
									pager.setCurrentItem(position);
									Intent intent = new Intent();
									Bundle b = new Bundle();
									b.putSerializable("list", imageItems);
									intent.putExtras(b);
									setResult(120, intent);
									if (imageItems.size() == 0) {
										finish();
									}
								} else if ("jylist".equals(action)) {
									// The photo id is captured before list.remove, since the
									// thread may run after the entry and position have changed.
									final String p = list.get(position).getPhotoid();
									// The server delete runs on a background thread and its reply
									// is not checked, so the local list shrinks at once whatever
									// the server does. It sends the user id as "self", the first
									// family in getList_my as "family" and the photo id as
									// "photo".
									new Thread() {
										public void run() {
											HashMap<String, String> parMap = new HashMap<String, String>();
											parMap.put("self", MyApplication
													.getUser_2().getUserid());
											parMap.put(
													"family",
													((Family) MyApplication
															.getAboutMyFamily()
															.getList_my()
															.get(0))
															.getFamilyid());
											parMap.put("photo", p);
											NetConnection
													.getInstanse()
													.conn("unitphoto.aspx",
															"photo_delete",
															parMap);
										};
									}.start();
									list.remove(position);
									if (list.size() == position) {
										position--;
									}
									pags.setText(position + 1 + "/"
											+ list.size());
									pager.setAdapter(new ImagePagerAdapter());
									pager.setCurrentItem(position);
									Intent intent = new Intent();
									Bundle b = new Bundle();
									b.putSerializable("list", list);
									// listindex travels with the list so the result identifies
									// which caller list it belongs to.
									intent.putExtra("listindex", listindex);
									intent.putExtras(b);
									setResult(120, intent);
									if (list.size() == 0) {
										finish();
									}
								}
							}
						});

				bulider.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				bulider.show();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page comes from the pager rather than from the position field.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		// Only the active list is stored. "jypup" and "lnpup" both fall through to imageItems.
		outState.putSerializable("data", "jylist".equals(action) ? list
				: "lnpic".equals(action) ? lnlist : imageItems);
	}

	/**
	 * Reads action and the outer list fields on every call, so it reflects their current contents.
	 * After a delete a new instance replaces it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();
		/**
		 * Replaced on each instantiateItem, so the field holds only the most recently built page's
		 * attacher; each PhotoView still gets its own.
		 */
		private PhotoViewAttacher mAttacher;

		ImagePagerAdapter() {

		}

		/**
		 * Undoes instantiateItem by removing the page's root view.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// The branch order matches the action values set in onCreate; both ImageItem modes
			// count imageItems.
			if ("jypup".equals(action)) {
				return imageItems.size();
			} else if ("jylist".equals(action)) {
				return list.size();
			} else if ("lnpic".equals(action)) {
				return lnlist.size();
			} else if ("lnpup".equals(action)) {
				return imageItems.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			final PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			String path = "";
			if ("jypup".equals(action)) {
				path = ("file://" + imageItems.get(position).imagePath);
			} else if ("lnpup".equals(action)) {
				if(!imageItems.get(position).isJY) {
					path = ("file://" + imageItems.get(position).imagePath);
				} else {
					path = (imageItems.get(position).imagePath);
				}
			} else if ("jylist".equals(action)) {
				if (!"jypic".equals(list.get(position).getAction())) {
					path = (list.get(position).getPhoto());
				} else {
					path = ("file://" + list.get(position).getPhoto());
				}
			} else if ("lnpic".equals(action)) {
				path = (lnlist.get(position).getPhoto_big());
			}
			mAttacher = new PhotoViewAttacher(imageView);
			mAttacher
					.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
						@Override
						public void onPhotoTap(View arg0, float arg1, float arg2) {
							// A single tap on the photo closes the viewer.
							finish();
						}
					});

			imageLoader.displayImage(path, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// While loading, only the spinner shows; the image view is hidden.
							spinner.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// On failure the spinner hides and the image view shows the fail image.
							spinner.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// On success the spinner gives way to the image, the same swap made on
							// failure.
							spinner.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept; the page is restored through the activity's own saved
			// state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
