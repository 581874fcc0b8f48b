package us.renbenix.edit.sdk.base.view;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the edit screen tells its controller: the buttons of the top bar and the quit dialog, and
 * the GL view coming up.
 */
public interface IPGEditViewListener {
    void onBackClick();

    void onBannerClick();

    void onLastStepClick();

    void onNextStepClick();

    void onQuitClick();

    void onQuitDialogConfirm();

    void onSaveEffectClick();

    void onSavePhotoClick();

    void onGLCreated(GL10 gl);
}
