package com.oblatix.sports.device;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.device.widget.LoadingDialog;
import com.oblatix.sports.widget.Topbar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of the pages hosted by SettingActivity. A page queues DeviceRequests and sends them on a
 * worker thread, one at a time: each send waits until the reply wakes responseWaiter (or 10 s
 * pass). When all are answered the page's result handler runs on the UI thread. The hooks stand
 * under two names, one for each page.
 */
public abstract class BaseSetttingFragment extends Fragment implements Topbar.TopbarListener {
    protected SettingActivity activity;
    /** The hosting activity, under the name SettingSubFragment uses. */
    protected SettingActivity deviceSession;
    protected Topbar topbar;
    protected ArrayList<DeviceRequest> requests = new ArrayList<DeviceRequest>();
    protected ArrayList<DeviceRequest> commands = requests;
    protected WaitObject responseWaiter = new WaitObject();
    protected volatile int resultCode = 0;
    protected LoadingDialog progressHelper;

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseSetttingFragment.this.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SettingActivity) activity;
        this.deviceSession = this.activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        deviceSession = null;
    }

    /**
     * Sends one command through the activity and waits for its reply. Returns the reply's rval, or
     * -1 when no reply came within 10 s.
     */
    protected int sendCommand(int msgId, String param, String type) {
        if (activity == null) {
            return -1;
        }
        // the page may send before the activity's onResume has registered its listener
        activity.registerCallback();
        activity.sendCommand(msgId, param, type);
        if (!responseWaiter.waitFor(10000)) {
            return -1;
        }
        return resultCode;
    }

    /**
     * Called by SettingActivity for every reply that is not its own.
     */
    public boolean onDeviceEvent(JSONObject json, int msgId, int result) {
        return onCommandResult(json, msgId, result);
    }

    /**
     * The sub page's path: its handler reads the reply, then the waiting send is woken with the
     * reply's rval. The main page overrides this and wakes the send itself.
     */
    public boolean onCommandResult(JSONObject json, int msgId, int result) {
        boolean handled = handleResponse(json, msgId, result);
        resultCode = result;
        responseWaiter.signal();
        return handled;
    }

    /**
     * A reply the page has read: its list is redrawn (message 1).
     */
    public boolean handleResponse(JSONObject json, int msgId, int result) {
        handler.sendEmptyMessage(1);
        return false;
    }

    protected int sendItems(ArrayList<DeviceRequest> requests) {
        return sendCommands(requests);
    }

    protected int sendCommands(ArrayList<DeviceRequest> commands) {
        int result = -1;
        for (DeviceRequest request : commands) {
            result = sendCommand(request.getMsgId(), request.getParam(), request.getType());
            if (result < 0) {
                break;
            }
        }
        return result;
    }

    protected void handleResponse(ArrayList<DeviceRequest> requests) {
        saveSelection(requests);
    }

    protected void saveSelection(ArrayList<DeviceRequest> commands) {
    }

    protected void handleMessage(Message msg) {
        onRefreshMessage(msg);
    }

    protected void onRefreshMessage(Message msg) {
    }

    protected void executeCommands(ArrayList<DeviceRequest> commands, int messageId) {
        sendRequests(commands, messageId);
    }

    /**
     * Shows the waiting dialog with the given text, sends the queued requests on a worker thread,
     * then on the UI thread hands them to handleResponse unless one failed.
     */
    protected void sendRequests(ArrayList<DeviceRequest> list, int messageId) {
        if (activity == null) {
            return;
        }
        final ArrayList<DeviceRequest> sent = new ArrayList<DeviceRequest>(list);
        progressHelper = new LoadingDialog(activity, messageId);
        progressHelper.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = sendItems(sent);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHelper != null && progressHelper.isShowing()) {
                            progressHelper.dismiss();
                        }
                        if (activity == null || result < 0) {
                            return;
                        }
                        handleResponse(sent);
                    }
                });
            }
        }, "setting-requests").start();
    }

    @Override
    public void onLeftClick() {
        if (activity != null) {
            activity.navigateBack();
        }
    }

    @Override
    public void onRightClick() {
    }
}
