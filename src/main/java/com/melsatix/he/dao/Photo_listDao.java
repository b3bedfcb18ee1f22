/*
 * Manages Photo_list rows through an ORMLite Dao fetched once from the shared DatabaseHelper. A
 * row is inserted with add, later given an albumid by upload, and read back by albumid, by albumid
 * plus timeUnique, or by timeUnique alone; delete clears rows whose timeUnique is "0". Every
 * SQLException is printed and swallowed, so reads then return null and writes report nothing to
 * the caller.
 */
package com.melsatix.he.dao;

import android.content.Context;

import com.melsatix.he.entities.Photo_list;
import com.melsatix.he.utils.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class Photo_listDao {
	private DatabaseHelper helper;
	private Dao<Photo_list, Integer> photoDao;
	Context context;

	public Photo_listDao(Context context) {
		try {
			this.context = context;
			helper = DatabaseHelper.getHelper(context);
			photoDao = helper.getDao(Photo_list.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(Photo_list photo) {
		try {
			photoDao.create(photo);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches on both timeUnique and photoPath, so of rows sharing a timeUnique only those with
	 * this photoPath get the new albumid.
	 */
	public void upload(Photo_list photo) {
		try {
			UpdateBuilder<Photo_list, Integer> builder = photoDao
					.updateBuilder();
			builder.updateColumnValue("albumid", photo.getAlbumid()).where()
					.eq("timeUnique", photo.getTimeUnique()).and()
					.eq("photoPath", photo.getPhotoPath());
			builder.update();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	public List<Photo_list> queryByAlbumid(String albumid) {
		List<Photo_list> list = null;
		QueryBuilder<Photo_list, Integer> queryBuilder;
		try {
			queryBuilder = photoDao.queryBuilder();
			Where<Photo_list, Integer> where = queryBuilder.where();
			where.eq("albumid", albumid);
			list = queryBuilder.query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Both conditions must hold; a row with the right albumid but another timeUnique is left out.
	 */
	public List<Photo_list> queryByAlbumidAndTimeUnique(String albumid, String timeUnique) {
		List<Photo_list> list = null;
		QueryBuilder<Photo_list, Integer> queryBuilder;
		try {
			queryBuilder = photoDao.queryBuilder();
			queryBuilder.where().eq("albumid", albumid).and().eq("timeUnique", timeUnique);
			list = queryBuilder.query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<Photo_list> getSingleFileUpload(String timeUnique) {
		List<Photo_list> list = null;
		try {
			list = photoDao.queryBuilder().where().eq("timeUnique", timeUnique).query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Removes only rows whose timeUnique is "0", not the whole table.
	 */
	public void delete() {
		try {
			DeleteBuilder<Photo_list, Integer> deleteBuilder = photoDao.deleteBuilder();
			deleteBuilder.where().eq("timeUnique", "0");
			deleteBuilder.delete();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

	}

}
