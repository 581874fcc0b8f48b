package us.renbenix.edit.sdk.base.controller;

class MenuApplyRunnable implements Runnable {
    final MenuRendererAction task;

    MenuApplyRunnable(MenuRendererAction task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Delegates using the task's controller, manager and state.
        this.task.controller.processMakePhoto(this.task.manager, this.task.state);
    }
}
