/* Stand-in for ShareSDK's cn.sharesdk.framework.Platform (sign-in and share service, not served). Holds its
 * account values (PlatformDb) and listener; every sign-in, user, follow or share call reports to the listener,
 * on the main thread, that the platform is not available here. It never reports a success. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public boolean isAuthValid() {
        long expires = db.getExpiresTime();
        return db.getToken().length() > 0 && (expires == 0 || expires > System.currentTimeMillis());
    }

    public void SSOSetting(boolean disabled) {
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void authorize() {
        notAvailable(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        notAvailable(ACTION_USER_INFOR);
    }

    public void followFriend(String account) {
        notAvailable(ACTION_FOLLOWING_USER);
    }

    public void share(ShareParams params) {
        notAvailable(ACTION_SHARE);
    }

    private void notAvailable(final int action) {
        final Platform platform = this;
        // answers later, as the service does: a listener set just after the call still hears it
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onError(platform, action, new PlatformNotAvailableException(getName()));
                }
            }
        });
    }

    /** The error every action reports: no ShareSDK service behind this build. */
    public static class PlatformNotAvailableException extends Exception {
        public PlatformNotAvailableException(String platform) {
            super(platform + " is not available here");
        }
    }

    /** What to share. */
    public static class ShareParams extends HashMap<String, Object> {

        public void setText(String text) {
            put("text", text);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String url) {
            put("titleUrl", url);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImagePath(String path) {
            put("imagePath", path);
        }

        public void setImageUrl(String url) {
            put("imageUrl", url);
        }

        public void setShareType(int type) {
            put("shareType", type);
        }
    }
}
