/*
 * Sends one device request, or a list in order, over the application's deviceSession on a
 * background thread and reports each response to a ResponseListener. onResponse and onFailure run
 * on the background thread, while onComplete runs on the main thread once the work ends; every
 * listener call holds the listener's monitor. Callbacks for an activity that is gone or finishing
 * are skipped, and an optional LoadingDialog is shown while the task runs.
 */
package com.oblatix.sports.device.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.SyncRequestClient;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.device.data.ResponseListener;
import com.oblatix.sports.widget.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class RequestAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private DeviceRequest request;
    private LoadingDialog progressDialog;
    private String message;
    private ResponseListener listener;
    private boolean showProgress;
    private ArrayList<DeviceRequest> requests;
    /**
     * -1 means no timeout is passed and the client's default applies; only the six-argument
     * constructor sets another value.
     */
    private long timeoutMs = -1;

    /**
     * Held weakly so a pending request does not keep a closed activity in memory.
     */
    protected WeakReference<Activity> activityRef;

    public RequestAsyncTask(Activity activity, DeviceRequest request, ResponseListener listener) {
        this.listener = listener;
        this.request = request;
        activityRef = new WeakReference<Activity>(activity);
    }

    public RequestAsyncTask(Activity activity, DeviceRequest request, boolean showProgress, String message, ResponseListener listener) {
        this.listener = listener;
        this.request = request;
        this.message = message;
        activityRef = new WeakReference<Activity>(activity);
        this.showProgress = showProgress;
    }

    public RequestAsyncTask(Activity activity, DeviceRequest request, boolean showProgress, String message, ResponseListener listener, long timeoutMs) {
        this.timeoutMs = timeoutMs;
        this.listener = listener;
        this.request = request;
        this.message = message;
        activityRef = new WeakReference<Activity>(activity);
        this.showProgress = showProgress;
    }

    public RequestAsyncTask(Activity activity, ArrayList<DeviceRequest> requests, ResponseListener listener) {
        this.listener = listener;
        this.requests = requests;
        activityRef = new WeakReference<Activity>(activity);
    }

    public RequestAsyncTask(Activity activity, ArrayList<DeviceRequest> requests, boolean showProgress, String message, ResponseListener listener) {
        this.listener = listener;
        this.requests = requests;
        this.message = message;
        activityRef = new WeakReference<Activity>(activity);
        this.showProgress = showProgress;
    }

    /**
     * True when the activity has been collected or is finishing; checked before each listener
     * call.
     */
    private boolean isActivityGone() {
        return (activityRef == null || activityRef.get() == null ||
                (activityRef.get() instanceof Activity && activityRef.get().isFinishing()));
    }

    protected JSONObject requestInBackground(Void... params) {
        JSONObject result = null;
        // A non-empty list is used first; an empty or null list falls through to the single
        // request.
        if (requests != null && requests.size() > 0) {
            boolean stop = false;
            for (int i = 0; i < requests.size(); i++) {
                // Checked before every request because the session can be gone between steps; the
                // last result received so far is returned.
                if (DomorApplication.getInstance().deviceSession == null) {
                    return result;
                }
                result = ((SyncRequestClient) DomorApplication.getInstance().deviceSession).requestDevice(requests.get(i));
                if (isActivityGone()) {
                    return result;
                }
                if (listener != null) {
                    synchronized (listener) {
                        // When onResponse returns true, the batch stops after this request.
                        stop = listener.onResponse(requests.get(i).getMsgId(), result);
                    }
                }
                if (stop) {
                    return result;
                }
            }
        } else {
            if (request == null) {
                return null;
            }
            if (DomorApplication.getInstance().deviceSession == null) {
                return null;
            }
            Logger.info("RequestAsyncTask", "MSG_ID=" + request.getMsgId());
            // A single request reports a null result through onFailure instead of onResponse.
            if (timeoutMs != -1) {
                result = ((SyncRequestClient) DomorApplication.getInstance().deviceSession).requestDevice(request, timeoutMs);
            } else {
                result = ((SyncRequestClient) DomorApplication.getInstance().deviceSession).requestDevice(request);
            }
            // Returns null, with no listener call, when the activity went away during the request.
            if (isActivityGone()) {
                return null;
            }
            if (listener != null) {
                synchronized (listener) {
                    if (result == null) {
                        listener.onFailure();
                    } else {
                        listener.onResponse(request.getMsgId(), result);
                    }
                }
            }
        }
        return result;
    }

    public void startRequest() {
        // Uses the shared thread pool, so several tasks can run at once instead of queuing on
        // AsyncTask's serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The dialog is dismissed even when the activity is gone, so it does not stay on screen;
     * onComplete is then skipped.
     */
    protected void deliverResult(JSONObject jsonObject) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isActivityGone()) {
            return;
        }
        if (listener != null) {
            synchronized (listener) {
                listener.onComplete(jsonObject);
            }
        }
    }

    /**
     * Dismisses the dialog only; the listener is not told of the cancel.
     */
    protected void deliverCancel(JSONObject jsonObject) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onCancelled(jsonObject);
    }

    @Override
    protected void onPreExecute() {
        if (isActivityGone()) {
            return;
        }

        // The dialog is built only when showProgress was passed as true; when the activity is
        // already gone no dialog appears, but the request still runs.
        if (showProgress) {
            progressDialog = new LoadingDialog(activityRef.get(), false, false);
        }
        if (progressDialog != null && !TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        if (progressDialog != null && showProgress) {
            progressDialog.show();
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return requestInBackground(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }

    @Override
    protected void onCancelled(JSONObject jsonObject) {
        deliverCancel(jsonObject);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
