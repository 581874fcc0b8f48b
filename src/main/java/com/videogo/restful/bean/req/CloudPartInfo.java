/*
 * An empty subclass of BaseInfo with no fields or methods.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class CloudPartInfo extends BaseInfo {
}
