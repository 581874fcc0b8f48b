/*
 * Hosts the camera settings fragments in one frame and connects them to device traffic. The intent
 * extra "settingstype" selects a mode, and mode 2 shows MainSettingFragment at once.
 * requestAndWait sends a command and blocks until onDeviceEvent signals a reply with msgId 1792 or
 * 10 seconds pass. Device events with any other msgId are passed on to each attached fragment.
 * Device messages and status changes can end the screen or show a disconnect dialog, with UI work
 * posted through mainHandler.
 */
package com.oblatix.sports.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    /**
     * Signalled by onDeviceEvent for each successful 1792 event, and waited on by requestAndWait.
     */
    private WaitObject responseWaiter = new WaitObject();
    /**
     * Only ever assigned an rval that has just been checked to be 0, so it holds 0 whenever it is
     * read.
     */
    private volatile int responseCode = 0;
    /**
     * Makes the first successful 1792 event put MainSettingFragment in place; after that it stays
     * false.
     */
    private volatile boolean needsMainPage = true;
    /**
     * When true, onStatusChanged records the new status without showing the disconnect dialog.
     */
    public volatile boolean suppressDisconnect = false;
    private volatile boolean active = false;
    public volatile boolean stopRequested = false;
    /** Set while the SD-card status page is the one loading. */
    public volatile boolean sdCardStatusPage = false;
    private List<Fragment> fragments;


    /**
     * Only in mode 2: it shows the toast and then finishes the activity, both on the thread of
     * mainHandler.
     */
    private void showToastAndFinish(final String type, final int id) {
        if (mode == 2) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(SettingActivity.this.getActivity(), id);
                    SettingActivity.this.finish();
                }
            });
        }
    }

    /**
     * Handles no messages and is used only to post runnables. Because it is created with the
     * activity, those runnables run on the main thread whatever thread the device callback arrives
     * on.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Blocks the calling thread for up to 10000 ms, so it must not be called on the UI thread. It
     * returns 0 once signalled and -1 when waitFor reports false.
     */
    @Override
    public int requestAndWait(int cmd, String param, String optionIndex) {
        sendCommand(cmd, param, optionIndex);
        boolean ret = responseWaiter.waitFor(10000L);
        int result = responseCode;

        if (!ret)
            result = -1;

        return result;
    }

    @Override
    protected boolean onDeviceMessage(JSONObject jsonObject) {
        String type;
        try {
            // A message without "type" throws here, is caught below, and falls through to return
            // false.
            type = jsonObject.getString("type");

            // HDMI_IN ends the screen in every mode. The capture-start types end it only in mode
            // 2, through showToastAndFinish.
            if (type.equals("HDMI_IN"))
                finish();
            else if (type.equals("HDMI_OUT"))
                return false;
            else if (type.equals("burst_start")) {
                showToastAndFinish(type, R.string.start_burst);
            } else if (type.equals("precise_cont_start")) {
                showToastAndFinish(type, R.string.start_precise_cont);
            } else if (type.equals("start_video_record")) {
                showToastAndFinish(type, R.string.start_record);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Events with a nonzero rval are dropped before the waiter is signalled, so a waiting request
     * then times out.
     */
    @Override
    protected boolean onDeviceEvent(JSONObject jsonObject, int msgId, int rval) {

        if (rval != 0)
            return false;

        String param = null;

        // Set before the signal so that a woken requestAndWait reads the value.
        this.responseCode = rval;

        // Any 1792 event wakes the waiter, whichever request it answers.
        if (msgId == 1792) {

            responseWaiter.signal();

            if (jsonObject.has("param")) {
                try {
                    param = jsonObject.getString("param");

                    // Case-sensitive substring test: a param of "on" ends the screen here, but
                    // "On" would not.
                    if (param.contains("on")) {
                        finish();
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // In mode 2 onCreate has already placed a MainSettingFragment, so this first event
            // replaces it with a new instance.
            if (needsMainPage) {
                needsMainPage = false;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getSupportFragmentManager().beginTransaction().replace(
                                R.id.empty_frame, new MainSettingFragment()
                        ).commitAllowingStateLoss();
                    }
                });
            }
        } else {
            fragments = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    // Every fragment in the manager must be a BaseSetttingFragment or this cast
                    // throws; the list may also hold null entries, which are skipped.
                    BaseSetttingFragment fragment = (BaseSetttingFragment) fragments.get(i);
                    if (fragment != null)
                    {
                        fragment.onDeviceEvent(jsonObject, msgId, rval);
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected boolean onStatusChanged(int status) {

        // The dialog appears only when leaving status 0. For example, with deviceStatus 0, status
        // 1, mode 2 and suppressDisconnect false, the dialog shows, and deviceStatus becomes 1 at
        // once. Later changes away from 1 then only record the status until it returns to 0.
        if (this.deviceStatus == 0 && status != this.deviceStatus
                && mode != 1 && !suppressDisconnect) {
            this.deviceStatus = status;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConfirmDialog.showConfirmWithDefaults(SettingActivity.this, getResources().getString(R.string.camera_disconnect),
                            getResources().getString(R.string.ok), null, false, false, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ConfirmDialog.dismissIfOwner(SettingActivity.this);
                                    // Only id 1 goes back to MainActivity, with
                                    // FLAG_ACTIVITY_CLEAR_TOP so that the screens above it are
                                    // closed.
                                    if (v.getId() != 1)
                                        return;

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    getActivity().startActivity(intent);
                                }
                            });
                }
            });
        } else
            this.deviceStatus = status;
        return false;
    }

    /**
     * Pops one fragment when the back stack has any. With an empty stack, it unregisters the
     * device callback before leaving the activity.
     */
    public void navigateBack() {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0) {
            fm.popBackStack();
        } else {
            unregisterCallback();
            super.onBackPressed();
        }
    }

    /**
     * Asks the camera for all its settings again; the reply (3) is saved by the main page.
     */
    public void refreshSettings() {
        sendCommand(3, null, null);
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_frame);

        // With no extra, the mode defaults to 2.
        mode = getIntent().getIntExtra("settingstype", 2);

        active = false;

        if (mode == 2)
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.empty_frame, new MainSettingFragment()
            ).commitAllowingStateLoss();

    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
