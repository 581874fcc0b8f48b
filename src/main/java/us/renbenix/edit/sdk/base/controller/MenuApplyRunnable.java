package us.renbenix.edit.sdk.base.controller;

class MenuApplyRunnable implements Runnable {
    final MenuRendererAction task;

    MenuApplyRunnable(MenuRendererAction task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Delegates using the task's controller, history and listener.
        this.task.controller.processMakePhoto(this.task.history, this.task.listener);
    }
}
