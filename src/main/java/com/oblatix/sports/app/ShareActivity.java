/*
 * Hosts the share sheet over an empty frame. onCreate reads the title, description, images, URL,
 * type codes and video id from the launching Intent. It then shows either ShareOptionsDialog or
 * ShareGridDialog, both wired to shareListener. The dialogs call back into that listener, which
 * shares to Sina Weibo through ShareSDK, deletes or reports the video through VideoGoNetSDK in
 * AsyncTasks, or closes. Most exits go through dismissDialogs, which dismisses whichever dialogs
 * are showing and finishes the activity. A successful delete also returns RESULT_OK with the video
 * id to the caller.
 */
package com.oblatix.sports.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.CommentInputDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ReportDialog;
import com.oblatix.sports.widget.ShareGridDialog;
import com.oblatix.sports.widget.ShareOptionsDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.exception.VideoGoNetSDKException;

public class ShareActivity extends RootActivity {

    /**
     * Log tag built from the class, used by the report logging and the frame-click logging.
     */
    private static final String                                     TAG                = Logger
            .tagFor(ShareActivity.class);

    /**
     * Share content copied from Intent extras in onCreate and read later by the listener. Any of
     * the strings is null when its extra is absent.
     */
    private String                                                  shareTitle;
    private String                                                  shareDescription;
    private String                                                  imagePath;
    private String                                                  imageUrl;
    private String                                                  shareUrl;
    /**
     * shareType and operationType default to 2 when their extras are missing. shareType goes to
     * both dialogs and into the Weibo share parameters; operationType goes only to
     * ShareOptionsDialog.
     */
    private int                                                     shareType;
    private int                                                     operationType;

    private static final String stripSizeSuffix(final String url) {
        if (url == null) {
            return null;
        }
        // Each suffix is removed wherever it occurs, not only at the end, and both are removed if
        // both are present.
        return url.replace("@640w_360h_80Q", "").replace("@240w_135h_80Q", "");
    }

    /**
     * References to the dialogs that may be open. dismissDialogs closes each one that is showing
     * and clears its field, so a later call skips it.
     */
    private Dialog                                                  shareDialog        = null;
    private Dialog                                                  confirmDialog      = null;
    private Dialog                                                  weiboDialog        = null;
    /**
     * Identifies the video for delete and report requests, and is echoed back in the result Intent
     * after a successful delete.
     */
    private String                                                  videoId            = null;

    /**
     * True selects ShareOptionsDialog and false selects ShareGridDialog; the default from the
     * Intent is true.
     */
    private boolean                                                 popFromBottom      = true;

