/*
 * Decides at construction which JS bundle to run, builds a ReactInstanceManager with the app's
 * packages, and starts a ReactRootView under the app key "OblatixRN". The choice reads the newV
 * and rollV records written by OblatixRNManager, together with firstLoadFlag and
 * firstLoadSuccessFlag in the new version's directory. On the first start of a new bundle the flag
 * is marked and the bundle runs; on later starts it runs only if its JS called markSuccess, and
 * otherwise the rollback bundle is used. Version details go into launchOptions, which are merged
 * into the initial props last, so they override matching session keys.
 */
package com.oblatix.sports.social.rn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.rnfs.RNFSPackage;
import com.rnziparchive.RNZipArchivePackage;
import com.videogo.restful.ClientInfo;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.util.AdLayoutConfig;
import com.videogo.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ReactBootstrap {
    private Context context;
    private ReactInstanceManager instanceManager;
    private ReactRootView rootView;

    private String jsBundlePath = null;
    private String mainModuleName = null;
    private Bundle launchOptions = null;

    /**
     * Context must be an Activity, since startReact casts it to reach the Application.
     */
    public ReactBootstrap(Context context, String mainModuleName, Bundle launchOptions) {
        this.context = context;
        this.mainModuleName = mainModuleName;
        this.launchOptions = launchOptions;
        startReact();
    }

    /**
     * A record with fewer than three fields gives an empty bundle; "2.0|abc|/rn/2.0" gives version
     * "2.0", md5 "abc" and filePath "/rn/2.0".
     */
    private Bundle toVersionBundle(String[] versionInfo) {
        Bundle versionBundle = new Bundle();
        if(versionInfo.length >= 3) {
            versionBundle.putString("version", versionInfo[0]);
            versionBundle.putString("md5", versionInfo[1]);
            versionBundle.putString("filePath", versionInfo[2]);
        }

        return versionBundle;
    }

    /**
     * Replaces the file at path with one holding "true"; here it marks firstLoadFlag. Errors are
     * ignored.
     */
    private void writeSuccessFlag(String path) {
        File file = new File(path);
        if(file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
        }
        FileWriter fw = null;
        BufferedWriter writer = null;
        try {
            fw = new FileWriter(path, false);
            writer = new BufferedWriter(fw);
            writer.write("true");
            writer.flush();
            writer.close();
            fw.close();
        } catch (Exception ex) {
            try {
                writer.close();
                fw.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The faulty and rollback version details and isRollback are recorded even when no bundle
     * switch happens. If the rollback record has no path, or its directory or bundle file is
     * missing, jsBundlePath stays null and the mainModuleName fallback is used.
     */
    private void applyRollback(String path, String[] rollVInfo, String[] newVInfo) {
        String rollVersionPath = rollVInfo.length >= 3 ?rollVInfo[2]:"";
        //rollVersionPath不为空字符串且指定目录存在才使用该回滚文件
        launchOptions.putBundle("faultVersionInfo", toVersionBundle(newVInfo));
        launchOptions.putBundle("currentVersionInfo", toVersionBundle(rollVInfo));
        launchOptions.putBoolean("isRollback", true);
        String bundleFileName = path+"/index.android.jsbundle";
        if(!rollVersionPath.equals("") && (new File(path)).isDirectory() && (new File(bundleFileName)).exists()) {
            jsBundlePath = path + "/index.android.jsbundle";
        }
    }

    /**
     * Only a first line of exactly "true" counts; a missing file reads as "" and gives false.
     */
    private boolean isFlagSet(String path) {
        boolean result = false;

        String content = readFirstLine(path);

        if(content.equals("true")) {
            result = true;
        }

        return result;
    }

    /**
     * Returns "" for a missing, empty or unreadable file, never null.
     */
    private String readFirstLine(String path) {
        String content = "";

        File file = new File(path);

        if(file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                try {
                    String line = br.readLine();
                    if(line != null) {
                        content = line;
                    }
                } catch (Exception e) {

                }
                fr.close();
                br.close();
            } catch (Exception ex) {}
        }

        return content;
    }

    private void startReact() {
        String fileDirPath = context.getFilesDir().getAbsolutePath();

        String newVInfoStr = readFirstLine(fileDirPath + "/RNCfg/newV");
        String rollVInfoStr = readFirstLine(fileDirPath + "/RNCfg/rollV");

        // The "|" is escaped because split takes a regex; an empty string splits to one empty
        // field, so a missing record leaves the path "".
        String[] newVInfo = newVInfoStr.split("\\|");
        String[] rollVInfo = rollVInfoStr.split("\\|");

        String newVersionPath = "";
        String rollVersionPath = "";

        if(newVInfo.length >= 3) {
            newVersionPath =  newVInfo[2];
        }

        if(rollVInfo.length >= 3) {
            rollVersionPath = rollVInfo[2];
        }

        // Plain concatenation: a files directory ending in "/files" and the path "/rn/v2" give
        // ".../files/rn/v2".
        String pathNewV = fileDirPath + newVersionPath;
        String pathRollV = fileDirPath + rollVersionPath;

        String firstLoadFlag = pathNewV + "/firstLoadFlag";
        String firstLoadSuccessFlag = pathNewV + "/firstLoadSuccessFlag";

        // With no newV record, nothing is set and the default bundle runs; a record that names a
        // missing directory triggers a rollback.
        if(newVersionPath.equals("") || !(new File(pathNewV)).isDirectory()) {
            if(!newVersionPath.equals("")) {
                applyRollback(pathRollV, rollVInfo, newVInfo);
            }
        } else {
            // The flag is written before the bundle runs, so if this run never calls markSuccess,
            // the next start finds firstLoadFlag set without a success flag and rolls back.
            if(!(new File(firstLoadFlag)).exists() || !isFlagSet(firstLoadFlag)) {
                writeSuccessFlag(firstLoadFlag);
                launchOptions.putBoolean("isFirstTime", true);
                launchOptions.putBundle("currentVersionInfo", toVersionBundle(newVInfo));
                jsBundlePath = pathNewV+"/index.android.jsbundle";
            } else {
                if((new File(firstLoadSuccessFlag)).exists() && isFlagSet(firstLoadSuccessFlag)) {
                    jsBundlePath = pathNewV+"/index.android.jsbundle";
                    launchOptions.putBundle("currentVersionInfo", toVersionBundle(newVInfo));
                } else {
                    applyRollback(pathRollV, rollVInfo, newVInfo);
                }
            }
        }

        rootView = new ReactRootView(context);

        // Developer support is off, and exceptions from native module calls are only printed.
        ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
            .setApplication(((Activity)context).getApplication())
            .setUseDeveloperSupport(false)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                @Override
                public void handleException(Exception e) {
                    e.printStackTrace();
                }
            })
            .addPackage(new MainReactPackage())
            .addPackage(new OblatixRNPackage(context, pathNewV))
            .addPackage(new RNFSPackage())
            .addPackage(new RNZipArchivePackage())
            .addPackage(new ReactVideoPackage());

        if (jsBundlePath != null) {
            builder.setJSBundleFile(jsBundlePath);
        } else {
            if (mainModuleName.indexOf("assets://") != 0) {
                builder.setJSMainModuleName(mainModuleName);
            } else {
                builder.setJSBundleFile(mainModuleName);
            }
        }

        instanceManager = builder.build();

        final AdLayoutConfig mAdLayoutConfig = AdLayoutConfig.getInstance();
        final VideoGoNetSDK mVideoGoNetSDK = VideoGoNetSDK.getInstance();
        final ClientInfo mClientInfo = ClientInfo.getInstance();

        Bundle initBundle = new Bundle();
        initBundle.putString("host", mAdLayoutConfig.getServerUrl());
        initBundle.putString("sessionId", mVideoGoNetSDK.getSessionId());
        initBundle.putString("userName", mAdLayoutConfig.getUserId());
        initBundle.putString("clientType", String.valueOf(12));
        initBundle.putString("clientVersion", Utils.getVersionName(context));
        initBundle.putString("netType", mClientInfo.getNetType());

        // Added after the session keys, so any launchOptions entry with the same key replaces
        // them.
        initBundle.putAll(launchOptions);

        rootView.startReactApplication(instanceManager, "OblatixRN", initBundle);
    }

    public ReactRootView getRootView() {
        return rootView;
    }

    public ReactInstanceManager getInstanceManager() {
        return instanceManager;
    }
}
