package us.renbenix.edit.sdk.base;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the photo to edit (params[0]) into the SDK's cache (params[1], with the photo's
 * extension), so the edit never touches the original, then opens the edit screen on the copy;
 * on failure the edit screen is not opened.
 */
class CopyFileTask extends AsyncTask<String, Void, String> {
    private final PGEditSDK sdk;

    CopyFileTask(PGEditSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    protected String doInBackground(String... params) {
        String src = params[0];
        if (src == null || !new File(src).isFile()) {
            return null;
        }
        int dot = src.lastIndexOf('.');
        String dst = params[1] + (dot > src.lastIndexOf(File.separatorChar) ? src.substring(dot) : "");
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return dst;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String copied) {
        sdk.jumpToEditActivity(copied);
    }
}
