/*
 * Smack multi-user chat that also carries a public desTime value, set and read through plain
 * accessors.
 */
package com.melsatix.he.chat;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MyMUC extends MultiUserChat{

	public MyMUC(Connection connection, String room) {
		super(connection, room);
		
	}
	// 禁言时间
	public long desTime;
	

	public long getDesTime() {
		return desTime;
	}

	public void setDesTime(long desTime) {
		this.desTime = desTime;
	}

}
