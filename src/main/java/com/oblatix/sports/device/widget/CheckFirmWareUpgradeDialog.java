/*
 * Checks a camera's battery and SD card before a firmware upgrade and shows the result in a
 * DialogFragment. restartCheck resets the check rows to spinners, clears status and sends a
 * DeviceRequest; onCheckResponse parses the "param" array into CameraStatus and posts the first
 * handler step. The handler chains version, then battery after 500 ms, then SD card after 300 ms,
 * then the end step after another 300 ms. Each step starts the next row's spinner, and the battery
 * and SD card steps colour their rows from status. updateAdvice then shows either a single upgrade
 * button or recheck/cancel buttons with advice texts. status is shared between parsing and the
 * handler, and a null value means the response was null. onAttach and onDetach keep the activity
 * reference that the handler checks.
 */
package com.oblatix.sports.device.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.device.data.ResponseListener;
import com.oblatix.sports.device.upgrade.DeviceFirmWareCheckDownLoadActivity;
import com.oblatix.sports.device.utils.RequestAsyncTask;
import com.oblatix.sports.stat.HiKActionEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckFirmWareUpgradeDialog extends DialogFragment implements View.OnClickListener{
    /**
     * The dialog most recently created by showDialog.
     */
    private static CheckFirmWareUpgradeDialog instance;
    private Activity activity;
    /**
     * Starts empty and is replaced on each check; its fields stay null when the response lacks the
     * keys.
     */
    private CameraStatus status = new CameraStatus();
    private AnimationDrawable spinnerAnimation;

    private LinearLayout adviceLayout;
    private ImageView versionIcon;
    private ImageView batteryIcon;
    private ImageView sdcardIcon;
    private TextView versionText;
    private TextView batteryText;
    private TextView sdcardText;
    private TextView batteryAdvice;
    private TextView sdcardAdvice;
    private TextView titleText;

    private LinearLayout buttonLayout;
    private Button leftButton;
    private Button rightButton;
    private Button singleButton;

    private Handler handler = new Handler() {
        @Override
        public void  handleMessage (Message msg)  {
            if (activity == null) { // activity detached: drop the pending check steps
                removeMessages(MESSAGE_CHECK_VERSION);
                removeMessages(MESSAGE_CHECK_BATTERY);
                removeMessages(MESSAGE_CHECK_SDCARD);
                removeMessages(MESSAGE_CHECK_END);
                return;
            }
            switch (msg.what)  {
                case MESSAGE_CHECK_VERSION:
                    Logger.info("CheckFirmWareUpgradeDialog","MESSAGE_CHECK_VERSION");
                    handler.removeMessages(MESSAGE_CHECK_VERSION);
                    // The version step reads nothing from status; it only schedules the battery
                    // step.
                    handler.sendEmptyMessageDelayed(MESSAGE_CHECK_BATTERY,500);
                    break;

                case MESSAGE_CHECK_BATTERY:
                    Logger.info("CheckFirmWareUpgradeDialog","MESSAGE_CHECK_BATTERY");
                    handler.removeMessages(MESSAGE_CHECK_BATTERY);
                    // The battery spinner starts before the version row is marked ok.
                    startBatteryCheck();
                    versionIcon.setImageResource(R.drawable.ok);
                    handler.sendEmptyMessageDelayed(MESSAGE_CHECK_SDCARD,300);
                    break;

                case MESSAGE_CHECK_SDCARD:
                    Logger.info("CheckFirmWareUpgradeDialog","MESSAGE_CHECK_SDCARD");
                    handler.removeMessages(MESSAGE_CHECK_SDCARD);
                    startSdcardCheck();
                    // A missing, empty or null status shows an error, "normal" shows ok and "low"
                    // shows the low warning; any other value leaves the row as it is.
                    if (status == null || TextUtils.isEmpty(status.batteryState))  {
                        batteryIcon.setImageResource(R.drawable.error_03);
                        batteryText.setText(R.string.check_camera_battery_error);
                        batteryText.setTextColor(getResources().getColor(R.color.red));
                    } else if (status.batteryState.equals("normal"))  {
                        batteryIcon.setImageResource(R.drawable.ok);
                        batteryText.setText(R.string.check_camera_battery);
                        batteryText.setTextColor(getResources().getColor(R.color.black));
                    } else if (status.batteryState.equals("low")) {
                        batteryIcon.setImageResource(R.drawable.error_03);
                        batteryText.setText(R.string.camera_battery_not_enough);
                        batteryText.setTextColor(getResources().getColor(R.color.red));
                    }
                    handler.sendEmptyMessageDelayed(MESSAGE_CHECK_END,300);
                    break;

                case MESSAGE_CHECK_END:
                    Logger.info("CheckFirmWareUpgradeDialog","MESSAGE_CHECK_END");
                    handler.removeMessages(MESSAGE_CHECK_END);
                    // Only view animations are cleared here; the icon's drawable is replaced in
                    // each branch below.
                    sdcardIcon.clearAnimation();
                    buttonLayout.setVisibility(View.VISIBLE);
                    // The same state strings are checked again in updateAdvice, which decides the
                    // buttons and advice visibility.
                    if (status == null || TextUtils.isEmpty(status.sdcardState))  {
                        sdcardIcon.setImageResource(R.drawable.error_03);
                        sdcardText.setText(R.string.check_camera_sdcard_error);
                        sdcardText.setTextColor(getResources().getColor(R.color.red));
                    } else if (status.sdcardState.equals("no card"))  {
                        sdcardIcon.setImageResource(R.drawable.error_03);
                        sdcardText.setText(R.string.camera_no_sdcard);
                        sdcardText.setTextColor(getResources().getColor(R.color.red));
                        sdcardAdvice.setText(R.string.insert_camera_sdcard);
                    } else if (status.sdcardState.equals("not enough"))  {
                        sdcardIcon.setImageResource(R.drawable.error_03);
                        sdcardText.setText(R.string.camera_sdcard_not_enough);
                        sdcardText.setTextColor(getResources().getColor(R.color.red));
                        sdcardAdvice.setText(R.string.manage_camera_sdcard);
                    } else if (status.sdcardState.equals("error"))  {
                        sdcardIcon.setImageResource(R.drawable.error_03);
                        sdcardText.setText(R.string.camera_sdcard_format_error);
                        sdcardText.setTextColor(getResources().getColor(R.color.red));
                        sdcardAdvice.setText(R.string.format_camera_sdcard);
                    } else if (status.sdcardState.equals("normal"))  {
                        sdcardIcon.setImageResource(R.drawable.ok);
                        sdcardText.setText(R.string.check_camera_sdcard);
                        sdcardText.setTextColor(getResources().getColor(R.color.black));
                    }
                    updateAdvice();
                    break;
            }
        }
    };

    /**
     * Any fragment tagged "check_upgrade" is removed in the same transaction, so only one of these
     * dialogs is shown.
     */
    public static CheckFirmWareUpgradeDialog showDialog(Activity activity)  {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag("check_upgrade");
        if (prev != null) {
            ft.remove(prev);
        }
        instance = new CheckFirmWareUpgradeDialog();
        instance.show(ft, "check_upgrade");
        return instance;
    }

    /**
     * Precondition: the image must hold an AnimationDrawable; resetChecks sets
     * spinner_loaderprogress_light on all three icons before any call.
     */
    private void  startSpinner (ImageView imageView)  {
        spinnerAnimation = (AnimationDrawable)imageView.getDrawable();
        spinnerAnimation.start();
    }

    /**
     * The error state offers recheck (left) and cancel (right); the ready state shows only the
     * single button.
     */
    private void  showUpgradeState (boolean error)  {
        if (error)  {
            titleText.setText(R.string.can_not_upgrade);
            buttonLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
            leftButton.setText(R.string.recheck_camera_status);
            rightButton.setText(R.string.cancel_camera_upgrade);
        } else {
            titleText.setText(R.string.upgrade_everything_is_ready);
            buttonLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            singleButton.setVisibility(View.VISIBLE);
        }
    }

    private void  updateAdvice ()  {
        if (status == null)  {
            showUpgradeState(true);
            return;
        }

        // equals is called on the literal, so a null state simply fails the test; only both states
        // being "normal" count as ready.
        if ("normal".equals(status.batteryState) && "normal".equals(status.sdcardState))  {
            showUpgradeState(false);
            return;
        }

        // For example, battery "normal" and SD card "not enough" give the error state with the
        // battery advice hidden and the manage-card advice shown.
        showUpgradeState(true);
        adviceLayout.setVisibility(View.VISIBLE);

        // A battery state that is neither "normal" nor "low" leaves batteryAdvice as it was.
        if ("normal".equals(status.batteryState))  {
            batteryAdvice.setVisibility(View.GONE);
        } else if ("low".equals(status.batteryState))  {
            batteryAdvice.setVisibility(View.VISIBLE);
            batteryAdvice.setText(R.string.camera_connect_power_supply);
        }

        if ("no card".equals(status.sdcardState))  {
            sdcardAdvice.setVisibility(View.VISIBLE);
            sdcardAdvice.setText(R.string.insert_camera_sdcard);
        } else if ("not enough".equals(status.sdcardState))  {
            sdcardAdvice.setVisibility(View.VISIBLE);
            sdcardAdvice.setText(R.string.manage_camera_sdcard);
        } else if ("error".equals(status.sdcardState))  {
            sdcardAdvice.setVisibility(View.VISIBLE);
            sdcardAdvice.setText(R.string.format_camera_sdcard);
        } else if ("normal".equals(status.sdcardState))  {
            sdcardAdvice.setVisibility(View.GONE);
        }
    }

    /**
     * Only the version row is visible at the start; the battery and SD card rows appear when their
     * handler steps run.
     */
    private void  resetChecks ()  {
        adviceLayout.setVisibility(View.GONE);

        titleText.setText(R.string.check_camera_status);
        
        versionIcon.setVisibility(View.VISIBLE);
        batteryIcon.setVisibility(View.INVISIBLE);
        sdcardIcon.setVisibility(View.INVISIBLE);
        versionIcon.setImageResource(R.drawable.spinner_loaderprogress_light);
        batteryIcon.setImageResource(R.drawable.spinner_loaderprogress_light);
        sdcardIcon.setImageResource(R.drawable.spinner_loaderprogress_light);
        
        batteryText.setText(R.string.check_camera_battery);
        sdcardText.setText(R.string.check_camera_sdcard);
        batteryText.setTextColor(getResources().getColor(R.color.black));
        sdcardText.setTextColor(getResources().getColor(R.color.black));

        buttonLayout.setVisibility(View.GONE);

        startSpinner(versionIcon);
    }

    private void  startBatteryCheck ()  {
        batteryIcon.setVisibility(View.VISIBLE);
        versionIcon.clearAnimation();
        startSpinner(batteryIcon);
    }

    private void  startSdcardCheck ()  {
        sdcardIcon.setVisibility(View.VISIBLE);
        batteryIcon.clearAnimation();
        startSpinner(sdcardIcon);
    }

    /**
     * Clearing status makes onCheckResponse build a fresh CameraStatus, so values from an earlier
     * check do not carry over.
     */
    public void  restartCheck ()  {
        resetChecks();
        status  = null;
        requestCheckStatus();
    }

    /**
     * A null response leaves status null, so every row and the final state show errors; an empty
     * or missing "param" array still runs the steps with empty fields, which also ends in the
     * error state.
     */
    public void  onCheckResponse (JSONObject response)  {
        if (this.status == null)  {
            this.status = new CameraStatus();
        }

        CameraStatus cameraStatus = this.status;
        if (response == null)  {
            this.status  = null;
            handler.sendEmptyMessage(MESSAGE_CHECK_VERSION);
            return;
        }
        JSONArray jsonParams = response.optJSONArray("param");
        if (jsonParams == null || jsonParams.length() <= 0)  {
            handler.sendEmptyMessage(MESSAGE_CHECK_VERSION);
            return;
        }

        // Each entry may hold either key, and a later entry overwrites an earlier one, e.g.
        // [{"battery":"normal"},{"sd card":"no card"}].
        for (int i = 0; i < jsonParams.length(); ++i)  {
            JSONObject jParamObject = jsonParams.optJSONObject(i);
            if (jParamObject != null && jParamObject.length() > 0)  {
                if (jParamObject.has("sd card"))  {
                    cameraStatus.sdcardState = jParamObject.optString("sd card");
                }
                if (jParamObject.has("battery"))  {
                    cameraStatus.batteryState = jParamObject.optString("battery");
                }
            }
        }

        handler.sendEmptyMessage(MESSAGE_CHECK_VERSION);
    }

    public void  requestCheckStatus ()  {

        DeviceRequest request = new DeviceRequest(1536,null,null,null);
        // The response arrives through ResponseListener and is passed straight to onCheckResponse.
        new RequestAsyncTask(activity,request,new ResponseListener()  {

            @Override
            public void  onResponse(JSONObject response) {
                onCheckResponse(response);
            }
        }).startRequest();
    }

    @Override
    public void  onAttach (Activity activity)  {
        super.onAttach(activity);
        this.activity  = activity;
    }
    
    @Override
    public void  onClick (View v)  {
        // Recheck returns without dismissing; cancel and upgrade log an event and then dismiss,
        // and upgrade first opens the download activity with is_auto_upload set; clicks on other
        // views are ignored.
        if (v == leftButton) {
            restartCheck();
            return;
        } else if (v == rightButton)  {
            HiKActionEvent.trackEventWithType(activity,HiKActionEvent.fuUpdate, "cancel");
        } else if (v == singleButton){
            HiKActionEvent.trackEventWithType(activity,HiKActionEvent.fuUpdate, "update");
            Intent intent = new Intent(activity,DeviceFirmWareCheckDownLoadActivity.class);
            intent.putExtra("is_auto_upload", true);
            activity.startActivity(intent);
        }else {
            return;
        }

        dismiss();
    }
    
    @Override
    public View  onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view;
        Dialog dialog = getDialog();
        // The title feature is removed before the layout is inflated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.check_camera_upgrade_dialog,container);

        adviceLayout = (LinearLayout) view.findViewById(R.id.advice_layout);
        
        versionIcon = (ImageView) view.findViewById(R.id.check_camera_version_img);
        batteryIcon = (ImageView) view.findViewById(R.id.check_camera_battery_img);
        sdcardIcon = (ImageView) view.findViewById(R.id.check_camera_sdcard_img);
        
        versionText = (TextView) view.findViewById(R.id.check_camera_version_text);
        batteryText = (TextView) view.findViewById(R.id.check_camera_battery_text);
        sdcardText = (TextView) view.findViewById(R.id.check_camera_sdcard_text);

        batteryAdvice = (TextView) view.findViewById(R.id.camera_battery_advice);
        sdcardAdvice = (TextView) view.findViewById(R.id.camera_sdcard_advice);

        titleText = (TextView) view.findViewById(R.id.title);

        buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
        leftButton = (Button) view.findViewById(R.id.left_btn);
        rightButton = (Button) view.findViewById(R.id.right_btn);
        singleButton = (Button) view.findViewById(R.id.single_btn);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);

        // A check starts every time the view is created.
        restartCheck();
        return  view;
    }
    
    @Override
    public void  onDetach ()  {
        super.onDetach();
        // Once this is null, the handler drops any pending check steps.
        activity = null;
    }

    @Override
    public void  show (FragmentManager manager,String tag)  {
          super.show(manager,tag);
    }

    public class CameraStatus {
        public String sdcardState;
        public String batteryState;
    }

    /**
     * The handler steps, in the order they are chained.
     */
    static private final int MESSAGE_CHECK_VERSION = 1;
    static private final int MESSAGE_CHECK_BATTERY = 2;
    static private final int MESSAGE_CHECK_SDCARD = 3;
    static private final int MESSAGE_CHECK_END = 4;
}
