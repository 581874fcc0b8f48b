package us.renbenix.edit.sdk.core;

/**
 * Told when an edit job of PGEditCoreAPI ends: code 0 on success, else -1, with the job's result
 * (a Bitmap or the path of the written file) or null.
 */
public interface IPGEditCallback {
    void onEditFinish(int code, Object result);
}
