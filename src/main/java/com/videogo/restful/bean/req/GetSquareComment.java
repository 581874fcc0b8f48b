/*
 * Holds paging and sorting values for a comment list: page number, page size, sort type, square id
 * and a last id. All start at zero. lastId is public and also has accessors, so it can be set
 * either way.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class GetSquareComment extends BaseInfo {
    /**
     * Unlike the int paging fields, this is a long, so ids beyond the int range fit.
     */
    public long lastId;
    private int pageNo;
    private int pageSize;
    private int sortType;
    private int squareId;

    public int getPageNo() {
        return this.pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getSortType() {
        return this.sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public long getLastId() {
        return this.lastId;
    }

    /** The live camera's square id the comments are on. */
    public int getSquareId() {
        return this.squareId;
    }

    public void setSquareId(int squareId) {
        this.squareId = squareId;
    }

    /** The page to start from: the same value as the page number. */
    public void setPageStart(int pageStart) {
        // Writes the same field as setPageNo, so whichever call runs last wins. For example,
        // setPageNo(2) followed by setPageStart(5) leaves getPageNo() returning 5.
        setPageNo(pageStart);
    }
}
