/* Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (sign-in service, not served): the account values
 * of one platform, kept in memory for the process. Nothing here signs in, so they stay empty unless a test
 * puts them. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public synchronized String get(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public long getExpiresIn() {
        return parse(get("expiresIn"));
    }

    public long getExpiresTime() {
        return parse(get("expiresTime"));
    }

    public synchronized void removeAccount() {
        values.clear();
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
