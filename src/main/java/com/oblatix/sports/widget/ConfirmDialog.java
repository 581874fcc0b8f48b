/*
 * Builds the app's confirmation and upload-progress dialogs on the shared CommonDialog style. They
 * are made either as instances configured through constructors or through static show methods that
 * keep one dialog at a time. On the static path, each show call dismisses the previous dialog if
 * it is still showing, inflates a layout and wires the caller's listener to views told apart by id
 * or tag. It then shows the dialog and sizes it with applyDialogWidth. updateUploadProgress and
 * showUploadFailed touch the held progress views only while isShowingFor matches the dialog to the
 * calling activity, and dismissIfOwner clears every static field.
 */
package com.oblatix.sports.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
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
 * 确认对话框
 */
public class ConfirmDialog extends Dialog {

	private Context context;
	private Button leftButton, rightButton, singleButton;
	private TextView title, message, skipCurrentVersion;
	private DialogClickEventListener clickListener;
	/**
	 * The one dialog the static methods manage; each show call replaces it, and only
	 * dismissIfOwner sets it back to null.
	 */
	private static ConfirmDialog currentDialog;
	/**
	 * Progress views shared by the static update methods; they point into the layout of the last
	 * upload dialog shown and are nulled when dismissIfOwner closes it.
	 */
	private static ProgressBar progressBar;
	private static TextView progressText;
	private static TextView reUploadText;

	/**
	 * Only this constructor fills the view fields through initViews, so the setters and
	 * setClickListener, which read those fields, depend on it.
	 */
	public ConfirmDialog(Context context) {
		super(context, R.style.CommonDialog);
		this.context = context;
		initViews();
	}

	/**
	 * Leaves the content view unset; showConfirm and showUploadProgress create the dialog this way
	 * and then attach their own inflated layout.
	 */
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Both button ints are string resource ids resolved here. The empty message leaves the message
	 * view hidden, and true as the last flag hides the skip text.
	 */
	public ConfirmDialog(Context context, int titleid, int rightBtn, int leftBtn, View.OnClickListener onClickListener) {
		super(context, R.style.CommonDialog);
		this.context = context;
		bindContent(context, this.context.getString(titleid), "", this.context.getString(rightBtn),
				this.context.getString(leftBtn), true, true, onClickListener, true);
	}

	public ConfirmDialog(Context context, int title, int rightBtn, int leftBtn, boolean cancelable,
			boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		super(context, R.style.CommonDialog);
		this.context = context;
		bindContent(context, this.context.getResources().getString(title), "",
				this.context.getResources().getString(rightBtn), this.context.getResources().getString(leftBtn),
				cancelable, canceledOnTouchOutside, onClickListener, true);

	}

	public ConfirmDialog(Context context, String title, String message, String rightBtn, String leftBtn,
			boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		super(context, R.style.CommonDialog);
		this.context = context;
		bindContent(context, title, message, rightBtn, leftBtn, cancelable, canceledOnTouchOutside, onClickListener,
				true);
	}

	/**
	 * Passing false for isSkipCurrentVersion shows the underlined skip text, which reaches the
	 * listener with id 3.
	 */
	public ConfirmDialog(Context context, String title, String message, String rightBtn, String leftBtn,
			boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener,
			boolean isSkipCurrentVersion) {
		super(context, R.style.CommonDialog);
		this.context = context;
		bindContent(context, title, message, rightBtn, leftBtn, cancelable, canceledOnTouchOutside, onClickListener,
				isSkipCurrentVersion);
	}

