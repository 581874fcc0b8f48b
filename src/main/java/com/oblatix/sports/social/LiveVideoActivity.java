/*
 * Hosts a WebView for a live video page whose URL comes from the intent data. When allowed and all
 * login values exist, it first posts the session id, user name and return URL to the platform auth
 * endpoint. Links under the "app-openwebview" prefix open a nested instance carrying share
 * metadata, and other links load in place. JavaScript alerts and confirms go to ConfirmDialog, and
 * page titles go to the top bar. Pull-to-refresh reloads the page, and a weak-reference handler
 * hides the spinner shortly after a page finishes. Stopping or destroying the activity asks the
 * page to stop playback, and a top-level instance also clears cookies on destroy.
 */
package com.oblatix.sports.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblatix.sports.R;
import com.oblatix.sports.app.HtmlActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.ConstDef;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WeakRefHandler;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.util.AdLayoutConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * As top bar listener, the left button closes the page and the right button shares it.
 */
public class LiveVideoActivity extends RootActivity implements Topbar.TopbarListener{
    private Topbar topbar;

    private SwipeRefreshLayout refreshLayout;

    private WebView webView = null;

    /**
     * Set from the intent data in onCreate. It is loaded directly or sent as returnUrl through the
     * auth endpoint.
     */
    private volatile String startUrl = null;

    private volatile String extraUrl = null;

    private volatile String userName = null;

    private volatile String token = null;

    private volatile String sessionId = null;

    //是否需要重定向
    private boolean needAuthRedirect = true;
    
    /**
     * True for instances opened from in-page links. It disables pull-to-refresh, allows the share
     * button and keeps cookies on destroy.
     */
    private boolean isSubWeb = false;

    private String shareTitle;

    private String shareDesc;

    private String shareCover;

	private String sharedUrl;

    private String clickedUrl = null;

    /**
     * Bridges page dialogs, location prompts and titles to native UI.
     */
    private class ChromeClient extends WebChromeClient {

        private Topbar topbar;

