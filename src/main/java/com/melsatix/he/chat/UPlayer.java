package com.melsatix.he.chat;

import android.media.MediaPlayer;

/**
 * Both start and stop always return false.
 */
public class UPlayer {
	private static UPlayer uplayer = null;

	private static MediaPlayer mPlayer;

	public static UPlayer getInstance() {
		if (uplayer == null) {
			uplayer = new UPlayer();
		}

		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}

		return uplayer;
	}

	public static boolean start(String filepath) {
		try {
			if (mPlayer.isPlaying()) {
				stop();
			} else {
				mPlayer.release();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A new player is created on every call because stop() releases the old one.
		mPlayer = new MediaPlayer();

		try {
			mPlayer.setDataSource(filepath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	public static boolean stop() {
		mPlayer.stop();
		mPlayer.release();
		return false;
	}

}
