/*
 * Stores a request as a row in the jiayuantoliunianrequest table through ORMLite, with one String
 * column for each of its nine fields. An object is either built empty and filled through setters,
 * or built in one step by the nine-argument constructor, whose parameters follow the field order.
 */
package com.melsatix.he.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No columnName is given, so ORMLite names each column after its field.
 */
@DatabaseTable(tableName="jiayuantoliunianrequest")
public class JiaYuanToLiuNianRequest {

	@DatabaseField
	private String self;
	@DatabaseField
	private String family;
	@DatabaseField
	private String placeshow;
	@DatabaseField
	private String place;
	@DatabaseField
	private String gx;
	@DatabaseField
	private String gy;
	@DatabaseField
	private String timeUnique;
	@DatabaseField
	private String con;
	@DatabaseField
	private String quanxian;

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

	public String getPlaceshow() {
		return placeshow;
	}

	public void setPlaceshow(String placeshow) {
		this.placeshow = placeshow;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getGx() {
		return gx;
	}

	public void setGx(String gx) {
		this.gx = gx;
	}

	public String getGy() {
		return gy;
	}

	public void setGy(String gy) {
		this.gy = gy;
	}

	/**
	 * ORMLite creates objects from rows through a no-argument constructor, so this one must stay
	 * even though it is empty.
	 */
	public JiaYuanToLiuNianRequest() {
	}

	public String getTimeUnique() {
		return timeUnique;
	}

	public void setTimeUnique(String timeUnique) {
		this.timeUnique = timeUnique;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getQuanxian() {
		return quanxian;
	}

	public void setQuanxian(String quanxian) {
		this.quanxian = quanxian;
	}

	/**
	 * Every argument is a String and they are matched by position, so swapping two of them, such
	 * as gx and gy, still compiles but stores each value in the other's column.
	 */
	public JiaYuanToLiuNianRequest(String self, String family,
			String placeshow, String place, String gx, String gy,
			String timeUnique, String con, String quanxian) {
		super();
		this.self = self;
		this.family = family;
		this.placeshow = placeshow;
		this.place = place;
		this.gx = gx;
		this.gy = gy;
		this.timeUnique = timeUnique;
		this.con = con;
		this.quanxian = quanxian;
	}
}