        public ChromeClient(Activity activity, Topbar topbar) {
            this.topbar = topbar;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
            HtmlActivity.HtmlWebChromeClient.askForLocation(LiveVideoActivity.this, s, callback);
            super.onGeolocationPermissionsShowPrompt(s, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            String ok = getString(R.string.ok);
            ConfirmDialog.showConfirmWithDefaults(
                    LiveVideoActivity.this,
                    message,
                    ok,
                    null,
                    false,
                    false,
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == 1) {
                                result.confirm();
                                ConfirmDialog.dismissIfOwner(LiveVideoActivity.this);
                            }
                        }
                    }
            );
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		    String ok = getString(R.string.ok);
		    String cancel = getString(R.string.cancel);
            ConfirmDialog.showConfirmWithDefaults(
                    LiveVideoActivity.this,
                    message,
                    ok,
                    cancel,
                    false,
                    false,
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == 1) {
                                result.confirm();
                            } else if (v.getId() == 0) {
                            	result.cancel();
                            } else {
                                return;
                            }
                            ConfirmDialog.dismissIfOwner(LiveVideoActivity.this);
                        }
                    }
            );
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Returning false leaves prompts to the WebView's default handling.
            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            topbar.setTitle(title);
        }

    }

    /**
     * Holds the activity weakly, so a pending delayed message does nothing once the activity is
     * gone. Message 100 stops the refresh spinner.
     */
    private static class UiHandler extends WeakRefHandler<LiveVideoActivity> {
        public UiHandler(LiveVideoActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveVideoActivity self = getRef();
            if (self == null) {
                return;
            }

            switch (msg.what) {
                case 100:
                	if (self.refreshLayout.isRefreshing()) {
						self.refreshLayout.setRefreshing(false);
					}
                    break;
            }
        }
    }

    protected final Handler refreshHandler = new UiHandler(this);

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matching links are read for the url, title, cover, desc and shareurl parameters.
            // They open a new sub-web instance with auth redirect off. Without a url parameter the
            // WebView loads the link itself. Any other link loads in this WebView.
            if (url.startsWith("http://app-openwebview/")) {
                Uri uri = Uri.parse(url);
                clickedUrl = uri.getQueryParameter("url");
                String title = uri.getQueryParameter("title");
                String cover = uri.getQueryParameter("cover");
                String desc = uri.getQueryParameter("desc");
					            String shareUrl = uri.getQueryParameter("shareurl");
				            if (clickedUrl == null) {
                    return false;
                }
					if (shareUrl != null) {
						// Tags the share link with an "s" parameter. Example: "a?id=7" becomes
						// "a?id=7&s=androidsports".
						shareUrl = Uri.parse(shareUrl).buildUpon().appendQueryParameter("s", "androidsports").build().toString();
					}
                Intent intent = new Intent(LiveVideoActivity.this, LiveVideoActivity.class);
                intent.setData(Uri.parse(clickedUrl));
                intent.putExtra(SUB_WEB, true);
                intent.putExtra(NEED_AUTH_REDIR, false);
                intent.putExtra(URL_SHARED, shareUrl);

                intent.putExtra(URL_SHARE_COVER, cover);
                intent.putExtra(URL_SHARE_TITLE, title);
                intent.putExtra(URL_SHARE_DESC, desc);
                startActivity(intent);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
				// Hides the spinner after 500 ms. onPageStarted removes a pending message, so a
				// chain of redirects keeps the spinner up.
				refreshHandler.sendEmptyMessageDelayed(100, 500);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            refreshHandler.removeMessages(100);
			// The spinner shows only when the layout is enabled, which is the case for top-level
			// pages only.
			if (refreshLayout.isEnabled() && !refreshLayout.isRefreshing())
			{
				refreshLayout.setRefreshing(true);
			}

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load, so such a page never displays.
            handler.cancel();
        }
    };

    /**
     * Must run after onCreate sets startUrl and the share fields. The share icon appears only on
     * sub pages that have both a cover and a share URL.
     */
    private void initWebView () {
        Intent intent = getIntent();
        setContentView(R.layout.live_video);

		            sharedUrl = intent.getStringExtra(URL_SHARED);
        
        isSubWeb = intent.getBooleanExtra(SUB_WEB, false);

        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();

        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setOnTopbarClickListener(this);

        if (isSubWeb && !TextUtils.isEmpty(shareCover) && !TextUtils.isEmpty(sharedUrl)) {
            topbar.setRightImage(R.drawable.topbar_share1);
        }

    	refreshLayout=(SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_orange_light, android.R.color.holo_orange_light,
                android.R.color.holo_orange_light);
    	webView = (WebView) findViewById(R.id.webview_layout);
    	refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
                webView.reload();
				
			}
		});
        // A background color of 0 makes the WebView transparent.
        webView.setBackgroundColor(0);

		if (isSubWeb) {
			refreshLayout.setEnabled(false);
		}
		else {
			refreshLayout.setEnabled(true);
		}
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAllowFileAccess(true);
        // Cached content is used when present, even if expired, before the network is tried.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new ChromeClient(LiveVideoActivity.this, topbar));
        webView.setWebViewClient(webViewClient);
        userName = AdLayoutConfig.getInstance().getUserName();
        token = AdLayoutConfig.getInstance().getToken();
        sessionId = sdk.getSessionId();
        needAuthRedirect = intent.getBooleanExtra(NEED_AUTH_REDIR, true);

		            // Posts only when redirect is allowed, startUrl is set, and user name, token
		            // and session id are all non-empty. The token is checked but not sent. The
		            // body has the form "ss=<session>&un=<name>&returnUrl=<url>", with each value
		            // URL-encoded.
		            if (needAuthRedirect && userName != null  && startUrl != null && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(sessionId)) {
            StringBuilder authUrl = new StringBuilder();
            try {
                authUrl.append("ss=")
                    .append(URLEncoder.encode(sessionId, "UTF-8"))
                    .append("&un=")
                    .append(URLEncoder.encode(userName, "UTF-8"))
                    .append("&returnUrl=")
                    .append(URLEncoder.encode(startUrl, "UTF-8"));
            } catch(UnsupportedEncodingException e) {
                // UTF-8 is always supported in Java, so this branch does not run in practice.
                e.printStackTrace();
            }

            // After URL encoding the body is plain ASCII, so the platform default charset yields
            // the same bytes.
            webView.postUrl(ConstDef.PlatformApiUrl.authUrl, authUrl.toString().getBytes());

        } else {
            webView.loadUrl(startUrl);
        }

    }

    private void stopPlayer() {
        // The try/catch keeps pages without a stopplay function from raising a script error.
        webView.loadUrl("javascript:try{stopplay();}catch(e){}");
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        Util.startShareActivity(this, shareTitle, shareDesc, null, shareCover, sharedUrl, 4, 0);
    }

    /**
     * The title and description fall back to string resources, while the cover and share URL have
     * no fallback. The intent must carry data, since startUrl is its string form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        Uri uri = intent.getData();

        shareTitle = intent.getStringExtra(URL_SHARE_TITLE);
        shareDesc = intent.getStringExtra(URL_SHARE_DESC);
        shareCover = intent.getStringExtra(URL_SHARE_COVER);
        sharedUrl = intent.getStringExtra(URL_SHARED);

        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getString(R.string.share_title);
        }
        if (TextUtils.isEmpty(shareDesc)) {
            shareDesc = getString(R.string.share_desc);
        }
        startUrl = uri.toString();

        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the page cleared before destroy. Only a top-level instance wipes
        // session and persistent cookies, which drops any login cookies from the auth post.
        LoaderProgressDialog.dismissLoader(this);
        stopPlayer();
        webView.loadUrl("");
        webView.destroy();
        if(!isSubWeb){
          // CookieSyncManager.createInstance must be called before CookieManager on older Android
          // versions.
          CookieSyncManager.createInstance(getApplicationContext());
          CookieManager.getInstance().removeSessionCookie();
          CookieManager.getInstance().removeAllCookie();
        }
        
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops playback so audio or video does not keep running while the activity is not
        // visible.
        stopPlayer();

    }

    /**
     * Intent extra keys shared between the link handler that launches sub pages and the code that
     * reads them.
     */
    private static final String SUB_WEB = "sub_web";
    private static final String URL_SHARED = "shared_url";
    private static final String URL_SHARE_TITLE = "urlShareTitle";
    private static final String URL_SHARE_DESC = "urlShareDesc";
    private static final String URL_SHARE_COVER = "urlShareCover";
    private static final String NEED_AUTH_REDIR = "need_auth_redir";
}
