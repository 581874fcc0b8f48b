package com.oblatix.sports.common;

import org.json.JSONObject;

/**
 * Callbacks of a device session: a message from the device, a change of the connection state,
 * and the reply (with its msg_id and rval) to a request.
 */
public interface ResponseListener2 {
	public boolean onMessage(JSONObject data);

	public boolean onConnectionChanged(int state);

	boolean onResponse(JSONObject object, int msgId, int rval);
}
