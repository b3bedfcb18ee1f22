/*
 * Shows each reply of a post as a single TextView row in a list, building its text from the
 * author's name, an optional reply target and the content. The text carries clickable spans: name
 * spans open XiangXiXinXiActivity with a Bean for that user, and the body span either asks the
 * parent LNAdapter to show a reply popup or only logs. Clicking or long-clicking the current
 * user's own reply opens a dialog that can start CommonService with action "deletereply" or copy
 * the text. Long-clicking someone else's reply offers copy only. Replies whose id starts with
 * "local" are resolved through Contants.replayMap first, and no dialog opens while no mapping
 * exists.
 */
package com.melsatix.he.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.XiangXiXinXiActivity;
import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.utils.CommonService;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.ReplySmileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows shown by this adapter; a delete removes the entry from this list in place.
	 */
	ArrayList<LnNetable> list_more;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	LayoutInflater inflater;
	/**
	 * lnAdapter, lnposition and postid are only forwarded: to showPopUpWindow when replying, and
	 * lnAdapter is also notified after a delete.
	 */
	LNAdapter lnAdapter;
	int lnposition;
	String postid;
	/**
	 * Holds the most recent delete/copy dialog so its button listeners can dismiss it; each click
	 * or long-click replaces it with a new dialog.
	 */
	private Dialog mAlertDialog = null;
	/**
	 * Separate slot for the copy-only dialog shown on long-click of another user's reply.
	 */
	private Dialog mAlertDialogCopy = null;

	public ReplyAdapter(Context context,
			ArrayList<LnNetable> list_more, LNAdapter lnAdapter,
			int position, String postid) {
		super();
		this.context = context;

		this.list_more = list_more;
		this.lnAdapter = lnAdapter;
		this.lnposition = position;
		this.postid = postid;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Memory and disk caching with RGB_565 bitmaps; the same drawable is shown while loading,
		// on failure and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.baby_naizui)
				.showImageOnFail(R.drawable.baby_naizui)
				.showImageForEmptyUri(R.drawable.baby_naizui)
				.delayBeforeLoading(0).build();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored here, because DataSetObservable.unregisterObserver throws
		// IllegalArgumentException on null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return list_more.size();
	}

	@Override
	public Object getItem(int position) {
		return list_more.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across removals.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused; the row's id is set
		// to its position.
		View view = inflater.inflate(R.layout.item_reply, null);
		view.setId(position);
		TextView name = (TextView) view.findViewById(R.id.name);
	if (getItem(position) != null) {
			
			final LnNetable bean = (LnNetable) getItem(position);
			final String replySelf = bean.getUserid();
			final String userid = bean.getReply_userid();
			String username = bean.getUser_rename();
			String replyname = bean.getReply_user_rename();
			String content ;
			int replyLength = 0;
			boolean hasreply = false;
			// Name fallback order is rename, then realname, then the placeholder "名字"; the reply
			// target name below uses the same order.
			if (username == null || "".equals(username)) {
				username = bean.getUser_realname();
				if (username == null || "".equals(username)) {
					username = "名字";
				}
			}
			final	String un = username;
			if (replyname == null || "".equals(replyname)) {
				replyname = bean.getReply_user_realname();
				if (replyname == null || "".equals(replyname)) {
					replyname = "名字";
				}
			}
			final String reply = replyname;

			// Reply form is used only when reply_userid is non-empty, not "0" and not the current
			// user. Example: "Ann", "Bo", cont "hi" gives "Ann回复Bo:hi"; otherwise the text is
			// "Ann:hi".
			if (userid != null && !"".equals(userid) && !userid.equals("0")
					&& !userid.equals(MyApplication.getUser_2().getUserid())) {
				hasreply = true;
				content = username + "回复" + replyname + ":"
						+ bean.getCont();
			} else {
				content = username + ":" + bean.getCont();
			}

			int userLength;
			// Span offsets for the example: in reply form userLength=3 covers "Ann" and
			// replyLength=3 covers "Bo:". In plain form userLength=4 covers "Ann:", so the colon
			// belongs to the name span.
			if (hasreply) {
				userLength = username.length();
				replyLength = replyname.length() + 1;
			} else {
				userLength = username.length() + 1;
			}

			Spannable span = ReplySmileUtils.getSmiledText(context, content);
			// The author's name span runs from 0 to userLength and opens the profile of the
			// reply's author (getUserid).
			span.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(R.color.reply));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context,
							XiangXiXinXiActivity.class);
					// The profile screen receives extra "2"=1, plus the same Bean both on its own
					// and inside a one-element list.
					intent.putExtra("2", 1);
					Bundle bundle = new Bundle();
					Bean bean = new Bean();
					bean.setUserid(replySelf);
					bean.setRename(un);
					bean.setIscreater(Cutils.isCreater(replySelf));
					ArrayList<Bean> datalist = new ArrayList<Bean>();
					datalist.add(bean);
					bundle.putSerializable("bean", bean);
					bundle.putSerializable("datalist", datalist);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

			}, 0, userLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// In plain form the body from userLength to the end is clickable. Tapping it opens the
			// parent's reply popup prefilled with "回复"+name+":", unless the author is the current
			// user.
			if (!hasreply) {
				span.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.black));
						ds.setUnderlineText(false); // 去掉下划线
					}

					@Override
					public void onClick(View widget) {
						L.d("onTextClick2");
						if (!replySelf.equals(MyApplication.getUser_2()
								.getUserid())) {
							lnAdapter.showPopUpWindow(widget, lnposition, "回复"
									+ un + ":", replySelf, un, postid);
						}
					}

				}, userLength, content.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

			if (hasreply) {
				// The reply target's span starts at userLength+2 to skip the two characters "回复".
				// In the example it covers 5..8, "Bo:", and opens that user's profile.
				span.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.reply));
						ds.setUnderlineText(false); // 去掉下划线
					}

					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(context,
								XiangXiXinXiActivity.class);
						intent.putExtra("2", 1);
						Bundle bundle = new Bundle();
						Bean bean = new Bean();
						bean.setUserid(userid);
						bean.setRename(reply);
						bean.setIscreater(Cutils.isCreater(userid));
						ArrayList<Bean> datalist = new ArrayList<Bean>();
						datalist.add(bean);
						bundle.putSerializable("bean", bean);
						bundle.putSerializable("datalist", datalist);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}

				}, (int) (userLength + 2), (int) (userLength + 2 + replyLength),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// In reply form the body after the target's colon (from 8 on in the example) is
				// clickable but only logs.
				span.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.black));
						ds.setUnderlineText(false); // 去掉下划线
					}

					@Override
					public void onClick(View widget) {
						L.d("onTextClick4");
					}

				}, (int) (userLength + 2 + replyLength),
						content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			// Highlight colour 0 hides the tap background. LinkMovementMethod is required for the
			// ClickableSpans to receive touches.
			name.setText("");
			name.setHighlightColor(0);
			name.append(span);
			name.setMovementMethod(LinkMovementMethod.getInstance());
			name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The delete/copy dialog opens only when the reply has a non-empty id and was
					// written by the current user; other clicks do nothing.
					if (bean.getReplyid() != null && !bean.getReplyid().equals("")
							&& bean.getUserid().equals(MyApplication.getUser_2().getUserid() )) {
						String ri = bean.getReplyid();
						boolean canDe = true;
						// A "local" id belongs to a reply not yet confirmed by the server. It is
						// swapped for the mapped id, or the dialog is skipped when no mapping
						// exists yet.
						if (ri.startsWith("local")) {
							if (Contants.replayMap.get(ri) != null) {
								ri = Contants.replayMap.get(ri);
							} else {
								canDe = false;
							
							}
						}
						final String rinew = ri;
						if (canDe) {
							// The dialog is shown before setContentView is called on its window,
							// so the custom layout replaces the default content of a showing
							// dialog.
							mAlertDialog = new AlertDialog.Builder(context).create();
							mAlertDialog.show();
							mAlertDialog.setCanceledOnTouchOutside(true);
							Window window = mAlertDialog.getWindow(); 
							window.setContentView(R.layout.dialog_si);
							TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
							TextView select_copy = (TextView) window.findViewById(R.id.select_copy);
							select_zhao.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {				
										Intent in=new Intent();
										in.putExtra("reply", rinew);
										in.putExtra("action",
												"deletereply");
										in.setClass(context, CommonService.class);
										context.startService(in);
										// The row is removed right after the service is started,
										// without waiting for its result. It is removed by the
										// position captured when this row was built, and the
										// parent adapter is the one notified.
										list_more.remove(position);
										lnAdapter.notifyDataSetChanged();
										mAlertDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								}
							});
							select_copy.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									copy(bean.getCont(), context);
									mAlertDialog.dismiss();
								
								}
							});
						}
						}			
				}
			});
