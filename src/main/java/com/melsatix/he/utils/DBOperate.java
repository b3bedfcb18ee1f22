/*
 * Keeps a local SQLite cache behind one shared instance: whole JSON replies kept as single rows,
 * chat messages, followers and users per family, followed families and join records. Nearly every
 * public method first calls open(), which opens the database through DBhelper on first use and
 * reopens it after close(), and then runs one raw SQL statement on the shared myDB handle. JSON
 * caches are replaced by deleting the old row and inserting the new one, and read back by parsing
 * the stored text with NetAnalytic. Row-mapping reads use fixed column positions from "select *",
 * so they depend on the column order DBhelper creates.
 */
package com.melsatix.he.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetAnalytic;

import java.util.ArrayList;

/**
 * @Path: DBOperate.java
 */
public class DBOperate {

	/**
	 * The single instance; set on the first getInstance call and kept for the life of the process.
	 */
	private static DBOperate dbOperate;//单例
	
	/**
	 * Created once by open() and then reused; the modify methods call it directly, so open() must
	 * have run before them.
	 */
	private SQLiteOpenHelper sqLiteOpenHelper;
	/**
	 * Context passed to the first getInstance call; later calls' contexts are ignored because the
	 * instance already exists.
	 */
	private Context context;
	/**
	 * Shared writable handle used by every query; null until open() succeeds.
	 */
	private SQLiteDatabase myDB;
	private String TAG = "DBOperate";
	
	/**
	 * Parser that turns the stored JSON text back into Netable or LnNetable objects.
	 */
	private NetAnalytic mInfoAnalysis = null;
	
	private DBOperate(Context context){
		mInfoAnalysis = NetAnalytic.getInstance();
		this.context = context;
	}
	
	/**
	 * Synchronized so that two threads calling at once still build only one instance.
	 */
	public static synchronized DBOperate getInstance(Context context){
		if(null == dbOperate)
			dbOperate = new DBOperate(context);
		return dbOperate;
	}
	
