/*
 * Builds the form parameters for an add-device request: the shared common step runs first, then
 * the device serial and validation code from an AddDev are appended.
 */
package com.videogo.restful.model.devicemgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.AddDev;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加设备Req
 *
 */
public class AddDevReq extends BaseRequest {

    /**
     * Keeps the last AddDev cast from info; it is assigned only when the type test passes.
     */
    private AddDev addDev;

    /**
     * 添加设备
     *
     * @param info AddDev
     * @return params
     */
    public List<NameValuePair> buildAddDevParams(BaseInfo info) {
        addCommonParams(info);

        // A null info or any other BaseInfo subtype fails this test, so null is returned even
        // though addCommonParams has already run.
        if (info instanceof AddDev) {
            addDev = (AddDev) info;
            params.add(new BasicNameValuePair("deviceSerialNo", addDev.getDeviceSerial()));
            params.add(new BasicNameValuePair("validateCode", addDev.getValidateCode()));
            return params;
        }
        return null;
    }

}
