/*
 * Shows and edits the signed-in user's profile. onCreate binds views in init and wires every row
 * through setListener. sendRequest then fetches the profile on a worker thread and posts back
 * through mHandler to fill the portrait, name, sex, birth date, region and origin. Sex and birth
 * edits change the label at once and send a fire-and-forget request. The name, region, origin and
 * detail rows open other activities; they share the static result and the static name, suozaidi
 * and zuji strings, which onResume reapplies. A portrait change runs the camera or gallery, then a
 * crop, saves the crop under external storage and uploads it.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.T;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

public class UserInfoSetActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout back_ll;
	private TextView title_tv,xb_tv,srr_tv,zj_tv,szd_tv;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from worker threads
	 * run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private ProgressBar center_progress;
	private NetConnection conn;
	/**
	 * Directory under the external storage root where the captured and cropped portraits are
	 * written as addbaby.png before upload.
	 */
	private static final String UPLOAD_IMG_SRC = "/jy/upload"; 
	private RelativeLayout right_ll,xg_rl,minfo_rl,xq_rl,pic_ll,name_rl,sex_rl
							,sr_rl,address_rl,zj_rl;
	private Dialog mAlertDialog = null;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for camera capture and gallery pick; the crop step uses the literal 3 in
	 * startPhotoZoom and onActivityResult.
	 */
	private static final int PHOTO_RESOULT_X = 1;
	private static final int PHOTO_RESOULT_CE = 2;
	private Intent intent = null;
	private CircleImageView icon_cv;
	/**
	 * File of the latest portrait; onActivityResult uploads only when this is non-empty.
	 */
	private String path = new String();
	Dialog dialog = null;
	private TextView name_tv;
	/**
	 * Shared across screens: filled from the profile reply and pushed back into their labels in
	 * onResume, so a change made to them while another activity is on top shows on return.
	 */
	public static String name,suozaidi,zuji;
	private ScrollView my_sv;
	public static String szdID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userinfoset);
		// init must run first, because sendRequest's thread reads myUser and conn, which init
		// assigns.
		init();
		setListener();
		sendRequest();
	}
	@Override
	protected void onResume() {
		super.onResume();
		name_tv.setText(name);
		zj_tv.setText(zuji);
		szd_tv.setText(suozaidi);
	}
	/**
	 * Fetches the user's own profile, passing the same id as both self and user.
	 */
	private void sendRequest(){
		new Thread(){
			@Override
			public void run() {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self",myUser.getUserid());
				parMap.put("user",myUser.getUserid());
				// When a reply arrives, this replaces the static result from the worker thread. Rows
				// tapped later read this object.
				final Netable r = conn.conn("userprofile.aspx", "profile", parMap);
				if(r != null) result = r;
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Only a success reply hides the spinner and shows the form; a null reply,
						// "none" or any other result just shows a toast and leaves the spinner up.
						if(r == null){
							T.showShort(UserInfoSetActivity.this, "网络不给力");
						}else if("none".equals(result.getResult())){
							T.showShort(UserInfoSetActivity.this, "none");
						}else if("success".equals(result.getResult())){
							imageLoader.displayImage(result.getPortrait_200(), icon_cv, options);
							name = result.getRealname();
							name_tv.setText(name);
							// Sex codes: "1" is 男, "2" is 女 and "3" is 未知; any other value leaves
							// the label as it was.
							if("1".equals(result.getSex())){
								xb_tv.setText("男");
							}else if("2".equals(result.getSex())){
								xb_tv.setText("女");
							}else if("3".equals(result.getSex())){
								xb_tv.setText("未知");
							}
							srr_tv.setText(result.getBirth());
							suozaidi = result.getRegion();
							szd_tv.setText(suozaidi);
							zuji = result.getOrigin();
							zj_tv.setText(zuji);
							center_progress.setVisibility(View.GONE);
							my_sv.setVisibility(View.VISIBLE);
						}else{
							T.showShort(UserInfoSetActivity.this, result.getResult());
						}
					}
				});
			}
		}.start();
	}
	private User myUser = new User();
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Image options cache in memory and on disk, decode as RGB_565 and show jt_temp while loading,
	 * on failure and for an empty URI. The shared result is then reset, so a row tapped before the
	 * reply arrives passes an empty profile.
	 */
	private void init(){
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.jt_temp)
				.showImageOnFail(R.drawable.jt_temp)
				.showImageForEmptyUri(R.drawable.jt_temp)
				.delayBeforeLoading(0)
				.build();
		result = new Netable();
		// The application's current user; its id is sent as self in every request here.
		myUser = MyApplication.getUser_2();
		title_tv = (TextView) findViewById(R.id.title_tv);
		xb_tv = (TextView) findViewById(R.id.xb_tv);
		srr_tv = (TextView) findViewById(R.id.srr_tv);
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		my_sv = (ScrollView) findViewById(R.id.my_sv);
		
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		icon_cv = (CircleImageView) findViewById(R.id.icon_cv);
		right_ll = (RelativeLayout) findViewById(R.id.right_ll);
		xg_rl = (RelativeLayout) findViewById(R.id.xg_rl);
		minfo_rl = (RelativeLayout) findViewById(R.id.minfo_rl);
		xq_rl = (RelativeLayout) findViewById(R.id.xq_rl);
		pic_ll = (RelativeLayout) findViewById(R.id.pic_ll);
		name_rl = (RelativeLayout) findViewById(R.id.name_rl);
		zj_tv = (TextView) findViewById(R.id.zj_tv);
		szd_tv = (TextView) findViewById(R.id.szd_tv);
		sex_rl = (RelativeLayout) findViewById(R.id.sex_rl);
		sr_rl = (RelativeLayout) findViewById(R.id.sr_rl);
		address_rl = (RelativeLayout) findViewById(R.id.address_rl);
		zj_rl = (RelativeLayout) findViewById(R.id.zj_rl);
		name_tv = (TextView) findViewById(R.id.name_tv);
		conn = NetConnection.getInstanse();
		title_tv.setText("个人资料");
		// The header's right action is hidden on this screen.
		right_ll.setVisibility(View.GONE);
	}
	
	private void setListener(){
		back_ll.setOnClickListener(this);
		xg_rl.setOnClickListener(this);
		minfo_rl.setOnClickListener(this);
		xq_rl.setOnClickListener(this);
		pic_ll.setOnClickListener(this);
		name_rl.setOnClickListener(this);
		sex_rl.setOnClickListener(this);
		sr_rl.setOnClickListener(this);
		address_rl.setOnClickListener(this);
		zj_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sr_rl://出生日期
			// A new picker is built only when none exists or the last one is closed, so repeated
			// taps don't stack dialogs.
			if(dialog == null || !dialog.isShowing()){
				onCreateDialog(0).show();
			}
			break;
		case R.id.pic_ll://头像
			showSelectDialog();
			break;
		case R.id.name_rl://昵称
			Intent i = new Intent();
			i.setClass(this, EditNameActivity.class);
			// The edit screen gets the current real name as tempStr; action 3 selects its mode.
			i.putExtra("tempStr", result.getRealname());
			i.putExtra("action", 3);
			startActivity(i);
			break;
		case R.id.sex_rl://性别
			showSelectDialog2();
			break;
		case R.id.address_rl://所在地
			// Region picker; action 1 and parent "0" start it at the top level, as for the origin
			// picker below.
			Intent i_add = new Intent();
			i_add.setClass(this, UserLocationActivity.class);
			i_add.putExtra("action", 1);
			i_add.putExtra("parent", "0");
			startActivity(i_add);
			break;
		case R.id.zj_rl://籍贯
			Intent i_zj = new Intent();
			i_zj.setClass(this, UserLocationActivity2.class);
			i_zj.putExtra("action", 1);
			i_zj.putExtra("parent", "0");
			startActivity(i_zj);
			break;
		case R.id.minfo_rl:
			Intent i_info = new Intent();
			i_info.setClass(this, UserSelfInfoActivity.class);
			Bundle b = new Bundle();
			// Flags the shared profile as the user's own before it goes to the detail screen; the
			// habit and interest rows below do the same.
			result.setFromSelf(true);
			b.putSerializable("result", result);
			i_info.putExtras(b);
			startActivity(i_info);
			break;
		case R.id.xg_rl:
			Intent i_xg = new Intent();
			i_xg.setClass(this, UserLifehabitActivity.class);
			Bundle bxg = new Bundle();
			result.setFromSelf(true);
			bxg.putSerializable("result", result);
			i_xg.putExtras(bxg);
			startActivity(i_xg);
			break;
		case R.id.xq_rl:
			Intent i_xq = new Intent();
			i_xq.setClass(this, UserXQActivity.class);
			Bundle bxq = new Bundle();
			result.setFromSelf(true);
			bxq.putSerializable("result", result);
			i_xq.putExtras(bxq);
			startActivity(i_xq);
			break;
		case R.id.back_ll:
			finish();
			break;
		}
	}
	/**
	 * Fire-and-forget: the reply is dropped, so a label already changed stays changed even if the
	 * server rejects the edit or the network fails.
	 */
	private void SendRequestEdit(final String action,final String act,final HashMap<String, String> parMap){
		new Thread(){
			@Override
			public void run() {
				conn.conn(action, act, parMap);
			}
		}.start();
	}
	public void showSelectDialog2(){
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		// The view with id select_ce is labelled 男 and sends sex 1; the one with id select_zhao is
		// labelled 女 and sends 2.
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);
		select_zhao.setText("男");
		select_ce.setText("女");
		select_zhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					mAlertDialog.dismiss();
					xb_tv.setText("男");
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", myUser.getUserid());
					parMap.put("sex", "1");
					SendRequestEdit("userprofile.aspx", "sex", parMap);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		select_ce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					mAlertDialog.dismiss();
					xb_tv.setText("女");
					HashMap<String, String> parMap = new HashMap<String, String>();
					parMap.put("self", myUser.getUserid());
					parMap.put("sex", "2");
					SendRequestEdit("userprofile.aspx", "sex", parMap);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	public void showSelectDialog(){
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		// Same dialog layout as the sex picker: the select_ce view opens the camera and the
		// select_zhao view opens the gallery.
		TextView select_zhao = (TextView) window.findViewById(R.id.select_ce);
		TextView select_ce = (TextView) window.findViewById(R.id.select_zhao);
		select_zhao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// No output URI is given, so the camera returns only a small thumbnail bitmap
					// in the "data" extra, which onActivityResult reads.
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, PHOTO_RESOULT_X);
					mAlertDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
		select_ce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					intent = new Intent(Intent.ACTION_PICK,null); 
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED); 
					startActivityForResult(intent, PHOTO_RESOULT_CE);
					mAlertDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected Dialog onCreateDialog(int id){
		// The picker opens on today's date; id is not used.
		c = Calendar.getInstance();
		  dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				String s = month+"";
				String d = dayOfMonth+"";
				// DatePicker months are zero-based, so one is added. The check pads months 0 to 8:
				// month 8 gives "09" and month 9 gives "10". Days under 10 are padded too, so
				// 1990, month 0, day 5 becomes "1990-01-05".
				String m = (month+1)+"";
				if(month<10 && month+1<10){
					m = "0"+(month+1);
				}
				if(dayOfMonth<10){
					d = "0"+(dayOfMonth);
				}
				srr_tv.setText(year+"-"+m+"-"+d);
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				parMap.put("birth", year+"-"+m+"-"+d);
				SendRequestEdit("userprofile.aspx", "birth", parMap);
			}
		  }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		  // The back key and outside taps can't dismiss it; only its own buttons close it.
		  dialog.setCancelable(false);
		  dialog.setCanceledOnTouchOutside(false);
	  return dialog;
	}
	private Calendar c = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is RESULT_CANCELED, so a cancelled camera, gallery or crop step does nothing.
		if(resultCode != 0){
			if(requestCode == PHOTO_RESOULT_X){
				// Camera path: the thumbnail is written to addbaby.png and that file is sent to
				// the crop step. createFile first makes the directory so the write can open the
				// file.
				path = Environment.getExternalStorageDirectory() + UPLOAD_IMG_SRC + "/" +"addbaby.png";
				createFile();
				Bitmap myBitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
				if(myBitmap != null){
					saveMyBitmap("addbaby",myBitmap);
					startPhotoZoom( Uri.fromFile(new File(path)) );
				}
			}
			if(data != null){
				// Gallery path: the picked content URI goes straight to cropping.
				if(requestCode == PHOTO_RESOULT_CE){
					createFile();
					startPhotoZoom( data.getData() );
				}
				// Crop result: the 100x100 bitmap comes back inline, overwrites addbaby.png, is
				// shown in the avatar and is then uploaded. Any exception here, such as missing
				// extras, ends in a failure toast.
				if(requestCode == 3){
					try{
						path = Environment.getExternalStorageDirectory() + UPLOAD_IMG_SRC + "/" +"addbaby.png";
						Bitmap photo = data.getExtras().getParcelable("data");
						photo = saveMyBitmap("addbaby",photo);
						icon_cv.setImageBitmap(photo);
						if(!"".equals(path)){
							postUpLoad(path);
						}
					}catch(Exception e){
						e.printStackTrace();
						T.showShort(UserInfoSetActivity.this, "头像设置失败");
					}
				}
			}
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 100x100 crop with the bitmap returned in the
		// "data" extra; the result arrives under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		System.out.println("22================");
		startActivityForResult(intent, 3);
	}
	/**
	 * Uploads the saved file on a worker thread. Only a reply with a non-empty portrait_200
	 * updates myUser, which is then stored as JSON under "user" in shared preferences. The avatar
	 * on screen was already set from the crop.
	 */
	private void postUpLoad(final String path){
		new Thread(){
			@Override
			public void run() {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", myUser.getUserid());
				Netable n = conn.connSinglePic("portrait.ashx", "portrait", path, parMap);
				if(n!=null && n.getPortrait_200()!=null && !"".equals(n.getPortrait_200())){
					myUser.setPortrait_200(n.getPortrait_200());
					String x = null;
					try {
						x = JsonUtils.obj2Json(myUser);
						ISharedPref.getPref(UserInfoSetActivity.this).putStringValue("user", x);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	private String getPath(Uri uri){
		String[] projection = {MediaStore.Images.Media.DATA};
		// managedQuery ties the cursor to this activity's lifecycle; the path is the DATA column
		// of the first row.
		Cursor cursor = managedQuery(uri, projection, null, null,null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	private void createFile(){
		// Makes the upload directory if it is absent. saveMyBitmap needs it, or opening the file
		// fails and nothing is written.
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		File uploadFile = new File(sd + UPLOAD_IMG_SRC);  
		if (!uploadFile.exists()) {  
            uploadFile.mkdirs();  
        } 
	}
	/**
	 * Writes the bitmap JPEG-encoded at quality 100 to <bitName>.png in the upload directory and
	 * returns the same bitmap. A failed create is ignored, and if the stream can't be opened it
	 * returns without writing.
	 */
	public Bitmap saveMyBitmap(String bitName,Bitmap mBitmap) {  
			String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
	        FileOutputStream fOut = null;  
	        File f = new File(sd + UPLOAD_IMG_SRC + "/" + bitName + ".png");  
	        try {  
	            f.createNewFile();  
	        } catch (IOException e) {  
	        }  
	        try {  
	            fOut = new FileOutputStream(f);  
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	            return mBitmap;
	        }  
	        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
	        try {  
	            fOut.flush();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        try {  
	            fOut.close();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        return mBitmap;
	    }
	/**
	 * Latest profile reply, shared with other screens: the detail rows send it on, and
	 * UserLengthActivity writes measurements into its body profile.
	 */
	public static Netable result = new Netable();
}
