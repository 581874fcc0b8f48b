/*
 * Hosts the camera settings screen: it sets up a top bar and places an S5SettingFragment in the
 * empty frame. The top bar's left button and the system back key both go through navigateBack.
 * Device messages and events are left unhandled by returning false.
 */
package com.oblatix.sports.device;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.Topbar;

import org.json.JSONObject;

public class S5SettingActivity extends BaseActivity implements Topbar.TopbarListener {

    private Topbar topbar;

    @Override
    protected boolean onDeviceMessage(JSONObject msg) {
        return false;
    }

    @Override
    protected boolean onDeviceEvent(JSONObject msg, int msgId, int rval) {
        return false;
    }

    /**
     * Each press pops one fragment level. Only when the back stack is empty does it unregister the
     * callback and fall through to the inherited back handling.
     */
    public void navigateBack() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            manager.popBackStack();
        } else {
            unregisterCallback();
            super.onBackPressed();
        }
    }

    @Override
    public void onLeftClick() {
        navigateBack();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s5setting);
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setOnTopbarClickListener(this);
        topbar.setTitle(R.string.camera_setting);

        S5SettingFragment fragment = new S5SettingFragment();
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.empty_frame, fragment).
                commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
