/*
 * Base class for gallery pages whose host is both a PageHost and an Activity; the host is cast to
 * Activity wherever views, dialogs or receivers are needed. init stores the host and page data,
 * binds the shared top and bottom bar views from the activity layout, then calls the subclass
 * hooks setupInfoButton and setupShareButton. onStart replays any restored result through
 * onActivityResult, registers a battery receiver when flags has either low bit set, then calls
 * onResume; onPause unregisters the receiver under the same test. Share and video-edit actions
 * first check DeviceUtils.isOnDeviceNetwork, and deletion goes through a confirmation dialog
 * before reaching the subclass's deleteItem.
 */
package com.oblatix.gallery.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.sharesdk.R;
import com.oblatix.gallery.data.ImageSource;
import com.oblatix.gallery.data.LocalMediaSource;
import com.oblatix.gallery.ui.GLView;
import com.oblatix.sports.common.ConfirmInfoDialogUtil;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.social.eventbus.base.TextEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DialogClickEventListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Subclasses supply deletion, edit, bottom-bar and button setup; init must run before onCreate or
 * onStart, because the bar fields stay null until it binds them.
 */
public abstract class BasePage {
    protected PageHost host;
    protected Bundle pageData;
    protected int flags;
    /**
     * setResult writes into result only when it is non-null; restoredResult is handed to
     * onActivityResult at most once, by onStart.
     */
    protected PendingResult result, restoredResult;
    protected RelativeLayout topBar;
    protected TextView titleView;
    protected RelativeLayout bottomBar;
    protected ImageView backButton;
    protected ImageView bottomLeftButton = null;
    protected ImageView bottomRightButton = null;
    protected ImageView infoButton;
    protected TextView bottomMiddleText = null;
    protected TextView selectText = null;
    protected View emptyAlbumView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    // state management
    private boolean paused = false;
    /**
     * Last plug state seen by the receiver; it starts false, so the first broadcast that reports a
     * power source counts as a change.
     */
    private boolean charging = false;
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // EXTRA_PLUGGED is 0 when running on battery and nonzero for any power source; the
                // default of 0 treats a missing extra as unplugged.
                boolean newStatus = intent.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED, 0) != 0;
                // The battery broadcast also arrives on level changes, so the window attributes
                // are rewritten only when the plug state actually flips.
                if (newStatus != charging) {
                    charging = newStatus;
                    final Window win = ((Activity) host).getWindow();
                    WindowManager.LayoutParams params = win.getAttributes();
                    // The attributes are edited on a local object and take effect only after
                    // setAttributes writes them back.
                    applyWindowFlags(params);
                    win.setAttributes(params);
                }
            }
        }
    };

    protected BasePage() {
    }

    public abstract void deleteItem(Object item);

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Silently does nothing when no pending result is attached, so callers need not check for one.
     */
    protected void setResult(int resultCode, Intent resultData) {
        if (result == null) {
            return;
        }

        result.resultCode = resultCode;
        result.data = resultData;
    }

    protected void onConfigurationChanged(Configuration newConfiguration) {
    }

    protected void onRestore(Bundle savedState) {
    }

    protected void attachToHost() {
        // Asks the state manager to finish this page; subclasses override this to clean up first
        // and then call super.
        host.getStateManager().finishState(this);
    }

    protected void onCreate(Bundle data, Bundle restoreState) {
    }

    protected void onPause() {
        // Uses the same test as onStart, so the receiver is unregistered only if it was
        // registered; flags must not change between the two calls, or unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if ((flags & 3) != 0) {
            ((Activity) host).unregisterReceiver(batteryReceiver);
        }
    }

    protected void onResume() {
    }

    protected void onStop() {
        // Also hides the empty-album view, which needs init to have bound it first.
        paused = true;
        setEmptyAlbumVisible(false);
    }

    protected boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    // 0x80081: keep the screen on and show over the lock screen while charging
    void applyWindowFlags(WindowManager.LayoutParams params) {
        // The bits are set only while charging and only when flags has a low bit set; otherwise
        // they are cleared, so unplugging removes them. For example, with flags = 1 and charging
        // true they are added; with charging false they are masked off.
        params.flags = charging && (flags & 3) != 0 ? params.flags | 0x80081
                : params.flags & ~0x80081;
    }

    void onStart() {
        // The buttons are set up again on every start, because a subclass's onStop may hide them.
        paused = false;
        Activity activity = (Activity) host;
        setupInfoButton();
        setupShareButton();
        if (restoredResult != null) {
            PendingResult restored = restoredResult;
            // The field is cleared before dispatch, so the restored result is delivered exactly
            // once.
            restoredResult = null;
            onActivityResult(restored.requestCode, restored.resultCode,
                    restored.data);
        }
        if ((flags & 3) != 0) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state right
            // away and the window flags update on start.
            activity.registerReceiver(batteryReceiver, filter);
        }
        onResume();
    }

    protected void setEmptyAlbumVisible(boolean visible) {
        // Requires init to have bound emptyAlbumView.
        emptyAlbumView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    boolean isStopped() {
        return paused;
    }

    /**
     * Views are looked up in the activity's current content view, so any id missing from that
     * layout leaves its field null; ids come from two different R classes.
     */
    void init(PageHost host, Bundle data) {
        this.host = host;
        this.pageData = data;

        Activity activity = (Activity) host;
        topBar = (RelativeLayout) activity.findViewById(R.id.topbar);
        bottomBar = (RelativeLayout) activity.findViewById(com.oblatix.sports.R.id.bottombar);
        bottomLeftButton = (ImageView) activity.findViewById(com.oblatix.sports.R.id.btn_bottom_left);
        bottomRightButton = (ImageView) activity.findViewById(com.oblatix.sports.R.id.btn_bottom_right);
        bottomMiddleText = (TextView) activity.findViewById(com.oblatix.sports.R.id.btn_bottom_middle);
        selectText = (TextView) activity.findViewById(com.oblatix.sports.R.id.text_select);
        infoButton = (ImageView) activity.findViewById(com.oblatix.sports.R.id.media_info_btn);
        titleView = (TextView) activity.findViewById(com.oblatix.sports.R.id.text_title);
        backButton = (ImageView) activity.findViewById(R.id.image_back);

        emptyAlbumView = activity.findViewById(com.oblatix.sports.R.id.empty_album);

        setupInfoButton();
        setupShareButton();
    }

    public abstract void onEditClick();

    public abstract void onDeleteClick();

    public abstract void showBottomBar();
    public abstract void setupInfoButton();
    public abstract void setupShareButton();

    /**
     * On the device network, only a confirm dialog is shown; otherwise the file path is posted as
     * a TextEvent on the default EventBus for whichever subscriber handles sharing.
     */
    public void sharePhoto(ImageSource item) {
        if (DeviceUtils.isOnDeviceNetwork()) {
            ConfirmInfoDialogUtil.showShareWifiConfirm((Activity) host);
        } else {
            EventBus.getDefault().post(new TextEvent(item.filePath));
        }
    }

    /**
     * Mirrors sharePhoto: on the device network it shows a publish confirm and stops; otherwise it
     * calls openVideoClip, which subclasses override.
     */
    public void editVideo(LocalMediaSource item) {
        if (DeviceUtils.isOnDeviceNetwork()) {
            ConfirmInfoDialogUtil
                    .showPublishWifiConfirm((Activity) host);
            return;
        }
        openVideoClip(item, ((Activity) host));
    }

    /**
     * Does nothing here; subclasses override it to start clip editing.
     */
    public void openVideoClip(LocalMediaSource item, Activity activity) {

    }

    protected void setContentPane2(GLView view) {
        // Replaces the host's content pane with this page's GL view.
        host.getContentPane().setContentPane(view);
    }

    protected void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds a request code, result code and data intent until they are delivered.
     */
    protected static class PendingResult {
        public int requestCode;
        public int resultCode;
        public Intent data;
    }

    /**
     * 弹出确认删除对话框
     */
    protected void confirmDelete(final Object item) {
        // A null item shows no dialog at all.
        if (item == null) {
            return;
        }

        String msg = host.getContext().getString(com.oblatix.sports.R.string.delete_the_file);
        // A raw ArrayList selects the multi-file message with its size; for example, a list of 3
        // formats delete_the_multi_file with 3. Any other object gets the single-file text.
        if (item instanceof ArrayList) {
            @SuppressWarnings("rawtypes")
            int num = ((ArrayList) item).size();
            msg = String.format(host.getContext().getString(
                    com.oblatix.sports.R.string.delete_the_multi_file), num);
        }

        ConfirmDialog dialog = new ConfirmDialog((Activity) host);
        dialog.setTitle(msg);
        dialog.setLeftButtonText(R.string.cancel);
        dialog.setRightButtonText(com.oblatix.sports.R.string.ok);
        // Deletion runs from onNegativeClick; onPositiveClick only defers to the base listener.
        dialog.setClickListener(new DialogClickEventListener() {
            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
            }

            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                deleteItem(item);
            }
        });
        dialog.show();

    }

}