	/**
	 * 打开数据库 (启动时几个线程同时打开: 只建一次表)
	 */
	public synchronized void open() {
		Log.d(TAG, myDB + "--DataSource---open()");
		try {
			// First use builds the helper, which creates the tables; a later call after close()
			// only reopens through the same helper.
			if (myDB == null) {
				// 创建数据库
				sqLiteOpenHelper = new DBhelper(context);
				myDB = sqLiteOpenHelper.getWritableDatabase();
			}else if(!myDB.isOpen()){
				myDB = sqLiteOpenHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so myDB keeps its old value (possibly null) and the
			// caller's next statement is where a failure shows.
			e.printStackTrace();
			Log.d(TAG, "打开数据库   Exception ");
		}

	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Not synchronized, unlike open(); it closes the handle and then the helper, and a later
		// open() reopens through the same helper.
		try {
			if (myDB != null && myDB.isOpen()) {
				myDB.close();
				Log.d(TAG, "close()---");
			}
			if(sqLiteOpenHelper != null){
				sqLiteOpenHelper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Reads the cached list JSON from column 0; if several rows exist each is parsed in turn and
	 * the last one's result is returned, or null when the table is empty.
	 */
	public Netable queryBabyList() {
		Netable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from babylist",
				null);
		while (cursor.moveToNext()) {
			String result = cursor.getString(0);
			try {
				// If jsonObj throws, the previous row's result is kept; if it returns null,
				// setJson throws, the catch runs and null is returned for that row.
				mNetable = mInfoAnalysis.jsonObj(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		cursor.close();
		return mNetable;
	}
	
	/**
	 * Looks up the cached JSON for one babyid, taken from column 1 because the row also holds the
	 * id; returns null when no row matches.
	 */
	public Netable queryBabygrow(String babyid) {
		Netable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from babygrow where babyid=?",
				new String[] { babyid });
		while (cursor.moveToNext()) {
			String result = cursor.getString(1);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}

	/**
	 * Same lookup as queryBabygrow, for the record cache keyed by babyid.
	 */
	public Netable queryBabyrecord(String babyid) {
		Netable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from babyrecord where babyid=?",
				new String[] { babyid });
		while (cursor.moveToNext()) {
			String result = cursor.getString(1);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}

	/**
	 * Same lookup as queryBabygrow, for the info cache keyed by babyid.
	 */
	public Netable queryBabyinfo(String babyid) {
		Netable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from babyinfo where babyid=?",
				new String[] { babyid });
		while (cursor.moveToNext()) {
			String result = cursor.getString(1);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}
	
	/**
	 * Reads the single cached JSON row from img, parsing column 0; null when nothing is cached.
	 */
	public Netable queryimg() {
		Netable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from img",
				null);
		while (cursor.moveToNext()) {
			String result = cursor.getString(0);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}
	
	/**
	 *插入数据
	 */
	public void insertimgList(String json){
		open();
		// Deletes before the empty check, so passing null or "" clears the cache rather than
		// leaving the old value.
		myDB.execSQL("delete from img");
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into img(json) values(?)",
				new String[] { json });
	}

	/**
	 * Like queryimg, but parses with jsonln into an LnNetable.
	 */
	public LnNetable queryln() {
		LnNetable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from ln",
				null);
		while (cursor.moveToNext()) {
			String result = cursor.getString(0);
			try {
				mNetable = mInfoAnalysis.jsonln(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}
	
	/**
	 * Empties ten cache tables; noticeid, guanzhufollow, guanzhufollownew, alluser, guanzhufamily
	 * and joina are kept.
	 */
	public void clearAll(){
		open();
		myDB.execSQL("delete from babylist");
		myDB.execSQL("delete from babygrow");
		myDB.execSQL("delete from babyrecord");
		myDB.execSQL("delete from babyinfo");
		myDB.execSQL("delete from chat");
		myDB.execSQL("delete from notice");
		myDB.execSQL("delete from img");
		myDB.execSQL("delete from vedio");
		myDB.execSQL("delete from ln");
		myDB.execSQL("delete from jtln");
	}
	
	/**
	 *插入数据
	 */
	public void insertlnList(String json){
		open();
		// Old row removed first; null or "" leaves the table empty.
		myDB.execSQL("delete from ln");
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into ln(json) values(?)",
				new String[] { json });
	}

	/**
	 * Parses column 0 of notice as a JSON object, returning the last row's result or null.
	 */
	public Netable querynotice() {
		Netable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from notice",
				null);
		while (cursor.moveToNext()) {
			String result = cursor.getString(0);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}
	
	/**
	 *插入数据
	 */
	public void insertnoticeList(String json){
		open();
		// Deletes before the empty check, so null or "" clears the notice cache.
		myDB.execSQL("delete from notice");
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into notice(json) values(?)",
				new String[] { json });
	}

	/**
	 * Reads column 0 of noticeid, the column insertnotice2 fills, and parses it as JSON like the
	 * other caches.
	 */
	public Netable querynotice2() {
		Netable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from noticeid",
				null);
		while (cursor.moveToNext()) {
			String result = cursor.getString(0);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}
	/**
	 *插入数据
	 */
	public void insertnotice2(String json){
		open();
		// Clearing first keeps at most one row in noticeid; null or "" leaves it empty.
		myDB.execSQL("delete from noticeid");
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into noticeid(nid) values(?)",
				new String[] { json });
	}
	
	/**
	 * Empties noticeid without writing a new value.
	 */
	public void dnotice2(){
		open();
		myDB.execSQL("delete from noticeid");
	}
	
	/**
	 * Looks up the cached JSON for one fid and parses it with jsonln; null when nothing matches.
	 */
	public LnNetable queryjtln(String fid) {
		LnNetable mNetable = null;
		open();
		// a null id matches no row
		if (fid == null)
			return null;
		Cursor cursor = myDB.rawQuery("select json from jtln where fid=?",
				new String[] { fid });
		while (cursor.moveToNext()) {
			String result = cursor.getString(0);
			try {
				mNetable = mInfoAnalysis.jsonln(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}
	
	/**
	 *插入数据
	 */
	public void insertjtlnList(String json2,String fid){
		open();
		// Only the row for this fid is replaced; rows for other fids stay.
		myDB.execSQL("delete from jtln where fid=?", new String[] { fid });
		if(json2 == null || "".equals(json2))
			return;
		myDB.execSQL(
				"insert into jtln(json,fid) values(?,?)",
				new String[] { json2,fid });
	}
	
	
	/**
	 * Reads the cached JSON from vedio, column 0, returning the last parsed row or null.
	 */
	public Netable queryvedio() {
		Netable mNetable = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from vedio",
				null);
		while (cursor.moveToNext()) {
			String result = cursor.getString(0);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				mNetable.setJson(result);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		return mNetable;
	}
	
	/**
	 *插入数据
	 */
	public void insertvedioList(String json){
		open();
		// Deletes before the empty check, so null or "" clears the video cache.
		myDB.execSQL("delete from vedio");
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into vedio(json) values(?)",
				new String[] { json });
	}
	
	
	/**
	 *插入数据
	 */
	public void insertBabyList(String json){
		open();
		// Deletes before the empty check, so null or "" clears the list cache.
		myDB.execSQL("delete from babylist");
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into babylist(json) values(?)",
				new String[] { json });
	}
	
	/**
	 *插入数据
	 */
	public void insertBabygrow(String babyid,String json){
		open();
		// Removes only this baby's row before writing, so each babyid keeps at most one row
		// written by this method.
		myDB.execSQL("delete from babygrow where babyid=?", new String[] { babyid });
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into babygrow(babyid,json) values(?,?)",
				new String[] { babyid, json });
	}
	
	/**
	 *插入数据
	 */
	public void insertBabyrecord(String babyid,String json){
		open();
		// Per-baby replace, same pattern as insertBabygrow.
		myDB.execSQL("delete from babyrecord where babyid=?", new String[] { babyid });
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into babyrecord(babyid,json) values(?,?)",
				new String[] { babyid, json });
	}
	
	/**
	 *插入数据
	 */
	public void insertBabyinfo(String babyid,String json){
		open();
		// Per-baby replace, same pattern as insertBabygrow.
		myDB.execSQL("delete from babyinfo where babyid=?", new String[] { babyid });
		if(json == null || "".equals(json))
			return;
		myDB.execSQL(
				"insert into babyinfo(babyid,json) values(?,?)",
				new String[] { babyid, json });
	}
	
	/**
	 * 删除消息
	 */
	public void deleteUserChat(String userId) {
		// Removes every chat row for this userId, in all groups.
		open();
		myDB.execSQL("delete from chat where userId=?",
				new String[] {userId});
	}
	
	/**
	 * 删除消息
	 */
	public void deleteGroupChat(String groupId) {
		// Removes every chat row of the group, whatever its sender or type.
		open();
		myDB.execSQL("delete from chat where groupId=?",
				new String[] {groupId});
	}
	/**
	 * 删除消息
	 */
	public void deleteGroupChatKnock(String typeMessage) {
		// Removes every chat row with this typeMessage across all groups and users.
		open();
		myDB.execSQL("delete from chat where  typeMessage =? ",
				new String[] {typeMessage});
	}
	/**
	 * 插入一条消息
	 */
	public void insertChat(EMMessage emm) {
		// Appends a row with no duplicate check; calling twice with the same message stores it
		// twice.
		open();
		// The value array must stay in the same order as the column list, one value per
		// placeholder, 21 in all.
		myDB.execSQL("insert into chat(userId,groupId,type,direct,chatUnit,nikename,isAsked,msgTime,iconURL,vedioURL,voiceTime,message,img,voice,localvedioURL,localvoice,localimg,knockid,openname,typeMessage,isread) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { emm.getUserId(), emm.getGroupId(),emm.getType(), emm.getDirect(), emm.getChatUnit(), emm.getNikename(),emm.getIsAsked(), emm.getMsgTime(),
				emm.getIconURL(),emm.getVedioURL(), emm.getVoiceTime(), emm.getMessage(),emm.getImg(),emm.getVoice(),emm.getLocalvedioURL(),emm.getLocalvoice(),emm.getLocalimg(),emm.getKnockID(),emm.getOpenName(),emm.getTypeMessage(),emm.getIsread()});
	}
	
	/**
	 * Sets knockid on every row matching user, group and typeMessage; it gets the handle straight
	 * from the helper instead of calling open().
	 */
	public void modifyChat(int knockId, String userId,String groupId,int typeMessage) {
		myDB = sqLiteOpenHelper.getWritableDatabase();
		myDB.execSQL("update chat set knockid=? where userId = ? and groupId=? and typeMessage=?",
				new Object[] { knockId, userId,groupId,typeMessage });
	}
	
	/**
	 * Sets isread on every chat row of the group; the handle comes from the helper, so open() must
	 * have run earlier.
	 */
	public void modifyChatIsread(int isread, String userId,String groupId) {
		myDB = sqLiteOpenHelper.getWritableDatabase();
		Log.i("keting", "modifyChatIsread");
		myDB.execSQL("update chat set isread=?  where  groupId=? ",
				new Object[] { isread, groupId });
		Log.i("keting", "modifyChatIsread");
	}
	
	/**
	 * Returns the messages of either user in the group whose chatunit is 2, in the order SQLite
	 * returns them; an empty list when none match.
	 */
	public ArrayList<EMMessage> queryUserChat(String userId,String myuserId,String groupId) {
		ArrayList<EMMessage> mNetable = new ArrayList<EMMessage>();
		open();
		// The two user ids are bound separately, so messages sent by either side of the
		// conversation are included.
		Cursor cursor = myDB.rawQuery("select * from chat where (userId=? or userId=?) and chatunit =2 and groupId=?",
				new String[] { userId, myuserId,groupId });
		while (cursor.moveToNext()) {
			EMMessage emm = new EMMessage();
			// Columns are read by position from "select *"; positions 0 to 16 follow the insert
			// order of insertChat, so adding or reordering table columns shifts every index here.
			emm.setUserId(cursor.getString(0));
			emm.setGroupId(cursor.getString(1));
			emm.setType(cursor.getInt(2));
			emm.setDirect(cursor.getInt(3));
			emm.setChatUnit(cursor.getInt(4));
			emm.setNikename(cursor.getString(5));
			emm.setIsAsked(cursor.getInt(6));
			emm.setMsgTime(cursor.getString(7));
			emm.setIconURL(cursor.getString(8));
			emm.setVedioURL(cursor.getString(9));
			emm.setVoiceTime(cursor.getString(10));
			emm.setMessage(cursor.getString(11));
			emm.setImg(cursor.getString(12));
			emm.setVoice(cursor.getString(13));
			emm.setLocalvedioURL(cursor.getString(14));
			emm.setLocalvoice(cursor.getString(15));
			emm.setLocalimg(cursor.getString(16));
			emm.setOpenName(cursor.getString(19));
			// Column 20 is stored as text and parsed; a null or non-numeric value throws
			// NumberFormatException, which is not caught here.
			emm.setTypeMessage(Integer.parseInt(cursor.getString(20)));
			mNetable.add(emm);
		}
		cursor.close();
		return mNetable;
	}
	
	
	
	/**
	 * Loads every message of a group with all the fields, including knockid from column 18 and
	 * isread from column 21; column 17 is not read.
	 */
	public ArrayList<EMMessage> queryGroupChat(String groupId) {
		ArrayList<EMMessage> mNetable = new ArrayList<EMMessage>();
		open();
		Cursor cursor = myDB.rawQuery("select * from chat where groupId=? ",
				new String[] { groupId });
		while (cursor.moveToNext()) {
			EMMessage emm = new EMMessage();
			emm.setUserId(cursor.getString(0));
			emm.setGroupId(cursor.getString(1));
			emm.setType(cursor.getInt(2));
			emm.setDirect(cursor.getInt(3));
			emm.setChatUnit(cursor.getInt(4));
			emm.setNikename(cursor.getString(5));
			emm.setIsAsked(cursor.getInt(6));
			emm.setMsgTime(cursor.getString(7));
			emm.setIconURL(cursor.getString(8));
			emm.setVedioURL(cursor.getString(9));
			emm.setVoiceTime(cursor.getString(10));
			emm.setMessage(cursor.getString(11));
			emm.setImg(cursor.getString(12));
			emm.setVoice(cursor.getString(13));
			emm.setLocalvedioURL(cursor.getString(14));
			emm.setLocalvoice(cursor.getString(15));
			emm.setLocalimg(cursor.getString(16));
			emm.setKnockID(cursor.getInt(18));
			emm.setOpenName(cursor.getString(19));
			emm.setTypeMessage(Integer.parseInt(cursor.getString(20)));
			// Like typeMessage, isread is parsed from text, so a null value throws out of the
			// method.
			emm.setIsread(Integer.parseInt(cursor.getString(21)));
			mNetable.add(emm);
		}

		cursor.close();
		return mNetable;
	}
	
	/**
	 * knockId and typeMessage are bound as strings; when several rows match, each overwrites emm
	 * and the last is returned, or null if none match.
	 */
	public EMMessage getEmmessage(String groupId,String userId,int knockId,int typeMessage){
		EMMessage emm = null;
		open();
		Cursor cursor = myDB.rawQuery("select * from chat where groupId=? and userId=? and knockid=? and typeMessage=? ",
				new String[] { groupId,userId,knockId+"",typeMessage+"" });
		while (cursor.moveToNext()) {
			emm = new EMMessage();
			emm.setUserId(cursor.getString(0));
			emm.setGroupId(cursor.getString(1));
			emm.setType(cursor.getInt(2));
			emm.setDirect(cursor.getInt(3));
			emm.setChatUnit(cursor.getInt(4));
			emm.setNikename(cursor.getString(5));
			emm.setIsAsked(cursor.getInt(6));
			emm.setMsgTime(cursor.getString(7));
			emm.setIconURL(cursor.getString(8));
			emm.setVedioURL(cursor.getString(9));
			emm.setVoiceTime(cursor.getString(10));
			emm.setMessage(cursor.getString(11));
			emm.setImg(cursor.getString(12));
			emm.setVoice(cursor.getString(13));
			emm.setLocalvedioURL(cursor.getString(14));
			emm.setLocalvoice(cursor.getString(15));
			emm.setLocalimg(cursor.getString(16));
			emm.setKnockID(cursor.getInt(18));
			emm.setOpenName(cursor.getString(19));
			emm.setTypeMessage(Integer.parseInt(cursor.getString(20)));
			emm.setIsread(Integer.parseInt(cursor.getString(21)));
		}
		
		cursor.close();
		return emm;
	}
	
	/**
	 * Returns all messages of one user in the group carrying the given knockid, mapped the same
	 * way as queryGroupChat.
	 */
	public ArrayList<EMMessage> queryChatOne(String groupId,String userid,int knockid) {
		ArrayList<EMMessage> mNetable = new ArrayList<EMMessage>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from chat where groupId=?  and userId=? and knockid=?",
				new String[] { groupId,userid,knockid+"" });
		while (cursor.moveToNext()) {
			EMMessage emm = new EMMessage();
			emm.setUserId(cursor.getString(0));
			emm.setGroupId(cursor.getString(1));
			emm.setType(cursor.getInt(2));
			emm.setDirect(cursor.getInt(3));
			emm.setChatUnit(cursor.getInt(4));
			emm.setNikename(cursor.getString(5));
			emm.setIsAsked(cursor.getInt(6));
			emm.setMsgTime(cursor.getString(7));
			emm.setIconURL(cursor.getString(8));
			emm.setVedioURL(cursor.getString(9));
			emm.setVoiceTime(cursor.getString(10));
			emm.setMessage(cursor.getString(11));
			emm.setImg(cursor.getString(12));
			emm.setVoice(cursor.getString(13));
			emm.setLocalvedioURL(cursor.getString(14));
			emm.setLocalvoice(cursor.getString(15));
			emm.setLocalimg(cursor.getString(16));
			emm.setKnockID(cursor.getInt(18));
			emm.setOpenName(cursor.getString(19));
			emm.setTypeMessage(Integer.parseInt(cursor.getString(20)));
			emm.setIsread(Integer.parseInt(cursor.getString(21)));
			mNetable.add(emm);
		}
		cursor.close();
		return mNetable;
	}
	
	/**
	 * Returns at most the two newest unread messages of the group, newest first by _id; for
	 * example with unread ids 5, 8 and 9 the list holds 9 then 8.
	 */
	public ArrayList<EMMessage> queryChatwo(String groupId) {
		ArrayList<EMMessage> mNetable = new ArrayList<EMMessage>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from chat where groupId=?  and isread=0 order by _id desc LIMIT 2",
				new String[] { groupId });
		while (cursor.moveToNext()) {
			EMMessage emm = new EMMessage();
			emm.setUserId(cursor.getString(0));
			emm.setGroupId(cursor.getString(1));
			emm.setType(cursor.getInt(2));
			emm.setDirect(cursor.getInt(3));
			emm.setChatUnit(cursor.getInt(4));
			emm.setNikename(cursor.getString(5));
			emm.setIsAsked(cursor.getInt(6));
			emm.setMsgTime(cursor.getString(7));
			emm.setIconURL(cursor.getString(8));
			emm.setVedioURL(cursor.getString(9));
			emm.setVoiceTime(cursor.getString(10));
			emm.setMessage(cursor.getString(11));
			emm.setImg(cursor.getString(12));
			emm.setVoice(cursor.getString(13));
			emm.setLocalvedioURL(cursor.getString(14));
			emm.setLocalvoice(cursor.getString(15));
			emm.setLocalimg(cursor.getString(16));
			emm.setKnockID(cursor.getInt(18));
			emm.setOpenName(cursor.getString(19));
			emm.setTypeMessage(Integer.parseInt(cursor.getString(20)));
			emm.setIsread(Integer.parseInt(cursor.getString(21)));
			mNetable.add(emm);
		}
		cursor.close();
		return mNetable;
	}

