/*
 * Carries only a public video id, null until assigned.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class DeleteVod extends BaseInfo {
    public String videoId;
}
