package com.oblatix.sports.device.data;

import org.json.JSONObject;

/**
 * Posted by SyncRequestClient for every camera message carrying a "preview" state.
 */
public class PreviewEvent {
    public String status;
    public int requestCode;
    public JSONObject response;

    public PreviewEvent(String status, int requestCode, JSONObject response) {
        this.status = status;
        this.requestCode = requestCode;
        this.response = response;
    }
}
