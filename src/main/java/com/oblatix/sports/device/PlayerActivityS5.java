/*
 * Plays one video: a file on the connected camera when the "album-online" extra is set, otherwise
 * a local MediaStore item. It shows the video in a SurfaceView, with portrait controls and
 * landscape overlay bars that slide in and hide themselves. Playback starts only once loadFileInfo
 * has resolved the file and the surface exists, whichever happens last; MediaPlayer callbacks then
 * drive the seek bars through a 30 ms refresh loop on the weak handler. Delete, download, clip,
 * share and info actions branch on the online flag: camera files are deleted through the device
 * session and downloaded through a DownloadManager queue, local files are deleted from disk and
 * MediaStore. One ConfirmDialog instance serves both the delete and download prompts, so each
 * prompt resets its texts and listener.
 */
package com.oblatix.sports.device;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.ConfirmInfoDialogUtil;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.KeyboardVisibilityWatcher;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.ResponseListener2;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.common.WeakActivityHandler;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.DownloadManager;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.social.eventbus.base.CameraFileDeleteEvent;
import com.oblatix.sports.social.eventbus.base.LocalFileNotifyChangeEvent;
import com.oblatix.sports.video.upload.LocalVideoClipActivity;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DialogClickEventListener;
import com.oblatix.sports.widget.DownloadProgressDialog;
import com.oblatix.sports.widget.ExRelativeLayout;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.LoadingDialog;
import com.oblatix.sports.widget.MediaInfoDialog;
import com.oblatix.sports.widget.SeekbarWithTag;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.TopTipsView;
import com.oblatix.sports.widget.Topbar;
import com.oblatix.sports.workshop.DownloadActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PlayerActivityS5 extends RootActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback,
		View.OnClickListener, ResponseListener2, KeyboardVisibilityWatcher.OnSizeChangeListener,
		DownloadManager.DownloadListener, SeekbarWithTag.SeekbarChangeListener, Topbar.TopbarListener,
		Animator.AnimatorListener, MediaPlayer.OnErrorListener {

	private ExRelativeLayout topBar, bottomBar;
	private ImageView downloadButton, deleteButton, clipButton, shareButton, clipVideoButton, mediaInfoButton;
	private ImageView overlayPlayButton, bottomLeftButton, bottomRightButton;
	private TextView currentTimeText, totalTimeText, overlayCurrentTimeText, overlayTotalTimeText;
	private ImageView overlayBackButton;
	private SeekbarWithTag seekBar, overlaySeekBar;
	private View controlBar;
	private Topbar topbar;
	private ImageView playButton, playImage;

	private RelativeLayout videoFrame;
	/**
	 * Both flags must be true before initPlayer runs; surfaceCreated and loadFileInfo each set one
	 * and then check both, so whichever finishes second starts the player.
	 */
	private boolean surfaceReady = false;
	private boolean fileLoaded = false;

	private View mainFrame = null;
	protected SurfaceView surfaceView;

	private TopTipsView topTipsView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set on the first onPrepared; clipCurrentVideo does nothing until then.
	 */
	private boolean prepared = false;
	private DownloadProgressDialog downloadProgressDialog;
	private DownloadActivity.DownloadJob mDownloadJob;
	private ConfirmDialog mConfirmDialog;
	private LoadingDialog playerLoadingDialog;
	/**
	 * Paired with resultCode: onResponse stores each response's rval in resultCode and signals
	 * this object when the delete-file response arrives.
	 */
	protected WaitObject waitSyncObj = new WaitObject();
	protected volatile int resultCode = 0;

	private DownloadManager downloadQueue = null;

	private MediaPlayer mediaPlayer = null;

	private FileItem mFileItem = null;
	private String filePath = null;

	private int videoWidth, videoHeight;
	private SurfaceHolder currentSurfaceHolder;
	/**
	 * Set when leaving from portrait via back, so a late onPrepared does not start playback;
	 * onResume and onDestroy clear it.
	 */
	private volatile boolean finishing = false;
	/**
	 * From the "album-online" extra; true selects camera-side items (MediaCache file items, fuse
	 * paths, downloads), false selects local MediaStore items.
	 */
	private volatile boolean online = false;
	private volatile boolean editMode = false;
	private OrientationListener orientationListener;
	/**
	 * Decor view system UI flags captured in onCreate and restored on every orientation change and
	 * in onDestroy.
	 */
	private int savedUiVisibility = 0;
	/**
	 * Video length in milliseconds, set in onPrepared; clipping a local video needs more than
	 * 3000.
	 */
	private int duration = 0;
	private AnimatorSet animatorSet;
	/**
	 * Cleared while an overlay slide animation runs; landscape taps on the surface are ignored
	 * until onAnimationEnd sets it again.
	 */
	private boolean animationIdle = true;
	/**
	 * MSG_ANIMATION_END hides the landscape overlay, MSG_ANIMATION_SHOW_UI shows it,
	 * MSG_UI_REFRESH updates the position texts and seek bars.
	 */
	private final static int MSG_ANIMATION_END = 200;
	private final static int MSG_UI_REFRESH = 2;
	private final static int MSG_ANIMATION_SHOW_UI = 201;
	private int orientation;
	/**
	 * Set when a download finishes in landscape, so the finish tip is shown at the next
	 * orientation change instead of over the full-screen video.
	 */
	private boolean pendingTipShow = false;
	/**
	 * Every message is passed to handleUiMessage; the weak handler drops messages once the
	 * activity is finished.
	 */
	protected final Handler handler = new PlayerHandler(this);

	private MediaInfoDialog infoDialog;

	/**
	 * Cancelled items play from the thumbnail URL, the rest from the full file URL; the string is
	 * parsed as a Uri and turned back into text.
	 */
	private String buildPlayUrl(FileItem item) {
		String fileUrl = item.cancelled ? MediaCache.getThumbUrl(item.index, item.filePath, item.version) : MediaCache
				.getFileUrl(item.index, item.filePath, item.version);
		Uri uri = Uri.parse(fileUrl);
		return uri.toString();
	}

	/**
	 * Must run before any download or delete prompt, because downloadProgressDialog and
	 * mConfirmDialog stay null until this call at the end of onCreate. The progress dialog's
	 * button dismisses it and cancels the job in flight, if there is one.
	 */
	private void initDialogs() {
		downloadProgressDialog = new DownloadProgressDialog(this, getResources().getString(R.string.download_to_local),
				getResources().getString(R.string.cancel), 1, false, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadProgressDialog.dismiss();
						if (mDownloadJob != null) {
							mDownloadJob.cancel();
						}
					}
				});
		mConfirmDialog = new ConfirmDialog(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientation(newConfig.orientation);
	}

	/**
	 * Landscape makes the window full screen with a black frame; portrait clears the full-screen
	 * and no-limits flags. Both restore savedUiVisibility and then refit the surface to the
	 * current video size, so the aspect ratio holds through the rotation.
	 */
	@SuppressLint("ResourceAsColor")
	private void applyOrientation(int newOrientation) {
		orientation = newOrientation;
		updateOverlayVisibility(orientation);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
			videoFrame.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
		}

		Util.fitPreviewToScreen(this, surfaceView, videoFrame, videoWidth, videoHeight);
	}

	/**
	 * Snaps a sensor angle in degrees to the nearest quarter turn: 100 gives 90, 200 gives 180,
	 * 300 gives 270, and both 20 and 330 give 0. Negative angles, including the listener's unknown
	 * value, also give 0.
	 */
	private int quantizeOrientation(int orientation) {
		if (orientation < 315) {
			if (orientation < 45) {
				return 0;
			}
			if (orientation >= 45 && orientation < 135) {
				return 90;
			} else if (orientation >= 135 && orientation < 225) {
				return 180;
			} else if (orientation >= 225 && orientation < 315) {
				return 270;
			}
		}
		return 0;
	}

	/**
	 * Watches device rotation so that after the activity locks to portrait (back pressed in
	 * landscape, or onStop), the next real rotation hands orientation control back to the sensor.
	 */
	public class OrientationListener extends OrientationEventListener {

		private int mLastOrientation = 0;
		private WindowManager mManager;

		public OrientationListener(Context context) {
			super(context);
			mManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			orientation = quantizeOrientation(orientation);
			// Only a change of quarter-turn bucket goes further; jitter inside one bucket is
			// ignored.
			if (orientation == mLastOrientation) {
				return;
			}
			mLastOrientation = orientation;

			int requestedOrientation = getRequestedOrientation();
			// Only a fixed landscape or portrait request is replaced, so an activity that is
			// already sensor-driven is not reset on every turn.
			if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					&& requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				return;
			}

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	private String getPathFromUri(Uri uri) {
		String capturePath = null;
		if (uri.toString().startsWith("content://media/")) {
			ContentResolver contentResolver = getContentResolver();
			Cursor cursor = contentResolver.query(uri, new String[] { "_data" }, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					capturePath = cursor.getString(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} else if (uri.toString().startsWith("file:///")) {
			capturePath = uri.toString().replace("file://", "");
		}

		return capturePath;
	}

	/**
	 * Runs on every orientation change. It closes the info dialog and shows a deferred download
	 * tip or hides the tip. In landscape it shows both overlay bars and schedules a hide after 3
	 * seconds; in portrait it hides the bars and cancels that pending hide.
	 */
	private void updateOverlayVisibility(int orientation) {
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}

		if (pendingTipShow) {
			pendingTipShow = false;
			topTipsView.showDownloadFinishTip();
		} else {
			topTipsView.hideTip();
		}

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottomBar.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			handler.removeMessages(MSG_ANIMATION_END);
			handler.sendEmptyMessageDelayed(MSG_ANIMATION_END, 3000);
		} else {
			bottomBar.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			handler.removeMessages(MSG_ANIMATION_END);
		}
	}

	/**
	 * Overlay buttons are looked up inside their own bar rather than the whole window. All clicks
	 * go to onClick and overlay seek changes go to the onTag callbacks.
	 */
	private void findViews() {
		// 需要设置的控件
		topBar = ((ExRelativeLayout) findViewById(R.id.overlay_top_bar));
		bottomBar = ((ExRelativeLayout) findViewById(R.id.overlay_bottom_bar));

		deleteButton = (ImageView) topBar.findViewById(R.id.delete_video);
		downloadButton = (ImageView) topBar.findViewById(R.id.download_video);
		clipVideoButton = (ImageView) topBar.findViewById(R.id.clip_video);
		shareButton = (ImageView) topBar.findViewById(R.id.share_video);
		mediaInfoButton = (ImageView) topBar.findViewById(R.id.media_info_video);
		overlayPlayButton = ((ImageView) bottomBar.findViewById(R.id.overlay_btn_play));
		overlaySeekBar = ((SeekbarWithTag) bottomBar.findViewById(R.id.overlay_seek_bar));
		overlayBackButton = (ImageView) topBar.findViewById(R.id.overlay_image_back);
		overlayCurrentTimeText = (TextView) bottomBar.findViewById(R.id.overlay_current_time);
		overlayTotalTimeText = (TextView) bottomBar.findViewById(R.id.overlay_total_time);

		overlaySeekBar.setMaxItemCount(12);
		deleteButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		clipVideoButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		mediaInfoButton.setOnClickListener(this);
		overlayPlayButton.setOnClickListener(this);
		overlayBackButton.setOnClickListener(this);
		overlaySeekBar.setOnSeekBarWithTagChangeListener(this);

	}

	/**
	 * Deletes on a pool thread behind a loader dialog. A null item means the file came straight
	 * from the intent's file URI and is deleted from disk. Otherwise camera files go through the
	 * device session and local files are deleted from disk and MediaStore, each posting its change
	 * event. A negative result keeps the activity open with an error toast; success finishes it.
	 */
	private void deleteFile(final FileItem item) {
		AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				LoaderProgressDialog.showLoader(PlayerActivityS5.this, DomorApplication.getAppResources()
						.getString(R.string.deleting_file), false, false, null);
			}

			@Override
			protected Integer doInBackground(Void... params) {
				mediaPlayer.stop();
				String filePath;
				File fileToDelete;
				if (null == item) {
					filePath = getIntent().getData().toString().replace("file://", "");
					fileToDelete = new File(filePath);
					if (fileToDelete.exists()) {
						if (!fileToDelete.delete()) {
							return -1;
						} else {
							return 0;
						}
					} else {
						return -1;
					}
				}

				// Stays -1 when no response arrives within the 2000 ms timeout, so a camera that
				// does not answer counts as a failure.
				int resultCode = -1;
				if (online) {

					filePath = MediaCache.getFuseFilePath(item.index, item.filePath, item.version, true);

					// 1281: delete-file command sent to the camera
					JSONObject response = app.deviceSession.requestSync(1281, filePath, null, null, 2000L);
					if (null != response) {
						resultCode = response.optInt("rval");
					}

					// A negative rval from the camera stops here, before the local cache is
					// touched.
					if (resultCode < 0) {
						return resultCode;
					}
					MediaCache.getInstance().deleteFile(item.fileSize);
					DomorApplication.getInstance().releaseCaches();
					EventBus.getDefault().post(new CameraFileDeleteEvent());
				} else {
					fileToDelete = new File(item.remoteUrl);
					// Fails only when the delete fails and the file is still there, so a file that
					// is already missing still counts as deleted.
					if (!fileToDelete.delete() && fileToDelete.exists()) {
						return -1;
					}
					MediaCache.getInstance().deleteMediaStoreItem(item.fileSize);
					EventBus.getDefault().post(new LocalFileNotifyChangeEvent());
				}

				return 0;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Integer result) {
				LoaderProgressDialog.dismissLoader(PlayerActivityS5.this);
				if (result < 0) {
					ToastUtil.show(PlayerActivityS5.this, R.string.delete_file_error);
					return;
				}

				// For a file supplied by the intent, the MediaStore row whose data column equals
				// the deleted path is removed as well.
				if (item == null) {
					ContentResolver cr = getContentResolver();
					ContentValues values = new ContentValues();
					cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
							new String[] { getIntent().getData().toString().replace("file://", "") });
				}
				ToastUtil.show(PlayerActivityS5.this, R.string.delete_file_success);
				finish();
			}

		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Keeps the large centre play image and both play/pause buttons in step with the player; call
	 * it after every start or pause.
	 */
	private void updatePlayButtons() {
		int resId;
		if (mediaPlayer.isPlaying()) {
			playImage.setVisibility(View.GONE);
			resId = R.drawable.btn_pause;
		} else {
			playImage.setVisibility(View.VISIBLE);
			resId = R.drawable.btn_play;
		}

		playButton.setBackgroundResource(resId);
		overlayPlayButton.setBackgroundResource(resId);
	}

	/**
	 * Pauses first, then offers the full-size and small versions with their byte sizes.
	 */
	private void downloadCurrent() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		updatePlayButtons();
		showDownloadDialog(mFileItem, MediaCache.getItemSize(mFileItem, true), MediaCache.getItemSize(mFileItem, false));
	}

	/**
	 * Uses the full-size local path for a large download or a non-cancelled item, otherwise the
	 * thumbnail path. An existing destination file or too little storage stops before any job is
	 * queued. The dialog counts in KiB: a 5,242,880-byte file gives a maximum of 5120, which
	 * matches the downloadedBytes >> 10 updates in onJobProgress.
	 */
	private void startDownload(final FileItem fileItem, boolean largeFile) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			updatePlayButtons();
		}

		String destFilePath = null;
		if (largeFile || !fileItem.cancelled) {
			destFilePath = MediaCache.getLocalFilePath(fileItem.fileSize, fileItem.filePath, fileItem.version, fileItem.index);
		} else {
			destFilePath = MediaCache.getLocalThumbPath(fileItem.fileSize, fileItem.filePath, fileItem.version, fileItem.index);
		}

		File destFile = new File(destFilePath);
		if (destFile.exists() && destFile.isFile()) {
			ToastUtil.show(this, R.string.file_exist);
			return;
		}

		long fileSize = MediaCache.getItemSize(fileItem, largeFile);
		if (!Util.checkStorage(this, fileSize)) {
			return;
		}
		downloadProgressDialog.setProgressMax((int) (fileSize >> 10));
		downloadProgressDialog.updateProgressPercent(0, true);
		downloadProgressDialog.show();
		mDownloadJob = new DownloadActivity.DownloadJob();
		mDownloadJob.fileItem = fileItem;
		mDownloadJob.largeFile = largeFile;
		downloadQueue.enqueue(mDownloadJob);
	}

	private Uri getCurrentUri() {
		return Uri.parse(getFileUri(mFileItem));
	}

	/**
	 * Returns a decoded file URI only when remoteUrl names an existing regular file, otherwise
	 * null. Decoding turns an encoded "%20" back into a space.
	 */
	private String getFileUri(FileItem item) {
		File f = new File(item.remoteUrl);
		Uri fileUri = null;
		if (f.isFile()) {
			fileUri = Uri.parse(Uri.fromFile(f).toString());
		}
		if (fileUri == null) {
			return null;
		} else {
			return Uri.decode(fileUri.toString());
		}
	}

	/**
	 * Works for local files only. The dialog is built once, from the MediaStore row matching the
	 * path plus the width, height and frame rate read through LibVideoEditor, and is reused on
	 * later calls. A missing cursor or row throws a RuntimeException out of the click handler.
	 */
	private void showFileInfo() {
		if (online) {
			return;
		}
		if (null == infoDialog) {
			String filePath = getPathFromUri(getCurrentUri());
			Date itemtime;
			Long duration;
			Long size;
			SimpleDateFormat simpleDateFormatDuration = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
			// Formatting milliseconds in GMT+0 makes them read as an elapsed time: 3,725,000 ms
			// shows as 01:02:05.
			simpleDateFormatDuration.setTimeZone(TimeZone.getTimeZone("GMT+0"));

			Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
					MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DURATION, MediaStore.MediaColumns.SIZE },
					MediaStore.MediaColumns.DATA + " =? ", new String[] { filePath }, null);
			if (null != c) {
				try {
					if (c.moveToNext()) {
						itemtime = new Date(c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN)));
						duration = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
						size = c.getLong(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
					} else
						throw new RuntimeException("cannot find data for: " + "");
				} finally {
					c.close();
				}
			} else
				throw new RuntimeException("cannot get cursor for: " + "");
			String time = simpleDateFormatTime.format(itemtime);

			// get format from ffmpeg!
			int width = 0;
			int height = 0;
			int frameRate = 0;
			int ffmpegHandle = 0;
			ffmpegHandle = LibVideoEditor.openInputFile(filePath, 0);

			// A zero handle means the file could not be opened; width, height and frame rate then
			// stay 0 and the resolution text stays empty.
			if (ffmpegHandle != 0) {
				width = LibVideoEditor.getVideoWidth(ffmpegHandle);
				height = LibVideoEditor.getVideoHeight(ffmpegHandle);
				frameRate = LibVideoEditor.getVideoFrameRate(ffmpegHandle);
				Logger.info("PlayerActivity", "frame rate = " + frameRate);

				LibVideoEditor.closeInputFile(ffmpegHandle);
				ffmpegHandle = 0;
			}
			String videoResolution = "";
			if ((width != 0) && (height != 0)) {
				videoResolution = String.valueOf(width) + "x" + String.valueOf(height);
			}
			// init mediainfodialog,set data
			infoDialog = new MediaInfoDialog(this);
			infoDialog.setMediaType(0);
			infoDialog.setOptionTime(time);
			infoDialog.setDuration(simpleDateFormatDuration.format(new Date(Long.valueOf(duration))));
			infoDialog.setResolution(videoResolution);
			infoDialog.setFrameRate(String.valueOf(frameRate));
			infoDialog.setMediaSize(size);
		}
		infoDialog.show();
	}

	/**
	 * Ignored until the player is prepared. It restarts the 3-second overlay hide and pauses, then
	 * opens the camera clip screen for online files. A local file is blocked while on the device
	 * network, needs free storage and must be longer than 3 seconds: a 3000 ms video only shows an
	 * error toast.
	 */
	private void clipCurrentVideo() {

		if (!prepared) {
			return;
		}

		handler.removeMessages(MSG_ANIMATION_END);
		handler.sendEmptyMessageDelayed(MSG_ANIMATION_END, 3000);
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playImage.setVisibility(View.VISIBLE);
		}
		updatePlayButtons();
		if (online) {
			Intent intent = new Intent(PlayerActivityS5.this, ClipCameraVideo.class);
			intent.putExtra("file_id", mFileItem.fileSize);
			intent.putExtra("album-online", online);
			intent.putExtra("album-edit", false);
			startActivity(intent);
		} else {
			if (DeviceUtils.isOnDeviceNetwork()) {
				ConfirmInfoDialogUtil.showPublishWifiConfirm(PlayerActivityS5.this);
				return;
			}
			Uri uri = getCurrentUri();
			if (!Util.checkStorage(this, 1)) {
				return;
			}
			if (duration <= 3000) {
				ToastUtil.show(this, R.string.select_video_time_err);
			} else {
				Intent intent = new Intent(PlayerActivityS5.this, LocalVideoClipActivity.class);
				Logger.info("PlayerActivity", "uri = " + uri);
				intent.setData(uri);
				intent.putExtra("album-edit", false);
				startActivity(intent);
			}
		}
	}

	private void showSaveToast() {
		ToastUtil.show(this, R.string.save_video_to_local);
	}

	/**
	 * Passes the path to the player with the file scheme removed and prepares it asynchronously;
	 * onPrepared takes over from there. Any exception during setup closes the activity.
	 */
	private void startPlayback() {
		boolean error = false;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath.replaceAll("file://", ""));
			mediaPlayer.prepareAsync();
			error = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			error = true;
		} catch (SecurityException e) {
			e.printStackTrace();
			error = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			error = true;
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}

		if (error) {
			finish();
		}
	}

	/**
	 * Creates and wires the player only once; later calls return at once. Playback starts here
	 * only if a path was resolved. The display surface is attached in surfaceChanged, which the
	 * framework calls after surfaceCreated.
	 */
	private void initPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			return;
		}

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);

		if (null != filePath) {
			startPlayback();
		}
	}

	// Starts with a 16:9 frame based on the screen width until the real video size is known
	private void computeVideoSize() {
		new DisplayMetrics();
		videoWidth = getResources().getDisplayMetrics().widthPixels;
		// A screen 1080 pixels wide gives 1080 × 9 / 16 = 607.5, truncated to 607.
		videoHeight = (int) (videoWidth * 9.0F / 16.0F);
	}

	/**
	 * Orientation and keep-screen-on are set before super.onCreate. loadFileInfo may finish the
	 * activity when the item is gone; otherwise the loading dialog stays up until onPrepared.
	 * setFileToViews must follow loadFileInfo so the seek bars receive the resolved path, and
	 * initDialogs runs last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		online = intent.getBooleanExtra("album-online", false);
		editMode = intent.getBooleanExtra("album-edit", false);
		setContentView(R.layout.player_s5);

		animatorSet = new AnimatorSet();
		animatorSet.addListener(this);

		savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

		new KeyboardVisibilityWatcher(this, this);
		orientationListener = new OrientationListener(this);
		computeVideoSize();

		new KeyboardVisibilityWatcher(this, this);
		getIntent();

		mainFrame = findViewById(R.id.player_main_frame);

		findViews();
		topTipsView = (TopTipsView) findViewById(R.id.toptips_layout);

		playImage = (ImageView) findViewById(R.id.image_play);
		playButton = (ImageView) findViewById(R.id.btn_play);
		playImage.setOnClickListener(this);

		playButton.setOnClickListener(this);
		videoFrame = (RelativeLayout) findViewById(R.id.video_frame);
		surfaceView = (SurfaceView) findViewById(R.id.player_surface);
		surfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE && animationIdle) {
					toggleControls(!isControlsShown());
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					updatePlayButtons();
				}
			}
		});
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);
		surfaceHolder.addCallback(this);

		currentTimeText = (TextView) findViewById(R.id.current_time);
		totalTimeText = (TextView) findViewById(R.id.total_time);
		bottomLeftButton = (ImageView) findViewById(R.id.btn_bottom_left);
		clipButton = (ImageView) findViewById(R.id.btn_clip);
		bottomRightButton = (ImageView) findViewById(R.id.btn_bottom_right);
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setOnTopbarClickListener(this);
		bottomLeftButton.setOnClickListener(this);
		clipButton.setOnClickListener(this);
		bottomRightButton.setOnClickListener(this);

		seekBar = (SeekbarWithTag) findViewById(R.id.seek_bar);
		seekBar.setMaxItemCount(6);
		seekBar.setOnSeekBarWithTagChangeListener(this);
		controlBar = findViewById(R.id.control_bar);
		applyOrientation(getResources().getConfiguration().orientation);
		downloadQueue = new DownloadManager(DomorApplication.getInstance(), this);
		loadFileInfo();

		playerLoadingDialog = new LoadingDialog(this, true, true);
		playerLoadingDialog.show();
		setFileToViews();
		// Online mode shows the download, clip and delete buttons. Local mode shows info, share
		// and delete, puts the info icon on the top bar unless editing, and uses the bottom-left
		// button for share.
		if (online) {
			bottomLeftButton.setImageResource(R.drawable.btn_download);
			downloadButton.setVisibility(View.VISIBLE);
			clipVideoButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			mediaInfoButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		} else {
			mediaInfoButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			clipVideoButton.setVisibility(View.GONE);
			if (!editMode) {
				topbar.setRightImage(R.drawable.btn_info);
			}

			clipButton.setVisibility(View.GONE);
			bottomLeftButton.setImageResource(R.drawable.btn_share);
		}
		initDialogs();
	}

	private void setFileToViews() {
		seekBar.setVideoFile(filePath);
		overlaySeekBar.setVideoFile(filePath);
	}

	/**
	 * Looks up the item by the "file_id" extra, in the camera list when online and in MediaStore
	 * otherwise; a missing item finishes the activity. Online items also load their tags into both
	 * seek bars and play from a URL; local items play from their file URI. The player starts here
	 * if the surface is already up.
	 */
	protected void loadFileInfo() {
		if (online) {
			long fileId = getIntent().getLongExtra("file_id", 0);
			mFileItem = MediaCache.getInstance().getFileItem(fileId);
			if (null == mFileItem) {
				finish();
				return;
			}
			seekBar.setTags(MediaCache.getInstance().getTags(mFileItem.fileSize));
			overlaySeekBar.setTags(MediaCache.getInstance().getTags(mFileItem.fileSize));
			filePath = buildPlayUrl(mFileItem);
		} else {
			long fileId = getIntent().getLongExtra("file_id", 0);
			mFileItem = MediaCache.getInstance().getMediaStoreItem(fileId);
			if (null == mFileItem) {
				finish();
				return;
			}
			filePath = getFileUri(mFileItem);
		}

		topbar.setTitle(Util.formatTimeAgo(this, mFileItem.createTime));
		fileLoaded = true;

		if (fileLoaded && surfaceReady) {
			initPlayer();
		}

	}

	/**
	 * In landscape, back only forces portrait; leaving the screen takes a second back press from
	 * portrait.
	 */
	private void handleBackAction() {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			finishing = true;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		handleBackAction();
	}

	/**
	 * Restores the UI flags, releases both seek bars, cancels queued downloads, and stops and
	 * releases the player before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
		if (seekBar != null)
			seekBar.release();
		if (overlaySeekBar != null)
			overlaySeekBar.release();

		finishing = false;
		downloadQueue.cancelAll();
		downloadQueue = null;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		super.onDestroy();
	}

	/**
	 * Pauses playback and stops the refresh loop; onResume restarts the loop and the orientation
	 * listener.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		orientationListener.disable();
		if (surfaceView != null) {
			surfaceView.setKeepScreenOn(false);
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}

			updatePlayButtons();
		}

		handler.removeMessages(MSG_UI_REFRESH);
	}

	@Override
	protected void onResume() {
		super.onResume();
		finishing = false;
		orientationListener.enable();
		topTipsView.hideTip();
		registerListener(this);

		surfaceView.setKeepScreenOn(true);
		handler.sendEmptyMessage(MSG_UI_REFRESH);
	}

	/**
	 * Leaving in landscape requests portrait, which OrientationListener turns back into sensor
	 * mode on the next rotation.
	 */
	@Override
	protected void onStop() {
		unregisterListener(this);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onStop();
	}

	/**
	 * The overlay counts as shown while the top bar's margin offset is zero or more.
	 */
	private boolean isControlsShown() {
		return topBar.getMarginOffset() >= 0;
	}

	/**
	 * Refits the surface when the layout size changes, but only while a surface exists and the new
	 * height is non-zero.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		Logger.info("PlayerActivity", "w = " + w + ",h = " + h + ",oldW = " + oldw + ",oldH = " + oldh);
		if (currentSurfaceHolder != null && h != 0) {
			Util.fitPreviewToScreen(this, surfaceView, videoFrame, videoWidth, videoHeight);
		}
	}

	void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_ANIMATION_SHOW_UI:
			toggleControls(true);
			break;
		case MSG_ANIMATION_END:
			toggleControls(false);
			break;
		// Updates both seek bars and time texts only while playing, then schedules itself again 30
		// ms later. Removing pending refreshes first collapses duplicates, such as the extra one
		// posted by onPrepared, into one.
		case MSG_UI_REFRESH: {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int curPos = mediaPlayer.getCurrentPosition();
				seekBar.setProgress(curPos);
				overlaySeekBar.setProgress(curPos);
				String curTime = Util.formatUtcTime(curPos, "HH:mm:ss");
				currentTimeText.setText(curTime);
				overlayCurrentTimeText.setText(curTime);
			}

			handler.removeMessages(MSG_UI_REFRESH);
			handler.sendEmptyMessageDelayed(MSG_UI_REFRESH, 30);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Slides both overlay bars in or out over 300 ms by animating their margin properties, and
	 * only when they are not already in the target state. A new AnimatorSet is built each time
	 * with this activity as listener, so animationIdle tracks it. Showing schedules a hide after 3
	 * seconds; hiding cancels pending show and hide messages.
	 */
	private void toggleControls(boolean show) {
		final long animDuration = 300;
		if (show) {
			if (!isControlsShown()) {
				ObjectAnimator bottomUp = ObjectAnimator.ofFloat(bottomBar, "bottomMargin", 1, 0).setDuration(animDuration);

				ObjectAnimator topBarDown = ObjectAnimator.ofFloat(topBar, "topMargin", 1, 0).setDuration(animDuration);
				animatorSet = new AnimatorSet();
				animatorSet.addListener(this);
				animatorSet.playTogether(topBarDown, bottomUp);
				animatorSet.start();

				handler.removeMessages(MSG_ANIMATION_END);
				handler.sendEmptyMessageDelayed(MSG_ANIMATION_END, 3000);
			}

		} else {
			if (isControlsShown()) {
				ObjectAnimator bottomDown = ObjectAnimator.ofFloat(bottomBar, "bottomMargin", 0, 1).setDuration(animDuration);

				ObjectAnimator topBarUp = ObjectAnimator.ofFloat(topBar, "topMargin", 0, 1).setDuration(animDuration);
				animatorSet = new AnimatorSet();
				animatorSet.addListener(this);
				animatorSet.playTogether(topBarUp, bottomDown);

				animatorSet.start();
				handler.removeMessages(MSG_ANIMATION_SHOW_UI);
				handler.removeMessages(MSG_ANIMATION_END);
			}
		}
	}

	/**
	 * Records the holder and starts the player if the file is already loaded.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		currentSurfaceHolder = holder;
		surfaceReady = true;
		if (fileLoaded && surfaceReady) {
			initPlayer();
		}

	}

	/**
	 * Called after surfaceCreated and on each resize, so this is where the player receives its
	 * display surface once it exists.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	/**
	 * With the flag cleared, a later surfaceCreated checks both conditions again; the player
	 * itself is kept.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		currentSurfaceHolder = null;
		surfaceReady = false;
	}

	/**
	 * Reaching the end of the video closes the player screen.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();

	}

	/**
	 * Skipped when the user is already leaving. It starts playback, fills both seek bars and
	 * total-time texts from the duration, starts the refresh loop, dismisses the loading dialog
	 * and shows the control bar.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (finishing) {
			return;
		}

		if (!prepared) {
			prepared = true;
		}
		mp.start();
		duration = mediaPlayer.getDuration();
		seekBar.setDuration(duration);
		overlaySeekBar.setDuration(duration);
		totalTimeText.setText(Util.formatUtcTime(duration, "HH:mm:ss"));
		overlayTotalTimeText.setText(Util.formatUtcTime(duration, "HH:mm:ss"));
		handler.sendEmptyMessageDelayed(MSG_UI_REFRESH, 30);

		if (playerLoadingDialog.isShowing()) {
			playerLoadingDialog.dismiss();
		}
		controlBar.setVisibility(View.VISIBLE);
		updatePlayButtons();
	}

	/**
	 * Replaces the 16:9 placeholder size with the real video size and refits the surface.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		Util.fitPreviewToScreen(this, surfaceView, videoFrame, videoWidth, videoHeight);
	}

	/**
	 * Registration is skipped when the application or its device session is absent; onResume
	 * registers and onStop unregisters.
	 */
	protected void registerListener(ResponseListener2 listener) {
    	if (app != null && app.deviceSession != null) {
    		app.deviceSession.addListener(listener);
    	}
    }

	protected void unregisterListener(ResponseListener2 listener) {
    	if (app != null && app.deviceSession != null) {
    		app.deviceSession.removeListener(listener);
    	}
    }
	
	@Override
	public boolean onConnectionChanged(int msgId) {
		return false;
	}

	/**
	 * Every response, including those for other commands, overwrites resultCode. A negative rval
	 * returns true at once without signalling waitSyncObj.
	 */
	@Override
	public boolean onResponse(JSONObject response, int cmdId, int rval) {
		 this.resultCode = rval;
		 if (rval < 0) {
			 return true;
		 }
	     // Same command id as the delete request in deleteFile; whoever waits on waitSyncObj is
	     // released.
	     if (cmdId == 1281) {
	    	 Logger.info("PlayerActivity", "CommandDef.AMBA_DEL_FILE==" + response.toString());
	         this.waitSyncObj.signal();
	         return false;
	     }

		return false;
	}

	@Override
	public boolean onMessage(final JSONObject property) {
		return false;
	}

	/**
	 * Holding a seek bar tag cancels the overlay hide; onTagReleased schedules a new hide 3
	 * seconds later.
	 */
	@Override
	public void onTagPressed(SeekbarWithTag sender) {
		handler.removeMessages(MSG_ANIMATION_END);
	}

	@Override
	public void onTagProgressChanged(SeekbarWithTag sender, final int progress, boolean fromUiinteraction) {
		// Only changes flagged as user interaction move the player; progress is in milliseconds,
		// the same unit the refresh loop writes.
		if (fromUiinteraction) {
			mediaPlayer.seekTo(progress);
		}
	}

	@Override
	public void onTagReleased(SeekbarWithTag sender) {
		handler.sendEmptyMessageDelayed(MSG_ANIMATION_END, 3000);
	}

	@Override
	public void onAllStopped() {

	}

	/**
	 * The work is posted to the UI thread because it touches dialogs and views. Updates are
	 * ignored once the dialog is gone, as after a cancel. Completion needs downloadedBytes equal
	 * to a positive totalBytes, so a zero total never counts as done.
	 */
	@Override
	public void onJobProgress(final DownloadActivity.DownloadJob job) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (downloadProgressDialog == null || !downloadProgressDialog.isShowing()) {
					return;
				}
				// 下载进度
				downloadProgressDialog.updateProgressPercent((int) (job.downloadedBytes >> 10), true);
				if ((job.totalBytes == job.downloadedBytes) && (job.totalBytes > 0)) {
					job.fileItem.flags = 1;
					job.status = DownloadActivity.JobStatus.FINISHEED;
					downloadProgressDialog.dismiss();
					DomorApplication.getInstance().active = true;
					// In landscape the finish tip waits for the next orientation change via
					// pendingTipShow; in portrait it shows at once.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						pendingTipShow = true;
					} else {
						topTipsView.showDownloadFinishTip();
					}

				}
			}
		});

	}

	/**
	 * A failed download only closes the progress dialog, with no message shown.
	 */
	@Override
	public void onJobFailed(final DownloadActivity.DownloadJob job) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 下载失败
				if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
					downloadProgressDialog.dismiss();
				}

			}
		});
	}

	@Override
	public void onJobFinished(DownloadActivity.DownloadJob job) {

	}

	/**
	 * Bottom-left downloads when online; offline it opens clipping, or shows a save toast in edit
	 * mode, and share behaves the same way. Delete buttons cancel the overlay hide and open the
	 * confirm dialog. The play buttons toggle playback, and the centre play image always starts
	 * it.
	 */
	@Override
	public void onClick(View v) {
		if (v == bottomLeftButton) {
			if (online) {
				downloadCurrent();
			} else {
				if (editMode) {
					showSaveToast();
					return;
				}
				clipCurrentVideo();
			}
		} else if (v == clipButton || v == clipVideoButton) {
			clipCurrentVideo();
		} else if (v == bottomRightButton || deleteButton == v) {
			Logger.info("PlayerActivity", "mBtnDelete");
			handler.removeMessages(MSG_ANIMATION_END);
			showDeleteDialog(mFileItem);

		} else if (playImage == v) {
			mediaPlayer.start();
			playImage.setVisibility(View.GONE);
			updatePlayButtons();
		} else if (playButton == v || overlayPlayButton == v) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playImage.setVisibility(View.VISIBLE);
			} else {
				mediaPlayer.start();
				playImage.setVisibility(View.GONE);
			}
			updatePlayButtons();
		} else if (overlayBackButton == v) {
			onBackPressed();
		} else if (mediaInfoButton == v) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			updatePlayButtons();
			showFileInfo();
		} else if (v == shareButton) {
			if (editMode) {
				showSaveToast();
				return;
			}
			clipCurrentVideo();
		} else if (v == downloadButton) {
			downloadCurrent();
		}
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
	}

	/**
	 * The top bar's right icon pauses playback and opens the file info dialog, as the overlay info
	 * button does.
	 */
	@Override
	public void onRightClick() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		updatePlayButtons();
		showFileInfo();
	}

	/**
	 * Holds the activity weakly and drops messages once it is finished, so delayed hide and
	 * refresh messages never reach a finished screen.
	 */
	private static class PlayerHandler extends WeakActivityHandler {

		public PlayerHandler(PlayerActivityS5 activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (isTargetFinished()) {
				return;
			}

			((PlayerActivityS5) getTarget()).handleUiMessage(msg);
		}
	};

	/**
	 * animationIdle is false from the start to the end of each overlay animation; cancel and
	 * repeat leave it unchanged.
	 */
	@Override
	public void onAnimationStart(Animator animation) {
		animationIdle = false;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		animationIdle = true;
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	/**
	 * Any playback error closes the activity; returning true marks the error as handled, so the
	 * completion callback is not also triggered.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		finish();
		return true;
	}

	/**
	 * Reuses the shared confirm dialog with delete texts and a new listener. The negative callback
	 * runs deleteFile and the positive one only dismisses; both then hide the overlay.
	 */
	public void showDeleteDialog(final FileItem item) {
		mConfirmDialog.setTitle(getString(R.string.delete_the_file));
		mConfirmDialog.setLeftButtonText(getString(R.string.cancel));
		mConfirmDialog.setRightButtonText(getString(R.string.ok));
		mConfirmDialog.setCanceledOnTouchOutside(true);
		mConfirmDialog.setCancelable(true);
		mConfirmDialog.setClickListener(new DialogClickEventListener() {
			@Override
			public void onPositiveClick() {
				mConfirmDialog.dismiss();
				handler.sendEmptyMessage(MSG_ANIMATION_END);
			}

			@Override
			public void onNegativeClick() {
				mConfirmDialog.dismiss();
				deleteFile(item);
				handler.sendEmptyMessage(MSG_ANIMATION_END);
			}
		});
		mConfirmDialog.show();
	}

	/**
	 * The title shows free phone storage, plus a processing warning when item.errorCode or
	 * item.state exceed the thresholds checked. The left button offers the full-size file. The
	 * right button gets a small-size label only when MediaCache.hasThmVideo accepts the item;
	 * otherwise its text is null. Positive downloads the large file, negative the small one.
	 */
	public void showDownloadDialog(final FileItem item, final long largeFileSize, final long smallFileSize) {

		String availableSpace = MediaCache.getInstance().formatSize(this, MediaCache.getAvailableStorage());
		String phoneAvailableSpace = String.format(getString(R.string.phone_free_space), availableSpace);
		CharSequence dialogTitle;
		if (item.errorCode > 1080 || item.state > 60) {
			dialogTitle = Util.buildTitleWithTwoSubtitles(this, R.string.download_File_type, getString(R.string.can_not_process_video), phoneAvailableSpace);
		} else {
			dialogTitle = Util.buildTitleWithSubtitle(this, R.string.download_File_type, phoneAvailableSpace);
		}

		CharSequence leftBtnTitle;
		CharSequence rightBtnTitle = null;
		String largeTitle = MediaCache.getInstance().formatSize(this, largeFileSize);
		leftBtnTitle = Util.buildTitleWithSubtitle(this, R.string.download_largeFile, largeTitle);

		if (MediaCache.hasThmVideo(item)) {
			String smallTitle = MediaCache.getInstance().formatSize(this, smallFileSize);
			rightBtnTitle = Util.buildTitleWithSubtitle(this, R.string.download_smallFile, smallTitle);
		}
		mConfirmDialog.setTitle(dialogTitle);
		mConfirmDialog.setLeftButtonText(leftBtnTitle);
		mConfirmDialog.setRightButtonText(rightBtnTitle);

		mConfirmDialog.setClickListener(new DialogClickEventListener() {

			@Override
			public void onPositiveClick() {
				mConfirmDialog.dismiss();
				startDownload(item, true);
			}

			@Override
			public void onNegativeClick() {
				mConfirmDialog.dismiss();
				startDownload(item, false);
			}
		});
		mConfirmDialog.show();
	}
}
