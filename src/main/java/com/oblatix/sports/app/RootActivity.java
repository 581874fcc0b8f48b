/*
 * Base activity that gives each screen a loading dialog, a WeakActivityHandler, a task executor
 * and the application instance, and subscribes the activity to the default EventBus for its
 * lifetime. onCreate builds the dialog and executor and registers with EventBus. onDestroy
 * unregisters, dismisses the dialog and cancels the executor's tasks, so subclasses must call
 * through to both methods. Login-state events are forwarded to the overridable
 * onLoginStateChanged, and token-invalid events open LoginActivity.
 */
package com.oblatix.sports.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.oblatix.sports.app.login.LoginActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WeakActivityHandler;
import com.oblatix.sports.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.videogo.restful.exception.VideoGoNetSDKException;

import de.greenrobot.event.EventBus;

public class RootActivity extends FragmentActivity {

    public ActivityTaskExecutor      lifecycleHelper;

    public LoadingDialog             loadingDialog;

    public WeakActivityHandler       uiHandler;
    protected DomorApplication       app = null;

    public RootActivity() {
        // Created in the constructor, so it exists even before onCreate runs.
        this.uiHandler = new WeakActivityHandler(this);
    }

    public void showLoadingDialog(final String message) {
        // The isFinishing check keeps the dialog from appearing on a window that is going away.
        // Before onCreate creates the dialog, the call does nothing.
        if (!this.isFinishing()) {
            if (this.loadingDialog != null) {
                this.loadingDialog.setMessage(message);
                this.loadingDialog.show();
            }
        }
    }

    /**
     * Empty hook; subclasses override it to react to the logged-in flag that onEvent reads from
     * Util.
     */
    public void onLoginStateChanged(final boolean logined) {
    }

    public void dismissLoadingDialog() {
        Logger.info(RootActivity.class.getSimpleName(), "dismissLoadingDialog  activity isFinishing = " + this.isFinishing());
        if (!this.isFinishing()) {
            if ((this.loadingDialog != null) && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
    }

    public void showBlankLoadingDialog() {
        if (!this.isFinishing()) {
            if (this.loadingDialog != null) {
                this.loadingDialog.setMessage("");
                this.loadingDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadingDialog = new LoadingDialog(this);
        this.app = DomorApplication.getInstance();

        this.lifecycleHelper = new ActivityTaskExecutor(this);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching the activity while it tears down.
        EventBus.getDefault().unregister(this);
        if ((this.loadingDialog != null) && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        super.onDestroy();
        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.cancelAll();
        }
    }

    /**
     * Both state callbacks are empty and skip super, so the framework neither saves nor restores
     * view or fragment state for these activities.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle outState)
    {
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.b(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
    }

    public void onEvent(RootActivity.LoginStateChangedEvent event) {
        // The event carries no fields, so the login state is re-read from Util each time.
        onLoginStateChanged(Util.isLoggedIn());
    }

    public void onEvent(TokenInValidEvent event){
        startActivity(new Intent(this, LoginActivity.class));
        // Cancelling delivery stops the event from reaching later subscribers, so only one of
        // several registered activities starts LoginActivity. EventBus permits this only in the
        // posting thread mode.
        EventBus.getDefault().cancelEventDelivery(event);
    }

    // 登录状态变化
    public static class LoginStateChangedEvent {
    }

    // token失效 跳转到登录Activity 重新登录。
    public static class TokenInValidEvent {
    }

    /**
     * Wraps a VideoGoNetSDKException so it can be passed around as a single object.
     */
    public static class ErrorHolder {
        public VideoGoNetSDKException exception;

        public ErrorHolder(final VideoGoNetSDKException exception) {
            this.exception = exception;
        }
    }

}
