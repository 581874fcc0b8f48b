/*
 * An AsyncTask that sends a GCM registration id to the push server off the UI thread, records
 * success with GCMRegistrar, and then clears the owning service's reference to the task.
 */
package com.oblatix.sports.androidpn;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.oblatix.sports.common.Logger;

import java.io.IOException;

/**
 * Registers the GCM registration id with the push server of the cloud API and marks it so.
 */
public class GcmRegisterTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = Logger.tagFor(GcmRegisterTask.class);

    private final GCMService service;

    private final Context context;

    private final String regId;

    public GcmRegisterTask(GCMService service, Context context, String regId) {
        this.service = service;
        this.context = context;
        this.regId = regId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            AndroidpnUtils.registerDevice(context, regId);
            // Reached only when registerDevice returns without an IOException, so a failed send
            // leaves the registered flag unchanged.
            GCMRegistrar.setRegisteredOnServer(context, true);
        } catch (IOException e) {
            Logger.error(TAG, "register to server failed: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs on the UI thread after doInBackground, whether or not registration
        // succeeded.
        service.registerTask = null;
    }
}