    /**
     * A single callback object given to every dialog this activity opens, including the nested
     * comment and report dialogs, so each user choice comes back through these methods.
     */
    private ShareActivity.ShareListener                             shareListener      = new ShareListener() {

                                                                                           @Override
                                                                                           public void onShare(final String platform,
                                                                                                               final String comment) {
                                                                                               // Initialises ShareSDK again with this activity
                                                                                               // before the platform lookup; onCreate does the
                                                                                               // same.
                                                                                               ShareSDK.initSDK(ShareActivity.this);

                                                                                               // Looked up by the platform name passed in; only the
                                                                                               // Sina Weibo branch below uses it.
                                                                                               Platform selectedPlatform = ShareSDK.getPlatform(platform);
                                                                                               final Platform.ShareParams params = new Platform.ShareParams();

                                                                                               // Only Sina Weibo gets parameters and a share call.
                                                                                               // For any other name, the method just closes the
                                                                                               // dialogs and finishes.
                                                                                               if (SinaWeibo.NAME.equals(platform)) {
                                                                                                   String imageUrlSmall = null;
                                                                                                   String imageUrlLarge = null;
                                                                                                   // Because imageUrl was stripped in onCreate, the
                                                                                                   // large variant is that base plus @640w_360h_80Q.
                                                                                                   // When no image URL was given, the variants stay
                                                                                                   // null and no remote image is attached.
                                                                                                   if (ShareActivity.this.imageUrl != null) {
                                                                                                       imageUrlSmall = ShareActivity.this.imageUrl + "@240w_135h_80Q";
                                                                                                       imageUrlLarge = ShareActivity.this.imageUrl + "@640w_360h_80Q";
                                                                                                   }
                                                                                                   // The title and its link are set together, and only
                                                                                                   // when a title exists. A missing share URL falls
                                                                                                   // back to a fixed download page.
                                                                                                   if (!TextUtils.isEmpty(ShareActivity.this.shareTitle)) {
                                                                                                       params.setTitle(ShareActivity.this.shareTitle);
                                                                                                       params.setTitleUrl(ShareActivity.this.shareUrl != null ? ShareActivity.this.shareUrl
                                                                                                               : "http://download.vendor.example/app");
                                                                                                   }
                                                                                                   // The text is the topic string, a space and the
                                                                                                   // comment, followed directly by the share URL when
                                                                                                   // there is one. For example, topic T, comment c and
                                                                                                   // URL u give "T cu". Without a URL, the topic and
                                                                                                   // comment are joined with no space. No text is set
                                                                                                   // for an empty comment.
                                                                                                   if (!TextUtils.isEmpty(comment)) {
                                                                                                       // comment post this weibo.
                                                                                                       String text = ShareActivity.this.shareUrl != null ? new StringBuilder()
                                                                                                               .append(ShareActivity.this
                                                                                                                       .getString(R.string.weibo_topic))
                                                                                                               .append(" ").append(comment)
                                                                                                               .append(ShareActivity.this.shareUrl).toString()
                                                                                                               : new StringBuilder().append(
                                                                                                                       ShareActivity.this.getString(R.string.weibo_topic))
                                                                                                                       .append(comment).toString();
                                                                                                       params.setText(text);
                                                                                                   }
                                                                                                   // A local image path and a remote image URL are both
                                                                                                   // set when both were supplied.
                                                                                                   if (ShareActivity.this.imagePath != null) {
                                                                                                       params.setImagePath(ShareActivity.this.imagePath);
                                                                                                   }
                                                                                                   if (imageUrlLarge != null) {
                                                                                                       params.setImageUrl(imageUrlLarge);
                                                                                                   }
                                                                                                   // Passes the type code from the Intent, which is 2
                                                                                                   // by default.
                                                                                                   params.setShareType(ShareActivity.this.shareType);

                                                                                                   selectedPlatform.share(params);

                                                                                                   // Share results go to
                                                                                                   // ShareOptionsDialog.ShareResultListener, which is
                                                                                                   // given this activity and the uiHandler inherited
                                                                                                   // from RootActivity.
                                                                                                   selectedPlatform
                                                                                                           .setPlatformActionListener(new ShareOptionsDialog.ShareResultListener(
                                                                                                                   ShareActivity.this,
                                                                                                                   ShareActivity.this.uiHandler));
                                                                                               }

                                                                                               // Runs right after the share call for every
                                                                                               // platform, so the activity finishes without waiting
                                                                                               // for the share result.
                                                                                               dismissDialogs();
                                                                                           }

                                                                                           @Override
                                                                                           public void onPlatformSelected(final int operation,
                                                                                                                          final String platform) {
                                                                                               // The chosen platform is recorded for statistics
                                                                                               // first, whichever platform it is.
                                                                                               HiKActionEvent.trackSharePlatform(ShareActivity.this,
                                                                                                       platform);
                                                                                               // Only Sina Weibo opens a further dialog here: a
                                                                                               // CommentInputDialog given the platform name, the
                                                                                               // description and this same listener. The operation
                                                                                               // argument is not used.
                                                                                               if (SinaWeibo.NAME.equals(platform)) {
                                                                                                   ShareActivity.this.weiboDialog = new CommentInputDialog(
                                                                                                           platform, ShareActivity.this,
                                                                                                           ShareActivity.this.shareListener,
                                                                                                           ShareActivity.this.shareDescription);
                                                                                                   ShareActivity.this.weiboDialog.show();
                                                                                               }
                                                                                           }

                                                                                           @Override
                                                                                           public void onDeleteVideo() {
                                                                                               // Deletion runs on an AsyncTask. onPreExecute shows
                                                                                               // a loader with the deleting message, doInBackground
                                                                                               // calls the SDK, and onPostExecute hides the loader
                                                                                               // and acts on the result.
                                                                                               new AsyncTask<Void, Void, Boolean>() {
                                                                                                   @Override
                                                                                                   protected Boolean doInBackground(
                                                                                                                                    final Void... arg0) {
                                                                                                       Boolean ret;
                                                                                                       VideoGoNetSDK sdk = VideoGoNetSDK
                                                                                                               .getInstance();

                                                                                                       // A VideoGoNetSDKException is printed and turned
                                                                                                       // into false, so an SDK error is handled the same
                                                                                                       // way as a refused delete.
                                                                                                       try {
                                                                                                           ret = sdk
                                                                                                                   .deleteVod(ShareActivity.this.videoId);
                                                                                                       } catch (VideoGoNetSDKException e) {
                                                                                                           e.printStackTrace();
                                                                                                           ret = false;
                                                                                                       }
                                                                                                       return ret;
                                                                                                   }

                                                                                                   @Override
                                                                                                   protected void onPostExecute(
                                                                                                                                final Boolean result) {
                                                                                                       LoaderProgressDialog
                                                                                                               .dismissLoader(ShareActivity.this);

                                                                                                       // Only a true result sets RESULT_OK with the video
                                                                                                       // id and closes. On false or null the loader goes
                                                                                                       // away, but the dialogs stay open and the activity
                                                                                                       // keeps running.
                                                                                                       if ((result != null) && result) {
                                                                                                           Intent intent = new Intent();
                                                                                                           intent.putExtra("videoId",
                                                                                                                   ShareActivity.this.videoId);
                                                                                                           ShareActivity.this.setResult(
                                                                                                                   RESULT_OK, intent);
                                                                                                           ShareActivity.this.dismissDialogs();
                                                                                                       }
                                                                                                   }

                                                                                                   @Override
                                                                                                   protected void onPreExecute() {
                                                                                                       String msg = ShareActivity.this
                                                                                                               .getString(R.string.deleting_file);
                                                                                                       LoaderProgressDialog
                                                                                                               .showLoader(ShareActivity.this,
                                                                                                                       msg, false, false,
                                                                                                                       null);
                                                                                                   }
                                                                                               }.execute();
                                                                                           }

                                                                                           @Override
                                                                                           public void onReportSelected() {
                                                                                               // The report dialog opens only when
                                                                                               // Util.startLoginIfNeeded returns true; otherwise
                                                                                               // nothing more happens here.
                                                                                               if (Util.startLoginIfNeeded(ShareActivity.this)) {
                                                                                                   ShareActivity.this.confirmDialog =
                                                                                                           new ReportDialog(ShareActivity.this,
                                                                                                                   ShareActivity.this.shareListener);
                                                                                                   ShareActivity.this.confirmDialog.show();
                                                                                               }
                                                                                           }

                                                                                           @Override
                                                                                           public void onReport(final int id, final String reason) {
                                                                                               // The reason string is only logged; just the id is
                                                                                               // sent with the report request below.
                                                                                               Logger.info(TAG, "id = " + id + ",reason = "
                                                                                                       + reason);
                                                                                               new AsyncTask<Void, Void, Boolean>() {

                                                                                                   @Override
                                                                                                   protected Boolean doInBackground(
                                                                                                                                    final Void... arg0) {
                                                                                                       Boolean result;
                                                                                                       VideoGoNetSDK sdk = VideoGoNetSDK
                                                                                                               .getInstance();
                                                                                                       try {
                                                                                                           // Reports videoId with the chosen id. An SDK
                                                                                                           // exception is printed and becomes false.
                                                                                                           result = sdk.reportVod(
                                                                                                                   ShareActivity.this.videoId, id);
                                                                                                       } catch (VideoGoNetSDKException e) {
                                                                                                           e.printStackTrace();
                                                                                                           result = false;
                                                                                                       }
                                                                                                       return result;
                                                                                                   }

                                                                                                   @Override
                                                                                                   protected void onPostExecute(
                                                                                                                                final Boolean result) {
                                                                                                       LoaderProgressDialog
                                                                                                               .dismissLoader(ShareActivity.this);
                                                                                                       // A null result shows the failure message and
                                                                                                       // returns without closing, which leaves the dialogs
                                                                                                       // open. A true or false result shows success or
                                                                                                       // failure and then closes through dismissDialogs.
                                                                                                       if (result == null) {
                                                                                                           ToastUtil
                                                                                                                   .show(ShareActivity.this,
                                                                                                                           R.string.report_fail);
                                                                                                           return;
                                                                                                       } else {
                                                                                                           int msg = result ? R.string.report_success
                                                                                                                   : R.string.report_fail;
                                                                                                           ToastUtil.show(ShareActivity.this,
                                                                                                                   msg);
                                                                                                       }
                                                                                                       ShareActivity.this.dismissDialogs();
                                                                                                   }

                                                                                                   @Override
                                                                                                   protected void onPreExecute() {
                                                                                                       String msg = ShareActivity.this
                                                                                                               .getString(R.string.waiting);
                                                                                                       LoaderProgressDialog
                                                                                                               .showLoader(ShareActivity.this,
                                                                                                                       msg, false, false,
                                                                                                                       null);
                                                                                                   }
                                                                                               }.execute();
                                                                                           }

                                                                                           @Override
                                                                                           public void onCancel() {
                                                                                               // Cancel and dismissal from a dialog both end the
                                                                                               // activity the same way.
                                                                                               ShareActivity.this.dismissDialogs();
                                                                                           }

                                                                                           @Override
                                                                                           public void onDismissed() {
                                                                                               ShareActivity.this.dismissDialogs();
                                                                                           }
                                                                                       };

