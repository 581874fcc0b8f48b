/*
 * Lets the user give a title and description for a camera's live broadcast and then publishes it.
 * onClick checks that a title was entered and starts an AsyncTask that reads the camera details
 * from the launching intent, sends them with the typed text through shareSquare, then queries
 * getSquareCamera. A positive camera result opens LiveVideoActivity at the live URL; any other
 * outcome, including an SDK exception, shows a full-screen error dialog whose dismissal closes
 * this screen. The device message and event hooks return false, leaving those messages unhandled
 * here.
 */
package com.oblatix.sports.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.ConstDef;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.social.LiveVideoActivity;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.GetSquareCameraInfo;
import com.videogo.restful.bean.req.SquareShareInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.social.SquareShareResp;

import org.json.JSONObject;

public class LiveSettingActivity extends BaseActivity implements View.OnClickListener,Topbar.TopbarListener{
	private static final String LOG_TAG = Logger.tagFor(LiveSettingActivity.class);
	
	private Button enterButton;
	private EditText titleEdit;
	private EditText descriptionEdit;
	private LayoutInflater inflater;
	
	private Topbar topbar=null;
	
	/**
	 * Written on the worker thread by getSquareCamera; volatile makes the latest value visible to
	 * other threads.
	 */
	private volatile int cameraResult = 0;
	
	@Override
	protected boolean onDeviceMessage(JSONObject message) {
		return false;
	}

	@Override
	protected boolean onDeviceEvent(JSONObject message, int msgId, int rval) {
		return false;
	}

	
	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}
	
	@Override
	public void onClick(View view) {
		if (enterButton == view) {
			
			// Read on the UI thread and captured as finals, since the background task must not
			// touch the EditText views.
			final String title = titleEdit.getText().toString();
			final String description = descriptionEdit.getText().toString();
			
			// An empty title only shows a toast and sends no request; the description may be
			// empty.
			if (title == null || title.isEmpty()) {
				ToastUtil.show(this, R.string.title_cannot_empty);
			} else {
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						VideoGoNetSDK videoGoNetSDK = VideoGoNetSDK.getInstance();
						boolean result = false;
						
						// All camera identifiers come from the launching intent; a missing
						// channelNo defaults to 0 and missing strings are null.
						Intent intent = getIntent();
						String cameraId = intent.getStringExtra("cameraId");
						String deviceSN = intent.getStringExtra("deviceSN");
						String verifyCode = intent.getStringExtra("verifyCode");
						int channeNo = intent.getIntExtra("channelNo", 0);
						
						
						try {
							
							// Fields are filled as written: the intent's cameraId, deviceSN,
							// verifyCode and channelNo, the typed title as summary, and fixed
							// constants for the rest.
							SquareShareInfo squareShareInfo = new SquareShareInfo();
							squareShareInfo.setTitle(cameraId);
							squareShareInfo.setLink(deviceSN);
							squareShareInfo.setCategory(channeNo);
							squareShareInfo.setShareStatus(9);
							squareShareInfo.setImageUrl(verifyCode);
							squareShareInfo.setSummary(title);
							// An empty description is replaced by the no_descrip string, so the
							// source field is never empty.
							if (description == null || description.isEmpty()) {
								squareShareInfo.setSource(getString(R.string.no_descrip));
							} else {
								squareShareInfo.setSource(description);
							}
							squareShareInfo.setExtra("video");
							squareShareInfo.setDuration(1);
							squareShareInfo.setSortOrder(200);
							squareShareInfo.setPlayCount(0);
							squareShareInfo.setVideoId("0,1,2,3,4,5,6");
							squareShareInfo.setShareId("0:00");
							squareShareInfo.setCoverUrl("23:59");
							
							// If this call throws VideoGoNetSDKException, the catch below skips
							// getSquareCamera and the task reports false.
							SquareShareResp resp = videoGoNetSDK.shareSquare(
									squareShareInfo);
							Logger.info(LOG_TAG, "SquareShareResp = " + resp.getStatus());
							
							
							GetSquareCameraInfo squareCameraInfo = new GetSquareCameraInfo();
							squareCameraInfo = new GetSquareCameraInfo();
							squareCameraInfo.setChannelNo(channeNo);
							squareCameraInfo.setDeviceSerial(deviceSN);
							cameraResult = videoGoNetSDK.getSquareCamera(squareCameraInfo);
							// Only a value above zero counts as success: 1 opens the live room,
							// while 0 or any negative value leads to the error dialog.
							if (cameraResult > 0) {
								result = true;
							}
						} catch (VideoGoNetSDKException e) {
							e.printStackTrace();
						}
						return result;
					}
					
					@Override
					protected void onPreExecute() {
						// The loader is shown before the background work starts, and onPostExecute
						// dismisses it on both the success and the failure path.
						String message = getResources().getString(R.string.waiting);
						LoaderProgressDialog.showLoader(LiveSettingActivity.this, message, false, false, null);
						super.onPreExecute();
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						LoaderProgressDialog.dismissLoader(LiveSettingActivity.this);
						
						if (result) {
							Intent intent = new Intent(LiveSettingActivity.this, LiveVideoActivity.class);
							intent.setData(Uri.parse(ConstDef.PlatformApiUrl.liveUrl));
							startActivity(intent);
							// Finishing here removes this form, so backing out of the live room
							// does not return to it.
							finish();
						} else {
							final Dialog dialog = new Dialog(LiveSettingActivity.this, R.style.Dialog_Fullscreen);
							View errorView = inflater.inflate(R.layout.live_err_dlg, null);
							View okButton = errorView.findViewById(R.id.btn_ok);
							ImageView pic = (ImageView) errorView.findViewById(R.id.image_oblatix);
							pic.setImageResource(R.drawable.yingxiaoshi_02);
							
							okButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
							
							// Every way of closing the error dialog, the OK button included, ends
							// in finish, so a failed attempt always leaves this screen.
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									
									finish();
								}
							});
							dialog.setContentView(errorView);
							dialog.show();
						}
					}
				};
				
				// THREAD_POOL_EXECUTOR runs the task on the shared parallel pool instead of the
				// default serial executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.live_setting);

		enterButton = (Button) findViewById(R.id.btn_enter_live_room);

		topbar=(Topbar) findViewById(R.id.topbar);
		topbar.setOnTopbarClickListener(this);
	
	

		titleEdit = (EditText) findViewById(R.id.edit_title);
		descriptionEdit = (EditText) findViewById(R.id.edit_discription);
		
		
		enterButton.setOnClickListener(this);
		// Kept for onPostExecute, which inflates the error dialog layout with it.
		inflater = LayoutInflater.from(this);
	}
}
