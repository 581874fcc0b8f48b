/*
 * Holds two ints from the report config, a gather flag and the gather interval, with plain getters
 * and setters. Both are 0 until set.
 */
package com.videogo.restful.bean.resp;

/**
 * 上报配置: whether usage statistics are gathered, and how often.
 */
public class StatReportConfigInfo {

    private int gather;
    private int gatherInterval;

    public int getGather() {
        return gather;
    }

    public void setGather(int gather) {
        this.gather = gather;
    }

    public int getGatherInterval() {
        return gatherInterval;
    }

    public void setGatherInterval(int gatherInterval) {
        this.gatherInterval = gatherInterval;
    }
}
