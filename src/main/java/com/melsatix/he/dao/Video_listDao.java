/*
 * Manages Video_list rows through an ORMLite Dao fetched once from the shared DatabaseHelper,
 * matching the photo list DAO with discid and videoPath in place of albumid and photoPath. Rows
 * are added, given a discid by upload, and read by discid, by discid plus timeUnique, or by
 * timeUnique; delete clears rows whose timeUnique is "0". SQLExceptions are printed and swallowed,
 * so reads return null on failure.
 */
package com.melsatix.he.dao;

import android.content.Context;

import com.melsatix.he.entities.Video_list;
import com.melsatix.he.utils.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class Video_listDao {
	private DatabaseHelper helper;
	private Dao<Video_list, Integer> videoDao;
	Context context;

	public Video_listDao(Context context) {
		try {
			this.context = context;
			helper = DatabaseHelper.getHelper(context);
			// A failure here leaves videoDao null, so each later call throws NullPointerException
			// rather than the SQLException its handler expects.
			videoDao = helper.getDao(Video_list.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(Video_list video) {
		try {
			videoDao.create(video);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires both timeUnique and videoPath to match, so of several rows sharing a timeUnique
	 * only those with this path receive the discid.
	 */
	public void upload(Video_list video) {
		try {
			UpdateBuilder<Video_list, Integer> builder = videoDao
					.updateBuilder();
			builder.updateColumnValue("discid", video.getDiscid()).where()
					.eq("timeUnique", video.getTimeUnique()).and()
					.eq("videoPath", video.getVideoPath());
			builder.update();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<Video_list> queryBydiscid(String discid) {
		List<Video_list> list = null;
		QueryBuilder<Video_list, Integer> queryBuilder;
		try {
			queryBuilder = videoDao.queryBuilder();
			Where<Video_list, Integer> where = queryBuilder.where();
			where.eq("discid", discid);
			list = queryBuilder.query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<Video_list> queryBydiscidAndTimeUnique(String discid,
			String timeUnique) {
		List<Video_list> list = null;
		QueryBuilder<Video_list, Integer> queryBuilder;
		try {
			queryBuilder = videoDao.queryBuilder();
			queryBuilder.where().eq("discid", discid).and()
					.eq("timeUnique", timeUnique);
			list = queryBuilder.query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<Video_list> getSingleFileUpload(String timeUnique) {
		List<Video_list> list = null;
		try {
			list = videoDao.queryBuilder().where()
					.eq("timeUnique", timeUnique).query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Removes only rows with timeUnique "0"; other rows stay, whatever their discid.
	 */
	public void delete() {
		try {
			DeleteBuilder<Video_list, Integer> deleteBuilder = videoDao
					.deleteBuilder();
			deleteBuilder.where().eq("timeUnique", "0");
			deleteBuilder.delete();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

	}

}
