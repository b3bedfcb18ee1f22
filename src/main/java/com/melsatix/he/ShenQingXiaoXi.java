/*
 * Shows the current user's pending requests to join or follow their first family, and lets them
 * approve, delete or open each one. init wires up the views and starts sendRequest. sendRequest
 * loads the list on a background thread and posts the result through mHandler, which installs
 * msgList and a new XiaoXiAdapter on the UI thread. Approve and delete change msgList and redraw
 * at once, then call the server in the background; a failed delete reloads the whole list and a
 * failed approve resets the row. Returning from the detail screen with code 123 marks a row
 * approved, and the two invite buttons open an SMS composer carrying the family's invite code.
 */
package com.melsatix.he;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ShenQingXiaoXi extends BaseActivity{
	/**
	 * One shared connection object is used by the list, delete and approve requests alike.
	 */
	private NetConnection conn=NetConnection.getInstanse();	
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private LinearLayout lv_ll;//信息列表的父布局指向
	/**
	 * Replaced wholesale on each successful load; after that it is the same list object the
	 * adapter holds, so item positions line up with rows.
	 */
	ArrayList<Netable> msgList=new ArrayList<Netable>();
	
	ListView act_shenqingxiaoxi_lv;//申请消息列表
	XiaoXiAdapter xiaoXiAdapter ;
	
	LinearLayout upload_ll;//上传进度
	
	/**
	 * Keeps the most recent long-press dialog so the delete handler can dismiss it.
	 */
	private Dialog mAlertDialog=null;
	
	Family family;//我的家
	private DisplayImageOptions options;
	
	private LinearLayout top;//标题
	
	@Override
	public void init() {
		setContentView(R.layout.act_shenqingxiaoxi);
		//配置图片显示参数
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp)
				.delayBeforeLoading(0)
				.build();
		// Assumes the user has at least one family of their own; only the first one is used, and
		// only for the invite codes in sendSms.
		family=(Family) MyApplication.getAboutMyFamily().getList_my().get(0);
		act_shenqingxiaoxi_lv=(ListView)findViewById(R.id.act_shenqingxiaoxi_lv);
		findViewById(R.id.act_shenqingxiaoxi_guanzhu).setOnClickListener(this);
		upload_ll=(LinearLayout)this.findViewById(R.id.upload_ll);
		lv_ll=(LinearLayout)this.findViewById(R.id.lv_ll);
		upload_ll.setOnClickListener(this);
		findViewById(R.id.act_shenqingxiaoxi_jiaru).setOnClickListener(this);

		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		top=(LinearLayout)findViewById(R.id.top);
		((TextView)findViewById(R.id.back_title_name)).setText("申请消息");
		// The response is posted back to this thread, so it cannot run before init returns and the
		// listeners below are already in place when the list appears.
		sendRequest();//访问网络
		
		act_shenqingxiaoxi_lv.setOnItemLongClickListener
				(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				showSelectDialog(position);
				return true;
			}
		});
		act_shenqingxiaoxi_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Netable n=msgList.get(position);
                Intent intent=new Intent(ShenQingXiaoXi.this,ShenQingXXResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("br", n);
                intent.putExtras(bundle);
                intent.putExtra("position",position);
                // Request code 123 is matched in onActivityResult, which expects the detail screen
                // to return result code 123 with the same "position" extra.
                startActivityForResult(intent, 123);
			}
		});
	
	}

	/**
	 * 显示选择对话框
	 */
	public void showSelectDialog(final int position) {
		  // The dialog is shown before its window content is replaced, so the custom layout is not
		  // overwritten when the dialog first builds its own.
		  mAlertDialog=new AlertDialog.Builder(this).create();
		  mAlertDialog.show();

		  Window window = mAlertDialog.getWindow();
		 window.setContentView(R.layout.dialog_si);
		 
		
		//删除信息
		 TextView select_zhao=(TextView)window.findViewById(R.id.select_ce);
			select_zhao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {		
		try {
			// The item is taken before removal so the delete request still has its message id.
			Netable na=msgList.get(position);
			// The row is removed before the server is asked; the list is reloaded if the request
			// fails.
			msgList.remove(position);
						
					xiaoXiAdapter.notifyDataSetChanged();
						sendRequestMSGDelete(na);
						
		mAlertDialog.dismiss();
		
		} catch (Exception e) {
		e.printStackTrace();
		}
					
				}
			});
		
	
	}
	
	
    //访问网络--------------------------------------------------------------------------------------
	
	private void sendRequest() {
		//显示上传进度
		upload_ll.setVisibility(View.VISIBLE);
		
		new Thread() {
			public void run() {
				
				// 网络访问参数
				HashMap<String, String> parMap = new HashMap<String, String>();			
				parMap.put("self", MyApplication.getUser_2().
						getUserid());
				
				// 网络访问
				final Netable result = conn.conn("usermsg.aspx", "list", parMap);
				mHandler.post(new Runnable() {
					public void run() {
					//不显示上传
					upload_ll.setVisibility(View.GONE);
					// The title bar is revealed only after the first response arrives, success or
					// failure.
					top.setVisibility(View.VISIBLE);
						if (result == null) {
							
							T.showShort(ShenQingXiaoXi.this, "网络不给力");
						} else {
							if ("success".equals(result.getResult())) {
							
								// A non-null result other than "success" shows nothing and keeps
								// the previous list and adapter.
								msgList = result.getList();
								xiaoXiAdapter = new XiaoXiAdapter(msgList);
								act_shenqingxiaoxi_lv.setAdapter(xiaoXiAdapter);
								if(msgList.size()>0){//没有数据不显示listview布局，显示一个nodata
									// The list container is only ever made visible here; an empty
									// result leaves it as the layout defines it.
									lv_ll.setVisibility(View.VISIBLE);
								}
							} 
						}

					}
				});
			};
		}.start();
	}

	
	/**
	 * 申请消息列表项适配器
	 */
	class XiaoXiAdapter extends BaseAdapter{
	
		/**
		 * The constructor points this at the caller's list, so the adapter reads and mutates the
		 * activity's msgList rather than a copy of it.
		 */
		ArrayList<Netable> msgList=new ArrayList<Netable>();

		public XiaoXiAdapter(ArrayList<Netable> msgList) {
			super();
			this.msgList = msgList;
		}
		@Override
		public int getCount() {
			return msgList.size();
		}
		@Override
		public Netable getItem(int position) {
			return msgList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Caches a row's child views in its tag, so findViewById runs once per inflated row
		 * instead of once per bind.
		 */
		class Holder{
			CircleImageView img;//申请人头像
			TextView name;//名字
			TextView message;//申请加入信息
			TextView btn;//同意按钮
			public View top_line;//上分割线
			public View b_line;//下分割线
			public View c_line;//末行分割线
		};
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if(convertView==null){
				holder=new Holder();
				convertView=LayoutInflater.from(ShenQingXiaoXi.this).inflate(R.layout.item_xiaoxi, null);
				holder.img=(CircleImageView) convertView.findViewById(R.id.item_xiaoxi_img);
				holder.name=(TextView) convertView.findViewById(R.id.item_xiaoxi_name_tv);
				holder.message=(TextView) convertView.findViewById(R.id.item_xiaoxi_nick_tv);
				holder.btn=(TextView) convertView.findViewById(R.id.item_xiaoxi_join_tv);
				holder.top_line=convertView.findViewById(R.id.top_line);
				holder.b_line=convertView.findViewById(R.id.b_line);
				holder.c_line=convertView.findViewById(R.id.c_line);
				convertView.setTag(holder);
			}else {
				holder=(Holder) convertView.getTag();
			}
			//顶线
			if(position==0){
				holder.top_line.setVisibility(View.VISIBLE);
			}else{
				holder.top_line.setVisibility(View.GONE);
			}	
			//底线
			if(position==this.getCount()-1){
				holder.c_line.setVisibility(View.VISIBLE);
				holder. b_line.setVisibility(View.GONE );	
			}else{
				holder. c_line.setVisibility(View.GONE );		
				holder. b_line.setVisibility(View.VISIBLE);
			}
			
			final Netable msg=this.getItem(position);
			holder.name.setText(msg.getRealname());
			imageLoader.displayImage(msg.getPortrait_200(), holder.img, options);
			String str;
			// Any askfor value other than "join" is shown as a follow request.
			if(msg.getAskfor().equals("join")){
				str="请求加入家庭";
			}else{
				str="请求关注家庭";
			}			
			holder.message.setText(setTextColor(str));
			// "-1" marks a pending request and gets the approve button; any other value shows a
			// grey "joined" or "followed" label with no background.
			if(msg.getAllowed().equals("-1")){
				// The item is stored on the button so the click handler acts on the row the button
				// was last bound to.
				holder.btn.setTag(msg);
				holder.btn.setText("同意");
				holder.btn.setTextColor(getResources().getColor(R.color.graybgred));
				holder.btn.setBackgroundResource(R.drawable.buttonssd);
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Netable	msg=(Netable) v.getTag();
						sendRequestMSG(msg);
					          // The row is marked approved at once and reset if the server
					          // neither approves it nor answers that it was already dealt with.
					          msgList.get(position).setAllowed("1");
					           xiaoXiAdapter.notifyDataSetChanged();
					}
				});
			}else{
				String str_b=null;
				if(msg.getAskfor().equals("join")){
					str_b="已加入";
				}else{
					str_b="已关注";
				}	
				holder.btn.setText(str_b);
				holder.btn.setTextColor(Color.GRAY);
				holder.btn.setBackgroundColor(0);
			}
			return convertView;
		}
		//设置文字颜色分段！！
		private SpannableString setTextColor(String string) {
			int p=2;int q=4;
			SpannableString spannableString = new SpannableString(string);
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), p, q,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			return spannableString;
		}
		
	}
	
	//删除消息
	private void sendRequestMSGDelete(final Netable position) {	
		// Runs after the row is already gone from the list, so success needs no further UI change.
		new Thread() {
			public void run() {		
				// 网络访问参数
				HashMap<String, String> parMap = new HashMap<String, String>();			
				parMap.put("self", MyApplication.getUser_2().
						getUserid());
				parMap.put("msg", position.getMsgid());
				// 网络访问
				final Netable result = conn.conn("usermsg.aspx", "delete", parMap);
				// On a failure the list is reloaded from the server.
				mHandler.post(new Runnable() {
					public void run() {
						if (result == null || !"success".equals(result.getResult())) {
							T.showShort(ShenQingXiaoXi.this, "删除失败");
							sendRequest();
						} else {							
							if ("success".equals(result.getResult())){

							} 
						}
					}
				});
			};
		}.start();		
	}
	
	//同意加入
	private void sendRequestMSG(final Netable msg) {		
		new Thread() {
			public void run() {		
				// 网络访问参数
				HashMap<String, String> parMap = new HashMap<String, String>();			
				parMap.put("self", MyApplication.getUser_2().
						getUserid());
				// The family id comes from the same first own-family entry that init stored in
				// family.
				parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
				parMap.put("msg", msg.getMsgid());
				// 网络访问
				final Netable result = conn.conn("usermsg.aspx", "deal", parMap);
				// The row was already marked before the call; a failure resets it.
				mHandler.post(new Runnable() {
					public void run() {
						// "dealed" counts as success too, so a request already handled elsewhere
						// keeps its approved look.
						if (result == null || !("success".equals(result.getResult())
								|| "dealed".equals(result.getResult()))) {
							T.showShort(ShenQingXiaoXi.this, "操作失败");
							// msg is the same object held in msgList, so resetting it and
							// redrawing brings the approve button back.
							msg.setAllowed("-1");
							xiaoXiAdapter.notifyDataSetChanged();
						} else {							
							if ("success".equals(result.getResult())){

							} 
						}
					}
				});
			};
		}.start();		
	}
	
	
	@Override
	public void onClickEvent(View v) {
		// The back control closes the screen. The two invite controls open the composer with an
		// empty number, so the user picks the recipient there.
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();		
			break;
		case R.id.act_shenqingxiaoxi_jiaru://加入家庭
			sendSms(1,"");
			break;
		case R.id.act_shenqingxiaoxi_guanzhu:
			sendSms(2,"");
			break;
		default:
			break;
		}
	}
	
	
	//短信-----------------------------------------------------------------------------------------------------

	//发短信(flag=1:邀请好友加入家庭;flag=2:请好友关注家庭)
			private void sendSms(int flag,String number) {
				// With an empty number, the "smsto:" URI opens a composer that has no recipient
				// filled in.
				Uri smsToUri = Uri.parse("smsto:"+number);
				Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri);
					// Flag 1 sends the join code and flag 2 the follow code; any other flag opens
					// the composer with no body.
					if(flag==1){//邀请好友加入家庭
						mIntent.putExtra("sms_body", "我在家元上创建了我们的家，你下载注册后输入下面验证码："+family.getInvite_join_code()+"，就可以加入我们的家了。下载地址：http://www.download.example/xz/");
					}else if(flag==2){//请好友关注家庭
						mIntent.putExtra("sms_body", "我在家元上创建了我的家，你下载注册后输入下面邀请码："+family.getInvite_follow_code()+"，就可以关注我的家了。下载地址：http://www.download.example/xz/");
					}
				startActivity(mIntent);
			}
			@Override
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// Results without data, such as most cancellations, are ignored entirely.
				if(data!=null){
					//联系人
					if(requestCode==1){
						  if( resultCode == RESULT_OK){
								String usernumber = getPhoneNumber(data);
								sendSms(1 , usernumber);
						 }
						 
					}else if(requestCode==2){
						sendSms(2,getPhoneNumber(data));
						
					}
					
					// The "position" returned by the detail screen indexes msgList, and the row is
					// marked approved just as the approve button would mark it.
					if(requestCode==123 && resultCode==123){
						int position=data.getExtras().getInt("position");
						msgList.get(position).setAllowed("1");
						xiaoXiAdapter.notifyDataSetChanged();
					}
					
					
				}
			
			}
					

		/**
		 * Reads the contact id from the picked contact URI, then queries the phone table for that
		 * contact's numbers.
		 */
		private String getPhoneNumber(Intent data) {
			 ContentResolver reContentResolverol = getContentResolver();			
			Uri contactData = data.getData();
			Cursor cursor = this.managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

			String usernumber = null;
			// Every number is read and the last one wins; if the contact has no phone rows, null
			// is returned.
			while (phone.moveToNext()) {
			usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
			}
			phone.close();
			
			if(android.os.Build.VERSION.SDK_INT<14)
			{
				cursor.close();
			}
			
			return usernumber;
			
		}
			//-------------------------------------------------------------------------------------------------------------------------
}
