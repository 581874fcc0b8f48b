/*
 * Reports whether the view-count reply was accepted: parseResponse returns the Boolean that
 * parseResult gets from checkResponse, and no field of the body is read.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class AddViewdCountResp extends BaseResponse {

	@Override
	public Object parseResponse(final String response) throws VideoGoNetSDKException, JSONException {
		return parseResult(response);
	}

	public Boolean parseResult(final String response) throws VideoGoNetSDKException, JSONException {
		return checkResponse(response);
	}
}
