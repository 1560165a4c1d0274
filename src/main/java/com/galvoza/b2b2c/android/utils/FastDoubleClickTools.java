package com.galvoza.b2b2c.android.utils;

import android.os.SystemClock;

/**
 * Guards taps against quick repeats. Callers act when isFastDoubleClick returns true.
 */
public class FastDoubleClickTools {

	/** A tap this soon after the last accepted one is a repeat. */
	private static final long MIN_CLICK_INTERVAL = 500;

	private static long lastClickTime;

	/**
	 * Returns true when the tap may act, that is when it is not a quick repeat of the last tap
	 * that acted. Only a tap that returns true becomes the new last tap.
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		if (time - lastClickTime < MIN_CLICK_INTERVAL) {
			return false;
		}
		lastClickTime = time;
		return true;
	}
}
