/*
 * After a render, copies the rendered file to the requested result path for the target. It then
 * tells the optional callback, passing the result path rather than the rendered one, and finally
 * deletes the temporary file.
 */
package us.renbenix.edit.sdk.core;

import java.io.File;

import us.renbenix.edit.sdk.core.strategy.RenderCallback;
import us.renbenix.edit.sdk.core.utils.FileSaver;

class EffectSaveCallback implements RenderCallback {

    final PGEditCoreAPI api;
    final Object target;
    final String resultPath;
    final IPGEditCallback callback;
    final String tempPath;

    EffectSaveCallback(PGEditCoreAPI core, Object target, String path,
                       IPGEditCallback callback, String tmpPath) {
        this.api = core;
        this.target = target;
        this.resultPath = path;
        this.callback = callback;
        this.tempPath = tmpPath;
    }

    @Override
    public void onResult(int result, Object data) {
        // data must be a String path, or the cast throws ClassCastException.
        String path = (String) data;
        FileSaver.save(this.target, this.resultPath, path);

        if (this.callback != null)
            this.callback.onEditFinish(result, this.resultPath);

        // The temp file is deleted only after the callback returns, so the callback can still read
        // it.
        File tmpFile = new File(this.tempPath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }
}
