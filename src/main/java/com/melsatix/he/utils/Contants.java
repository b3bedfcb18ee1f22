/*
 * Holds process-wide static state shared across the app: two connection constants, lookup maps and
 * id lists filled elsewhere, and path-like folder name strings. The fields are plain mutable
 * statics, so callers coordinate access themselves, as CommonService does by locking replayMap.
 */
package com.melsatix.he.utils;

import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;

import java.util.ArrayList;
import java.util.HashMap;

public class Contants {

	public static final int DBconn = 0x0000001;
	public static final int conn = 0x0000002;

	public static String gid = "";
	public static HashMap<String, String> replayMap = new HashMap<String, String>();
	public static HashMap<String, LnNetable> growMap = new HashMap<String, LnNetable>();
	public static HashMap<String, LnNetable> recordMap = new HashMap<String, LnNetable>();
	public static ArrayList<String> postList = new ArrayList<String>();
	public static ArrayList<String> knockList = new ArrayList<String>();
	public static ArrayList<String> deleteList = new ArrayList<String>();
	public static int BBVisible = 0;

	public static ArrayList<Netable> upPicList = new ArrayList<Netable>();
	public static ArrayList<Netable> upVedioList = new ArrayList<Netable>();
	public static ArrayList<LnNetable> upLNList = new ArrayList<LnNetable>();
	public static String forder = "/jy";
	public static String upload = "/upload";
	public static String mmpic = "/mmpic";
	public static String mmvoice = "/mmvoice";
	public static String mmvodio = "/mmvodio";
	public static String mmdown = "/mmdown";
	public static String jypic = "/jypic";
	public static ArrayList<String> roomList = new ArrayList<String>();

	public static boolean isDe(String time) {
		boolean re = false;
		// Scans the whole list without stopping at a match, so the result equals
		// postList.contains(time) for a non-null time.
		for (int i = 0; i < postList.size(); i++) {
			if(time.equals(postList.get(i))){
				re = true;
			}
		}
		return re;
	}

}
