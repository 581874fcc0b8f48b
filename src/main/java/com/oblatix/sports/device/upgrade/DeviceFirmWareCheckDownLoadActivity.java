/*
 * Screen that checks for new camera firmware, downloads it through DeviceFirmWareService, and
 * checks camera storage and battery before handing off to DeviceFirmWareUpLoadActivity. Progress
 * lives in the static DeviceUpgradeChecker.upgradeState, which outlives the activity, so onCreate
 * picks its starting view from that value, the network and the cached upgrade info.
 * DownLoadFirmWareEvent statuses use the same numbers as upgradeState and are passed straight to
 * updateViewState. The camera check sends two device requests from a background task and blocks on
 * each reply, which onDeviceEvent parses before releasing the wait. In auto-upload mode the update
 * check is skipped and the screen only checks the camera or forwards to the upload screen.
 */
package com.oblatix.sports.device.upgrade;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.BaseActivity;
import com.oblatix.sports.device.utils.DevicesUpgradeSharePreference;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.social.eventbus.base.DownLoadFirmWareEvent;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.bean.resp.CameraUpgradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测和下载固件的Activity
 */
public class DeviceFirmWareCheckDownLoadActivity extends BaseActivity implements OnClickListener, Topbar.TopbarListener {

	private Topbar topbar; // 标题组
	private TextView loadingInfoText; // 检测固件更新中提示文本
	private RelativeLayout upgradeLayout; // 固件更新布局
	private TextView versionText; // 固件版本文本
	private TextView newFunctionDescText; // 新功能文本
	private TextView fileSizeText; // 文件大小文本
	private RelativeLayout buttonLayout; // 按钮布局
	private Button finishButton; // 完成按钮
	private Button recheckButton; // 重新检测按钮
	private RelativeLayout progressLayout; // 进度条界面布局
	private ProgressBar progressBar; // 进度条
	private TextView cancelText; // 取消文本
	private TextView downloadFinishText; // 下载完成文本
	private TextView finishText; // 完成提示文本

	/**
	 * Which check failed in the last camera-info run: 0 means the request itself failed, 1 low
	 * camera storage, 2 low battery; onPostExecute picks the dialog from it.
	 */
	private int errorType = 0; // 错误类型
	/**
	 * Set from the is_auto_upload extra; when true, confirming any camera-info error dialog also
	 * closes the screen.
	 */
	private volatile boolean autoUpload = false; // 是否自动开启上传固件
	/**
	 * Last progress from a status-5 event, applied as-is to the bar whose maximum is the firmware
	 * fileSize.
	 */
	private int downloadProgress;

