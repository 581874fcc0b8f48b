/*
 * Deletes named entries under a root directory away from the main thread. clearCache packs the
 * root and the names into an Intent and starts this IntentService. onHandleIntent then runs on the
 * service's worker thread, one Intent at a time, and deletes each root/name path.
 */
package us.renbenix.edit.sdk.base;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class PGEditClearCacheService extends IntentService {

    public PGEditClearCacheService() {
        super("PGEditClearCacheService");
    }

    public static void clearCache(String rootPath, String[] clearName, Context context) {
        Intent intent = new Intent(context, PGEditClearCacheService.class);
        intent.putExtra("root_path", rootPath);
        intent.putExtra("clear_name", clearName);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String rootPath = intent.getStringExtra("root_path");
        String[] clearName = intent.getStringArrayExtra("clear_name");

        // If either extra is missing, nothing is deleted.
        if (rootPath != null) {
           File rootPathFile = new File(rootPath);
           if (clearName != null) {
               for (String name : clearName) {
                   PGEditTools.deleteFileAndFolder(rootPathFile + File.separator + name);
               }
           }
           
        }

    }

}