    /**
     * Closes each of the three dialogs that is currently showing and clears its field, then
     * finishes the activity even when none was showing.
     */
    private void dismissDialogs() {
        if ((ShareActivity.this.shareDialog != null) && ShareActivity.this.shareDialog.isShowing()) {
            ShareActivity.this.shareDialog.dismiss();
            ShareActivity.this.shareDialog = null;
        }

        if ((ShareActivity.this.confirmDialog != null) && ShareActivity.this.confirmDialog.isShowing()) {
            ShareActivity.this.confirmDialog.dismiss();
            ShareActivity.this.confirmDialog = null;
        }

        if ((ShareActivity.this.weiboDialog != null) && ShareActivity.this.weiboDialog.isShowing()) {
            ShareActivity.this.weiboDialog.dismiss();
            ShareActivity.this.weiboDialog = null;
        }

        ShareActivity.this.finish();
    }

    /**
     * Callbacks the share, comment and report dialogs use to pass user actions back to this
     * activity; shareListener is the implementation used here.
     */
    public interface ShareListener {

        void onReportSelected();

        void onDeleteVideo();

        void onPlatformSelected(int operation, String platform);

        void onShare(String platform, String comment);

        void onCancel();

        void onDismissed();

        void onReport(int id, String reason);
    };

    @Override
    public void onBackPressed() {
        // Back closes the dialogs and finishes the activity in place of the default back handling.
        dismissDialogs();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised before any dialog can trigger a share.
        ShareSDK.initSDK(this);
        Intent intent = getIntent();

        this.setContentView(R.layout.empty_frame);
        // The full-screen empty frame acts as a tap-outside area: a tap on it closes everything
        // and finishes the activity.
        this.findViewById(R.id.empty_frame).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismissDialogs();
                Logger.info(TAG, "ShareActivity finish");
            }
        });
        this.shareTitle = intent.getStringExtra("title");
        this.shareDescription = intent.getStringExtra("description");
        this.imagePath = intent.getStringExtra("imagePath");
        this.imageUrl = intent.getStringExtra("imageUrl");
        // The stored image URL is kept in its suffix-free form; null stays null.
        this.imageUrl = stripSizeSuffix(this.imageUrl);
        this.shareUrl = intent.getStringExtra("url");
        // Missing numeric extras default to 2, and a missing pop_from_bottom defaults to true.
        this.shareType = intent.getIntExtra("type", 2);
        this.operationType = intent.getIntExtra("operationType", 2);
        this.videoId = intent.getStringExtra("videoId");
        this.popFromBottom = intent.getBooleanExtra("pop_from_bottom", true);

        // Only ShareOptionsDialog receives operationType; ShareGridDialog gets the same content
        // and listener without it.
        if (this.popFromBottom) {
            this.shareDialog = new ShareOptionsDialog(this, this.shareTitle, this.shareDescription, this.imagePath, this.imageUrl,
                    this.shareUrl, this.shareType, this.operationType, this.shareListener);
        } else {
            this.shareDialog = new ShareGridDialog(this, this.shareTitle, this.shareDescription, this.imagePath, this.imageUrl, this.shareUrl,
                    this.shareType, this.shareListener);
        }
        // Shown last in onCreate, so every field the listener reads is already set when the dialog
        // appears.
        this.shareDialog.show();
    }

}
