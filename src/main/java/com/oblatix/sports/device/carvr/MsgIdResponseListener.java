/*
 * Forwards a non-null device reply to CarVRCameraActivity.onResponse, using the reply's own msg_id
 * field as the request code (0 when the field is absent).
 */
package com.oblatix.sports.device.carvr;

import com.oblatix.sports.device.data.ResponseListener;

import org.json.JSONObject;

final class MsgIdResponseListener extends ResponseListener {
    final CarVRCameraActivity activity;

    MsgIdResponseListener(CarVRCameraActivity instance) {
        activity = instance;
    }

    @Override
    public void onResult(JSONObject jsonobject) {
        if (jsonobject != null) {
            final int msgId = jsonobject.optInt("msg_id");
            activity.onResponse(msgId, jsonobject);
        }
    }
}
