/*
 * Customises the authorisation screen of the cn.sharesdk library: it hides the ShareSDK logo,
 * replaces the back button icon and sets the title to a normal typeface. It also holds a platform
 * listener that forwards errors and cancellations to userListener. On completion it either passes
 * the platform's listener to userListener or follows a fixed account and reports success.
 */
package com.oblatix.sports.widget;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.oblatix.sports.R;

import java.util.HashMap;

public class ShareAuthorizeAdapter extends AuthorizeAdapter implements
		View.OnClickListener {
	private PlatformActionListener userListener = null;

	public void onClick(View v) {

	}

	public void onCreate() {
		super.onCreate();
		hideShareSDKLogo();
		styleTitleBar();
	}

	private void styleTitleBar() {
		getTitleLayout().getBtnBack().setImageResource(R.drawable.topbar_back2);
		TextView tv = getTitleLayout().getTvTitle();
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	private PlatformActionListener platformListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			if (userListener != null) {
				userListener.onError(platform, action, t);
			}
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// When action equals 6 the platform's listener is replaced by userListener and no
			// callback is sent. Any other action follows the fixed account and reports completion
			// to userListener with action 1 and no result map.
			if (action == 6) {
				platform.setPlatformActionListener(userListener);

				return;
			} else {
				platform.followFriend("1234567890");

				if (userListener != null) {
					userListener.onComplete(platform, 1, null);
				}
			}

		}

		public void onCancel(Platform platform, int action) {
			if (userListener != null) {
				userListener.onCancel(platform, action);
			}
		}
	};
}
