package us.renbenix.edit.sdk.base;

import android.app.ProgressDialog;

import us.renbenix.edit.sdk.core.TaskListener;

/**
 * Shows a progress dialog over the calling activity while the effects install, then starts the
 * edit of the photo startEdit was given, with or without the effects.
 */
class EffectInstallCallback implements TaskListener {
    private final PGEditSDK sdk;

    EffectInstallCallback(PGEditSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onStart() {
        if (sdk.mActivity != null && !sdk.mActivity.isFinishing()) {
            sdk.mProgressDialog = ProgressDialog.show(sdk.mActivity, null, null, true, false);
        }
    }

    @Override
    public void onResult(int code) {
        if (sdk.mProgressDialog != null) {
            sdk.mProgressDialog.dismiss();
            sdk.mProgressDialog = null;
        }
        if (sdk.mActivity != null) {
            sdk.startEditInternal(sdk.mActivity, sdk.mClazz, sdk.mFilePath);
        }
    }
}
