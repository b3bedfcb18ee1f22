/*
 * Binds a list of chat messages to a ListView, drawing each one as a text, picture, voice or video
 * bubble on the received or sent side. For each position, getView inflates a new row chosen by
 * message type and direction, fills a ViewHolder with that layout's views, sets the avatar and
 * timestamp, then hands off to the matching handle method. Text rows also carry the knock/visit
 * flow: each message's knockID and typeMessage decide what is shown, and the buttons change those
 * fields, write them through DBOperate, call ChatGT and redraw. The message list is held by
 * reference and shared with the caller, and the code also reads and writes static state in
 * Contants, ChatActivity and MyApplication.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.ChatActivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.XiangXiXinXiActivity;
import com.melsatix.he.chat.ChatGT;
import com.melsatix.he.chat.ImagePagerActivity;
import com.melsatix.he.chat.UPlayer;
import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.LNSmileUtils;
import com.melsatix.he.utils.SelectedImageCache;
import com.melsatix.he.vitamio.VideoActivity;
import com.melsatix.he.wiew.CircleImageView;
import com.melsatix.he.wiew.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private String url;
	/**
	 * Universal Image Loader singleton used for avatars, pictures and sent video thumbnails.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoader imageLoader2 = ImageLoader.getInstance();
	Handler mHandler = new Handler();

	private Context context;
	private LayoutInflater inflater;
	private List<EMMessage> messageList;
	/**
	 * The list this adapter feeds; loadImage searches it by tag to find the ImageView still
	 * showing a given video URL.
	 */
	private ListView myListView;
	/**
	 * Cache that loads received video thumbnails, reached through loadImage.
	 */
	SelectedImageCache asyncImageLoader;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	DisplayImageOptions options3;
	private EditText mEditTextContent;
	private DBOperate dboperate;
	/**
	 * Family whose followers are sent the open notice when a received knock is accepted.
	 */
	private String familyId = "";

	/**
	 * Keeps msgList by reference, so messages the caller adds to it, or that addNewsItem appends,
	 * appear after notifyDataSetChanged.
	 */
	public ChatAdapter(Context context, List<EMMessage> msgList,
			EditText mEditTextContent, ListView list, String familyId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.messageList = msgList;
		myListView = list;
		asyncImageLoader = SelectedImageCache.getInstance(this.context);
		this.mEditTextContent = mEditTextContent;
		// Avatar options: jt_temp is shown while loading, on failure and for a null or empty URI;
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
				.build();
		// options2 serves sent video thumbnails and options3 serves pictures; both fall back to
		// baby_pic.
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageOnLoading(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
				.build();
		options3 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageOnLoading(R.drawable.baby_pic)
				.showImageOnFail(R.drawable.baby_pic)
				.showImageForEmptyUri(R.drawable.baby_pic)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0)
				.build();
		dboperate = DBOperate.getInstance(this.context);
		this.familyId = familyId;

	}

	/**
	 * Skips null so the super call, whose observable rejects null with IllegalArgumentException,
	 * never receives it.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		// Counts the shared list directly, so the caller must call notifyDataSetChanged after
		// changing it from outside.
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {

		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift when messages are inserted before a row.
		return position;
	}

	/**
	 * Picks a layout from type (1 text, 2 picture, 3 voice, 4 video) and direction: direct 1 gives
	 * the received layout, and any other value gives the sent one.
	 */
	private View createViewByMessage(EMMessage message, int pos) {
		View vi = null;
		L.d("message.getDirect():" + message.getDirect() + "," + pos);
		L.d("message.getDirect():" + message.getDirect() + "," + pos);
		// 类型：1 文字，2 图片，3 语音，4 视频；方向：1 接收，2 发送
		switch (message.getType()) {
		case 1:
			vi = message.getDirect() == 1 ? inflater
					.inflate(R.layout.row_received_message, null)
					: inflater.inflate(R.layout.row_sent_message, null);
			break;
		case 2:
			vi = message.getDirect() == 1 ? inflater
					.inflate(R.layout.row_received_picture, null)
					: inflater.inflate(R.layout.row_sent_picture, null);
			break;
		case 3:
			vi = message.getDirect() == 1 ? inflater
					.inflate(R.layout.row_received_voice, null)
					: inflater.inflate(R.layout.row_sent_voice, null);
			break;
		case 4:
			vi = message.getDirect() == 1 ? inflater
					.inflate(R.layout.row_received_video, null)
					: inflater.inflate(R.layout.row_sent_video, null);
			break;
		}

		return vi;
	}

	/**
	 * Ignores convertView and inflates a fresh row on every call, so each view starts from its
	 * layout XML defaults, and any visibility a handler leaves untouched keeps the XML value. The
	 * lookups below fill only the holder fields that the matching handle method reads; a failed
	 * cast is printed and leaves the field null.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = messageList.get(position);

		message.getChatUnit();
		int direct = message.getDirect();
		ViewHolder holder = new ViewHolder();
		View view = createViewByMessage(message, position);
		if (message.getType() == 2) {

			try {
				holder.iv = (XCRoundRectImageView) view
						.findViewById(R.id.iv_sendPicture);
				holder.head_iv = (CircleImageView) view
						.findViewById(R.id.iv_userhead);
				// 接收方向的消息
				if (direct == 1) {
					// 设置用户名
					holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
					// Only received picture rows look up row_recv_pic, so rlReceivPicture stays
					// null for sent rows; handleImageMessage reads it only when direct is not 2.
					holder.rlReceivPicture = (RelativeLayout) view
							.findViewById(R.id.row_recv_pic);
				}
				holder.rlsendPicture = (RelativeLayout) view
						.findViewById(R.id.rl_send_picture);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (message.getType() == 1) {
			try {
				holder.head_iv = (CircleImageView) view
						.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
				holder.rlContent = (RelativeLayout) view
						.findViewById(R.id.rl_content);
				holder.knock_ll = (LinearLayout) view
						.findViewById(R.id.knock_ll);
				holder.k_btn = (TextView) view.findViewById(R.id.k_btn);

				if (direct == 1) /* 接收方向的消息 */{
					// 设置用户名
					holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
					// Only received text rows look up k_cm, which handleTextMessage fills only for
					// received knocks.
					holder.k_cm = (TextView) view.findViewById(R.id.k_cm);
					holder.msg_rl = (RelativeLayout) view
							.findViewById(R.id.msg_rl);
				} else /* 发送方向的消息 */{
					holder.msg_rl = (RelativeLayout) view
							.findViewById(R.id.msg_rl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (message.getType() == 3) {
			try {
				holder.ivVoice = (ImageView) view.findViewById(R.id.iv_voice);
				holder.head_iv = (CircleImageView) view
						.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) view.findViewById(R.id.tv_length);
				if (direct == 1) /* 接收方向的消息 */{
					// 设置用户名
					holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (message.getType() == 4) {
			try {
				holder.iv = (XCRoundRectImageView) view
						.findViewById(R.id.chatting_content_iv);
				holder.head_iv = (CircleImageView) view
						.findViewById(R.id.iv_userhead);
				holder.playBtn = (ImageView) view
						.findViewById(R.id.chatting_status_btn);
				holder.rlsendVideo = (RelativeLayout) view
						.findViewById(R.id.chatting_click_areaa);
				holder.rlreceiver = (RelativeLayout) view
						.findViewById(R.id.chatting_click_area);
				if (direct == 1) /* 接收方向的消息 */{
					// 设置用户名
					holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		view.setTag(holder);
		direct = message.getDirect();

		// head_iv is looked up in all four type branches, and both this call and the click
		// listener below dereference it.
		setUserHeadIcon(message, holder);

		TextView timestampTextview = ((TextView) view
				.findViewById(R.id.timestamp));
		// Timestamp rule for ordinary messages: it is always shown at position 0, always shown
		// when the direction differs from the previous message, and otherwise shown only when
		// Cutils.isVitime returns true for the two msgTimes. Example: if rows 3 and 4 are both
		// sent, row 4 shows its time only if isVitime(time4, time3) is true; if row 3 was
		// received, row 4 shows its time regardless. Knock rows start hidden here, and
		// handleTextMessage may reuse the same TextView as a system line.
		if (message.getKnockID() == 0) {
			timestampTextview.setVisibility(View.VISIBLE);
			if (position == 0) {
				timestampTextview.setVisibility(View.VISIBLE);
				timestampTextview.setText(Cutils.converIMTime(message
						.getMsgTime()));
			} else {
				if (direct != messageList.get(position - 1).getDirect()) {
					timestampTextview.setVisibility(View.VISIBLE);
					timestampTextview.setText(Cutils.converIMTime(message
							.getMsgTime()));
					} else {
						boolean isv = Cutils.isVitime(message.getMsgTime(), messageList
								.get(position - 1).getMsgTime());
						if(isv){
							timestampTextview.setVisibility(View.VISIBLE);
							timestampTextview.setText(Cutils.converIMTime(message
									.getMsgTime()));
						}else{
							timestampTextview.setVisibility(View.GONE);
						}
					}
					
				}
		}else{
			timestampTextview.setVisibility(View.GONE);
		}
		switch (message.getType()) {
		case 1:
			handleTextMessage(message, holder, position, timestampTextview);
			break;
		case 2:
			handleImageMessage(message, holder, position, view);
			break;
		case 3:
			handleVoiceMessage(message, holder, position, view);
			break;
		case 4:
			handleVideoMessage(message, holder, position, view);
			break;
		}
		// Opens the member detail screen for the sender, passing a one-item datalist with a Bean
		// that holds the userId and iscreater "-1". The userId is read from messageList by
		// position at click time, not from the bound message.
		holder.head_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						XiangXiXinXiActivity.class);
				intent.putExtra("2", 1);
				Bundle bd = new Bundle();
				Bean bean = new Bean();
				bean.setUserid(messageList.get(position).getUserId());
				bean.setIscreater(-1 + "");
				ArrayList<Bean> datalist = new ArrayList<Bean>();
				datalist.add(bean);
				bd.putSerializable("bean", bean);
				bd.putSerializable("datalist", datalist);
				intent.putExtras(bd);
				context.startActivity(intent);
			}
		});
		
		return view;

	}

	private void setUserHeadIcon(final EMMessage message, ViewHolder holder) {
		// 长按事件，@功能
		holder.head_iv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (message.getDirect() == 1) {

					ArrayList<String> userList = null;
					userList = dboperate.getJoin(Contants.gid);
					if (userList.contains(message.getUserId())) {
						mEditTextContent.setHint("@" + message.getNikename()
								+ ":");
						ChatActivity.issiliao = true;
						ChatActivity.siuserid = message.getUserId();
					}

				}
				return true;
			}
		});

		// Loads the sender's avatar with options, showing jt_temp until it arrives or when the URL
		// is empty.
		imageLoader.displayImage(message.getIconURL(), holder.head_iv, options);

	}

	/**
	 * Returns false when there is no active network or it reports itself unavailable, and true
	 * otherwise.
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		if (workinfo == null || !workinfo.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}

	private void handleImageMessage(final EMMessage message,
			ViewHolder holder, final int position, View convertView) {
		// 分个人和群组
		if (message.getChatUnit() == 1) {
			if (message.getDirect() == 2) /* 发送方向的消息 */{

				imageLoader.displayImage("file:///" + message.getLocalimg(),
						holder.iv, options3);
				holder.rlsendPicture
						.setBackgroundResource(R.drawable.chatto_bg_normal);
			} else/* 接收方向的消息 */{
				imageLoader.displayImage(message.getImg(), holder.iv, options3);
				holder.rlReceivPicture
						.setBackgroundResource(R.drawable.chatfrom_bg_normal);
			}
		} else {
			if (message.getDirect() == 2) /* 发送方向的消息 */{

				imageLoader.displayImage("file:///" + message.getLocalimg(),
						holder.iv, options3);
				holder.rlsendPicture
						.setBackgroundResource(R.drawable.chatto_bg_focused);
			} else/* 接收方向的消息 */{
				holder.rlReceivPicture
						.setBackgroundResource(R.drawable.chatfrom_bg_focused);
				imageLoader.displayImage(message.getImg(), holder.iv, options3);
			}
		}
		// The tap opens ImagePagerActivity with the same source the bubble loaded, passed under
		// the extra "path".
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (message.getDirect() == 2) {
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					intent.putExtra("path", "file:///" + message.getLocalimg());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					intent.putExtra("path", message.getImg()); // 下载地址
					context.startActivity(intent);
				}

			}
		});

	}

	/**
	 * Sent videos take their thumbnail from the local video file through Universal Image Loader.
	 * Received videos tag the ImageView with the remote URL and go through loadImage; a null or
	 * empty URL leaves the layout's image in place. Bubble backgrounds follow the same chatUnit
	 * rule as pictures.
	 */
	private void handleVideoMessage(final EMMessage message,
			final ViewHolder holder, final int position, View convertView) {
		// 分个人和群组
		if (message.getChatUnit() == 1) {
			if (message.getDirect() == 2) /* 发送方向的消息 */{

				imageLoader.displayImage(
						"file:///" + message.getLocalvedioURL(), holder.iv,
						options2);
				holder.playBtn.setImageResource(R.drawable.v_top);
				holder.rlsendVideo
						.setBackgroundResource(R.drawable.chatto_bg_normal);
			} else/* 接收方向的消息 */{
				holder.rlreceiver
						.setBackgroundResource(R.drawable.chatfrom_bg_normal);

				if (message.getVedioURL() != null
						&& !"".equals(message.getVedioURL())) {
					holder.iv.setTag(message.getVedioURL());
					loadImage(holder.iv);
				}
				holder.playBtn.setImageResource(R.drawable.v_top);
			}
		} else {
			if (message.getDirect() == 2) /* 发送方向的消息 */{
				imageLoader.displayImage(
						"file:///" + message.getLocalvedioURL(), holder.iv,
						options2);
				holder.playBtn.setImageResource(R.drawable.v_top);
				holder.rlsendVideo
						.setBackgroundResource(R.drawable.chatto_bg_focused);
			} else {
				holder.rlreceiver
						.setBackgroundResource(R.drawable.chatfrom_bg_focused);
				if (message.getVedioURL() != null
						&& !"".equals(message.getVedioURL())) {
					holder.iv.setTag(message.getVedioURL());
					loadImage(holder.iv);
				}
				holder.playBtn.setImageResource(R.drawable.v_top);
			}
		}
		// Plays the local file for sent videos and the remote URL for received ones in
		// VideoActivity, passing displayName, from "chat" and the row position as extras.
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (message.getDirect() == 2) {

					Intent intent = new Intent(context, VideoActivity.class);
					intent.setData(Uri.parse(message.getLocalvedioURL()));

					intent.putExtra("displayName", "视频播放");

					intent.putExtra("from", "chat");
					intent.putExtra("position", position);

					context.startActivity(intent);

				} else {

					Intent intent = new Intent(context, VideoActivity.class);
					intent.setData(Uri.parse(message.getVedioURL()));

					intent.putExtra("displayName", "视频播放");

					intent.putExtra("from", "chat");
					intent.putExtra("position", position);
					context.startActivity(intent);
				}

			}
		});

	}

	/**
	 * Takes the ImageView itself, whose tag holds the video URL set by handleVideoMessage. A
	 * cached drawable is returned at once and set; on a miss, baby_pic is shown until the callback
	 * runs.
	 */
	private void loadImage(XCRoundRectImageView url) {

		final XCRoundRectImageView imageView = (XCRoundRectImageView) myListView
				.findViewWithTag(url);
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new SelectedImageCache.ImageCallback2() {
					// The callback finds the view again by its URL tag in the ListView, so a
					// drawable that arrives after its row has left the list is dropped instead of
					// being set on a view that no longer shows that message.
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						XCRoundRectImageView imageViewByTag = (XCRoundRectImageView) myListView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);

						}

					}
				});
		if (cacheImage == null) {
			url.setImageResource(R.drawable.baby_pic);

		} else {
			url.setImageDrawable(cacheImage);
		}

	}

	/**
	 * Applies the same chatUnit/direction background rule as the other types, then the knock
	 * protocol. knockID 0 is a plain message with smileys expanded. For sent messages, any
	 * non-zero value shows the knock panel; for received ones, knockID together with typeMessage
	 * selects one of several prompt or system-line layouts.
	 */
	private void handleTextMessage(final EMMessage message,
			ViewHolder holder, final int position, TextView timestampTextview) {
		// 分个人和群组
		if (message.getChatUnit() == 1) {
			if (message.getDirect() == 2) /* 发送方向的消息 */{
				holder.rlContent
						.setBackgroundResource(R.drawable.chatto_bg_normal);
			} else/* 接收方向的消息 */{
				holder.rlContent
						.setBackgroundResource(R.drawable.chatfrom_bg_normal);
			}
		} else {
			if (message.getDirect() == 2) /* 发送方向的消息 */{
				holder.rlContent
						.setBackgroundResource(R.drawable.chatto_bg_focused);
			} else {
				holder.rlContent
						.setBackgroundResource(R.drawable.chatfrom_bg_focused);
			}
		}

		// 判断knockID是不是为0，为0就不为敲门消息，为1就敲门，2为敲过门
		if (message.getKnockID() == 0) {
			if (message.getDirect() == 2) /* 发送方向的消息 */{
				holder.knock_ll.setVisibility(View.GONE);
				holder.rlContent.setVisibility(View.VISIBLE);
				holder.msg_rl.setVisibility(View.VISIBLE);
			} else if (message.getDirect() == 1) {
				holder.knock_ll.setVisibility(View.GONE);
				holder.rlContent.setVisibility(View.VISIBLE);
				holder.msg_rl.setVisibility(View.VISIBLE);
			}
			// LNSmileUtils turns the message text into a Spannable, and the SPANNABLE buffer type
			// keeps it on the TextView as spans.
			Spannable span = LNSmileUtils.getSmiledText(context,
					message.getMessage());
			holder.tv.setText(span, TextView.BufferType.SPANNABLE);
		} else if (message.getDirect() == 2) /* 发送方向的消息 */{
			holder.rlContent.setVisibility(View.GONE);
			holder.knock_ll.setVisibility(View.VISIBLE);
			holder.msg_rl.setVisibility(View.VISIBLE);
			if (message.getKnockID() == 1) {
				Log.i("message", "message.getKnockID() == 1  adapter");
				holder.k_btn.setVisibility(View.VISIBLE);
				// Accepting a knock on a sent message: the in-memory flag goes to 2 first, so the
				// redraw from notifyDataSetChanged hides the button. The same change is written
				// through modifyChat with 3 as its last argument, and ChatGT.knock sends it for
				// the group.
				holder.k_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 将knockID标志变为2
						message.setKnockID(2);
						dboperate.modifyChat(2, message.getUserId(), message.getGroupId(), 3);
						notifyDataSetChanged();
						ChatGT.getInstanse();
						ChatGT.knock(message.getGroupId());
					}
				});
			} else if (message.getKnockID() == 2) {
				Log.i("message", "message.getKnockID() ==2 去掉敲门按钮");
				holder.k_btn.setVisibility(View.GONE);
			} else if (message.getKnockID() == 2) {
				Log.i("message", "message.getKnockID() ==2 去掉敲门按钮");
				holder.k_btn.setVisibility(View.GONE);
			}
		} else if (message.getDirect() == 1) /* 接收方向的消息 */{
			Log.i("join", "konckid" + message.getKnockID());
			holder.rlContent.setVisibility(View.GONE);
			holder.knock_ll.setVisibility(View.VISIBLE);
			// Only a received knock with typeMessage 4 gets the open button; the knocker's
			// nickname is also stored with setKonckName on MyApplication.getUser_2().
			if (message.getKnockID() == 1 && message.getTypeMessage() == 4)
				{
				holder.k_cm.setText((message.getNikename()) +"来串门");
					MyApplication.getUser_2().setKonckName(message.getNikename());
					holder.msg_rl.setVisibility(View.VISIBLE);
					// The open click moves this prompt from (1,4) to (4,3) and stores knock 4, which the
					// next redraw shows without the button.
					holder.k_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 将knock的标志变为4
							message.setKnockID(4);
							dboperate.modifyChat(4, message.getUserId(), message.getGroupId(), 4);
							// 将自己给的名字存下来
							message.setOpenName(MyApplication.getUser_2().getRealname());
							// Clears the shared knock list and, through notifyList, sets knockID 4
							// on every message from this user whose typeMessage is 2, so earlier
							// prompts from the same visitor also lose their button on the redraw.
							Contants.knockList.clear();
							Log.i("konck", "open3 Contants.knockList.clear();");
							notifyList(message);
							message.setTypeMessage(3);
							notifyDataSetChanged();
							// Joins the user ids of familyId's followers into a comma list for
							// ChatGT.open, with the trailing comma trimmed: ids a, b and c become
							// "a,b,c", and no followers gives an empty string.
							ArrayList<Netable> memberkrList =dboperate.gethomeFollowers(familyId);
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < memberkrList.size(); i++) {
								sb.append(memberkrList.get(i).getUserid()+",");
							}
							Log.i("chat", "sb==" + sb.toString());
							Log.i("chat", "sb==" + sb.length());
							if (sb.length() > 0) {
								sb = sb.delete(sb.length() - 1, sb.length());
							}
							ChatGT.getInstanse();
							ChatGT.open(message.getGroupId(), message.getUserId(), sb.toString());
						}
					});
				} else if(message.getKnockID() == 4){
					// An already opened knock keeps its label and hides the button.
					holder.k_cm.setText(message.getNikename() +"来串门");
					holder.k_btn.setVisibility(View.GONE);
				} else if (message.getKnockID() == 5&&message.getTypeMessage() == 2) {
					Log.i("join", "knockid" + message.getKnockID());
					// knockList is read before it is cleared because notifyDataSetChanged rebinds
					// this same row. The second pass finds the list empty and does not notify
					// again, which stops a redraw loop. The timestamp view is reused as a system
					// line showing the opener's name.
					boolean hadKnocks = Contants.knockList.size() > 0;
					Contants.knockList.clear();
					timestampTextview.setVisibility(View.VISIBLE);
					holder.msg_rl.setVisibility(View.GONE);
					holder.k_btn.setVisibility(View.GONE);
					timestampTextview.setText(message.getOpenName()+"给你开门");
					Log.i("konck", "==s5"+Contants.knockList.size());
					Log.i("konck", "open4 Contants.knockList.clear();");
					if (hadKnocks) {
						notifyDataSetChanged();
					}
				} else if (message.getKnockID() ==6&&message.getTypeMessage()==3) {
					// Entry and leave notices (6/3 and 9/5) hide the bubble and show only the
					// timestamp view with the text.
					timestampTextview.setVisibility(View.VISIBLE);
					holder.msg_rl.setVisibility(View.GONE);
					holder.k_btn.setVisibility(View.GONE);
					timestampTextview.setText(message.getNikename() + "进入客厅");
				} else if (message.getKnockID() ==7&&message.getTypeMessage()==2) {
					holder.k_cm.setText(message.getNikename() + "来串门");
					holder.k_btn.setVisibility(View.GONE);
					// Every bind of a 7/2 row writes knock 6 with type 2 to the database for this
					// user and group, while the in-memory message keeps 7, so this branch runs
					// again on each redraw.
					dboperate.modifyChat(6, message.getUserId(),
							message.getGroupId(),
							2);
				}else if(message.getKnockID()==9&&message.getTypeMessage()==5){
					timestampTextview.setVisibility(View.VISIBLE);
					holder.msg_rl.setVisibility(View.GONE);
					holder.k_btn.setVisibility(View.GONE);
					timestampTextview.setText(message.getNikename() + "离开客厅");
				}else if(message.getKnockID()==11){
					 Log.i("aa", "knockid=="+ 11+message.getOpenName());
					 // The invitation notice uses the same clear-then-notify-once guard as the 5/2
					 // case.
					 boolean hadKnocks = Contants.knockList.size() > 0;
					 Contants.knockList.clear();
					 Log.i("konck", "open5 Contants.knockList.clear();");
					 timestampTextview.setVisibility(View.VISIBLE);	
					 holder.msg_rl.setVisibility(View.GONE);
					 holder.k_btn.setVisibility(View.GONE);
					 timestampTextview.setText(message.getOpenName()+"邀请你串门");
						if (hadKnocks) {
							notifyDataSetChanged();
						}

				}
		}
	}

	/**
	 * For every message in the list whose userId equals message's userId and whose typeMessage is
	 * 2, knockID becomes 4; message.getUserId() must not be null because equals is called on it.
	 * Example: given entries (u1, type 2), (u2, type 2) and (u1, type 3) and a u1 message, only
	 * the first entry changes.
	 */
	public void notifyList(EMMessage message){
		for(int i=0;i<messageList.size();i++){
			boolean is = false;
			Log.i("message", "==="+(message.getUserId().equals(messageList.get(i).getUserId())&&message.getTypeMessage() == 2));
			if(message.getUserId().equals(messageList.get(i).getUserId())&&messageList.get(i).getTypeMessage() == 2){
				is = true;
			}
			if(is){
		       messageList.get(i).setKnockID(4);
			}
		}

	}
	
	private void handleVoiceMessage(final EMMessage message, ViewHolder holder,
			final int position, View convertView) {
		// Shows the length with a trailing double quote, so 12 becomes 12".
		holder.tv.setText(message.getVoiceTime() + "\"");
		// 分个人和群组
		if (message.getChatUnit() == EMMessage.getGroupchat()) {
			if (message.getDirect() == 2) /* 发送方向的消息 */{
				holder.ivVoice
						.setBackgroundResource(R.drawable.chatto_bg_normal);
			} else/* 接收方向的消息 */{
				holder.ivVoice
						.setBackgroundResource(R.drawable.chatfrom_bg_normal);
			}
		} else {
			if (message.getDirect() == 2) /* 发送方向的消息 */{
				holder.ivVoice
						.setBackgroundResource(R.drawable.chatto_bg_focused);
			} else {
				holder.ivVoice
						.setBackgroundResource(R.drawable.chatfrom_bg_focused);
			}
		}

		// Either direction plays getLocalvoice through the UPlayer singleton.
		holder.ivVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getDirect() == 2) /* 发送方向的消息 */{
					UPlayer.getInstance();
					UPlayer.start(message.getLocalvoice());
				} else/* 接收方向的消息 */{
					UPlayer.getInstance();
					UPlayer.start(message.getLocalvoice());
				}
			}
		});

	}

	private void showVideoThumbView(String thumbernailPath, ImageView iv,
			String thumbnailUrl, final EMMessage message) {

	}

	private void sendRequestKR(String familyid,String userid) {

		ArrayList<Netable> memberkrList = new ArrayList<Netable>();
		ArrayList<String> userList = new ArrayList<String>();
		ArrayList<Netable> listfollow = new ArrayList<Netable>();
		ArrayList<Netable> homekr = new ArrayList<Netable>();
		memberkrList = ((Family) MyApplication.getAboutMyFamily().getList_my().get(0))
				.getMember_list();
		// 取出群组中已加入的用户
		userList.clear();
		userList = dboperate.getJoin(familyid);
		boolean isHas = false;
		if (memberkrList.size() > 0 && userList.size() > 0) {
			for (int m = 0; m < memberkrList.size(); m++) {
				int n = -1;
				isHas = false;

				Netable ni = memberkrList.get(m);
				Log.i("members", "自己家的memberkrList id=" + ni.getUserid());
				for (int j = 0; j < userList.size(); j++) {
					String nj = userList.get(j);
					Log.i("members", "在线的 id=" + nj);
					if (ni.getUserid().equals(nj)) {
						n = j;
						isHas = true;
					}

				}
				if (!isHas) {
					if (n != -1) {
						userList.remove(n);
					}
				}
			}
		}

		// 从follow_list中取出，从在线好友中取出userid跟在线好友userid相同
		listfollow = ((Family) MyApplication.getAboutMyFamily().getList_my().get(0))
				.getFollow_list();
		int m = -1;
		boolean islive = false;
		Log.i("member", "添加(userList.size()>0&&listfollow.size()>0)"
				+ (userList.size() > 0 && listfollow.size() > 0));
		if (userList.size() > 0 && listfollow.size() > 0) {
			for (int i = 0; i < userList.size(); i++) {
				for (int j = 0; j < listfollow.size(); j++) {
					islive = false;
					Log.i("member", "循环比较"
							+ userList.get(i).equals(
									listfollow.get(j).getUserid()));
					if (userList.get(i).equals(listfollow.get(j).getUserid())) {
						islive = true;
						m = j;
					}
					if (islive) {
						Log.i("member", "添加" + listfollow.get(m).getUserid());
						homekr.add(listfollow.get(m));
					}
				}
			}
		}

		if (homekr.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < homekr.size(); i++) {
				sb.append(homekr.get(i).getUserid() + ",");
			}
			Log.i("chat", "sb==" + sb.toString());
			Log.i("chat", "sb==" + sb.length());
			if (sb.length() > 0) {
				sb = sb.delete(sb.length() - 1, sb.length());
			}
			ChatGT.getInstanse();
			ChatGT.open(familyid, userid, sb.toString());
		}


	}

	/**
	 * 添加消息
	 * 
	 * @param message
	 */
	public void addNewsItem(EMMessage message) {
		// Appends to the shared list without a duplicate check; the caller triggers the redraw
		// with notifyDataSetChanged.
		this.messageList.add(message);
	}

	/**
	 * Per-row view references that getView fills according to message type and stores as the row's
	 * tag; any field the type's branch does not look up stays null.
	 */
	public static class ViewHolder {
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
		TextView tv_ack;
		TextView tv_userId;
		XCRoundRectImageView iv;
		TextView size;
		TextView timeLength;
		ImageView playBtn;
		TextView f_file_name;
		TextView f_open_dir;
		ImageView iv_read_status;
		ImageView ivVoice;
		TextView k_btn;
		TextView k_cm;
		CircleImageView head_iv;
		LinearLayout knock_ll;
		LinearLayout container_status_btn;
		RelativeLayout rlContent;
		RelativeLayout rlreceiver;
		RelativeLayout rlReceivPicture;
		RelativeLayout rlsendPicture;
		RelativeLayout rlsendVideo;
		RelativeLayout msg_rl;

	}

}
