package us.renbenix.edit.sdk.base.view;

/**
 * Told when the edit screen's menu animations end.
 */
public interface IPGEditViewMenuListener {
    void onChangeSecondBottomLayoutWithAnimationFinish();

    void onResetSecondBottomLayoutWithAnimationFinish();

    void onShowSecondAnimationEnd();

    void onHideBottomSecondMenuWithAnimationFinish();

    /** The back button of the second-level menu. */
    void onEffectBackClick();
}
