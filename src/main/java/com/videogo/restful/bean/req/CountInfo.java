/*
 * Wraps a count fixed by the constructor. With no setter, the value cannot change after
 * construction.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class CountInfo extends BaseInfo {
    private int count;

    public CountInfo(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
