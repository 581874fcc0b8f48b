/*
 * Key names and the broadcast action shared by the push classes. They include the preference file
 * name and keys that AndroidpnUtils and GCMService read and write, and the extra keys carried on
 * notification intents.
 */
package com.oblatix.sports.androidpn;

/**
 * Contains the constants used in the client API.
 */
public class Constants {

    /**
     * Opened with MODE_PRIVATE by both AndroidpnUtils and GCMService.
     */
    public static final String SHARED_PREFERENCE_NAME = "androidpn";

    public static final String XMPP_HOST = "XMPP_HOST";

    public static final String XMPP_PORT = "XMPP_PORT";

    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";

    public static final String LEADER_HOST = "LEADER_HOST";

    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    // Broadcast receiver
    public static final String ACTION_SHOW_NOTIFICATION = "com.oblatix.androidpn.NOTIFICATION_RECEIVED_ACTION";
    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
    public static final String NOTIFICATION_EXT = "NOTIFICATION_EXT";

}
