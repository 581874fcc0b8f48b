/* Stand-in for the Taobao wireless security adapter com.taobao.wireless.security.adapter.g.a (native security
 * component, not served). Plain class: building it does nothing. */
package com.taobao.wireless.security.adapter.g;

public class a {
    public a() {
    }
}
