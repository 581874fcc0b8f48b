package com.oblatix.sports.app.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.oblatix.sports.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Broadcast receiver for listening to SMS.
 * 
 * @FileName com.oblatix.sports.app.login.SMSReceiver.java
 */
public class SMSReceiver extends BroadcastReceiver {
	/**
	 * SMS code listener.
	 */
	private OnSmsCodeListener smsCodeListener;

	/**
	 * Constructor.
	 * 
	 * @param smsCodeListener
	 *            SMS code listener.
	 */
	public SMSReceiver(OnSmsCodeListener smsCodeListener) {
		// Must not be null, since onReceive calls it without a check.
		this.smsCodeListener = smsCodeListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only SMS_RECEIVED broadcasts are handled, and other actions are ignored.
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			// get message.
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			Object[] smsBin = (Object[]) bundle.get("pdus");
			if (smsBin == null || smsBin.length == 0) {
				return;
			}

			// Each PDU is parsed on its own. A null message or body stops processing of the
			// remaining parts.
			SmsMessage[] messages = new SmsMessage[smsBin.length];
			for (int i = 0; i < messages.length; ++i) {
				messages[i] = SmsMessage.createFromPdu((byte[]) smsBin[i]);
				if (messages[i] == null) {
					return;
				}
				String msgBody = messages[i].getMessageBody();
				if (msgBody == null) {
					return;
				}
				// Only bodies containing the hikvision_sms text are searched. The first run of
				// digits is reported, capped at 8, so "123456789" yields "12345678".
				if (msgBody.contains(context.getString(R.string.hikvision_sms))) {
					//get auth code from sms
					Pattern p = Pattern.compile("\\d{4,8}"); // the auth code is a number with 4-8 digits
					Matcher m = p.matcher(msgBody);
					if(m.find()) {
						smsCodeListener.onCodeReceived(m.group());
					}
				}
			}
		}
	}

	/**
	 * SMS code listener.
	 */
	public interface OnSmsCodeListener {
		/**
		 * On SMS code received.
		 * 
		 * @param code
		 *            The SMS code.
		 */
		void onCodeReceived(String code);
	}
}
