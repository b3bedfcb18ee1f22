package com.melsatix.he.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatix.he.LNFamilyActivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.CommonService;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.ReplySmileUtils;
import com.melsatix.he.utils.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 流年列表: 每条动态显示家庭(或作者)、内容、照片视频、点赞与回复.
 * 点赞、回复、删除交给 CommonService 在后台发送; 还在上传中的动态(Contants.upLNList 里的)
 * 只能删除, 不能点赞和回复.
 */
public class LNAdapter extends BaseAdapter {
	protected Context context;
	protected ArrayList<LnNetable> list;
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private PopupWindow popupWindow;

	public LNAdapter(Context context, ArrayList<LnNetable> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.temp_hz)
				.showImageOnFail(R.drawable.temp_hz)
				.showImageForEmptyUri(R.drawable.temp_hz)
				.delayBeforeLoading(0).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LnNetable getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 行布局, 家庭流年用 item_lnjt */
	protected int getLayout() {
		return R.layout.item_liunian;
	}

	/** 头像和名称: 这里是家庭徽章和家庭名, 点击进入该家庭的流年 */
	protected void bindHeader(ViewHolder holder, final LnNetable ln) {
		imageLoader.displayImage(ln.getFamily_badge_200(), holder.img, options);
		String fname = ln.getFamily_rename();
		if (TextUtils.isEmpty(fname)) {
			fname = ln.getFamily_name();
		}
		holder.name.setText(fname);
		holder.user.setText(userName(ln));
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LNFamilyActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("ln", ln);
				intent.putExtras(extras);
				context.startActivity(intent);
			}
		});
	}

	protected BaseAdapter newGridAdapter(ArrayList<LnNetable> media) {
		return new LNGridAdapter(context, media);
	}

	protected BaseAdapter newLikeAdapter(ArrayList<LnNetable> hearts) {
		return new LikeGridAdapter(context, hearts);
	}

	protected BaseAdapter newReplyAdapter(ArrayList<LnNetable> replies, int position, String postid) {
		return new ReplyAdapter(context, replies, this, position, postid);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(getLayout(), null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_ln_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_ln_name);
			holder.user = (TextView) convertView.findViewById(R.id.name_tv);
			holder.con = (TextView) convertView.findViewById(R.id.item_ln_con);
			holder.gv = (GridView) convertView.findViewById(R.id.item_ln_gv);
			holder.baby_layout = (LinearLayout) convertView.findViewById(R.id.item_ln_baby_layout);
			holder.baby_con = (TextView) convertView.findViewById(R.id.item_ln_baby_con);
			holder.location = (TextView) convertView.findViewById(R.id.item_ln_location);
			holder.time = (TextView) convertView.findViewById(R.id.item_ln_time);
			holder.delete = (TextView) convertView.findViewById(R.id.delete_tv);
			holder.like = (ImageView) convertView.findViewById(R.id.item_ln_like);
			holder.pinglun = (ImageView) convertView.findViewById(R.id.item_ln_pinglun);
			holder.like_ll = (LinearLayout) convertView.findViewById(R.id.like_ll);
			holder.like_gv = (GridView) convertView.findViewById(R.id.like_gv);
			holder.pln_ll = (LinearLayout) convertView.findViewById(R.id.pln_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LnNetable ln = getItem(position);
		bindHeader(holder, ln);
		holder.time.setText(ln.getTime() == null ? "" : Cutils.converTime(ln.getTime()));
		if (TextUtils.isEmpty(ln.getCont())) {
			holder.con.setVisibility(View.GONE);
		} else {
			holder.con.setVisibility(View.VISIBLE);
			holder.con.setText(ReplySmileUtils.getSmiledText(context, ln.getCont()));
		}
		// place_show 为 "1" 时显示地点
		if ("1".equals(ln.getPlace_show()) && !TextUtils.isEmpty(ln.getPlace())) {
			holder.location.setVisibility(View.VISIBLE);
			holder.location.setText(ln.getPlace());
		} else {
			holder.location.setVisibility(View.GONE);
		}
		// unitid 3: 宝宝成长, 4: 宝宝记事
		if ("3".equals(ln.getUnitid()) || "4".equals(ln.getUnitid())) {
			holder.baby_layout.setVisibility(View.VISIBLE);
			holder.baby_con.setText("3".equals(ln.getUnitid()) ? "宝宝成长记录" : "宝宝记事");
		} else {
			holder.baby_layout.setVisibility(View.GONE);
		}

		// 照片在前, 视频在后
		ArrayList<LnNetable> media = new ArrayList<LnNetable>();
		if (ln.getPhoto_list() != null)
			media.addAll(ln.getPhoto_list());
		if (ln.getVideo_list() != null)
			media.addAll(ln.getVideo_list());
		holder.gv.setVisibility(media.size() > 0 ? View.VISIBLE : View.GONE);
		holder.gv.setAdapter(newGridAdapter(media));

		if (ln.getHeart_list() == null)
			ln.setHeart_list(new ArrayList<LnNetable>());
		if (ln.getReply_list() == null)
			ln.setReply_list(new ArrayList<LnNetable>());
		holder.like_ll.setVisibility(ln.getHeart_list().size() > 0 ? View.VISIBLE : View.GONE);
		holder.like_gv.setAdapter(newLikeAdapter(ln.getHeart_list()));
		holder.like.setImageResource(myHeart(ln) != null ? R.drawable.liunian_btn_like_pre : R.drawable.liunian_btn_like);
		holder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				heart(ln);
			}
		});
		holder.pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopUpWindow(v, position, "评论", "0", "", ln.getId());
			}
		});

		// 回复逐行加入, 行内的点击由 ReplyAdapter 处理
		holder.pln_ll.removeAllViews();
		BaseAdapter replyAdapter = newReplyAdapter(ln.getReply_list(), position, ln.getId());
		for (int i = 0; i < replyAdapter.getCount(); i++) {
			holder.pln_ll.addView(replyAdapter.getView(i, null, holder.pln_ll));
		}
		holder.pln_ll.setVisibility(replyAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

		// 只能删除自己的动态
		if (MyApplication.getUser_2().getUserid().equals(ln.getUserid())) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePost(ln);
				}
			});
		} else {
			holder.delete.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/** 作者显示名: 备注名优先, 其次真实姓名 */
	protected String userName(LnNetable ln) {
		if (!TextUtils.isEmpty(ln.getUser_rename()))
			return ln.getUser_rename();
		return ln.getUser_realname() == null ? "" : ln.getUser_realname();
	}

	/** 还在上传队列里的动态, 服务器上还没有它 */
	private boolean isUploading(LnNetable ln) {
		if (ln != null && Contants.upLNList.contains(ln)) {
			T.showShort(context, "正在上传,请稍候");
			return true;
		}
		return false;
	}

	private LnNetable myHeart(LnNetable ln) {
		String me = MyApplication.getUser_2().getUserid();
		for (LnNetable h : ln.getHeart_list()) {
			if (me.equals(h.getUserid()))
				return h;
		}
		return null;
	}

	/** 点赞或取消点赞, 先改本地列表再由 CommonService 发送 */
	private void heart(LnNetable ln) {
		if (isUploading(ln))
			return;
		Intent in = new Intent(context, CommonService.class);
		in.putExtra("post", ln.getId());
		LnNetable mine = myHeart(ln);
		if (mine != null) {
			ln.getHeart_list().remove(mine);
			in.putExtra("action", "nolike");
		} else {
			User user = MyApplication.getUser_2();
			LnNetable h = new LnNetable();
			h.setUserid(user.getUserid());
			h.setUser_realname(user.getRealname());
			h.setUser_portrait_200(user.getPortrait_200());
			ln.getHeart_list().add(h);
			in.putExtra("action", "like");
		}
		context.startService(in);
		notifyDataSetChanged();
	}

	/** 删除自己的动态; 上传中的记下时间, 上传服务据此不再发布 */
	private void deletePost(final LnNetable ln) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定删除吗?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Contants.upLNList.contains(ln)) {
							Contants.postList.add(ln.getTime());
							Contants.upLNList.remove(ln);
						} else {
							Intent in = new Intent(context, CommonService.class);
							in.putExtra("action", "deteleln");
							in.putExtra("post", ln.getId());
							context.startService(in);
						}
						list.remove(ln);
						notifyDataSetChanged();
					}
				}).show();
	}

	/**
	 * 弹出回复输入框. replyUserid 为 "0" 时是评论动态本身, 否则是回复该用户.
	 */
	public void showPopUpWindow(View v, final int position, String hint, final String replyUserid,
			final String replyName, final String postid) {
		final LnNetable post = findPost(position, postid);
		if (post == null || isUploading(post))
			return;
		View pv = inflater.inflate(R.layout.ln_soft, null);
		final EditText et = (EditText) pv.findViewById(R.id.et_sendmessage);
		Button send = (Button) pv.findViewById(R.id.btn_send);
		et.setHint(hint);
		if (popupWindow != null)
			popupWindow.dismiss();
		popupWindow = new PopupWindow(pv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		et.requestFocus();
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String cont = et.getText().toString().trim();
				if (cont.length() == 0) {
					T.showShort(context, "请输入内容");
					return;
				}
				User user = MyApplication.getUser_2();
				LnNetable reply = new LnNetable();
				// 本地回复id以 local 开头, 服务器返回后由 Contants.replayMap 对应
				reply.setReplyid("local" + System.currentTimeMillis());
				reply.setUserid(user.getUserid());
				reply.setUser_realname(user.getRealname());
				reply.setReply_userid(replyUserid);
				reply.setReply_user_rename(replyName);
				reply.setCont(cont);
				post.getReply_list().add(reply);
				Intent in = new Intent(context, CommonService.class);
				in.putExtra("action", "plln");
				in.putExtra("post", postid);
				Bundle b = new Bundle();
				b.putSerializable("ln", reply);
				in.putExtras(b);
				context.startService(in);
				if (imm != null)
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				popupWindow.dismiss();
				notifyDataSetChanged();
			}
		});
	}

	private LnNetable findPost(int position, String postid) {
		if (position >= 0 && position < list.size()) {
			LnNetable ln = list.get(position);
			if (postid == null || postid.equals(ln.getId()))
				return ln;
		}
		for (LnNetable ln : list) {
			if (postid != null && postid.equals(ln.getId()))
				return ln;
		}
		return null;
	}

	static class ViewHolder {
		ImageView img, like, pinglun;
		TextView name, user, con, baby_con, location, time, delete;
		GridView gv, like_gv;
		LinearLayout baby_layout, like_ll, pln_ll;
	}
}
