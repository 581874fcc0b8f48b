/*
 * Runs the camera screen for a connected action camera. It asks the device for its capture modes
 * and status, copies them into params and the on-screen controls, and sends start and stop
 * commands for video, single, burst and timelapse capture. Request results come back through
 * onCommandResult, camera pushes through handleNotify, and preview and shutdown changes through
 * the event-bus callbacks. These update shared state such as captureState, startTime,
 * startCommand, stopCommand and params, mostly through runOnUiThread. The expected order is
 * onCreate, then onCameraReady, which asks for the mode list before the status; the first status
 * result restores the UI through applyStatus, and elapsed-time displays run on handler message 2,
 * started by showStatusView and cancelled by removeStatusView.
 */
package com.oblatix.sports.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.gallery.util.GalleryUtils;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.SyncRequestClient;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.carvr.CarVRCameraActivity;
import com.oblatix.sports.device.data.CameraShutdownEvent;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.device.data.PreviewEvent;
import com.oblatix.sports.device.data.ResponseListener;
import com.oblatix.sports.device.data.UpgradeStateEvent;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.device.utils.RequestAsyncTask;
import com.oblatix.sports.device.utils.ShutDownBanner;
import com.oblatix.sports.device.widget.CaptureFlowAnimationLayout;
import com.oblatix.sports.device.widget.CaptureModeLayout;
import com.oblatix.sports.device.widget.CheckFirmWareUpgradeDialog;
import com.oblatix.sports.device.widget.QuickSettingDialog;
import com.oblatix.sports.social.eventbus.base.CameraFormateEvent;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.Rotate3dAnimation;
import com.umeng.analytics.MobclickAgent;
import com.videogo.util.AdLayoutConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements the click, touch and mode-click listeners itself, so a single onClick and a single
 * onTouch tell their sources apart by comparing the view with the stored fields.
 */
public class S5CameraActivity extends BasePlayerActivity implements View.OnClickListener, View.OnTouchListener, CaptureModeLayout.OnModeClickListener
{
	private static final String TAG = "S5CameraActivity";
	/**
	 * Handler message that re-enables the shutdown button; cancelShutdown removes any pending copy
	 * of it.
	 */
	private static final int MSG_ACTIVE = 11;
	/**
	 * Shared by all instances and read statically through getSettingLabel; rebuilt from
	 * R.xml.setting_s5 in every onCreate.
	 */
	public static HashMap<String, String> settingLabels; 
	/**
	 * Indexed by updateBatteryIcon: entries 1 to 4 for the 25% to 100% readings, entry 0 for
	 * "down" and "Nobat".
	 */
	private static final int[] BATTERY_ICONS = new int[] { R.drawable.battery_00, R.drawable.battery_01, R.drawable.battery_02,
		R.drawable.battery_03, R.drawable.battery_04 };

	/**
	 * Lets the connect analytics event in the 1024 result handling fire only for the first
	 * mode-list result this activity receives.
	 */
	private boolean firstConnect = true;

	// 0 idle, 1 recording, 2 burst, 3 timelapse, 5 single capture
	private volatile int captureState = 0;
	/**
	 * Wall-clock millisecond base for the elapsed-time displays; set to now when capture starts,
	 * or back-dated by seconds the camera reports, e.g. a count of 125 gives now minus 125000 so
	 * the timer shows 00:02:05.
	 */
	private long startTime = 0;
	
	/**
	 * Command ids sent by the capture button, chosen per selected mode in updateModeVisibility; a
	 * stop id of 0 marks modes that have no stop step.
	 */
	private int startCommand = 0;
	private int stopCommand = 0;

	/**
	 * Last timelapse icon chosen by updateCaptureIcon, reused when a status arrives without
	 * 'Timelapse Mode'.
	 */
	private int timelapseIconRes;

	/**
	 * Set in onDestroy and passed to the shutdown banner as its paused flag.
	 */
	protected volatile boolean destroyed = false;
	/**
	 * Last preview status from a PreviewEvent; applyStatus shows working animations only while it
	 * is 'hide' or 'nosupport'.
	 */
	private String previewStatus = "";
	/**
	 * Last value shown by updateBatteryIcon, so identical repeated readings neither redraw the
	 * icon nor reopen a battery dialog. Because it starts empty, an empty reading is ignored until
	 * some other value has arrived.
	 */
	private String batteryLevel = "";
	/**
	 * Cleared by refreshCameraState so that the next status (1025) result runs applyStatus once to
	 * restore the whole UI.
	 */
	private boolean initialized = false;
	/**
	 * Plays the shutter click loaded in onCreate; released in onDestroy.
	 */
	private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
	
	private RelativeLayout rootView = null;
	/**
	 * Timer panel inflated by showStatusView and added to rootView; null while nothing is being
	 * timed.
	 */
	public View statusView;
	
	
	/**
	 * Modes the camera reported, in the camera's order; indexes here match modeLayout's selection
	 * and the swipe positions. Filled only by parseModeOptions.
	 */
	private ArrayList<CaptureModeLayout.ModeItem> modeList = new ArrayList<CaptureModeLayout.ModeItem>();
	/**
	 * Items are matched by name against the camera's 'flow' value, and their type is used as the
	 * capture button icon by updateCaptureIcon and applyStatus.
	 */
	private CaptureModeLayout.ModeItem videoMode = new CaptureModeLayout.ModeItem("Video", R.drawable.btn_recording, "Video_Resolution", 
			R.string.mode_record, R.string.video_resolution_ratio);
	private CaptureModeLayout.ModeItem singleMode = new CaptureModeLayout.ModeItem("Single", R.drawable.btn_cam, "Photo_Size", 
			R.string.mode_one_shot, R.string.photo_resolution);
	private CaptureModeLayout.ModeItem burstMode = new CaptureModeLayout.ModeItem("Burst", R.drawable.btn_continuous_shooting, "Burst_Rate",
			R.string.mode_coninous_shot, R.string.burst_rate);
	private CaptureModeLayout.ModeItem timelapseMode = new CaptureModeLayout.ModeItem("Timelapse", R.drawable.btn_timelapse_photo, "Timelapse_Photo", 
			R.string.mode_delay_shot, R.string.capture_delay_time);
	private CaptureModeLayout.ModeItem liveMode = new CaptureModeLayout.ModeItem("Live", R.drawable.btn_live, "",
			R.string.mode_live, R.string.mode_live);

	
	/**
	 * Set by the first usable mode-list result; swipe handling ignores touches until then.
	 */
	private boolean modesLoaded = false;
	
	
	private TextView workingTimeText;
	private TextView videoTimeText;
	private ImageView recordingIndicator;
	private Date currentDate;
	private SimpleDateFormat timeFormat;
	private View assureButton;
	/**
	 * First-use hint about shooting with the volume keys; shown in initViews when takeFirstTime
	 * allows it and hidden again by any camera notification.
	 */
	private View photoHintView;

	
	
	/**
	 * Horizontal travel, 30dp converted to pixels, that a drag must exceed before it counts as a
	 * mode swipe.
	 */
	private final int swipeThreshold = GalleryUtils.dpToPx(30);
	/**
	 * Selection at ACTION_DOWN and the selection after a swipe switch; once they differ the
	 * gesture has already switched, so one drag moves at most one mode.
	 */
	private int downModeIndex;
	private int currentModeIndex;
	
	private ImageView liveLoadingIcon;
	private ImageView moreSettingsButton;
	private ImageView sdCardStatusIcon;
	private ImageView batteryIcon;
	private ImageView thermometerIcon;
	private TextView sdCardStatusText;
	private ImageView modelIcon;
	private ImageView nightModelIcon;
	private ImageView distortionModelIcon;
	private ImageView pModelIcon;
		

	private RelativeLayout topLayout;
	private ImageView closeButton;
	private ImageView shutdownButton;
	
	private CircleImageView albumButton;
	private ImageView captureButton;
	private CircleImageView settingButton;
	private CircleImageView highLightButton;
	
	private LayoutInflater layoutInflater;
	
	private float downX;
	private float moveX;
	
	/**
	 * Device session taken from the application; told about Wi-Fi changes in onCameraReady.
	 */
	private SyncRequestClient syncClient;
	private TextView paramText;
	private View controlBar;
	private RelativeLayout paramsLayout;
	private CaptureModeLayout modeLayout;
	
	private CaptureFlowAnimationLayout captureFlowLayout;
	
	/**
	 * Icon currently on the capture button; setCaptureIcon skips all work when asked for the same
	 * resource again.
	 */
	private int captureIconRes = 0;
	
	/**
	 * Bound in onCreate; its active flag gates refreshCameraState, and it is shown when the camera
	 * reports a PC USB connection.
	 */
	protected ShutDownBanner shutdownController;
	private ConfirmDialog upgradeDialog;
	
	
	/**
	 * Shows the capture flow layout's highlight success state; called after a 1075 result whose
	 * status is 'success'.
	 */
	private void hideCaptureFlow()
	{
		captureFlowLayout.showHighlightSuccess();
	}
	
