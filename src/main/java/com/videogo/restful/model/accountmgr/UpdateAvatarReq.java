/*
 * Builds avatar-upload parameters by appending the file name and data from an UpdateAvatar to the
 * common parameters. Any other BaseInfo type gets null.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.UpdateAvatar;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateAvatarReq extends BaseRequest {
    UpdateAvatar updateAvatar;

    public List<NameValuePair> buildUpdateAvatarParams(BaseInfo baseInfo) {
        // Called before the type check, so the common parameters are added even on the null path.
        addCommonParams(baseInfo);
        if (baseInfo instanceof UpdateAvatar) {
            updateAvatar = (UpdateAvatar) baseInfo;
            params.add(new BasicNameValuePair("fileName", updateAvatar.getFileName()));
            params.add(new BasicNameValuePair("data", updateAvatar.getData()));
        } else {
            return null;
        }
        return params;
    }
}
