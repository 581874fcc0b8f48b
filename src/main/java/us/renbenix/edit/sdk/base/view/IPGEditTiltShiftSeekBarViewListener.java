/*
 * Events of the tilt-shift bar: its buttons, plus each change and release tagged by seekType.
 */
package us.renbenix.edit.sdk.base.view;

public interface IPGEditTiltShiftSeekBarViewListener {
    void onCancelBtnClick();

    void onConfirmBtnClick();

    void onEffectBackClick();

    void onSeekValueChanged(String seekType, int seekValue);

    void onSeekStopped(String seekType, int seekValue);
}
