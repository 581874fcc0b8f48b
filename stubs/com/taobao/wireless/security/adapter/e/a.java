/* Stand-in for the Taobao wireless security session adapter type com.taobao.wireless.security.adapter.e.a
 * (native security component, not served). Plain type with no members: no caller calls any. */
package com.taobao.wireless.security.adapter.e;

public interface a {
}
