/* Stand-in for Google Cloud Messaging's com.google.android.gcm.GCMRegistrar (push service, not served). There
 * is no GCM here: the device check throws UnsupportedOperationException, registration never yields a token
 * (the registration id stays ""), and only the "registered on server" flag it is handed is kept. */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private static boolean registeredOnServer;

    /** checks that the device supports GCM: it never does here */
    public static void a(Context context) {
        throw new UnsupportedOperationException("GCM is not available on this device");
    }

    /** checks the manifest */
    public static void b(Context context) {
    }

    /** unregisters */
    public static void c(Context context) {
    }

    /** releases the registrar's receiver */
    public static void d(Context context) {
    }

    /** the registration id: none */
    public static String f(Context context) {
        return "";
    }

    /** registered with GCM */
    public static boolean g(Context context) {
        return false;
    }

    /** registered on the app's server */
    public static boolean i(Context context) {
        return registeredOnServer;
    }

    public static void register(Context context, String... senderIds) {
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        registeredOnServer = flag;
    }
}
