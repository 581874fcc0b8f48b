/*
 * Drives a connected action camera from the phone: it reads the camera's state, shows a live
 * preview with capture controls, and turns taps, swipes and volume keys into camera commands.
 * Background tasks send commands, some of them through the blocking sendCommandAndWait, which
 * parks the worker on responseWaiter until handleResponse stores responseResult and signals it.
 * Camera replies and state are kept in DomorApplication.extraStrings, and methods such as
 * refreshUiFromStatus, refreshCaptureMode and updateModeLabel redraw the screen from that map.
 * Unprompted camera notifications arrive in handleEvent and are turned into UI work posted to the
 * main thread. The volatile workingState (none, recording, timelapse) is shared by worker and UI
 * threads; it decides what the capture button does next and whether the timer messages in
 * handleMessage keep rescheduling themselves.
 */
package com.oblatix.sports.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.upgrade.DeviceFirmWareCheckDownLoadActivity;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.device.widget.CaptureModeLayout;
import com.oblatix.sports.device.widget.CaptureModeLayout.ModeItem;
import com.oblatix.sports.device.widget.SettingChoiceDialog;
import com.oblatix.sports.social.eventbus.base.CameraFormateEvent;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoadingDialog;
import com.oblatix.sports.widget.Rotate3dAnimation;
import com.oblatix.sports.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.videogo.util.AdLayoutConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends BasePlayerActivity implements View.OnClickListener, View.OnTouchListener, CaptureModeLayout.OnModeClickListener {
	/**
	 * Charge-band icons: updateBatteryIcon uses index 0 for levels up to 10 and index 4 for levels
	 * above 85.
	 */
	private static final int[] BATTERY_ICONS = { R.drawable.battery_00, R.drawable.battery_01, R.drawable.battery_02, R.drawable.battery_03, R.drawable.battery_04 };
	private RelativeLayout waitingLayout;
	private TextView abilityText;
	private ImageView batteryIcon;
	private CircleImageView albumButton;
	private ImageView captureButton;
	private CircleImageView settingButton;
	private ImageView sdcardStatusIcon;
	private View controlBar;
	private CaptureModeLayout modePanel;
	private boolean firstLoad = true;

	/**
	 * Written by background tasks and event callbacks as well as by the UI thread, hence volatile;
	 * it holds one of WORKING_NONE, WORKING_RECORDING or WORKING_TIMELAPSE.
	 */
	private volatile int workingState = WORKING_NONE;

	private TextView timeText;
	private TextView videoTimeText;
	private ImageView workingIndicator; 
	private TextView timelapseModeText = null;
	private TextView parameterTitle;
	private Date timeDate;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat minuteFormat;
	/**
	 * Wall-clock milliseconds at which the current recording or timelapse is taken to have begun;
	 * both timers subtract it from the current time, and updateRecordingTime moves it back by the
	 * elapsed time the camera reports.
	 */
	private long startRecordingTime = 0;
	/**
	 * Set by updateModeLabel for the selected mode and used by the start and stop paths; it stays
	 * 0 until updateModeLabel first runs, and the stop type is 0 in single-shot mode.
	 */
	private int startCommandType = 0;  
	private int stopCommandType = 0;
	
	protected volatile boolean destroyed = false;
	
	/**
	 * One waiter shared by every blocking command; handleResponse signals it once a reply of a
	 * waited-for type arrives.
	 */
	private WaitObject responseWaiter = new WaitObject();
	/**
	 * Written by handleResponse on the reply thread before it signals, then read by the thread
	 * that waited in sendCommandAndWait, hence volatile.
	 */
	private volatile int responseResult = 0;
	private int batteryLevel = 0;
	/**
	 * Last remaining-capacity value from the camera; a video ability is turned into a formatted
	 * duration, and the label shows the video wording only when this text contains a colon.
	 */
	private String abilityValue = "0";
	
	public View statusView;

	private ImageView liveLoadingView;
	private ImageView waitingAnimation;
	
	private View videoCover;
	
	private View hintConfirmButton;
	
	private View volumeHintView;

	private RelativeLayout topLayout;

	private ImageView closeButton;
	/**
	 * Milliseconds that updateCoverVisibility(View.GONE) waits before the HIDE_COVER message hides
	 * the preview cover.
	 */
	private long coverHideDelay = 1800;
	/**
	 * Choices from the latest capture-mode-tips reply; the list is cleared and refilled for each
	 * reply and handed to SettingChoiceDialog.
	 */
	private ArrayList<String> settingOptions = new ArrayList<String>();
	
	/**
	 * Up to 10 streams on the system audio stream; the click loaded in onCreate is the only sample
	 * loaded, and playShutterAnimation plays it as sample id 1.
	 */
	private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

	private RelativeLayout rootView = null;

	private LayoutInflater inflater;
	
	private TextView waitingText;
	
	/**
	 * Filled once by initModes; its positions are the indices used by CaptureModeLayout,
	 * findModeIndex and the swipe handlers.
	 */
	private ArrayList<ModeItem> modes = new ArrayList<ModeItem>();
	private SettingChoiceDialog settingDialog;
	
	/**
	 * Set when switchModeByIndex finishes and cleared by the next vf_start event.
	 */
	private volatile boolean modeChanged = false;
	private ConfirmDialog upgradeDialog;
	/**
	 * Horizontal travel, 30 dp converted to pixels, that a touch must exceed before it counts as a
	 * swipe between modes.
	 */
	private final int swipeThreshold = GalleryUtils.dpToPixel(30);
	private float touchDownX;
	private float touchMoveX;
	/**
	 * Mode index selected at ACTION_DOWN.
	 */
	private int touchDownIndex;
	/**
	 * Mode the current gesture has already moved to; once it differs from touchDownIndex, later
	 * moves in the same gesture change nothing, so one swipe moves at most one step.
	 */
	private int targetIndex;
	/**
	 * Drawable shown on the capture button, so that setCaptureIcon can skip repeats; 0 means no
	 * icon has been set yet.
	 */
	private int currentIconRes = 0;

	/**
	 * Acts only while recording: it sends the stop command chosen by updateModeLabel without
	 * waiting and clears the state at once, while the stop reply or the video_record_complete
	 * event restores controls and loads the thumbnail.
	 */
	private void stopVideoRecording() {
		if (workingState == WORKING_RECORDING) {
			setCaptureIcon(R.drawable.btn_recording, false);
			sendCommand(stopCommandType, null, null);
			workingState = WORKING_NONE;
			removeStatusOverlay();
		}
	}

	/**
	 * Starts a timelapse unless one is already running. The analytics name defaults to the
	 * photo-timelapse event and becomes the video one only on firmware V3 or later with
	 * Timelapse_Mode set to Video_Timelapse.
	 */
	private void startTimelapse() {
		if (workingState != WORKING_TIMELAPSE) {
			String s = "ST_timelapse"; 
			if (isFirmwareAtLeastV3()) {
				DomorApplication.getInstance();
				if ("Video_Timelapse".equals(DomorApplication.extraStrings.get("Timelapse_Mode"))) {
					s = HiKActionEvent.stTimelapseVideo;
				}
			}

			MobclickAgent.onEvent(this, s);
			handler.sendEmptyMessage(HIDE_CONTROLS);
			sendCommand(startCommandType, null, null);
			// Must come before showStatusOverlay, which picks its layout from workingState; with
			// the state still WORKING_NONE it would add no overlay.
			workingState = WORKING_TIMELAPSE;
			setCaptureIcon(R.drawable.btn_stop, false);
			showStatusOverlay();
			// The timer message queued by showStatusOverlay is handled later on the handler, so it
			// reads this start time and not an older one.
			startRecordingTime = System.currentTimeMillis();
		}
	}

	/**
	 * Puts back the idle icon of the timelapse mode, the photo version unless the firmware is V3
	 * or later and the mode is Video_Timelapse, then sends the stop command and clears the state
	 * and overlay.
	 */
	private void stopTimelapse() {
		if (workingState == WORKING_TIMELAPSE) {
			int iconRes = R.drawable.btn_timelapse_photo;
			if (isFirmwareAtLeastV3()) {
				DomorApplication.getInstance();
				if ("Video_Timelapse".equals(DomorApplication.extraStrings.get("Timelapse_Mode"))) {
					iconRes = R.drawable.btn_timelapse_video;
				}
			}

			setCaptureIcon(iconRes, false);
			handler.sendEmptyMessage(SHOW_CONTROLS);
			sendCommand(stopCommandType, null, null);
			workingState = WORKING_NONE;
			removeStatusOverlay();
		}
	}

	/**
	 * Runs a chain of blocking commands on the pool executor: firmware version on the first load
	 * only, all parameters, battery, an ability query matched to the mode, recording time if the
	 * camera is mid-capture, a clock sync when idle, a viewfinder start, and GPS. The first
	 * negative result ends the chain and is returned to onPostExecute.
	 */
	private void loadCameraStatus() {
		new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				showBlankLoadingDialog();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// firstLoad is read here on the worker thread and cleared only in onPostExecute,
				// so a reload started before that would also ask for the firmware version.
				if (firstLoad) {
					sendCommandAndWait(COMMAND_GET_FIRMWARE_VERSION, null, null);
				}
				int ret = sendCommandAndWait(COMMAND_GET_ALL_PARAMETER, null, null);
				if (ret < 0) {
					return ret;
				}

				DomorApplication.getInstance();
				// In live mode the task returns 0 right after the parameter fetch, skipping
				// battery, ability, recording time, clock and viewfinder steps.
				if ("live".equals(DomorApplication.extraStrings.get("Capture_Mode"))) {
					return 0;
				}

				ret = sendCommandAndWait(COMMAND_GET_BATTERY, null, null);
				if (ret < 0) {
					return ret;
				}

				DomorApplication.getInstance();
				String captureMode = DomorApplication.extraStrings.get("Capture_Mode");
				// Ability type: video mode, or precise_cont with Video_Timelapse, asks for
				// video_ability; other modes except live ask for photo_ability, e.g. burst gets
				// photo_ability.
				if ("video".equals(captureMode)) {
					ret = sendCommandAndWait(COMMAND_GET_ABILITY, null, "video_ability");
					if (ret < 0) {
						return ret;
					}
				} else {
					boolean videoTimelapse = false;
					if ("precise_cont".equals(captureMode)) {
						DomorApplication.getInstance();
						videoTimelapse = "Video_Timelapse".equals(DomorApplication.extraStrings.get("Timelapse_Mode"));
					}
					if (videoTimelapse) {
						ret = sendCommandAndWait(COMMAND_GET_ABILITY, null, "video_ability");
						if (ret < 0) {
							return ret;
						}
					} else if (!"live".equals(captureMode)) {
						ret = sendCommandAndWait(COMMAND_GET_ABILITY, null, "photo_ability");
						if (ret < 0) {
							return ret;
						}
					}
				}

				DomorApplication.getInstance();
				String appStatus = DomorApplication.extraStrings.get("App_Status");
				// If the camera is already recording, or running a timelapse on firmware V3 or
				// later, workingState is restored and the elapsed time is fetched so the on-screen
				// timer continues from the camera's count.
				if ("record".equals(appStatus)) {
					workingState = WORKING_RECORDING;
					ret = sendCommandAndWait(COMMAND_GET_RECORDING_TIME, null, null);
					if (ret < 0) {
						return ret;
					}
				} else if ("precise_cont".equals(appStatus) && isFirmwareAtLeastV3()) {
					workingState = WORKING_TIMELAPSE;
					ret = sendCommandAndWait(COMMAND_GET_RECORDING_TIME, null, null);
					if (ret < 0) {
						return ret;
					}
				}

				// Only while idle or in viewfinder the phone's local time, as yyyy-MM-dd HH:mm:ss,
				// is written to the Date_Time key; the English locale keeps the digits ASCII.
				if ("idle".equals(appStatus) || "vf".equals(appStatus)) {
					Date date = new Date();
					String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
					ret = sendCommandAndWait(COMMAND_SET_KEY, text, "Date_Time");
					if (ret < 0) {
						return ret;
					}
				}

				// The forced viewfinder start is skipped for the five statuses listed, so "idle"
				// gets it and "vf" or "record" do not; its reply also sends SHOW_CONTROLS.
				if (!"precise_cont".equals(appStatus) && !"vf".equals(appStatus) 
						&& !"record".equals(appStatus) && !"burst".equals(appStatus) 
						&& !"precise".equals(appStatus)) {
					ret = sendCommandAndWait(COMMAND_CTL_VF, "none_force", null);
					if (ret < 0) {
						return ret;
					}
				}

				// Longitude comes first, then latitude, then a fixed altitude of 0, each with six
				// decimals and four spaces between; e.g. lon 12.5, lat 41.9 gives "12.500000
				// 41.900000    0.000000". It is sent without waiting, so ret still holds the
				// previous step's result.
				if (app2.location != null && isFirmwareAtLeastV2()) {
					double lat = app2.location.getLatitude();
					double lon = app2.location.getLongitude();
					float altitude = 0.0f; 
					String gpsStr = String.format(Locale.ENGLISH, "%.6f    %.6f    %.6f", lon, lat, altitude);
					Logger.info(TAG, "gps = " + gpsStr);
					sendCommand(COMMAND_SET_GPS, gpsStr, null);
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The connect analytics event is logged only on the first load, as success for a
				// result of 0 and as failure otherwise.
				if (firstLoad) {
					firstLoad = false;
					if (result != 0) {
						HiKActionEvent.trackEventWithType(CameraActivity.this, HiKActionEvent.stConnectCamera, "connectFailed");
					} else {
						HiKActionEvent.trackEventWithType(CameraActivity.this, HiKActionEvent.stConnectCamera, "connectSuccess");
					}
				}

				dismissLoadingDialog();
				updateCoverVisibility(View.GONE);

				// The latest cached thumbnail is scaled to the album button only once the button
				// has a laid-out size; the cached bitmap is recycled afterwards in either case.
				Bitmap bm = MediaCache.getInstance().getLatestThumbnail();
				if (bm != null) {
					int w = albumButton.getWidth();
					int h = albumButton.getHeight();
					if (w > 0 && h > 0) {
						Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, false);
						albumButton.setImageBitmap(scaled);
					}
					bm.recycle();
				}
				// A failed load shows an error and closes the screen.
				if (result < 0) {
					ToastUtil.show(CameraActivity.this, R.string.camera_error);
					finish();
				}
				refreshUiFromStatus();
				DomorApplication.getInstance();
				updateTimelapseModeLabel("precise_cont".equals(DomorApplication.extraStrings.get("Capture_Mode")));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Maps the camera's App_Status onto the mode panel, capture icon, button state and control
	 * visibility. Recording and timelapse get the stop icon, hidden controls and the status
	 * overlay; burst and single shot disable the button until the camera reports completion; any
	 * other status, including null, selects Capture_Mode and shows the controls.
	 */
	private void refreshUiFromStatus() {
		DomorApplication.getInstance();
		String appStatus = DomorApplication.extraStrings.get("App_Status");
		DomorApplication.getInstance();
		String captureMode = DomorApplication.extraStrings.get("Capture_Mode");
		// Removing the overlay first keeps the branches that call showStatusOverlay from stacking
		// a second status view, since that method inflates a new one on each call.
		removeStatusOverlay();

		if ("record".equals(appStatus)) {
			int sel = findModeIndex("video");
			modePanel.setSelected(sel);
			// Set before showStatusOverlay, which only adds the recording layout when workingState
			// is WORKING_RECORDING.
			workingState = WORKING_RECORDING;
			setCaptureIcon(R.drawable.btn_stop, true);
			captureButton.setEnabled(true);
			setControlsVisible(false);
			showStatusOverlay();
		} else if ("burst".equals(appStatus)) {
			int sel = findModeIndex("burst");
			modePanel.setSelected(sel);
			setCaptureIcon(modes.get(sel).iconRes, true);
			captureButton.setEnabled(false);
			setControlsVisible(false);
		} else if ("precise".equals(appStatus)) {
			int sel = findModeIndex("precise");
			modePanel.setSelected(sel);
			captureButton.setEnabled(false);
			setControlsVisible(false);
		} else if ("precise_cont".equals(appStatus)) {
			int sel = findModeIndex("precise_cont");
			modePanel.setSelected(sel);
			workingState = WORKING_TIMELAPSE;
			setCaptureIcon(R.drawable.btn_stop, true);
			captureButton.setEnabled(true);
			setControlsVisible(false);
			// The timelapse overlay is only built for firmware V3 or later.
			if (isFirmwareAtLeastV3()) {
				showStatusOverlay();
			}

		} else if ("live".equals(appStatus)) {
			int sel = findModeIndex("live");
			modePanel.setSelected(sel);
			setCaptureIcon(R.drawable.btn_stop, true);
			captureButton.setEnabled(true);
			setControlsVisible(false);
		} else {
			// For a missing or unknown Capture_Mode, findModeIndex falls back to index 0, the
			// video mode.
			int sel = findModeIndex(captureMode);
			modePanel.setSelected(sel);
			captureButton.setEnabled(true);
			setControlsVisible(true);
			refreshCaptureMode();
		}
		updateModeLabel();
	}

	/**
	 * Selects the camera's Capture_Mode on the panel, then takes the icon from the panel's
	 * selected ModeItem, replacing it with the video-timelapse icon on firmware V3 or later when
	 * Timelapse_Mode is Video_Timelapse, and flips it in with animation.
	 */
	private void refreshCaptureMode() {
		DomorApplication.getInstance();
		String captureMode = DomorApplication.extraStrings.get("Capture_Mode");
		int sel = findModeIndex(captureMode);
		modePanel.setSelected(sel);

		sel = modePanel.getSelected();
		ModeItem m = modes.get(sel);
		int iconId = m.iconRes;
		if (isFirmwareAtLeastV3() && "precise_cont".equals(captureMode)) {
			DomorApplication.getInstance();
			if ("Video_Timelapse".equals(DomorApplication.extraStrings.get("Timelapse_Mode"))) {
				iconId = R.drawable.btn_timelapse_video;
			}
		}
		setCaptureIcon(iconId, true);
		updateModeLabel();
	}

	/**
	 * Shutter feedback: the preview frame is squeezed vertically to zero about its centre over 300
	 * ms, and fill-after keeps that end state until another animation is started on the frame; the
	 * click sound plays at full volume, once, at normal rate.
	 */
	private void playShutterAnimation() {

		float cx = videoFrame.getWidth() / 2.0f;
		float cy = videoFrame.getHeight() / 2.0f;

		ScaleAnimation upperAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, cx, cy);
		upperAnimation.setFillAfter(true);
		upperAnimation.setDuration(300);

		ScaleAnimation lowerAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, cx, cy);
		lowerAnimation.setFillAfter(true);
		lowerAnimation.setDuration(300);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(upperAnimation);
		animationSet.addAnimation(lowerAnimation);
		videoFrame.startAnimation(animationSet);

		soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	/**
	 * Checks the storage state first: "full", "error" and "no card" each show a toast and block
	 * any capture, while any other value, including null, lets the mode handle the press. Video
	 * and timelapse toggle on workingState; burst and single shot disable the button until a
	 * completion event or reply enables it again; live leaves for the Wi-Fi list.
	 */
	private void performCapture(String mode) {
		DomorApplication.getInstance();
		if ("full".equals(DomorApplication.extraStrings.get("Sd_Card_Status"))) {
			showToast(R.string.sdcard_full);
		} else {
			DomorApplication.getInstance();
			if ("error".equals(DomorApplication.extraStrings.get("Sd_Card_Status"))) {
				showToast(R.string.storage_io_error);
			} else {
				DomorApplication.getInstance();
				if ("no card".equals(DomorApplication.extraStrings.get("Sd_Card_Status"))) {
					showToast(R.string.no_sdcard);
				} else if ("video".equals(mode)) {
					if (workingState != WORKING_RECORDING) {
						startRecording();
					} else {
						stopVideoRecording();
					}
				} else if ("burst".equals(mode)) {
					MobclickAgent.onEvent(this, "ST_continuousShoot");
					handler.sendEmptyMessage(HIDE_CONTROLS);
					sendCommand(startCommandType, null, null);
					// Enabled again by the burst_complete event.
					captureButton.setEnabled(false);

				} else if ("precise".equals(mode)) {
					MobclickAgent.onEvent(this, "ST_takePicture");
					handler.sendEmptyMessage(HIDE_CONTROLS);
					sendCommand(startCommandType, null, null);
					// Enabled again by the photo_taken event or by loadCapturedImage once the new
					// photo's thumbnail is downloaded.
					captureButton.setEnabled(false);
					playShutterAnimation();

				} else if ("precise_cont".equals(mode)) {
					if (workingState != WORKING_TIMELAPSE) {
						startTimelapse();
					} else {
						stopTimelapse();
					}

				} else if ("live".equals(mode)) {
					MobclickAgent.onEvent(this, "ST_liveStream");
					goToWifiList();
				}
			}
		}
	}

	/**
	 * Finishing here means going back from the Wi-Fi list does not return to this screen.
	 */
	private void goToWifiList() {
		Intent intent = new Intent(this, WifiListActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Compares the first six characters of Firmware_Version with "V2.0.0" as strings; e.g.
	 * "V2.1.3" gives true and "V1.9.9" false, and a missing version or one shorter than six
	 * characters gives false.
	 */
	private boolean isFirmwareAtLeastV2() {
		DomorApplication.getInstance();
		String version = DomorApplication.extraStrings.get("Firmware_Version");
		String verString = null;
		if (version != null && version.length() >= 6) {
			verString = version.substring(0, 6);
		}

		if (verString == null) {
			return false;
		}

		return verString.compareTo("V2.0.0") >= 0;
	}

	/**
	 * Same check against "V3.0.0"; an equal prefix such as "V3.0.0" counts as at least V3.
	 */
	private boolean isFirmwareAtLeastV3() {
		DomorApplication.getInstance();
		String version = DomorApplication.extraStrings.get("Firmware_Version");
		String verString = null;
		if (version != null && version.length() >= 6) {
			verString = version.substring(0, 6);
		}

		if (verString == null) {
			return false;
		}

		return verString.compareTo("V3.0.0") >= 0;
	}

	/**
	 * Shown only the first time AdLayoutConfig allows it. It builds a full-screen column of three
	 * bands: a dimmed band down to the bottom of the video frame, a clear band between the frame
	 * and the control area holding the tip image 25 dp from its top, and a dimmed band filling the
	 * rest. The tag lets setControlsVisible(true) find and remove it, and a tap removes it too.
	 */
	private void showFirstTimelapseTip() {
		if (!AdLayoutConfig.getInstance().takeFirstTime("timelapse_tip")) {
			return;
		}

		final LinearLayout tipLayout = new LinearLayout(this);
		tipLayout.setTag("first_timelapse_layout_tag");
		View top = findViewById(R.id.video_frame);
		tipLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout topRl = new RelativeLayout(this);
		// Heights come from the laid-out positions of the video frame and the control area, so the
		// bands line up only after layout has run.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, top.getBottom());
		topRl.setBackgroundColor(0x99000000);
		tipLayout.addView(topRl, lp);

		RelativeLayout tipRl = new RelativeLayout(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, findViewById(R.id.camera_control).getTop() - top.getBottom());

		RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.time_tips_a);
		imgLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgLp.topMargin = Util.dipToPx(this, 25);
		tipRl.addView(iv, imgLp);
		tipLayout.addView(tipRl, lp);

		RelativeLayout tipBottom = new RelativeLayout(this);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		tipBottom.setBackgroundColor(0x99000000);
		tipLayout.addView(tipBottom, lp);

		RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootView.addView(tipLayout, tipLp);

		tipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.removeView(tipLayout);
			}
		});
	}

	/**
	 * Does nothing when the same drawable is already recorded. With animate the new image appears
	 * halfway through flipAnimate, but currentIconRes is updated at once, so a repeat call during
	 * the flip is still skipped.
	 */
	private void setCaptureIcon(int iconId, boolean animate) {
		if (currentIconRes != iconId) {
			if (animate) {
				flipAnimate(captureButton, iconId, 0, 90);
			} else {
				captureButton.setImageResource(iconId);
			}
			currentIconRes = iconId;
		}
	}

	/**
	 * Second half of the flip: swaps the image while the view is edge-on at 90 degrees, turns it
	 * back to 0 degrees with deceleration over 300 ms, and grows the preview frame from 0.8 back
	 * to full size, undoing the shrink in flipAnimate.
	 */
	private final class FlipInRunnable implements Runnable {
		private ImageView imageView; 
		private int imageResId;

		public FlipInRunnable(ImageView view, int iconResId) {
			imageView = view;
			imageResId = iconResId;
		}

		@Override
		public void run() {
			float centerX = imageView.getWidth() / 2.0f;
			float centerY = imageView.getHeight() / 2.0f;

			imageView.setImageResource(imageResId);
			Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			imageView.startAnimation(rotation);

			centerX = videoFrame.getWidth() / 2.0f;
			centerY = videoFrame.getHeight() / 2.0f;

			ScaleAnimation scale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, centerX, centerY);
			scale.setFillAfter(true);
			scale.setDuration(300);
			videoFrame.startAnimation(scale);
		}
	}

	/**
	 * Starts the second half when the first half ends; it posts FlipInRunnable to the view's queue
	 * so the new animation begins after this callback has returned.
	 */
	private final class FlipAnimationListener implements Animation.AnimationListener {
		private final ImageView view;
		private int imageResId;

		private FlipAnimationListener(ImageView view, int iconResId) {
			this.view = view;
			imageResId = iconResId;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			view.post(new FlipInRunnable(view, imageResId));
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Two-stage flip of the album button: it turns 0 to 90 degrees over 300 ms, and when that ends
	 * the new bitmap is set and turned from 90 back to 0 degrees.
	 */
	private void flipPreviewImage(final Bitmap bitmap) {
		final float centerX = albumButton.getWidth() / 2.0f;
		final float centerY = albumButton.getHeight() / 2.0f;

		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
		rotation.setDuration(300);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				albumButton.post(new Runnable() {

					@Override
					public void run() {

						// The centre is measured again at this point, from the button's size when
						// the second half starts.
						float centerX = albumButton.getWidth() / 2.0f;
						float centerY = albumButton.getHeight() / 2.0f;

						albumButton.setImageBitmap(bitmap);
						Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
						rotation.setDuration(300);
						rotation.setFillAfter(true);
						rotation.setInterpolator(new DecelerateInterpolator());
						albumButton.startAnimation(rotation);
					}
				});
			}
		});
		albumButton.startAnimation(rotation);
	}

	/**
	 * First half of the capture-icon flip: turns the view edge-on with acceleration over 300 ms
	 * while the preview frame shrinks to 80%; FlipAnimationListener then runs the second half, so
	 * a full change takes about 600 ms.
	 */
	private void flipAnimate(ImageView view, int iconResId, float fromDegrees, float toDegrees) {
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;

		Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 310.0f, true);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FlipAnimationListener(view, iconResId));
		view.startAnimation(rotation);

		centerX = videoFrame.getWidth() / 2.0f;
		centerY = videoFrame.getHeight() / 2.0f;

		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, centerX, centerY);
		scale.setFillAfter(true);
		scale.setDuration(300);
		videoFrame.startAnimation(scale);
	}

	/**
	 * Stores a setting reply whose type is App_Status or Capture_Mode, when it has a param, into
	 * the shared map; a Capture_Mode change also posts refreshCaptureMode to the handler so the
	 * panel and icon are redrawn on the UI thread. Other types are ignored.
	 */
	private void handleSettingReady(JSONObject json, int ret) {
		if (ret < 0) {
			Logger.info(TAG, "getSettingReady ret = " + ret);
			return;
		}

		try {
			String type = json.getString("type");
			if ("App_Status".equals(type)) {
				if (json.has("param")) {
					DomorApplication.getInstance();
					DomorApplication.extraStrings.put(type, json.getString("param"));
				}
			} else if ("Capture_Mode".equals(type)) {
				if (json.has("param")) {
					DomorApplication.getInstance();
					DomorApplication.extraStrings.put(type, json.getString("param"));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshCaptureMode();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null mode leaves the view untouched. Otherwise the waiting screen is first cleared and
	 * hidden, so show=false only clears it. With show=true, burst runs one frame animation plus
	 * the burst text, precise_cont runs another and keeps the text set by showStatusOverlay, and
	 * video shows the "cannot preview" text without animation; callers here pass true only for
	 * those three modes.
	 */
	private void updateWaitingState(boolean show, String mode) {
		if (mode == null) {
			return;
		}

		waitingAnimation.clearAnimation();
		waitingAnimation.setImageBitmap(null);
		waitingLayout.setVisibility(View.INVISIBLE);

		if (!show) {
			return;
		}

		waitingLayout.setVisibility(View.VISIBLE);
		if ("burst".equals(mode)) {
			waitingAnimation.setVisibility(View.VISIBLE);
			waitingAnimation.setImageResource(R.drawable.capture_waiting2);
			((AnimationDrawable) waitingAnimation.getDrawable()).start();
			waitingText.setText(R.string.burst_working);
			return;
		} else if ("precise_cont".equals(mode)) {
			waitingAnimation.setVisibility(View.VISIBLE);
			waitingAnimation.setImageResource(R.drawable.capture_waiting1);
			((AnimationDrawable) waitingAnimation.getDrawable()).start();
			return;
		} else if (!"video".equals(mode)) {
			return;
		}

		waitingAnimation.setVisibility(View.GONE);
		waitingText.setText(R.string.can_not_preview);
	}

	/**
	 * The camera reports elapsed seconds in param, and the start time is moved back by that much;
	 * e.g. t = 75 gives now minus 75,000 ms, so the timer shows 00:01:15. A failed reply or parse
	 * leaves t at 0, and the timer counts from now.
	 */
	private void updateRecordingTime(JSONObject json, int ret) {
		long t = 0;
		if (ret == 0) {
			try {
				t = json.getLong("param");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		startRecordingTime = System.currentTimeMillis() - t * 1000;
		Logger.info(TAG, "recording time = " + t + ",mStartRecordintTime = " + startRecordingTime);
	}

	/**
	 * Showing restores album, settings and mode panel, enables the parameter labels, removes the
	 * first-timelapse tip and clears the waiting screen. Hiding does the reverse and shows the
	 * waiting screen where preview is not available: for video only at the four high-frame-rate
	 * resolutions, and always for burst and precise_cont.
	 */
	private void setControlsVisible(boolean visible) {
		if (visible) {
			if (rootView.findViewWithTag("first_timelapse_layout_tag") != null) {
				rootView.removeView(rootView.findViewWithTag("first_timelapse_layout_tag"));
			}

			String currentCaptureMode = modes.get(modePanel.getSelected()).mode;
			updateWaitingState(false, currentCaptureMode);
			parameterTitle.setEnabled(true);
			timelapseModeText.setEnabled(true);
			albumButton.setVisibility(View.VISIBLE);
			settingButton.setVisibility(View.VISIBLE);
			modePanel.setVisibility(View.VISIBLE);
		} else {
			String currentCaptureMode = modes.get(modePanel.getSelected()).mode;
			if ("video".equals(currentCaptureMode)) {
				DomorApplication.getInstance();
				String resolution = DomorApplication.extraStrings.get("Video_Resolution");
				// With no Video_Resolution known, the waiting screen is left as it was.
				if(resolution != null) {
					// high frame rate resolutions cannot be previewed while recording
					if("1280x720 120P 16:9".equals(resolution) || "848x480 240P 16:9".equals(resolution) || "1280x720 100P 16:9".equals(resolution) || "848x480 200P 16:9".equals(resolution)) {
						updateWaitingState(true, modes.get(modePanel.getSelected()).mode);
					} else {
						updateWaitingState(false, modes.get(modePanel.getSelected()).mode);
					}
				}
			} else if ("burst".equals(currentCaptureMode) || "precise_cont".equals(currentCaptureMode)) {
				updateWaitingState(true, modes.get(modePanel.getSelected()).mode);
			} else {
				updateWaitingState(false, modes.get(modePanel.getSelected()).mode);
			}
			// Stops any flip still running on the album button before it is hidden.
			albumButton.clearAnimation();
			parameterTitle.setEnabled(false);
			timelapseModeText.setEnabled(false);
			albumButton.setVisibility(View.INVISIBLE);
			settingButton.setVisibility(View.INVISIBLE);
			modePanel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.camera);
	}

	@Override
	public void onModeClicked(int index) {
		// A tap on a panel item switches mode by name, the same path that swipes and camera switch
		// events take.
		switchMode(modes.get(index).mode);
	}

	@Override
	public void onPlayStarted() {
	}

	@Override
	public String getLiveUrl() {
		// Live stream address: the camera host comes from a system property with a built-in
		// default, and the stream path is /live over RTSP.
		return "rtsp://" + System.getProperty("oblatix.camera.host", "192.168.42.1") + "/live";
	}

	@Override
	public void refreshModeUi() {
		// Redraws the label at once, then reloads the full camera status in the background.
		updateModeLabel();
		loadCameraStatus();
	}

	/**
	 * Ends the current capture on the screen: no working state and no more timer ticks.
	 */
	private void stopCommand() {
		workingState = WORKING_NONE;
		handler.removeMessages(UPDATE_RECORDING_TIME);
	}

	/**
	 * Shows the capture icon and the label of the selected mode.
	 */
	private void setCaptureIconAndHint() {
		setCaptureIcon(modes.get(modePanel.getSelected()).iconRes, false);
		updateModeLabel();
	}

	@Override
	public void resetToIdle() {
		removeStatusOverlay();
		updateModeLabel();
		refreshCaptureMode();
		stopCommand();
		captureButton.setEnabled(true);

		handler.sendEmptyMessage(SHOW_CONTROLS);
		updateWaitingState(false, modes.get(modePanel.getSelected()).mode);

		DomorApplication.getInstance();
		DomorApplication.extraStrings.put("App_Status", "idle");
		albumButton.setEnabled(true);
		settingButton.setEnabled(true);
	}

	@Override
	protected boolean handleResponse(JSONObject json, int type, int ret) {
		if (ret != 0) {
			return false;
		}

		// Stored before any signal below, so the waiting thread reads this reply's result.
		responseResult = ret;

		switch (type) {
			case COMMAND_GET_SETTING:
				handleSettingReady(json, ret);
				responseWaiter.signal();
				return false;
			case COMMAND_SET_KEY:
			case COMMAND_STOP_VF:
			case COMMAND_COMMIT_SETTING:
				responseWaiter.signal();
				return false;
			case COMMAND_GET_ALL_PARAMETER:
				if (ret == 0) {
					saveParams(json);
				}
				responseWaiter.signal();
				return false;
			case COMMAND_GET_ABILITY:
				// For video_ability the param is seconds, turned into milliseconds and formatted,
				// e.g. "3600" becomes 3,600,000 ms; the label then uses the video wording only if
				// that text contains a colon, and a photo count such as "812" gets the photo
				// wording.
				responseWaiter.signal();
				try {
					abilityValue = json.getString("param");
					String typeStr = json.getString("type");

					if (typeStr.equals("video_ability") == true) {
						long duration = Long.parseLong(abilityValue) * 1000;
						abilityValue = Util.formatDuration(duration);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if(abilityValue.contains(":")) {
							abilityText.setText(String.format(getResources().getString(R.string.ability_video_time), abilityValue));
						} else {
							abilityText.setText(String.format(getResources().getString(R.string.ability_photo_time), abilityValue));
						}
					}
				});
				return false;
			// Reply listing choices for a setting: param names the setting, options fills
			// settingOptions, and a non-empty list opens SettingChoiceDialog on the UI thread. A
			// reply lacking permission, param or options throws JSONException and no dialog opens.
			case COMMAND_GET_CAPTURE_MODE_TIPS:
				responseWaiter.signal();
				try {
					json.getString("permission");
					final String tips = json.getString("param");

					JSONArray array = json.getJSONArray("options");

					if (settingOptions == null) {
						settingOptions = new ArrayList<String>();
					} else if ((settingOptions != null) && (settingOptions.size() > 0)) {
						settingOptions.clear();
					}

					for (int i = 0; i < array.length(); i++) {
						settingOptions.add(array.optString(i));
					}

					if ((settingOptions != null) && (settingOptions.size() > 0)) {
						runOnUiThread(new Runnable() {

							public void run() {
								int titleId;
								String mode;
								String value;

								// Timelapse_Mode replies use the timelapse title and current
								// value; any other key uses the selected mode's setting title, key
								// and current value.
								if ("Timelapse_Mode".equals(tips)) {
									DomorApplication.getInstance();
									value = DomorApplication.extraStrings.get("Timelapse_Mode");
									mode = "Timelapse_Mode";
									titleId = R.string.timelapse_mode_title;
								} else {
									titleId = modes.get(modePanel.getSelected()).settingTitleRes;
									mode = modes.get(modePanel.getSelected()).settingKey;
									DomorApplication.getInstance();
									value = DomorApplication.extraStrings.get(modes.get(modePanel.getSelected()).settingKey);
								}

								settingDialog = new SettingChoiceDialog(CameraActivity.this, mode, modePanel.getSelected(), settingOptions, value, modes, titleId);
								settingDialog.show();
								// Closing the dialog reloads the full camera status so the screen
								// reflects the chosen value.
								settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										settingDialog.dismiss();
										loadCameraStatus();
									}
								});
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			case COMMAND_GET_FIRMWARE_VERSION:
				responseWaiter.signal();
				// The param is wrapped in braces so that DeviceUpgradeChecker receives it as JSON
				// object text; if an upgrade applies, the upgrade state is set and the dialog is
				// shown on the UI thread.
				DeviceUpgradeChecker.getInstance().handleUpgradeJson("{" + json.optString("param") + "}");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (DeviceUpgradeChecker.getInstance().isUpgradeApplicable()) {
							DeviceUpgradeChecker.upgradeState = 7;
							showFirmwareUpgradeDialog();
						}
					}
				});
				return false;
			case COMMAND_GET_BATTERY:
				responseWaiter.signal();
				try {
					// The reported level is drawn on the handler thread; a missing param counts as
					// 0.
					batteryLevel = Integer.valueOf(json.getString("param"));
				} catch (JSONException e) {
					batteryLevel = 0;
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateBatteryIcon(batteryLevel);
					}
				});
				return false;
			case COMMAND_CTL_VF:
				// Viewfinder start reply: the controls are shown again.
				handler.sendEmptyMessage(SHOW_CONTROLS);
				responseWaiter.signal();
				return false;
			case COMMAND_START_VIDEO_RECORD:
				if(responseResult == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showStatusOverlay();
						}
					});
					// The recording clock starts from the arrival of this reply, and the overlay
					// is added on the handler.
					startRecordingTime = System.currentTimeMillis();
					return false;
				}
				return false;
			// Stop reply: the idle icon, state and controls are restored on the handler, and
			// param, the new video's thumbnail address, is loaded into the album button.
			case COMMAND_STOP_VIDEO_RECORD:
				handler.post(new Runnable() {
					@Override
					public void run() {
						setCaptureIcon(R.drawable.btn_recording, false);
						workingState = WORKING_NONE;
						removeStatusOverlay();
						handler.sendEmptyMessage(SHOW_CONTROLS);
					}
				});
				responseWaiter.signal();

				try {
					loadThumbnailImage(json.getString("param"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			case COMMAND_GET_RECORDING_TIME:
				updateRecordingTime(json, ret);
				responseWaiter.signal();
				return false;
			case COMMAND_START_CAPTURE:
				// In single-shot mode param is the new photo's address, downloaded into the album
				// button; other modes only restore their idle icon and label.
				if ("precise".equals(modes.get(modePanel.getSelected()).mode)) {
					String url;
					try {
						url = json.getString("param");
					} catch (JSONException e) {
						e.printStackTrace();
						url = null;
					}
					loadCapturedImage(url);
					return false;
				}
				setCaptureIconAndHint();
				return false;
			case COMMAND_STOP_CAPTURE:
				// Stop reply for burst or timelapse: controls shown, state cleared and timer
				// message removed.
				handler.sendEmptyMessage(SHOW_CONTROLS);
				stopCommand();
				return false;
			default:
				return false;
		}
	}
	
	/**
	 * Bands: up to 10 uses index 0, 11 to 35 index 1, 36 to 60 index 2, 61 to 85 index 3, above 85
	 * index 4; e.g. 50 gives index 2 and a negative value gives index 0.
	 */
	void updateBatteryIcon(int value) {
		if (value <= 10) {
			batteryIcon.setImageResource(BATTERY_ICONS[0]);
		} else if (value > 10 && value <= 35) {
			batteryIcon.setImageResource(BATTERY_ICONS[1]);
		} else if (value > 35 && value <= 60) {
			batteryIcon.setImageResource(BATTERY_ICONS[2]);
		} else if (value > 60 && value <= 85) {
			batteryIcon.setImageResource(BATTERY_ICONS[3]);
		} else if (value > 85) {
			batteryIcon.setImageResource(BATTERY_ICONS[4]);
		}
	}

	// GONE hides the cover after a delay, any other value shows it at once
	private void updateCoverVisibility(int visibility) {
		handler.removeMessages(HIDE_COVER);
		if (visibility == View.GONE) {
			handler.sendEmptyMessageDelayed(HIDE_COVER, coverHideDelay);
		} else {
			videoCover.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case HIDE_CONTROLS:
				setControlsVisible(false);
				break;
			case SHOW_CONTROLS:
				setControlsVisible(true);
				break;
			// A tick in WORKING_NONE does nothing and schedules nothing, which ends the timer
			// chain.
			case UPDATE_RECORDING_TIME:
				if (workingState == WORKING_RECORDING) {
					updateRecordingTimer();
				} else if (workingState == WORKING_TIMELAPSE) {
					updateTimelapseTimer();
				}
				break;
			case HIDE_COVER:
				if(videoCover.getVisibility() == View.VISIBLE) {
					videoCover.setVisibility(View.GONE);
				}
				break;
			case 10:
				break;
		}
	}

	/**
	 * Shows time since startRecordingTime as HH:mm:ss; the format is set to GMT+0 in initViews, so
	 * 3,725,000 ms prints as 01:02:05. Ticks come every 500 ms, so about two ticks fall in each
	 * even second and toggle the indicator there, while odd seconds leave it alone.
	 */
	private void updateRecordingTimer() {
		long duration = System.currentTimeMillis() - startRecordingTime;

		timeDate.setTime(duration);
		String text = timeFormat.format(timeDate);
		timeText.setText(text);

		if ((duration / 1000) % 2 == 0) {
			if (workingIndicator.getVisibility() == View.VISIBLE) {
				workingIndicator.setVisibility(View.INVISIBLE);
			} else {
				workingIndicator.setVisibility(View.VISIBLE);
			}
		}

		// Each tick schedules the next while a capture runs; removeStatusOverlay and stopCommand
		// remove the pending message to break the chain.
		if (workingState != WORKING_NONE) {
			handler.sendEmptyMessageDelayed(UPDATE_RECORDING_TIME, 500);
		}
	}

	/**
	 * Timelapse progress on firmware V3 or later only. The interval in seconds comes from
	 * Timelapse_Photo, 1.0 when missing; an older firmware, an unparsable interval or one of 0 or
	 * less returns before the next tick is scheduled, ending the chain.
	 */
	private void updateTimelapseTimer() {
		if (!isFirmwareAtLeastV3()) {
			return;
		}

		long duration = System.currentTimeMillis() - startRecordingTime;

		DomorApplication.getInstance();
		String intervalStr = DomorApplication.extraStrings.get("Timelapse_Photo");
		float interval = 1.0f;
		try {
			if (intervalStr != null) {
				interval = Float.parseFloat(intervalStr);
			}
		} catch (NumberFormatException e) {
			return;
		}

		if (interval <= 0.0f) {
			return;
		}

		DomorApplication.getInstance();
		String timelapseMode = DomorApplication.extraStrings.get("Timelapse_Mode");
		int sec = (int) (duration / 1000);
		if ("Photo_Timelapse".equals(timelapseMode)) {
			// Photo count is elapsed whole seconds over the interval; e.g. 95 s at an interval of
			// 5 shows 19.
			String text = String.format(getString(R.string.timelapse_photo_count), (int) (sec / interval));
			timeText.setText(text);
		} else if ("Video_Timelapse".equals(timelapseMode)) {
			if (sec % 2 == 0) {
				if (workingIndicator.getVisibility() == View.VISIBLE) {
					workingIndicator.setVisibility(View.INVISIBLE);
				} else {
					workingIndicator.setVisibility(View.VISIBLE);
				}
			}

			timeDate.setTime(duration);
			String text = timeFormat.format(timeDate);
			timeText.setText(text);

			// length of the resulting video played back at 30 frames per second
			timeDate.setTime((long) (duration / interval / 30.0f));
			text = timeFormat.format(timeDate);
			videoTimeText.setText(text);
		}

		if (workingState != WORKING_NONE) {
			handler.sendEmptyMessageDelayed(UPDATE_RECORDING_TIME, 500);
		}
	}

	/**
	 * Returns the first index whose mode name equals the argument; no match, including null, gives
	 * 0.
	 */
	private int findModeIndex(String fromMode) {
		for (int i = 0; i < modes.size(); i++) {
			if (modes.get(i).mode.equals(fromMode)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Stops the viewfinder, then asks for the choices of that mode's setting key; the tips reply
	 * in handleResponse opens the choice dialog. The preview cover is shown while this runs.
	 */
	private void switchModeByIndex(final int index) {
		new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				showBlankLoadingDialog();
				updateCoverVisibility(View.VISIBLE);
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int ret = sendCommandAndWait(CameraActivity.COMMAND_STOP_VF, null, null);
				if (ret < 0) {
					return ret;
				}

				ret = sendCommandAndWait(CameraActivity.COMMAND_GET_CAPTURE_MODE_TIPS, modes.get(index).settingKey, null);
				if (ret < 0) {
					return ret;
				}

				return ret;
			}

			@Override
			protected void onPostExecute(Integer result) {
				dismissLoadingDialog();
				modeChanged = true;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected boolean handleEvent(JSONObject json) {
		try {
			String type = json.getString("type");

			Runnable action;

			if (type.equals("burst_complete")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						captureButton.setEnabled(true);
						setControlsVisible(true);
					}
				});
				// After a burst the remaining capacity is asked for again, and a non-empty param
				// is loaded as the thumbnail of the captured image.
				preloadAbility("burst");
				String param = null;
				try {
					param = json.getString("param");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (param != null && !param.isEmpty()) {
					loadCapturedImage(param);
				}
				action = new Runnable() {

					@Override
					public void run() {
						stopCommand();
					}
				};
			} else if (type.equals("burst_start")) {
				handler.sendEmptyMessage(HIDE_CONTROLS);
				action = new Runnable() {
					@Override
					public void run() {
						setCaptureIconAndHint();
						captureButton.setEnabled(false);
					}
				};
			} else if (type.equals("precise_cont_start")) {
				// State and start time are set here on the callback thread; the overlay is added
				// only when none exists, since startTimelapse may already have added one.
				startRecordingTime = System.currentTimeMillis();
				handler.sendEmptyMessage(HIDE_CONTROLS);
				workingState = WORKING_TIMELAPSE;
				action = new Runnable() {
					@Override
					public void run() {
						if (statusView == null) {
							showStatusOverlay();
						}
						setCaptureIconAndHint();
						// Replaces the mode icon just set by setCaptureIconAndHint, so the stop
						// icon is what remains.
						setCaptureIcon(R.drawable.btn_stop, false);
					}
				};
			} else if (type.equals("continue_precise_complete")) {

				DomorApplication.getInstance();
				// Only handled while Capture_Mode is precise_cont; a photo timelapse result is
				// loaded as a photo thumbnail, a video one as a video thumbnail.
				if (!"precise_cont".equals(DomorApplication.extraStrings.get("Capture_Mode"))) {
					return false;
				}

				DomorApplication.getInstance();
				final String timelapseMode = DomorApplication.extraStrings.get("Timelapse_Mode");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopCommand();
						int iconRes = R.drawable.btn_timelapse_photo;
						if (isFirmwareAtLeastV3() && "Video_Timelapse".equals(timelapseMode)) {
							iconRes = R.drawable.btn_timelapse_video;
						}
						setCaptureIcon(iconRes, false);
						removeStatusOverlay();
					}
				});

				handler.sendEmptyMessage(SHOW_CONTROLS);
				workingState = WORKING_NONE;
				preloadAbility("precise_cont");
				String param = null;
				try {
					param = json.getString("param");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if ("Photo_Timelapse".equals(timelapseMode)) {
					loadCapturedImage(param);
					return false;
				} else {
					loadThumbnailImage(param);
					return false;
				}
			} else if (type.equals("photo_taken")) {
				action = new Runnable() {
					@Override
					public void run() {
						captureButton.setEnabled(true);
						setControlsVisible(true);
					}
				};
			} else if (type.equals("vf_start")) {
				// A viewfinder start while capturing brings the controls back; the mode-changed
				// flag is cleared either way.
				if (workingState != WORKING_NONE) {
					handler.sendEmptyMessage(SHOW_CONTROLS);
				}

				DomorApplication.getInstance();
				if ("precise_cont".equals(DomorApplication.extraStrings.get("Capture_Mode")) || modeChanged) {
					modeChanged = false;
				}
				return false;
			} else if (type.equals("vf_stop")) {
				return false;
			} else if (type.equals("start_video_record")) {

				// Ignored while already recording, e.g. after startRecording, so the overlay and
				// start time are not set twice.
				if (workingState == WORKING_RECORDING) {
					return false;
				}

				action = new Runnable() {
					@Override
					public void run() {
						workingState = WORKING_RECORDING;
						startRecordingTime = System.currentTimeMillis();
						setCaptureIcon(R.drawable.btn_stop, false);
						setControlsVisible(false);
						showStatusOverlay();
					}
				};
			} else if (type.equals("video_record_complete")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						workingState = WORKING_NONE;
						setCaptureIcon(R.drawable.btn_recording, false);
						removeStatusOverlay();
						setControlsVisible(true);
					}
				});

				preloadAbility("video");

				String thumbUrl;
				try {
					thumbUrl = json.getString("param");
					loadThumbnailImage(thumbUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			} else if (type.equals("HDMI_IN")) {
				// HDMI_IN closes this screen.
				finish();
				return false;
			} else if (type.equals("HDMI_OUT")) {

				return false;
			} else if (type.equals("switch_to_precise")) {
				// Mode switches requested by the camera go through switchMode, the same as a
				// swipe.
				action = new Runnable() {
					@Override
					public void run() {
						switchMode("precise");
					}
				};
			} else if (type.equals("switch_to_burst")) {
				action = new Runnable() {
					@Override
					public void run() {
						switchMode("burst");
					}
				};
			} else if (type.equals("switch_to_precise_cont")) {
				action = new Runnable() {
					@Override
					public void run() {
						switchMode("precise_cont");
					}
				};
			} else if (type.equals("switch_to_video")) {
				action = new Runnable() {
					@Override
					public void run() {
						switchMode("video");
					}
				};
			} else if (type.equals("battery")) {
				final String param = json.getString("param");
				if (param == null) {
					return false;
				}

				int level = 0;
				try {
					// A non-numeric battery level is dropped without changing the icon.
					level = Integer.parseInt(param);
				} catch (NumberFormatException e) {
					return false;
				}
				final int value = level;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateBatteryIcon(value);
					}
				});
				return false;
			} else {
				return false;
			}

			// Single dispatch for the branches that built an action.
			runOnUiThread(action);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public int sendCommandAndWait(int commandType, String param, String type) {
		sendCommand(commandType, param, type);

		if (responseWaiter.waitFor(10000) == false) {

			return -1;
		}

		return responseResult;
	}

	/**
	 * Downloads the photo thumbnail on a new thread and does nothing more if it comes back null.
	 * On success, on the handler thread, it asks for the remaining capacity again, enables the
	 * button, shows the controls and flips the image, scaled to the album button, into place.
	 */
	private void loadCapturedImage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = MediaCache.getInstance().downloadPhotoThumbnail(url);
				if (bm == null) {
					return;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						preloadAbility("precise");
						captureButton.setEnabled(true);

						handler.sendEmptyMessage(SHOW_CONTROLS);
						int w = albumButton.getWidth();
						int h = albumButton.getHeight();
						Bitmap bitmap = bm;

						bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
						flipPreviewImage(bitmap);
					}
				});
			}
		}).start();
	}

	/**
	 * A null address is ignored. The capture button is disabled while the video thumbnail
	 * downloads on a new thread and enabled again afterwards, whether or not a bitmap came back.
	 */
	private void loadThumbnailImage(final String url) {
		if (url == null) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				captureButton.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bm = MediaCache.getInstance().downloadVideoThumbnail(url);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (bm != null) {
									int w = albumButton.getWidth();
									int h = albumButton.getHeight();
									Bitmap bitmap = bm;

									bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
									flipPreviewImage(bitmap);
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
	 * Order sets panel positions: 0 video, 1 single shot, 2 burst, 3 timelapse, 4 live, and index
	 * 0 is the fallback in findModeIndex. Each item holds mode name, idle icon, setting key, mode
	 * label and setting title; live has an empty key. This must run before initViews hands the
	 * list to the panel.
	 */
	private void initModes() {
		modes.add(new ModeItem("video", R.drawable.btn_recording, "Video_Resolution", R.string.mode_record, R.string.video_resolution_ratio));
		modes.add(new ModeItem("precise", R.drawable.btn_cam, "Photo_Size", R.string.mode_one_shot, R.string.photo_resolution));
		modes.add(new ModeItem("burst", R.drawable.btn_continuous_shooting, "Burst_Rate", R.string.mode_coninous_shot, R.string.burst_rate));
		modes.add(new ModeItem("precise_cont", R.drawable.btn_timelapse_photo, "Timelapse_Photo", R.string.mode_delay_shot, R.string.capture_delay_time));
		modes.add(new ModeItem("live", R.drawable.btn_live, "", R.string.mode_live, R.string.mode_live));
	}

	/**
	 * Sets the start and stop command types for the selected mode and shows that mode's current
	 * setting on the parameter label. Live only hides the capacity text and storage icon and keeps
	 * the previous command types.
	 */
	private void updateModeLabel() {
		String label = "";
		int sel = modePanel.getSelected();
		ModeItem m = modes.get(sel);

		if ("video".equals(m.mode)) {
			startCommandType = COMMAND_START_VIDEO_RECORD;
			stopCommandType = COMMAND_STOP_VIDEO_RECORD;
			DomorApplication.getInstance();
			label = DomorApplication.extraStrings.get("Video_Resolution");
			abilityText.setVisibility(View.VISIBLE);
			sdcardStatusIcon.setVisibility(View.VISIBLE);
		} else if ("burst".equals(m.mode)) {
			startCommandType = COMMAND_START_CAPTURE;
			stopCommandType = COMMAND_STOP_CAPTURE;
			DomorApplication.getInstance();
			label = DomorApplication.extraStrings.get("Burst_Rate");
			abilityText.setVisibility(View.VISIBLE);
			sdcardStatusIcon.setVisibility(View.VISIBLE);
		} else if ("precise".equals(m.mode)) {
			startCommandType = COMMAND_START_CAPTURE;
			// Single shot has nothing to stop.
			stopCommandType = 0;
			DomorApplication.getInstance();
			label = DomorApplication.extraStrings.get("Photo_Size");
			abilityText.setVisibility(View.VISIBLE);
			sdcardStatusIcon.setVisibility(View.VISIBLE);
		} else if ("precise_cont".equals(m.mode)) {
			startCommandType = COMMAND_START_CAPTURE;
			stopCommandType = COMMAND_STOP_CAPTURE;
			DomorApplication.getInstance();
			label = DomorApplication.extraStrings.get("Timelapse_Photo");
			abilityText.setVisibility(View.VISIBLE);
			sdcardStatusIcon.setVisibility(View.VISIBLE);
		} else if ("live".equals(m.mode)) {
			abilityText.setVisibility(View.GONE);
			sdcardStatusIcon.setVisibility(View.GONE);
			label = getString(R.string.mode_live);
		}

		// The stored value is shown through DomorApplication.stringResources when it has an entry,
		// otherwise as stored; a missing value gives an empty label.
		if (label != null) {
			String text = label;
			if (DomorApplication.stringResources.containsKey(label)) {
				text = DomorApplication.stringResources.get(label);
			}
			parameterTitle.setText(text);
		} else {
			parameterTitle.setText("");
		}
	}
	
	/**
	 * Asks for Timelapse_Mode choices; the reply in handleResponse opens the dialog with the
	 * timelapse title.
	 */
	private void setTimelapseMode() {
		new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				showBlankLoadingDialog();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int ret = sendCommandAndWait(CameraActivity.COMMAND_GET_CAPTURE_MODE_TIPS, "Timelapse_Mode", null);
				if (ret < 0) {
					return ret;
				}

				return ret;
			}

			@Override
			protected void onPostExecute(Integer result) {
				dismissLoadingDialog();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The state is set at once, so a second press stops rather than starts; the overlay is added
	 * when the start reply arrives.
	 */
	private void startRecording() {
		if (workingState != WORKING_RECORDING) {
			sendCommand(startCommandType, null, null);
			workingState = WORKING_RECORDING;
			handler.sendEmptyMessage(HIDE_CONTROLS);
			setCaptureIcon(R.drawable.btn_stop, false);
			MobclickAgent.onEvent(this, "ST_record");
		}
	}

	@Override
	public void onClick(View v) {
		int sel = modePanel.getSelected();
		ModeItem m = modes.get(sel);

		if (v == albumButton) {
			Intent intent = null;
			DomorApplication.getInstance();
			if ("full".equals(DomorApplication.extraStrings.get("Sd_Card_Status"))) {
				showToast(R.string.sdcard_full);
			} else {
				DomorApplication.getInstance();
				if ("error".equals(DomorApplication.extraStrings.get("Sd_Card_Status"))) {
					showToast(R.string.storage_io_error);
				} else {
					DomorApplication.getInstance();
					if ("no card".equals(DomorApplication.extraStrings.get("Sd_Card_Status"))) {
						showToast(R.string.no_sdcard);
					} else {
						intent = new Intent(this, CameraAlbum.class);
						intent.putExtra("album-online", true);
					}
				}
			}

			if(intent != null) {
				startActivity(intent);
			}
		} else if (v == captureButton) {
			performCapture(m.mode);
		} else if (v == settingButton) {
			updateCoverVisibility(View.VISIBLE);
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("settingstype", 2);
			startActivity(intent);
		} else if (v == closeButton) {
			finish();
		} else if (v == parameterTitle) {
			DomorApplication.getInstance();
			if (!"live".equals(DomorApplication.extraStrings.get("Capture_Mode"))) {
				switchModeByIndex(modePanel.getSelected());
			}
		} else if (v == timelapseModeText) {
			setTimelapseMode();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initModes must run before initViews, which gives the mode list to the panel.
		super.onCreate(savedInstanceState);

		soundPool.load(this, R.raw.camera_click, 1);

		inflater = LayoutInflater.from(this);

		loadingDialog = new LoadingDialog(this);
		// The loading dialog cannot be cancelled by back or outside taps.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(R.string.loading);
		initModes();
		initViews();
	}

	@Override
	public void onDestroy() {
		// Pending timer ticks are removed so none run after teardown, and the sound pool is
		// released.
		destroyed = true;

		handler.removeMessages(UPDATE_RECORDING_TIME);

		if (liveLoadingView.getVisibility() == View.VISIBLE) {
			liveLoadingView.clearAnimation();
			liveLoadingView.setVisibility(View.GONE);
		}
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int sel = modePanel.getSelected();
		ModeItem m = modes.get(sel);

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (captureButton.isEnabled()) {
					performCapture(m.mode);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (captureButton.isEnabled()) {
					performCapture(m.mode);
				}
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ((v == controlBar) || (v == topLayout)) {
			return true;
		}

		if (modePanel.getVisibility() != View.VISIBLE) {
			return true;
		}

		// a horizontal swipe selects the neighbouring capture mode
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();

				touchDownIndex = modePanel.getSelected();
				targetIndex = touchDownIndex;
				break;

			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveX = event.getX();
				float offset = Math.abs(touchMoveX - touchDownX);
				if (offset > swipeThreshold) {
					int newSel = touchDownIndex;

					if (touchMoveX - touchDownX > 0) {

						if ((touchDownIndex == targetIndex) && (touchDownIndex != 0)) {
							newSel--;
						} else {
							return false;
						}
					} else {
						if ((touchDownIndex == targetIndex) && (touchDownIndex != modes.size() - 1)) {
							newSel++;
						} else {
							return false;
						}
					}

					targetIndex = newSel;

					switchMode(modes.get(targetIndex).mode);
				}
				// Returning false leaves the event unconsumed for the view's own handling.
				return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();

				touchDownIndex = modePanel.getSelected();
				targetIndex = touchDownIndex;
				break;
			case MotionEvent.ACTION_MOVE:
				if (modePanel.getVisibility() == View.VISIBLE) {
					touchMoveX = event.getX();
					float offset = Math.abs(touchMoveX - touchDownX);
					if (offset > swipeThreshold) {
						int newSel = touchDownIndex;

						if (touchMoveX - touchDownX > 0) {

							if ((touchDownIndex == targetIndex) && (touchDownIndex != 0)) {
								newSel--;
							} else {
								break;
							}
						} else {
							if ((touchDownIndex == targetIndex) && (touchDownIndex != modes.size() - 1)) {
								newSel++;
							} else {
								break;
							}
						}

						targetIndex = newSel;

						switchMode(modes.get(targetIndex).mode);
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Live is recorded only in the shared map after a 30 ms pause, without a camera command. Other
	 * modes are set on the camera first, the map updated only after that succeeds, and then the
	 * remaining capacity of the matching kind is fetched. onPostExecute does nothing once the
	 * device session is gone, shows an error on failure, and otherwise redraws label and icon.
	 */
	private void switchMode(String mode) {
		final String newMode = mode;
		new AsyncTask<Void, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int ret;
				if ("live".equals(newMode)) {
					try {
						Thread.sleep(30);
						DomorApplication.getInstance();
						DomorApplication.extraStrings.put("Capture_Mode", "live");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return 0;
				} else {
					ret = sendCommandAndWait(CameraActivity.COMMAND_SET_KEY, newMode, "Capture_Mode");
					if (ret < 0) {
						return ret;
					}

					DomorApplication.getInstance();
					DomorApplication.extraStrings.put("Capture_Mode", newMode);

					if ("video".equals(newMode)) {
						ret = sendCommandAndWait(CameraActivity.COMMAND_GET_ABILITY, null, "video_ability");
						if (ret < 0) {
							return ret;
						}
					} else {
						boolean videoTimelapse = false;
						if ("precise_cont".equals(newMode)) {
							DomorApplication.getInstance();
							videoTimelapse = "Video_Timelapse".equals(DomorApplication.extraStrings.get("Timelapse_Mode"));
						}
						if (videoTimelapse) {
							ret = sendCommandAndWait(CameraActivity.COMMAND_GET_ABILITY, null, "video_ability");
							if (ret < 0) {
								return ret;
							}
						} else {
							ret = sendCommandAndWait(CameraActivity.COMMAND_GET_ABILITY, null, "photo_ability");
							if (ret < 0) {
								return ret;
							}
						}
					}

					return ret;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (app2 == null) {
					return;
				}

				if (app2.deviceSession == null) {
					return;
				}

				if (result < 0) {
					ToastUtil.show(CameraActivity.this, R.string.camera_setting_error);
					return;
				}
				updateTimelapseModeLabel("precise_cont".equals(newMode));

				refreshCaptureMode();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * The timelapse-mode label appears only for timelapse with a known Timelapse_Mode, and the
	 * parameter label then uses the alternate background; any other case hides it and restores the
	 * default background.
	 */
	private void updateTimelapseModeLabel(boolean enable) {
		if (enable) {
			DomorApplication.getInstance();
			String mode = DomorApplication.extraStrings.get("Timelapse_Mode");
			if (mode != null) {
				timelapseModeText.setVisibility(View.VISIBLE);
				parameterTitle.setBackgroundResource(R.drawable.bg_parameter_setting1);
				if ("Video_Timelapse".equals(mode)) {
					timelapseModeText.setText(R.string.timelapse_video);
				} else {
					timelapseModeText.setText(R.string.timelapse_photo);
				}
				return;
			}
		}

		timelapseModeText.setVisibility(View.GONE);
		parameterTitle.setBackgroundResource(R.drawable.bg_parameter_setting);
	}

	/**
	 * Sends a capacity query without waiting: "video" asks for video_ability and every other type
	 * for photo_ability; the reply updates abilityText through handleResponse.
	 */
	private void preloadAbility(final String type) {
		new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... params) {
				if (type.equals("video")) {
					sendCommand(COMMAND_GET_ABILITY, null, "video_ability");
				} else {
					sendCommand(COMMAND_GET_ABILITY, null, "photo_ability");
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (app2 == null) {
					return;
				}

				if (app2.deviceSession == null) {
					return;
				}

				result.intValue();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Command codes passed to sendCommand and matched against the type given to handleResponse.
	 */
	private static final int COMMAND_GET_SETTING = 0x0001;
	protected static final int COMMAND_SET_KEY = 0x0002;
	protected static final int COMMAND_GET_ALL_PARAMETER = 0x0003;
	protected static final int COMMAND_GET_ABILITY = 0x0006;
	protected static final int COMMAND_GET_CAPTURE_MODE_TIPS = 0x0009;
	private static final int COMMAND_SET_GPS = 0x000A;
	protected static final int COMMAND_GET_FIRMWARE_VERSION = 0x000B;
	protected static final int COMMAND_GET_BATTERY = 0x000D;

	protected static final int COMMAND_CTL_VF = 0x0103;
	private static final int COMMAND_STOP_VF = 0x0104;

	private final static int COMMAND_START_VIDEO_RECORD = 0x0201;
	private final static int COMMAND_STOP_VIDEO_RECORD = 0x0202;
	protected static final int COMMAND_GET_RECORDING_TIME = 0x0203;
	private static final int COMMAND_START_CAPTURE = 0x0301;
	private static final int COMMAND_STOP_CAPTURE = 0x0302;

	protected static final int COMMAND_COMMIT_SETTING = 0x0700;

	/**
	 * Handler message codes for handleMessage; the values differ from each other.
	 */
	private static final int UPDATE_RECORDING_TIME = 0x02;
	private static final int HIDE_COVER = 9;
	private static final int SHOW_CONTROLS = 7;
	private static final int HIDE_CONTROLS = 8;

	/**
	 * Values of workingState.
	 */
	protected static final int WORKING_RECORDING = 1;

	protected static final int WORKING_TIMELAPSE = 3;

	protected static final int WORKING_NONE = 0;
	private static final String TAG = "CaptureActivity";

	public void onEvent(CameraFormateEvent e) {
		// Replaces the album preview with the btn_thumbnails drawable.
		albumButton.setImageResource(R.drawable.btn_thumbnails);
	}

	/**
	 * Binds views and listeners. The volume-key hint is shown only the first time AdLayoutConfig
	 * allows it. The control bar, top layout, preview frame and mode panel all route touches to
	 * onTouch.
	 */
	protected void initViews() {
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		hintConfirmButton = findViewById(R.id.assureBtn);
		volumeHintView = findViewById(R.id.volumnPickPhotoHint);
		if (AdLayoutConfig.getInstance().takeFirstTime("volume_hint")) {
			volumeHintView.setVisibility(View.VISIBLE);
			hintConfirmButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					volumeHintView.setVisibility(View.GONE);
				}
			});
		}
		timeDate = new Date();
		timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		minuteFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
		waitingLayout = (RelativeLayout) findViewById(R.id.layout_animation);
		modePanel = (CaptureModeLayout) findViewById(R.id.panel_mode);
		albumButton = (CircleImageView) findViewById(R.id.btn_album);
		captureButton = (ImageView) findViewById(R.id.btn_capture);
		settingButton = (CircleImageView) findViewById(R.id.btn_setting);
		controlBar = findViewById(R.id.camera_control_bar);

		abilityText = (TextView) findViewById(R.id.sdcard_status_info);
		batteryIcon = (ImageView) findViewById(R.id.image_battery_icon);

		sdcardStatusIcon = (ImageView) findViewById(R.id.image_sdcard_status);

		liveLoadingView = (ImageView) findViewById(R.id.btn_live_loading);

		parameterTitle = (TextView) findViewById(R.id.parameter_setting_title);
		closeButton = (ImageView) findViewById(R.id.image_close);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		videoCover = findViewById(R.id.cover_video_frame);

		parameterTitle.setOnClickListener(this);
		topLayout.setOnTouchListener(this);
		closeButton.setOnClickListener(this);

		controlBar.setOnTouchListener(this);
		albumButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		// GMT+0 makes a millisecond count print as elapsed time rather than local clock time; e.g.
		// 65,000 ms prints 00:01:05 in any device time zone.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		minuteFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		videoFrame.setOnTouchListener(this);
		modePanel.setOnTouchListener(this);
		modePanel.setOnModeClickedListener(this);
		modePanel.setModeInfo(modes);

		workingIndicator = (ImageView) findViewById(R.id.image_recording);
		waitingAnimation = (ImageView) findViewById(R.id.anim_waiting);
		
		timelapseModeText = (TextView) findViewById(R.id.parameter_setting_timelapse_mode);
		timelapseModeText.setOnClickListener(this);
		
		waitingText = (TextView) findViewById(R.id.text_can_not_preview);
	}

	/**
	 * Inflates a new status view below the preview frame with a 5 dp top margin, points timeText
	 * and workingIndicator at its views, and starts the timer chain. The timelapse layout is built
	 * only on firmware V3 or later; a photo timelapse hides the video-length text and indicator,
	 * while any other mode shows the first-time tip. In WORKING_NONE nothing is added.
	 */
	public void showStatusOverlay() {
		int marginPx = Util.dipToPx(this, 5f);
		if (workingState == WORKING_RECORDING) {
			statusView = inflater.inflate(R.layout.recording_status, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.BELOW, R.id.video_frame);
			lp.topMargin = marginPx;
			timeText = (TextView) statusView.findViewById(R.id.text_recording_time);
			// From here the timers blink the indicator inside the overlay, not the one bound in
			// initViews.
			workingIndicator = (ImageView) statusView.findViewById(R.id.image_recording);
			rootView.addView(statusView, lp);
			handler.sendEmptyMessage(UPDATE_RECORDING_TIME);
		} else if(workingState == WORKING_TIMELAPSE) {
			String timelapseMode = null;
			if (isFirmwareAtLeastV3()) {
				statusView = inflater.inflate(R.layout.timelapse_status, null);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.BELOW, R.id.video_frame);
				lp.topMargin = marginPx;
				timeText = (TextView) statusView.findViewById(R.id.text_working_time);
				videoTimeText = (TextView) statusView.findViewById(R.id.text_video_time);
				workingIndicator = (ImageView) statusView.findViewById(R.id.image_time_lapse);
				DomorApplication.getInstance();
				timelapseMode = DomorApplication.extraStrings.get("Timelapse_Mode");

				if ("Photo_Timelapse".equals(timelapseMode)) {
					videoTimeText.setVisibility(View.GONE);
					workingIndicator.setVisibility(View.GONE);
				} else {
					showFirstTimelapseTip();
				}
				rootView.addView(statusView, lp);
				handler.sendEmptyMessage(UPDATE_RECORDING_TIME);
			}

			// The waiting text is set for timelapse even when no overlay was built; on older
			// firmware timelapseMode stays null and the photo wording is used.
			if ("Video_Timelapse".equals(timelapseMode)) {
				waitingText.setText(R.string.timelapse_video_working);
			} else {
				waitingText.setText(R.string.timelapse_photo_working);
			}
		}
	}

	/**
	 * Removes the overlay if there is one and always cancels a pending timer tick, which ends the
	 * timer chain.
	 */
	public void removeStatusOverlay() {
		if (statusView != null) {
			rootView.removeView(statusView);
			statusView = null;
		}
		handler.removeMessages(UPDATE_RECORDING_TIME);
	}

	public void showFirmwareUpgradeDialog() {
		// Title carries the new firmware version and the body its description, both read from
		// DeviceUpgradeChecker's cached info. A click dismisses the dialog; a view id of 0 logs a
		// cancel and 1 logs an update and opens the firmware download screen with automatic upload
		// on.
		upgradeDialog = new ConfirmDialog(this, String.format(getResources().getString(R.string.have_new_upgrade_firmware), DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().upgradeVersion), 
				getResources().getString(R.string.firmware_new_function) + "\n" + DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().description,
				getResources().getString(R.string.upgade_camera_now),
				getResources().getString(R.string.update_next_time), true, true,
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();

				switch(v.getId()) {
                case 0:
                	HiKActionEvent.trackEventWithType(CameraActivity.this, HiKActionEvent.fuUpdate, "cancel");
                    break;
                case 1:
                	HiKActionEvent.trackEventWithType(CameraActivity.this, HiKActionEvent.fuUpdate, "update");
                    Intent upgradeIntent = new Intent(CameraActivity.this, DeviceFirmWareCheckDownLoadActivity.class);
                    upgradeIntent.putExtra("is_auto_upload", true);
                    startActivity(upgradeIntent);
                    break;
                }
			}
		});
		upgradeDialog.show();
	}
}
