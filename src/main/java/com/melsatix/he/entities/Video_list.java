/*
 * Maps a video row to the ORMLite table Video_list, with ten string columns named after its
 * fields, and implements Serializable. It declares no serialVersionUID, so Java derives one from
 * the shape of the class; adding or changing members changes that id, and instances serialized
 * earlier then fail to deserialize.
 */
package com.melsatix.he.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/*
 * videoid	视频ID	
 * video	原始视频
 * img_big	大图
 * img_small	小图
 * img_square	方图
 */
@DatabaseTable(tableName="Video_list")
public class Video_list implements Serializable{
	/**
	 * As in Photo_list, no field is an ORMLite id, so there is no lookup by id; renaming any
	 * annotated field also renames its column, which then no longer matches tables created
	 * earlier.
	 */
	@DatabaseField
    private String videoid;
	@DatabaseField
    private String discid;
	@DatabaseField
    private String video;
	@DatabaseField
    private String img_big;
	@DatabaseField
    private String img_small;
	@DatabaseField
    private String img_square;
	@DatabaseField
    private String family;
	@DatabaseField
    private String videoPath;
	@DatabaseField
    private String timeUnique;//上传文件的时间戳 與回忆的id对应.json解析用不到
	@DatabaseField
    private String self;
	
	
	public String getVideoid() {
		return videoid;
	}
	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getImg_big() {
		return img_big;
	}
	public void setImg_big(String img_big) {
		this.img_big = img_big;
	}
	public String getImg_small() {
		return img_small;
	}
	public void setImg_small(String img_small) {
		this.img_small = img_small;
	}
	public String getImg_square() {
		return img_square;
	}
	public void setImg_square(String img_square) {
		this.img_square = img_square;
	}
	public String getDiscid() {
		return discid;
	}
	public void setDiscid(String discid) {
		this.discid = discid;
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
	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public String getTimeUnique() {
		return timeUnique;
	}
	public void setTimeUnique(String timeUnique) {
		this.timeUnique = timeUnique;
	}
	
	
}
