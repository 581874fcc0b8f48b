/*
 * Runs caller-supplied background work as AsyncTasks on a two-thread pool, tied to one Activity
 * through a weak reference, and optionally shows a loading dialog while the work runs. Each
 * execute variant builds a LoadTask and starts it. The task calls TaskCallback.onStart on the UI
 * thread, then runInBackground on a pool thread, then onSuccess or onError back on the UI thread.
 * A caught VideoGoNetSDKException, or DeviceUtils.isOnDeviceNetwork() being true when the task
 * starts, marks the task as failed, so onError gets the error code instead of onSuccess. The
 * callbacks after the work are skipped when the Activity has been collected or is finishing.
 */
package com.oblatix.sports.common;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.oblatix.sports.widget.LoaderProgressDialog;
import com.videogo.restful.exception.VideoGoNetSDKException;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 带activity页面的异步任务
 * */
public class ActivityTaskExecutor {

	/**
	 * Callbacks for one task: onStart, onSuccess and onError run on the UI thread, and
	 * runInBackground runs on a pool thread.
	 */
	public interface TaskCallback {
		Object runInBackground() throws VideoGoNetSDKException;

		void onStart();

		void onSuccess(Object obj);

		void onError(int errorCode);

	}

	/**
	 * One run of a TaskCallback. hasError is written on the UI thread in onPreExecute and on a
	 * pool thread in loadData, so it is volatile.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Object> {

		private boolean showDialog;
		private TaskCallback callback;
		private WeakReference<Activity> activityRef;
		/**
		 * Only a positive value is looked up as a string resource. Zero or a negative value means
		 * the dialog shows no message.
		 */
		private int messageResId = -1;
		private volatile boolean hasError = false;
		private boolean retryOnError = true;
		/**
		 * Stays 0 unless a VideoGoNetSDKException is caught with retryOnError set, so a failure
		 * flagged only by the device-network check reports 0.
		 */
		private int errorCode = 0;

		public LoadTask(WeakReference<Activity> activityRef,
				boolean showDialog, boolean retryOnError, int messageId,
				TaskCallback callback) {
			super();
			this.showDialog = showDialog;
			this.activityRef = activityRef;
			this.callback = callback;
			this.messageResId = messageId;
			this.retryOnError = retryOnError;
		}

		/**
		 * Skips the work and returns null when a failure was already flagged before the work
		 * began, which only the device-network check in onPreExecute can do.
		 */
		protected Object loadData(Void... param) {
			// 如果在发生错误的时候需要重试但是之前已经发生过错误，那就不会去执行了
			if (retryOnError && hasError) {
				return null;
			}

			Object outObj = null;
			try {
				outObj = callback.runInBackground();
			} catch (VideoGoNetSDKException e) {
				e.printStackTrace();
				// With retryOnError false the exception is only printed and hasError stays as it
				// was, so the null result goes to onSuccess.
				if (retryOnError) {
					hasError = true;
					errorCode = e.getErrorCode();
				}
			}
			return outObj;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(Void... params) {
			return loadData(params);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			if (showDialog) {
				LoaderProgressDialog.dismissLoader(activityRef.get());
			}
			super.onCancelled();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled(java.lang.Object)
		 */
		@Override
		protected void onCancelled(Object result) {
			if (showDialog) {
				LoaderProgressDialog.dismissLoader(activityRef.get());
			}
			super.onCancelled(result);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// When the Activity is collected or finishing, neither callback runs and the dialog is
			// not dismissed here.
			if (isActivityGone()) {
				return;
			}
			if (showDialog) {
				LoaderProgressDialog.dismissLoader(activityRef.get());
			}
			// The network-error notice appears only for tasks with retryOnError set whose Activity
			// is on top. Both this branch and the next report the same errorCode, so a failure
			// reaches onError either way.
			if (retryOnError && hasError
					&& Util.isTopActivity(activityRef.get())) {
				Util.showNetworkErrorIfDisconnected(activityRef.get());
				callback.onError(errorCode);
			} else if (hasError) {
				callback.onError(errorCode);
			} else {
				callback.onSuccess(result);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Returning here also skips onStart and the device-network check, yet doInBackground
			// still runs afterwards.
			if (isActivityGone()) {
				return;
			}

			if (showDialog) {
				String message = null;
				// Example: execute passes -1, so message stays null and the dialog shows no text.
				if (messageResId > 0) {
					Resources res = activityRef.get().getResources();
					message = res.getString(messageResId);
				}
				LoaderProgressDialog.showLoader(activityRef.get(), message,
						false, false, null);
			}
			callback.onStart();

			// 设备网络连接时视为网络不可用
			if (DeviceUtils.isOnDeviceNetwork()) {
				hasError = true;
			}
		}

	}

	protected WeakReference<Activity> activityRef;
	protected ThreadPoolExecutor executor = null;

	/**
	 * Static, so it holds the most recently started task across all ActivityTaskExecutor
	 * instances, not one per instance.
	 */
	private static LoadTask currentTask;

	public ActivityTaskExecutor(Activity activity) {
		super();
		activityRef = new WeakReference<Activity>(activity);
		// Two fixed threads with an unbounded queue, so at most two tasks run at once and the rest
		// wait. Idle core threads also end after the 10-second keep-alive.
		executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("decoder_thread-pool-", Thread.MAX_PRIORITY));
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * True when no Activity reference remains or the referenced Activity is finishing.
	 */
	private boolean isActivityGone() {
		return activityRef == null
				|| activityRef.get() == null
				|| (activityRef.get() instanceof Activity && ((Activity) activityRef
						.get()).isFinishing());
	}

	/**
	 * Drops only the tasks still waiting in the queue. Tasks already running on the two threads go
	 * on and deliver their callbacks.
	 */
	public void cancelAll() {
		if (executor != null) {
			BlockingQueue<Runnable> runQueue = executor.getQueue();
			runQueue.clear();
		}
	}

	/**
	 * A null callback starts nothing, here and in the other variants. This variant always sets
	 * retryOnError, and messageId is the string resource shown in the dialog.
	 */
	public void executeWithMessage(boolean showDialog, int messageId,
			TaskCallback callback) {
		if (callback != null) {
			currentTask = new LoadTask(activityRef, showDialog, true, messageId,
					callback);
			currentTask.executeOnExecutor(executor);
		}
	}

	/**
	 * Same as executeWithMessage with messageId -1, so the dialog shows no text.
	 */
	public void execute(boolean showDialog, TaskCallback callback) {
		if (callback != null) {
			currentTask = new LoadTask(activityRef, showDialog, true, -1,
					callback);
			currentTask.executeOnExecutor(executor);
		}
	}

	/**
	 * Full form of the four variants. The others fix retryOnError to true, messageId to -1, or
	 * both.
	 */
	public void executeWithOptions(boolean showDialog, boolean retryOnError,
			int messageId, TaskCallback callback) {
		if (callback != null) {
			currentTask = new LoadTask(activityRef, showDialog, retryOnError,
					messageId, callback);
			currentTask.executeOnExecutor(executor);
		}
	}

	public void executeRetrying(boolean showDialog, boolean retryOnError,
			TaskCallback callback) {
		if (callback != null) {
			currentTask = new LoadTask(activityRef, showDialog, retryOnError,
					-1, callback);
			currentTask.executeOnExecutor(executor);
		}
	}

}
