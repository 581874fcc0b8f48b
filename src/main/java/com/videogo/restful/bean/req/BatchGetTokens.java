/*
 * Reads its client id from the AdLayoutConfig singleton when each instance is constructed, and
 * offers no accessor for it.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.util.AdLayoutConfig;

public class BatchGetTokens extends BaseInfo {
    private String clientId = AdLayoutConfig.getInstance().getClientId();
}
