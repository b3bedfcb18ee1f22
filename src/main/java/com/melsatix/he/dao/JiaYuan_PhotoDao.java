/*
 * Wraps an ORMLite Dao for JiaYuan_PhotoList, fetched once from the shared DatabaseHelper in the
 * constructor and used by every method. Rows are matched by their timeUnique column: add inserts,
 * upload sets albumid, the queries read by timeUnique, and deleteBy0Time purges rows whose
 * timeUnique is "0". Each SQLException is printed and swallowed, so the query methods then return
 * null.
 */
package com.melsatix.he.dao;

import android.content.Context;

import com.melsatix.he.entities.JiaYuan_PhotoList;
import com.melsatix.he.utils.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class JiaYuan_PhotoDao {
	private DatabaseHelper helper;
	private Dao<JiaYuan_PhotoList, Integer> dao;
	Context context;

	public JiaYuan_PhotoDao(Context context) {
		try {
			this.context = context;
			helper = DatabaseHelper.getHelper(context);
			dao = helper.getDao(JiaYuan_PhotoList.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(JiaYuan_PhotoList photo) {
		try {
			dao.create(photo);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only albumid changes, on every row whose timeUnique matches; the other fields of photo are
	 * not saved, and no match leaves the table unchanged.
	 */
	public void upload(JiaYuan_PhotoList photo) {
		try {
			UpdateBuilder<JiaYuan_PhotoList, Integer> builder = dao
					.updateBuilder();
			builder.updateColumnValue("albumid", photo.getAlbumid()).where()
					.eq("timeUnique", photo.getTimeUnique());
			builder.update();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<JiaYuan_PhotoList> queryAll() {
		List<JiaYuan_PhotoList> list = null;
		try {
			list = dao.queryForAll();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns at most 20 rows with timeUnique above time, lowest first; with 25 such rows the 20
	 * lowest come back, and passing the last one's timeUnique as time fetches the other 5, given
	 * distinct values.
	 */
	public List<JiaYuan_PhotoList> get20Data(String time) {
		List<JiaYuan_PhotoList> list = null;
		try {
			list = dao.queryBuilder().orderBy("timeUnique", true).limit(20L)
					.where().gt("timeUnique", time).query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<JiaYuan_PhotoList> getSingleFileUpload(String timeUnique) {
		List<JiaYuan_PhotoList> list = null;
		try {
			list = dao.queryBuilder().where().eq("timeUnique", timeUnique).query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void deleteBy0Time() {
		try {
			DeleteBuilder<JiaYuan_PhotoList, Integer> deleteBuilder = dao
					.deleteBuilder();
			deleteBuilder.where().eq("timeUnique", "0");
			deleteBuilder.delete();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

	}

}
