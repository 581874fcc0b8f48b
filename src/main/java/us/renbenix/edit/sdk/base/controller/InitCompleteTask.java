/*
 * Releases the SDK once the renderer initialization check has run.
 */
package us.renbenix.edit.sdk.base.controller;

class InitCompleteTask implements Runnable {
    final InitRendererMethod owner;

    InitCompleteTask(InitRendererMethod owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.initializer.destroySdk();
    }
}
