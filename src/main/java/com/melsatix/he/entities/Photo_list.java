/*
 * Maps a photo row to the ORMLite table Photo_list. Each of the ten @DatabaseField fields becomes
 * a column named after the field, and the getters and setters only store and return strings. The
 * class also implements Serializable, so an instance can be written out whole with Java
 * serialization.
 */
package com.melsatix.he.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/*
 * photoid	照片ID
 * photo	原始照片
 * photo_big	大图
 * photo_small	小图
 * photo_square	方图
photoPath	本地路径
family	家庭id
timeUnique	时间戳
 */
@DatabaseTable(tableName="Photo_list")
public class Photo_list implements Serializable{
	 	/**
	 	 * Fixed at 1, so the stream version id stays the same when compatible fields are added;
	 	 * changing it makes instances serialized earlier fail to deserialize with
	 	 * InvalidClassException.
	 	 */
	 	private static final long serialVersionUID = 1L;
		/**
		 * No field is marked id or generatedId, so ORMLite gives this table no id column, and DAO
		 * calls keyed by id such as queryForId or deleteById cannot be used; rows have to be found
		 * by querying column values.
		 */
		@DatabaseField
	    private String photoid;
		@DatabaseField
	    private String photo;
		@DatabaseField
	    private String photo_big;
		@DatabaseField
	    private String photo_small;
		@DatabaseField
	    private String photo_square;
		@DatabaseField
	    private String photoPath;
		@DatabaseField
	    private String albumid;
		@DatabaseField
	    private String family;
		@DatabaseField
	    private String timeUnique;
		@DatabaseField
	    private String self;

	public String getPhotoid() {
		return photoid;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getPhoto_big() {
		return photo_big;
	}
	public void setPhoto_big(String photo_big) {
		this.photo_big = photo_big;
	}
	public String getPhoto_small() {
		return photo_small;
	}
	public void setPhoto_small(String photo_small) {
		this.photo_small = photo_small;
	}
	public String getPhoto_square() {
		return photo_square;
	}
	public void setPhoto_square(String photo_square) {
		this.photo_square = photo_square;
	}
	public String getAlbumid() {
		return albumid;
	}
	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}
	public String getTimeUnique() {
		return timeUnique;
	}
	public void setTimeUnique(String timeUnique) {
		this.timeUnique = timeUnique;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}
    
	
}