	/**
	 * Same as queryChatwo but limited to three rows, so ids 5, 8, 9 come back as 9, 8, 5.
	 */
	public ArrayList<EMMessage> queryChat3(String groupId) {
		ArrayList<EMMessage> mNetable = new ArrayList<EMMessage>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from chat where groupId=?  and isread=0 order by _id desc LIMIT 3",
				new String[] { groupId });
		while (cursor.moveToNext()) {
			EMMessage emm = new EMMessage();
			emm.setUserId(cursor.getString(0));
			emm.setGroupId(cursor.getString(1));
			emm.setType(cursor.getInt(2));
			emm.setDirect(cursor.getInt(3));
			emm.setChatUnit(cursor.getInt(4));
			emm.setNikename(cursor.getString(5));
			emm.setIsAsked(cursor.getInt(6));
			emm.setMsgTime(cursor.getString(7));
			emm.setIconURL(cursor.getString(8));
			emm.setVedioURL(cursor.getString(9));
			emm.setVoiceTime(cursor.getString(10));
			emm.setMessage(cursor.getString(11));
			emm.setImg(cursor.getString(12));
			emm.setVoice(cursor.getString(13));
			emm.setLocalvedioURL(cursor.getString(14));
			emm.setLocalvoice(cursor.getString(15));
			emm.setLocalimg(cursor.getString(16));
			emm.setKnockID(cursor.getInt(18));
			emm.setOpenName(cursor.getString(19));
			emm.setTypeMessage(Integer.parseInt(cursor.getString(20)));
			emm.setIsread(Integer.parseInt(cursor.getString(21)));
			mNetable.add(emm);
		}
		cursor.close();
		return mNetable;
	}
	
	
	/**
	 * All unread messages of the group, newest first, with no limit.
	 */
	public ArrayList<EMMessage> queryChatAll(String groupId) {
		ArrayList<EMMessage> mNetable = new ArrayList<EMMessage>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from chat where groupId=?  and isread=0 order by _id desc ",
				new String[] { groupId });
		while (cursor.moveToNext()) {
			EMMessage emm = new EMMessage();
			emm.setUserId(cursor.getString(0));
			emm.setGroupId(cursor.getString(1));
			emm.setType(cursor.getInt(2));
			emm.setDirect(cursor.getInt(3));
			emm.setChatUnit(cursor.getInt(4));
			emm.setNikename(cursor.getString(5));
			emm.setIsAsked(cursor.getInt(6));
			emm.setMsgTime(cursor.getString(7));
			emm.setIconURL(cursor.getString(8));
			emm.setVedioURL(cursor.getString(9));
			emm.setVoiceTime(cursor.getString(10));
			emm.setMessage(cursor.getString(11));
			emm.setImg(cursor.getString(12));
			emm.setVoice(cursor.getString(13));
			emm.setLocalvedioURL(cursor.getString(14));
			emm.setLocalvoice(cursor.getString(15));
			emm.setLocalimg(cursor.getString(16));
			emm.setKnockID(cursor.getInt(18));
			emm.setOpenName(cursor.getString(19));
			emm.setTypeMessage(Integer.parseInt(cursor.getString(20)));
			emm.setIsread(Integer.parseInt(cursor.getString(21)));
			mNetable.add(emm);
		}
		cursor.close();
		return mNetable;
	}

	
	/**
	 * 通过群组id查询用户id
	 * @param familyid
	 * @return
	 */
	public ArrayList<Netable> gethomeFollowers(String familyid) {
		// Maps each follower row of the family to a Netable; column 3 goes to portrait_200 and
		// column 4 to portrait.
		ArrayList<Netable> homeFollowers = new ArrayList<Netable>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from guanzhufollow where familyid=? ",
				new String[] { familyid });
		while (cursor.moveToNext()) {
			Netable netable = new Netable();
			netable.setUserid(cursor.getString(1));
			netable.setName(cursor.getString(2));
			netable.setPortrait(cursor.getString(4));
			netable.setPortrait_200(cursor.getString(3));
			netable.setFamilyid(cursor.getString(5));
			netable.setRealname(cursor.getString(6));
			homeFollowers.add(netable);
		}
		cursor.close();
		return homeFollowers;
	}
	/***
	 * 通过群组id获取成员信息
	 * @param familyid
	 * @return
	 */
	public ArrayList<Netable> gethomeFollowersNew(String familyid) {
		// Same mapping as gethomeFollowers, read from guanzhufollownew instead.
		ArrayList<Netable> homeFollowers = new ArrayList<Netable>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from guanzhufollownew where familyid=? ",
				new String[] { familyid });
		while (cursor.moveToNext()) {
			Netable netable = new Netable();
			netable.setUserid(cursor.getString(1));
			netable.setName(cursor.getString(2));
			netable.setPortrait(cursor.getString(4));
			netable.setPortrait_200(cursor.getString(3));
			netable.setFamilyid(cursor.getString(5));
			netable.setRealname(cursor.getString(6));
			
			homeFollowers.add(netable);
			
		}
		
		
		
		cursor.close();
		return homeFollowers;
	}

	/**
	 * Returns the last row matching both ids, or null when the user is not stored for that family.
	 */
	public Netable gethomeFollowersone(String familyid, String userid) {
		Netable netable = null;
		open();
		Cursor cursor = myDB.rawQuery("select *  from guanzhufollownew where familyid=? and userid =?",
				new String[] { familyid, userid });
		while (cursor.moveToNext()) {
			netable = new Netable();
			netable.setUserid(cursor.getString(1));
			netable.setName(cursor.getString(2));
			netable.setPortrait(cursor.getString(4));
			netable.setPortrait_200(cursor.getString(3));
			netable.setFamilyid(cursor.getString(5));
			netable.setRealname(cursor.getString(6));
			
		}
		
		cursor.close();
		return netable;
	}
	
	/**
	 * Plain insert with no duplicate check; the same user added twice gives two rows.
	 */
	public void insertFollowsnew(Netable emm) {
		open();
		myDB.execSQL("insert into guanzhufollownew(userid,name,iconurl,iconurlbig,familyid,realname) values(?,?,?,?,?,?)",
				new Object[] { emm.getUserid(), emm.getName(),emm.getPortrait(), emm.getPortrait_200(), emm.getFamilyid(), emm.getRealname()});
	}
	
	/**
	 * Same insert as insertFollowsnew into guanzhufollow; duplicates are not checked.
	 */
	public void insertFollows(Netable emm) {
		open();
		myDB.execSQL("insert into guanzhufollow(userid,name,iconurl,iconurlbig,familyid,realname) values(?,?,?,?,?,?)",
				new Object[] { emm.getUserid(), emm.getName(),emm.getPortrait(), emm.getPortrait_200(), emm.getFamilyid(), emm.getRealname()});
	}
	
	/**
	 * Adds one user row directly; insertAllUser clears and refills the same table.
	 */
	public void insertUser(Netable emm) {
		open();
		myDB.execSQL("insert into alluser(userid,name,iconurl,iconurlbig,familyid,realname) values(?,?,?,?,?,?)",
				new Object[] { emm.getUserid(), emm.getName(),emm.getPortrait(), emm.getPortrait_200(), emm.getFamilyid(), emm.getRealname()});
	}
	
	/**
	 * alluser 重填 (按 id 取名字/头像): 自家 (list_my 第一个) 的成员和关注者, 所关注各家 (list_follow) 的成员.
	 * 在一个事务里, 别的线程读不到填了一半的表
	 */
	public void insertAllUser(AboutMyFamily about) {
		// Begins a transaction so the delete and all inserts commit together.
		open();
		myDB.beginTransaction();
		try {
			myDB.execSQL("delete from alluser");
			// Only the first entry of list_my is used; an empty list throws here, and since
			// setTransactionSuccessful is then skipped, endTransaction rolls back the delete and
			// the old rows remain.
			Family my = about.getList_my().get(0);
			insertUsers(my.getFamilyid(), my.getMember_list());
			insertUsers(my.getFamilyid(), my.getFollow_list());
			// Only member lists of followed families are stored, each under that family's id.
			for (Netable f : about.getList_follow()) {
				insertUsers(f.getFamilyid(), f.getMember_list());
			}
			// Marks the work for commit; without this call endTransaction would roll everything
			// back.
			myDB.setTransactionSuccessful();
		} finally {
			myDB.endTransaction();
		}
	}

	/**
	 * Must run inside insertAllUser's open transaction; a null list inserts nothing, and each row
	 * gets the familyid argument rather than the entry's own value.
	 */
	private void insertUsers(String familyid, ArrayList<Netable> list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			Netable n = list.get(i);
			myDB.execSQL("insert into alluser(userid,name,iconurl,iconurlbig,familyid,realname) values(?,?,?,?,?,?)",
					new Object[] { n.getUserid(), n.getName(), n.getPortrait(), n.getPortrait_200(), familyid, n.getRealname()});
		}
	}
	
	/**
	 * Lists every stored user of one family, using the same column mapping as the follower reads.
	 */
	public ArrayList<Netable> getAllUser(String familyid) {
		ArrayList<Netable> homeFollowers = new ArrayList<Netable>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from alluser where familyid=? ",
				new String[] { familyid });
		while (cursor.moveToNext()) {
			Netable netable = new Netable();
			netable.setUserid(cursor.getString(1));
			netable.setName(cursor.getString(2));
			netable.setPortrait(cursor.getString(4));
			netable.setPortrait_200(cursor.getString(3));
			netable.setFamilyid(cursor.getString(5));
			netable.setRealname(cursor.getString(6));
			homeFollowers.add(netable);
		}
		cursor.close();
		return homeFollowers;
	}
	
	/***
	 * 通过群组id获取成员信息
	 * @param familyid
	 * @return
	 */
	public ArrayList<String> getUser(String familyid,String userid) {
		ArrayList<String> list = new ArrayList<String>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from alluser where familyid =? and userid=?",
				new String[] { familyid, userid });
		while (cursor.moveToNext()) {
			list.add(cursor.getString(2));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Adds a family row with no duplicate check; getFamily returns the last of any duplicates.
	 */
	public void insertFamly(String familyid,int isopen,String time,String chongliantime,String name) {
		open();
		myDB.execSQL("insert into guanzhufamily(familyid,isopen,time,chongliantime,name) values (?,?,?,?,?)",
				new Object[] { familyid,isopen,time,chongliantime,name });
	}
	
	/**
	 * Writes through the helper directly, so open() must have run earlier in the process.
	 */
	public void modifyFamilyIsOpen(String familyId,int isopen) {
		myDB = sqLiteOpenHelper.getWritableDatabase();
		myDB.execSQL("update guanzhufamily set isopen=? where familyid = ?",
				new Object[] { isopen, familyId });
	}
	/**
	 * Updates time, which getFamily and getFamilyList read back as leave time; same open()
	 * precondition.
	 */
	public void modifyFamilyTime(String familyId,String time) {
		myDB = sqLiteOpenHelper.getWritableDatabase();
		myDB.execSQL("update guanzhufamily set time=? where familyid = ?",
				new Object[] { time, familyId });
	}
	
	/**
	 * Same precondition as the other family updates.
	 */
	public void modifyFamilyChonglianTime(String familyId,String time) {
		myDB = sqLiteOpenHelper.getWritableDatabase();
		myDB.execSQL("update guanzhufamily set chongliantime=? where familyid = ?",
				new Object[] { time, familyId });
	}
	
	/**
	 * Maps columns 1 to 5 of the matching row, taking the last row when there are several; null
	 * when the family is not stored.
	 */
	public Family getFamily(String familyId){
		Family family = null;
		open();
		Cursor cursor = myDB.rawQuery("select *  from guanzhufamily where familyid =?",
				new String[] { familyId });
		while (cursor.moveToNext()) {
			family = new Family();
			family.setFamilyid(cursor.getString(1));
			family.setIsopen(cursor.getShort(2));
			family.setLeaveTime(cursor.getString(3));
			family.setName((cursor.getString(5)));
			family.setChongliantime(cursor.getString(4));
		}
		if (family == null) {
			family = null;
		}
		cursor.close();
		return family;
	}
	/**
	 * 获取家庭列表
	 * @return
	 */
	public ArrayList<Family> getFamilyList(){
		ArrayList<Family> homeFollowers = new ArrayList<Family>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from guanzhufamily ",
				null);
		while (cursor.moveToNext()) {
			Family f = new Family();
			f.setFamilyid(cursor.getString(1));
			f.setIsopen(cursor.getShort(2));
			f.setLeaveTime(cursor.getString(3));
			f.setChongliantime(cursor.getString(4));
			homeFollowers.add(f);
		}
		cursor.close();
		return homeFollowers;
	}
	
	/**
	 * Records one user joining a family; repeated calls add repeated rows.
	 */
	public void insertJoin(String familyid,String userid) {
		open();
		myDB.execSQL("insert into joina (familyid,userid) values (?,?)",
				new Object[] { familyid,userid });
	}
	
	/**
	 * Returns column 2 of every joina row matching both ids; its size shows how many times that
	 * pair was recorded.
	 */
	public ArrayList<String> getJoin(String familyid,String userid) {
		ArrayList<String> list = new ArrayList<String>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from joina where familyid =? and userid=?",
				new String[] { familyid, userid });
		while (cursor.moveToNext()) {
			list.add(cursor.getString(2));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns column 2 of every joina row for the family, one entry per row, duplicates included.
	 */
	public ArrayList<String> getJoin(String familyId) {
		ArrayList<String> list = new ArrayList<String>();
		open();
		Cursor cursor = myDB.rawQuery("select *  from joina where familyid =?",
				new String[] { familyId });
		while (cursor.moveToNext()) {
			list.add(cursor.getString(2));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Removes every join record of one family.
	 */
	public void deletJoin(String familyId) {
		open();
		myDB.execSQL("delete from joina where familyid=?",
				new String[] { familyId });
	}
	
	/**
	 * Removes only the records for this user in this family.
	 */
	public void deletJoinYG(String familyid,String userid) {
		open();
		myDB.execSQL("delete from joina where familyid=? and userid=?",
				new String[] { familyid, userid });
	}
	
	/**
	 * Empties joina entirely; clearAll does not touch this table.
	 */
	public void deleJoinAll() {
		open();
		myDB.execSQL("delete from joina");
	}
	
	/**
	 * Removes every followed family; join records and users stay until removed separately.
	 */
	public void deleteFamily() {
		open();
		myDB.execSQL("delete from guanzhufamily");
	}
	
	
	
	
	
}
