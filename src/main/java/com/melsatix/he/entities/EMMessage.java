/*
 * Serializable chat message record holding the sender id, group or private chat, direction,
 * content kind, and the remote and local locations of its text, image, voice or video. The int
 * constants are the codes for type, direct and typeMessage, and the static getters only return
 * those constants. All state sits in plain fields set one by one. Nothing is checked or derived,
 * so callers must keep the codes and the content fields consistent.
 */
package com.melsatix.he.entities;

import java.io.Serializable;

public class EMMessage implements Serializable {

	/**
	 * Code for the type field, as its inline note says: GroupChat is 1 and PrivateChat below is 2.
	 */
	public static final int GroupChat = 1;

	public static final int PrivateChat = 2;

	/**
	 * Codes for typeMessage, 1 to 4 in the order of its inline note: text, image, voice, video.
	 */
	public static final int TypeTxt = 1;

	public static final int TypeImg = 2;

	public static final int TypeVoice = 3;

	public static final int Typevedio = 4;

	/**
	 * Codes for direct: RECEIVE is 1 and SEND is 2, matching the note on that field.
	 */
	public static final int RECEIVE = 1;

	public static final int SEND = 2;

	private String userId;

	private int chatUnit;

	private int isread;

	/**
	 * Both start at 0 on a new instance, a value no constant uses, until setType and setDirect
	 * run.
	 */
	private int type /* 1为群聊，2为单聊 */, direct /* 1为收到，2为发送 */;

	private int isAsked;

	private String nikename;

	private String msgTime;

	private String iconURL;

	private String vedioURL;
	
	private String localvedioURL;
	
	private String localvoice;
	
	private String localimg;

	/**
	 * Three content fields in one declaration; each has its own setter, and setting one never
	 * clears the others.
	 */
	private String message, voice, img;

	private String voiceTime;

	private String groupId;
	
	/**
	 * Also starts at 0, outside the range TypeTxt to Typevedio, until setTypeMessage is called.
	 */
	private int typeMessage;//1.文字 2.图片 3.语音 4.视频
	
	private int knockID;
	
	private String openName;
	
	private String TypeOpen;

	
	public String getTypeOpen() {
		return TypeOpen;
	}

	public void setTypeOpen(String typeOpen) {
		// The field is spelled TypeOpen and the parameter typeOpen, so no this. is needed here; if
		// the parameter were renamed to match the field, this line would assign the parameter to
		// itself and the field would stay unchanged.
		TypeOpen = typeOpen;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	/**
	 * These static getters and the ones below only return the matching constant.
	 */
	public static int getGroupchat() {
		return GroupChat;
	}

	public static int getPrivatechat() {
		return PrivateChat;
	}

	public static int getTypetxt() {
		return TypeTxt;
	}

	public static int getTypeimg() {
		return TypeImg;
	}

	public static int getTypevoice() {
		return TypeVoice;
	}

	public static int getTypevedio() {
		return Typevedio;
	}

	public static int getReceive() {
		return RECEIVE;
	}

	public static int getSend() {
		return SEND;
	}
	

	public int getTypeMessage() {
		return typeMessage;
	}

	public void setTypeMessage(int typeMessage) {
		this.typeMessage = typeMessage;
	}

	public String getOpenName() {
		return openName;
	}

	public void setOpenName(String openName) {
		this.openName = openName;
	}

	public int getKnockID() {
		return knockID;
	}

	public void setKnockID(int knockID) {
		this.knockID = knockID;
	}

	public String getLocalvedioURL() {
		return localvedioURL;
	}

	public void setLocalvedioURL(String localvedioURL) {
		this.localvedioURL = localvedioURL;
	}

	public String getLocalvoice() {
		return localvoice;
	}

	public void setLocalvoice(String localvoice) {
		this.localvoice = localvoice;
	}

	public String getLocalimg() {
		return localimg;
	}

	public void setLocalimg(String localimg) {
		this.localimg = localimg;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getChatUnit() {
		return chatUnit;
	}

	public void setChatUnit(int chatUnit) {
		this.chatUnit = chatUnit;
	}

	/**
	 * Leaves every field at its default: null for strings, 0 for ints.
	 */
	public EMMessage() {
		super();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public int getIsAsked() {
		return isAsked;
	}

	public void setIsAsked(int isAsked) {
		this.isAsked = isAsked;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getVedioURL() {
		return vedioURL;
	}

	public void setVedioURL(String vedioURL) {
		this.vedioURL = vedioURL;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
