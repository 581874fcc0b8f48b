/*
 * Despite its name, calls EftResourceManager.uninstallAll on a background thread and reports to an
 * optional TaskListener. onStart fires first, then onResult gets 0 if uninstallAll returned true
 * and 1 otherwise. Unlike EffectInstallTask, it never changes the installed flag in EditSdkPrefs.
 */
package us.renbenix.edit.sdk.core;

import android.os.AsyncTask;

import us.renbenix.edit.sdk.core.resource.EftResourceManager;

final class InstallCheckTask extends AsyncTask<Void, Void, Boolean> {

    final TaskListener listener;

    InstallCheckTask(TaskListener taskListener) {
        this.listener = taskListener;
    }

    protected final Boolean checkInstalled(Void... params) {
        return EftResourceManager.getInstance().uninstallAll();
    }

    protected final void notifyResult(Boolean result) {
        super.onPostExecute(result);
        // The Boolean from uninstallAll is unboxed here.
        if (result) {
            if (this.listener != null) {
                this.listener.onResult(0);
            }
        } else {
            if (this.listener != null) {
                this.listener.onResult(1);
            }
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params){
        return checkInstalled(params);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) {
            this.listener.onStart();
        }
    }
}
