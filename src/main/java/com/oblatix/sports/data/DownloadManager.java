/*
 * Downloads camera media into a local cache on a two-thread pool and registers each completed file
 * in the MediaStore. enqueue records an analytics event by file type and queues a DownloadTask.
 * The task chooses the full file or the small file, and skips the network when the local copy
 * exists. Otherwise it streams the data, reporting progress to a weakly held listener roughly
 * every megabyte, and on a complete download inserts a media record with duration and location.
 * shutdown waits off the caller's thread for the pool to drain, then calls onAllStopped. cancelAll
 * drops queued work and interrupts running tasks.
 */
package com.oblatix.sports.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.NamedThreadFactory;
import com.oblatix.sports.gallery.LocalAlbumActivity;
import com.oblatix.sports.gallery.exif.GpsCoordinates;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.workshop.DownloadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

	private ThreadPoolExecutor executor = null;

	/**
	 * The queue is unbounded, so rejection happens once the pool is shut down; the task then runs
	 * synchronously on the thread that called enqueue.
	 */
	private RejectedExecutionHandler rejectedHandler = 
		new RejectedExecutionHandler() {
			public void rejectedExecution(Runnable r,
					ThreadPoolExecutor executor) {
				DownloadTask task = (DownloadTask) r;
				task.run();		// run the task on the calling thread
			}
	};
	
	/**
	 * Task callbacks arrive on pool threads (or the enqueuing thread after rejection), and
	 * onAllStopped on the thread started by shutdown.
	 */
	public interface DownloadListener {
		public void onJobProgress(DownloadActivity.DownloadJob job);
		public void onJobFailed(DownloadActivity.DownloadJob job);
		public void onJobFinished(DownloadActivity.DownloadJob job);
		public void onAllStopped();
	}
	
	/**
	 * Held weakly so the manager does not keep the listener alive; once it is collected, events
	 * are silently dropped.
	 */
	private WeakReference<DownloadListener> listenerRef = null;
	protected DomorApplication app = null;
	
	/**
	 * Both buttons dismiss the dialog and finish the activity; the positive one first opens the
	 * local album with CLEAR_TOP. Clicks from any other view return without finishing.
	 */
	public static ConfirmDialog showViewDialog(final Activity activity, String msg) {
		return ConfirmDialog.showConfirmWithDefaults(activity, 
				msg, 
				activity.getString(R.string.immediately_view), 
				activity.getString(R.string.not_to_view), 
				true, true, null, 
				new View.OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.negative:
							ConfirmDialog.dismissIfOwner(activity);
							break;
						case R.id.positive:
							ConfirmDialog.dismissIfOwner(activity);
							Intent it = new Intent(activity, LocalAlbumActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(it);
							break;
						default:
							return;
						}
						activity.finish();
					}
		});
	}
	
	public DownloadManager(DomorApplication app, DownloadListener listener) {
		// Core and maximum sizes are both 2, so at most two downloads run at once and the rest
		// wait in FIFO order.
		this.executor = new ThreadPoolExecutor(
				2, 
				2, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("download_thread-pool-", Thread.MAX_PRIORITY),
				rejectedHandler);
		
		this.listenerRef = new WeakReference<DownloadListener>(listener);
		this.app = app;
	}
	
	/**
	 * failed selects onJobFailed; otherwise the job is reported as progress.
	 */
	private void dispatchJob(DownloadActivity.DownloadJob job, boolean failed) 
	{
		DownloadListener listener = this.listenerRef.get();
		if (listener != null) {
			if (failed) {
				listener.onJobFailed(job);
			} else {
				listener.onJobProgress(job);
			}
		}
	}
	
	private void notifyJobFinished(DownloadActivity.DownloadJob job) {
		DownloadListener listener = this.listenerRef.get();
		if (listener != null) {
			listener.onJobFinished(job);
		}
	}	
	
	/**
	 * Only releases application caches; the listener is not told.
	 */
	private void notifyStopped() {
		app.releaseCaches();
	}
	
	/**
	 * shutdown lets queued tasks finish. The loop polls every three seconds; despite its name,
	 * terminated is true while the pool is still running. An interrupt leaves it unchanged, so
	 * polling resumes.
	 */
	public void shutdown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadManager.this.executor.shutdown();
				
				boolean terminated = true;
				do {
					try {
						terminated = 
							! DownloadManager.this.executor.awaitTermination(3, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (terminated);
				
				DownloadListener listener = listenerRef.get();
				if (listener != null) {
					listener.onAllStopped();
				}
			}
		}).start();
	}
	
	/**
	 * fileType 1 and 2 pick the video or picture event; other types are queued without one.
	 */
	public void enqueue(DownloadActivity.DownloadJob job) 
	{
		if (job.fileItem.fileType == 1) {
			HiKActionEvent.trackEvent(app, "CA_VideoDownload");
		} else if (job.fileItem.fileType == 2) {
			HiKActionEvent.trackEvent(app, "CA_PicDownload");
		}
		this.executor.execute(new DownloadTask(job));
	}
	
	/**
	 * After this the executor field is null whenever the pool was not already shut down, so
	 * enqueue and shutdown cannot be used again on this instance.
	 */
	public void cancelAll() {
		this.executor.getQueue().clear();
		
		if (! this.executor.isShutdown()) {
			this.executor.shutdownNow();
			this.executor = null;
		}
		
	}
	
	private class DownloadTask implements Runnable {

		private DownloadActivity.DownloadJob job = null;

		public DownloadTask(DownloadActivity.DownloadJob job) {
			this.job = job;
		}

		@Override
		public void run() {
			// A job cancelled before it starts reports finished without touching the network or
			// disk.
			if (job.cancelled) {
				notifyJobFinished(job);
				return;
			}
			
			// Check whether MediaCache.downloadedDir already exists
			File downloadedDir = new File(MediaCache.downloadedDir);
			if (! downloadedDir.isDirectory()) {
				downloadedDir.mkdirs();
			}
			
			long total = 0L, downloaded = 0L;
			String httpUrl, localPath;
			
			// Downloads the full file when it is large or has no small file (the camera's _THM.MP4);
			// otherwise only the small file. The item's metadata size is the fallback total.
			if (job.largeFile || !job.fileItem.hasThmVideo) {
				total = job.fileItem.fileSize;
				httpUrl = MediaCache.getFileUrl(job.fileItem.folderId, job.fileItem.fileName, job.fileItem.fileType);
				localPath = MediaCache.getLocalFilePath(job.fileItem.id, job.fileItem.fileName, job.fileItem.fileType, job.fileItem.folderId);
			} else {
				total = job.fileItem.thumSize;
				httpUrl = MediaCache.getThumbUrl(job.fileItem.folderId, job.fileItem.fileName, job.fileItem.fileType);
				localPath = MediaCache.getLocalThumbPath(job.fileItem.id, job.fileItem.fileName, job.fileItem.fileType, job.fileItem.folderId);
			}
			Logger.info("DownloadMgr", "httpUrl===" + httpUrl);

			File local = new File(localPath);
			// An existing cached file is reported as fully downloaded through a progress event. No
			// MediaStore record is inserted and no finished event is sent.
			if (local.exists() && local.isFile()) {
				// The file already exists in local cache
				job.totalBytes = local.length();
				job.downloadedBytes = local.length();
				
				dispatchJob(job, false);
				return;
			}
			
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// download
				URL url = new URL(httpUrl);
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Accept-Encoding", "identity");		// disable gzip compression
				conn.connect();
				
				// Get the correct filesize
				total = conn.getContentLength() >= 0 ? 
						conn.getContentLength() : 
						total;
				// Example: a content length of -1 and a metadata size of 0 leave total at 0, so
				// the job fails before any bytes are read.
				if (total <= 0) {
					dispatchJob(job, true);		// error
					return;
				}
				
				job.totalBytes = total;
				job.downloadedBytes = downloaded;

				job.status = DownloadActivity.JobStatus.DOWNLOADING;
				dispatchJob(job, false);
				
				is = conn.getInputStream();
				byte[] buff = new byte[8192];
				int bytes_read;
				
				File outfile = new File(localPath);
				fos = new FileOutputStream(outfile);

				int step = 1024 * 1024;		// step==1 MB
				int last_step = 0;

				// Cancellation is checked after each read, so the chunk just read is dropped. With
				// 8192-byte reads, a progress event fires about every 128 chunks.
				while ((bytes_read = is.read(buff)) != -1) {
					if (job.cancelled) {
						break;	// quit
					}

					fos.write(buff, 0, bytes_read);
					job.downloadedBytes += bytes_read;
					
					last_step += bytes_read;
					if (last_step >= step) {
						// Notify the targets
						dispatchJob(job, false);
						last_step = 0;
					}
				}
				
				// Final progress report. On success this is the only completion signal the
				// listener gets, since onJobFinished is not called here.
				dispatchJob(job, false);
				fos.close();	// close the file
				
				// Byte counts must match exactly. A cancelled, short or over-long transfer deletes
				// the file instead of registering it.
				if (! job.cancelled && job.downloadedBytes == job.totalBytes) {
					// Create the media ContentValues
					
					ContentResolver resolver = app.getContentResolver();
					ContentValues values = new ContentValues();
					// fileTime is treated as milliseconds. DATE_TAKEN keeps it as is, while the
					// other two columns get seconds; for example, 1234000 becomes 1234.
					long timestamp = job.fileItem.fileTime;
					long timestampSeconds = job.fileItem.fileTime / 1000;
					values.put(MediaStore.MediaColumns.DATE_TAKEN, timestamp);
					values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestampSeconds);
					values.put(MediaStore.MediaColumns.DATE_ADDED, timestampSeconds);
					values.put(MediaStore.MediaColumns.DATA, localPath);
					
					int duration = 0;
					double latitude = 0.0, longitude = 0.0;
					
					// Get video duration and location
					Uri uri;
					if (job.fileItem.fileType == 1) {
						// Video
						int handle = LibVideoEditor.openInputFile(localPath, 0);
						// A handle of 0 means the file could not be opened, leaving duration 0 and
						// the location at 0.0.
						if (handle != 0) {
							duration = LibVideoEditor.getVideoDuration(handle);
							
							// Scan one subtitle per second for the first non-zero location
							for (int pos = 0; pos < duration; pos++) {
								String subtitle = 
									LibVideoEditor.getVideoSubtitle(handle, pos * 1000);
								if (subtitle == null) {
									break;
								}
								
								// Each subtitle is expected to hold three whitespace-separated
								// fields, longitude first and latitude second. A missing subtitle
								// or a different field count ends the scan with whatever was last
								// parsed.
								String[] loc = subtitle.split("\\s+");
								if (loc == null || loc.length != 3) {
									break;
								}
								
								longitude = Double.parseDouble(loc[0]);
								latitude = Double.parseDouble(loc[1]);
								if (longitude != 0.0 || latitude != 0.0) {
									break;
								}
							}
							
							LibVideoEditor.closeInputFile(handle);
						}
						
						// Falls back to the item's duration when the file cannot be opened
						// or reports 0.
						values.put(MediaStore.Video.Media.DURATION,
								(duration == 0 ? job.fileItem.duration : duration) * 1000L);	// convert to milliseconds
						// Duration and the fallback item duration are in seconds, hence the
						// multiplication by 1000.
						values.put(MediaStore.MediaColumns.SIZE, job.totalBytes);
						values.put(MediaStore.Video.Media.LATITUDE, latitude);
						values.put(MediaStore.Video.Media.LONGITUDE, longitude);
						uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else {
						// Photos take their coordinates from the file's EXIF GPS tags.
						ExifInterface exif = new ExifInterface(localPath);
						GpsCoordinates gps = new GpsCoordinates(exif);
						
						values.put(MediaStore.Images.ImageColumns.LATITUDE, gps.latitude);
						values.put(MediaStore.Images.ImageColumns.LONGITUDE, gps.longitude);
						uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					}
					
					// Insert the record into media database
					resolver.insert(uri, values);
					
					DomorApplication.getInstance().active = true;	// set the active flag
				} else {
					// Delete the incomplete file
					outfile.delete();
				}
				
				is.close();		// close the stream
				
				// Called after every successfully streamed task, not only when the whole pool
				// stops.
				notifyStopped();	// release caches
				
			} catch (MalformedURLException e) {
				dispatchJob(job, true);
				e.printStackTrace();
			} catch (IOException e) {
				// An IO failure removes any partial file and reports failure. A malformed URL
				// skips the delete because nothing was written.
				local.delete();		// delete the incomplete file
				dispatchJob(job, true);
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
