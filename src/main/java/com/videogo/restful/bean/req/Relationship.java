/*
 * Carries one public user id, null until assigned.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class Relationship extends BaseInfo {
    public String userId;
}
