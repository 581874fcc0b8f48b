/*
 * Holds an index code behind a getter and setter, with no other members beyond those of BaseInfo.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class GetImageCode extends BaseInfo {
    /**
     * Sent as indexcode. The value starts null.
     */
    private String indexCode;

    public String getIndexCode() {
        return this.indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }
}
