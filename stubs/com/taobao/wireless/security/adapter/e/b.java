/* Stand-in for the Taobao wireless security session adapter com.taobao.wireless.security.adapter.e.b
 * (native security component, not served). Plain class: building it does nothing. */
package com.taobao.wireless.security.adapter.e;

public class b implements a {
    public b() {
    }
}
