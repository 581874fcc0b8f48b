/*
 * Performs the manager's setup off the caller's thread. It publishes the BDLocalInfo into the
 * manager's static field, creates the uploader, initializer and type helper, registers
 * LogFlushListener with BDLogManager, and replaces the executor with a new cached pool. Only then
 * does it call startUploadCycle, whose requests read those helpers.
 */
package us.renbenix.bigdata;

import android.content.Context;

import java.util.concurrent.Executors;

import org.json.JSONObject;

import us.renbenix.bigdata.log.BDLogManager;
import us.renbenix.bigdata.webapi.init.BDInitializer;
import us.renbenix.bigdata.webapi.type.BDModer;
import us.renbenix.bigdata.webapi.upload.BDUploader;

class InitRunnable implements Runnable {

    final BigDataManager manager;
    final BDLocalInfo localInfo;
    final Context context;
    final JSONObject jsonObject;

    InitRunnable(BigDataManager manager, BDLocalInfo localInfo, Context context, JSONObject jsonObject) {
        this.manager = manager;
        this.localInfo = localInfo;
        this.context = context;
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        BigDataManager.localInfo = localInfo;
        manager.uploader = new BDUploader();
        manager.initializer = new BDInitializer();
        manager.moder = new BDModer();
        BDLogManager.getInstance().setUploadListener(new LogFlushListener(this));
        manager.handleConfig(context, jsonObject);
        manager.executor = Executors.newCachedThreadPool();

        manager.startUploadCycle(context);
    }
}
