/*
 * Plays a single video full-bleed in a SurfaceView, either streamed from a connected camera's
 * storage ("album-online") or from a local media-store file, with a seek bar, play controls,
 * delete, download and a clip-editor hand-off. Setup runs in onCreate, then loadFileItem resolves
 * the item and play URI. The MediaPlayer is only created once both the item is loaded and the
 * surface exists, and prepares asynchronously. onPrepared starts playback or defers it to
 * onResume. A handler drives a once-a-second progress refresh and a five-second auto-hide of the
 * control bar in landscape. Deletes and downloads run off the UI thread and report back through
 * dialogs, toasts and EventBus events.
 */
package com.oblatix.sports.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.ConfirmInfoDialogUtil;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.KeyboardVisibilityWatcher;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.ResponseListener2;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.common.WeakRefHandler;
import com.oblatix.sports.data.DownloadManager;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.social.eventbus.base.CameraFileDeleteEvent;
import com.oblatix.sports.social.eventbus.base.LocalFileNotifyChangeEvent;
import com.oblatix.sports.video.upload.LocalVideoClipActivity;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DownloadProgressDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.MediaInfoDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.TopTipsView;
import com.oblatix.sports.widget.Topbar;
import com.oblatix.sports.workshop.DownloadActivity.DownloadJob;
import com.oblatix.sports.workshop.DownloadActivity.JobStatus;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PlayerActivity extends RootActivity
		implements OnCompletionListener, OnErrorListener, OnPreparedListener,
		OnVideoSizeChangedListener, SurfaceHolder.Callback, OnClickListener,
		SeekBar.OnSeekBarChangeListener, ResponseListener2, KeyboardVisibilityWatcher.OnSizeChangeListener,
		DownloadManager.DownloadListener, Topbar.TopbarListener {
	
	private final static String TAG = "PlayerActivity";
	/**
	 * Handler message that hides the control bar; handleUiMessage only acts on it in landscape.
	 */
	private static final int MSG_HIDE_CONTROL_BAR = 200;
	/**
	 * Handler message that refreshes the seek bar and time labels, then reposts itself one second
	 * later.
	 */
	private static final int MSG_DISPLAY_PROGRESS = 2;
	
    /**
     * Total length in milliseconds from MediaPlayer.getDuration, set in onPrepared; also used as
     * the seek bar maximum.
     */
    private int duration = 0;
	
	/**
	 * Blocks the background delete in sendCommandAndWait until onResponse signals it. The result
	 * travels through commandResult, which is volatile because the two sides run on different
	 * threads.
	 */
	protected WaitObject responseWaiter = new WaitObject();
	protected volatile int commandResult = 0;
	private boolean mFromAlbumEdit = false;
	/**
	 * Read from the "album-online" extra: true means the item lives on the device session and is
	 * played by URL; false means a local media-store file.
	 */
	private volatile boolean mOnline = false;
	
	private DownloadManager downloadManager = null;
	private DownloadProgressDialog downloadDialog;
	private DownloadJob downloadJob;
	
	
	private TopTipsView topTipsView;
	private MediaPlayer mMediaPlayer = null;
	private RelativeLayout mVideoFrame;
	/**
	 * Set in onDestroy so that a prepare finishing after teardown does not touch released views or
	 * start playback.
	 */
	private volatile boolean mDestroyed = false;
	/**
	 * Lets onPrepared know whether it may start playback now or must leave that to onResume.
	 */
	private volatile boolean mPaused = false;
	// Set when a prepare completes while paused; onResume then starts the video.
	private boolean mStartOnResume = false;
	private ImageView mBtnPlay=null;
	private ImageView  mBtnForward=null;
	private ImageView  mBtnDelete=null;
	private ImageView  btnShare=null;
	
	private ImageView centerPlayImage=null;
	protected SurfaceView mPlayerSurface;
	private SurfaceHolder mVideoSurfaceHolder;
	private SurfaceHolder mSurface;

	
	private View mControlBar;
	private View mPlayerControl;
	private SeekBar mSeekBar;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private Topbar topbar;
	private int mVideoWidth;
	private int mVideoHeight;

	
	/**
	 * System UI flags captured in onCreate before any change, so portrait mode and onDestroy can
	 * restore them after landscape adds HIDE_NAVIGATION.
	 */
	private int mSavedSystemUiVisibility = 0;
	/**
	 * Messages are routed through a weakly held reference; once getRef returns null they are
	 * dropped instead of reaching a dead activity.
	 */
	protected final Handler handler = new ActivityHandler(this);
	private static class ActivityHandler extends WeakRefHandler<PlayerActivity> {

		public ActivityHandler(PlayerActivity ref) {
			super(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayerActivity ref = getRef();
			if (ref == null) {
				return;
			}
			ref.handleUiMessage(msg);
		}

	}
	

	/**
	 * surfaceValid and fileDataLoaded together gate initMediaPlayer. Whichever of surfaceCreated
	 * or loadFileItem finishes second creates the player.
	 */
	private boolean surfaceValid = false;

	private boolean fileDataLoaded = false;
	private FileItem mFileItem = null;
	private String mStrUri = null;
	private View mMainframe = null;
	private boolean prepared = false;
	
	private String getPathFromUri(Uri uri) {
		String result = null;
		if (uri.toString().startsWith("content://media/")) {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else if (uri.toString().startsWith("file:///")) {
			result = uri.toString().replace("file://", "");
		}
		return result;
	}
	
	/**
	 * The full-size path is checked whenever sourceFile is set or the item is not cancelled; only
	 * the remaining case checks the thumbnail path.
	 */
	private void startDownload(FileItem fileItem, boolean sourceFile) {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			updatePlayButton();
		}
		String filePath = null;
		if (sourceFile || !fileItem.cancelled) { // 源文件
			filePath = MediaCache
					.getLocalFilePath(fileItem.fileSize, fileItem.filePath, fileItem.version, fileItem.index);
		} else { // 小文件
			filePath = MediaCache
					.getLocalThumbPath(fileItem.fileSize, fileItem.filePath, fileItem.version, fileItem.index);
		}
		File file = new File(filePath);
		// An existing local copy aborts the download with a toast, as does insufficient storage
		// for the item's size.
		if (file.exists() && file.isFile()) {
			ToastUtil.show(PlayerActivity.this,R.string.file_exist);
			return;
		}
		long itemSize = MediaCache.getItemSize(fileItem, sourceFile);
		if (!Util.checkStorage(this, itemSize)) {
			return;
		}
		
		
 	
		// The dialog's maximum is in KiB (bytes >> 10, so 5242880 bytes gives 5120). onJobProgress
		// shifts downloadedBytes the same way, so the two scales match.
		downloadDialog = new DownloadProgressDialog(
				PlayerActivity.this,
				getResources().getString(R.string.download_to_local),
				getResources().getString(R.string.cancel),
				(int) (itemSize >> 10),
				false, false,
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						downloadDialog.dismiss();
						if(downloadJob != null)
							downloadJob.cancel();
						
					}

				});

		downloadDialog.show();
		
		// The job is kept in a field so the dialog's cancel button can cancel it; progress comes
		// back through the DownloadListener callbacks below.
		downloadJob = new DownloadJob();
		downloadJob.fileItem = fileItem;
		downloadJob.largeFile = sourceFile;
		downloadManager.enqueue(downloadJob);
	}

	private String buildPlayUri(FileItem fileItem) {		
		// A cancelled item is streamed from its thumbnail URL; otherwise the full file URL is
		// used.
		String uriString = fileItem.cancelled ? MediaCache
				.getThumbUrl(fileItem.index, fileItem.filePath, fileItem.version)
				: MediaCache.getFileUrl(fileItem.index, fileItem.filePath, fileItem.version);
		return Uri.parse(uriString).toString();
	}

	private void applyOrientation(int orientation) {
		
		topTipsView.hideTip();
		// Landscape goes fullscreen with the navigation bar hidden and restarts the five-second
		// hide timer. Portrait forces the bar visible and restores the saved UI flags.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
				handler.removeMessages(MSG_HIDE_CONTROL_BAR);
				handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, 5000);
								
				// full screen in landscape
				this.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				getWindow().getDecorView().setSystemUiVisibility(mSavedSystemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			
			mMainframe.setBackgroundResource(R.color.dark_backgroud);
			
		} else {
				mControlBar.setVisibility(View.VISIBLE);	
				
			
			android.view.WindowManager.LayoutParams attrs = getWindow()
					.getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			
			getWindow().getDecorView().setSystemUiVisibility(mSavedSystemUiVisibility);
			mMainframe.setBackgroundResource(R.color.white);
			
		}
		// Runs after either branch, because the frame's available size changes with the window
		// flags.
		Util.fitPreviewToScreen(this, mPlayerSurface, mVideoFrame, mVideoWidth, mVideoHeight);
	}

	private void sendToService(int cmd, String reqData,
			String extraData) {
		
		// With no device session the command is not sent at all, so a caller in sendCommandAndWait
		// simply waits out its timeout.
		if (app == null || app.deviceSession == null)
			return;
		app.deviceSession.sendCommand(cmd,reqData, extraData);

	}
	
	private String getFileUri(FileItem fileItem) {
		
		File file = new File(fileItem.remoteUrl);
		Uri uri = null;
		if (file.isFile()) {
			uri = Uri.parse(Uri.fromFile(file).toString());
		}
		// Returns null when the item's path (remoteUrl) is not an existing file. The decoded result turns escapes
		// such as "%20" back into characters.
		return uri == null ? null : Uri.decode(uri.toString());
	}

	private void deleteFile(final FileItem fileItem) {
		// Runs on the thread pool because the online branch blocks for up to ten seconds waiting
		// for the device's reply.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onProgressUpdate(Void... progress) {
				super.onProgressUpdate(progress);
			}

			@Override
			protected void onPreExecute() {
				LoaderProgressDialog
						.showLoader(
								PlayerActivity.this,
								DomorApplication.getAppResources().getString(
										R.string.deleting_file), false, false,
								null);
			}

			@Override
			protected Integer doInBackground(Void... p) {
				// Playback is stopped first so the file is not in use while it is removed.
				mMediaPlayer.stop();
				// A null item means the intent's own file URI is deleted directly; the result is 0
				// on success and -1 when the file is missing or cannot be deleted.
				if (fileItem == null) {
					// delete local file
					String filePath = getIntent().getData().toString()
							.replace("file://", "");
					File file = new File(filePath);
					if (file.exists()) {
						return file.delete() ? 0 : -1;
					} else {
						return -1;
					}
				} else {

					
					if (mOnline) {

						
					// delete remote file
					String fileName = MediaCache.getFuseFilePath(
							fileItem.index, fileItem.filePath, fileItem.version,
							true);
					// 1281: delete-file command
					int result = sendCommandAndWait(
							1281, fileName,null);

							// A negative result is returned unchanged; only success clears the
							// cache entry, releases caches and posts CameraFileDeleteEvent.
							if (result < 0) {
								return result;
							} else {
										MediaCache.getInstance().deleteFile(fileItem.fileSize);
										DomorApplication.getInstance().releaseCaches();
								
								EventBus.getDefault().post(new CameraFileDeleteEvent());
								
							}

						} else {
							File file = new File(fileItem.remoteUrl);
							// Deletion counts as failed only if delete() returns false and the
							// file is still there; a file already gone is treated as deleted.
							if (!file.delete() && file.exists()) {
								return -1;
							}
							MediaCache.getInstance().deleteMediaStoreItem(fileItem.fileSize);
							EventBus.getDefault().post(new LocalFileNotifyChangeEvent());

						}

						return 0;
					}
			}

			@Override
			protected void onPostExecute(Integer result) {
				LoaderProgressDialog.dismissLoader(PlayerActivity.this);
				// Any negative result shows the error toast and keeps the player open.
				if (result < 0) {
					ToastUtil.show(PlayerActivity.this,
							R.string.delete_file_error);
					return;
				}
				if(!mOnline && !mFromAlbumEdit)
					 DomorApplication.getInstance().active = true;

				if (fileItem == null)
				  getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", 
						  new String[]{getIntent().getData().toString().replace("file://", "")});

				ToastUtil.show(PlayerActivity.this,
						R.string.delete_file_success);
				
				// Leaves through onBackPressed, which goes to exitActivity, after the success
				// toast.
				onBackPressed();

			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}



	/**
	 * 更新播放按钮状态
	 */
	private void updatePlayButton() {
		if (mMediaPlayer.isPlaying()) {
			mBtnPlay.setImageResource(R.drawable.btn_pause);
		} else {
			mBtnPlay.setImageResource(R.drawable.btn_play);
		}
	}

	/**
	 * The same button downloads when online, offering full-size and small sizes, and opens the
	 * edit flow when local.
	 */
	private void onShareOrDownloadClicked() {
		if (mOnline) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			updatePlayButton();
			
			confirmDownload(mFileItem, MediaCache.getItemSize(mFileItem, true),
					MediaCache.getItemSize(mFileItem, false));
			
		}else{
			onEditClicked();
		}
	}

	/**
	 * Calls the superclass directly because onBackPressed is overridden to call this method;
	 * calling onBackPressed here would recurse.
	 */
	private void exitActivity() {
		super.onBackPressed();
	}

	private Uri getCurrentUri() {
		String uriString = getFileUri(mFileItem);
		return Uri.parse(uriString);
	}

	private void openClipEditor() {
		Uri uri = getCurrentUri();
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		updatePlayButton();
        // Videos opened from album edit are not handed to the clip editor; only a toast is shown,
        // after pausing.
        if (mFromAlbumEdit) {
        	ToastUtil.show(this, R.string.save_video_to_local);
        	return;
        }

		if (mFileItem != null) {
			// The editor receives the local file URI and the album-edit flag, and this activity
			// finishes so back does not return to the player.
			Intent intent = new Intent(PlayerActivity.this,LocalVideoClipActivity .class);
			Logger.debug(TAG, "uri = " + uri);
			intent.setData(uri);
			intent.putExtra("album-edit", mFromAlbumEdit);
			startActivity(intent);
			this.finish();
		}
	}

	private void showVideoInfo() {

		if (mOnline) {
			return;
		}
		String path = getPathFromUri(getCurrentUri());
		SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss",
				Locale.getDefault());
		SimpleDateFormat dateTakenFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm",
				Locale.getDefault());
		// With a GMT+0 formatter, the millisecond duration prints as elapsed time: for example,
		// 75000 ms gives "00:01:15" in any device time zone.
		durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		ContentResolver cr = app.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATE_TAKEN,
						MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.SIZE }, 
						MediaStore.Video.Media.DATA + " =? ",
						new String[] { path }, null);
		// A missing cursor or a path with no media-store row throws instead of showing an empty
		// dialog.
		if (cursor == null) {
			throw new RuntimeException("cannot get cursor for: ");
		}
		try {
			if (cursor.moveToNext()) {
				Date dateTaken = new Date(cursor.getLong(cursor
						.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)));

				Long duration = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Video.Media.DURATION));
				Long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
				String strChannel = "";
				String strDate = dateTakenFormat.format(dateTaken);
				String strDuration = durationFormat.format(new Date(duration));
				
				
				// get video resolution
				int video_width = 0, video_height = 0,frame_rate=0;
				int input_id = LibVideoEditor.openInputFile(path, 0);
				// A handle of 0 is treated as a failed open, leaving width, height and frame rate
				// at 0. The resolution text then stays empty.
				if (input_id!=0) {
					video_width = LibVideoEditor.getVideoWidth(input_id);
					video_height = LibVideoEditor.getVideoHeight(input_id);
					frame_rate = LibVideoEditor
							.getVideoFrameRate(input_id);
					Logger.debug(TAG, "frame rate = " +frame_rate);
					LibVideoEditor.closeInputFile(input_id);
				
				}

				String strResolution = "";
				if (video_width != 0 && video_height != 0) {
					strResolution = String.valueOf(video_width) + "x"
							+ String.valueOf(video_height);
				}
				
				MediaInfoDialog.showMediaInfo(this, 0, strDate, strDuration, strResolution,
		        		String.valueOf(frame_rate), strChannel,  size);
			} else {
				throw new RuntimeException("cannot find data for: ");
			}
		} finally {
			cursor.close();
		}

	}

	private void prepareVideo() {
		try {
			boolean exception = false;
			// reset() returns the player to the idle state so a data source can be set again.
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(mStrUri.replaceAll("file://", ""));

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				exception = true;
			} catch (SecurityException e) {
				e.printStackTrace();
				exception = true;
			} catch (IllegalStateException e) {

				e.printStackTrace();
				exception = true;
			} catch (IOException e) {
				e.printStackTrace();
				exception = true;
			}
			// Any failure to set the source closes the activity rather than leaving a blank
			// player.
			if (exception) {
				finish();
				return;
			}
			exception = false;

			// Prepare the MediaPlayer to play the video asynchronously.
			try {
				// Completes later in onPrepared, or in onError, which also finishes the activity.
				mMediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				exception = true;
			}
			if (exception) {
				finish();
				return;
			}

		} catch (IllegalArgumentException ex) {
			finish();
		}
	}

	private void initMediaPlayer() {
		// Creates the player only once; later calls do nothing. The display is attached in
		// surfaceChanged, not here.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setScreenOnWhilePlaying(true);

			if (mStrUri != null) {
				prepareVideo();
			}
		}
	}

	/**
	 * Assumes a 16:9 frame across the screen width until the real size arrives in
	 * onVideoSizeChanged. For example, a width of 1080 gives a height of 607 (607.5 truncated).
	 */
	private void computeVideoSize(){
		DisplayMetrics dm = new DisplayMetrics();
		dm=getResources().getDisplayMetrics();
		mVideoWidth = dm.widthPixels;
		mVideoHeight = (int) (mVideoWidth * 9f /16f);
		
		
	}
	
	/**
	 * Blocks the calling thread for up to 10000 ms, so it is only suitable off the UI thread, as
	 * in deleteFile. It returns commandResult only when the waiter reports a signal, and -1
	 * otherwise.
	 */
	public int sendCommandAndWait(int cmd,String reqData, String extraData){
		sendToService(cmd, reqData, extraData);
		boolean answered = responseWaiter.waitFor(10000L);
		int result = commandResult;
		if( answered )
			return result;
		else
			return -1;
	}
	
	public void onEditClicked() {
				
		// While on the device's network, a confirmation dialog is shown instead of opening the
		// editor.
		if (DeviceUtils.isOnDeviceNetwork()) {

			ConfirmInfoDialogUtil.showPublishWifiConfirm(this);
				return;
		}
		
		
		openClipEditor();
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {

		Logger.debug(TAG, "w = " + w + ",h = " + h + ",oldW = " + oldW + ",oldH = "
				+ oldH);

		// Ignored before a surface exists or while the reported height is 0.
		if (mSurface == null || h == 0)
			return;
		  Util.fitPreviewToScreen(this, mPlayerSurface, mVideoFrame, mVideoWidth, mVideoHeight);

	}

	void handleUiMessage(Message msg) {

		switch (msg.what) {
		case MSG_DISPLAY_PROGRESS: {
		
			
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					int pos = mMediaPlayer.getCurrentPosition();
					mSeekBar.setProgress(pos);
					mCurrentTime.setText(Util.formatUtcTime(pos, "HH:mm:ss"));
					mTotalTime.setText(Util.formatUtcTime(duration, "HH:mm:ss"));
				}

				// Removing before reposting keeps exactly one refresh pending. The loop continues
				// while paused or stopped and is cut only by onPause.
				handler.removeMessages(MSG_DISPLAY_PROGRESS);
				handler.sendEmptyMessageDelayed(MSG_DISPLAY_PROGRESS, 1000);
			
		}
			
			break;

		case MSG_HIDE_CONTROL_BAR:
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				mControlBar.setVisibility(View.GONE);

			}
			break;
		}
	}

	protected void registerCallback(ResponseListener2 callback) {
		if (app == null || app.deviceSession == null){
			return;
		}
		
		app.deviceSession.addListener(callback);
		
	}

	/**
	 * Button id 0 just closes the dialog and id 1 deletes. Both then post an immediate hide, which
	 * has effect only in landscape.
	 */
	public void confirmDelete(final FileItem item) {
	
		ConfirmDialog.showConfirmWithDefaults(this, 
				PlayerActivity.this.getString(R.string.delete_the_file),
				this.getString(R.string.ok),
				this.getString(R.string.cancel),
				true,
				true,
				null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 0:
							ConfirmDialog
									.dismissIfOwner(PlayerActivity.this);
							break;
						case 1:
							ConfirmDialog
									.dismissIfOwner(PlayerActivity.this);
							deleteFile(item);
							break;
						default:
							return;
						}
						
						handler.sendEmptyMessage(MSG_HIDE_CONTROL_BAR);
					}
				});
		
	
	}
	

	/**
	 * Button id 0 downloads the full-size file and id 1 the small one. The larger message with a
	 * second subtitle is chosen by the item's errorCode and state thresholds.
	 */
	public void confirmDownload(final FileItem item, long largeFileSize, long smallFileSize) {

        String freeSpaceMsg =  String.format(PlayerActivity.this.getString(R.string.phone_free_space), 
				MediaCache.getInstance().formatSize(this, MediaCache.getAvailableStorage()));

		CharSequence msg;
		if (item.errorCode > 1080 || item.state > 60) {
			msg = Util.buildTitleWithTwoSubtitles(this, R.string.download_File_type, getString(R.string.can_not_process_video), freeSpaceMsg);
		} else {
			msg = Util.buildTitleWithSubtitle(this, R.string.download_File_type, freeSpaceMsg);

		}
		CharSequence downloadOptionLarge = Util.buildTitleWithSubtitle(this, R.string.download_largeFile,
				MediaCache.getInstance().formatSize(this, largeFileSize));
		CharSequence downloadOptionSmall = Util.buildTitleWithSubtitle(this, R.string.download_smallFile,
				MediaCache.getInstance().formatSize(this, smallFileSize));

		ConfirmDialog.showConfirmWithDefaults(this, msg,
				downloadOptionSmall,
				downloadOptionLarge,
				true, true, null, new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 0:
							ConfirmDialog.dismissIfOwner(PlayerActivity.this);
							startDownload(item, true);
							break;
						case 1:
							ConfirmDialog.dismissIfOwner(PlayerActivity.this);
							startDownload(item, false);
							break;
						}
					}
				});
	}

	protected void loadFileItem() {
		

		if(mOnline){		
			// Both modes read the "file_id" extra, defaulting to 0. An id with no matching item
			// finishes the activity.
			long fileId = getIntent().getLongExtra("file_id", 0);
		
			mFileItem = MediaCache.getInstance().getFileItem(fileId);
			if(mFileItem == null){
				finish();
				return;
			}
			
			mStrUri = buildPlayUri(mFileItem);
		}else{
			long fileId = getIntent().getLongExtra("file_id", 0);
			mFileItem = MediaCache.getInstance().getMediaStoreItem(fileId);
			if(mFileItem == null){
				finish();
				return;
			}
			mStrUri=getFileUri(mFileItem);	
		}
		
		topbar.setTitle(Util.formatRelativeDay(this, mFileItem.createTime));
		fileDataLoaded = true;
		// If the surface already exists, the player is created here; otherwise surfaceCreated does
		// it.
		if (fileDataLoaded && surfaceValid) {
			initMediaPlayer();
		}
	}
	  
	@Override
	public void onLeftClick() {
		exitActivity();
	}

	@Override
	public void onRightClick() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		updatePlayButton();
		showVideoInfo();
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	
	@Override
	public void onClick(View view) {
		
		if (view == btnShare) {
			onShareOrDownloadClicked();
			return;
		} else if (view == mBtnPlay) {
			// Ignored until the first prepare completes. Each toggle restarts the five-second
			// auto-hide.
			if (prepared == false)
				return;
			handler.removeMessages(MSG_HIDE_CONTROL_BAR);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, 5000);
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				centerPlayImage.setVisibility(View.VISIBLE);
				
			} else {
				mMediaPlayer.start();
				centerPlayImage.setVisibility(View.GONE);
				
			}

		} else if (view == mBtnForward) {
			// Returns before updatePlayButton; the forward button is hidden in onCreate.
			return;
		} else if (view == mBtnDelete) {
			Logger.debug(TAG, "mBtnDelete");
			// The hide timer is cancelled so the bar stays visible while the delete dialog is
			// open.
			handler.removeMessages(MSG_HIDE_CONTROL_BAR);
			confirmDelete(mFileItem);
			return;
		}
		else if(centerPlayImage==view){	
			mMediaPlayer.start();			
			centerPlayImage.setVisibility(View.GONE);			
		} else {
			return;
		}

		updatePlayButton();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		// Reaching the end of the video closes the player.
		finish();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any confirm dialog owned by this activity is dismissed before the layout is reapplied
		// for the new orientation.
		ConfirmDialog.dismissIfOwner(PlayerActivity.this);
		applyOrientation(newConfig.orientation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.video_player);
		
		
		// Captured before applyOrientation can change the flags.
		mSavedSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
		computeVideoSize();
		
		
		new KeyboardVisibilityWatcher(this, this);
		
		Intent intent = getIntent();
		topTipsView = (TopTipsView) findViewById(R.id.toptips_layout);
		mMainframe = findViewById(R.id.player_main_frame);
		mOnline = intent.getBooleanExtra("album-online", false);
	
		centerPlayImage=(ImageView)findViewById(R.id.image_play);
		centerPlayImage.setOnClickListener(this);
		
		mVideoFrame = (RelativeLayout) findViewById(R.id.video_frame);
		mPlayerSurface = (SurfaceView) findViewById(R.id.player_surface);
		mPlayerSurface.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				toggleControlBar();			
			}

		});
	
		mVideoSurfaceHolder = mPlayerSurface.getHolder();
		mVideoSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		
			mVideoSurfaceHolder.addCallback(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		mControlBar = findViewById(R.id.control_bar);
		mPlayerControl = findViewById(R.id.player_control);
		mCurrentTime = (TextView) findViewById(R.id.current_time);
		mTotalTime = (TextView) findViewById(R.id.total_time);
		
		
		btnShare = (ImageView) findViewById(R.id.btn_share);
		mBtnPlay = (ImageView) findViewById(R.id.btn_play);
		mBtnForward = (ImageView) findViewById(R.id.btn_forward);
		mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
		
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setOnTopbarClickListener(this);
		
		btnShare.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnForward.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);

		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(this);

		// Must come after the views are looked up, since it touches the tips view, control bar,
		// main frame and surface.
		applyOrientation(this.getResources().getConfiguration().orientation);

		mFromAlbumEdit = intent.getBooleanExtra("album-edit", false);

		downloadManager = new DownloadManager(DomorApplication
				.getInstance(), this);
		
		mBtnForward.setVisibility(View.GONE);
		if (mOnline) {
			btnShare.setImageResource(R.drawable.btn_download);			
		} else {
			if (!mFromAlbumEdit) {		
				topbar.setRightImage(R.drawable.btn_info);	
			}
			btnShare.setImageResource(R.drawable.btn_share);	
		}
		
		// Runs last because it uses the topbar and depends on mOnline, which was read above.
		loadFileItem();		
		
	}

	@Override
	protected void onDestroy() {
		
		getWindow().getDecorView().setSystemUiVisibility(mSavedSystemUiVisibility);
		

		// Set before releasing the player so an in-flight onPrepared returns early.
		mDestroyed = true;
		downloadManager.cancelAll();
		downloadManager = null;

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {		
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		mPaused = true;

		if (mPlayerSurface != null) {
			mPlayerSurface.setKeepScreenOn(false);
		}
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			updatePlayButton();
		}
		handler.removeMessages(MSG_DISPLAY_PROGRESS);

	}



	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mDestroyed)
	    	return;
		if (!prepared) {
			prepared = true;
		}

		// A prepare that finishes while the activity is paused is not started; onResume starts it
		// instead.
		if (!mPaused)
			mp.start();
		else
			mStartOnResume = true;

		duration = mMediaPlayer.getDuration();
		// The seek bar counts in milliseconds, the same unit as getCurrentPosition and seekTo.
		mSeekBar.setMax(duration);

		handler.sendEmptyMessageDelayed(MSG_DISPLAY_PROGRESS, 1000);
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, 5000);
		updatePlayButton();

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Only user drags seek; programmatic setProgress from the refresh loop does not.
		if (fromUser) {

			mMediaPlayer.seekTo(progress);
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		mPaused = false;
		// Starts playback deferred by onPrepared, at most once.
		if (mStartOnResume && mMediaPlayer != null) {
			mStartOnResume = false;
			mMediaPlayer.start();
			updatePlayButton();
		}

		
			topTipsView.hideTip();
		
			
		// Registered here and removed in onStop, so device responses reach onResponse only while
		// the activity is started.
		registerCallback(this);

		mPlayerSurface.setKeepScreenOn(true);

		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mControlBar.setVisibility(View.VISIBLE);
		}

		// Sent without delay so the time labels update immediately on return.
		handler.sendEmptyMessage(MSG_DISPLAY_PROGRESS);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
		// The hide timer is cancelled while dragging and restarted in onStopTrackingTouch.
		handler.removeMessages(MSG_HIDE_CONTROL_BAR);
	}

	@Override
	protected void onStop() {
		unregisterCallback(this);
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, 5000);

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		// The player's actual dimensions replace the 16:9 estimate, and the frame is refitted.
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();

		Util.fitPreviewToScreen(this, mPlayerSurface, mVideoFrame, mVideoWidth, mVideoHeight);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (mMediaPlayer != null) {
			// Attaches the player to the surface. This follows surfaceCreated, so a player created
			// there gets its display here.
			mMediaPlayer.setDisplay(holder);
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurface = holder;
		surfaceValid = true;
		if (fileDataLoaded && surfaceValid) {
			initMediaPlayer();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes a later surfaceCreated go through the init check again.
		mSurface = null;
		surfaceValid = false;
	}

	void toggleControlBar() {
		int visibility = mControlBar.getVisibility();
		// Showing the bar restarts the progress refresh and the five-second hide. A tap on a
		// visible bar hides it only in landscape; portrait keeps it visible.
		if (visibility == View.GONE) {
			mMediaPlayer.getDuration();
			mControlBar.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(MSG_DISPLAY_PROGRESS, 1000);
			handler.removeMessages(MSG_HIDE_CONTROL_BAR);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, 5000);
		} else if (visibility == View.VISIBLE) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mControlBar.setVisibility(View.GONE);	
			}
		}

	}

	
	protected void unregisterCallback(ResponseListener2 callback) {
		if (app == null || app.deviceSession == null)
			return;
		app.deviceSession.removeListener(callback);
	}




	@Override
	public boolean onConnectionChanged(int state) {
		return false;
	}

	@Override
	public boolean onMessage(JSONObject response) {
		return false;
	}

	@Override
	public boolean onResponse(JSONObject response, int msg_id, int result) {
		// The result is stored before any signal, so the waiting thread reads the value set by
		// this response.
		commandResult = result;
		if( result < 0 )
			return true;
		switch(msg_id){
		// Only the delete-file reply wakes sendCommandAndWait.
		case 1281:
			Logger.debug(TAG, "CommandDef.AMBA_DEL_FILE==" + response.toString());
			responseWaiter.signal();
			break;
		}
		return false;					
	}

	@Override
	public void onJobFinished(final DownloadJob job) {
		// Dismisses the download dialog on completion if it is still showing.
		if(downloadDialog != null && downloadDialog.isShowing()){
			downloadDialog.dismiss();
		}
	}

	@Override
	public void onJobProgress(final DownloadJob job) {
		if(downloadDialog != null && downloadDialog.isShowing()){
			// Dialog and view updates are posted to the UI thread.
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					downloadDialog.updateProgressPercent((int) (job.downloadedBytes >> 10), true);
		
					// When the received bytes equal a positive total, the item and job are marked
					// finished, the dialog is closed and the finish tip is shown.
					if(job.totalBytes ==job.downloadedBytes 
							&& job.totalBytes >0){
						job.fileItem.downloadState = 1;
						job.status = JobStatus.FINISHEED;
						downloadDialog.dismiss();
						DomorApplication.getInstance().active = true;
						topTipsView.showDownloadFinishTip();
					}
					
					
				}
				
				
			});
		
			
		}
		
	}


	

	@Override
	public void onAllStopped() {
		
	}

	@Override
	public void onJobFailed(final DownloadJob job) {
		// Dismissal is posted to the UI thread and happens only if the dialog is still showing.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(downloadDialog != null && downloadDialog.isShowing()){
					downloadDialog.dismiss();
				}				
			}
		});
			
	
	}

}
