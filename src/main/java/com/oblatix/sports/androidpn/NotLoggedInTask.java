package com.oblatix.sports.androidpn;

import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.Logger;

/**
 * Run when the push log-in finds no logged-in account: push needs one, so the push service
 * stops until the next log-in starts it again.
 */
public class NotLoggedInTask implements Runnable {

    private static final String TAG = Logger.tagFor(NotLoggedInTask.class);

    private final Runnable loginTask;

    public NotLoggedInTask(Runnable loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        Logger.info(TAG, "not logged in, push stops: " + loginTask);
        NotificationService.stop(DomorApplication.getInstance());
    }
}
