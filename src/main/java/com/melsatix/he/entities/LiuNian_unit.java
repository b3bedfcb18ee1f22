/*
 * Holds the unit object carried by LiuNian_con as fourteen strings, from growid, height, weight
 * and date through the baby and naming fields to recordid, cont and first. Every value is text
 * with no parsing or default, so each one is null until it is set.
 */
package com.melsatix.he.entities;

public class LiuNian_unit {
    String growid;
    /**
     * height and weight are text, so no unit or numeric range is enforced; any arithmetic needs a
     * parse that can fail on an empty or null value.
     */
    String height;
    String weight;
    String date;
    String babyid;
	String petname;
	String realname;
	String rename;
	String birth;
	String portrait;
	String portrait_200;
	String recordid;
	public String getGrowid() {
		return growid;
	}
	public void setGrowid(String growid) {
		this.growid = growid;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getBabyid() {
		return babyid;
	}
	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}
	public String getPetname() {
		return petname;
	}
	public void setPetname(String petname) {
		this.petname = petname;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getRename() {
		return rename;
	}
	public void setRename(String rename) {
		this.rename = rename;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public String getPortrait_200() {
		return portrait_200;
	}
	public void setPortrait_200(String portrait_200) {
		this.portrait_200 = portrait_200;
	}
	public String getRecordid() {
		return recordid;
	}
	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}
	public String getCont() {
		return cont;
	}
	public void setCont(String cont) {
		this.cont = cont;
	}
	/**
	 * Declared after its accessors, which Java permits; the position has no effect on behaviour.
	 */
	String cont;
    /**
     * A String, not a boolean, so a check against it must compare text and allow for null.
     */
    String first;//成长记录，是否false
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	
}
