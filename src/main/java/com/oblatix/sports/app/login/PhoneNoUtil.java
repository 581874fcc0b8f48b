/*
 * Converts between raw mobile numbers and the grouped form shown in the phone field. formatPhoneNo
 * inserts the spaces, and removeSpaces or stripSpaces takes them out again.
 */
package com.oblatix.sports.app.login;

/**
 * 
 * 手机号码显示与解析工具类
 * 
 */
public class PhoneNoUtil {
	/**
	 * 对手机号码进行解析，手机号码格式：xxx xxxx xxxx
	 */
	public static String formatPhoneNo(String phoneNo) {
		String result = "";
		int length = phoneNo.length();
		if (length > 3) {
			String begin = phoneNo.substring(0, 3);
			// Only numbers starting 13, 14, 15, 17 or 18 are grouped. "13812345678" becomes "138
			// 1234 5678" and "1381" becomes "138 1", while "12345" and inputs of three characters
			// or fewer are returned unchanged.
			if (begin.startsWith("13") || begin.startsWith("15") || begin.startsWith("18") || begin.startsWith("17") || begin.startsWith("14")) {
				if (length > 7) {
					result = phoneNo.substring(0, 3) + " " + phoneNo.substring(3, 7) + " " + phoneNo.substring(7);
				} else {
					if (length > 3) {
						result = phoneNo.substring(0, 3) + " " + phoneNo.substring(3);
					} else {
						result = "";
					}
				}
			} else {
				result = phoneNo;
			}
		} else {
			result = phoneNo;
		}
		return result;
	}

	/**
	 * 将手机号码进行拼接，从带空格的手机号码中取得原手机号码
	 */
	public static String removeSpaces(String inputText) {
		// Splitting on single spaces and joining the pieces removes every space, so "138 1234
		// 5678" becomes "13812345678".
		String[] split = inputText.split(" ");
		StringBuilder sb = new StringBuilder();
		if (split != null) {
			for (String str : split) {
				sb.append(str);
			}
		}
		return sb.toString();
	}

	/** Same as removeSpaces. */
	public static String stripSpaces(String inputText) {
		return removeSpaces(inputText);
	}
}
