/*
 * An empty BaseInfo subclass with no members of its own.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class OAuthBind extends BaseInfo {
}
