/*
 * Lets install tasks report start, then result code 0 for success or 1 for failure.
 */
package us.renbenix.edit.sdk.core;

public interface TaskListener {

    void onStart();

    void onResult(int code);
}
