package com.videogo.user;

import android.util.Base64;

import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the logged-in user's profile for the screens: fetched from the server once after a login,
 * then changed in place as the user edits it. com.videogo.account.UserInfoHolder (the other
 * version's name) is the same holder.
 */
public class UserInfoHolder {

    private static UserInfoHolder instance;

    private volatile UserInformation userInfo;
    /** The session the held profile belongs to; another session (or none) makes it stale. */
    private volatile String infoSession;

    protected UserInfoHolder() {
    }

    public static synchronized UserInfoHolder getInstance() {
        if (instance == null) {
            instance = new com.videogo.account.UserInfoHolder();
        }
        return instance;
    }

    /** The profile held for the current session, or null; no request is made. */
    public UserInformation getCurrentUserInfo() {
        String session = VideoGoNetSDK.getInstance().getSessionId();
        return !isEmpty(session) && session.equals(infoSession) ? userInfo : null;
    }

    /**
     * The logged-in user's profile: the held one, else fetched from the server (after a login or
     * a change of user). Null when logged out.
     */
    public UserInformation getUserInfo() throws VideoGoNetSDKException {
        String session = VideoGoNetSDK.getInstance().getSessionId();
        if (isEmpty(session)) {
            clear();
            return null;
        }
        if (userInfo == null || !session.equals(infoSession)) {
            refreshUserInfo();
        }
        return userInfo;
    }

    /** Fetches the logged-in user's profile and holds it. */
    public UserInformation refreshUserInfo() throws VideoGoNetSDKException {
        String session = VideoGoNetSDK.getInstance().getSessionId();
        userInfo = VideoGoNetSDK.getInstance().getUserInformation(null);
        infoSession = session;
        return userInfo;
    }

    public void setUserInfo(UserInformation info) {
        userInfo = info;
        infoSession = VideoGoNetSDK.getInstance().getSessionId();
    }

    /** Forgets the profile (at logout). */
    public void clear() {
        userInfo = null;
        infoSession = null;
    }

    /**
     * Uploads a new avatar given as Base64 text under the given file name, and puts the address
     * the server answers into the held profile.
     */
    public String uploadUserIcon(String base64, String fileName) throws VideoGoNetSDKException {
        String url = VideoGoNetSDK.getInstance().uploadAvatar(base64, fileName);
        UserInformation info = getCurrentUserInfo();
        if (url != null && url.length() > 0 && info != null) {
            info.avatar = url;
        }
        return url;
    }

    public String uploadUserIcon(InputStream image, String fileName) throws VideoGoNetSDKException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = image.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return uploadUserIcon(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), fileName);
        } catch (IOException e) {
            throw new VideoGoNetSDKException("read image failed", 99991);
        }
    }

    /** Changes the password; the new one is given twice, as typed and as confirmed. */
    public boolean modifyPassword(String oldPassword, String newPassword, String confirmPassword) throws VideoGoNetSDKException {
        if (newPassword == null || !newPassword.equals(confirmPassword)) {
            return false;
        }
        return VideoGoNetSDK.getInstance().modifyPassword(oldPassword, newPassword);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
