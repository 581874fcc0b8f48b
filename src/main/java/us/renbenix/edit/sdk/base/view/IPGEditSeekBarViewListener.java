package us.renbenix.edit.sdk.base.view;

public interface IPGEditSeekBarViewListener {
    void onCancelBtnClick();

    void onConfirmBtnClick();

    void onEffectBackClick();

    /** value on the bar, and the step one shown unit stands for. */
    void onSeekValueChanged(float value, float step);
}
