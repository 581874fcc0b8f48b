/*
 * Home screen fragment with buttons for the local album, connecting to the camera, live view,
 * settings and connection help. On the camera's LAN, a background thread polls the camera status
 * and asks it to power on, then calls startConnect on the UI thread. On the camera's access point,
 * startConnect runs directly, and on any other network the Wi-Fi settings open instead.
 * startConnect replaces the application's device session with one that reports to callback, and a
 * status of 0 dismisses the loading dialog and opens the camera screen that matches the session
 * type. connectRequested gates every step and is cleared by dismissing the dialog, by onStop, or
 * when a connection succeeds.
 */
package com.oblatix.sports.workshop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.SyncRequestClient;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.CameraActivity;
import com.oblatix.sports.device.ConnectHelpHtmlActivity;
import com.oblatix.sports.device.S5CameraActivity;
import com.oblatix.sports.gallery.LocalAlbumActivity;
import com.oblatix.sports.live.LiveCameraActivity;
import com.oblatix.sports.social.eventbus.base.ConnectChangeEvent;
import com.oblatix.sports.social.settings.AppSettings;
import com.oblatix.sports.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkshopFragment extends BaseWorkShopFragment implements View.OnClickListener
{
	private View rootView = null;
	private   LayoutInflater inflater = null;
	private Object lock = new Object();
	private ImageView albumButton;
	private ImageView connectCameraButton;
	private ImageView liveButton;
	private ImageView settingsButton;
	private boolean	hidden = false;
	private RelativeLayout connectTipLayout;
	private TextView cameraHelpText;

	private TextView connectCameraText;

	private volatile boolean stopped = false;

	/**
	 * True while a connect attempt is wanted; the poll thread, startConnect and
	 * onDeviceConnectStatus all check it, so clearing it withdraws the attempt at each stage.
	 */
	private AtomicBoolean connectRequested = new AtomicBoolean(false);

	private Handler uiHandler = new Handler();

	private Dialog dialog = null;
	private LoadingDialog loadingDialog;
	private void showConnectedTip(){
		connectTipLayout.setVisibility(View.GONE);

		connectCameraButton.setImageResource(R.drawable.camera_pressed);
		connectCameraText.setText(R.string.connect_camera_success);
	}

	private void showNotConnectedTip(){
		connectTipLayout.setVisibility(View.VISIBLE);
		connectCameraButton.setImageResource(R.drawable.camera_not_connected_pressed);
		connectCameraText.setText(R.string.connect_camera);
	}

	/**
	 * One dialog is reused; only its message changes after it is first created. Dismissing it
	 * clears connectRequested, which stops the poll loop and stops a later status from opening the
	 * camera screen.
	 */
	private void showConnectingDialog(int messageId){
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(hostActivity,messageId,true,true);
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					connectRequested.set(false);
				}
			});
		}else{
			loadingDialog.setMessage(messageId);
		}

		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}

	/**
	 * Does nothing once the request has been withdrawn. Any existing session is ended and cleared
	 * first, so only the new session reports to this fragment's callback.
	 */
	private void startConnect(){
		if(connectRequested.get()){
			if(DomorApplication.getInstance().deviceSession != null){
				DomorApplication.getInstance().deviceSession.destroy();
				DomorApplication.getInstance().deviceSession = null;
			}

			showConnectingDialog(R.string.camera_connecting);
			DomorApplication.getInstance().startDeviceSession(callback);

			// Replaces the dismiss listener set when the dialog was created with one that does the
			// same thing.
			MediaCache.openDatabase();
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					connectRequested.set(false);
				}
			});
		}
	}

	@Override
	protected boolean onDeviceConnectStatus(int status) {
		Logger.info("WorkshopFragment","onDeviceConnectStatus  connectStatus = "+status);
		// 0 means the device is connected
		if (status == 0) {
			// getAndSet makes only the first status 0 after a request open a camera screen; later
			// status 0 reports are ignored until the button is pressed again.
			if(connectRequested.getAndSet(false)) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if(DomorApplication.getInstance().deviceSession != null) {
					Intent intent =  null;
					// The session's type decides the screen: a SyncRequestClient session opens
					// S5CameraActivity, and any other opens CameraActivity.
					if(DomorApplication.getInstance().deviceSession instanceof SyncRequestClient){
						intent = new Intent(hostActivity, S5CameraActivity.class);
					}else{
						intent = new Intent(hostActivity, CameraActivity.class);
					}
					startActivity(intent);
				}
			}
		}

		return false;
	}

	@Override
	protected boolean onJsonMessage(JSONObject json) {
		return false;
	}

	@Override
	protected boolean onJsonCommand(JSONObject json, int serverId, int requestId) {
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		if(v == albumButton){
			intent = new Intent(hostActivity, LocalAlbumActivity.class);
			intent.putExtra("album-online",false);
		}else if(v == connectCameraButton){
			// Each connect branch returns early, since only the last branch sets an intent for the
			// shared startActivity below.
			if(DeviceUtils.isOnDeviceLan()){
				connectRequested.set(true);
				showConnectingDialog(R.string.camera_connecting);
				// Poll the camera status, asking it to power on until it reports it is on
				new Thread(new Runnable() {
					@Override
					public void run() {
						String info ;
						JSONObject json = null ;
						String powerOn = null;
						// The loop repeats only while the last answer was "No" and the request is
						// still wanted. A reply that fails to parse keeps powerOn from the
						// previous pass, and any answer other than "Yes" or "No" ends the loop
						// after one wait.
						do {
							info = DeviceUtils.queryDeviceStatus();
							Logger.info("haha" , "info = " + info);
							try {
								json = new JSONObject(info);
							}catch (JSONException e) {
								e.printStackTrace();
								json = null;
							}
							if (json != null) {
								powerOn = json.optString("PowerON");
							}
							if ("No".equals(powerOn)) {
								hostActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Checked again on the UI thread because the request may
										// have been withdrawn while the status query ran.
										if (connectRequested.get()) {
											showConnectingDialog(R.string.camera_power_on);
										}
									}
								});
								DeviceUtils.sendPowerOn();
							} else if ("Yes".equals(powerOn)) {
								String deviceType = json.optString("Devicetype");
								// Spaces are removed from the reported device type before it is
								// stored as the SSID.
								deviceType = deviceType.replace(" ", "");
								DeviceUtils.setDeviceSsid(deviceType);
								Logger.info("haha", "device type = " + deviceType);
								hostActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										startConnect();
									}
								});
								// Ends the poll thread; startConnect checks connectRequested
								// itself, so a request withdrawn in the meantime does nothing.
								return;
							}
							try {
								// Waits 2000 ms between polls so the camera has time to power on.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}while (("No").equals(powerOn) && connectRequested.get());
					}
				}).start();
				return;
			} else if(DeviceUtils.isOnDeviceAp()){
				connectRequested.set(true);
				startConnect();
				return;
			}else{
				intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			}
		}else if(cameraHelpText == v){
			intent = new Intent(hostActivity, ConnectHelpHtmlActivity.class);
			intent.setData(Uri.parse(MediaCache.guideIndexUrl));
		}else if(liveButton == v){
			intent = new Intent(hostActivity, LiveCameraActivity.class);
		}else if(settingsButton == v){
			intent = new Intent(hostActivity, AppSettings.class);
		}
		else{
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so ConnectChangeEvent reaches onEvent for
		// the whole life of the fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		rootView = this.inflater.inflate(R.layout.workshop_fragment, null);
		albumButton = (ImageView) rootView.findViewById(R.id.image_ablum);
		connectCameraButton = (ImageView) rootView.findViewById(R.id.image_connect_camera);
		connectCameraText = (TextView) rootView.findViewById(R.id.text_connect_camera);
		liveButton = (ImageView) rootView.findViewById(R.id.image_live);
		// This text is replaced straight away by showConnectedTip or showNotConnectedTip below.
		connectCameraText.setText(hostActivity.getResources().getString(R.string.connect_camera_success));
		connectTipLayout = (RelativeLayout) rootView.findViewById(R.id.connect_tip_layout);
		cameraHelpText = (TextView) rootView.findViewById(R.id.camera_connect_help);
		settingsButton = (ImageView) rootView.findViewById(R.id.btn_setting);

		cameraHelpText.setOnClickListener(this);
		connectCameraButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		liveButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);

		if(DeviceUtils.isOnDeviceNetwork()){
			showConnectedTip();
		}else{
			showNotConnectedTip();
		}

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	public void onEvent(ConnectChangeEvent event) {
		// State 3 shows the connected tip; any other state shows the not-connected tip.
		if (event.state == 3) {
			showConnectedTip();
		} else {
			showNotConnectedTip();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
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
		// Withdraws any pending connect, so a running poll loop ends and a later status 0 does not
		// open the camera screen while the fragment is stopped.
		connectRequested.set(false);
	}
}
