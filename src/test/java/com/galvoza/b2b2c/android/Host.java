package com.galvoza.b2b2c.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.volley.RequestQueue;
import com.galvoza.b2b2c.android.activity.BaseActivity;
import com.galvoza.b2b2c.android.utils.FastDoubleClickTools;
import com.galvoza.b2b2c.android.utils.MySingleRequestQueue;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in the tests and the launcher: starts the app as its launcher does, taps as a
 * person does, and runs the main looper until every request of the app has been answered.
 */
public class Host {

	/** The last activity started, to take it through its lifecycle as the system does. */
	public static ActivityController<BaseActivity> controller;
	private static RequestQueue.RequestEventListener counter;
	private static int pending;

	/** Caches a sign-in value, as the sign-in screen does. */
	public static void cache(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	/** Starts BaseActivity as the launcher does and shows its window. */
	public static BaseActivity start() {
		RequestQueue queue = MySingleRequestQueue.getInstance(RuntimeEnvironment.getApplication())
				.getRequestQueue();
		queue.removeRequestEventListener(counter);
		pending = 0;
		counter = (request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				pending++;
			} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				pending--;
			}
		};
		queue.addRequestEventListener(counter);

		// A new process: no tap yet.
		ReflectionHelpers.setStaticField(FastDoubleClickTools.class, "lastClickTime", 0L);
		controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity activity = controller.get();
		// Robolectric leaves the window hidden, so images would never load: show it.
		((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
		return activity;
	}

	/** Runs the main looper until the app has no request waiting for an answer. */
	public static void settle() {
		waitUntil(() -> pending == 0);
	}

	/** Runs the main looper until done, for ten seconds at most. */
	public static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 1000 && (!done.getAsBoolean() || i < 5); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** A tap a while after the last one, so that it is not taken for a double tap. */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
