/*
 * Stand-in for Android's hidden interface com.android.internal.util.Predicate, which Fresco 0.9.0
 * calls and android-all 35 no longer holds. Only the member Fresco uses.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
