/* Stand-in for the Taobao wireless security adapter com.taobao.wireless.security.adapter.i.a (native security
 * component, not served). Plain class: building it does nothing. */
package com.taobao.wireless.security.adapter.i;

public class a {
    public a() {
    }
}
