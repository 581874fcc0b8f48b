package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class GetImageCode extends BaseInfo {
    /**
     * The field and both accessors use the name sessionId2. The value starts null.
     */
    private String sessionId2;

    public String getSessionId2() {
        return this.sessionId2;
    }

    public void setSessionId2(String sessionId2) {
        this.sessionId2 = sessionId2;
    }
}
