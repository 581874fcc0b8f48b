/*
 * Runnable that reports an init result to the task's listener; a false result is not delivered
 * here.
 */
package us.renbenix.bigdata.webapi.init;

class InitResultTask implements Runnable {

    final InitTask task;
    final boolean success;

    InitResultTask(InitTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if(success){
            task.listener.onSuccess(success);
        }
    }
}
