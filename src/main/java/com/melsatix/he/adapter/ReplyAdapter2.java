/*
 * Renders each reply to a post as one line of rich text, where the poster name, an optional
 * replied-to name and the content are separate clickable spans. Tapping a name opens
 * XiangXiXinXiActivity for that user. Tapping the content of a plain reply asks the outer
 * LNjtAdapter to show its reply popup for this row. The current user's own replies can be deleted
 * through CommonService or copied from a dialog, and other users' replies can be copied on long
 * press. A delete removes the entry from list_more and refreshes lnAdapter, not this adapter.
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
import android.graphics.Color;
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

public class ReplyAdapter2 extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	LayoutInflater inflater;
	DisplayImageOptions options;
	/**
	 * Reply entries shown by this adapter; the delete handlers remove entries from this list
	 * directly.
	 */
	ArrayList<LnNetable> list_more;
	/**
	 * Outer adapter, plus the row index and post id that are passed back to
	 * lnAdapter.showPopUpWindow so the popup targets the right parent item.
	 */
	LNjtAdapter lnAdapter;
	int lnposition;
	String postid;

	public ReplyAdapter2(Context context, ArrayList<LnNetable> list_more,
			LNjtAdapter lnAdapter, int position, String postid) {
		this.context = context;
		this.list_more = list_more;
		this.lnAdapter = lnAdapter;
		this.lnposition = position;
		this.postid = postid;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.baby_naizui)
				.showImageOnFail(R.drawable.baby_naizui)
				.showImageForEmptyUri(R.drawable.baby_naizui)
				.delayBeforeLoading(0).build();
	}

	/**
	 * Skips null observers, because the base observable throws on a null argument.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no row reuses old
		// spans or listeners.
		View view = inflater.inflate(R.layout.item_reply, null);
		view.setId(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		final LnNetable bean = (LnNetable) getItem(position);

		if (bean != null) {
			final String replySelf = bean.getUserid();
			final String userid = bean.getReply_userid();
			String username1 = bean.getUser_rename();
			String replyname1 = bean.getReply_user_rename();
			String other = "";
			int userLength = 0, replyLength = 0;
			boolean hasreply = false;
			// The display name falls back from rename to realname, then to the literal placeholder
			// "名字" when both are null or empty; the replied-to name follows the same chain.
			if (username1 == null || "".equals(username1)) {
				username1 = bean.getUser_realname();
				if (username1 == null || "".equals(username1)) {
					username1 = "名字";
				}
			}
			final String un = username1;
			if (replyname1 == null || "".equals(replyname1)) {
				replyname1 = bean.getReply_user_realname();
				if (replyname1 == null || "".equals(replyname1)) {
					replyname1 = "名字";
				}
			}
			final String reply = replyname1;
			// A reply counts as addressed to someone only when reply_userid is non-empty, not "0"
			// and not the logged-in user's id, so replies to the current user are drawn like plain
			// comments.
			if (userid != null && !"".equals(userid) && !userid.equals("0")
					&& !userid.equals(MyApplication.getUser_2().getUserid())) {
				hasreply = true;
				other = username1 + "回复" + replyname1 + ":" + bean.getCont();
			} else {
				other = username1 + ":" + bean.getCont();
			}
			// Worked example: poster "Ann" and target "Bo" give the text "Ann回复Bo:hi", with
			// userLength 3 and replyLength 3 (the name plus the colon). Without a target, "Ann:hi"
			// gives userLength 4, so the colon belongs to the name span.
			if (hasreply) {
				userLength = username1.length();
				replyLength = replyname1.length() + 1;
			} else {
				userLength = username1.length() + 1;// ":"
			}

			final String uns = username1;
			// Every span offset below is counted in `other`, the plain string passed to
			// getSmiledText.
			Spannable span = ReplySmileUtils.getSmiledText(context, other);

			// The poster-name span covers [0, userLength), drawn in R.color.reply with no
			// underline.
			span.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources()
							.getColor(R.color.reply));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context,
							XiangXiXinXiActivity.class);
					// The profile screen receives the user both as "bean" and as a one-element
					// "datalist", with iscreater taken from Cutils.isCreater.
					intent.putExtra("2", 1);
					Bundle bundle = new Bundle();
					Bean bean = new Bean();
					bean.setUserid(replySelf);
					bean.setRename(uns);
					bean.setIscreater(Cutils.isCreater(replySelf));
					ArrayList<Bean> datalist = new ArrayList<Bean>();
					datalist.add(bean);
					bundle.putSerializable("bean", bean);
					bundle.putSerializable("datalist", datalist);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

			}, 0, userLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// For a plain comment, the rest of the text [userLength, end) is black. Tapping it
			// opens the reply popup prefilled with "回复" plus the name and a colon, but only when
			// the poster is not the current user.
			if (!hasreply) {
				span.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.black));
						ds.setUnderlineText(false);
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
				}, userLength, other.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The offset skips the two characters of "回复". In the example the target span is [5,
			// 8), covering "Bo:", and the content span [8, 10) only logs when tapped.
			if (hasreply) {
				span.setSpan(new ClickableSpan() {// 回复

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.reply));
						ds.setUnderlineText(false);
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

				}, userLength + 2, userLength + 2 + replyLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				span.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.black));
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						L.d("onTextClick4");

					}
				}, userLength + 2 + replyLength, other.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Clearing the text and then appending the span keeps its styling. LinkMovementMethod
			// lets the ClickableSpans receive taps, and the transparent highlight hides the tap
			// background.
			name.setText("");
			name.setHighlightColor(Color.TRANSPARENT);
			name.append(span);
			name.setMovementMethod(LinkMovementMethod.getInstance());
			name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Does nothing for a reply without an id, or for a reply posted by another
					// user.
					if (bean.getReplyid() == null || bean.getReplyid().equals(""))
						return;
					if(!bean.getUserid().equals(MyApplication.getUser_2().getUserid()))return;
					String ri = bean.getReplyid();
					boolean canDe = true;
					// Ids starting with "local" are resolved through Contants.replayMap. Until a
					// mapping exists, canDe stays false and no dialog appears.
					if (ri.startsWith("local")) {
						if (Contants.replayMap.get(ri) != null) {
							ri = Contants.replayMap.get(ri);
						} else {
							canDe = false;
						}
					}
					final String rinew = ri;
					if (canDe) {
						// The dialog is kept in a field so the option listeners can dismiss it;
						// each tap replaces the previous reference.
						mAlertDialog = new AlertDialog.Builder(context)
								.create();
						mAlertDialog.show();
						Window window = mAlertDialog.getWindow();
						window.setContentView(R.layout.dialog_si);
						TextView select_zhao = (TextView) window
								.findViewById(R.id.select_ce);
						TextView select_copy = (TextView) window
								.findViewById(R.id.select_copy);
						select_zhao.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends the resolved id to CommonService with action
								// "deletereply", then removes the entry at the position captured
								// when this row was built and notifies lnAdapter. Exceptions are
								// only printed, so a failure here leaves the dialog open.
								try {
									Intent in = new Intent();
									in.putExtra("reply", rinew);
									in.putExtra("action", "deletereply");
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
								// Copies the raw content, without the name prefix, then closes the
								// dialog.
								copy(bean.getCont(), context);
								mAlertDialog.dismiss();
							}

						});
					}
				}
			});
			// Every branch returns true, which consumes the long press so a normal click is not
			// also delivered.
			name.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (bean.getReplyid() == null || bean.getReplyid().equals(""))
						return true;
					// The user's own replies get the dialog_si layout with only the delete option
					// wired.
					if(bean.getUserid().equals(MyApplication.getUser_2().getUserid())){//自己回复的信息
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
						mAlertDialog = new AlertDialog.Builder(context)
								.create();
						mAlertDialog.show();
						Window window = mAlertDialog.getWindow();
						window.setContentView(R.layout.dialog_si);
						TextView select_zhao = (TextView) window
								.findViewById(R.id.select_ce);
						select_zhao.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent in = new Intent();
									in.putExtra("reply", rinew);
									in.putExtra("action", "deletereply");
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
					}
					}else{
						//别人回复的信息,可以长按复制
						String ri = bean.getReplyid();
						// Other users' replies get a copy-only dialog; a local id with no mapping
						// still suppresses it.
						boolean canDe = true;
						if (ri.startsWith("local")) {
							if (Contants.replayMap.get(ri) != null) {
								ri = Contants.replayMap.get(ri);
							} else {
								canDe = false;
							}
						}
						if (canDe) {
							mAlertDialogCopy = new AlertDialog.Builder(context)
									.create();
							mAlertDialogCopy.show();
							Window window = mAlertDialogCopy.getWindow();
							window.setContentView(R.layout.dialog_copy);
							TextView select_copy = (TextView) window
									.findViewById(R.id.select_copy);
							select_copy.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									copy(bean.getCont(), context);
									mAlertDialogCopy.dismiss();
								}

							});
						}
					}
					
					return true;
				}

			});

		}

		return view;
	}

	/**
	 * Dialog references read by the inner listeners: mAlertDialog for the author's options and
	 * mAlertDialogCopy for the copy-only dialog.
	 */
	private Dialog mAlertDialog = null;
	private Dialog mAlertDialogCopy=null;
	/**
	 * Writes the trimmed content to the system clipboard through the text-based ClipboardManager
	 * API; content must not be null because trim is called on it.
	 */
	@SuppressLint("NewApi")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
}
