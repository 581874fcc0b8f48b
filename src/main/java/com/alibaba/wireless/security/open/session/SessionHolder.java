/*
 * Holds one private adapter field, typed as the imported a and initialized with a new b.
 */
package com.alibaba.wireless.security.open.session;

import com.taobao.wireless.security.adapter.e.a;

public final class SessionHolder {
    /**
     * 适配器
     */
    private a      adapter = new com.taobao.wireless.security.adapter.e.b();
}
