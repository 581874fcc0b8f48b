/*
 * Uploads the cached firmware file to a camera over FTP, has the camera check it, and shows the
 * outcome with progress text, a dialog or a chain of animations. onCreate finds the views and
 * calls prepareUploadViews to set file and param. If the file exists, it starts the upload: at
 * once on the camera's access point, or after a 1537 request succeeds on the LAN. When the upload
 * succeeds, startFirmwareCheck sends request 1538 on the LAN, or command 8 through requestAndWait
 * on the access point, and the reply for 8 arrives in onDeviceEvent. Success runs
 * showUploadSuccess; any failure shows a dialog that leads back to MainActivity. mIsCancelled and
 * mIsSuccess carry the user's cancel and the result into the callbacks and the back button.
 */
package com.oblatix.sports.device.upgrade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.FTPOption;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.BaseActivity;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.device.data.ResponseListener;
import com.oblatix.sports.device.data.UpgradeStateEvent;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.device.utils.RequestAsyncTask;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

public class DeviceFirmWareUpLoadActivity extends BaseActivity implements View.OnClickListener {
    private TextView upgradeCameraText;
    private Button cancelButton;
    private Button knowButton;
    private TextView progressText;

    private TextView cameraUpdateTip;

    /**
     * Created while the activity is constructed, so its delayed runnables run on the UI thread and
     * may touch views.
     */
    private Handler animationHandler = new Handler();

    private ImageView loadingImage;
    private ImageView uploadToCameraImage;
    private LinearLayout uploadLayout;
    private View cameraLayout;

    private FTPOption ftpOption;
    private File file;
    /**
     * Holds the firmware file name from the cached upgrade info; the UI-thread callbacks pass it
     * to startFirmwareCheck.
     */
    private volatile String param;
    /**
     * Set by cancelUpload; it suppresses the failure dialog for an FTP tail status and ends the
     * LAN start-up request without uploading.
     */
    private boolean mIsCancelled;
    /**
     * Decides the back button: before success it asks whether to cancel, after success it returns
     * to the main screen.
     */
    private boolean mIsSuccess;
    private Animation slideInAnimation;

    /**
     * Moves the view vertically from the from y to the to y over 500 ms. When the move ends it
     * hides the view and shows the camera layout with the spinning loader. Two seconds later it
     * swaps that layout for the tip, which slides in and in turn starts the know-button chain set
     * up in prepareUploadViews.
     */
    private void slideOutView(final View view, float from, float to) {
        final Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, from, to);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                loadingImage.startAnimation(rotateAnim);

                animationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraLayout.setVisibility(View.GONE);
                        cameraUpdateTip.setVisibility(View.VISIBLE);
                        cameraUpdateTip.startAnimation(slideInAnimation);
                    }
                }, 2 * 1000);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }

    private void startUpload() {
        this.ftpOption = FTPOption.getInstance();
        if (this.ftpOption != null) {
            if (DeviceUtils.isOnDeviceAp()) {
                // The oblatix.camera.host system property overrides the default address; when the
                // phone is on neither network, the host is left as FTPOption had it.
                this.ftpOption.setHost(System.getProperty("oblatix.camera.host", "192.168.42.1"));
            } else if (DeviceUtils.isOnDeviceLan()) {
                this.ftpOption.setHost(System.getProperty("oblatix.camera.host", "10.15.12.1"));
            }
            // uploadFile is called off the UI thread, and each status callback is posted back with
            // runOnUiThread because it changes views or opens dialogs.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ftpOption.uploadFile(file, 0L,
                            new FTPOption.UploadCallback() {

                                @Override
                                public void onStatusChanged(final String status,
                                                     final long progress, final File f) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (status == "ftp upload success") {

                                                // Dividing the file length by itself gives 100 for
                                                // any non-empty file, so success always shows 100%
                                                // before the camera-side check starts.
                                                progressText.setText(String.valueOf((f.length() * 100L / f.length())) + "%");
                                                startFirmwareCheck(param);

                                            } else if (status == "ftp upload loading") {

                                                // The multiplication is done in long before
                                                // dividing, so fractions are not lost early; for
                                                // example 524288 bytes sent of a 2097152-byte file
                                                // gives 25%.
                                                progressText.setText(String.valueOf((progress * 100L / f.length())) + "%");

                                            } else if (status == "ftp upload tail") {
                                                // A user cancel disconnects FTP, so a tail status
                                                // that arrives after it shows no failure dialog.
                                                if (mIsCancelled) {
                                                    return;
                                                }
                                                showUploadFailDialog();
                                            }
                                        }
                                    });
                                }

                            });
                }
            }).start();
        }
    }

    /**
     * path is the firmware file name; on the LAN the camera checks it by request, on the access
     * point it is sent as command 8, and on neither network nothing happens.
     */
    private void startFirmwareCheck(String path) {

        if (DeviceUtils.isOnDeviceLan()) {

            checkFirmwareByCamera(path);

        } else if (DeviceUtils.isOnDeviceAp()) {
            sendUpgradeCommand(path);
        }
    }

    private void checkFirmwareByCamera(final String path) {


        new RequestAsyncTask(this,
                new DeviceRequest(1538, path, null, null),
                true,
                getResources().getString(R.string.check_firmware_by_camera),
                new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject data) {

                        // Success needs a non-null reply whose status is exactly "success"; a null
                        // reply or any other status falls through to the failure dialog.
                        if (data != null) {

                            String status = data.optString("status");

                            if ("success".equals(status)) {

                                mIsSuccess = true;
                                // Posts UpgradeStateEvent(true) on the default EventBus so other
                                // subscribers learn the camera accepted the firmware.
                                EventBus.getDefault().post(new UpgradeStateEvent(true));
                                showUploadSuccess();
                                return;
                            }
                        }
                        mIsSuccess = false;
                        showUploadFailDialog();
                    }
                }, 10000L).startRequest();

    }

    /**
     * This must run before the file check in onCreate. It sets file and param, which startUpload
     * and startFirmwareCheck read, and it builds slideInAnimation, which slideOutView uses.
     */
    private void prepareUploadViews() {

        // file points at the same cache path the download service writes, so onCreate's existence
        // check decides whether there is anything to upload.
        param = DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().fileName;
        file = new File(MediaCache.firmwareCacheDir);

        String number = "1234567890";
        String upgradeTip = getResources().getString(R.string.camera_upload_tip);
        int startIndex = upgradeTip.indexOf(number);
        SpannableString styledText = new SpannableString(upgradeTip);
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(getResources().getColor(R.color.font_dark_color1));
        // The whole tip is first coloured dark, then the first occurrence of the digit run in
        // number is recoloured by the second span.
        styledText.setSpan(orangeSpan, 0, upgradeTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_color_select1));
        styledText.setSpan(blueSpan, startIndex, startIndex + number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        cameraUpdateTip.setText(styledText);

        // One animation object serves both the tip and the know button. When the tip's slide ends,
        // the button is still hidden, so it is shown 500 ms later with the same animation. When
        // the button's slide ends, the button is visible, so the chain stops after one round.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (knowButton.getVisibility() != View.VISIBLE) {

                    animationHandler.postDelayed(new Runnable() {
                        public void run() {
                            knowButton.setVisibility(View.VISIBLE);
                            knowButton.startAnimation(slideInAnimation);
                        }
                    }, 500);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * The upgrade command runs on the thread-pool executor behind a loader. requestAndWait blocks
     * until onDeviceEvent signals the reply for message 8, and onDeviceEvent decides between
     * success and failure.
     */
    private void sendUpgradeCommand(final String camPackage) {

        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                LoaderProgressDialog.showLoader(DeviceFirmWareUpLoadActivity.this, getResources().getString(R.string.check_firmware_by_camera), false, false, null);
            }

            @Override
            protected Integer doInBackground(Void... params) {

                int result = requestAndWait(8, camPackage, null);

                if (result < 0)
                    return result;
                else {
                    return result;
                }
            }

            @Override
            protected void onPostExecute(Integer v) {
                LoaderProgressDialog.dismissLoader(DeviceFirmWareUpLoadActivity.this);
                // Only a negative result is handled here; a non-negative one leaves the outcome to
                // onDeviceEvent.
                if (v < 0) {
                    mIsSuccess = false;
                    showUploadFailDialog();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void findViews() {

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        progressText = (TextView) findViewById(R.id.text_progress);
        cancelButton.setOnClickListener(this);
        uploadLayout = (LinearLayout) findViewById(R.id.upload_layout);
        cameraLayout = findViewById(R.id.camer_layout);
        loadingImage = (ImageView) findViewById(R.id.btn_loading);
        upgradeCameraText = (TextView) findViewById(R.id.text_upgrade_camera);
        uploadToCameraImage = (ImageView) findViewById(R.id.upload_to_camera_img);
        cameraUpdateTip = (TextView) findViewById(R.id.camera_update_tip);
        knowButton = (Button) findViewById(R.id.btn_i_know);
        knowButton.setOnClickListener(this);

    }

    private void cancelUpload() {
        // The flag is set before disconnecting, so the tail status that may follow is ignored
        // instead of showing the failure dialog.
        mIsCancelled = true;
        if (ftpOption != null) {
            ftpOption.disconnect();
        }
        this.finish();
    }

    private void showCancelDialog() {
        ConfirmDialog.showConfirmWithDefaults(
                this,
                getResources().getString(R.string.suer_cancel_upload_firmware),
                getResources().getString(R.string.ok),
                getResources().getString(R.string.cancel),
                false, false, null,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // A button with id 0 only dismisses the dialog; id 1 dismisses it and
                        // cancels the upload; any other id does nothing.
                        switch (v.getId()) {
                            case 0:
                                ConfirmDialog.dismissIfOwner(DeviceFirmWareUpLoadActivity.this);
                                break;
                            case 1:
                                ConfirmDialog.dismissIfOwner(DeviceFirmWareUpLoadActivity.this);
                                cancelUpload();
                                break;
                            default:
                                return;
                        }
                    }
                });
    }

    private void goToMain() {
        // back to main activity
        Intent intent = new Intent(this.getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    private void showUploadFailDialog() {
        ConfirmDialog.showConfirmWithDefaults(
                this,
                getResources().getString(
                        DeviceUtils.isStatusOff() ? R.string.camera_firmware_upload_fail
                                : R.string.camera_firmware_upload_fail_by_disconnect),
                getResources().getString(R.string.ok),
                null,
                false,
                false,
                null,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only id 1 acts: it dismisses the dialog and returns to the main screen,
                        // so a failed upload always ends this screen.
                        switch (v.getId()) {
                            case 1:
                                ConfirmDialog.dismissIfOwner(DeviceFirmWareUpLoadActivity.this);
                                goToMain();
                                break;
                            default:
                                return;
                        }
                    }
                });
    }

    private void showUploadSuccess() {
        uploadLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        uploadToCameraImage.setVisibility(View.VISIBLE);
        // The window y of the camera image and of the loader become the start and end of the
        // vertical slide in slideOutView.
        int[] location1 = new int[2];
        uploadToCameraImage.getLocationInWindow(location1);
        int y1 = location1[1];

        int[] location2 = new int[2];
        loadingImage.getLocationInWindow(location2);
        int y2 = location2[1];

        slideOutView(uploadToCameraImage, y1, y2);

    }

    @Override
    protected boolean onDeviceMessage(JSONObject msg) {
        return false;
    }

    @Override
    protected boolean onDeviceEvent(JSONObject obj, int msgId, int result) {
        // The result is stored before any check, so requestAndWait can return it; a negative
        // result only closes the loader.
        this.result = result;
        if (result < 0) {
            LoaderProgressDialog.dismissLoader(this);
            return true;
        }

        switch (msgId) {
            case 8: {
                LoaderProgressDialog.dismissLoader(this);
                // requestAndWait returns the stored result once this reply signals it.
                waitObject.signal();
                // This local param, taken from the reply, hides the field of the same name;
                // success needs it to equal "sucessfully" exactly, and anything else, including
                // empty, is a failure.
                final String param = obj.optString("param");

                // The outcome changes views, so it is applied on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!TextUtils.isEmpty(param) && param.equals("sucessfully")) {
                            mIsSuccess = true;
                            showUploadSuccess();
                        } else {
                            mIsSuccess = false;
                            showUploadFailDialog();
                        }
                    }
                });
                break;
            }

            default:
                break;
        }
        return false;
    }

    @Override
    protected boolean onStatusChanged(int status) {
        super.onStatusChanged(status);

        return false;
    }

    @Override
    public void onBackPressed() {

        if (!mIsSuccess) {
            showCancelDialog();
        } else {
            goToMain();
        }
    }

    @Override
    public void onClick(View v) {

        // The cancel button is tracked and then asks the same confirmation as the back button
        // before success.
        if (v == cancelButton) {

            HiKActionEvent.trackEvent(this, HiKActionEvent.fuUpdateCancel);
            showCancelDialog();
        } else if (v == knowButton) {
            goToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_firmware_main);
        findViews();
        prepareUploadViews();
        // With no firmware file at the cache path, the screen closes at once; with a file but on
        // neither network, nothing starts and the screen stays.
        if (file.exists() && file.isFile()) {
            // on the camera's AP upload at once, on the LAN send a request to the camera first
            if (DeviceUtils.isOnDeviceAp()) {

                startUpload();
            } else if (DeviceUtils.isOnDeviceLan()) {
                new RequestAsyncTask(this,
                        new DeviceRequest(1537, null, null, null),
                        new ResponseListener() {

                            @Override
                            public void onResponse(JSONObject data) {
                                // A null reply or a cancel made while the request was pending
                                // closes the screen instead of uploading.
                                if (data == null || mIsCancelled) {
                                    finish();
                                } else {
                                    startUpload();
                                }
                            }
                        }).startRequest();
            }

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
