/*
 * A seek bar listener that also hears the random-angle button.
 */
package us.renbenix.edit.sdk.base.view;

public interface IPGEditRandomSeekBarViewListener extends IPGEditSeekBarViewListener {
    void onRandomBtnClick();
}
