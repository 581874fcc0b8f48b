/*
 * Reads the numeric status from an accepted share reply into this object and returns it. A
 * rejected reply also returns this, leaving status at its previous value, which is initially 0.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享返回类
 * */
public class SquareShareResp extends BaseResponse {

	private int status;

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
		if (checkResponse(response)) {
			JSONObject json = new JSONObject(response);
			// getInt throws JSONException if status is missing or not numeric.
			this.setStatus(json.getInt("status"));
			return this;
		} else {
			return this;
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}


	/** The sharing status the server answered. */
	public int getStatus() {
		return status;
	}
}