	@Override
	public void onClick(View v) {
		// Rechecking resets the shared state to 0 and redraws before the async check starts, so
		// the old result stops showing straight away.
		if (v == recheckButton) { // 点击重新检测按钮
			DeviceUpgradeChecker.upgradeState = 0;
			updateViewState(DeviceUpgradeChecker.upgradeState);

			// 开始检测固件更新
			DeviceUpgradeChecker.getInstance().checkUpgradeAsync(DeviceUpgradeChecker.needUpgrade);
		} else if (v == finishButton) { // 点击完成按钮
			// State 7 means the file is already downloaded, so no download starts; only being off
			// the device network gets a prompt here.
			if (DeviceUpgradeChecker.upgradeState == 7) { // 固件已下载完成
				if (!DeviceUtils.isOnDeviceNetwork()) { // 不在设备AP环境下
					showConnectCameraDialog(); // 显示连接设备AP提示框
					return;
				}
			} else {
				// Download path: storage check first, then a mobile-data prompt that starts the
				// service itself on confirm, and only then a direct start.
				if (!hasEnoughSpace()) { // 没有足够存储空间
					return;
				}

				if (Util.isMobileConnected(this)) {// 在使用移动网络的时候提醒用户
					showNetworkDownloadDialog();
					return;
				}
				// 开始执行下载固件操作
				Intent service = new Intent(DeviceFirmWareCheckDownLoadActivity.this, DeviceFirmWareService.class);
				// Same command value that the retry and mobile-data dialogs send.
				service.putExtra("extra_type", 5); // 开始执行下载固件操作
				startService(service); // 启动DeviceFirmWareService服务
			}
		} else if (v == cancelText) {
			showCancelDownloadDialog(); // 显示是否取消下载固件提示框
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_main);

		DevicesUpgradeSharePreference.saveFlag(this, false);

		EventBusUtils.postDownloadFirmWare(9, -1);

		autoUpload = getIntent().getBooleanExtra("is_auto_upload", false);
		initViews();
		// Auto-upload skips the update check: on the device AP the camera's storage and battery
		// are checked before the upload screen opens; otherwise the upload screen opens at once
		// and this one finishes.
		if (autoUpload) {
			if (DeviceUtils.isOnDeviceAp()) {
				showUpgradeInfo(DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo());
				checkCameraInfo();// 检查摄像机状态
			} else {
				showUpgradeInfo(DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo());
				Intent i = new Intent(DeviceFirmWareCheckDownLoadActivity.this, DeviceFirmWareUpLoadActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_normal);
				finish();
			}
			// Returning here keeps the auto-upload path from touching needUpgrade or upgradeState.
			return;
		}

		DeviceUpgradeChecker.needUpgrade = false;
		// On the device network no check is started; the cached info alone decides between 7
		// (downloaded) and 2 (up to date).
		if (DeviceUtils.isOnDeviceNetwork()) { // 在设备AP环境下
			if (DeviceUpgradeChecker.getInstance().isUpgradeApplicable()) { // 有新版本
				DeviceUpgradeChecker.upgradeState = 7;
				showUpgradeInfo(DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo());
			} else {
				DeviceUpgradeChecker.upgradeState = 2;
			}
			updateViewState(DeviceUpgradeChecker.upgradeState); // 更新界面显示
		} else {
			// State 5 means a download is under way, so no new check starts; the cached info is
			// shown and the next DownLoadFirmWareEvent redraws the view.
			if (DeviceUpgradeChecker.upgradeState != 5) {
				DeviceUpgradeChecker.upgradeState = 0;
				updateViewState(DeviceUpgradeChecker.upgradeState);// 更新界面
				// 检查更新
				DeviceUpgradeChecker.getInstance().checkUpgradeAsync(DeviceUpgradeChecker.needUpgrade);
			} else {
				showUpgradeInfo(DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels, with interruption allowed, any check task the shared checker still holds, so a
		// check does not keep running after the screen closes.
		if (DeviceUpgradeChecker.getInstance().checkTask != null) {
			DeviceUpgradeChecker.getInstance().checkTask.cancel(true);
		}
	}

	public void onEventMainThread(DownLoadFirmWareEvent event) {
		// Only status 5 carries a progress value; it is cached first because updateViewState reads
		// the field, not the event.
		if (event.status == 5) {
			downloadProgress = event.progress;
		}
		updateViewState(event.status);
	}

	/**
	 * 更新界面
	 */
	private void updateViewState(int state) {
		// Most cases set every view they need instead of relying on the previous state; 6 only
		// hides the recheck button before its dialog. Values without a case, such as the 9 posted
		// in onCreate, leave the view unchanged.
		switch (state) {
		case 0: // 正在检测固件更新
			recheckButton.setVisibility(View.GONE); // 隐藏重新检测按钮
			loadingInfoText.setVisibility(View.VISIBLE); // 显示检测固件更新中提示文本
			loadingInfoText.setText(R.string.checking_firmware_upgrade); // 正在检测更新...

			buttonLayout.setVisibility(View.GONE); // 隐藏按钮界面布局
			upgradeLayout.setVisibility(View.GONE); // 隐藏固件更新布局
			break;
		case 1: // 检测固件更新出错
			recheckButton.setVisibility(View.VISIBLE); // 显示重新检测按钮
			loadingInfoText.setVisibility(View.VISIBLE); // 显示检测固件更新中提示文本
			loadingInfoText.setText(R.string.check_firmware_upgrade_fail); // 检测更新失败

			buttonLayout.setVisibility(View.GONE); // 隐藏按钮界面布局
			upgradeLayout.setVisibility(View.GONE); // 隐藏固件更新布局
			break;
		case 2: // 固件已经是最新版本
			recheckButton.setVisibility(View.GONE); // 隐藏重新检测按钮
			loadingInfoText.setVisibility(View.VISIBLE); // 显示检测固件更新中提示文本
			loadingInfoText.setText(R.string.no_have_firmware_upgrade); // 固件已经是最新版本

			buttonLayout.setVisibility(View.GONE); // 隐藏按钮界面布局
			upgradeLayout.setVisibility(View.GONE); // 隐藏固件更新布局
			break;
		case 3: // 有固件更新
		case 8:
			recheckButton.setVisibility(View.GONE); // 隐藏重新检测按钮
			loadingInfoText.setVisibility(View.GONE); // 隐藏检测固件更新中提示文本

			buttonLayout.setVisibility(View.VISIBLE); // 显示按钮界面布局
			finishButton.setText(R.string.download_firmware_upgrade); // 点击下载固件

			upgradeLayout.setVisibility(View.VISIBLE); // 显示固件更新布局
			progressLayout.setVisibility(View.GONE); // 隐藏进度条布局
			showUpgradeInfo(DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo()); // 显示固件版本信息
			// States 3 and 8 both reset the bar to 0 with the file size as maximum, so a cancelled
			// or failed download shows an empty bar.
			progressBar.setMax((int) DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().fileSize); // 设置进度条最大值为固件文件大小
			progressBar.setProgress(0); // 设置进度条进度值
			break;
		case 4: // 正在下载固件
			recheckButton.setVisibility(View.GONE); // 隐藏重新检测按钮
			loadingInfoText.setVisibility(View.GONE); // 隐藏检测固件更新中提示文本

			buttonLayout.setVisibility(View.GONE); // 隐藏按钮界面布局
			upgradeLayout.setVisibility(View.VISIBLE); // 显示固件更新布局
			progressLayout.setVisibility(View.VISIBLE); // 显示进度条布局
			break;
		case 5: // 下载进度更新
			recheckButton.setVisibility(View.GONE); // 隐藏重新检测按钮
			loadingInfoText.setVisibility(View.GONE); // 隐藏检测固件更新中提示文本

			buttonLayout.setVisibility(View.GONE); // 隐藏按钮界面布局
			upgradeLayout.setVisibility(View.VISIBLE); // 显示固件更新布局
			progressLayout.setVisibility(View.VISIBLE); // 显示进度条布局

			// Uses the cached field, so a redraw in state 5 shows the last known progress.
			progressBar.setProgress(downloadProgress);

			break;
		case 6: // 下载固件出现异常
			recheckButton.setVisibility(View.GONE); // 隐藏重新检测按钮

			showDownloadFailDialog(); // 显示下载失败提示框
			break;
		case 7: // 下载固件完成
			recheckButton.setVisibility(View.GONE); // 隐藏重新检测按钮
			loadingInfoText.setVisibility(View.GONE); // 隐藏检测固件更新中提示文本

			buttonLayout.setVisibility(View.VISIBLE); // 显示按钮界面布局
			downloadFinishText.setVisibility(View.VISIBLE); // 显示下载完成文本
			finishText.setVisibility(View.VISIBLE); // 显示 下载已完成，请连接固件更新热点
			finishButton.setVisibility(View.GONE); // 隐藏完成按钮

			upgradeLayout.setVisibility(View.VISIBLE); // 显示固件更新布局
			progressLayout.setVisibility(View.GONE); // 隐藏进度条布局
			showUpgradeInfo(DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo()); // 显示固件更新信息的布局
			break;
		default:
			break;
		}
	}

	/**
	 * 显示下载失败提示框
	 */
	private void showDownloadFailDialog() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids 0 and 1 are the dialog's two buttons: 1 is the first text passed (retry) and
				// 0 the cancel text.
				switch (v.getId()) {
				case 0: // 取消
					ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
					// Cancel returns to state 3, so the download button is offered again.
					DeviceUpgradeChecker.upgradeState = 3; // 准备下载固件
					updateViewState(DeviceUpgradeChecker.upgradeState); // 更新界面显示
					break;
				case 1: // 重新下载
					ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用

					// 开始下载固件
					Intent service = new Intent(DeviceFirmWareCheckDownLoadActivity.this, DeviceFirmWareService.class);
					service.putExtra("extra_type", 5); // 开始下载固件操作
					startService(service); // 启动DeviceFirmWareService服务
					break;
				}
			}
		};
		ConfirmDialog.showConfirmWithDefaults(this, getResources().getString(R.string.download_firmware_fail),
				getResources().getString(R.string.recheck), getResources().getString(R.string.cancel), false, false, null,
				onClickListener);
	}

