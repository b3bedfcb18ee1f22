package com.melsatix.he.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melsatix.he.entities.JiaYuanToLiuNianRequest;
import com.melsatix.he.entities.JiaYuan_PhotoList;
import com.melsatix.he.entities.JiaYuan_VideoList;
import com.melsatix.he.entities.Photo_list;
import com.melsatix.he.entities.Video_list;

import java.sql.SQLException;

/**
 * ORMLite数据库: 本地照片、视频与家园转流年的缓存表
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "he_orm.db";
	private static final int DB_VERSION = 1;
	private static final Class<?>[] TABLES = { Photo_list.class, Video_list.class,
			JiaYuan_PhotoList.class, JiaYuan_VideoList.class, JiaYuanToLiuNianRequest.class };
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DatabaseHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.dropTable(connectionSource, table, true);
			}
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
