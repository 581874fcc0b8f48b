/*
 * Shows a list of the files chosen in globalDef.selectedFiles and downloads them through a
 * DownloadManager that reports back through DownloadListener. The adapter's constructor builds one
 * DownloadJob per selected file and enqueues them all. Listener callbacks change each job's status
 * and post a refresh message, and the adapter then redraws each row from its job. Jobs are shared
 * by the manager and the list, which is why their progress fields are volatile. Leaving before
 * onAllStopped asks for confirmation, and onDestroy cancels every job and the manager.
 */
package com.oblatix.sports.workshop;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblatix.gallery.common.BitmapUtils;
import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.WeakRefHandler;
import com.oblatix.sports.data.DownloadManager;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.Topbar;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends RootActivity implements DownloadManager.DownloadListener,
		Topbar.TopbarListener
{

	private ListView									listView			= null;

	private DownloadAdapter								adapter				= null;
	private LayoutInflater								inflater			= null;
	private DownloadManager								downloadManager		= null;
	/**
	 * UiHandler keeps only a weak reference to this activity, so a refresh still queued after the
	 * activity is gone is dropped rather than keeping it alive.
	 */
	private Handler										progressHandler		= new UiHandler(this);
	private boolean										largeFile			= false;
	private String										sizeUnit;
	private boolean										allTasksFinished	= false;
	private Topbar										topbar;
	private MediaCache									mediaLibrary;
	/**
	 * Keyed by each file's fileSize, the same key getItemId uses; its size is the count shown in
	 * the finished message.
	 */
	private LongSparseArray<FileItem>					finishedFiles		= new LongSparseArray<FileItem>();
	private ColorDrawable								emptyThumbnail		= null;
	/**
	 * One job per selected file, in selection order; row positions in the adapter index straight
	 * into this list.
	 */
	private ArrayList<DownloadJob>						jobs				= new ArrayList<DownloadJob>();
	private CancelClickListener							cancelListener		= new CancelClickListener();

	public enum JobStatus
	{
		CANCELD, WAITING, DOWNLOADING, FINISHEED, ERROR,
	}

	public static class DownloadJob
	{
		public volatile boolean	cancelled		= false;
		public volatile long	downloadedBytes;
		public volatile long	totalBytes;
		public volatile boolean	largeFile		= false;
		public JobStatus		status			= JobStatus.WAITING;
		public FileItem			fileItem;

		/**
		 * Only raises the flag and frees the thumbnail; callers set status themselves, as
		 * CancelClickListener does.
		 */
		public void cancel()
		{
			cancelled = true;
			if (fileItem.bitmap != null) {
				fileItem.bitmap.recycle();
				fileItem.bitmap = null;
			}
		}
	}

	private static class UiHandler extends WeakRefHandler<DownloadActivity>
	{
		public static final int	UPDATE_PROGRESS	= 100;

		public UiHandler(DownloadActivity ref)
		{
			super(ref);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Null once the activity has been collected, in which case the message is ignored.
			DownloadActivity ref = getRef();
			if (ref == null) {
				return;
			}
			switch (msg.what) {
				case UPDATE_PROGRESS:
					ref.adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onJobProgress(DownloadJob job)
	{
		// A job counts as complete only when the byte counts match and the size is known, e.g. 500
		// of 500 bytes; with totalBytes 0 and 0 downloaded, nothing is marked.
		if (job.totalBytes == job.downloadedBytes && job.totalBytes > 0) {
			// mark the file as downloaded
			job.fileItem.flags = 1;
			job.status = JobStatus.FINISHEED;
			finishedFiles.put(job.fileItem.fileSize, job.fileItem);
		}
		// The adapter must be changed on the UI thread, so the refresh goes through progressHandler
		// instead of calling the adapter here.
		progressHandler.sendEmptyMessage(UiHandler.UPDATE_PROGRESS);
	}

	@Override
	public void onJobFinished(DownloadJob job)
	{}

	@Override
	public void onJobFailed(DownloadJob job)
	{
		// No refresh is posted here, so the error icon appears with the next progress refresh.
		job.status = JobStatus.ERROR;
	}

	@Override
	public void onAllStopped()
	{
		// Lets onBackPressed finish straight away instead of asking to cancel.
		allTasksFinished = true;
		progressHandler.post(new Runnable() {
			@Override
			public void run()
			{
				// downloadManager is null after onDestroy, so a stop reported during teardown
				// shows no dialog.
				if (downloadManager != null) {
					Logger.info(DownloadActivity.class.getSimpleName(), "onAllTaskFinished");
					String msg = String.format(getString(R.string.download_finished), finishedFiles.size());
					DownloadManager.showViewDialog(DownloadActivity.this, msg);
				}
			}
		});
	}

	@Override
	public void onLeftClick()
	{}

	@Override
	public void onRightClick()
	{
		showCancelDialog();
	}

	public void showCancelDialog()
	{
		ConfirmDialog.showConfirmWithDefaults(DownloadActivity.this, getString(R.string.cancel_downloadfile),
				getString(R.string.ok), getString(R.string.cancel), true, true, null, new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						// Button id 1 dismisses the dialog and closes the activity; id 0 only
						// dismisses it.
						switch (view.getId()) {
							case 1:
								ConfirmDialog.dismissIfOwner(DownloadActivity.this);
								finish();
								break;
							case 0:
								ConfirmDialog.dismissIfOwner(DownloadActivity.this);
								break;
							default:
								break;
						}
					}
				});
	}

	@Override
	public void onBackPressed()
	{
		if (!allTasksFinished) {
			showCancelDialog();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);
		// Starts each run with an empty finished set, so the count in the finished message covers
		// this run only.
		finishedFiles.clear();
		// Keeps the screen on while the activity is shown so downloads are not interrupted by the
		// display sleeping.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(R.string.download_to_local_album);
		topbar.setOnTopbarClickListener(this);
		// Must come before the adapter is built, because the adapter's constructor enqueues jobs
		// on this manager; largeFile is read before the adapter for the same reason.
		downloadManager = new DownloadManager(app, this);
		inflater = LayoutInflater.from(this);

		largeFile = getIntent().getBooleanExtra("IS_DOWNLOAD_LARGEFILE", false);

		adapter = new DownloadAdapter();
		listView = (ListView) findViewById(R.id.list_media);
		listView.setAdapter(adapter);
		topbar.hideLeftImage();
		topbar.setRightText(R.string.cancel);
		sizeUnit = getString(R.string.kb);
		mediaLibrary = MediaCache.getInstance();
		emptyThumbnail = new ColorDrawable(getResources().getColor(R.color.empty_thumbnail));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling every job first frees their thumbnails and raises their flags before the
		// manager itself is cancelled.
		for (DownloadJob job : jobs) {
			job.cancel();
		}
		// Drops pending refreshes so none reaches the adapter after teardown.
		progressHandler.removeMessages(UiHandler.UPDATE_PROGRESS);
		downloadManager.cancelAll();
		downloadManager = null;
		finishedFiles.clear();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	private class DownloadAdapter extends BaseAdapter
	{
		DownloadAdapter()
		{
			// Building the adapter also starts the work: jobs are created, enqueued, and the queue
			// closed in this one step.
			List<FileItem> photoes = app.globalDef.selectedFiles;
			if (photoes != null) {
				for (FileItem photo : photoes) {
					DownloadJob job = new DownloadJob();
					job.largeFile = largeFile;
					job.fileItem = photo;
					jobs.add(job);
				}
			}

			if (jobs.size() > 0) {
				allTasksFinished = false;
				for (DownloadJob job : jobs) {
					downloadManager.enqueue(job);
				}
			}
			// shutdown is called whether or not any job was enqueued.
			downloadManager.shutdown();
		}

		@Override
		public int getCount()
		{
			return jobs.size();
		}

		@Override
		public Object getItem(int position)
		{
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids come from file sizes, not from positions.
			return jobs.get(position).fileItem.fileSize;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DownloadJob job = jobs.get(position);
			Bitmap photoBitmap = null;
			// The thumbnail is built once and cached on the FileItem, so later refreshes reuse it;
			// it is scaled with size argument 200 and then turned into a thumbnail.
			if(job.fileItem.bitmap == null) {
				photoBitmap = mediaLibrary.getThumbnailBitmap(job.fileItem.fileSize);
				if (photoBitmap != null) {
					Bitmap newBitmap = BitmapUtils.resizeBitmap(photoBitmap, 200, true);
					job.fileItem.bitmap = BitmapUtils.toThumbnail(newBitmap, true);
				}
			}
			photoBitmap = job.fileItem.bitmap;
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.download_list_item, null);

				// Returning null here leaves the row without a view rather than failing on
				// findViewById.
				if (convertView == null)
					return null;

				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.image_media);
				holder.fileName = (TextView) convertView.findViewById(R.id.text_filename);
				holder.fileSize = (TextView) convertView.findViewById(R.id.text_size);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				holder.cancelButton = (ImageView) convertView.findViewById(R.id.img_cancel_download);
				convertView.setTag(holder);
			}

			// Read back from the tag for both new and recycled views, so the binding below is the
			// same in both cases.
			holder = (ViewHolder) convertView.getTag();
			if (holder != null) {
				if (photoBitmap != null) {
					holder.thumbnail.setImageBitmap(photoBitmap);
				} else {
					holder.thumbnail.setImageDrawable(emptyThumbnail);
				}

				holder.fileName.setText(job.fileItem.fileName);

				// Until the manager reports a size, totalBytes is 0 and the size text shows that
				// value.
				long total = job.totalBytes;
				String s = MediaCache.getInstance().formatSize(DownloadActivity.this, total);
				holder.fileSize.setText(s);

				if (job.status.equals(JobStatus.WAITING)) {
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setBackgroundResource(R.drawable.btn_cancel_download);
					holder.cancelButton.setClickable(true);
					holder.cancelButton.setOnClickListener(cancelListener);
				} else if (job.status.equals(JobStatus.DOWNLOADING)) {
					// Percent is computed as bytes times 100 divided by total, in long arithmetic,
					// e.g. 250 of 1000 bytes gives 25; a total of 0 shows 0 instead of dividing by
					// zero.
					int progress = (total == 0 ? 0 : (int) (job.downloadedBytes * 100 / total));
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress(progress);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setEnabled(true);
					holder.cancelButton.setBackgroundResource(R.drawable.btn_cancel_download);
					holder.cancelButton.setClickable(true);
					holder.cancelButton.setOnClickListener(cancelListener);
				} else if (job.status.equals(JobStatus.CANCELD)) {
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.cancelButton.setBackgroundResource(R.drawable.icn_fail);
					holder.cancelButton.setClickable(false);

				} else if (job.status.equals(JobStatus.FINISHEED)) {
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setBackgroundResource(R.drawable.icn_complete);
					holder.cancelButton.setClickable(false);
				} else if (job.status.equals(JobStatus.ERROR)) {
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.cancelButton.setBackgroundResource(R.drawable.icn_fail);
					holder.cancelButton.setClickable(false);
				}

				// The job travels with the button so the shared cancelListener knows which job a
				// click belongs to.
				holder.cancelButton.setTag(job);

			}

			return convertView;
		}
	}

	private class ViewHolder
	{
		public ImageView	thumbnail;
		public TextView		fileName;
		public TextView		fileSize;
		public ProgressBar	progressBar;
		public ImageView	cancelButton;
	}

	private class CancelClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The job is cancelled and marked CANCELD, then removed from jobs, so its row leaves
			// the list on the next redraw instead of showing a fail icon.
			DownloadJob job = (DownloadJob) v.getTag();
			job.cancel();
			job.status = JobStatus.CANCELD;
			jobs.remove(job);
			adapter.notifyDataSetChanged();
		}
	}
}
