package com.oblatix.sports.common;

import org.json.JSONObject;

/**
 * Callbacks for a device reply, its rval code, and notifications.
 */
public interface ResponseListener2 {
	public boolean onMessage(JSONObject data);

	public boolean onCode(int rval);

	boolean onNotify(JSONObject object, int arg1, int arg2);
}
