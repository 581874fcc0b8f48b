/*
 * Base for device-facing screens that adds one response listener to the application's device
 * session from onResume until onStop and routes session callbacks to subclasses. Incoming messages
 * first pass through built-in handling for storage notifications and power-off, then reach
 * onDeviceMessage; responses go to onDeviceEvent and connection changes go to onStatusChanged.
 * Storage state is kept under Sd_Card_Status in the application's shared extraStrings map. Several
 * dialogs and navigations apply only to particular screen types. Commands go out through
 * sendCommand or sendJson, and requestAndWait pairs a command with waitObject.
 */
package com.oblatix.sports.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.ResponseListener2;
import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.device.carvr.CarVRCameraActivity;
import com.oblatix.sports.device.carvr.S1CCameraAlbum;
import com.oblatix.sports.device.data.PowerOffEvent;
import com.oblatix.sports.device.upgrade.DeviceFirmWareCheckDownLoadActivity;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.workshop.DownloadActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends RootActivity
{
  /**
   * Read only by showNoSdCardDialog, where a SettingActivity in mode 2 gets the no-card dialog.
   */
  protected int mode;
  /**
   * Holds -1 until onCreate reads DeviceUtils.getStatus() while a session exists. onStatusChanged
   * raises the disconnected dialog only when this leaves 0.
   */
  public volatile int deviceStatus = -1;
  /**
   * Bound to the looper of the thread that constructs the activity, normally the main thread, so
   * posted dialogs, toasts and finishes run there.
   */
  protected Handler handler = new Handler();
  public DomorApplication app2 = null;
  public WaitObject waitObject = new WaitObject();
  public HashMap<String, String> params = new HashMap<String, String>();
  /**
   * requestAndWait returns this after a successful wait; this class never assigns it beyond the
   * initial 0.
   */
  public volatile int result = 0;
  public boolean destroyed = false;

  protected abstract boolean onDeviceMessage(JSONObject jsonObject);

  protected abstract boolean onDeviceEvent(JSONObject json, int msgId, int rval);

  /**
   * Set by a Notify_Power_Off message and never cleared here; once set, it keeps onStatusChanged
   * from showing the disconnected dialog.
   */
  private boolean powerOff = false;

  public int requestAndWait(int msg, String type, String param)
  {
    // With no session the command is dropped silently, so the wait then succeeds only if something
    // else releases waitObject.
    sendCommand(msg, type, param);
    int err = -1;
    // Blocks the calling thread inside waitFor(10000); success returns result, anything else
    // returns -1.
    if (waitObject.waitFor(10000))
    {
      return result;
    }
    else
    {
      return err;
    }
  }

  private void showDisconnectedDialog()
  {
    ConfirmDialog.showConfirmWithDefaults(getActivity(), getActivity().getResources().getString(R.string.camera_disconnected),
        getActivity().getResources().getString(R.string.ok), null, false, false, null, new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // Dismisses first, so both buttons close the dialog; only a view id of 1 then returns
            // to MainActivity with CLEAR_TOP, which drops the activities above it.
            ConfirmDialog.dismissIfOwner(getActivity());
            switch (v.getId())
            {
            case 0:
              break;
            case 1:
              Intent intent = new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              getActivity().startActivity(intent);
              break;
            }
          }
        });
  }

  private void showNoSdCardDialog()
  {
    // Only album, camera and download screens, plus a SettingActivity in mode 2, show this dialog;
    // other screens keep just the Sd_Card_Status already stored by the caller.
    if (getActivity() instanceof CameraAlbum || getActivity() instanceof CameraActivity
        || getActivity() instanceof DownloadActivity || (getActivity() instanceof SettingActivity && mode == 2))
    {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // CameraActivity refreshes its storage display before the dialog appears.
          if (getActivity() instanceof CameraActivity)
          {
            refreshStorage();
          }
          ConfirmDialog.showConfirmWithDefaults(getActivity(), getActivity().getResources().getString(R.string.no_sdcard), getActivity()
              .getResources().getString(R.string.ok), null, false, false, null, new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              switch (v.getId())
              {
              case 0:
                break;
              case 1:
                // Here dismissal happens only in the id 1 branch, before returning to
                // MainActivity.
                ConfirmDialog.dismissIfOwner(getActivity());
                Intent intent = new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
              }
            }
          });
        }
      });
    }
  }

  private void handlePowerOff(JSONObject json)
  {
    // optString yields an empty string when type is absent, so other messages simply fall through.
    String type = json.optString("type");
    if (type.equals("Notify_Power_Off"))
    {
      // Set at once, before the UI runnable, so a connection change that arrives right after the
      // notice no longer triggers the disconnected dialog.
      powerOff = true;
      BaseActivity.this.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          // Only these three screens react: each posts PowerOffEvent(true) on the default
          // EventBus, and all but S5CameraActivity also return to MainActivity.
          if (getActivity() instanceof CameraAlbum || getActivity() instanceof S5SettingActivity
              || getActivity() instanceof S5CameraActivity)
          {

            EventBus.getDefault().post(new PowerOffEvent(true));
            if (!(getActivity() instanceof S5CameraActivity))
            {
              Intent intent = new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              getActivity().startActivity(intent);
            }
          }
        }
      });
    }
  }

  /**
   * Dropped silently when the application or its device session is missing.
   */
  public void sendCommand(int msg, String type, String param)
  {
    if (app2 != null && app2.deviceSession != null)
    {
      app2.deviceSession.sendCommand(msg, type, param);
    }
  }

  /**
   * A single instance, so registerCallback and unregisterCallback add and remove the same object.
   */
  private ResponseListener2 listener = new ResponseListener2()
  {

    @Override
    public boolean onMessage(JSONObject json)
    {
      // DeviceFirmWareCheckDownLoadActivity skips the built-in storage and power-off handling but
      // still receives every message through onDeviceMessage.
      if (!(BaseActivity.this instanceof DeviceFirmWareCheckDownLoadActivity))
      {
        handleDeviceNotify(json);
        handlePowerOff(json);
      }

      // The subclass's answer becomes the listener's return value.
      return onDeviceMessage(json);
    }

    @Override
    public boolean onResponse(JSONObject json, int msgId, int rval)
    {
      return onDeviceEvent(json, msgId, rval);
    }

    @Override
    public boolean onConnectionChanged(int newStatus)
    {
      return onStatusChanged(newStatus);
    }

  };

  /**
   * Hook called after a LAN Notify_Sd_Card with a non-empty param has been handled; empty by
   * default.
   */
  public void onSdCardParam(final String param)
  {
  }

  public void handleDeviceNotify(final JSONObject json)
  {
    // Runs on the UI thread and branches on connection mode. On the device access point it matches
    // free-text type strings and updates Sd_Card_Status; on the device LAN it reads a
    // Notify_Sd_Card param. Unmatched types do nothing.
    BaseActivity.this.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        String type;
        try
        {
          if (json == null || !json.has("type"))
          {
            return;
          }
          type = json.getString("type");
          if (DeviceUtils.isOnDeviceAp())
          {
            if (type.equals("sdcard removed"))
            {
              DomorApplication.getInstance().extraStrings.put("Sd_Card_Status", "no card");
              showNoSdCardDialog();
              return;
            }
            if (type.equals("sd card insert"))
            {
              DomorApplication.getInstance().extraStrings.put("Sd_Card_Status", "normal");
              showToast(R.string.sdcard_insert);
              return;
            }
            else if (type.equals("warning card full"))
            {
              String oldStatus = DomorApplication.getInstance().extraStrings.get("Sd_Card_Status");
              // The full toast shows only on a change from normal: a first warning toasts, while
              // repeats with status already full stay quiet. The status update and storage refresh
              // still run each time.
              if ("normal".equals(oldStatus))
              {
                showToast(R.string.sdcard_full);
              }
              DomorApplication.getInstance().extraStrings.put("Sd_Card_Status", "full");
              handler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  refreshStorage();
                }
              });
              return;
            }
            else if (type.equals("warning no card"))
            {
              DomorApplication.getInstance().extraStrings.put("Sd_Card_Status", "no card");
              showNoSdCardDialog();
              return;
            }
            else if (type.equals("STORAGE_RUNOUT"))
            {
              // Runout and IO errors share the error status and the no-card dialog.
              DomorApplication.getInstance().extraStrings.put("Sd_Card_Status", "error");
              showNoSdCardDialog();
              return;
            }
            else if (type.equals("STORAGE_IO_ERROR"))
            {
              DomorApplication.getInstance().extraStrings.put("Sd_Card_Status", "error");
              showNoSdCardDialog();
              return;
            }
            else if (type.equals("LOW_SPEED_CARD"))
            {
              showToast(R.string.low_speed_card);
              return;
            }
            else if (type.equals("CANNOT_ISSUE_PIV"))
            {
              showToast(R.string.cannot_issue_piv);
              return;
            }
          }
          else if (DeviceUtils.isOnDeviceLan())
          {
            if (type.equals("Notify_Sd_Card"))
            {
              String param = json.optString("param");
              // A missing or empty param ends here, without calling onSdCardParam.
              if (TextUtils.isEmpty(param))
              {
                return;
              }
              if (param.equals("remove"))
              {
                showToast(R.string.camera_sdcard_remove);
                // Removal and error close an open CameraAlbum; insert and full only show a toast.
                finishIfCameraAlbum();
              }
              else if (param.equals("insert"))
              {
                showToast(R.string.camera_sdcard_insert);
              }
              else if (param.equals("full"))
              {
                showToast(R.string.camera_sdcard_full);
              }
              else if (param.equals("error"))
              {
                showToast(R.string.camera_sdcard_error);
                finishIfCameraAlbum();
              }
              // Reached for any non-empty param, including values matched by none of the branches
              // above.
              onSdCardParam(param);
            }
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Tracks the device status and shows the disconnected dialog when an idle device changes state.
   * Always returns false.
   */
  protected boolean onStatusChanged(int newStatus)
  {
    Logger.debug("BaseActivity", "current status = " + deviceStatus + "   new value =" + newStatus);
    // For example, with deviceStatus 0 and newStatus 2 on a CameraActivity and no power-off, 2 is
    // stored and the dialog is posted. The same change on another screen, or after power-off,
    // leaves deviceStatus at 0, so later changes are again compared with 0. A change from any
    // nonzero status is stored without a dialog.
    if (deviceStatus == 0 && newStatus != deviceStatus)
    {
      if (DeviceUtils.isOnDeviceLan() && !(getActivity() instanceof S5CameraActivity)
          && !(getActivity() instanceof S5SettingActivity))
      {
        if (getActivity() instanceof CameraAlbum)
        {
        }
      }
      if (newStatus != 0
          && !powerOff
          && (this instanceof S1CCameraAlbum || this instanceof CarVRCameraActivity || this instanceof CameraActivity
              || this instanceof SettingActivity || this instanceof CameraAlbum || this instanceof S5CameraActivity || this instanceof S5SettingActivity))
      {
        deviceStatus = newStatus;
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            showDisconnectedDialog();
          }
        });
      }
    }
    else
    {
      deviceStatus = newStatus;
    }
    return false;
  }

  public void sendJson(JSONObject json)
  {
    if (app2 != null && app2.deviceSession != null)
    {
      app2.deviceSession.sendJson(json);
    }
  }

  protected void registerCallback()
  {
    if (app2 != null && app2.deviceSession != null)
    {
      app2.deviceSession.addListener(listener);
    }
  }

  protected void unregisterCallback()
  {
    if (app2 != null && app2.deviceSession != null)
    {
      app2.deviceSession.removeListener(listener);
    }
  }

  public void showToast(final int message)
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        ToastUtil.show(getActivity(), message);
      }
    });
  }

  public void saveParams(JSONObject json)
  {
    try
    {
      // A missing param array throws before the clear and leaves the map untouched.
      JSONArray params = json.getJSONArray("param");
      int len = params.length();
      // Replaces the whole shared map, Sd_Card_Status included. A failure partway through the
      // array leaves it cleared with only the earlier entries, so a bad entry 3 keeps entries 0 to
      // 2.
      DomorApplication.getInstance().extraStrings.clear();
      for (int i = 0; i < len; i++)
      {
        json = params.getJSONObject(i);
        Iterator<?> iterator = json.keys();
        // only the first key of each entry is stored
        if (iterator.hasNext())
        {
          String key = iterator.next().toString();
          // getString stores numbers and booleans in their text form.
          String value = json.getString(key);
          DomorApplication.getInstance().extraStrings.put(key, value);
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Hook that onResume calls when its connection checks pass; empty by default.
   */
  public void onReady()
  {
  }

  public void finishIfCameraAlbum()
  {
    if (getActivity() instanceof CameraAlbum)
    {
      // Posted to the handler, so the album finishes after the current UI task.
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          getActivity().finish();
        }
      });
    }
    else if (getActivity() instanceof S5SettingActivity)
    {
    }
  }

  /**
   * Hook for screens that show storage; called for CameraActivity before the no-card dialog and
   * after each card-full warning.
   */
  public void refreshStorage()
  {
  }

  /**
   * Returns this activity; the instanceof checks throughout compare it with concrete screen
   * classes.
   */
  protected Activity getActivity()
  {
    return BaseActivity.this;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    app2 = DomorApplication.getInstance();
    if (app2 != null && app2.deviceSession != null)
    {
      // Without a session deviceStatus stays -1, which onStatusChanged treats like any nonzero
      // status.
      deviceStatus = DeviceUtils.getStatus();
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    destroyed = true;
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Paired with registration in onResume, so a paused but still visible screen keeps receiving
    // messages.
    unregisterCallback();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    registerCallback();
    // Each listed screen checks the connection on every resume. It calls onReady when on the
    // device access point or LAN and DeviceUtils.isStatusOff() holds; otherwise it shows the
    // disconnected dialog.
    if (this instanceof CarVRCameraActivity || this instanceof CameraActivity || this instanceof SettingActivity
        || this instanceof CameraAlbum || getActivity() instanceof S5SettingActivity)
    {
      if (!(this instanceof CameraAlbum))
      {
        // Every listed screen except CameraAlbum sets this before the connection check.
        CameraAlbum.suppressRemoval = true;
      }
      if ((DeviceUtils.isOnDeviceAp() || DeviceUtils.isOnDeviceLan()) && DeviceUtils.isStatusOff())
      {
        onReady();
      }
      else
      {
        showDisconnectedDialog();
      }
    }
    else if (this instanceof S5CameraActivity)
    {
      CameraAlbum.suppressRemoval = true;
      if (DeviceUtils.isOnDeviceLan() && DeviceUtils.isStatusOff())
      {
        onReady();
      }
      else if (DeviceUtils.isOnDeviceLan() && ((S5CameraActivity) getActivity()).shutdownController.active)
      {
      }
      else
      {
        showDisconnectedDialog();
      }
    }
  }
}
