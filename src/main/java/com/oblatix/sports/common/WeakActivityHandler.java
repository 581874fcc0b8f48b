/*
 * Handler that holds its target only through a weak reference, so queued messages do not keep an
 * activity or fragment alive. isTargetFinished() lets message handling skip work for a target that
 * is gone or closing.
 */
package com.oblatix.sports.common;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakActivityHandler extends Handler {

	private WeakReference<Object> target;

	public WeakActivityHandler(Object target) {
		this.target = new WeakReference<Object>(target);
	}

	public Object getTarget() {
		if (target == null)
			return null;
		else
			return target.get();
	}

	/**
	 * A collected target counts as finished. A Fragment counts only when its attached activity is
	 * finishing, and a detached one returns false. Any other type is never finished.
	 */
	public boolean isTargetFinished() {
		Object object = getTarget();
		if (object == null)
			return true;
		else if (object instanceof Activity)
			return ((Activity) object).isFinishing();
		else if (object instanceof Fragment) {
			Activity activity = ((Fragment) object).getActivity();
			return activity != null && (activity.isFinishing() == true);
		}
		return false;
	}
}
