package com.oblatix.sports.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.HtmlActivity;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.WeakRefHandler;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.social.PersonActivity;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.videogo.restful.VideoGoNetSDK;

import java.util.Locale;

/**
 * Description: 连接相机帮助页<br>
 */
public class ConnectHelpHtmlActivity extends HtmlActivity implements View.OnClickListener {
	private static final String TAG = Logger.tagFor(ConnectHelpHtmlActivity.class);
	private WebView webView = null;
	private volatile String forwardUrl = null;
	private String sharedUrl;
	/**
	 * Holds the activity through WeakRefHandler; a message with what 100 dismisses the loader, and
	 * onPageStarted clears queued ones before showing a new loader.
	 */
	protected final Handler loaderHandler = new ConnectHelpHandler(this);

	/**
	 * Set once goBackOrExit lets the activity close, so onPageStarted shows no loader for loads
	 * that begin during exit.
	 */
	private boolean exiting = false;
	private String pendingUrl = null;

	private TextView titleView;
	private View backButton; // 返回按钮
	private View closeButton; // 关闭按钮
	private View topbarView;


	/**
	 * If getRef returns null because the activity is no longer available, the message is dropped
	 * without action.
	 */
	private static class ConnectHelpHandler extends WeakRefHandler<ConnectHelpHtmlActivity> {
		public ConnectHelpHandler(ConnectHelpHtmlActivity ref) {
			super(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			final ConnectHelpHtmlActivity pf = getRef();
			if (pf == null) {
				return;
			}

			switch (msg.what) {
			case 100:
				Logger.info(TAG, "dismissLoaderProgressDialog");
				LoaderProgressDialog.dismissLoader(pf);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Must run after onCreate has set forwardUrl, because its last step loads that URL; it also
	 * reads shared_url, wires the back and close buttons and paints the top bar, layout and
	 * divider in the help background colour.
	 */
	private void initViews() {

		Intent intent = getIntent();

		setContentView(R.layout.webview_h5);
		sharedUrl = intent.getStringExtra("shared_url");
		VideoGoNetSDK.getInstance();

		backButton = findViewById(R.id.image_back);
		closeButton = findViewById(R.id.image_close);
		topbarView = findViewById(R.id.topbar);
		titleView = (TextView) findViewById(R.id.text_title);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview_club);
		
		// 透明背景
		webView.setBackgroundColor(0);

		topbarView.setBackgroundColor(getResources().getColor(R.color.connect_help_bg));
		findViewById(R.id.main_layout).setBackgroundColor(getResources().getColor(R.color.connect_help_bg));
		findViewById(R.id.divider).setBackgroundColor(getResources().getColor(R.color.connect_help_bg));
		((TextView) findViewById(R.id.text_title)).setTextColor(getResources().getColor(R.color.white));
		titleView.setText(R.string.help_to_connect_camera);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		// Cached copies are served even when stale; the network is used only when no cached copy
		// exists.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDatabaseEnabled(true);
		// Geolocation data goes to the app-private database directory, though DialogChromeClient
		// denies every permission prompt.
		webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE)
				.getPath());
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new DialogChromeClient(this, titleView));
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(forwardUrl);
	}

	/**
	 * Runs stopplay() inside the page through a javascript: URL; the try/catch keeps pages without
	 * that function from raising a script error.
	 */
	private void stopPlayback() {
		webView.loadUrl("javascript:try{stopplay();}catch(e){}");
	}