	@SuppressLint("NewApi")
	public static ConfirmDialog showConfirm(Activity context, CharSequence title, CharSequence message, CharSequence rightBtn,
			int rightBgRes, CharSequence leftBtn, int leftBgRes, boolean cancelable, boolean canceledOnTouchOutside,
			DialogInterface.OnKeyListener onKeyListener, View.OnClickListener onClickListener) {
		// Returns null for a finishing activity instead of showing a dialog it could no longer
		// host.
		if (context.isFinishing())
			return null;
		// Only one static dialog is kept: a previous one still on screen is dismissed before
		// currentDialog is overwritten.
		if (currentDialog != null && currentDialog.isShowing() && currentDialog.getWindow() != null) {
			currentDialog.dismiss();
		}

		currentDialog = new ConfirmDialog(context, R.style.CommonDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.confirm_info_dialog, null);
		Button leftButton = (Button) view.findViewById(R.id.left_btn);
		Button rightButton = (Button) view.findViewById(R.id.right_btn);
		Button singleButton = (Button) view.findViewById(R.id.right_single_btn);

		// Three layouts follow from the labels. Only a right label gives the single button with id
		// 1. Only a left label gives the single button with id 0 and the right background. Every
		// other case shows both buttons, left id 0 and right id 1, so the shared listener tells
		// them apart by getId. A background id of 0 keeps the layout's default.
		if (leftBtn == null && rightBtn != null) {
			singleButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
			singleButton.setId(1);
			singleButton.setText(rightBtn);
			singleButton.setOnClickListener(onClickListener);

			if (rightBgRes != 0) {
				singleButton.setBackgroundResource(rightBgRes);
			}
		} else if (leftBtn == null || rightBtn != null) {
			singleButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(leftBtn);
			rightButton.setText(rightBtn);
			rightButton.setOnClickListener(onClickListener);
			leftButton.setOnClickListener(onClickListener);
			rightButton.setId(1);
			leftButton.setId(0);
			if (rightBgRes != 0) {
				rightButton.setBackgroundResource(rightBgRes);
			}
			if (leftBgRes != 0) {
				leftButton.setBackgroundResource(leftBgRes);
			}
		} else {
			singleButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
			singleButton.setId(0);
			singleButton.setText(leftBtn);
			singleButton.setOnClickListener(onClickListener);
			if (rightBgRes != 0) {
				singleButton.setBackgroundResource(rightBgRes);
			}
		}

		TextView tTitle = (TextView) view.findViewById(R.id.title);
		TextView tMessage = (TextView) view.findViewById(R.id.message);
		// The message view keeps its layout visibility unless text is given; the scrolling
		// movement lets long text be read inside the dialog.
		if (!TextUtils.isEmpty(message)) {
			tMessage.setVisibility(View.VISIBLE);
			tMessage.setText(message);
			tMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		tTitle.setText(title);

		// Setting the owner lets isShowingFor and dismissIfOwner match the dialog to the activity
		// that opened it.
		currentDialog.setOwnerActivity(context);
		currentDialog.setCancelable(cancelable);
		currentDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if (onKeyListener != null) {
			currentDialog.setOnKeyListener(onKeyListener);
		}

		currentDialog.setContentView(view);
		currentDialog.show();

		// Runs after show so the window exists; the width becomes four fifths of the shorter
		// screen side.
		applyDialogWidth(context);

		return currentDialog;
	}

	@SuppressLint("NewApi")
	public static ConfirmDialog showConfirmWithDefaults(Activity context, CharSequence title, CharSequence rightBtn,
			CharSequence leftBtn, boolean cancelable, boolean canceledOnTouchOutside,
			DialogInterface.OnKeyListener onKeyListener, View.OnClickListener onClickListener) {
		// Returns null for a null activity, since showConfirm dereferences it at once; no message
		// and backgrounds of 0 keep the layout defaults.
		if (context == null)
			return null;

		return showConfirm(context, title, null, rightBtn, 0, leftBtn, 0, cancelable, canceledOnTouchOutside,
				onKeyListener, onClickListener);
	}

	public static ConfirmDialog showConfirmStrings(Activity context, String title, String message, String rightBtn,
			String leftBtn, boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		if (context == null)
			return null;

		ConfirmDialog dialog;
		context.getResources();

		dialog = showConfirm(context, title, message, rightBtn, 0, leftBtn, 0, cancelable, canceledOnTouchOutside, null,
				onClickListener);
		return dialog;
	}

	@SuppressLint("NewApi")
	public static ConfirmDialog showUploadProgress(Activity context, boolean cancelable, boolean canceledOnTouchOutside,
			View.OnClickListener onClickListener) {
		if (context.isFinishing())
			return null;
		// Dismissing the previous dialog also drops its progress views, which are then taken again
		// from the new layout.
		if (currentDialog != null && currentDialog.isShowing() && currentDialog.getWindow() != null) {
			currentDialog.dismiss();
			progressBar = null;
			progressText = null;
		}

		currentDialog = new ConfirmDialog(context, R.style.CommonDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.publish_video_progress_dialog, null);
		ImageView closeImg = (ImageView) view.findViewById(R.id.img_close);
		// Tags tell the taps apart in the shared listener: 1 is the close image and 2 the retry
		// text.
		closeImg.setTag(1);
		closeImg.setOnClickListener(onClickListener);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressText = (TextView) view.findViewById(R.id.progress_text);
		reUploadText = (TextView) view.findViewById(R.id.text_retry);
		reUploadText.setTag(2);
		reUploadText.setOnClickListener(onClickListener);

		String reUploadStr = context.getResources().getString(R.string.publish_reupload);
		// Underlines the whole retry string and colors it with the highlight color, the same
		// styling bindContent gives the skip text.
		SpannableString underlinedText = new SpannableString(reUploadStr);
		underlinedText.setSpan(new UnderlineSpan(), 0, reUploadStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		underlinedText.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.home_bottom_bar_item_text_select)), 0, reUploadStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		reUploadText.setText(underlinedText);

		// The bar starts at 0 with the uploading text formatted with 0; updateUploadProgress sets
		// the max on its first call with a nonzero total.
		progressBar.setProgress(0);
		progressText.setText(String.format(context.getResources().getString(R.string.publish_uploading), 0));
		currentDialog.setOwnerActivity(context);
		currentDialog.setCancelable(cancelable);
		currentDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		currentDialog.setContentView(view);
		currentDialog.show();
		applyDialogWidth(context);
		return currentDialog;
	}

