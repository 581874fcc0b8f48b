/*
 * Shows download progress in a dialog built from one of two layouts: the progress layout with
 * close and retry views, or a single-button layout with an optional title. Each constructor
 * inflates its layout, sets the bar's max and the cancel flags, and sizes the window to five
 * sixths of the screen width. setProgressMax, updateProgress and updateProgressPercent then drive
 * the bar and its text through the held views.
 */
package com.oblatix.sports.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.ScreenUtil;

/**
 * 下载进度对话框
 **/
public class DownloadProgressDialog extends Dialog {
	private Context context;
	private ProgressBar progressBar;
	private TextView messageText;
	/**
	 * Set only by initProgress; in the single-button layout it stays null.
	 */
	private TextView retryText;
	private TextView progressText;
	/**
	 * @param context 上下文
	 * @param msg 需显示的信息
	 * @param maxProgress 总长度
	 * @param cancelable 是否能被点击外部以及back键关闭
	 * @param canceledOnTouchOutside 是否能点击外部关闭dialog
	 * @param onClickListener 消息事件监听
	 */
	public DownloadProgressDialog(Context context, String msg, int maxProgress, boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		super(context, R.style.CommonDialog);
		this.context = context;
		initProgress(context, msg, maxProgress, cancelable, canceledOnTouchOutside, onClickListener);

	}
	/**
	 * @param context 上下文
	 * @param msg 需显示的信息
	 * @param btnText 按钮文案
	 * @param maxProgress 总长度
	 * @param cancelable 是否能被点击外部以及back键关闭
	 * @param canceledOnTouchOutside 是否能点击外部关闭dialog
	 * @param onClickListener 消息事件监听
	 */
	public DownloadProgressDialog(Context context, String msg ,String btnText, int maxProgress, boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		super(context, R.style.CommonDialog);
		this.context = context;
		initDownload(context, "", msg,btnText, maxProgress, cancelable, canceledOnTouchOutside, onClickListener);
		
	}
	/**
	 * @param context 上下文
	 * @param title 更新标题
	 * @param msg 需显示的信息
	 * @param btnText 按钮文案
	 * @param maxProgress 总长度
	 * @param cancelable 是否能被点击外部以及back键关闭
	 * @param canceledOnTouchOutside 是否能点击外部关闭dialog
	 * @param onClickListener 消息事件监听
	 */
	public DownloadProgressDialog(Context context, String title, String msg, String btnText, int maxProgress, boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		super(context, R.style.CommonDialog);
		this.context = context;
		initDownload(context, title, msg, btnText, maxProgress, cancelable, canceledOnTouchOutside, onClickListener);
		
	}

	private void initProgress(Context context, String msg, int maxProgress, boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		View layout = LayoutInflater.from(context).inflate(R.layout.publish_video_progress_dialog, null);
		ImageView closeImg = (ImageView) layout.findViewById(R.id.img_close);
		// Tag 4 for the close image and tag 5 for the retry text tell the taps apart in the shared
		// listener.
		closeImg.setTag(4);
		closeImg.setOnClickListener(onClickListener);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
		messageText = (TextView) layout.findViewById(R.id.progress_message_text);
		progressText = (TextView) layout.findViewById(R.id.progress_text);
		retryText = (TextView) layout.findViewById(R.id.text_retry);
		retryText.setTag(5);
		retryText.setOnClickListener(onClickListener);
		messageText.setText(msg);
		progressBar.setMax(maxProgress);
		progressBar.setProgress(0);
		super.setCancelable(cancelable);
		super.setCanceledOnTouchOutside(canceledOnTouchOutside);
		super.setContentView(layout);
		WindowManager.LayoutParams WindowParams = this.getWindow().getAttributes();
		int width = ScreenUtil.getScreenWidth(context);
		// Uses the full screen width rather than the shorter side: a 1080-pixel-wide screen gives
		// a 900-pixel dialog.
		WindowParams.width = width * 5 / 6;
		getWindow().setAttributes(WindowParams);
	}
	
	private void initDownload(Context context, String title, String msg, String btnText, int maxProgress, boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		View layout = LayoutInflater.from(this.context).inflate(R.layout.download_single_info_dialog, null);
		Button singleButton = (Button) layout.findViewById(R.id.confirm_single_btn);
		singleButton.setVisibility(View.VISIBLE);
		// Id 2 marks the button for the listener; with a null listener the button gets no click
		// handler.
		singleButton.setId(2);
		singleButton.setText(btnText);
		
		if(onClickListener!=null){
			singleButton.setOnClickListener(onClickListener);
		}
		TextView message = (TextView) layout.findViewById(R.id.message);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
		messageText = (TextView) layout.findViewById(R.id.progress_message_text);
		progressText = (TextView) layout.findViewById(R.id.progress_text);
		// An empty title hides the title view rather than leaving the layout's text.
		if(!TextUtils.isEmpty(title)){
			message.setVisibility(View.VISIBLE);
			message.setText(title);
		}
		else{
			message.setVisibility(View.GONE);
		}
		messageText.setText(msg);
		progressBar.setMax(maxProgress);
		progressBar.setProgress(0);
		super.setCancelable(cancelable);
		super.setCanceledOnTouchOutside(canceledOnTouchOutside);
		super.setContentView(layout);
		WindowManager.LayoutParams WindowParams = this.getWindow().getAttributes();
		int width = ScreenUtil.getScreenWidth(context);
		WindowParams.width = width * 5 / 6;
		getWindow().setAttributes(WindowParams);
	}

	/**
	 * 设置最大进度
	 * 
	 * @param max 总量
	 */
	public void setProgressMax(int max) {
		// A zero or negative max is ignored, so the bar keeps its previous max.
		if (max > 0) {
			progressBar.setMax(max);
		}
	}

	/**
	 * 更新进度
	 * 
	 * @param offset
	 *            花费总量
	 * @param uploadDesc
	 *            更新的描述文本
	 * @param isUpdateDesc
	 *            是否更新描述文字
	 */
	public void updateProgress(int offset, String uploadDesc, boolean isUpdateDesc) {
		if (progressBar != null) {
			// The offset is clamped to 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
			// With max 0 nothing is set.
			if (offset <= 0) {
				offset = 0;
			} else if (offset >= progressBar.getMax()) {
				offset = progressBar.getMax();
			}
			if(progressBar.getMax()!=0){
				progressBar.setProgress(offset);
				// The description is written only when the caller asks for it.
				if (progressText != null && isUpdateDesc && progressBar.getMax() > 0) {
					progressText.setText(uploadDesc);
				}
			}
		}
	}
	/**
	 * 更新进度
	 * 
	 * @param currentProgress
	 *            花费总量
	 * @param isUpdateDesc
	 *            是否更新描述文字
	 */
	public void updateProgressPercent(int currentProgress, boolean isUpdateDesc) {
		if (progressBar != null) {
			if (currentProgress <= 0) {
				currentProgress = 0;
			} else if (currentProgress >= progressBar.getMax()) {
				currentProgress = progressBar.getMax();
			}
			if(progressBar.getMax()!=0){
				progressBar.setProgress(currentProgress);
				if (progressText != null && isUpdateDesc && progressBar.getMax() > 0) {
					// The 1L factor makes the product long, so progress times 100 cannot overflow
					// int. With max 200 and progress 50 the text reads 25%.
					progressText.setText(String.valueOf((int) (1l * currentProgress * 100 / progressBar.getMax())) + "%");
				}
			}
		}
	}

}
