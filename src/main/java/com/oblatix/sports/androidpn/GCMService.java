/*
 * Service that runs GCM registration when the session has GCM enabled and otherwise stops itself.
 * On creation it clears the stored push preferences and calls GCMRegistrar helpers. It then either
 * registers with the sender id or, for an existing non-empty registration id, may start a
 * GcmRegisterTask. If GCMRegistrar.a throws UnsupportedOperationException, it turns GCM off in the
 * session and starts the non-GCM push service instead. onDestroy cancels any pending task and
 * calls further GCMRegistrar helpers.
 */
package com.oblatix.sports.androidpn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.oblatix.sports.common.Logger;
import com.google.android.gcm.GCMRegistrar;
import com.videogo.util.AppSession;

public class GCMService extends Service {

    static String TAG = "GCMService";
    private static final String SERVER_URL = "http://server.example/gcm-demo";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Set only when the registration id is non-empty and GCMRegistrar.i returns false; onDestroy
     * cancels it when set.
     */
    AsyncTask<Void, Void, Void> registerTask;

    @Override
    public void onCreate() {
        super.onCreate();
        final AppSession user = AppSession.getInstance();
        // stopSelf does not end onCreate, but this branch does no further setup.
        if (!user.isGcmEnabled()){
            this.stopSelf();
        }else{
            /**
             *  清空推送一些SP信息
             */
            SharedPreferences prefs = getSharedPreferences(
                    Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            AndroidpnUtils.clearPushPreferences(prefs);
            checkConstantNotNull(SERVER_URL, "SERVER_URL");
            checkConstantNotNull(SENDER_ID, SENDER_ID);
            // 确取手机是否支持GCM
            try {
                GCMRegistrar.a(getApplicationContext());
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                // Turning the flag off before startPushServer makes that call choose
                // NotificationService rather than this service.
                AppSession.getInstance().setGcmEnabled(false);
                AndroidpnUtils.startPushServer(getApplicationContext());
                this.stopSelf();
                return;
            } catch (Exception e){
                e.printStackTrace();
            }

            GCMRegistrar.b(getApplicationContext());
            final String regId = GCMRegistrar.f(getApplicationContext());
            Logger.info(TAG, "regId1: " + regId);
            // An empty registration id leads to a fresh register call with the sender id;
            // otherwise the server-side check decides whether a task is needed.
            if (regId.equals("")) {
                GCMRegistrar.register(getApplicationContext(), new String[]{SENDER_ID});
            } else {
                // Device is already registered. For demo purposes, let's check
                // if the server knows it
                if ( GCMRegistrar.i(getApplicationContext())) {
                    // Device is already registered on our server
                } else {
                    // register to server
                    registerTask = new GcmRegisterTask(this, this, regId);
                    registerTask.execute(null, null, null);
                }
            }
        }
    }


    /**
     * 创建启动Push服务的Intent
     */
    public static Intent createStartIntent(Context context) {
        return new Intent(context, GCMService.class);
    }

    /**
     * Only null is rejected; an empty string passes.
     */
    private void checkConstantNotNull(Object value, String constantName) {
        if (value == null) {
            throw new NullPointerException("Please set the " + constantName
                    + "constant and recompile the app.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // kill AsyncTask
        if (registerTask != null) {
            // cancel(true) also interrupts the task's thread if it is already running.
            registerTask.cancel(true);
        }

        // unregister from GCM
        try {
            if (GCMRegistrar.g(getApplicationContext())) {
                GCMRegistrar.c(getApplicationContext());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        GCMRegistrar.d(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