	private void initViews() {
		// Keeps its views in the instance fields, unlike bindContent, which holds them in locals.
		View layout = LayoutInflater.from(this.context).inflate(R.layout.confirm_info_dialog, null);
		leftButton = (Button) layout.findViewById(R.id.left_btn);
		rightButton = (Button) layout.findViewById(R.id.right_btn);
		singleButton = (Button) layout.findViewById(R.id.right_single_btn);
		title = (TextView) layout.findViewById(R.id.title);
		message = (TextView) layout.findViewById(R.id.message);
		skipCurrentVersion = (TextView) layout.findViewById(R.id.text_skip_current_version);
		super.setContentView(layout);
		// applyWidth reads this dialog's window attributes, so it follows setContentView.
		applyWidth(this.context);
	}

	/**
	 * Sizes the static currentDialog, so a show call must have set it first. On a 1080 by 1920
	 * display the shorter side is 1080 and the width becomes 864 pixels.
	 */
	public static void applyDialogWidth(Activity mActivity) {

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams WindowParams = currentDialog.getWindow().getAttributes();
		Point point = new Point();
		display.getSize(point);
		int width = point.x > point.y ? point.y : point.x;
		WindowParams.width = width * 4 / 5;
		currentDialog.getWindow().setAttributes(WindowParams);

	}

