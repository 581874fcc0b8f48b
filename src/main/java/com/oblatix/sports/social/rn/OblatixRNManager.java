/*
 * Native module that React Native code reaches as "OblatixRN". It returns a file's MD5 and the
 * session parameters, shows, hides and measures the MainActivity tab bar, starts sharing and
 * closes the host activity. It also writes the version records RNCfg/newV and RNCfg/rollV under
 * the files directory, plus a firstLoadSuccessFlag file in the bundle directory, and
 * ReactBootstrap reads these on its next start to choose a bundle. gContext must be the hosting
 * activity; a cast failure or other exception in the activity methods is caught and printed, or
 * reported as a rejection.
 */
package com.oblatix.sports.social.rn;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.Util;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.videogo.restful.ClientInfo;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.MessageDigest;

public class OblatixRNManager extends ReactContextBaseJavaModule {
    private Context gContext;
    /**
     * Field initializers run after super(reactContext), so the React application context is
     * already available here.
     */
    private File fileDir = getReactApplicationContext().getFilesDir();
    private String fileDirPath = fileDir.getAbsolutePath();
    /**
     * Directory of the bundle this module was created for; markSuccess writes its flag there.
     */
    private String gBundlePath;

    public OblatixRNManager(ReactApplicationContext reactContext, Context context, String bundlePath) {
        super(reactContext);
        gContext = context;
        gBundlePath = bundlePath;
    }

    /**
     * Replaces any existing file with a new one holding content. Failures are only printed, and
     * the JS caller gets no result either way.
     */
    private void addFile(String path, String content) {
        File filePath = new File(path);
        if (!filePath.exists()) {
            try {
                filePath.createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            filePath.delete();
            try {
                filePath.createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        FileWriter fw = null;
        BufferedWriter writer = null;
        try {
            fw = new FileWriter(path, false);
            writer = new BufferedWriter(fw);
            writer.write(content);
            writer.flush();
            writer.close();
            fw.close();
        } catch (Exception ex) {
            try {
                writer.close();
                fw.close();
            } catch (Exception e) {
                ex.printStackTrace();
            }
        }
    }

    private void addRnCfgFile(String fileName, String content) {
        // Each record is one file whose name is the record name, inside an RNCfg folder under the
        // app files directory.
        String dirPath = fileDirPath + "/RNCfg/";
        String fullPath = dirPath + fileName;

        File dirPathFile = new File(dirPath);

        if(!dirPathFile.exists()) {
            try {
                // mkdir creates only the RNCfg level; the files directory above it already exists.
                dirPathFile.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        addFile(fullPath, content);
    }

    @ReactMethod
    public void closeSelf() {
        try {
            ((Activity)gContext).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getFileMd5(String filePath, Promise promise) {
        File file = new File(filePath);
        if (!file.isFile()) {
            promise.reject("101", "路径无效！");
            return;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The read count can be below 1024 on the last chunk, so only len bytes go into the
            // digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            promise.reject("102", ex.getMessage());
            return;
        }
        StringBuilder hex = new StringBuilder("");

        byte[] hash = digest.digest();
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xff maps a signed byte to 0..255, so byte -1 gives "ff", while byte 10
            // gives "a" and is padded to "0a"; 16 bytes give 32 characters.
            String hexByte = Integer.toHexString(hash[i] & 0xff);
            if (hexByte.length() < 2) {
                hex.append(0);
            }
            hex.append(hexByte);
        }

        promise.resolve(hex.toString());
    }

    @Override
    public String getName() {
        return "OblatixRN";
    }

    @ReactMethod
    public void getPublicParam(Callback cb) {
        WritableMap response = Arguments.createMap();

        final AdLayoutConfig mAdLayoutConfig = AdLayoutConfig.getInstance();
        final VideoGoNetSDK mVideoGoNetSDK = VideoGoNetSDK.getInstance();
        final ClientInfo mClientInfo = ClientInfo.getInstance();

        response.putString("sessionId", mVideoGoNetSDK.getSessionId());
        response.putString("userName", mAdLayoutConfig.getUserId());
        response.putString("clientType", String.valueOf(12));
        response.putString("clientVersion", Utils.getVersionName(gContext));
        response.putString("netType", mClientInfo.getNetType());

        cb.invoke(response);
    }

    @ReactMethod
    public void getTabBarHeight(Promise promise) {
        try {
            MainActivity activity = (MainActivity)gContext;
            promise.resolve(activity.getBottomBarView().getHeight());
        } catch (Exception e) {
            promise.reject("201", "TabBar不存在");
        }
    }

    @ReactMethod
    public void hideTabBar() {
        try {
            ((MainActivity) gContext).uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) gContext).getBottomBarView().setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void markSuccess() {
        // ReactBootstrap keeps running a new bundle on later starts only if this flag reads
        // "true", so the bundle must call this once it has loaded.
        String successPath = gBundlePath + "/firstLoadSuccessFlag";

        addFile(successPath, "true");
    }

    @ReactMethod
    public void setNewV(String ver, String md5, String filePath) {
        // Stored as one line "ver|md5|path", which ReactBootstrap splits on "|". The path is
        // appended to the files directory, so it must start with "/", for example "/rn/v2"; a "|"
        // inside any part shifts the fields.
        String content = ver + "|" + md5 + "|" + filePath;
        addRnCfgFile("newV", content);
    }

    @ReactMethod
    public void setRollV(String ver, String md5, String filePath) {
        String content = ver + "|" + md5 + "|" + filePath;
        addRnCfgFile("rollV", content);
    }

    @ReactMethod
    public void share(String title, String description, String sourceUrl, String imageUrl) {
        // Adds the separator a further query parameter would need: "page" becomes "page?" and
        // "page?id=1" becomes "page?id=1&".
        String newSourceUrl = sourceUrl.contains("?") ? sourceUrl+"&" : sourceUrl+"?";

        Util.startShareActivity(gContext, title, description, null, newSourceUrl, imageUrl, 4, 0);
    }

    @ReactMethod
    public void showTabBar() {
        try {
            ((MainActivity) gContext).uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) gContext).getBottomBarView().setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
