/*
 * Abstract Handler base that holds its owner weakly. getRef() returns null once the owner has been
 * collected.
 */
package com.oblatix.sports.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakRefHandler<T> extends Handler {

	private WeakReference<T> ref;

	public WeakRefHandler(T ownerObj) {

		ref = new WeakReference<T>(ownerObj);
	}

	public T getRef() {

		return ref.get();
	}
}