	public static void updateUploadProgress(Activity context, long current, long total, boolean finished) {
		if (context.isFinishing())
			return;
		// Updates only the upload dialog owned by this activity; in any other state the call does
		// nothing.
		if (!isShowingFor(context))
			return;
		// A new progress report hides the retry text that showUploadFailed may have shown.
		if (reUploadText != null && reUploadText.getVisibility() == View.VISIBLE) {
			reUploadText.setVisibility(View.GONE);
		}
		if (progressBar != null) {
			if (total != 0) {
				int max = progressBar.getMax();
				// Byte counts are scaled to kilobytes rounded up, since + binds tighter than >>. A
				// total of 5,000,000 becomes 5,001,023 >> 10 = 4883. The int cast stays exact for
				// totals below about 2^41 bytes.
				int totalProgress = (int) (total + 1023 >> 10);
				// setMax runs only when the max differs, so repeated reports for the same total
				// leave the bar alone.
				if (max != totalProgress)
					progressBar.setMax(totalProgress);
			}

			// A zero total skips the update, which also keeps the percentage from dividing by a
			// zero max.
			if (total != 0 && progressBar.getMax() != 0) {
				int uploadprogress = (int) (current + 1023 >> 10);
				// Progress stays below 100 here. With max 4883, current 4,999,000 gives 4882 and
				// 99 percent. Current equal to total gives 100 and is skipped, so the full bar
				// waits for finished.
				if (uploadprogress * 100 / progressBar.getMax() < 100) {
					progressBar.setProgress(uploadprogress);
					if (progressText != null) {
						progressText.setText(String.format(context.getResources().getString(R.string.publish_uploading),
								progressBar.getProgress() * 100 / progressBar.getMax()));
					}
				}
			}
			// finished fills the bar and shows 100 whatever the last reported count was; it needs
			// progressText and a positive max.
			if (finished && progressText != null && progressBar.getMax() > 0) {
				progressBar.setProgress(progressBar.getMax());
				progressText.setText(String.format(context.getResources().getString(R.string.publish_uploading),
						progressBar.getMax() * 100 / progressBar.getMax()));
			}

		}
	}

