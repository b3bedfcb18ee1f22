/*
 * Stores JiaYuanToLiuNianRequest rows through an ORMLite Dao taken from the shared DatabaseHelper
 * when constructed. Requests are inserted with add, marked by upload, and read back in full or by
 * timeUnique; SQL errors are printed and swallowed, so reads then return null.
 */
package com.melsatix.he.dao;

import android.content.Context;

import com.melsatix.he.entities.JiaYuanToLiuNianRequest;
import com.melsatix.he.utils.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class LiuNianDao {
	private DatabaseHelper helper;
	private Dao<JiaYuanToLiuNianRequest, Integer> liuNianDao;
	Context context;

	public LiuNianDao(Context context) {
		try {
			this.context = context;
			helper = DatabaseHelper.getHelper(context);
			liuNianDao = helper.getDao(JiaYuanToLiuNianRequest.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(JiaYuanToLiuNianRequest list) {
		try {
			liuNianDao.create(list);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the argument's timeUnique is used: every row with that value gets jieshu set to "1",
	 * whatever else the argument holds.
	 */
	public void upload(JiaYuanToLiuNianRequest list) {
		try {
			UpdateBuilder<JiaYuanToLiuNianRequest, Integer> builder = liuNianDao
					.updateBuilder();
			builder.updateColumnValue("jieshu", "1").where()
					.eq("timeUnique", list.getTimeUnique());
			builder.update();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<JiaYuanToLiuNianRequest> queryAll() {
		List<JiaYuanToLiuNianRequest> list = null;
		try {
			list = liuNianDao.queryForAll();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every row with this timeUnique as a list, empty when none match and null if the
	 * query fails.
	 */
	public List<JiaYuanToLiuNianRequest> getSingleFileUpload(String timeUnique) {
		List<JiaYuanToLiuNianRequest> list = null;
		try {
			list = liuNianDao.queryBuilder().where().eq("timeUnique", timeUnique).query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

}
