package com.videogo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The local account and settings store: who is logged in (user name, password, user id, session
 * key), the login and register flags, push and version-check settings, the client's ids and the
 * cloud API's address. Values are kept in memory and, once init(Context) has run, in the app's
 * shared preferences.
 */
public class AdLayoutConfig {

    /** System property holding the cloud API's base address, e.g. http://127.0.0.1:18080 */
    public static final String API_URL_PROPERTY = "oblatix.api.url";

    private static final String PREFS = "videogo_account";

    private static AdLayoutConfig instance;

    private final java.util.HashMap<String, Object> values = new java.util.HashMap<String, Object>();
    private SharedPreferences prefs;

    protected AdLayoutConfig() {
    }

    public static synchronized AdLayoutConfig getInstance() {
        if (instance == null) {
            instance = new AdLayoutConfig();
        }
        return instance;
    }

    /** Binds the store to the app's preferences, so values outlive the process. */
    public static void init(Context context) {
        AdLayoutConfig config = getInstance();
        synchronized (config) {
            config.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            config.values.clear();
        }
    }

    protected synchronized String getString(String key, String def) {
        if (values.containsKey(key)) {
            return (String) values.get(key);
        }
        return prefs != null ? prefs.getString(key, def) : def;
    }

    protected synchronized boolean getBoolean(String key, boolean def) {
        if (values.containsKey(key)) {
            return (Boolean) values.get(key);
        }
        return prefs != null ? prefs.getBoolean(key, def) : def;
    }

    protected synchronized long getLong(String key, long def) {
        if (values.containsKey(key)) {
            return (Long) values.get(key);
        }
        return prefs != null ? prefs.getLong(key, def) : def;
    }

    protected synchronized void put(String key, Object value) {
        values.put(key, value);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putString(key, value.toString());
            }
            editor.apply();
        }
    }

    /** The cloud API's base address: the oblatix.api.url system property, without a trailing "/". */
    public String getServerUrl() {
        String url = System.getProperty(API_URL_PROPERTY, "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getUserName() {
        return getString("user_name", "");
    }

    public void setUserName(String userName) {
        put("user_name", userName);
    }

    public String getPassword() {
        return getString("password", "");
    }

    public void setPassword(String password) {
        put("password", password);
    }

    /** Clears or replaces the remembered password (logout passes ""). */
    public void setSavedPassword(String password) {
        setPassword(password);
    }

    public String getLoginName() {
        return getString("login_name", "");
    }

    public void setLoginName(String loginName) {
        put("login_name", loginName);
    }

    public String getUserId() {
        return getString("user_id", "");
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    /** The third-party (OAuth) session key used instead of a password; empty for a plain login. */
    public String getSessionKey() {
        return getString("session_key", "");
    }

    public void setSessionKey(String sessionKey) {
        put("session_key", sessionKey);
    }

    public String getNickName() {
        return getString("nick_name", "");
    }

    public void setNickName(String nickName) {
        put("nick_name", nickName);
    }

    public boolean hasCredentials() {
        return getBoolean("has_credentials", false);
    }

    public void setHasCredentials(boolean hasCredentials) {
        put("has_credentials", hasCredentials);
    }

    public boolean isRememberPassword() {
        return getBoolean("remember_password", true);
    }

    public boolean isLoggedIn() {
        return getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        put("logged_in", loggedIn);
    }

    public void setLoggingOut(boolean loggingOut) {
        put("logging_out", loggingOut);
    }

    public void setNeedLogin(boolean needLogin) {
        put("need_login", needLogin);
    }

    public void setNeedRegister(boolean needRegister) {
        put("need_register", needRegister);
    }

    public void setDataCleared(boolean cleared) {
        put("data_cleared", cleared);
    }

    public boolean isPushEnabled() {
        return getBoolean("push_enabled", true);
    }

    /**
     * @param save also keep the value in the preferences (false keeps it for this run only)
     */
    public void setPushEnabled(boolean enabled, boolean save) {
        if (save) {
            put("push_enabled", enabled);
        } else {
            synchronized (this) {
                values.put("push_enabled", enabled);
            }
        }
    }

    public String getVerifyCode() {
        return getString("verify_code", null);
    }

    public void setVerifyCode(String verifyCode) {
        put("verify_code", verifyCode);
    }

    public String getLoginToken() {
        return getString("login_token", "");
    }

    public void setLoginToken(String token) {
        put("login_token", token);
    }

    /** The token handed to the web pages: the third-party login token, else the session key. */
    public String getToken() {
        String token = getLoginToken();
        return token == null || token.length() == 0 ? getSessionKey() : token;
    }

    public void setLoginAccount(String account) {
        put("login_account", account);
    }

    public long getLastVersionCheckTime() {
        return getLong("version_check_time", 0L);
    }

    public void setLastVersionCheckTime(long time) {
        put("version_check_time", time);
    }

    /** This install's client id, made once and kept. */
    public synchronized String getClientId() {
        String id = getString("client_id", null);
        if (id == null || id.length() == 0) {
            id = java.util.UUID.randomUUID().toString().replace("-", "");
            put("client_id", id);
        }
        return id;
    }

    public String getAppId() {
        return getString("app_id", null);
    }

    public void setAppId(String appId) {
        put("app_id", appId);
    }

    /** The hardware code sent with logins and registrations: the client id's MD5. */
    public String getHardwareCode() {
        return MD5Util.md5(getClientId());
    }

    public String getHardwareName() {
        return android.os.Build.MODEL;
    }

    /** Whether a login must pass the older hardware-signature check first; no server asks for it. */
    public boolean isLegacyHardwareVerify() {
        return getBoolean("legacy_hardware_verify", false);
    }

    /** Registration sends the account as the nick name; this client registers by phone, so false. */
    public boolean useAccountAsNickName() {
        return getBoolean("account_as_nick_name", false);
    }

    /** True when the app runs for the open API with no local profile of its own. */
    public boolean isOpenApi() {
        return getBoolean("open_api", false);
    }

    public boolean isRegisterDisabled() {
        return getBoolean("register_disabled", false);
    }

    /** Screen metrics kept for the splash advert's layout. */
    public void setScreenSize(int width, int height) {
        put("screen_width", (long) width);
        put("screen_height", (long) height);
    }

    public void setStatusBarHeight(int height) {
        put("status_bar_height", (long) height);
    }

    public void setAdImageSize(int width, int height) {
        put("ad_width", (long) width);
        put("ad_height", (long) height);
    }

    public void setAdShowTime(long time) {
        put("ad_show_time", time);
    }

    /** True the first time it is asked for the given hint, false after. */
    public synchronized boolean takeFirstTime(String hint) {
        boolean first = getBoolean("first_" + hint, true);
        if (first) {
            put("first_" + hint, false);
        }
        return first;
    }
}