	/**
	 * Title, message and labels may each be an Integer string resource id or a CharSequence. An
	 * empty CharSequence or any other type keeps the layout's text, and a null or empty message
	 * leaves the message view hidden.
	 */
	private void bindContent(Context context, Object titleMsg, Object contentMsg, Object rightBtn, Object leftBtn,
			boolean cancelable, boolean canceledOnTouchOutside, View.OnClickListener onClickListener,
			boolean isSkipCurrentVersion) {

		View layout = LayoutInflater.from(context).inflate(R.layout.confirm_info_dialog, null);
		Button leftButton = (Button) layout.findViewById(R.id.left_btn);
		Button rightButton = (Button) layout.findViewById(R.id.right_btn);
		Button singleButton = (Button) layout.findViewById(R.id.right_single_btn);
		TextView title = (TextView) layout.findViewById(R.id.title);
		TextView message = (TextView) layout.findViewById(R.id.message);
		TextView skipCurrentVersion = (TextView) layout.findViewById(R.id.text_skip_current_version);

		// Cancel flags are applied to this dialog before the layout is attached.
		super.setCancelable(cancelable);
		super.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if (contentMsg != null) {
			if (contentMsg instanceof Integer) {
				message.setVisibility(View.VISIBLE);
				message.setText((Integer) contentMsg);
			} else if (contentMsg instanceof CharSequence) {
				CharSequence s = (CharSequence) contentMsg;
				if (!TextUtils.isEmpty(s)) {
					message.setVisibility(View.VISIBLE);
					message.setText(s);
				}
			}
		}
		// True hides the skip text; false shows it underlined and colored, with id 3 and the same
		// listener as the buttons.
		if (isSkipCurrentVersion) {
			skipCurrentVersion.setVisibility(View.GONE);
		} else {
			String currentStr = context.getResources().getString(R.string.skip_current_version);
			SpannableString underlinedText = new SpannableString(currentStr);
			underlinedText.setSpan(new UnderlineSpan(), 0, currentStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			underlinedText
					.setSpan(
							new ForegroundColorSpan(context.getResources().getColor(
									R.color.home_bottom_bar_item_text_select)), 0, currentStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			skipCurrentVersion.setVisibility(View.VISIBLE);
			skipCurrentVersion.setText(underlinedText);
			skipCurrentVersion.setId(3);
			skipCurrentVersion.setOnClickListener(onClickListener);
		}

		if (titleMsg != null) {
			if (titleMsg instanceof Integer) {
				title.setText((Integer) titleMsg);
			} else if (titleMsg instanceof CharSequence) {
				CharSequence s = (CharSequence) titleMsg;
				if (!TextUtils.isEmpty(s)) {
					title.setText(s);
				}
			}
		}

		if (leftBtn == null) { // 单个按钮
			singleButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
			// A null left label turns the right label into the single button with id 1, matching
			// showConfirm.
			singleButton.setId(1);
			if (rightBtn instanceof Integer) {
				singleButton.setText((Integer) rightBtn);
			} else if (rightBtn instanceof CharSequence) {
				CharSequence s = (CharSequence) rightBtn;
				if (!TextUtils.isEmpty(s)) {
					singleButton.setText(s);
				}
			}
			singleButton.setOnClickListener(onClickListener);
		} else {
			singleButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			if (leftBtn instanceof Integer) {
				leftButton.setText((Integer) leftBtn);
			} else if (leftBtn instanceof CharSequence) {
				CharSequence s = (CharSequence) leftBtn;
				if (!TextUtils.isEmpty(s)) {
					leftButton.setText(s);
				}
			}
			if (rightBtn instanceof Integer) {
				rightButton.setText((Integer) rightBtn);
			} else if (rightBtn instanceof CharSequence) {
				CharSequence s = (CharSequence) rightBtn;
				if (!TextUtils.isEmpty(s)) {
					rightButton.setText(s);
				}
			}
			rightButton.setOnClickListener(onClickListener);
			leftButton.setOnClickListener(onClickListener);
			// Id 1 for the right button and id 0 for the left let one listener tell them apart, as
			// in showConfirm.
			rightButton.setId(1);
			leftButton.setId(0);
		}

		super.setContentView(layout);
		// this.context is the context the constructor stored before calling here.
		applyWidth(this.context);
	}

	/** showConfirmWithDefaults under the names the camera and publish screens call. */
	public static ConfirmDialog showDialog(Activity context, CharSequence title, CharSequence rightBtn,
			CharSequence leftBtn, boolean cancelable, boolean canceledOnTouchOutside,
			DialogInterface.OnKeyListener onKeyListener, View.OnClickListener onClickListener) {
		return showConfirmWithDefaults(context, title, rightBtn, leftBtn, cancelable, canceledOnTouchOutside,
				onKeyListener, onClickListener);
	}

	/**
	 * Same as showDialog: another name for showConfirmWithDefaults.
	 */
	public static ConfirmDialog showConfirmDialog(Activity context, CharSequence title, CharSequence rightBtn,
			CharSequence leftBtn, boolean cancelable, boolean canceledOnTouchOutside,
			DialogInterface.OnKeyListener onKeyListener, View.OnClickListener onClickListener) {
		return showConfirmWithDefaults(context, title, rightBtn, leftBtn, cancelable, canceledOnTouchOutside,
				onKeyListener, onClickListener);
	}

	/**
	 * Another name for showUploadProgress.
	 */
	public static ConfirmDialog showUploadProgressDialog(Activity context, boolean cancelable,
			boolean canceledOnTouchOutside, View.OnClickListener onClickListener) {
		return showUploadProgress(context, cancelable, canceledOnTouchOutside, onClickListener);
	}

	public static void dismissDialog(Activity context) {
		dismissIfOwner(context);
	}

	/**
	 * Closes the static dialog only while it is showing and owned by the given activity. It then
	 * clears every static reference, so later progress calls find no views. Otherwise nothing
	 * changes, not even the static fields.
	 */
	public static void dismissIfOwner(Activity context) {
		if (currentDialog != null && currentDialog.isShowing() && currentDialog.getWindow() != null
				&& currentDialog.getOwnerActivity() == context) {
			currentDialog.dismiss();
			currentDialog = null;
			progressBar = null;
			progressText = null;
			reUploadText = null;
		}
	}

	/**
	 * True only for a dialog that is on screen, has a window and is owned by this activity, which
	 * itself is not finishing.
	 */
	public static boolean isShowingFor(Activity activity) {
		if (activity.isFinishing())
			return false;
		if (currentDialog != null && currentDialog.isShowing() && currentDialog.getWindow() != null
				&& currentDialog.getOwnerActivity() == activity) {
			return currentDialog.isShowing();
		}
		return false;
	}

	public static void showUploadFailed(Activity parent) {
		if (parent.isFinishing())
			return;
		if (!isShowingFor(parent))
			return;

		// Replaces the percentage with the failure text and shows the retry text, whose tap
		// reaches the listener with tag 2.
		if (progressText != null && progressText.getVisibility() == View.VISIBLE) {
			progressText.setText(parent.getResources().getString(R.string.publish_fail));
		}
		if (reUploadText != null && reUploadText.getVisibility() == View.GONE) {
			reUploadText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * set the left button's text
	 */
	public void setLeftButtonText(int text) {
		// Hides the single button but does not change the visibility of the left and right
		// buttons.
		leftButton.setText(text);
		singleButton.setVisibility(View.GONE);
	}

	/**
	 * set the left button's text
	 */
	public void setLeftButtonText(CharSequence text) {
		// An empty text changes nothing, so the single button keeps its visibility.
		if (!TextUtils.isEmpty(text)) {
			leftButton.setText(text);
			singleButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes four fifths of the shorter screen side as reported by ScreenUtil; a 720 by 1280 screen
	 * gives 576 pixels.
	 */
	public void applyWidth(Context context) {
		WindowManager.LayoutParams WindowParams = this.getWindow().getAttributes();
		int Width = ScreenUtil.getScreenWidth(context);
		int Height = ScreenUtil.getScreenHeight(context);
		WindowParams.width = (Width > Height ? Height : Width) * 4 / 5;
		getWindow().setAttributes(WindowParams);
	}

	/**
	 * set the right button's text
	 */
	public void setRightButtonText(int text) {
		rightButton.setText(text);
		singleButton.setVisibility(View.GONE);
	}

	/**
	 * set the right button's text
	 */
	public void setRightButtonText(CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			singleButton.setVisibility(View.GONE);
			rightButton.setText(text);
		}
	}

	/**
	 * set the message region's text
	 */
	public void setMessageText(int text) {
		message.setVisibility(View.VISIBLE);
		message.setText(text);
	}

	/**
	 * set the message region's text
	 */
	public void setMessageText(CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			message.setVisibility(View.VISIBLE);
			message.setText(text);
		}
	}

	/**
	 * set the text on the single button
	 */
	public void setSingleButtonText(int text) {
		// Switches the layout to the single button, the reverse of what the left and right setters
		// do.
		singleButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		leftButton.setVisibility(View.GONE);
		singleButton.setText(text);
	}

	/**
	 * set the dialog title
	 */
	@Override
	public void setTitle(int text) {
		title.setText(text);
	}

	/**
	 * set the dialog title
	 */
	@Override
	public void setTitle(CharSequence text) {
		// An empty title keeps the current one.
		if (!TextUtils.isEmpty(text)) {
			title.setText(text);
		}
	}

	/**
	 * set the dialog's click event listener
	 */
	public void setClickListener(final DialogClickEventListener listener) {
		// Replaces the listeners on all four views. Each handler reads clickListener when tapped,
		// so a later call changes what every view reports.
		this.clickListener = listener;

		skipCurrentVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onDismiss();
			}
		});

		singleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onNeutralClick();
			}
		});

		// The right button dismisses before reporting negative and the left before reporting
		// positive; the single button and the skip text report without dismissing.
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				clickListener.onNegativeClick();

			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				clickListener.onPositiveClick();
			}
		});

	}
}