	/**
	 * 显示当前网络为非WiFi网络下下载固件提示框
	 */
	private void showNetworkDownloadDialog() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 0: // 取消下载
					ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
					break;
				case 1: // 下载
					ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示处并取消持有的引用
					// 开始下载固件
					Intent service = new Intent(DeviceFirmWareCheckDownLoadActivity.this, DeviceFirmWareService.class);
					service.putExtra("extra_type", 5); // 开始下载固件操作
					// Only this path sets is_auto_download, explicitly false.
					service.putExtra("is_auto_download", false);
					startService(service);// 启动DeviceFirmWareService服务
					break;
				}
			}
		};
		ConfirmDialog.showConfirmWithDefaults(this, getResources().getString(R.string.download_firmware_for_network),
				getResources().getString(R.string.continu_download_firmware_for_network),
				getResources().getString(R.string.cancel), false, false, null, onClickListener);
	}

	/**
	 * 是否有足够存储空间，没有固件信息时返回false
	 */
	private boolean hasEnoughSpace() {
		// Download needs free storage above 100 MiB plus the firmware size. With a 30 MiB file,
		// 130 MiB or less free fails, and 131 MiB passes.
		if (DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo() != null) {
			long firmSize = 100 * 1024 * 1024;
			long freeBytes = MediaCache.getAvailableStorage();
			if (freeBytes - (firmSize + DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().fileSize) <= 0) {
				OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 1: // 确定
							ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
							break;
						}
					}
				};
				ConfirmDialog.showConfirmWithDefaults(this,
						getResources().getString(R.string.check_phone_space),
						getResources().getString(R.string.ok), null, false, false, null, onClickListener);
				return false;
			}
			return true;
		}
		// Without cached upgrade info the method returns false with no dialog, so the download
		// click does nothing.
		return false;
	}

	/**
	 * 显示取消下载固件提示框
	 */
	private void showCancelDownloadDialog() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 0: // 取消
					ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
					break;
				case 1: // 确定
					ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
					// Sets the checker's shared cancel flag and moves the view back to state 3 at
					// once, without waiting for any event from the download.
					DeviceUpgradeChecker.getInstance().downloadCancelled = true;
					DeviceUpgradeChecker.upgradeState = 3; // 准备下载固件
					updateViewState(DeviceUpgradeChecker.upgradeState); // 更新界面显示
					break;
				}
			}
		};
		ConfirmDialog.showConfirmWithDefaults(this,
				getResources().getString(R.string.cancel_download_firmware),
				getResources().getString(R.string.ok), getResources().getString(R.string.cancel),false, false, null, onClickListener);
	}

	/**
	 * 显示固件更新信息
	 */
	private void showUpgradeInfo(CameraUpgradeInfo info) {
		// A null info leaves all four views untouched.
		if (null != info) {
			// An empty version or description shows as empty text; a zero fileSize leaves the size
			// text empty instead of formatting 0.
			versionText.setText(TextUtils.isEmpty(info.upgradeVersion) ? "" : info.upgradeVersion); // 固件版本号
			newFunctionDescText.setText(TextUtils.isEmpty(info.description) ? "" : info.description); // 新功能描述
			fileSizeText.setText(info.fileSize == 0 ? "" : MediaCache.getInstance().formatSize(this, info.fileSize)); // 文件大小
			// fileSize is a long narrowed to int for the bar maximum.
			progressBar.setMax((int) info.fileSize); // 设置进度条最大值为固件文件大小
		}
	}

	/**
	 * 显示当前WIFI不属于设备热点的提示框
	 */
	private void showConnectCameraDialog() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 1: // 确定
					ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
					break;
				}
			}
		};
		ConfirmDialog.showConfirmWithDefaults(this,
				getResources().getString(R.string.please_connect_camera),
				getResources().getString(R.string.ok), null,  false, false, null, onClickListener);
	}

	/**
	 * 检测摄像机信息，，检测摄像机信息成功后，开启上传固件界面
	 */
	private void checkCameraInfo() {
		// Runs on the thread pool because requestAndWait blocks until onDeviceEvent signals.
		// Storage is checked before battery, and the first negative result stops the sequence.
		// onCreate asks before onResume, so the replies' listener is registered here first.
		registerCallback();
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// 请求sd卡储存, 检测sd卡空间是否满足更新固件的空间
				int result = requestAndWait(5, null, "free");
				if (result < 0) {
					return result;
				}
				// 请求摄像机电池信息
				int batteryResult = requestAndWait(13, null, null);
				if (batteryResult < 0) {
					return batteryResult;
				}
				// On success this is the battery request's non-negative result, and onPostExecute
				// then opens the upload screen.
				return batteryResult;
			}

			@Override
			protected void onPreExecute() {
				// Reset before each run so a type left by an earlier failure cannot choose the
				// dialog; it stays 0 when the failure came from a negative rval.
				errorType = 0;
				LoaderProgressDialog.showLoader(DeviceFirmWareCheckDownLoadActivity.this,
						getResources().getString(R.string.get_camera_info),
						false, false, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				LoaderProgressDialog.dismissLoader(DeviceFirmWareCheckDownLoadActivity.this);
				// Negative results pick a dialog by errorType; in auto-upload mode its OK button
				// also finishes the screen, otherwise the user stays here.
				if (result < 0) {
					if (errorType == 0) {
						OnClickListener onClickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case 1: // 确定
									ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
									if (autoUpload) {
										finish();
									}
									break;
								}
							}
						};
						ConfirmDialog.showConfirmWithDefaults(
								DeviceFirmWareCheckDownLoadActivity.this,
								getResources().getString(R.string.get_camera_info_fail),
								getResources().getString(R.string.ok), null, false, false, null, onClickListener);
					} else if (errorType == 1) {
						OnClickListener onClickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case 1: // 确定
									// Only the storage-failure dialog records a stat event, and it
									// does so when OK is clicked.
									HiKActionEvent.trackEvent(DeviceFirmWareCheckDownLoadActivity.this, HiKActionEvent.fuSpaceNoEnough);
									ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
									if (autoUpload) {
										finish();
									}
									break;
								}
							}
						};
						ConfirmDialog.showConfirmWithDefaults(
								DeviceFirmWareCheckDownLoadActivity.this,
								getResources().getString(R.string.check_camer_sdcard_for_upload_firmware),
								getResources().getString(R.string.ok), null, false, false, null, onClickListener);
					} else if (errorType == 2) {
						OnClickListener onClickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case 1: // 确定
									ConfirmDialog.dismissIfOwner(DeviceFirmWareCheckDownLoadActivity.this); // 隐藏提示框并取消持有的引用
									if (autoUpload) {
										finish();
									}
									break;
								}
							}
						};
						ConfirmDialog.showConfirmWithDefaults(
								DeviceFirmWareCheckDownLoadActivity.this,
								getResources().getString(R.string.check_camer_battery_for_upload_firmware),
								getResources().getString(R.string.ok), null, false, false, null, onClickListener);
					}
				} else {
					// Both checks passed: open the upload screen and finish this one, so going
					// back does not return here.
					Intent i = new Intent(DeviceFirmWareCheckDownLoadActivity.this, DeviceFirmWareUpLoadActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_normal);
					finish();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected boolean onDeviceMessage(JSONObject jsonObject) {
		return false;
	}

	@Override
	protected boolean onDeviceEvent(JSONObject jsonObject, int msgId, int rval) {
		// The raw rval is stored first; a negative one releases the waiting request at once and
		// returns true without parsing the payload.
		result = rval;
		if (result < 0) {
			waitObject.signal();
			return true;
		}
		// Each handled msgId signals in finally, so the waiting request is released even when the
		// JSON lacks a key.
		switch (msgId) {
		case 5:// 请求sd卡储存信息成功
			try {
				String type = jsonObject.getString("type");
				if (type.equals("free")) {
					long param = jsonObject.getLong("param");
					// Shifting right by 10 divides by 1024, so the check fails when the raw value
					// is below 1,048,576: 2,000,000 gives 1953 and passes, 1,000,000 gives 976 and
					// sets errorType 1.
					param = param >> 10;
					if (param < 1024) {
						errorType = 1;
						result = -1;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				waitObject.signal();
			}
			break;
		case 13: // 请求摄像机电池信息成功
			try {
				String type = jsonObject.getString("type");
				// param arrives as a string and is parsed as a whole number; 49 sets errorType 2,
				// while 50 passes.
				int battery = Integer.valueOf(jsonObject.getString("param"));
				if (battery < 50) {
					errorType = 2;
					result = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				waitObject.signal();
			}
			break;
		// Other ids are not consumed and do not signal.
		default:
			return false;
		}
		// Handled ids return false just like unknown ones; only a negative rval returns true.
		return false;
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面组件并设置监听器
	 */
	private void initViews() {
		// 初始化UI各组件
		topbar = (Topbar) findViewById(R.id.topbar); // 标题组
		// Must run before any updateViewState or showUpgradeInfo call, since those use these
		// fields; onCreate calls it right after reading the extra.
		topbar.setTitle(getResources().getString(R.string.camera_firmware_upgrade)); // 设置标题为固件更新
		topbar.setOnTopbarClickListener(this);
		loadingInfoText = (TextView) findViewById(R.id.upgrade_loading_info); // 检测固件更新中提示文本
		upgradeLayout = (RelativeLayout) findViewById(R.id.upgrade_layout); // 固件更新布局
		buttonLayout = (RelativeLayout) findViewById(R.id.btn_layout); // 按钮布局
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout); // 进度条界面布局
		finishButton = (Button) findViewById(R.id.btn_finish); // 完成按钮
		downloadFinishText = (TextView) findViewById(R.id.upgrade_download_finish); // 固件下载完成文本
		recheckButton = (Button) findViewById(R.id.btn_recheck); // 重新检测按钮
		progressBar = (ProgressBar) findViewById(R.id.progressbar); // 进度条
		cancelText = (TextView) findViewById(R.id.text_cancel); // 取消文本
		versionText = (TextView) findViewById(R.id.upgrade_version_text); // 固件版本文本
		fileSizeText = (TextView) findViewById(R.id.upgrade_file_size_text); // 文件大小文本
		newFunctionDescText = (TextView) findViewById(R.id.upgrade_new_function_desc); // 新功能文本
		finishText = (TextView) findViewById(R.id.text_finish);

		// 设置监听器
		cancelText.setClickable(true);
		// All three clickable views share the activity's onClick, which tells them apart by
		// reference.
		cancelText.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		recheckButton.setOnClickListener(this);
	}
}
