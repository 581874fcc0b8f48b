/*
 * Runs one log upload on the IntentService worker thread, using the BDLocalInfo serialized in the
 * intent's bd_local_info extra.
 */
package us.renbenix.bigdata;

import android.app.IntentService;
import android.content.Intent;

import us.renbenix.bigdata.listener.BDSimpleListener;
import us.renbenix.bigdata.webapi.upload.BDUploadTask;
import us.renbenix.bigdata.webapi.upload.BDUploader;

/**
 * 退出时上传日志，只用 intent 带来的 bd_local_info
 */
public class BDUpService extends IntentService {

    public BDUpService() {
        super("BDUpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BDLocalInfo localInfo = intent != null ? (BDLocalInfo) intent.getSerializableExtra("bd_local_info") : null;
        String url = localInfo != null ? localInfo.buildSignedUrl(this) : null;
        // No intent, no extra, or no server URL (property unset) ends the service without
        // uploading.
        if (url == null) {
            return;
        }
        // run is called directly, because onHandleIntent already runs off the main thread.
        new BDUploadTask(new BDUploader(), url, this, null, new BDSimpleListener()).run();
    }
}
