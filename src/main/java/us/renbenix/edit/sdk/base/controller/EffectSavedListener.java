package us.renbenix.edit.sdk.base.controller;

/**
 * After a menu's change is saved as a new step: the step buttons follow the history.
 */
class EffectSavedListener implements EditCompleteListener {
    final PGEditController controller;

    EffectSavedListener(PGEditController controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete() {
        controller.refreshStep();
    }
}
