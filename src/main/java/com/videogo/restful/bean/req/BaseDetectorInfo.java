/*
 * Adds no members; it uses BaseDevInfo's device serial unchanged.
 */
package com.videogo.restful.bean.req;

public class BaseDetectorInfo extends BaseDevInfo {
}
