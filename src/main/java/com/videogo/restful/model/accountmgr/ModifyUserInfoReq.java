/*
 * Request type for a user-info change that adds nothing to BaseRequest.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.model.BaseRequest;

public class ModifyUserInfoReq extends BaseRequest {
}
