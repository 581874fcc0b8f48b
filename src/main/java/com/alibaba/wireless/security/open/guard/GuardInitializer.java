/*
 * Each construction instantiates the imported adapter class once and keeps no reference to it.
 */
package com.alibaba.wireless.security.open.guard;

import com.taobao.wireless.security.adapter.g.a;

public final class GuardInitializer {
    /**
     * 构造函数
     */
    public GuardInitializer(){
    	new a();
    }
}
