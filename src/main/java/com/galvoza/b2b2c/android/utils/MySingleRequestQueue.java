/*
 * Builds one Volley RequestQueue the first time getInstance is called, then returns the same
 * holder on every later call. The queue is bound to the application context, so the context passed
 * first is not kept.
 */
package com.galvoza.b2b2c.android.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that the whole app shares.
 */
public class MySingleRequestQueue {

	private static MySingleRequestQueue mInstance;
	private RequestQueue mRequestQueue;

	private MySingleRequestQueue(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized MySingleRequestQueue getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MySingleRequestQueue(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
