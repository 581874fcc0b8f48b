package com.oblatix.sports.widget;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Subclasses override onPageLoading; onPageStarted is final so the pre-API-11 override check
 * always runs.
 */
public class CompatWebViewClient extends WebViewClient {
	
	public void onPageLoading(WebView webView, String url, Bitmap favicon) {
		
	}

	@Override
	public final void onPageStarted(WebView webview, String url, Bitmap favicon) {
		// Below API 11, check shouldOverrideUrlLoading here and stop loading
		// when it handles the URL
		if (Build.VERSION.SDK_INT < 11 && shouldOverrideUrlLoading(webview, url)) {
			webview.stopLoading();
		} else {
			onPageLoading(webview, url, favicon);
		}
	}
}
