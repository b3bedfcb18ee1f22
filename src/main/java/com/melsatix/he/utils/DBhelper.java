/*
 * Defines the local SQLite database jy2.db at schema version 1 and creates all its tables the
 * first time the database is opened. Most tables hold one json text column per cached record, some
 * keyed by a baby or family id, while the chat, follow, family, join and user tables have explicit
 * columns with an autoincrementing _id.
 */
package com.melsatix.he.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper {

	public DBhelper(Context context) {
		// The static name and version are set when the class loads, so they are ready before the
		// constructor passes them on.
		super(context, DB_NAME, null, version);
	}

	private static final String DB_NAME = "jy2.db";
	private static final int version = 1;

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so changes here
	 * reach new installs only.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table babylist ( json varchar )";
		db.execSQL(sql);
		String sql2 = "create table babygrow ( babyid varchar,json varchar )";
		db.execSQL(sql2);
		String sql3 = "create table babyrecord ( babyid varchar,json varchar )";
		db.execSQL(sql3);
		String sql4 = "create table babyinfo ( babyid varchar,json varchar )";
		db.execSQL(sql4);
		// 聊天list
		String sql5 = "create table chat ( userId varchar,groupId varchar,type integer," + "direct integer,chatUnit integer,nikename varchar,isAsked boolean,"
				+ "msgTime varchar,iconURL varchar,vedioURL varchar,voiceTime varchar,message varchar,"
				+ "img varchar,voice varchar," + "localvedioURL varchar,localvoice varchar,localimg varchar,_id integer primary key AUTOINCREMENT,knockid varchar,openname varchar,typeMessage varchar,isread varchar)";
		// The chat table's only key is the autoincrementing _id; SQLite treats the declared column
		// types as affinities rather than strict types.
		db.execSQL(sql5);

		// 通知
		String sql6 = "create table notice ( json varchar )";
		db.execSQL(sql6);
		// noticeid
		String sql7 = "create table noticeid ( nid varchar )";
		db.execSQL(sql7);
		// img
		String sql8 = "create table img ( json varchar )";
		db.execSQL(sql8);
		// vedio
		String sql9 = "create table vedio ( json varchar )";
		db.execSQL(sql9);
		String sql10 = "create table ln ( json varchar )";
		db.execSQL(sql10);
		String sql11 = "create table jtln ( fid varchar,json varchar )";
		db.execSQL(sql11);
		

		String sql12 = "create table guanzhufollow(_id integer primary key AUTOINCREMENT,userid varchar,name varchar,iconurl varchar,iconurlbig varchar,familyid varchar,realname varchar)";
		db.execSQL(sql12);
		// 关注家族
		String sql13 = "create table guanzhufamily(_id integer primary key AUTOINCREMENT, familyid varchar,isopen varchar,time varchar,chongliantime varchar,name varchar)";
		db.execSQL(sql13);

		//已经加入的家族
		String sql14 = "create table joina (_id integer primary key AUTOINCREMENT, familyid varchar, userid varchar)";
		db.execSQL(sql14);
		
		//用户
		String sql15 = "create table alluser(_id integer primary key AUTOINCREMENT,userid varchar,name varchar,iconurl varchar,iconurlbig varchar,familyid varchar,realname varchar)";
		db.execSQL(sql15);
		
		//我关注的用户
		String sql16 = "create table guanzhufollownew(_id integer primary key AUTOINCREMENT,userid varchar,name varchar,iconurl varchar,iconurlbig varchar,familyid varchar,realname varchar)";
		db.execSQL(sql16);
	}

	/**
	 * Raising version makes SQLiteOpenHelper call this on existing databases; it changes nothing,
	 * so their tables stay as first created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
