/*
 * Shows a web page in a WebView under a title bar with back, close and share buttons. onCreate
 * reads the target URL from the intent, preferring its data URI over the forward_url extra, along
 * with the title and share fields. initViews then configures the WebView and either loads the
 * target directly or POSTs the session id and user name to an auth URL with the target as
 * returnUrl. The WebViewClient catches a few pseudo-URLs for in-app navigation and shows a loading
 * dialog while pages load. That dialog is dismissed through a weak-reference handler half a second
 * after a page finishes. The nested chrome client turns page alerts, confirms and geolocation
 * requests into app dialogs and keeps the title bar text current.
 */
package com.oblatix.sports.app;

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
import com.oblatix.sports.common.ConstDef;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WeakRefHandler;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.social.PersonActivity;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.util.AdLayoutConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HtmlActivity extends RootActivity implements View.OnClickListener {
    private static final String logTag = Logger.tagFor(HtmlActivity.class);

    private View backButton;
    private View closeButton;
    private View shareButton;

    private TextView titleView;
    private View topBar;
    private WebView webView = null;
    private String shareCover;
    private String shareDesc;
    private String shareTitle;
    private String sharedUrl;
    /**
     * The page to open, taken from the intent data or the forward_url extra. It also becomes
     * returnUrl when the auth POST is used.
     */
    private volatile String forwardUrl = null;
    private String pageTitle;
    /**
     * Overwritten in initViews by the need_auth_redir extra, which itself defaults to true.
     */
    private boolean needAuthRedirect = true;
    private volatile String pendingUrl = null;
    private volatile String userName = null;
    private volatile String userSecret = null;
    private volatile String sessionId = null;

    /**
     * Message 100 means dismiss the loading dialog. The handler holds the activity weakly, so a
     * delayed message cannot keep a finished activity alive.
     */
    protected final Handler handler = new DismissHandler(this);

    /**
     * Set once back navigation leaves the activity, so pages starting during teardown no longer
     * open the loading dialog.
     */
    private boolean exiting = false;

    private static class DismissHandler extends WeakRefHandler<HtmlActivity> {
        public DismissHandler(HtmlActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is null once the activity has been collected, and the message is then
            // dropped.
            HtmlActivity parent = getRef();
            if (parent == null)
                return;

            switch (msg.what) {
                case 100:
                    Logger.info(logTag, "dismissLoaderProgressDialog");
                    LoaderProgressDialog.dismissLoader(parent);
                    break;
            }
        }
    }

    private String pendingText = null;

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://app-back/")) {
                onBackPressed();
            } else if (url.startsWith("http://app-homepage/")) {
                Intent homeIntent = new Intent(HtmlActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            } else if (url.startsWith("http://open_user/?")) {
                Uri uri = Uri.parse(url);
                String uid = uri.getQueryParameter("userid");
                Logger.info(logTag, "userId = " + uid);
                Intent personIntent = new Intent(HtmlActivity.this, PersonActivity.class);
                personIntent.putExtra("userid", uid);
                startActivity(personIntent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        // The loader appears only for real pages, not for local file pages, the back pseudo-URL or
        // during exit. A pending dismiss is removed first so that one queued by the previous page
        // cannot close the new loader. The isShowingFor check keeps redirects from stacking
        // several dialogs.
        @Override
        public void onPageStarted(WebView arg0, String url, Bitmap arg2) {
            Logger.info(logTag, "start url = " + url);
            if (!url.startsWith("http://app-back/") && !url.startsWith("file:///") && !exiting) {
                handler.removeMessages(100);
                String loading = getString(R.string.isloading);
                if (!LoaderProgressDialog.isShowingFor(HtmlActivity.this)) {
                    LoaderProgressDialog.showLoader(HtmlActivity.this, loading, true, false, null);
                }
            }
        }

        // Local file pages get a call to autoplay(), wrapped in try so pages without it raise no
        // error. Other pages dismiss the loader 500 ms later, and a redirect that starts a new
        // page in that window cancels the dismiss through removeMessages.
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info(logTag, "finished url = " + url);
            if (url.startsWith("file:///")) {
                view.loadUrl("javascript:try{autoplay();}catch(e){}");
            } else if (!url.startsWith("http://app-back/")) {
                handler.sendEmptyMessageDelayed(100, 500);
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reject pages whose certificate fails validation
            handler.cancel();
        }
    };

    /**
     * Must run after onCreate has read the share fields, title and forwardUrl, because it uses
     * them for the button visibility, the title and the first load.
     */
    private void initViews() {

        final Intent intent = getIntent();

        setContentView(R.layout.webview_h5);

        sharedUrl = intent.getStringExtra("shared_url");
        VideoGoNetSDK videoGoSdk = VideoGoNetSDK.getInstance();

        backButton = findViewById(R.id.image_back);
        closeButton = findViewById(R.id.image_close);
        shareButton = findViewById(R.id.image_share);
        topBar = findViewById(R.id.topbar);
        titleView = (TextView) findViewById(R.id.text_title);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // All four share values are needed to show the share button. INVISIBLE rather than GONE
        // keeps the button's space in the layout.
        if (sharedUrl != null && shareCover != null && shareDesc != null && shareTitle != null)
            shareButton.setVisibility(View.VISIBLE);
        else
            shareButton.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(pageTitle))
            titleView.setText(pageTitle);
        webView = (WebView) findViewById(R.id.webview_club);

        webView.setBackgroundColor(0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // When the network is up, pages always come from the network. When it is down, cached
        // copies are used where they exist.
        if (Util.checkNet(this, false)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true); // 允许地理位置
        webSettings.setDomStorageEnabled(true);
        // When a title came with the intent, the chrome client shows it instead of the page's own
        // titles.
        if (TextUtils.isEmpty(pageTitle))
            webView.setWebChromeClient(new HtmlWebChromeClient(this, titleView));
        else
            webView.setWebChromeClient(new HtmlWebChromeClient(this, titleView, pageTitle));

        webView.setWebViewClient(webViewClient);
        // The guide index page gets the help-screen background color on the top bar, the main
        // layout and the divider.
        if (!TextUtils.isEmpty(forwardUrl) && forwardUrl.equals(MediaCache.guideIndexUrl)) {
            topBar.setBackgroundColor(getResources().getColor(
                    R.color.connect_help_bg));
            findViewById(R.id.main_layout).setBackgroundColor(
                    getResources().getColor(R.color.connect_help_bg));
            findViewById(R.id.divider).setBackgroundColor(
                    getResources().getColor(R.color.connect_help_bg));
        }
        userName = AdLayoutConfig.getInstance().getUserName();
        userSecret = AdLayoutConfig.getInstance().getPassword();
        sessionId = videoGoSdk.getSessionId();
        needAuthRedirect = intent.getBooleanExtra("need_auth_redir", true);
        if (needAuthRedirect && userName != null && forwardUrl != null
                && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userSecret) && !TextUtils.isEmpty(sessionId)) {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("ss=").append(sessionId).append("&un=").append(URLEncoder.encode(userName, "UTF-8")).append("&returnUrl=").append(URLEncoder.encode(forwardUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webView.postUrl(ConstDef.PlatformApiUrl.authUrl, sb.toString().getBytes());
        } else {
            webView.loadUrl(forwardUrl);
        }
    }

    /**
     * Calls the page's stopplay() inside try/catch, so pages without that function are unaffected.
     */
    private void stopPlayback() {
        webView.loadUrl("javascript:try{stopplay();}catch(e){}");
    }

    /**
     * Playback stops first, then the WebView steps back through its history. Only when there is no
     * history does the activity leave, and exiting is set before it does so the loader stays
     * hidden.
     */
    private void handleBack() {
        stopPlayback();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exiting = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Unlike the back key, the back button stops playback only when it finishes the activity, not
     * when it steps back in history.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (webView.canGoBack())
                webView.goBack();
            else {
                stopPlayback();
                finish();
            }
        } else if (v == closeButton) {
            stopPlayback();
            finish();
        } else if (v == shareButton) {
            Util.startShareActivity(this, shareTitle, shareDesc, null, shareCover, sharedUrl, 4, 0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String type = intent.getStringExtra("event_type");

        if (!TextUtils.isEmpty(type)) {
            HiKActionEvent.trackEventWithType(this, "PT_PostMessage",
                    type);
        }

        Uri uri = intent.getData();

        shareTitle = intent.getStringExtra("urlShareTitle");
        shareCover = intent.getStringExtra("urlShareCover");
        shareDesc = intent.getStringExtra("urlShareDesc");

        sharedUrl = intent.getStringExtra("shared_url");

        pageTitle = intent.getStringExtra("title");
        // A URI in the intent data, for example from an opened link, takes precedence over the
        // forward_url extra.
        if (uri == null)
            forwardUrl = intent.getStringExtra("forward_url");
        else
            forwardUrl = uri.toString();
        initViews();
    }

    /**
     * The loader is dismissed and playback stopped before the WebView is emptied and destroyed.
     * After destroy, webView must not be used again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoaderProgressDialog.dismissLoader(HtmlActivity.this);
        stopPlayback();
        webView.loadUrl("");
        webView.destroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayback();
    }

    /**
     * When fixedTitle is non-empty it replaces every title reported by the page.
     */
    public static class HtmlWebChromeClient extends WebChromeClient {

        private TextView titleView;
        private String fixedTitle;
        private Activity activity = null;

        public HtmlWebChromeClient(Activity activity, TextView titleView) {

            this.activity = activity;
            this.titleView = titleView;
        }

        public HtmlWebChromeClient(Activity activity, TextView titleView,
                                   String fixedTitle) {
            this.activity = activity;
            this.titleView = titleView;
            this.fixedTitle = fixedTitle;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // The app dialog answers the callback itself, and the superclass handler is still
            // called afterwards.
            askForLocation(activity, origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Asks the user whether the page at origin may use the location and answers callback with
         * the choice; LiveVideoActivity's pages ask the same way.
         */
        public static void askForLocation(final Activity activity, final String origin,
                                          final GeolocationPermissions.Callback callback) {
            String positiveText = activity.getString(R.string.ok);
            String negativeText = activity.getString(R.string.cancel);
            ConfirmDialog.showConfirmWithDefaults(activity, origin + "\nAllow access to your location?",
                    positiveText, negativeText, false, false, null,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Button id 1 grants access and id 0 denies it. The third argument
                            // false means the choice is not retained for later requests, and any
                            // other id returns with the dialog still open.
                            switch (v.getId()) {
                                case 1:
                                    callback.invoke(origin, true, false);
                                    break;
                                case 0:
                                    callback.invoke(origin, false, false);
                                    break;
                                default:
                                    return;
                            }
                            ConfirmDialog.dismissIfOwner(activity);
                        }

                    });
        }

        /**
         * Returning true tells the WebView that the app handles the alert. The result is confirmed
         * only when the button with id 1 is pressed, which also dismisses the dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            String positiveText = activity.getString(R.string.ok);
            ConfirmDialog.showConfirmWithDefaults(activity, message,
                    positiveText, null, false, false, null,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getId() == 1) {
                                result.confirm();
                                ConfirmDialog.dismissIfOwner(activity);
                            }
                        }

                    });
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url,
                                        String message, JsResult result) {
            // Leaves before-unload prompts to the WebView's default handling.
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            String positiveText = activity.getString(R.string.ok);
            String negativeText = activity.getString(R.string.cancel);
            ConfirmDialog.showConfirmWithDefaults(activity, message,
                    positiveText, negativeText, false, false, null,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Id 1 confirms and id 0 cancels. Any other id returns with the dialog
                            // open and the page still waiting for an answer.
                            switch (v.getId()) {
                                case 1:
                                    result.confirm();
                                    break;
                                case 0:
                                    result.cancel();
                                    break;
                                default:
                                    return;
                            }
                            ConfirmDialog.dismissIfOwner(activity);
                        }

                    });
            return true;
        }

        /**
         * Returning false lets the WebView handle prompt() in its default way.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return false;
        }

        /**
         * A non-empty fixed title wins over the page's own title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(!TextUtils.isEmpty(fixedTitle) ? fixedTitle
                    : title);
        }

    }
}
