package com.oblatix.sports.androidpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblatix.sports.common.Logger;

/**
 * This class provides methods for getting network related infomation.
 */
public class NetworkUtil {

	private static final String TAG = Logger.tagFor(NetworkUtil.class);

	/**
	 * Checks if network is connected.
	 * 
	 * @param context
	 *            the context
	 * @return true if network is connected, otherwise false
	 */
	public static final boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			Logger.debug(TAG, "Network Type  = " + info.getTypeName());
			Logger.debug(TAG, "Network State = " + info.getState());
			if (info.isConnected()) {
				return true;
			}
		}
		return false;
	}

}
