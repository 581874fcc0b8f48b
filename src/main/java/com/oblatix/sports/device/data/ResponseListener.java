package com.oblatix.sports.device.data;

import org.json.JSONObject;

/**
 * Callbacks of RequestAsyncTask. onResponse(int, JSONObject) runs on the worker thread after each
 * request and returns true to stop a list; onFailure runs there when a single request got no
 * reply; onComplete runs on the UI thread with the last reply. The other names are the same
 * callbacks under the names the screens override.
 */
public abstract class ResponseListener {

    public boolean onResponse(int msgId, JSONObject response) {
        return onResult(msgId, response);
    }

    public boolean onResult(int msgId, JSONObject response) {
        return onRequestResult(msgId, response);
    }

    public boolean onRequestResult(int msgId, JSONObject response) {
        return false;
    }

    public void onFailure() {
    }

    public void onComplete(JSONObject response) {
        onResult(response);
    }

    public void onResult(JSONObject response) {
        onResponse(response);
    }

    public void onResponse(JSONObject response) {
    }
}