// Long-click gives the author the same delete/copy dialog and gives other users a copy-only
// dialog. Returning true consumes the event so the click listener does not also fire.
name.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					if (bean.getReplyid() != null && !bean.getReplyid().equals("")) {
						if (bean.getUserid().equals(MyApplication.getUser_2().getUserid())) {
							String ri = bean.getReplyid();
							boolean canDe = true;
							if (ri.startsWith("local")) {
								if (Contants.replayMap.get(ri) != null) {
									ri = Contants.replayMap.get(ri);
								} else {
									canDe = false;
							
								}
							}
							final String rinew = ri;
							if (canDe) {
								mAlertDialog = new AlertDialog.Builder(context).create();
								mAlertDialog.show();
								Window window = mAlertDialog.getWindow(); 
								mAlertDialog.setCanceledOnTouchOutside(true);
								window.setContentView(R.layout.dialog_si);
								TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
								TextView select_copy = (TextView) window.findViewById(R.id.select_copy);
								select_zhao.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {				
											Intent in=new Intent();
											in.putExtra("reply", rinew);
											in.putExtra("action",
													"deletereply");
											in.setClass(context, CommonService.class);
											context.startService(in);
											list_more.remove(position);
											lnAdapter.notifyDataSetChanged();
											mAlertDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}
								});
								select_copy.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										copy(bean.getCont(), context);
										mAlertDialog.dismiss();
									
									}
								});
							}
						} else {
							// In this branch the mapped id is not used afterwards; the lookup only
							// decides whether the copy dialog appears.
							String ri = bean.getReplyid();
							boolean canDe = true;
							if (ri.startsWith("local")) {
								if (Contants.replayMap.get(ri) != null) {
									ri = Contants.replayMap.get(ri);
								} else {
									canDe = false;
							
								}
							}
							if (canDe) {
								mAlertDialogCopy = new AlertDialog.Builder(context).create();
								mAlertDialogCopy.show();
								Window window = mAlertDialogCopy.getWindow(); 
								mAlertDialogCopy.setCanceledOnTouchOutside(true);
								window.setContentView(R.layout.dialog_copy);
								TextView select_copy = (TextView) window.findViewById(R.id.select_copy);
								select_copy.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										copy(bean.getCont(), context);
										mAlertDialogCopy.dismiss();
									
									}
								});
							}
						}
						}
					return true;
				}
			});
	}
		return view;

	}
	
	/**
	 * Copies trimmed text into the system clipboard through the ClipboardManager
	 * setText(CharSequence) method; a null content throws NullPointerException at trim().
	 */
	@SuppressLint("NewApi")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());

	}

}
