/*
 * Stores one file entry as an ORMLite row in the table uploadfile, with six string columns: self,
 * family, type, path, xxId and timeUnique.
 */
package com.melsatix.he.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 重传文件类
 * 
 * <br>type回忆类型 path路径 xxId回忆id
 */
@DatabaseTable(tableName="uploadfile")
public class UploadFile {

	/**
	 * ORMLite creates objects through a no-argument constructor; declaring the six-argument
	 * constructor below removes Java's implicit one, so this empty constructor is required.
	 */
	public UploadFile(){}
	
	@DatabaseField
	private String self;
	@DatabaseField
	private String family;
	@DatabaseField
	private String type;
	@DatabaseField
	private String path;
	@DatabaseField
	private String xxId;//对应recordid,discid
	@DatabaseField
	private String timeUnique;//时间戳

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getXxId() {
		return xxId;
	}
	public void setXxId(String xxId) {
		this.xxId = xxId;
	}
	public String getTimeUnique() {
		return timeUnique;
	}
	public void setTimeUnique(String timeUnique) {
		this.timeUnique = timeUnique;
	}

	public String getSelf() {
		return self;
	}
	public void setSelf(String self) {
		this.self = self;
	}
	public String getFamily() {
		return family;
	}
	public void setFamily(String family) {
		this.family = family;
	}
	/**
	 * All six parameters are Strings, so swapped arguments still compile; the order must be self,
	 * family, type, path, xxId, timeUnique.
	 */
	public UploadFile(String self, String family, String type, String path,
			String xxId, String timeUnique) {
		super();
		this.self = self;
		this.family = family;
		this.type = type;
		this.path = path;
		this.xxId = xxId;
		this.timeUnique = timeUnique;
	}
	@Override
	public String toString() {
		// With self set to "1" and the other fields unset, this yields UploadFile [self=1,
		// family=null, type=null, path=null, xxId=null, timeUnique=null].
		return "UploadFile [self=" + self + ", family=" + family + ", type="
				+ type + ", path=" + path + ", xxId=" + xxId + ", timeUnique="
				+ timeUnique + "]";
	}
	
	
}
