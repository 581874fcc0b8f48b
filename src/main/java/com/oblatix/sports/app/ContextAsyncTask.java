/*
 * Runs a background job through AsyncTask and hands its outcome back only while the creating
 * Context is still alive. Subclasses put their work in doInBackgroundWork. A
 * VideoGoNetSDKException thrown there is caught and its code kept in errorCode, and onPostExecute
 * then calls onErrorCode for a nonzero code or onResult otherwise. Progress and cancellation go to
 * optional hooks under the same liveness check.
 */
package com.oblatix.sports.app;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.videogo.restful.exception.VideoGoNetSDKException;

import java.lang.ref.WeakReference;

public abstract class ContextAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {
    /**
     * Held weakly so a pending task does not keep its Activity reachable; once the referent is
     * collected, every UI callback returns early.
     */
    protected WeakReference<Context> contextRef;
    /**
     * Zero means success; it is written on the worker thread when the SDK exception is caught and
     * read on the main thread in onPostExecute.
     */
    protected int errorCode;

    public ContextAsyncTask(Context context) {

        this.contextRef = new WeakReference<Context>(context);
        errorCode = 0;

    }

    /**
     * Gone means there is no reference, the referent was collected, or it is an Activity whose
     * isFinishing() is true; any other live Context counts as present.
     */
    private boolean isContextGone() {
        return this.contextRef == null || this.contextRef.get() == null
                || (this.contextRef.get() instanceof Activity && ((Activity) this.contextRef
                .get()).isFinishing());
    }

    protected abstract Result doInBackgroundWork(Params... params)
            throws VideoGoNetSDKException;

    @Override
    @Deprecated
    protected Result doInBackground(Params... params) {
        // Stays null when the work throws, so only errorCode decides which callback runs.
        Result result = null;
        try {
            result = doInBackgroundWork(params);
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
            errorCode = e.getErrorCode();
        }
        return result;
    }

    /**
     * 可选，如果需要在任务取消的时候做点什么
     */
    protected void onCancelledCallback() {

    }

    @Override
    @Deprecated
    protected void onCancelled() {
        super.onCancelled();
        if (this.isContextGone()) {
            return;
        }
        onCancelledCallback();
    }

    /**
     * 可选，任务进度更新时想做点什么
     */
    protected void onProgressCallback(Progress... values) {

    }

    @Override
    @Deprecated
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        if (this.isContextGone()) {
            return;
        }
        onProgressCallback(values);
    }

    /**
     * 当抛出错误时调用，成功的结果通过onResult报告。
     */
    protected abstract void onErrorCode(int errorCode);

    /**
     * 任务执行成功结束后调用
     * <p>
     * 执行任务时出现错误，不会调用此方法
     */
    protected abstract void onResult(Result result);

    @Override
    @Deprecated
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (this.isContextGone()) {
            return;
        }

        // An exception carrying code 0 cannot be told apart from success here and ends in
        // onResult(null).
        if (errorCode != 0) {
            this.onErrorCode(errorCode);
        } else {
            onResult(result);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.isContextGone()) {
            return;
        }
    }

}
