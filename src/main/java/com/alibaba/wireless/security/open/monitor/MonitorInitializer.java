/*
 * Each construction instantiates the imported adapter class once and keeps no reference to it.
 */
package com.alibaba.wireless.security.open.monitor;

import com.taobao.wireless.security.adapter.i.a;

public final class MonitorInitializer {
    /**
     * 构造函数
     */
    public MonitorInitializer(){
    	new a();
    }
}