	/**
	 * Steps back through WebView history when possible; only at the first page does it mark
	 * exiting and let the base activity close.
	 */
	private void goBackOrExit() {
		stopPlayback();
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exiting = true; // 设置页面状态，不显示Loading
			super.onBackPressed();
		}
	}

	/**
	 * 监听返回键<br>
	 * 如果webView可后退，则后退；否则关闭当前页。
	 */
	@Override
	public void onBackPressed() {
		goBackOrExit();
	}

	/**
	 * The back button falls through to closing only when there is no history; the close button
	 * always stops playback and finishes; clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {

		if (v == backButton) {
			if (webView.canGoBack()) {
				webView.goBack();
				return;
			}
		} else if (v != closeButton) {
			return;
		}

		stopPlayback();

		finish();
	}

    public static class DialogChromeClient extends WebChromeClient {
        /**
         * Host activity, used as the context for ConfirmDialog and for string lookups.
         */
        private Activity activity = null;
        private TextView titleView;

        
        public DialogChromeClient(Activity activity, TextView titleView) {
            this.activity = activity;
            this.titleView = titleView;
        }

        // 不自动授予网页定位
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Denies the origin, and with retain false the answer is not remembered, so the page
            // is asked about again next time.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // Returning true tells the WebView the app owns the alert; the script stays blocked
            // until result.confirm runs, which happens only for a click on a view with id 1.
            String title = activity.getString(R.string.ok);
            ConfirmDialog.showConfirmWithDefaults(activity, message, title, null, false, false, null, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (view.getId() == 1) {
                        result.confirm();
                        ConfirmDialog.dismissIfOwner(activity);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            String okButton = activity.getString(R.string.ok);
            String nagationButton = activity.getString(R.string.cancel);
            // Clicks with id 1 confirm and id 0 cancel before the dialog is dismissed; any other
            // id returns early, leaving the dialog open and the script waiting.
            ConfirmDialog.showConfirmWithDefaults(activity, message, okButton, nagationButton, false, false, null, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (view.getId() == 1) {
                        result.confirm();
                       
                    } else if (view.getId() == 0) {
                        result.cancel();
                       
                    } else {
                        return;
                    }
                    ConfirmDialog.dismissIfOwner(activity);
                }
            });

            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // False lets the WebView fall back to its default prompt handling.
            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// A non-empty event_type extra is recorded as a PT_PostMessage tracking event before the
		// URL is chosen.
		final String eventType = intent.getStringExtra("event_type");
		if (!TextUtils.isEmpty(eventType)) {
			HiKActionEvent.trackEventWithType(this, "PT_PostMessage", eventType);
		}
		Uri data = intent.getData();

		// Only the exact guide index URL gets extra parameters: with a French default locale it
		// gains languageCode=fr and os=android, joined with ? or & as the existing query requires.
		if (data != null && MediaCache.guideIndexUrl.equals(data.toString())) {
			Uri.Builder b = data.buildUpon();
			data = b.appendQueryParameter("languageCode", Locale.getDefault().getLanguage())
					.appendQueryParameter("os", "android").build();
			Logger.info("haha", data.toString());
		}
		// 无data时使用forward_url
		forwardUrl = data == null ? intent.getStringExtra("forward_url") : data.toString();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// stopPlayback must come before destroy because it still loads a script into the WebView;
		// the empty load then replaces the current page before the view is destroyed.
		super.onDestroy();
		LoaderProgressDialog.dismissLoader(this);
		stopPlayback();
		webView.loadUrl("");
		webView.destroy();
	}
	
	@Override
	protected void onStop() {
		// Halts page playback whenever the activity stops being visible, for example when another
		// activity covers it.
		super.onStop();
		
		stopPlayback();
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skips the loader for the app-back URL, local file pages and any load during exit;
			// otherwise it removes pending dismiss messages so an earlier queued one cannot hide
			// the new loader, and shows the loader only if none is showing for this activity.
			Logger.info(TAG, "start url = " + url);

			if (url.startsWith("http://app-back/") || url.startsWith("file:///") || exiting) {
				// pass
			} else {
				loaderHandler.removeMessages(100);
				String loadingText = getString(R.string.isloading);
				if (!LoaderProgressDialog.isShowingFor(ConnectHelpHtmlActivity.this)) {
					LoaderProgressDialog.showLoader(ConnectHelpHtmlActivity.this, loadingText, true, false, null);
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling makes the WebView abandon any load whose certificate fails, without
			// asking the user.
			handler.cancel(); // Reject pages with invalid SSL certificates
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("http://app-back/")) {
				// Uses the same back logic as the hardware key, so page history is walked before
				// the activity closes.
				onBackPressed();
			} 
			else if(url.startsWith("http://app-homepage/")){
				// CLEAR_TOP brings back an existing MainActivity in the task and closes the
				// activities above it, this one included.
				Intent intent = new Intent(ConnectHelpHtmlActivity.this, MainActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			
			else if (url.startsWith("http://open_user/?")) {
				
				// getQueryParameter returns null when userid is absent, and that null is passed on
				// as the extra.
				String userId  = Uri.parse(url).getQueryParameter("userid");
				Logger.info(TAG, "userId = " + userId);
				
				Intent intent = new Intent(ConnectHelpHtmlActivity.this, PersonActivity.class);
				intent.putExtra("userid", userId);
				
				startActivity(intent);
				return true;
			}
			else {
				view.loadUrl(url);
			}

			return true;
		}
	};

}
