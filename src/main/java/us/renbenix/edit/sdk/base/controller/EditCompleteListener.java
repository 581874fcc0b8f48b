/*
 * Callback fired once an edit has finished applying.
 */
package us.renbenix.edit.sdk.base.controller;

public interface EditCompleteListener {
	void onComplete();
}
