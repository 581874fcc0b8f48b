package us.renbenix.edit.sdk.base.controller;

class MenuApplyRunnable implements Runnable {
    final MenuRendererAction task;

    MenuApplyRunnable(MenuRendererAction task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Delegates using the task's controller, manager and state.
        PGEditBaseMenuController.access$4300(this.task.controller, this.task.manager, this.task.state);
    }
}
