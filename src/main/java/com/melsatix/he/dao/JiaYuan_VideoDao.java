/*
 * Wraps an ORMLite Dao for JiaYuan_VideoList, obtained once from the shared DatabaseHelper in the
 * constructor and used by every method. Rows are matched on timeUnique: add inserts, upload sets
 * discid, the lookups read by timeUnique, and deleteBy0Time purges rows whose timeUnique is "0".
 * SQLExceptions are printed and swallowed, leaving query results null.
 */
package com.melsatix.he.dao;

import android.content.Context;

import com.melsatix.he.entities.JiaYuan_VideoList;
import com.melsatix.he.utils.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class JiaYuan_VideoDao {
	private DatabaseHelper helper;
	private Dao<JiaYuan_VideoList, Integer> dao;
	Context context;

	public JiaYuan_VideoDao(Context context) {
		try {
			this.context = context;
			helper = DatabaseHelper.getHelper(context);
			// If this throws, dao stays null and later calls raise NullPointerException, which the
			// SQLException handlers below do not catch.
			dao = helper.getDao(JiaYuan_VideoList.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(JiaYuan_VideoList video) {
		try {
			dao.create(video);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes discid to every row sharing the video's timeUnique; other fields of video are not
	 * saved.
	 */
	public void upload(JiaYuan_VideoList video) {
		try {
			UpdateBuilder<JiaYuan_VideoList, Integer> builder = dao
					.updateBuilder();
			builder.updateColumnValue("discid", video.getDiscid()).where()
					.eq("timeUnique", video.getTimeUnique());
			builder.update();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<JiaYuan_VideoList> queryAll() {
		List<JiaYuan_VideoList> list = null;
		try {
			list = dao.queryForAll();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Matches timeUnique exactly, with no ordering or row limit, so every row equal to time is
	 * returned, in whatever order the database yields.
	 */
	public List<JiaYuan_VideoList> get20Data(String time) {
		List<JiaYuan_VideoList> list = null;
		QueryBuilder<JiaYuan_VideoList, Integer> queryBuilder;
		try {
			queryBuilder = dao.queryBuilder();
			Where<JiaYuan_VideoList, Integer> where = queryBuilder.where();
			where.eq("timeUnique", time);
			list = queryBuilder.query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<JiaYuan_VideoList> getSingleFileUpload(String timeUnique) {
		List<JiaYuan_VideoList> list = null;
		try {
			list = dao.queryBuilder().where().eq("timeUnique", timeUnique).query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void deleteBy0Time() {
		try {
			DeleteBuilder<JiaYuan_VideoList, Integer> deleteBuilder = dao
					.deleteBuilder();
			deleteBuilder.where().eq("timeUnique", "0");
			deleteBuilder.delete();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

	}

}