	/**
	 * Tick for captureState 1. In the timelapse-video record mode or the 'PhotoTim' photo mode it
	 * derives its display from 'Interval'; otherwise it shows plain elapsed time and blinks the
	 * indicator. Each call schedules the next tick 500ms later while captureState is not 0, so the
	 * loop ends once the state returns to 0 or removeStatusView removes message 2.
	 */
	private void updateRecordTimer()
	{
		
		if(params != null)
		{
			if("Timelapse Video".equals(params.get("Record Mode")) || "PhotoTim".equals(params.get("Photo Mode")))
			{
				long deltaTime = System.currentTimeMillis() - startTime;
				String intervalStr = null;
				
				if(params.containsKey("Interval")){
					// Interval values carry a unit after the last space, so '2 SEC' yields '2'.
					intervalStr = params.get("Interval").substring(0,params.get("Interval").lastIndexOf(" "));
					
				}
				
				// Stays -1 when there is no Interval key, and the check below then returns;
				// returning here also means no further tick is scheduled.
				float intervalTime = -1;
				if(intervalStr != null){
					try {
						intervalTime = Float.parseFloat(intervalStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return;
					}
				}
				
				if(intervalTime <= 0){
					return;
				}


				// Whole seconds elapsed; the indicator toggles on each tick that falls in an even
				// second.
				int workTimeSEC = (int)(deltaTime / 1000);
				String timelpaseTimeStr = null;
				TextView timeView=null;
				if("Timelapse Video".equals(params.get("Record Mode"))){
				if (workTimeSEC % 2 == 0)
				{
					if (recordingIndicator.getVisibility() == View.VISIBLE)
					{
						recordingIndicator.setVisibility(View.INVISIBLE);
					}
					else
					{
						recordingIndicator.setVisibility(View.VISIBLE);
					}
				}

				currentDate.setTime(deltaTime);
				timelpaseTimeStr= timeFormat.format(currentDate);
					workingTimeText.setText(timelpaseTimeStr);
				
				// Derived clip length: 60000ms elapsed with a 2 second interval gives 60000 / 2 /
				// 30 = 1000ms, shown as 00:00:01.
				currentDate.setTime((long) (deltaTime/intervalTime/30));
					timelpaseTimeStr= timeFormat.format(currentDate);
				timeView = videoTimeText;
			}else{
					// Photos taken so far: 60 seconds at a 2 second interval gives a count of 30.
					int frameCount = (int) (workTimeSEC/intervalTime);
					timelpaseTimeStr = String.format(getString(R.string.timelapse_photo_count), frameCount);
					timeView = workingTimeText;
				}
				
				timeView.setText(timelpaseTimeStr);

				if (captureState != 0)
				{
					handler.sendEmptyMessageDelayed(2, 500);
				}
				
				return;
				
			}
		}

		
		
		
		// Plain recording: elapsed time formatted through the GMT timeFormat, e.g. 3725000ms shows
		// as 01:02:05.
		long deltaTime = System.currentTimeMillis() - startTime;
		currentDate.setTime(deltaTime);
		String timeStr = timeFormat.format(currentDate);
		workingTimeText.setText(timeStr);

		int workingTime = (int)(deltaTime / 1000);
		if (workingTime % 2 == 0)
		{
			if (recordingIndicator.getVisibility() == View.VISIBLE)
			{
				recordingIndicator.setVisibility(View.INVISIBLE);
			}
			else
			{
				recordingIndicator.setVisibility(View.VISIBLE);
			}
		}

		if (captureState != 0)
		{
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}
	
	/**
	 * Tick for captureState 3, driven by 'Timelapse Mode': video shows elapsed time plus the
	 * derived clip length and blinks the indicator, photo shows the frame count. 'Interval' is
	 * read unconditionally, so params must hold it while a timelapse runs.
	 */
	private void updateTimelapseTimer()
	{
		long deltaTime = System.currentTimeMillis() - startTime;
		String intervalStr = params.get("Interval").substring(0,params.get("Interval").lastIndexOf(" "));
		float intervalTime = -1;

		if(intervalStr != null){
			try {
				intervalTime = Float.parseFloat(intervalStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
		}else{
			intervalTime = 1;
		}

		if(intervalTime <= 0){
			return;
		}

		String timelapseMode = params.get("Timelapse Mode");
		
		
		int workTimeSEC = (int)(deltaTime / 1000);
		String timelpaseTimeStr = null;
		TextView timeView=null;
		if("Video".equals(timelapseMode)){
		if (workTimeSEC % 2 == 0)
		{
			if (recordingIndicator.getVisibility() == View.VISIBLE)
			{
				recordingIndicator.setVisibility(View.INVISIBLE);
			}
			else
			{
				recordingIndicator.setVisibility(View.VISIBLE);
			}
		}

		currentDate.setTime(deltaTime);
		timelpaseTimeStr = timeFormat.format(currentDate);
			workingTimeText.setText(timelpaseTimeStr);

		// Same clip-length derivation as updateRecordTimer: elapsed milliseconds divided by the
		// interval seconds and then by 30.
		currentDate.setTime((long) (deltaTime/intervalTime/30));
			timelpaseTimeStr = timeFormat.format(currentDate);
		timeView = videoTimeText;
	}else{
			int frameCount = (int) (workTimeSEC/intervalTime);
			timelpaseTimeStr = String.format(getString(R.string.timelapse_photo_count), frameCount);
			timeView = workingTimeText;
		}

		timeView.setText(timelpaseTimeStr);

		if (captureState != 0)
		{
			handler.sendEmptyMessageDelayed(2, 500);
		}
	}
	
	/**
	 * Camera-side single capture start: message 8 disables the other controls and the capture
	 * button stays locked until a completion re-enables it.
	 */
	private void onCaptureStart()
	{
		handler.sendEmptyMessage(8);
		

		captureButton.setEnabled(false);
	}
	
	/**
	 * Camera reported a timelapse start. In the timelapse-video record mode and the PhotoTim photo
	 * mode the stop command becomes 1121, so the capture button can end those runs.
	 */
	private void onTimelapseStart()
	{
		
		if(params != null){
			if("Timelapse Video".equals(params.get("Record Mode")) || "PhotoTim".equals(params.get("Photo Mode"))){
				stopCommand = 1121;
			}
		}
		startTime = System.currentTimeMillis();
		handler.sendEmptyMessage(8);
		
		// The state must be 3 before showStatusView, which picks its panel from captureState.
		captureState = 3;
		showStatusView();
		setCaptureIcon(R.drawable.btn_stop, false);
	}
	
	/**
	 * Maps the selected mode to its start/stop command pair and shows the SD card indicators. Live
	 * hides them and returns, as does any unknown name, leaving the previous command pair in
	 * place.
	 */
	private void updateModeVisibility()
	{
		int modeIndex = modeLayout.getSelected();
		String modeName = modeList.get(modeIndex).name;
		if("Video".equals(modeName))
		{
			startCommand = 1072;
			stopCommand = 1073;
		}
		else if("Burst".equals(modeName))
		{
			startCommand = 1104;
			stopCommand = 0;
		}
		else if("Single".equals(modeName))
		{
			startCommand = 1088;
			stopCommand = 0;
		}
		else if("Timelapse".equals(modeName))
		{
			startCommand = 1120;
			stopCommand = 1121;
		}
		else
		{
			if("Live".equals(modeName))
			{
				sdCardStatusText.setVisibility(View.GONE);
				sdCardStatusIcon.setVisibility(View.GONE);
			}
			return;
		}
		sdCardStatusText.setVisibility(View.VISIBLE);
		sdCardStatusIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends the 1075 command only while recording; a 'success' status in its result triggers
	 * hideCaptureFlow.
	 */
	private void requestHighLight()
	{
		if(captureState != 1) return;
		
		DeviceRequest request = new DeviceRequest(1075,null,null);
		new RequestAsyncTask(this,request, new ResponseListener()
		{
			
			@Override
			public void onResponse(JSONObject response)
			{
				onCommandResult(1075, response);
			}
		}).startRequest();
	}
	
	// 开始拍摄
	private void startRecord()
	{
		// Ignored while already recording; the capture button and controls stay disabled until
		// onCommandResult or a notification re-enables them.
		if (captureState == 1) return;

		captureButton.setEnabled(false);
		handler.sendEmptyMessage(8);
		
		MobclickAgent.onEvent(this, "ST_record");
		
		// Uses whatever startCommand updateModeVisibility last set, so the mode selection must be
		// current before this runs.
		DeviceRequest request = new DeviceRequest(startCommand, null, null);
		new RequestAsyncTask(this, request, false, null, new ResponseListener()
		{
			
			@Override
			public void onResponse(JSONObject response)
			{
				onCommandResult(startCommand, response);
			}
		}).startRequest();
	}
	
	// 停止拍摄
	private void stopRecord()
	{
		// Acts only while recording. The timer panel goes before the request so the display stops
		// at once; the result is handled under stopCommand.
		if (captureState != 1) return;

		captureButton.setEnabled(false);
		removeStatusView();
		
		DeviceRequest request = new DeviceRequest(stopCommand, null, null);
		new RequestAsyncTask(this, request, false, null, new ResponseListener()
		{
			
			@Override
			public void onResponse(JSONObject response)
			{
				onCommandResult(stopCommand, response);
				
			}
		}).startRequest();
		
	}

	/**
	 * Does nothing while a timelapse already runs; the analytics label follows 'Timelapse Mode'.
	 * captureState changes only when the start result or notification arrives.
	 */
	private void startTimelapse()
	{
		if (captureState == 3) return;
		
		MobclickAgent.onEvent(this,"Video".equals(params.get("Timelapse Mode"))?HiKActionEvent.stTimelapseVideo
				:"ST_timelapse");

		handler.sendEmptyMessage(8);
		
		DeviceRequest request = new DeviceRequest(startCommand, null, null);
		new RequestAsyncTask(this, request, false, null, new ResponseListener()
		{
			
			@Override
			public void onResponse(JSONObject response)
			{
				onCommandResult(startCommand, response);
				
			}
		}).startRequest();
	}
	/**
	 * Stops only from captureState 3; the state returns to 0 when the stop command's result or
	 * completion notice is handled.
	 */
	private void stopTimelapse()
	{
		if (captureState != 3) return;

		handler.sendEmptyMessage(8);
		
		DeviceRequest request = new DeviceRequest(stopCommand, null, null);
		new RequestAsyncTask(this, request, false, null, new ResponseListener()
		{
			
			@Override
			public void onResponse(JSONObject response)
			{
				onCommandResult(stopCommand, response);
				
			}
		}).startRequest();
		
		removeStatusView();
	}
	
	/**
	 * Asks for the full status (1025); its result replaces params and refreshes the parameter row.
	 */
	private void queryStatus()
	{
		DeviceRequest request = new DeviceRequest(1025, null, null);
		new RequestAsyncTask(this, request, false, null, new ResponseListener()
		{
			
			@Override
			public void onResponse(JSONObject response)
			{
				onCommandResult(1025, response);
			}
		}).startRequest();
	}
	
	/**
	 * Sends 1026 and 1025 in one batch through a single listener, whose response is handled as a
	 * status result.
	 */
	private void queryModeInfo()
	{
		ArrayList<DeviceRequest> requests = new ArrayList<DeviceRequest>();
		requests.add(new DeviceRequest(1026, null, null));
		requests.add(new DeviceRequest(1025, null, null));
		
		
		new RequestAsyncTask(this, requests, false, null, new ResponseListener()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				onCommandResult(1025, response);
			}
		}).startRequest();
	}
	
	/**
	 * Asks for the mode list (1024); its result fills modeList and then starts queryModeInfo.
	 */
	private void queryModeOptions()
	{
		DeviceRequest request = new DeviceRequest(1024,null,null);
		new RequestAsyncTask(this, request, false, null, new ResponseListener()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				onCommandResult(1024, response);
			}
		}).startRequest();
	}
	
	/**
	 * Restores the UI from a freshly parsed status, once after each refreshCameraState. It maps
	 * the camera's 'status' and 'flow' onto captureState, the selected mode, the capture icon, the
	 * enabled controls and the timer panel, and passes 'busy' to switchModeNotify. It ends with
	 * updateModeVisibility so the start/stop commands match the selection, except after the early
	 * returns for burst and PhotoTim.
	 */
	private void applyStatus()
	{
		String cameraStatus = params.get("status");
		removeStatusView();
		
		if ("Idle".equals(cameraStatus))
		{
		    removeStatusView();

		    // findModeIndex falls back to 0 when flow names no listed mode, e.g. 'Playback'.
		    int modeIndex = findModeIndex(params.get("flow"));
			modeLayout.setSelected(modeIndex);
			captureButton.setEnabled(true);
			setControlButtons(true);
			updateCaptureIcon();
		}
		else if ("busy".equals(cameraStatus))
		{
		    String flow = params.get("flow");
		    switchModeNotify(flow);
		}
		else if ("Capturing".equals(cameraStatus))
		{
			String flow = params.get("flow");
			if ("Single".equals(flow))
			{
				int modeIndex = findModeIndex("Single");
				modeLayout.setSelected(modeIndex);
				// The Single flow also covers burst and timed photo modes through 'Photo Mode',
				// and each of these needs its own state.
				setCaptureIcon(modeList.get(modeIndex).type, true);
				captureState = 5;
				if(params != null){
					if("Burst".equals(params.get("Photo Mode"))){
						captureButton.setEnabled(false);
						captureState = 2;
						setControlButtons(false);
						captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
						
						return;
					}
					else if("PhotoTim".equals(params.get("Photo Mode"))){
						// Timed photos under the Single flow are stopped like a timelapse, so the
						// stop id and state 3 are set here and the capture button stays usable.
						stopCommand = 1121;
						captureButton.setEnabled(true);
						setControlButtons(false);
						captureState = 3;
						
					

						if("hide".equals(previewStatus) || "nosupport".equals(previewStatus))
						{
							captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1,R.string.timelapse_photo_working);
						}
						
						return;
					}
				}
				captureButton.setEnabled(false);
				setControlButtons(false);
				// A shutter other than 'Auto' is shown with the night animation while the shot
				// runs.
				if(!"Auto".equals(params.get("Shutter"))){
					captureFlowLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
				}
			}
			else if ("Burst".equals(flow))
			{
				int modeIndex = findModeIndex("Burst");
				modeLayout.setSelected(modeIndex);
				captureState = 2;
				setCaptureIcon(modeList.get(modeIndex).type, true);
				captureButton.setEnabled(false);
				setControlButtons(false);
				captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
				
			}
			else if ("Timelapse".equals(flow))
			{
				int modeIndex = findModeIndex("Timelapse");
				modeLayout.setSelected(modeIndex);
				captureState = 3;
				setCaptureIcon(R.drawable.btn_stop, true);
				captureButton.setEnabled(true);
				setControlButtons(false);
				showStatusView();
				if("Video".equals(params.get("Timelapse Mode")))
				{
				
					if("hide".equals(previewStatus) || "nosupport".equals(previewStatus))
					{
						captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1,R.string.timelapse_video_working);
					}
				}
				else
				{
				
					if("hide".equals(previewStatus) || "nosupport".equals(previewStatus))
					{
						captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1,R.string.timelapse_photo_working);
					}
				}
			}
		}
		else if ("Recording".equals(cameraStatus))
		{
			String flow = params.get("flow");
			if ("Video".equals(flow))
			{
				int modeIndex = findModeIndex("Video");
				modeLayout.setSelected(modeIndex);
				captureState = 1;
				setCaptureIcon(R.drawable.btn_stop, true);
				captureButton.setEnabled(true);
				setControlButtons(false);
				// Back-dates startTime by the camera's 'Recording Time' seconds so the timer
				// continues from the camera's count.
				startTime = System.currentTimeMillis() - Long.valueOf(params.get("Recording Time")) * 1000;
				if(params != null){
				if("Timelapse Video".equals(params.get("Record Mode")) 
						&& ("hide".equals(previewStatus) || "nosupport".equals(previewStatus))){
					
					if(params.get("Shooting Time")!=null){
						// For timelapse video with no preview, 'Shooting Time', when present,
						// replaces 'Recording Time' as the base.
						startTime = System.currentTimeMillis() - Long.valueOf(params.get("Shooting Time")) * 1000;
					}
				
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1,R.string.timelapse_video_working);
				}
				}
				showStatusView();
			}
			else if ("Timelapse".equals(flow))
			{
				int modeIndex = findModeIndex("Timelapse");
				modeLayout.setSelected(modeIndex);
				captureState = 3;
				setCaptureIcon(R.drawable.btn_stop, true);
				captureButton.setEnabled(true);
				setControlButtons(false);
				showStatusView();
				if("Video".equals(params.get("Timelapse Mode")))
				{
				
					if("hide".equals(previewStatus) || "nosupport".equals(previewStatus))
					{
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1,R.string.timelapse_video_working);
					}
				}
				else
				{
				
					if("hide".equals(previewStatus) || "nosupport".equals(previewStatus))
					{
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1,R.string.timelapse_photo_working);
					}
				}
			}
		}

		updateModeVisibility();
	}

	/**
	 * Hides every mode badge and empties the parameter and SD texts; used when the camera enters
	 * Playback or Setup.
	 */
	private void clearParamViews()
	{
		modelIcon.setVisibility(View.GONE);
		nightModelIcon.setVisibility(View.GONE);
		distortionModelIcon.setVisibility(View.GONE);
		pModelIcon.setVisibility(View.GONE);
		
		paramText.setText("");
		sdCardStatusText.setText("");
	}
	
	/**
	 * Builds a ' | ' separator tinted with the separator colour; a fresh one is made for each use.
	 */
	private SpannableString createSeparator()
	{
		SpannableString s = new SpannableString(" | ");
		s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.s5cameraactivity_param_seperator)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
	
	/**
	 * While params holds 'Temperature' = 'High' this shows the thermometer and a one-button
	 * dialog, again on every refresh that still reports it. Only a click on the view with id 1
	 * dismisses the dialog.
	 */
	private void updateTemperatureWarning()
	{
		if (params.containsKey("Temperature") && "High".equals(params.get("Temperature")))
		{
			MobclickAgent.onEvent(this, HiKActionEvent.tpCameraHot);
			
			thermometerIcon.setVisibility(View.VISIBLE);
			
			ConfirmDialog.showDialog(this,getResources().getString(R.string.camera_temperature_high),
					getActivity().getResources().getString(R.string.ok),
					null, false, false, null,new View.OnClickListener(){
						public void onClick(View v){
							if (v.getId() != 1)
								return;
							ConfirmDialog.dismissDialog(S5CameraActivity.this);
						}
					});
		}
		else
		{
			thermometerIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * Rebuilds the parameter row and badges from params after each status result: a photo size or
	 * video resolution, then mode-specific extras joined by separators, plus night, dewarp, pro,
	 * battery, temperature and USB indicators. The text is replaced only when something was built,
	 * so an empty result keeps the previous text.
	 */
	private void refreshParamText()
	{
		String modeName =  params.get("flow");
		modelIcon.setVisibility(View.GONE);
		nightModelIcon.setVisibility(View.GONE);
		distortionModelIcon.setVisibility(View.GONE);
		pModelIcon.setVisibility(View.GONE);
		
		SpannableStringBuilder sb = new SpannableStringBuilder("");
		if("Single".equals(modeName) || "Burst".equals(modeName) || 
				("Timelapse".equals(modeName) && "Photo".equals(params.get("Timelapse Mode"))))
		{
			String megapixels = params.get("Megapixels");
			if(!TextUtils.isEmpty(megapixels)){
				// Keeps the text up to the last space and the first letter of the rest: '12M Wide'
				// becomes '12M W°'.
				if(megapixels.lastIndexOf(" ") > 0){
					sb.append(megapixels.substring(0, megapixels.lastIndexOf(" ")+1) 
							+ megapixels.substring(megapixels.lastIndexOf(" ")+1, megapixels.length()).toUpperCase().substring(0,1)).append("°");
				}else{
					sb.append(megapixels);
				}
			}
		}


		if ("Video".equals(modeName) || ("Timelapse".equals(modeName) && "Video".equals(params.get("Timelapse Mode"))))
		{
			String resolution = params.get("Resolution");
			if(!TextUtils.isEmpty(resolution))
			sb.append(resolution.replace("SuperView", "S"));
		}
		
		if("Single".equals(modeName))
		{
			modelIcon.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(params.get("Burst Rate"))){
				sb.append(createSeparator()).append(params.get("Burst Rate").toUpperCase());
			}
			if(!TextUtils.isEmpty(params.get("Interval"))){
				sb.append(createSeparator()).append(params.get("Interval").toUpperCase());
			}
			
			if(params != null){
				if("Burst".equals(params.get("Photo Mode"))){
					modelIcon.setVisibility(View.VISIBLE);
					modelIcon.setImageResource(R.drawable.photo_shots);
				}else if("PhotoTim".equals(params.get("Photo Mode"))){
					modelIcon.setVisibility(View.VISIBLE);
					modelIcon.setImageResource(R.drawable.photo_delayed);
				}else if("Single".equals(params.get("Photo Mode"))){
					modelIcon.setVisibility(View.VISIBLE);
					modelIcon.setImageResource(R.drawable.photo_mark);
				}
			}


		}
		else if("Video".equals(modeName))
		{
			String modelName = params.get("Record Mode");
			String fieldOfView = params.get("Field Of View");
			if(!TextUtils.isEmpty(fieldOfView))
				fieldOfView = fieldOfView.toUpperCase().substring(0,1);
			
			if(!TextUtils.isEmpty(params.get("Frame Rate"))){
				sb.append(createSeparator()).append(params.get("Frame Rate"));
			}
			if(!TextUtils.isEmpty(fieldOfView)){
				sb.append(createSeparator()).append(fieldOfView).append("°");
			}
			if(modelName!=null){
				if(!TextUtils.isEmpty(modelName)){
					if(modelName.contains("/")){
						modelIcon.setVisibility(View.VISIBLE);
						modelIcon.setImageResource(R.drawable.video_shooting);
						// Takes the text after the last '/' and drops its final character, so
						// 'Photo/5s' appends '5 SEC'.
						sb.append(createSeparator()).append(modelName.substring(modelName.lastIndexOf("/") + 1, modelName.length() - 1)).append(" SEC");
					}
				}
			}
			if(!TextUtils.isEmpty(params.get("Interval"))){
				sb.append(createSeparator()).append(params.get("Interval").toUpperCase());
			}
			// Sets the badge from an exact Record Mode name, overriding the one chosen above for
			// values containing '/'.
			if(params != null){
				if("Video Photo".equals(params.get("Record Mode"))){
					modelIcon.setVisibility(View.VISIBLE);
					modelIcon.setImageResource(R.drawable.video_shooting);
				}else if("Video".equals(params.get("Record Mode"))){
					modelIcon.setVisibility(View.VISIBLE);
					modelIcon.setImageResource(R.drawable.video_mark_1);
				}else if("Timelapse Video".equals(params.get("Record Mode"))){
					modelIcon.setVisibility(View.VISIBLE);
					modelIcon.setImageResource(R.drawable.video_delayed);
				}
			}
		}
		else if ("Burst".equals(modeName))
		{
			// Burst expects 'Burst Rate' in params, and Timelapse below expects 'Interval'.
			sb.append(createSeparator()).append(params.get("Burst Rate").toUpperCase());
			modelIcon.setVisibility(View.GONE);
		}
		else if ("Timelapse".equals(modeName))
		{
			modelIcon.setVisibility(View.VISIBLE);
			sb.append(createSeparator()).append(params.get("Interval").toUpperCase());
			if("Video".equals(params.get("Timelapse Mode"))){
				modelIcon.setImageResource(R.drawable.timelapse_video_mark);
			}else if("Photo".equals(params.get("Timelapse Mode"))){
				modelIcon.setImageResource(R.drawable.timelapse_camera_mark);
			}
		}
		
		
		updateStatusText();
		
		// Called again below when 'battery' is present; that second call returns early because
		// updateBatteryIcon caches the last value.
		updateBatteryIcon(params.get("battery"));
		
		
		if (params.containsKey("Shutter"))
		{
			String shutterMode = params.get("Shutter");
			nightModelIcon.setVisibility("Auto".equals(shutterMode)?View.GONE:View.VISIBLE);
		}
		
		if (params.containsKey("Dewarping"))
		{
			String dewarping = params.get("Dewarping");
			distortionModelIcon.setVisibility("Off".equals(dewarping)?View.GONE:View.VISIBLE);
		}
		// When both keys are present, 'Professional' decides the P badge because it is applied
		// last.
		if (params.containsKey("Protune"))
		{
			String Protune = params.get("Protune");
			pModelIcon.setVisibility("On".equals(Protune)?View.VISIBLE:View.GONE);
		}
		if (params.containsKey("Professional"))
		{
			String Professional= params.get("Professional");
			pModelIcon.setVisibility("On".equals(Professional)?View.VISIBLE:View.GONE);
		}
		if(params.containsKey("battery")){
			updateBatteryIcon(params.get("battery"));
		}
		
		if(!TextUtils.isEmpty(sb) && sb.length()>0){
			paramText.setText(sb);
		}
		
		updateTemperatureWarning();
		
		// A PC USB connection reported in the status shows the shutdown banner.
		if("Yes".equals(params.get("Usb_Pc"))
				&& shutdownController != null)
		{
			shutdownController.show();
		}
	}
	
	/**
	 * Selects the mode named by 'flow' and puts its icon on the capture button with the flip
	 * animation. For Timelapse the icon follows 'Timelapse Mode' and is remembered in
	 * timelapseIconRes for statuses that omit it. Ends by refreshing the start/stop commands
	 * through updateModeVisibility.
	 */
	private void updateCaptureIcon()
	{
		int modeIndex = findModeIndex(params.get("flow"));
		modeLayout.setSelected(modeIndex);
		
		int modelIndex = modeLayout.getSelected();
		int iconRes = modeList.get(modelIndex).type;
		if ("Timelapse".equals(params.get("flow")))
		{
			if (params.containsKey("Timelapse Mode"))
			{
				if ("Video".equals(params.get("Timelapse Mode")))
				{
					iconRes = R.drawable.btn_timelapse_video;
				}
				timelapseIconRes = iconRes;
			}
			else if (timelapseIconRes != 0)
			{
				iconRes = timelapseIconRes;
			}
		}
		setCaptureIcon(iconRes, true);
		updateModeVisibility();
	}
	
	/**
	 * Shutter feedback: collapses the video view vertically around its centre over 300ms and plays
	 * sample id 1, the click loaded in onCreate.
	 */
	private void playShutterEffect()
	{
		float pivotX = videoView.getWidth()/2.0f;
		float pivotY = videoView.getHeight()/2.0f;
		ScaleAnimation anim= new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, pivotX, pivotY);
		anim.setFillAfter(true);
		anim.setDuration(300);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(anim);
		videoView.startAnimation(animationSet);
		
		soundPool.play(1, 1, 1, 0, 0, 1);
	}
	
	/**
	 * Live mode leaves this screen for the Wi-Fi list and finishes it.
	 */
	private void openWifiSetup()
	{
		startActivity(new Intent(this, WifiListActivity.class));
		finish();
	}
	
	/**
	 * Flattens a status result into the params map: four fixed top-level fields, then each object
	 * in 'param', taking only its first key. For example [{Resolution: 1080P}, {}] adds Resolution
	 * and skips the empty entry; missing top-level fields become empty strings through optString.
	 */
	private HashMap<String, String> parseCameraStatus(JSONObject object)
	{
		HashMap<String, String> status = new HashMap<String, String>();
		status.put("flow", object.optString("flow"));
		status.put("status", object.optString("status"));
		status.put("sd card", object.optString("sd card"));
		status.put("battery", object.optString("battery"));
		
		
		JSONArray array = object.optJSONArray("param");
		if (array != null && array.length() > 0)
		{
			for (int i = 0; i < array.length(); ++i)
			{
				JSONObject jo = array.optJSONObject(i);
				if (jo == null || jo.length() <= 0) continue;
				Iterator<String> keys = jo.keys();
				if (keys.hasNext())
				{
					String key = keys.next().toString();
					String value = jo.optString(key);
					status.put(key, value);
				}

			}
		}
		
		return status;
	}
	
	/**
	 * Appends the known mode items in the order the camera lists them; unknown or empty names are
	 * skipped, so modeList indices follow the camera's order.
	 */
	private void parseModeOptions(JSONObject object)
	{
		JSONArray array = object.optJSONArray("options");
		if (array != null && array.length() > 0)
		{
			for (int i = 0; i < array.length(); ++i)
			{
				String modeName = array.optString(i);
				if (TextUtils.isEmpty(modeName)) continue;

				if (modeName.equals("Video"))
				{
					modeList.add(videoMode);
				}
				if (modeName.equals("Single"))
				{
					modeList.add(singleMode);
				}
				if (modeName.equals("Burst"))
				{
					modeList.add(burstMode);
				}
				if (modeName.equals("Timelapse"))
				{
					modeList.add(timelapseMode);
				}
				if (modeName.equals("Live"))
				{
					modeList.add(liveMode);
				}
			}
		}
	}
	
	/**
	 * Linear search by name; returns 0 when nothing matches, which also covers a null or unlisted
	 * flow.
	 */
	private int findModeIndex(String modeName)
	{
		final int size = modeList.size();
		for (int i = 0; i < size; ++i)
		{
			if (modeList.get(i).name.equals(modeName))
			{
				return i;
			}
		}
		
		return 0;
	}
	
	// Switches to the driving recorder screen when the camera reports driving mode
	private boolean checkDrivingMode(JSONObject responseData)
	{
		// An entry with 'Driving Mode' = 'Yes' (any case) is recorded in params, which onDestroy
		// reads to keep the device connection, before handing over to the car recorder screen and
		// finishing. Returning true tells callers to stop processing the result.
		JSONArray array = responseData.optJSONArray("param");
		if (array != null)
		{
			for (int i = 0; i < array.length(); ++i)
			{
				JSONObject jo = array.optJSONObject(i);
				if (jo != null && "Yes".equalsIgnoreCase(jo.optString("Driving Mode")))
				{
					params.put("Driving Mode", "Yes");
					startActivity(new Intent(this, CarVRCameraActivity.class));
					overridePendingTransition(0, 0);
					finish();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * First-use overlay for timelapse video: a dimmed band down to the bottom of the video frame,
	 * the tip image, and a dimmed band for the rest. It is added only when takeFirstTime returns
	 * true, tagged so setControlButtons(true) can remove it, and removed by any tap.
	 */
	private void showTimelapseTip()
	{
		if(!AdLayoutConfig.getInstance().takeFirstTime("timelapse_tip")){
			return;
		}
		final LinearLayout container = new LinearLayout(this);
		container.setTag("first_timelapse_layout_tag");
		View videoFrame = findViewById(R.id.video_frame);
		container.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout topLayout = new RelativeLayout(this);
		
		int topHeight = videoFrame.getBottom();
		LinearLayout.LayoutParams lp_top = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,topHeight);
		topLayout.setBackgroundColor(0x99000000);
		container.addView(topLayout,lp_top);
		
		RelativeLayout centerLayout = new RelativeLayout(this);
		findViewById(R.id.camera_control).getTop();
		LinearLayout.LayoutParams lp_center = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp_img = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView tipImage = new ImageView(this);
		tipImage.setImageResource(R.drawable.time_tips_a);
		lp_img.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_img.topMargin = Util.dipToPx(this, 40.0f);
		centerLayout.addView(tipImage,lp_img);
		container.addView(centerLayout,lp_center);
		
		RelativeLayout bottomLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		bottomLayout.setBackgroundColor(0x99000000);
		container.addView(bottomLayout,lp_bottom);
		
		RelativeLayout.LayoutParams lp_root = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		rootView.addView(container,lp_root);
		
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rootView.removeView(container);
			}
		});
	}
	
	/**
	 * Reads each element of R.xml.setting_s5 other than the root into settingLabels, keyed by its
	 * 'key' attribute with its 'value' attribute as the label. Attribute names match in any case,
	 * and an element missing one stores an empty string for it. Parse errors are printed and keep
	 * whatever was read so far.
	 */
	private void loadSettingLabels()
	{
		settingLabels = new HashMap<String, String>();
		try
		{
			XmlResourceParser parser = getResources().getXml(R.xml.setting_s5);
			
			while(XmlPullParser.END_DOCUMENT != parser.getEventType())
			{
				if(XmlPullParser.START_TAG == parser.getEventType()){  
					

					String tagName = parser.getName();
					if(!"resources".equals(tagName))
					{
						int atts = parser.getAttributeCount();
					     
						String labelName = "";
						String labelIndex = "";
						for(int i = 0; i < atts; i++)
						{
							if(parser.getAttributeName(i).equalsIgnoreCase("key"))
							{
								labelName = parser.getAttributeValue(i);
							}
							if(parser.getAttributeName(i).equalsIgnoreCase("value"))
							{
								labelIndex = parser.getAttributeValue(i);         
							}
						}
						if(labelName != null && labelIndex != null)
							settingLabels.put(labelName, labelIndex);
					}
				}
				parser.next();
			}
			parser.close(); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * text is either a String shown as is or an Integer string resource id; any other type leaves
	 * the text unchanged while the icon still updates.
	 */
	private void setSdCardStatus(int iconRes, Object text)
	{
		sdCardStatusIcon.setImageResource(iconRes);
		if (text instanceof String)
		{
			sdCardStatusText.setText((String)text);
		}
		else if (text instanceof Integer)
		{
			sdCardStatusText.setText((Integer)text);
		}
	}
	
	/**
	 * With anim, rotateIcon swaps the image between the two halves of a flip; either way
	 * captureIconRes records the new icon so repeated calls do nothing.
	 */
	private void setCaptureIcon(int iconRes, boolean anim)
	{
		if (captureIconRes != iconRes)
		{
			if (anim)
			{
				rotateIcon(captureButton, iconRes, 0, 90);
			}
			else
			{
				captureButton.setImageResource(iconRes);
			}
			captureIconRes = iconRes;
		}
	}

	/**
	 * Flips the album button from 0 to 90 degrees, then, in a posted runnable, sets the new bitmap
	 * and flips back from 90 to 0, so the thumbnail changes between the two halves.
	 */
	private void flipAlbumThumbnail(final Bitmap bitmap)
	{
		final float pivotX = albumButton.getWidth() / 2f;
		final float pivotY = albumButton.getHeight() / 2f;
		Rotate3dAnimation anim = new Rotate3dAnimation(0.0f, 90.0f, pivotX, pivotY,310.0f, true);
		anim.setDuration(300);
		anim.setFillAfter(false);
        anim.setInterpolator(new AccelerateInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Posting defers the second half until after this animation callback has returned.
				albumButton.post(new Runnable()
				{

					@Override
					public void run()
					{
						float pivotX = albumButton.getWidth() / 2f;
				    	float pivotY = albumButton.getHeight() / 2f;
						albumButton.setImageBitmap(bitmap);
						Rotate3dAnimation a1 = new Rotate3dAnimation(90, 0, pivotX, pivotY, 310, false);
						a1.setDuration(300);
						a1.setFillAfter(true);
						a1.setInterpolator(new DecelerateInterpolator());
						
						albumButton.startAnimation(a1);
					}

				});
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
        });
        albumButton.startAnimation(anim);
	}
	
	/**
	 * First half of the flip used by setCaptureIcon: startAngle to stopAngle over 300ms, after
	 * which FlipAnimationListener posts FlipBackRunnable to set iconRes and rotate back.
	 */
	private void rotateIcon(ImageView imageView, int iconRes, float startAngle, float stopAngle)
	{
		float pivotX = imageView.getWidth() / 2f;
    	float pivotY = imageView.getHeight() / 2f;
    	Rotate3dAnimation anim = new Rotate3dAnimation(startAngle, stopAngle, pivotX, pivotY, 310, true);
    	anim.setDuration(300);
    	anim.setFillAfter(true);
    	anim.setInterpolator(new AccelerateInterpolator());
    	anim.setAnimationListener(new FlipAnimationListener(imageView, iconRes));
    	
    	imageView.startAnimation(anim);
	}
	
	// Tip shown when the camera cannot provide a preview
	private void showCommandTip(JSONObject responseData, int cmdId)
	{
		
			// Chooses a working animation from the command or notification that caused a
			// 'nosupport' preview event; cmdId 7 carries a notification whose 'type' and 'param'
			// decide. Any case without a match ends at the generic no-preview message.
			if(cmdId == 1104)
			{
				captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
				return;
			}
			else if (cmdId == 1120)
			{
				if ("Video".equals(params.get("Timelapse Mode")))
				{
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
					return;
				}
				else if ("Photo".equals(params.get("Timelapse Mode")))
				{
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
					return;
				}
			}
			else if(cmdId == 1088){
					if(params != null){
						if("Burst".equals(params.get("Photo Mode"))){
							captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
							
							return;
						}
						else if("PhotoTim".equals(params.get("Photo Mode"))){
							captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
							
							return;
						}
					}
				captureFlowLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
				return;
			}
			else if(cmdId == 1026){
				if (responseData.optString("flow").equals("Playback")) {
					captureFlowLayout.showMessage(R.string.camera_playback_mode_tip);
					return;
				}else if(responseData.optString("flow").equals("Setup")){
					captureFlowLayout.showMessage(R.string.camera_setup_mode_tip);
					return;
				}
			}else if(cmdId == 1072){
				if(params!=null && "Timelapse Video".equals(params.get("Record Mode"))){
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
					return;
				}
			}else if(cmdId == 7){
				String type = responseData.optString("type");
				if(!TextUtils.isEmpty(type)){
					if(type.equals("Notify_Timelapse_Start")){
						if ("Video".equals(responseData.optString("param")))
						{
							captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
							return;
						}else if("Photo".equals(responseData.optString("param"))){
							captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
							return;
						}
					}else if(type.equals("Notify_Burst_Start")){
							captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
							return;
					}else if(type.equals("Notify_Switch_Mode")){
						if (responseData.optString("param").equals("Playback")) {
							captureFlowLayout.showMessage(R.string.camera_playback_mode_tip);
							return;
						}else if(responseData.optString("param").equals("Setup")){
							captureFlowLayout.showMessage(R.string.camera_setup_mode_tip);
							return;
						}
					}else if(type.equals("Notify_Single_Start")){
						if(responseData.optString("param").equals("night"))
						{
							captureFlowLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
							
							return;
						}
						
						if(params != null){
							if("Burst".equals(params.get("Photo Mode"))){
								captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
								
								return;
							}
							else if("PhotoTim".equals(params.get("Photo Mode"))){
								captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
								
								return;
							}
						}
					}
				}
			}
		
		captureFlowLayout.showMessage(R.string.camera_nosupport_preview);
	}
	
	// Tip shown while the preview is hidden because the camera is busy
	private void showBusyTip(JSONObject responseData, int cmdId)
	{
		// Same choice as showCommandTip for a 'hide' preview event, plus a burst-mode
		// 'start_video_record' case; its fallback is the busy message.
		if(cmdId == 1104)
		{
			captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
			return;
		}
		else if (cmdId == 1120)
		{
			if ("Video".equals(params.get("Timelapse Mode")))
			{
				captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
				return;
			}
			else if ("Photo".equals(params.get("Timelapse Mode")))
			{
				captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
				return;
			}
		}
		else if(cmdId == 1088){
			if(params != null){
				if("Burst".equals(params.get("Photo Mode"))){
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
					return;
				}
				else if("PhotoTim".equals(params.get("Photo Mode"))){
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
					return;
				}
			}
			captureFlowLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
			return;
		}
		else if(cmdId == 1072){
			if(params != null && "Timelapse Video".equals(params.get("Record Mode"))){
				captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
				return;
			}
		}else if(cmdId == 1026){
			if (responseData.optString("flow").equals("Playback")) {
				captureFlowLayout.showMessage(R.string.camera_playback_mode_tip);
				return;
			}else if(responseData.optString("flow").equals("Setup")){
				captureFlowLayout.showMessage(R.string.camera_setup_mode_tip);
				return;
			}
		}else if(cmdId == 7){
			String type = responseData.optString("type");
			if(!TextUtils.isEmpty(type)){
				if(type.equals("Notify_Timelapse_Start")){
					if ("Video".equals(responseData.optString("param")))
					{
						captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
						return;
					}else if("Photo".equals(responseData.optString("param"))){
						captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
						return;
					}
				}else if(type.equals("Notify_Burst_Start")){
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
					return;
				}else if(type.equals("Notify_Switch_Mode")){
					if (responseData.optString("param").equals("Playback")) {
						captureFlowLayout.showMessage(R.string.camera_playback_mode_tip);
						return;
					}else if(responseData.optString("param").equals("Setup")){
						captureFlowLayout.showMessage(R.string.camera_setup_mode_tip);
						return;
					}
				}else if(type.equals("Notify_Single_Start")){
					if(responseData.optString("param").equals("night"))
					{
						captureFlowLayout.showTagAnimation(R.drawable.night_photo_anim, R.string.camera_capturing);
						return;
					}
					
					if(params != null){
						if("Burst".equals(params.get("Photo Mode"))){
							captureFlowLayout.showTagAnimation(R.drawable.capture_waiting2, R.string.burst_working);
							return;
						}
						else if("PhotoTim".equals(params.get("Photo Mode"))){
							captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_photo_working);
							return;
						}
					}
				}else if(type.equals("start_video_record") && params != null
						&& "Burst".equals(params.get("Photo Mode"))){
					captureFlowLayout.showTagAnimation(R.drawable.capture_waiting1, R.string.timelapse_video_working);
					return;
				}
			}
		}
		
		captureFlowLayout.showMessage(R.string.camera_busy);
	}
	
	/**
	 * Checks params' 'sd card' value: empty, 'error' and 'no' fail, 'full' fails except for the
	 * album button, anything else passes. Each failure with a value shows a toast; onCommandResult
	 * passes null, so 'full' always warns there.
	 */
	private boolean checkSdCard(View v)
	{
		String status = params.get("sd card");
		if(TextUtils.isEmpty(status)) return false;
		
		
		if (status.equals("error"))
		{
			showToast(R.string.camera_sdcard_error);
			return false;
		}
		else if(status.equals("no"))
		{
			showToast(R.string.camera_sdcard_remove_tip);
			return false;
		}
		else if(status.equals("full"))
		{
			if(v != albumButton){
				showToast(R.string.camera_sdcard_full);
				return false;
			}
		}	
	
		return true;
	}
	
	/**
	 * Enabling restores the idle controls and removes the timelapse tip overlay. Disabling locks
	 * settings; outside Playback and Setup it hides shutdown, album, settings and modes, showing
	 * the highlight button only for Video flow without timelapse video, while in Playback or Setup
	 * album and settings stay visible with capture disabled.
	 */
	private void setControlButtons(boolean enable)
	{
		Logger.info(TAG, "setcontrolButtonsEnable =" + enable);

		if (enable)
		{
			
			if(rootView.findViewWithTag("first_timelapse_layout_tag") != null){
				rootView.removeView(rootView.findViewWithTag("first_timelapse_layout_tag"));
			}
			shutdownButton.setVisibility(View.VISIBLE);
			
			moreSettingsButton.setEnabled(true);
			paramsLayout.setOnClickListener(this);
			captureButton.setEnabled(true);
			albumButton.setVisibility(View.VISIBLE);
			settingButton.setVisibility(View.VISIBLE);
			
			
			highLightButton.setVisibility(View.GONE);
			modeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			moreSettingsButton.setEnabled(false);
			paramsLayout.setOnClickListener(null);

			String modeName = params.get("flow");
			if(!"Playback".equals(modeName) && !"Setup".equals(modeName)){
				shutdownButton.setVisibility(View.GONE);
				if("Video".equals(modeName))
				{
					if(params != null){
						if("Timelapse Video".equals(params.get("Record Mode"))){
						
							highLightButton.setVisibility(View.GONE);
						}else{
							
							highLightButton.setVisibility(View.VISIBLE);
							highLightButton.setEnabled(true);
						}
					}
				}
				
				albumButton.clearAnimation();
				albumButton.setVisibility(View.INVISIBLE);
				
				settingButton.setVisibility(View.INVISIBLE);
				
				modeLayout.setVisibility(View.INVISIBLE);
			}else{
				
				albumButton.clearAnimation();
				captureButton.setEnabled(false);
				albumButton.setVisibility(View.VISIBLE);
				
				settingButton.setVisibility(View.VISIBLE);
				
				modeLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Falls back to the key itself when the labels are not loaded or hold no entry for it.
	 */
	public static String getSettingLabel(String key)
	{
		if(settingLabels == null) return key;
		String value = settingLabels.get(key);
		if(value == null) return key;
		return value;
	}
	
	/**
	 * Second half of the icon flip: sets resId, then rotates from 90 back to 0 over 300ms and
	 * keeps the end state.
	 */
	private final class FlipBackRunnable implements Runnable
	{
		private ImageView imageView;
		private int resId;
		
		public FlipBackRunnable(ImageView imageView, int res)
		{
			this.imageView =imageView;
			this.resId = res;
		}
		
		@Override
		public void run()
		{
			float pivotX = imageView.getWidth() / 2f;
	    	float pivotY = imageView.getHeight() / 2f;
			imageView.setImageResource(resId);
			Rotate3dAnimation a1 = new Rotate3dAnimation(90, 0, pivotX, pivotY, 310, false);
			a1.setDuration(300);
			a1.setFillAfter(true);
			a1.setInterpolator(new DecelerateInterpolator());
			
			imageView.startAnimation(a1);
		}

	}

	/**
	 * Ends the first flip half by posting FlipBackRunnable to the image view, so the swap runs
	 * after the animation callback.
	 */
	private final class FlipAnimationListener implements Animation.AnimationListener
	{
		private final ImageView imageView;
		private int resId;
		
		private FlipAnimationListener(ImageView imageView, int res)
		{
			this.imageView = imageView;
			this.resId = res;
		}
		public void onAnimationStart(Animation animation)
		{
		}

		public void onAnimationEnd(Animation animation)
		{
			imageView.post(new FlipBackRunnable(imageView, resId));
		}

		public void onAnimationRepeat(Animation animation)
		{
		}
	}
	
	// 2: timer tick, 7: enable controls, 8: disable controls, 11: enable shutdown button
	@Override
	public void handleMessage(Message msg)
	{
		// Message 2 chooses the timer by captureState; in any other state the tick is dropped,
		// which ends the loop.
		switch(msg.what)
		{
		case 2:
			
			if (captureState == 1)
			{
				updateRecordTimer();
			}else if(captureState == 3){
				updateTimelapseTimer();
			}

			break;
		case 7:
			setControlButtons(true);
			break;
		case 8:
			setControlButtons(false);
			break;
		case MSG_ACTIVE:
			shutdownButton.setEnabled(true);
			break;
		}
	}

	/**
	 * Burst finished: restores controls, stores the new photo capacity, returns to idle and loads
	 * the new photo's thumbnail from 'param'.
	 */
	private void onBurstComplete(JSONObject responseData)
	{
		
		captureButton.setEnabled(true);
		setControlButtons(true);
		
		updateAbilityText(responseData.optString("Photo Ability"));
		captureState = 0;
		
		String thumbnailPath = responseData.optString("param");
		loadThumbnail(thumbnailPath);
	}

	/**
	 * User-driven mode change, ignored while the mode strip scrolls. Playback and Setup only clear
	 * the parameter views and disable controls; Live changes 'flow' locally with no request. Other
	 * modes batch 1040 with the mode name when it differs from 'flow', then a status query, and
	 * both results go through onCommandResult.
	 */
	private void switchMode(final String modelName)
	{
		if(modeLayout.isScrolling())
		{
			return;
		}
		if(modelName.equals("Playback") || modelName.equals("Setup"))
		{
			clearParamViews();
			handler.sendEmptyMessage(8);
			
			return;
		}

		if ("Live".equals(modelName))
		{
			captureFlowLayout.hide();
			
			handler.sendEmptyMessage(7);

			params.put("flow", "Live");
			
			updateCaptureIcon();
			return;
		}
		
		captureFlowLayout.hide();
		
		ArrayList<DeviceRequest> requestList = new ArrayList<DeviceRequest>();
		
		if (!params.get("flow").equals(modelName))
		{
			requestList.add(new DeviceRequest(1040, modelName));
		}
		else
		{
			updateCaptureIcon();
		}
		
		requestList.add(new DeviceRequest(1025, null));
		
		new RequestAsyncTask(this, requestList, new ResponseListener()
		{

			@Override
			public void onResponse(JSONObject response)
			{
			}
			
			@Override
			public boolean onResult(int cmdId, JSONObject responseData)
			{
				// A switch with no response returns true here without calling onCommandResult and
				// without changing 'flow'.
				if (responseData == null && cmdId == 1040)
				{
					return true;
				}
				
				if (responseData != null)
				{
					if (cmdId == 1040)
					{
						// 'flow' is updated before onCommandResult so its updateCaptureIcon
						// selects the new mode.
						params.put("flow", modelName);
					}
				}

				onCommandResult(cmdId, responseData);				
				return super.onResult(cmdId, responseData);
			}
        }).startRequest();
	}
	
	/**
	 * Same request path as switchMode for a camera-driven change, but with no scroll check and
	 * with controls re-enabled first.
	 */
	private void switchModeNotify(final String modelName)
	{
		if(modelName.equals("Playback") || modelName.equals("Setup"))
		{
			clearParamViews();
			handler.sendEmptyMessage(8);
			return;
		}
		if("Live".equals(modelName))
		{
			captureFlowLayout.hide();
			handler.sendEmptyMessage(7);

			params.put("flow", "Live");
			
			updateCaptureIcon();
			return;
		}
		
		captureFlowLayout.hide();
		handler.sendEmptyMessage(7);
		ArrayList<DeviceRequest> requestList = new ArrayList<DeviceRequest>();
		if (!params.get("flow").equals(modelName))
		{
			requestList.add(new DeviceRequest(1040, modelName));
		}
		else
		{
			updateCaptureIcon();
		}
		requestList.add(new DeviceRequest(1025, null));
		new RequestAsyncTask(this, requestList, new ResponseListener()
		{
			
			@Override
			public void onResponse(JSONObject response)
			{
			}
			
			@Override
			public boolean onResult(int cmdId, JSONObject responseData)
			{
				if (responseData == null && cmdId == 1040)
				{
					return true;
				}
				
				if (responseData != null)
				{
					if (cmdId == 1040)
					{
						params.put("flow", modelName);
					}
				}
				onCommandResult(cmdId, responseData);
				
				return super.onResult(cmdId, responseData);
			}
        }).startRequest();
	}

	/**
	 * Recording started on the camera side: state 1, a fresh startTime, the stop icon, locked
	 * controls and the timer panel.
	 */
	private void onVideoStart(JSONObject jo)
	{
		captureState = 1;
		startTime = System.currentTimeMillis();
		
		setCaptureIcon(R.drawable.btn_stop, false);
		setControlButtons(false);
		showStatusView();
	}
	
	/**
	 * Recording ended: stores the video capacity, returns to idle, restores the icon and controls,
	 * and loads the video thumbnail from 'param'.
	 */
	private void onVideoComplete(JSONObject responseData)
	{
		String ability = responseData.optString("Video Ability");
		updateAbilityText(ability);
		
		captureState = 0;
		setCaptureIcon(R.drawable.btn_recording, false);
		removeStatusView();
		setControlButtons(true);
		
		String thumbnailPath = responseData.optString("param");
		loadVideoThumbnail(thumbnailPath);
	}
	
	/**
	 * Empty paths are ignored. Otherwise the capture button is locked while a worker thread
	 * downloads the thumbnail with backslashes turned into slashes; back on the UI thread the
	 * bitmap is scaled to the album button and flipped in, and the button is re-enabled whether or
	 * not a bitmap arrived.
	 */
	private void loadVideoThumbnail(final String thumbnailPath)
	{
		if (TextUtils.isEmpty(thumbnailPath)) return;
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				captureButton.setEnabled(false);
				
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						final Bitmap bitmap = MediaCache.getInstance().downloadVideoThumbnail(thumbnailPath.replaceAll("\\\\", "\\/"));

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (bitmap != null)
								{
									int thumbWidth = albumButton.getWidth();
									int thumbHeight = albumButton.getHeight();
									Bitmap scaledPic = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
									flipAlbumThumbnail(scaledPic);
								}
								captureButton.setEnabled(true);
							}
						});
						
					}
				}).start();
			}
		});
		
	}

	/**
	 * Single shot done: hides the working animation, stores the photo capacity and loads the
	 * thumbnail.
	 */
	private void onSingleComplete(JSONObject responseData)
	{
		captureFlowLayout.hide();
		updateAbilityText(responseData.optString("Photo Ability"));

		String thumbnailPath = responseData.optString("param");
		loadThumbnail(thumbnailPath);
	}

	/**
	 * Timelapse ended by notification. The timelapse-video record mode and the PhotoTim photo mode
	 * are handled first, each restoring its own icon and capacity; otherwise 'Timelapse Mode'
	 * picks the video or photo icon, capacity and thumbnail loader.
	 */
	private void onTimelapseComplete(JSONObject responseData){
	
		if(params != null){
			if("Timelapse Video".equals(params.get("Record Mode")) || "PhotoTim".equals(params.get("Photo Mode"))){
				captureState = 0;
				removeStatusView();
				handler.sendEmptyMessage(7);
				
				String thumbnailPath = responseData.optString("param");
				if("Timelapse Video".equals(params.get("Record Mode"))){
					captureButton.setEnabled(true);
					setCaptureIcon(R.drawable.btn_recording, false);
					updateAbilityText(responseData.optString("Video Ability"));
					loadVideoThumbnail(thumbnailPath);
					
				}else if("PhotoTim".equals(params.get("Photo Mode"))){
					captureButton.setEnabled(true);
					setCaptureIcon(R.drawable.btn_cam, false);
					updateAbilityText(responseData.optString("Photo Ability"));
					
					loadThumbnail(thumbnailPath);
				}
				return;
			}
		}

		updateAbilityText("Video".equals(params.get("Timelapse Mode"))
				? responseData.optString("Video Ability") : responseData.optString("Photo Ability"));
		setCaptureIcon("Video".equals(params.get("Timelapse Mode"))
				? R.drawable.btn_timelapse_video : R.drawable.btn_timelapse_photo, false);
		removeStatusView();
		handler.sendEmptyMessage(7);

		captureState = 0;
		String thumbnailPath = responseData.optString("param");
		if ("Photo".equals(params.get("Timelapse Mode")))
		{
			loadThumbnail(thumbnailPath);
		}
		else
		{
			loadVideoThumbnail(thumbnailPath);
		}
	}
	
	
	/**
	 * Empty path re-enables the controls at once. Otherwise the download runs on a worker thread
	 * with backslashes converted, and the controls are re-enabled on the UI thread whether it
	 * succeeds or fails; on success the bitmap is scaled to the album button and flipped in.
	 */
	private void loadThumbnail(final String thumbnailPath)
	{
		if (TextUtils.isEmpty(thumbnailPath)) {
			captureButton.setEnabled(true);
			handler.sendEmptyMessage(7);
			return;
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = MediaCache.getInstance().downloadPhotoThumbnail(thumbnailPath.replaceAll("\\\\", "\\/"));
				if(bitmap != null)
				{
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							captureButton.setEnabled(true);
							handler.sendEmptyMessage(7);
							int thumbWidth = albumButton.getWidth();
							int thumbHeight = albumButton.getHeight();
							Bitmap scaledPic = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
							flipAlbumThumbnail(scaledPic);
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							captureButton.setEnabled(true);
							handler.sendEmptyMessage(7);

						}
					});
				}
			}
		}).start();
	}

	/**
	 * Camera pushes arrive here; all handling is posted to the UI thread and keyed on 'type', and
	 * the method always returns false.
	 */
	@Override
	protected boolean handleNotify(final JSONObject responseData)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				photoHintView.setVisibility(View.GONE);
				
				String type = responseData.optString("type");

				if (type.equals("Notify_Burst_Complete"))
				{
					onBurstComplete(responseData);
				}
				else if (type.equals("Notify_Burst_Start"))
				{
					handler.sendEmptyMessage(8);
					captureButton.setEnabled(false);
				}
				else if (type.equals("Notify_Video_Start"))
				{
					// A start notice while already recording is ignored, which keeps startTime
					// from being reset.
					if (captureState == 1) return;
					onVideoStart(responseData);
				}
				else if (type.equals("Notify_Video_Complete"))
				{
					onVideoComplete(responseData);
				}
				else if (type.equals("Notify_Single_Start"))
				{
					onCaptureStart();
				}
				else if (type.equals("Notify_Single_Complete"))
				{
					onSingleComplete(responseData);
				}
				else if (type.equals("Notify_Timelapse_Start"))
				{
					String mode;
					try
					{
						// The mode is stored before onTimelapseStart so showStatusView picks the
						// video or photo panel from it; a missing param prints the error and the
						// start goes ahead anyway.
						mode = responseData.getString("param");
						params.put("Timelapse Mode", mode);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					onTimelapseStart();
				}
				else if (type.equals("Notify_Timelapse_Complete"))
				{
					onTimelapseComplete(responseData);
				}
				else if (type.equals("Notify_Switch_Mode"))
				{
				    String modeName = responseData.optString("param");
				    if (!TextUtils.isEmpty(modeName))
				    {
				    	// Entering driving mode records it for onDestroy and moves to the car
				    	// recorder screen.
				    	if("Driving Enter".equals(modeName)){
				    		params.put("Driving Mode", "Yes");
							Intent intent = new Intent(S5CameraActivity.this,CarVRCameraActivity.class);
				    		startActivity(intent);
				    		overridePendingTransition(0,0);
				    		finish();
				    	}
				        params.put("flow", modeName);
				        switchModeNotify(modeName);
				    }
				}
				else if (type.equals("Notify_Shutter_Modify")
						|| type.equals("Notify_Setup_Modify"))
				{
					// Settings changed on the camera: re-query the status so params and the
					// parameter row follow.
					queryStatus();
				}
				else if (type.equals("Notify_Battery_Level"))
				{
					String batteryLevelValue = responseData.optString("param");
					if (TextUtils.isEmpty(batteryLevelValue)) return;
					updateBatteryIcon(batteryLevelValue);
				}
				else if(type.equals("Notify_Serious_Warning"))
				{
					String warning = responseData.optString("param");
					if("Temperature High".equals(warning))
					{
						// Recorded in params, where updateTemperatureWarning looks for it.
						params.put("Temperature", "High");
					}
				}
				else if(type.equals("Notify_Usb_Adaptor"))
				{
					String status = responseData.optString("param");
					
					// The adaptor state string goes to updateBatteryIcon, which draws only the
					// values it knows, e.g. 'charge'.
					updateBatteryIcon(status);
				}
				else if(type.equals("Notify_Usb_Pc"))
				{
					if(shutdownController != null)
					{
						shutdownController.show();
					}
				}
				else if(type.equals("Notify_Usb_None"))
				{
					String status = responseData.optString("param");
					
					updateBatteryIcon(status);
					
					if(shutdownController != null)
					{
						shutdownController.hide();
					}
				}
			}
		});
		return false;
	}
	
	/**
	 * Device events are not handled on this screen; every call returns false.
	 */
	@Override
	protected boolean onDeviceEvent(JSONObject jo, int cmdId, int rval)
	{
		return false;
	}
	
	/**
	 * Keeps params' 'sd card' value and the SD indicator in step with card events. Removal and
	 * errors also drop the timer panel and re-enable controls, insertion re-queries the status,
	 * and updateCaptureIcon runs even for an empty event.
	 */
	@Override
	public void onSdCardEvent(String eventType)
	{
		if (!TextUtils.isEmpty(eventType) && params != null)
		{
			if (eventType.equals("remove"))
			{
				removeStatusView();
				handler.sendEmptyMessage(7);
				params.put("sd card", "no");
				setSdCardStatus(R.drawable.sd_card_1, R.string.camera_sdcard_removed);
			}
			else if (eventType.equals("insert"))
			{
				params.put("sd card", "nomal");
				setSdCardStatus(R.drawable.sd_card, "");
				queryStatus();
			}
			else if (eventType.equals("full"))
			{
				params.put("sd card", "full");
				setSdCardStatus(R.drawable.sd_card, R.string.camera_sdcard_is_full);
			}
			else if (eventType.equals("error"))
			{
				removeStatusView();
				handler.sendEmptyMessage(7);
				params.put("sd card", "error");
				setSdCardStatus(R.drawable.sd_card_1, R.string.camera_sdcard_have_error);
			}
		}
		updateCaptureIcon();
	}
	
	@Override
	public void initLayout()
	{
		setContentView(R.layout.s5camera);
	}
	
	/**
	 * A tapped mode switches only when it differs from the current 'flow'; an index past the end
	 * of modeList is ignored.
	 */
	@Override
	public void onModeClick(int modeIndex)
	{
		if (modeIndex < modeList.size())
		{
			String modelName = modeList.get(modeIndex).name;
			if (!params.get("flow").equals(modelName))
			{
				switchMode(modelName);
			}
		}
	}
	
	@Override
	public void onPreviewClosed()
	{
		//NOOP
	}
	
	/**
	 * RTSP live URL; the host comes from a system property with a fixed fallback.
	 */
	@Override
	public String getStreamUrl()
	{
		return "rtsp://" + System.getProperty("oblatix.camera.host", "10.15.12.1") + "/live";
	}
	
	/**
	 * Entry point once the camera link is up: notifies the session client, then refreshCameraState
	 * starts the mode and status queries.
	 */
	@Override
	public void onCameraReady()
	{
		if (syncClient != null)
		{
			syncClient.onWifiChanged();
		}
		
		refreshCameraState();
	}

	/**
	 * Sizes the video view to the screen width at 16:9 and the preview container at 4:3 plus the
	 * parameter row height; e.g. 1080px wide gives a 607px video and an 810px container plus the
	 * row.
	 */
	@Override
    protected void adjustVideoLayout()
	{
		DisplayMetrics dms = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dms);
		
		
		ViewGroup.LayoutParams layout = videoView.getLayoutParams();
		layout.width = dms.widthPixels;
		layout.height = (int) (dms.widthPixels * 9f / 16f);
		videoView.setLayoutParams(layout);
		videoView.invalidate();
		videoView.requestLayout();
		
		ViewGroup.LayoutParams layout_status = previewContainer.getLayoutParams();
		layout_status.width = dms.widthPixels;
		layout_status.height = (int) (dms.widthPixels * 3f / 4f) + getResources().getDimensionPixelSize(R.dimen.camera_params_layout_height);
		previewContainer.setLayoutParams(layout_status);
		previewContainer.invalidate();
		previewContainer.requestLayout();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * One handler for all buttons, told apart by identity. The album needs a usable SD card,
	 * capture goes through captureByMode for the selected mode, and the quick settings dialog
	 * re-queries the status when dismissed.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent;
		
		if (v == albumButton)
		{
			if (!checkSdCard(v)) return;
			intent = new Intent(this, CameraAlbum.class);
			intent.putExtra("album-online", true);
			startActivity(intent);
		}
		else if (v == captureButton)
		{
			if (modeList != null && modeList.size() > 0)
			{
				int modeIndex = modeLayout.getSelected();
				String modeName = modeList.get(modeIndex).name;
				captureByMode(modeName);
			}
		}
		else if (v == settingButton)
		{
			MobclickAgent.onEvent(this,HiKActionEvent.stSetting);
			intent = new Intent(this, S5SettingActivity.class);
			startActivity(intent);
		}
		else if (v == closeButton)
		{
			finish();
		}
		else if (v == paramsLayout || v== moreSettingsButton)
		{
			MobclickAgent.onEvent(this,HiKActionEvent.stFastSetting);
			Log.d(TAG, "v = more settings  capture mode = " + params.get("flow"));
			QuickSettingDialog.create(this,params.get("flow")).setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					queryStatus();
				}
			});
		}
		else if (v == highLightButton)
		{
			requestHighLight();
		}
		else if (v == shutdownButton)
		{
			// Any pending re-enable of the shutdown button is cancelled before the power-off
			// command goes out.
			cancelShutdown();
			sendPowerOff();
		}
	}
	
	/**
	 * Builds per-screen state after the base activity: shutdown banner, setting labels, session
	 * client, shutter sound and views. findViewById here needs the content view from initLayout to
	 * be set already.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		shutdownController = new ShutDownBanner(this, (RelativeLayout)findViewById(R.id.shutdown_layout));
		
		loadSettingLabels();
		
		syncClient = (SyncRequestClient)DomorApplication.getInstance().deviceSession;
		
		// playShutterEffect plays sample id 1 and expects it to be this click.
		soundPool.load(this, R.raw.camera_click,1);
		layoutInflater = LayoutInflater.from(this);
		initViews();
	}

	/**
	 * Stops the timer, frees the sound pool and stops the loading animation. The device connection
	 * is reset unless Driving Mode is 'Yes', which checkDrivingMode and the switch notice set when
	 * passing the session to the car recorder screen.
	 */
	@Override
	public void onDestroy()
	{
		destroyed = true;
		shutdownController.setPaused(destroyed);
		handler.removeMessages(2);
		soundPool.release();
		
		if(liveLoadingIcon.getVisibility() == View.VISIBLE)
		{
			liveLoadingIcon.clearAnimation();
			liveLoadingIcon.setVisibility(View.GONE);
		}

		if(!(params!=null && params.containsKey("Driving Mode") 
				&& "Yes".equalsIgnoreCase(params.get("Driving Mode"))))
		{
			if (DomorApplication.getInstance().deviceSession != null)
			{
				DomorApplication.getInstance().deviceSession.resetConnection();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * Closes the screen when an upgrade state event asks to exit.
	 */
	@SuppressWarnings("unused")
	public void onEvent(UpgradeStateEvent event)
	{
		if (event.exit)
		{
			finish();
		}
	}
	
	/**
	 * On this event the album button goes back to the default thumbnail image.
	 */
	public void onEvent(CameraFormateEvent event) {
		albumButton.setImageResource(R.drawable.btn_thumbnails);
	}
	/**
	 * Camera shutdown: stops playback, locks the controls, plays the 400ms collapse and its
	 * message, and finishes the screen 1500ms later.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(CameraShutdownEvent event)
	{
		if (event.shutdown)
		{
			cancelShutdown();
			stopPlay();
			moreSettingsButton.setEnabled(false);
			
			paramsLayout.setOnClickListener(null);
			
			albumButton.clearAnimation();
			captureButton.setEnabled(false);
			albumButton.setEnabled(false);
			settingButton.setEnabled(false);
			
			modeLayout.setVisibility(View.INVISIBLE);
			
			playShutdownAnimation();
			
			handler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					finish();
				}
			}, 1500);
		}
	}

	/**
	 * Preview state changes. A playable state with the player ready starts playback once, or
	 * restarts it after 200ms on 'restart', and stops there. Other states show tips, 'nosupport'
	 * through showCommandTip and 'hide' through showBusyTip using the request that produced the
	 * event, while 'resume' hides the flow layout.
	 */
	public void onEventMainThread(PreviewEvent event)
	{
		
		String preview = event.status.trim();
		captureFlowLayout.hide();
		// The flow layout is hidden before this check, so even an empty status clears any tip.
		if(TextUtils.isEmpty(event.status)) return;
		previewStatus = event.status;
		if(preview.equals("idle") || preview.equals("normal") || preview.equals("start")|| preview.equals("resume")|| preview.equals("restart"))
		{
			if(playerReady) {
				if (preview.equals("restart")) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							restartPlay();
						}
					}, 200);
				} else if (!playStarted) {
					startPlay();
				}
				playStarted = true;
				return;
			}
		}
		
		
		Logger.logInfo(TAG, "PREVIEW = " + preview);
		
		if (TextUtils.isEmpty(preview)) return;
		
		if(preview.equals("normal"))
		{
			
		}
		else if (preview.equals("idle"))
		{

		}
		else if (preview.equals("nosupport"))
		{
			
			showCommandTip(event.response, event.requestCode);
			
		}
		else if (preview.equals("hold"))
		{

		}
		else if (preview.equals("hide"))
		{
			showBusyTip(event.response, event.requestCode);
			
		}
		else if(preview.equals("resume"))
		{

			captureFlowLayout.hide();
		}
		else if(preview.equals("stop"))
		{
		}
		else if(preview.equals("start"))
		{
		}
		else if(preview.equals("restart"))
		{
		}
	}
	
	/**
	 * Volume keys act as a shutter for the selected mode while the capture button is enabled, and
	 * are consumed either way so the volume does not change.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int modeIndex;
		String modeName = null;
		if (modeList != null && modeList.size() > 0)
		{
			modeIndex = modeLayout.getSelected();
			modeName = modeList.get(modeIndex).name;
		}
		
		switch(keyCode)
		{	
		case KeyEvent.KEYCODE_VOLUME_UP:
			{
				if (!captureButton.isEnabled()) return true;
				captureByMode(modeName);
				return true;
			}
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				if (!captureButton.isEnabled()) return true;
				captureByMode(modeName);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Touches on the control bar or top bar, or while the mode strip is hidden or modes are not
	 * loaded, are consumed here. Otherwise a horizontal drag past swipeThreshold switches one
	 * mode, rightward to the previous index and leftward to the next, stopping at both ends.
	 * Returns false so the view still receives the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		
		if(v == controlBar || v == topLayout 
				|| modeLayout.getVisibility() != View.VISIBLE)
		{
			return true;
		}
		
		if(!modesLoaded) return true;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downModeIndex = modeLayout.getSelected();
			currentModeIndex = downModeIndex;
			break;

		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			if (Math.abs(moveX - downX) > swipeThreshold)
			{
				// E.g. with selection 2, a rightward drag past the threshold switches to index 1;
				// further movement in the same drag does nothing because currentModeIndex no
				// longer equals downModeIndex.
				if (moveX - downX > 0)
				{
					if (downModeIndex == currentModeIndex && downModeIndex != 0)
					{
						currentModeIndex = downModeIndex - 1;
						switchMode(modeList.get(currentModeIndex).name);
					}
				}
				else
				{
					if (downModeIndex == currentModeIndex && downModeIndex != modeList.size() - 1)
					{
						currentModeIndex = downModeIndex + 1;
						switchMode(modeList.get(currentModeIndex).name);
					}
				}
				
			}
			break;

		case MotionEvent.ACTION_UP:
			break;

		default:
			break;
		}

		return false;
	}

	
	/**
	 * Same swipe handling for touches no view consumed; visibility and loaded modes are checked
	 * only on move.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
        case MotionEvent.ACTION_DOWN: 
        	downX = event.getX();
        	downModeIndex = modeLayout.getSelected();
			currentModeIndex = downModeIndex;
        	break;
        case MotionEvent.ACTION_MOVE:
        	if(modeLayout.getVisibility() == View.VISIBLE && modesLoaded)
        	{
            	moveX = event.getX();
            	
            	if (Math.abs(moveX - downX) > swipeThreshold)
            	{
            		if (moveX - downX > 0)
            		{
            			if (downModeIndex == currentModeIndex && downModeIndex != 0)
            			{
            				currentModeIndex = downModeIndex - 1;
            				switchMode(modeList.get(currentModeIndex).name);
            			}
            		}
            		else
            		{
            			if (downModeIndex == currentModeIndex && downModeIndex != modeList.size() - 1)
            			{
            				currentModeIndex = downModeIndex + 1;
            				switchMode(modeList.get(currentModeIndex).name);
            			}
            			
            		}

            	}
        	}
        	
        	break;
        case MotionEvent.ACTION_UP: 
        	break;
        }
		return super.onTouchEvent(event);
	}

	/**
	 * Binds the views and listeners. timeFormat uses GMT+0 so an elapsed duration placed in
	 * currentDate formats as hours, minutes and seconds with no local offset.
	 */
	protected void initViews()
	{
		rootView = (RelativeLayout)findViewById(R.id.root_view);
		captureFlowLayout = (CaptureFlowAnimationLayout)findViewById(R.id.high_light_success_layout);
		paramText = (TextView)findViewById(R.id.camera_param_text);
		modelIcon = (ImageView)findViewById(R.id.camera_model_img);
		nightModelIcon = (ImageView)findViewById(R.id.camera_night_model_img);
		distortionModelIcon = (ImageView)findViewById(R.id.camera_distortion_model_img);
		pModelIcon = (ImageView)findViewById(R.id.camera_p_model_img);
		moreSettingsButton = (ImageView)findViewById(R.id.img_more_settings);
		paramsLayout = (RelativeLayout)findViewById(R.id.camera_params_layout);

		assureButton = findViewById(R.id.assureBtn);
		photoHintView = findViewById(R.id.volumnPickPhotoHint);
		// The volume-key hint shows only when takeFirstTime allows it; its confirm button hides
		// it.
		if(AdLayoutConfig.getInstance().takeFirstTime("volume_hint")){
			photoHintView.setVisibility(View.VISIBLE);
			assureButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					photoHintView.setVisibility(View.GONE);
				}
			});
		}
		currentDate = new Date();
		timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		 
		modeLayout = (CaptureModeLayout)findViewById(R.id.panel_mode);
		
		albumButton = (CircleImageView)findViewById(R.id.btn_album);
		captureButton = (ImageView)findViewById(R.id.btn_capture);
		settingButton = (CircleImageView)findViewById(R.id.btn_setting);
		highLightButton = (CircleImageView)findViewById(R.id.btn_high_light);
		controlBar = findViewById(R.id.camera_control_bar);
						
		sdCardStatusText = (TextView)findViewById(R.id.sdcard_status_info);
		
		batteryIcon = (ImageView)findViewById(R.id.image_battery_icon);
		sdCardStatusIcon = (ImageView)findViewById(R.id.image_sdcard_status);
		
		thermometerIcon = (ImageView)findViewById(R.id.image_thermometer);
		liveLoadingIcon = (ImageView)findViewById(R.id.btn_live_loading);
		closeButton = (ImageView)findViewById(R.id.image_close);
		shutdownButton = (ImageView)findViewById(R.id.image_shutdown);
		topLayout = (RelativeLayout)findViewById(R.id.top_layout);
		topLayout.setOnTouchListener(this);
		closeButton.setOnClickListener(this);
		shutdownButton.setOnClickListener(this);
		
		controlBar.setOnTouchListener(this);
		
		albumButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		highLightButton.setOnClickListener(this);
		moreSettingsButton.setOnClickListener(this);
		paramsLayout.setClickable(true);
		paramsLayout.setOnClickListener(this);
		
		
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		
		videoView.setOnTouchListener(this);
		
		modeLayout.setOnTouchListener(this);
		modeLayout.setOnModeClickedListener(this);
		
		// Taken from the main layout here; each inflated status panel later replaces it with its
		// own indicator.
		recordingIndicator = (ImageView)findViewById(R.id.image_recording);
	}
	
	/**
	 * Shutter action for modeName. Video and Timelapse toggle start and stop through their
	 * helpers, Burst and Single send startCommand here with the result routed by its 'msg_id', and
	 * Live opens Wi-Fi setup. Single while in state 3 stops a timed-photo run instead of shooting.
	 */
	private void captureByMode(String modeName)
	{
		DeviceRequest request = null;
		if ("Video".equals(modeName))
		{
			if (captureState != 1)
			{
				startRecord();
			}
			else
			{
				stopRecord();
			}
		}
		else if ("Burst".equals(modeName))
		{
			MobclickAgent.onEvent(this,"ST_continuousShoot");
			
			handler.sendEmptyMessage(8);
			request = new DeviceRequest(startCommand, null, null);
			captureButton.setEnabled(false);
		}
		else if ("Single".equals(modeName))
		{
			if(captureState == 3){
				stopTimelapse();
				return;
			}
			
			MobclickAgent.onEvent(this,"ST_takePicture");

			
			handler.sendEmptyMessage(8);
			request = new DeviceRequest(startCommand, null, null);
			captureButton.setEnabled(false);

		}
		else if ("Timelapse".equals(modeName))
		{
			// The button is locked before either helper runs; the start or stop result enables it
			// again.
			captureButton.setEnabled(false);

			
			if (captureState != 3)
			{
				startTimelapse();
			}
			else
			{
				stopTimelapse();
			}
		}else if("Live".equals(modeName)){
			MobclickAgent.onEvent(this,"ST_liveStream");

			openWifiSetup();
			return;
		}
		
		if (request != null)
		{
			new RequestAsyncTask(this, request, false, null, new ResponseListener()
			{
				
				@Override
				public void onResponse(JSONObject response)
				{
				    if (response == null) return;
					onCommandResult(response.optInt("msg_id"), response);
				}
			}).startRequest();
		}
	}
	
	/**
	 * Re-syncs with the camera, only while the shutdown banner is active. With modes already known
	 * it refreshes the commands, queries mode info and status, and shows the cached latest
	 * thumbnail; otherwise it asks for the mode list first. initialized is cleared so the next
	 * status result reruns applyStatus.
	 */
	public void refreshCameraState()
	{
		initialized = false;
		if (shutdownController.active)
		{
			if (modeList != null && modeList.size() > 0)
			{
				updateModeVisibility();
				queryModeInfo();
				Bitmap lastThumbnail = MediaCache.getInstance().getLatestThumbnail();
				if (lastThumbnail != null)
				{
					int thumbWidth = albumButton.getWidth();
					int thumbHeight = albumButton.getHeight();
					if (thumbWidth > 0 && thumbHeight > 0)
					{
						Bitmap scaledPic = Bitmap.createScaledBitmap(lastThumbnail, thumbWidth, thumbHeight, false);
						albumButton.setImageBitmap(scaledPic);
					}
					
					// The cached bitmap is recycled after the scaled copy is made; when the button
					// has no size yet nothing is shown, and it is still recycled.
					lastThumbnail.recycle();
					return;
				}
				albumButton.setImageResource(R.drawable.thumbnail_normal);
				return;
			}
			queryModeOptions();
		}
	}
	
	/**
	 * Inflates the timer panel for the current state 20dp below the video frame: the timelapse
	 * panel for recording in the timelapse-video or PhotoTim modes and for state 3, the recording
	 * panel for plain recording. Timelapse panels back-date startTime from 'Shooting Time', and
	 * message 2 sends the first tick. States 0, 2 and 5 add nothing.
	 */
	public void showStatusView()
	{
		int screenW = Util.dipToPx(this, 20.0f);
		RelativeLayout.LayoutParams pLayout = null;
		if(captureState == 1 && 
				params!=null && ("Timelapse Video".equals(params.get("Record Mode")) 
						|| "PhotoTim".equals(params.get("Photo Mode")))){
			statusView = layoutInflater.inflate(R.layout.timelapse_status, null); 
			pLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			pLayout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			pLayout.addRule(RelativeLayout.BELOW, R.id.video_frame);
			pLayout.topMargin = screenW;
			workingTimeText = (TextView)statusView.findViewById(R.id.text_working_time);
			videoTimeText = (TextView)statusView.findViewById(R.id.text_video_time);
			recordingIndicator = (ImageView)statusView.findViewById(R.id.image_time_lapse);
			
			if(params.get("Shooting Time") != null){
				startTime = System.currentTimeMillis() - Long.valueOf(params.get("Shooting Time")) * 1000;
			}else{
				startTime = System.currentTimeMillis();
			}
			
			if(!"Timelapse Video".equals(params.get("Record Mode"))){
				videoTimeText.setVisibility(View.GONE);
				recordingIndicator.setVisibility(View.GONE);
			}
			if(!"Timelapse Video".equals(params.get("Record Mode"))){
				videoTimeText.setVisibility(View.GONE);
				recordingIndicator.setVisibility(View.GONE);
			}else{
				showTimelapseTip();
			}
			
		}else if(captureState == 1){
			statusView = layoutInflater.inflate(R.layout.recording_status, null); 
			pLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			pLayout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			pLayout.addRule(RelativeLayout.BELOW, R.id.video_frame);
			pLayout.topMargin = screenW;
			workingTimeText = (TextView)statusView.findViewById(R.id.text_recording_time);
			recordingIndicator = (ImageView)statusView.findViewById(R.id.image_recording);
		}else if(captureState == 3){
			statusView = layoutInflater.inflate(R.layout.timelapse_status, null); 
			pLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			pLayout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			pLayout.addRule(RelativeLayout.BELOW, R.id.video_frame);
			pLayout.topMargin = screenW;
			workingTimeText = (TextView)statusView.findViewById(R.id.text_working_time);
			videoTimeText = (TextView)statusView.findViewById(R.id.text_video_time);
			recordingIndicator = (ImageView)statusView.findViewById(R.id.image_time_lapse);
			
			String timeLapseMode = params.get("Timelapse Mode");
			if(params.get("Shooting Time") != null){
				startTime = System.currentTimeMillis() - Long.valueOf(params.get("Shooting Time")) * 1000;
			}else{
				startTime = System.currentTimeMillis();
			}
			if(!"Video".equals(timeLapseMode)){
				videoTimeText.setVisibility(View.GONE);
				recordingIndicator.setVisibility(View.GONE);
			}
			if(!"Video".equals(timeLapseMode)){
				videoTimeText.setVisibility(View.GONE);
				recordingIndicator.setVisibility(View.GONE);
			}else{
				showTimelapseTip();
			}
		}else{
			return;
		}
		rootView.addView(statusView,pLayout);
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Removes the timer panel if present and cancels any pending tick, which stops the timer loop.
	 */
	public void removeStatusView()
	{
		if(statusView!=null){
			rootView.removeView(statusView);
			statusView = null;
		}
		handler.removeMessages(2);
	}
	
	/**
	 * SD error, missing or full shows its message and stops. Otherwise the remaining capacity for
	 * the flow is shown, photos as given and video seconds converted to milliseconds for
	 * formatDuration, e.g. '3600' becomes 3600000.
	 */
	public void updateStatusText()
	{
		
		String flow = params.get("flow");
		String sd = params.get("sd card");
		if(sd.equals("error")){
			setSdCardStatus(R.drawable.sd_card_1, R.string.camera_sdcard_have_error);
			return;
		}else if(sd.equals("no")){
			setSdCardStatus(R.drawable.sd_card_1, R.string.camera_sdcard_removed);
			return;
		}else if(sd.equals("full")){
			setSdCardStatus(R.drawable.sd_card, R.string.camera_sdcard_is_full);
			return;
		}else{
			setSdCardStatus(R.drawable.sd_card, "");
		}
		if("Single".equals(flow))
		{
			sdCardStatusText.setText(String.format(getResources().getString(R.string.ability_photo_time), params.get("Photo Ability")));
		}
		else if("Video".equals(flow))
		{
			currentDate.setTime(Long.valueOf(params.get("Video Ability")) * 1000);
			sdCardStatusText.setText(String.format(getResources().getString(R.string.ability_video_time), Util.formatDuration(currentDate.getTime())));
		}
		else if("Burst".equals(flow))
		{
			sdCardStatusText.setText(String.format(getResources().getString(R.string.ability_photo_time), params.get("Photo Ability")));
		}
		else if ("Timelapse".equals(flow))
		{
			if ("Video".equals(params.get("Timelapse Mode")))
			{
				currentDate.setTime(Long.valueOf(params.get("Video Ability")) * 1000);
				sdCardStatusText.setText(String.format(getResources().getString(R.string.ability_video_time), Util.formatDuration(currentDate.getTime())));
			}
			else if ("Photo".equals(params.get("Timelapse Mode")))
			{
				sdCardStatusText.setText(String.format(getResources().getString(R.string.ability_photo_time), params.get("Photo Ability")));
			}
		}
	}
	
	/**
	 * Stores the capacity reported with a capture result under 'Video Ability' or 'Photo Ability'
	 * according to the flow, and shows it; empty values are ignored.
	 */
	private void updateAbilityText(String value)
	{
		if(TextUtils.isEmpty(value)) return;
		if(params != null)
		{
			if ("Video".equals(params.get("flow"))
					|| ("Timelapse".equals(params.get("flow")) && "Video".equals(params.get("Timelapse Mode"))) )
			{
				params.put("Video Ability", value);
				sdCardStatusText.setText(String.format(getResources().getString(R.string.ability_video_time), Util.formatDuration(Long.valueOf(params.get("Video Ability")) * 1000)));
			}
			else
			{
				params.put("Photo Ability", value);
				sdCardStatusText.setText(String.format(getResources().getString(R.string.ability_photo_time), params.get("Photo Ability")));
			}
		}
	}
	
	/**
	 * Maps the camera's battery string to an icon. '0%' or '0' animate the low icon and warn, 25%
	 * to 100% pick BATTERY_ICONS 1 to 4, 'down' warns and offers a return to MainActivity,
	 * 'charge' animates, and 'Nobat' uses entry 0. Any other non-empty string leaves the icon
	 * blank.
	 */
	private void updateBatteryIcon(String batteryValue)
	{
		if (batteryLevel.equals(batteryValue))
		{
			return;
		}
		
		batteryLevel = batteryValue;
		
		// Clearing first stops a running low or charging animation before the new image is set.
		if (!TextUtils.isEmpty(batteryValue))
		{
			batteryIcon.clearAnimation();
			batteryIcon.setImageBitmap(null);
		}
		
		if (batteryLevel.equals("0%") || batteryLevel.equals("0"))
		{
			batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_low));
			((AnimationDrawable)batteryIcon.getDrawable()).start();
			
			String info = getResources().getString(R.string.camera_battery_low);
			ConfirmDialog.showDialog(this, info, getActivity().getResources()
							.getString(R.string.ok), null, false, false, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() != 1)
								return;
							ConfirmDialog.dismissDialog(S5CameraActivity.this);
						}
					});
		}
		else if (batteryLevel.equals("25%"))
		{
			batteryIcon.setImageResource(BATTERY_ICONS[1]);
		}
		else if (batteryLevel.equals("50%"))
		{
			batteryIcon.setImageResource(BATTERY_ICONS[2]);
		}
		else if (batteryLevel.equals("75%"))
		{
			batteryIcon.setImageResource(BATTERY_ICONS[3]);
		}
		else if (batteryLevel.equals("100%"))
		{
			batteryIcon.setImageResource(BATTERY_ICONS[4]);
		}
		else if (batteryLevel.equals("down"))
		{
			batteryIcon.setImageResource(BATTERY_ICONS[0]);
			ConfirmDialog.showDialog(getActivity(), 
					getActivity().getResources().getString(R.string.camera_battery_low_down),
					getActivity().getResources().getString(R.string.ok), 
					null, false, false, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() != 1)
								return;
							ConfirmDialog.dismissDialog(getActivity());
							// CLEAR_TOP returns to an existing MainActivity in the task and closes
							// the activities above it.
							Intent intent = new Intent(getActivity(), MainActivity.class).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent);
						}
					});
		}
		else if (batteryLevel.equals("charge"))
		{
			batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery_change));
			((AnimationDrawable)batteryIcon.getDrawable()).start();
		}
		else if (batteryLevel.equals("Nobat"))
		{
			batteryIcon.setImageResource(BATTERY_ICONS[0]);
		}
	}
	
	/**
	 * Shows the cached upgrade info in a two-button dialog; id 1 opens the firmware upgrade dialog
	 * and id 0 only records the cancel.
	 */
	public void showFirmwareUpgrade()
	{
		upgradeDialog = new ConfirmDialog(this,
				String.format(getResources().getString(R.string.have_new_upgrade_firmware), DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().upgradeVersion),
				getResources().getString(R.string.firmware_new_function) + "\n" +
				DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().description,
				getResources().getString(R.string.upgade_camera_now),
				getResources().getString(R.string.update_next_time),
				true,
				true,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						upgradeDialog.dismiss();
						switch(v.getId())
						{
						case 1:
							HiKActionEvent.trackEventWithType(S5CameraActivity.this, HiKActionEvent.fuUpdate, "update");
							CheckFirmWareUpgradeDialog.showDialog(S5CameraActivity.this);
							break;
						case 0:
							HiKActionEvent.trackEventWithType(S5CameraActivity.this, HiKActionEvent.fuUpdate, "cancel");
							break;
						}
					}
				});
		upgradeDialog.show();
	}
	
	/**
	 * Sends 4096 'PowerOff' and ignores the response; executeOnExecutor with the thread pool lets
	 * it run without waiting behind tasks on AsyncTask's default serial executor.
	 */
	public void sendPowerOff()
	{
		DeviceRequest request = new DeviceRequest(4096, "PowerOff",null);
		new RequestAsyncTask(this, request, new ResponseListener()
		{
			
			@Override
			public void onResponse(JSONObject response)
			{
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	/**
	 * Disables the shutdown button and removes any pending MSG_ACTIVE so it is not re-enabled;
	 * does nothing when the button is already disabled.
	 */
	private void cancelShutdown()
	{
		if(shutdownButton.isEnabled())
		{
			shutdownButton.setEnabled(false);
			handler.removeMessages(MSG_ACTIVE);
		}
	}
	
	/**
	 * Collapses the video view over 400ms, then shows the shut-down message.
	 */
	private void playShutdownAnimation()
	{
		float pivotX = videoView.getWidth()/2.0f;
		float pivotY = videoView.getHeight()/2.0f;
		
		ScaleAnimation anim= new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, pivotX, pivotY);
		anim.setFillAfter(true);
		anim.setDuration(400);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				captureFlowLayout.showMessage(R.string.camera_shut_down);
			}
		});
		animationSet.addAnimation(anim);
		
		videoView.startAnimation(animationSet);
	}
	
	/**
	 * Asks for firmware info (1539), passes the JSON to the upgrade checker and shows the upgrade
	 * dialog when the checker reports an applicable upgrade.
	 */
	public void queryFirmwareVersion()
	{
		DeviceRequest request = new DeviceRequest(1539, null, null, null);
		new RequestAsyncTask(this, request, new ResponseListener()
		{
			@Override
			public void onResponse(JSONObject response)
			{
			    if (response == null) return;
				DeviceUpgradeChecker.getInstance().handleUpgradeJson(response.toString());
				if (DeviceUpgradeChecker.getInstance().isUpgradeApplicable())
				{
					DeviceUpgradeChecker.upgradeState = 7;
					showFirmwareUpgrade();
				}
			}
		}).startRequest();
	}
	
	/**
	 * Back-dates startTime by the camera's elapsed seconds in 'param'; a missing value counts as
	 * 0, so the timer restarts from now.
	 */
	private void syncRecordingTime(JSONObject responseData)
	{
		long recordingTime = 0;
		try
		{
			recordingTime = responseData.getLong("param");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		startTime = System.currentTimeMillis() - recordingTime * 1000;
		Logger.info(TAG, "recording time = " + recordingTime + ",mStartRecordintTime = " + startTime);
	}
	
	/**
	 * Central handler for command results, which may arrive off the UI thread; only the success
	 * path is posted with runOnUiThread. A nonzero rval re-enables the controls, maps -102, -101
	 * and -103 to the SD states error, full and no, and shows the SD toast. Most success cases
	 * return, while 1040 and later Timelapse-flow status results fall through to
	 * updateCaptureIcon.
	 */
	public void onCommandResult(final int cmdId, final JSONObject responseData)
	{
	    if (responseData == null) return;
	    
		int rval = responseData.optInt("rval");
		if (rval != 0)
		{
			handler.sendEmptyMessage(7);
			
			if (rval == -102)
			{
				params.put("sd card", "error");
			}
			else if (rval == -101)
			{
				params.put("sd card", "full");
			}
			else if(rval == -103)
			{
				params.put("sd card", "no");
			}
			checkSdCard(null);
			return;
		}
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (cmdId)
				{
				case 515:
					syncRecordingTime(responseData);
					return;
				case 1024:
				{
					// Mode list: a driving-mode camera leaves this screen. Otherwise the modes and
					// current flow are recorded, firmware and status queries start, the strip is
					// filled, and the cached latest thumbnail is shown.
					if (checkDrivingMode(responseData)) return;
					if(firstConnect)
					{
						firstConnect = false;
						HiKActionEvent.trackEventWithType(S5CameraActivity.this, HiKActionEvent.stConnectCamera,
								responseData == null ? "connectFailed" : "connectSuccess");
					}
					parseModeOptions(responseData);
					// With no recognised modes or no current mode this stops here, so modesLoaded
					// stays false and swipes remain ignored.
					if (modeList.size() <= 0) return;
					String currentMode = responseData.optString("current");
					if (TextUtils.isEmpty(currentMode)) return;
					params.put("flow", currentMode);
					if (!modesLoaded)
					{
						modesLoaded = true;
					}
					queryFirmwareVersion();
					queryModeInfo();
					modeLayout.setModeInfo(modeList);
					updateModeVisibility();

					Bitmap lastThumbnail = MediaCache.getInstance().getLatestThumbnail();
					if (lastThumbnail != null)
					{
						int thumbWidth = albumButton.getWidth();
						int thumbHeight = albumButton.getHeight();
						if (thumbWidth > 0 && thumbHeight > 0)
						{
							Bitmap scaledPic = Bitmap.createScaledBitmap(lastThumbnail, thumbWidth, thumbHeight, false);
							albumButton.setImageBitmap(scaledPic);
						}
						
						lastThumbnail.recycle();
						return;
					}
					albumButton.setImageResource(R.drawable.thumbnail_normal);
					return;
				}
				case 1025:
					// params is replaced by the parsed map, so values that notifications put into
					// it survive only if the status repeats them.
					params.clear();
					params = parseCameraStatus(responseData);
					
					if (checkDrivingMode(responseData)) return;
					
					refreshParamText();
					
					// The first status after refreshCameraState restores the whole UI; later ones
					// only refresh the row, and only in the Timelapse flow do they go on to update
					// the capture icon.
					if (!initialized)
					{
						initialized = true;
						applyStatus();
						return;
					}
					if(!"Timelapse".equals(params.get("flow"))){
						return;
					}
					break;
				case 1026:
					return;
				case 1040:
					break;
				case 1072:
					// Video recording confirmed; state 1 is set before showStatusView picks the
					// recording panel.
					captureState = 1;
					setCaptureIcon(R.drawable.btn_stop, false);
					captureButton.setEnabled(true);
					showStatusView();
					startTime = System.currentTimeMillis();
					return;
				case 1073:
				{
					setCaptureIcon(R.drawable.btn_recording, false);
					captureButton.setEnabled(true);
					updateAbilityText(responseData.optString("Video Ability"));
					
					captureState = 0;
					removeStatusView();
					
					handler.sendEmptyMessage(7);
					
					String thumbnailPath = responseData.optString("param");
					loadVideoThumbnail(thumbnailPath);
					return;
				}
				case 1075:
					if ("success".equals(responseData.optString("status")))
					{
						hideCaptureFlow();
					}
					return;
				case 1088:
				{
					// In PhotoTim photo mode the Single start begins a timed run, so the result is
					// treated like a timelapse start with 1121 as the stop.
					if(params != null && "PhotoTim".equals(params.get("Photo Mode"))){
						stopCommand = 1121;
						captureButton.setEnabled(true);
						captureState = 3;
						setCaptureIcon(R.drawable.btn_stop, false);
						showStatusView();
						startTime = System.currentTimeMillis();
						return;
					}
					// An 'async' value of 'yes' leaves completion to later notifications.
					if("yes".equals(responseData.optString("async"))) return;
					// Otherwise the result carries the photo: play the shutter, store the capacity
					// and load its thumbnail.
					playShutterEffect();
					String thumbnailPath = responseData.optString("param");
					params.put("Photo Ability", responseData.optString("Photo Ability"));
					updateStatusText();
					loadThumbnail(thumbnailPath);
					return;
				}
				case 1120:
					captureButton.setEnabled(true);
					
					captureState = 3;
					setCaptureIcon(R.drawable.btn_stop, false);
					showStatusView();
					startTime = System.currentTimeMillis();
					return;
				case 1121:
				{
		            // Timelapse stop result; handles the same record-mode and photo-mode variants
		            // as onTimelapseComplete.
		            captureState = 0;
		            if(params != null && ("Timelapse Video".equals(params.get("Record Mode")) 
		                    || "PhotoTim".equals(params.get("Photo Mode")))){
		                captureState = 0;
		                removeStatusView();
		                handler.sendEmptyMessage(7);
		                
		                String timelpaseThumbnailPath = responseData.optString("param");
		                if("Timelapse Video".equals(params.get("Record Mode"))){
		                    captureButton.setEnabled(true);
		                    setCaptureIcon(R.drawable.btn_recording, false);
		                    updateAbilityText(responseData.optString("Video Ability"));
		                    loadVideoThumbnail(timelpaseThumbnailPath);
		                    return;
		                }
		                if("PhotoTim".equals(params.get("Photo Mode"))){
		                    captureButton.setEnabled(true);
		                    setCaptureIcon(R.drawable.btn_cam, false);
		                    updateAbilityText(responseData.optString("Photo Ability"));
		                    
		                    loadThumbnail(timelpaseThumbnailPath);
		                }
		                return;
		            }
					
					setCaptureIcon("Video".equals(params.get("Timelapse Mode"))
							? R.drawable.btn_timelapse_video : R.drawable.btn_timelapse_photo, false);
					removeStatusView();
					handler.sendEmptyMessage(7);
					updateAbilityText("Video".equals(params.get("Timelapse Mode"))
							? responseData.optString("Video Ability") : responseData.optString("Photo Ability"));

					String thumbnailPath = responseData.optString("param");
					if ("Photo".equals(params.get("Timelapse Mode")))
					{
						loadThumbnail(thumbnailPath);
						return;
					}
					loadVideoThumbnail(thumbnailPath);
					return;
				}
				default:
					return;
				}
				// Reached only through the break cases: 1040, and status results after the first
				// one in the Timelapse flow.
				updateCaptureIcon();
			}
    	});
	}
	
}
