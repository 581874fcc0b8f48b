/*
 * Holds one int switch value, 0 until setEnabled runs. Any int is stored, not just 0 or 1.
 */
package com.videogo.restful.bean.req.push;

import com.videogo.restful.bean.BaseInfo;

public class PushSwitch extends BaseInfo {
    private int enabled;

    public int getEnabled() {
        return this.enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
}
