package com.oblatix.sports.app.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Local checks of what the user types on the account screens: phone numbers, password strength
 * and the network state before a request is sent.
 */
public class ValidateUtil {

	/** 11 digits with one of the prefixes PhoneNoUtil formats: 13, 14, 15, 17, 18. */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1[34578]\\d{9}$");

	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE_PATTERN.matcher(PhoneNoUtil.removeSpaces(text.trim())).matches();
	}

	/** True for a non-empty text made of one character repeated, such as "111111". */
	public static boolean isSameCharacter(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		for (int i = 1; i < text.length(); i++) {
			if (text.charAt(i) != text.charAt(0)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isSameCharacters(String text) {
		return isSameCharacter(text);
	}

	public static boolean isAllSameCharacter(String text) {
		return isSameCharacter(text);
	}

	public static boolean isAllDigit(String text) {
		return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
	}

	public static boolean isAllDigits(String text) {
		return isAllDigit(text);
	}

	public static boolean isAllLetter(String text) {
		return !TextUtils.isEmpty(text) && text.matches("[a-zA-Z]+");
	}

	public static boolean isAllLetters(String text) {
		return isAllLetter(text);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
