/*
 * Input filter that rejects any insertion whose whole text matches the regex, and trims insertions
 * that would push the field past maxLength. Each case can show its own toast; a resource id of 0
 * shows nothing, and a maxLength of 0 turns the limit off.
 */
package com.oblatix.sports.common;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;

import com.oblatix.sports.widget.ToastUtil;

import java.util.regex.Pattern;

public class InputLengthFilter implements InputFilter {
	private static final String TAG = Logger.tagFor(InputLengthFilter.class);
	private Activity activity;
	private String regex;
	private int maxLength = 0;
	private int regexMsgRes = 0;
	private int lengthMsgRes = 0;

	public InputLengthFilter(Activity aActivity, String aRegex,
			int aMaxLength, int errorTipsId, int errorLengthTipsId) {
		activity = aActivity;
		regex = aRegex;
		maxLength = aMaxLength;
		regexMsgRes = errorTipsId;
		lengthMsgRes = errorLengthTipsId;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// String filter
		if (regex != null && source != null) {
			Pattern pattern = Pattern.compile(regex);
			if (pattern.matcher(source).matches()) {

				if (regexMsgRes != 0) {
					ToastUtil.show(activity, regexMsgRes);
				}
				// An empty result drops the whole insertion. The pattern is applied to all of
				// source, not only start..end.
				return "";
			}
		}

		// length
		int newSize = (end - start) + dest.length() - (dend - dstart);
		if (maxLength > 0) {
			Logger.info(TAG, String.valueOf(newSize));
			if (newSize > maxLength) {
				if (lengthMsgRes != 0) {
					ToastUtil.show(activity, lengthMsgRes);
				}
				int kept = dest.length() - (dend - dstart);
				if (kept <= maxLength) {
					// Only the leading chars that still fit are kept. With maxLength 4, kept 2 and
					// source "xyz", the result is "xy".
					return source.subSequence(start, start + maxLength - kept);
				} else {
					return "";
				}
			}
		}

		// Null tells the framework to accept the insertion unchanged.
		return null;
	}
}
