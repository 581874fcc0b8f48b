/*
 * Lets the user publish a local video. It resolves the file path from the launching Intent, shows
 * a thumbnail cover, and collects a description, a category and optional coordinates parsed from
 * the file name, then uploads and publishes by one of two paths. When the server's upload status
 * is 1 and cloud file info arrives, the video and then the cover go to an OSS bucket through
 * UploadCallback, and submitVideoInfo publishes. Otherwise a worker thread sends the file in 256
 * KiB slices through VideoGoNetSDK, and submitCoverAndInfo publishes by upload id. Worker threads
 * report back only through mHandler messages or posted runnables, and shared progress fields let a
 * resume continue where a failed attempt stopped.
 */
package com.oblatix.sports.video.upload;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.request.b;
import com.aliyun.mbaas.oss.request.c;
import com.aliyun.mbaas.oss.request.d;
import com.aliyun.mbaas.oss.request.h;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.util.OSSLog;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.oblatix.gallery.common.BitmapUtils;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.app.login.LoginActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.InputLengthFilter;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.MD5;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.social.eventbus.base.PickPublishVideoCoverEvent;
import com.oblatix.sports.social.widget.SelectDialogBase;
import com.oblatix.sports.social.widget.VideoCategoryDialog;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.ImageViewFitW;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.UploadTask;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UpLoadAliCloudFileInfoResp;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.user.UserInfoHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementing UploadTask.ProgressListener lets the activity be passed as the listener argument of
 * uploadVideoSlice, with isCancelled exposing the cancelled flag; the Topbar left button closes
 * the activity.
 */
public class PublishVideoActivity extends RootActivity implements View.OnClickListener, Topbar.TopbarListener, UploadTask.ProgressListener {
    private ConfirmDialog confirmDialog;
    private HashMap<String, String> ezGoInternalSession;
    private Topbar     topbar;
    private Button     publish_btn;
    private EditText   publish_video_des_edit;
    private ImageViewFitW publish_image_cover; 
    private TextView         type_des_txt;
    private Bitmap     bitmap;
    /**
     * Kept in a field so the cancel button in showRetryDialog can close it from the UI thread,
     * which breaks the read loop in uploadChunks.
     */
    private FileInputStream fis = null;//获取文件输入流对象用来读取文件信息
    /**
     * Byte offset of the next slice: it advances per accepted slice, rolls back on a rejected one,
     * and is replaced by the server-reported length when resuming.
     */
    private long      uploadedDataLength            = 0;
    private volatile String     remoteFileName                = "";                      // 远端文件名
    private volatile boolean    coverUploaded                 = false;
    private volatile boolean    published                     = false;
    /**
     * Result of the last slice call; non-null after the final slice means the whole file is on the
     * server, and it is the id used to attach the cover and publish.
     */
    private volatile String     uploadId                      = null;
    private String      title;
    private String      latitude                      = "";
    private String      longitude                     = "";
    private long      typeId                          = -1;
    /**
     * Counts automatic resumes within one submission; reset by a new submission in prepareUpload
     * (type 0) and by handler message 1.
     */
    private volatile int        uploadRetryCount              = 0;
    private static final int    uploadRetryMaxCount           = 3;
    /**
     * Set by uploadChunks while retries remain; uploadInBackground then sends message 4 instead of
     * 1, and startUploadWithCheck consumes it to skip the network checks.
     */
    private volatile boolean    shouldUpload                  = false;                   // 失败后需要续传
    private int         uploadedSliceCount            = 0;
    /**
     * The 2L keeps the product in long arithmetic, since 2 * 1024^3 = 2147483648 would overflow an
     * int; onFileSizeOk accepts only files strictly below it.
     */
    private static final long VIDEO_SIZE_LIMITED  = 2L * 1024 * 1024 * 1024;
    /**
     * 上传视频slice每一片的大小
     */
    private final int uploadSliceSize = 262144;
    /**
     * Assigned when uploadVideoToOss starts the video upload; the cancel button of that dialog
     * calls a() on it.
     */
    private h uploadTask;
    /**
     * Keys and bucket name for the OSS path, fetched only when the upload status is 1; once it is
     * non-null with a non-negative status, fetchUploadInfoAndUpload skips the server query.
     */
    private volatile UpLoadAliCloudFileInfoResp cloudFileInfo; 
    private b ossBucket;
    private String videoPath;
    private String tempPath;
    private TextView         location_content;
    private CheckBox         checkBox_location;
    private LatLng          location;
    private String    typeName;
    private LinearLayout     layout_location;
    private File        uploadFile;
    private int mSourceType;
    /**
     * Set by the OSS dialog's cancel button so the next failure callback is consumed silently
     * instead of showing the failed dialog; startUploadWithCheck clears it.
     */
    private AtomicBoolean cancelFlag = new AtomicBoolean(false);
    private  View edit_info_layout;
    /**
     * Starts at -1 so the first publish always queries the server; a value still negative after
     * the query stops the upload with a toast.
     */
    private int uploadStatus = -1;
    private String            address;
    private View text_set_cover;
    /**
     * Set by the cancel button of the slice progress dialog; it blocks automatic retries and the
     * failure message, and prepareUpload clears it.
     */
    private volatile boolean cancelled = false;
    /**
     * Checked in onResume; when true, a background login runs and then a new submission starts.
     */
    private boolean pendingResume = false;
    /**
     * True after submitVideoInfo failed without a pending cancel, so the OSS dialog's retry button
     * resends only the publish request instead of uploading the files again.
     */
    private boolean retryPending;
    /**
     * Key of the most recently created UploadCallback; every callback and the retry button branch
     * on it by comparing it with cloudFileInfo's video and cover keys.
     */
    private String currentUploadKey;
    /**
     * Captured from uploadFile at each startUploadWithCheck and compared with uploadedDataLength
     * to decide whether slices remain.
     */
    private long     fileSize                      = 0;
    /**
     * Kept so onDestroy can release the instance created in reverseGeocodeLocation.
     */
    private GeoCoder geoCoder = null;
    private ReverseGeoCodeResult.AddressComponent addressComponentInfo = null;

    static {
        // 上传到 OSS 的请求签名由服务端生成
        OSSClient.a(new TokenGenerator() {
            @Override
            public String a(String method, 
                    String md5, String type, String date, 
                    String canonicalizedHeaders, String canonicalizedResource) {
                String signature = null;

                try {
                    signature = VideoGoNetSDK.getInstance().getOssSignature(1, md5, 
                            method,  type,  date, 
                            canonicalizedHeaders, canonicalizedResource);
                    // Logs only whether a signature came back, not its value; when the SDK throws,
                    // the method returns null.
                    Logger.debug("ddd", "sign == " + (signature != null ? "***" : null));
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }

                return signature;
            }
        });
        OSSClient.a("oss-cn-hangzhou.aliyuncs.com");
        OSSClient.a(com.aliyun.mbaas.oss.model.a.PRIVATE);
    }
    /**
     * Created as a field during construction on the main thread, so its messages run there: 1
     * shows the failure dialog, 2 the slice progress dialog, 3 finishes after publishing, and 4
     * resumes with arg1 as the upload type.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                // Message 1 is sent only when no automatic retry is scheduled, so the counter is
                // cleared for the next manual attempt.
                uploadRetryCount = 0;    
                showUploadFailedDialog(msg.arg1);
                    break;
                case 2:
                    showRetryDialog();
                    break;
                case 3:
                    ConfirmDialog.dismissDialog(PublishVideoActivity.this);
                    navigateToMainAfterPublish();
                    break;
                case 4:
                    // uploadInBackground sends arg1 = 1, which makes this a resume rather than a
                    // new submission.
                    startUploadWithCheck(msg.arg1);
                    break;
                default:
                    break;
            }
        };
    };
    
    /**
     * Resolves videoPath from the Intent data, derives tempPath and clears stale temp files. It
     * then either loads the cover and coordinates or, for files at or over the size limit, shows a
     * dialog whose confirm button closes the activity.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();

        String decodePath = Uri.decode(uri.toString());
        // A MediaStore content URI is turned into a filesystem path through its DATA column; the
        // cursor is closed even when reading fails.
        if (decodePath.startsWith("content://media/")) {
            Cursor cursor = this.getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null,
                    null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    videoPath = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (decodePath.startsWith("file:///")) {
            videoPath = decodePath.replace("file://", "");
        }
        
        // 仅用于输出视频高度日志
        readVideoHeight(videoPath);
        mSourceType = 0;
        // tempPath sits in the video's grandparent directory, which is where deleteTempFiles
        // looks: /x/y/v.mp4 gives /x/temp_<millis>.ps.
        tempPath = new File(new File(videoPath).getParentFile().getParent() +"/temp_" + System.currentTimeMillis() + ".ps").getAbsolutePath();
        // This runs right after tempPath is chosen and nothing in this class writes that file, so
        // loadCoverBitmap falls back to the original video unless the file appears meanwhile.
        deleteTempFiles();

        if(onFileSizeOk(videoPath))
        {
            loadCoverBitmap();
            parseTitleAndLocation();
            Logger.debug("PublishVideoActivity", "mFileUriStr==="+videoPath);
            Logger.debug("PublishVideoActivity", "mUploadFile==="+uploadFile);
        }
        else
        {
            confirmDialog = new ConfirmDialog(this, getResources().getString(R.string.video_size_is_more_than_limit),null,getResources().getString(R.string.ok),null,false,false,new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Id 1 is the confirming button, as in the Wi-Fi dialog of
                    // startUploadWithCheck.
                    if (v.getId() == 1) {
                        finish();
                    }

                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Sends the file from uploadedDataLength onward in slices, advancing the offset and reporting
     * progress after each accepted slice. It returns the last upload id, which is non-null only if
     * every remaining slice was accepted. On a null id or an exception it rolls the offset back by
     * the failed slice and, while retries remain and nothing was cancelled, sets shouldUpload so
     * the caller schedules a resume.
     */
    private String uploadChunks(File file) {
        uploadId = null;
        byte[] buffer = new byte[uploadSliceSize];
        int count = 0;
        try {
            try {
                // A stream left from an earlier attempt is closed before a fresh one is opened.
                if (null != fis)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            fis = new FileInputStream(file);
            // Skipping to uploadedDataLength lets a resume continue mid-file: after 524288
            // accepted bytes, the third slice is read next.
            fis.skip(uploadedDataLength);
            count = 0;
            while (-1 != (count = fis.read(buffer, 0, buffer.length))) {
                uploadedDataLength += count;
                // Each slice is copied into an array of exactly count bytes, so a short final read
                // sends no stale buffer bytes.
                byte[] temp = new byte[count];
                System.arraycopy(buffer, 0, temp, 0, count);
                int length = temp.length;
                // The offset passed is the slice's start, uploadedDataLength - count after the
                // advance; for the second slice that is 262144.
                uploadId = VideoGoNetSDK.getInstance().uploadVideoSlice(temp, uploadedDataLength - count, remoteFileName, MD5.fileMd5(file),
                        fileSize, count, PublishVideoActivity.this,ezGoInternalSession);

                if (null != uploadId) {
                    updateProgress();
                } else {
                    // Undoing the advance makes a resume restart at the rejected slice.
                    uploadedDataLength -= count;
                    if (uploadRetryCount < uploadRetryMaxCount && !cancelled) {
                        uploadRetryCount++;
                        shouldUpload = true;
                    }
                    break;
                }
            }
            return uploadId;

        } catch (Exception e) {
            uploadId = null;
            // Rolls back a slice whose upload call threw after the offset advanced; count is 0 if
            // no read completed.
            uploadedDataLength -= count;
            if (uploadRetryCount < uploadRetryMaxCount && !cancelled) {
                uploadRetryCount++;
                shouldUpload = true;
            }
            e.printStackTrace();
            
        } finally {
            try {
                if (null != fis)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return uploadId;

    }

    /**
     * Entry point for a new submission (type 0) and a resume (type 1). It refreshes fileSize and
     * the description, requires a non-empty description, applies the network and Wi-Fi checks to
     * manual attempts, and then goes through the login check.
     */
    private void startUploadWithCheck(final int type) {
        cancelFlag.set(false);
        retryPending = false;
        // uploadFile is assigned in loadCoverBitmap only when a thumbnail was produced.
        fileSize = uploadFile.length();
        readDescription();

        if (title == null || title.isEmpty()) {
            ToastUtil.showToast(this, R.string.title_cannot_empty);
            return;
        }
        // An automatic resume (shouldUpload set) short-circuits past the network and Wi-Fi checks;
        // a manual attempt without a network stops in the else branch.
        if (!shouldUpload && Util.checkNet(this, true)) {
            if (!Util.isWifiConnected(this)) {
                // 非 Wi-Fi 网络下先询问是否继续上传
                ConfirmDialog.showConfirmDialog(this, getResources().getString(R.string.upload_video_with_wifi), getResources().getString(R.string.continu_upload_video),
                        getResources().getString(R.string.cancel), false, false, null, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                case 0:
                                    ConfirmDialog.dismissDialog(PublishVideoActivity.this);
                                    break;
                                case 1:
                                    ConfirmDialog.dismissDialog(PublishVideoActivity.this);
                                    checkLoginAndUpload(type);
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                // Off Wi-Fi, the upload continues only from the dialog's confirm button (id 1).
                return;
            }
        } else {
            // Consuming the flag here means one failure triggers at most one resume.
            if (shouldUpload) {
                shouldUpload = false;
            } else {
                return;
            }
        }
        checkLoginAndUpload(type);
    }

    /**
     * Runs on a new thread. Type 0 starts a new submission with a fresh remote name and cleared
     * publish state, while other types keep them so the server can report how much of
     * remoteFileName already arrived. An internal session is required before uploadInBackground
     * runs.
     */
    private void prepareUpload(final File file , final int type) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (type == 0) {// 仅第一次提交才需要生成新的信息  剩下执行的是续传
                    // For example clip.mp4 at time T becomes clip.mp4_T.mp4.
                    remoteFileName = file.getName() + '_' + System.currentTimeMillis() + ".mp4";
                    published = false;
                    coverUploaded = false;
                    uploadRetryCount = 0;
                   }
                
                // Reset for every attempt; uploadInBackground replaces it with the server's count
                // when resuming.
                uploadedDataLength = 0l;
                cancelled = false;
                // Message 2 shows the slice progress dialog with its retry and cancel buttons.
                mHandler.sendEmptyMessage(2);
                try {
                    ezGoInternalSession = VideoGoNetSDK.getInstance().getInternalSession(80);
                    VideoGoNetSDK.getInstance().getUploadStatus().intValue();
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }if (ezGoInternalSession != null && ezGoInternalSession.size() > 0) {

                    uploadInBackground(file , type);
                } else {
                    // handle error
                    uploadRetryCount = 0;
                    ToastUtil.showToast(PublishVideoActivity.this, R.string.get_publish_cloud_fail);
                }
            }

        }).start();

    }

    /**
     * Opens the file with LibVideoEditor, where a handle of 0 means it could not be opened, and
     * returns the height as text, "0" on failure.
     */
    private String readVideoHeight(String inFilePath) {
       int height = 0;
       int videoReader = LibVideoEditor.openInputFile(inFilePath, 0);
      if (videoReader != 0) {
          height = LibVideoEditor.getVideoHeight(videoReader);
          LibVideoEditor.closeInputFile(videoReader);
      }
      Logger.debug("PublishVideoActivity", "height == "
              + String.valueOf(height));
      return String.valueOf(height);

     }

    /**
     * When logged out, tries a background login first; if the user is still logged out, opens
     * LoginActivity with request code 100, otherwise continues with the same type.
     */
    private void checkLoginAndUpload(final int type) {
        if (!Util.isLoggedIn()) {// 用户未登录
            Util.loginInBackground(PublishVideoActivity.this, mHandler, new Util.Callback2() {

                @Override
                public void call() {
                    if (!Util.isLoggedIn()) {
                            Intent loginIntent = new Intent(PublishVideoActivity.this, LoginActivity.class);
                            startActivityForResult(loginIntent, 100);
                    } else {
                        fetchUploadInfoAndUpload(uploadFile, type);
                    }
                }

            });
        } else {
            fetchUploadInfoAndUpload(uploadFile, type);
        }
    }

    /**
     * Queries the upload status and, only for status 1, the cloud file info, on a background task
     * behind a loading dialog. Back on the main thread it builds ossBucket from the bucket name
     * and lets uploadFileOrCover pick the path. With a non-negative status and the info already
     * cached, the query is skipped.
     */
    private void fetchUploadInfoAndUpload(final File   file, final int type) {
        AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void,Void,Void>() {
            @Override
               protected void onPreExecute() {
                LoaderProgressDialog.showLoader(PublishVideoActivity.this, DomorApplication.getInstance().getString(R.string.isloading), false, false, null); 
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    uploadStatus = VideoGoNetSDK.getInstance().getUploadStatus();
                    // Only status 1 selects the OSS path; other non-negative values lead to slice
                    // upload.
                    if(uploadStatus==1)
                     cloudFileInfo = VideoGoNetSDK.getInstance().getAliCloudFileInfo(uploadStatus);
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }
                
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                LoaderProgressDialog.dismissLoader(PublishVideoActivity.this);
                // A failed query leaves uploadStatus at its previous value, -1 the first time, so
                // the upload stops here.
                if(uploadStatus<0){
                    ToastUtil.showToast(PublishVideoActivity.this, R.string.get_publish_cloud_fail);
                    return;
                }
                if(cloudFileInfo!=null){
                    ossBucket = new b(cloudFileInfo.getBucketName());
                }
                uploadFileOrCover(file, type);
            }
        };
        
        if(uploadStatus>=0&&cloudFileInfo!=null)
            uploadFileOrCover(file, type);
        else
            asyncTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown, for the duration of long uploads.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.publish_video);
        OSSClient.a(getApplicationContext());
        OSSLog.a(true);
        // initViews must run first, because initFromIntent's coordinate parsing reads
        // layout_location and checkBox_location.
        initViews();
        initFromIntent();
    }

    @Override
    public void onDestroy() {
        deleteTempFiles();
        if (bitmap != null) {   
            bitmap.recycle();
            bitmap = null;
        }
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        topbar = (Topbar)findViewById(R.id.topbar);
        topbar.setTitle(R.string.publish_video);
        topbar.setOnTopbarClickListener(this);
        topbar.hideRightText();
        publish_image_cover = (ImageViewFitW)findViewById(R.id.publish_image_cover);
        edit_info_layout = findViewById(R.id.edit_info_layout);
        publish_btn = (Button)findViewById(R.id.publish_btn);
        type_des_txt = (TextView)findViewById(R.id.type_des);
        layout_location = (LinearLayout)findViewById(R.id.location_layout);
        location_content = (TextView) findViewById(R.id.location_content);
        checkBox_location = (CheckBox) findViewById(R.id.checkBox_location);
        publish_video_des_edit = (EditText)findViewById(R.id.publish_video_des);
        type_des_txt.setOnClickListener(this);
        publish_image_cover.setOnClickListener(this);
        publish_btn.setOnClickListener(this);
        publish_video_des_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.info("TAG",publish_video_des_edit.getText().toString());
                title = publish_video_des_edit.getText().toString().trim();
                // Publishing is enabled only with both a non-empty description and a chosen
                // category; showTypeDialog applies the same rule on selection.
                publish_btn.setEnabled(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(type_des_txt.getText().toString().trim()));
            }
        });
        publish_video_des_edit.setFilters(new InputFilter[] {new InputLengthFilter(this, null, 2000, 0, R.string.publish_video_summary_length_limit) });
        text_set_cover = findViewById(R.id.text_set_cover);
        // The set-cover hint is hidden on API 21, where tapping the cover does nothing in onClick.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            text_set_cover.setVisibility(View.VISIBLE);
        }
        else{
            text_set_cover.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on prepareUpload's thread. On a resume it asks the server how many bytes of
     * remoteFileName it holds, uploads what remains, then uploads the cover and publishes. An
     * unpublished, uncancelled attempt always ends with message 4 (resume as type 1) if
     * shouldUpload was set, else message 1 (failure dialog); a cancelled one ends silently.
     */
    private void uploadInBackground(final File file, final int type) {
        try {
            Logger.debug("PublishVideoActivity", "file.getName()==="+remoteFileName);
            Logger.debug("PublishVideoActivity", "sessionId==="+(VideoGoNetSDK.getInstance().getSessionId() != null ? "***" : null));
            Logger.debug("PublishVideoActivity", "MD5.calculateMD5(file)==="+MD5.fileMd5(file));
            if(type!=0){
                // A null answer restarts from byte 0; an answer of "524288" skips the first two
                // slices.
                String uploadedLength = VideoGoNetSDK.getInstance().getUploadedLength(remoteFileName, ezGoInternalSession);
                if(uploadedLength!=null){
                    uploadedDataLength = Long.valueOf(uploadedLength);
                }else{
                    uploadedDataLength = 0;
                }
            }
            // When the server already holds every byte, slicing is skipped and only the cover and
            // the publish request remain.
            if(uploadedDataLength!=fileSize){
                uploadId = null;
                published = false;
                uploadId = uploadChunks(file);
            }
            
            if (uploadId != null) {
                published = submitCoverAndInfo(uploadId);
                if (published) {
                    mHandler.sendEmptyMessage(3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            
        }finally{
            if(!published){
                if(!cancelled&&shouldUpload){// 需要续传
                    Message msg = new Message();
                    msg.what = 4;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }else if(!cancelled){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Starts the OSS upload of uploadFile as video/mp4 under the given key and shows a progress
     * dialog. Its cancel button sets cancelFlag before calling a() on uploadTask, and its retry
     * button repeats the step that currentUploadKey and retryPending point to.
     */
    private void uploadVideoToOss(String url) {
        d upload = new d(ossBucket, url);
        upload.a(uploadFile.getAbsolutePath(), "video/mp4");
        upload.b();
        ConfirmDialog.showUploadProgressDialog(this, false, false, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch ((Integer) v.getTag()) {
                case 1: //cancel
                    ConfirmDialog.dismissDialog(PublishVideoActivity.this);
                    cancelFlag.set(true);
                    uploadTask.a();
                    break;
                case 2: //retry
                    // A failed video is uploaded again; a failed cover is uploaded again unless
                    // only the publish request failed; once the files are done, retryPending
                    // resends just the publish request.
                    if(currentUploadKey == cloudFileInfo.getVideoKey()){
                        uploadVideoToOss(currentUploadKey);
                    }else if(currentUploadKey == cloudFileInfo.getCoverKey()&&!retryPending){
                        uploadCover(currentUploadKey);
                    }else{
                        if(retryPending){
                            submitVideoInfo(cloudFileInfo.getVideoKey());
                        }
                    }
                    break;
                default:
                    break;
                }
                
            }
        });
        // Creating the callback also sets currentUploadKey to the video key.
        uploadTask = upload.a(new UploadCallback(url));
    }
    
    /**
     * Uploads the current bitmap as JPEG under the cover key; the new callback switches
     * currentUploadKey to that key.
     */
    private void uploadCover(String url){
        c uploader = new c(ossBucket, url);
        uploader.a(Util.bitmapToJpegBytes(bitmap,false), "image/jpg");
        uploader.b();
        uploader.b(new UploadCallback(url));
    }
    /**
     * Dispatches on which cloud key the url matches; any other url starts nothing.
     */
    private void uploadByUrl(String url){
        if(url == cloudFileInfo.getVideoKey()){
            uploadVideoToOss(url);
        }else if(url == cloudFileInfo.getCoverKey()){
            uploadCover(url);
        }
    }
    /**
     * Chains the OSS steps: a video success starts the cover upload, and a cover success sends the
     * publish request. Each of the three callbacks posts to mHandler, so dialogs and the next step
     * run on the main thread.
     */
    class UploadCallback extends SaveCallback{
        
        /**
         * Constructing a callback switches the shared currentUploadKey, so the handlers act on the
         * latest step rather than on their own key argument.
         */
        public UploadCallback(String key) {
            
            currentUploadKey = key;
        }

        @Override
        public void a(String key, final int currentSize, final int totalSize) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if(currentUploadKey == cloudFileInfo.getVideoKey()){
                        ConfirmDialog.updateUploadProgress(PublishVideoActivity.this, currentSize, totalSize, false);
                    }else if(currentUploadKey == cloudFileInfo.getCoverKey()){
                        // Cover progress is shown as a fixed 99 of 100, because only the publish
                        // request follows it.
                        ConfirmDialog.updateUploadProgress(PublishVideoActivity.this, 99L, 100L, false);
                    }
                }
            });
        }
        
        @Override
        public void a(String key) {
            Logger.debug("PublishVideoActivity", "onSuccess=="+key);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if(currentUploadKey == cloudFileInfo.getVideoKey()){
                        uploadCover(cloudFileInfo.getCoverKey());
                    }else if(currentUploadKey == cloudFileInfo.getCoverKey()){
                        submitVideoInfo(cloudFileInfo.getVideoKey());
                    }
                }
            });
        }

        @Override
        public void a(String key, com.aliyun.mbaas.oss.model.c e) {
            e.printStackTrace();
            // compareAndSet consumes a pending cancel: after a user cancel, one failure is
            // swallowed and the flag is clear again; otherwise the failure dialog with its retry
            // button appears.
            if(!cancelFlag.compareAndSet(true, false)){
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ConfirmDialog.showUploadFailed(PublishVideoActivity.this);
                    }

                });
            }
        }

    }

    /**
     * On a new thread, sends the publish request for the OSS video key with the description,
     * category, source type and coordinates. Success sends message 3; failure marks retryPending
     * and shows the failure dialog unless a cancel is pending.
     */
    private void submitVideoInfo( final String urlPath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean uploadResult;
                retryPending = false;
                try {
                    // Coordinates go out only when the location row is shown and its box is
                    // ticked; otherwise empty strings are sent, which also clears the stored
                    // fields.
                    if (layout_location.getVisibility() == View.VISIBLE) {
                        longitude = (checkBox_location.isChecked())? longitude : "";
                        latitude = (checkBox_location.isChecked()) ? latitude : "";
                    } else {
                        longitude = "";
                        latitude = "";
                    }
                    uploadResult = VideoGoNetSDK.getInstance().publishVideo(urlPath, "", title, "", 0, longitude, latitude, mSourceType,
                            typeId);
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                    uploadResult = false;
                }
                if (uploadResult) {
                    retryPending = false;
                    mHandler.sendEmptyMessage(3);
                } else {
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                           if(!cancelFlag.compareAndSet(true, false)){
                               retryPending = true;
                                ConfirmDialog.showUploadFailed(PublishVideoActivity.this);
                            }
                        }
                    });
                }
            }
           
        }).start();
    }
    
    /**
     * Deletes temp_*.ps and temp_*.mp4 files in the video's grandparent directory, the same place
     * tempPath points into; it runs on start, after publishing, on back press and on destroy.
     */
    private void deleteTempFiles() {
        File dir = new File(new File(this.videoPath).getParentFile().getParent());
        if (dir.isDirectory()) {
            File[] tempFiles = dir.listFiles();

            if (tempFiles.length > 0) {
                for (File file : tempFiles) {
                    String fileName = file.getName();
                    if (fileName.startsWith("temp_") && (fileName.endsWith(".ps") || fileName.endsWith(".mp4"))) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when every byte is on the server and an upload id exists. The cover JPEG is
     * uploaded once per submission, since coverUploaded survives resumes, and then the video is
     * published by upload id. A missing condition or SDK failure returns false, which
     * uploadInBackground turns into a resume or a failure message.
     */
    private boolean submitCoverAndInfo(String uploadId) {
        if (uploadedDataLength == fileSize && null != uploadId) {
            try {
                if (!coverUploaded) {
                    byte[] tempBuffer = Util.bitmapToJpegBytes(this.bitmap,false);
                    coverUploaded = VideoGoNetSDK.getInstance().uploadCover(uploadId, tempBuffer, ezGoInternalSession);
                }
                if (coverUploaded) {
                    // Same coordinate rule as submitVideoInfo: sent only with the row visible and
                    // the box ticked.
                    if (layout_location.getVisibility() == View.VISIBLE) {
                        longitude = (checkBox_location.isChecked())? longitude : "";
                        latitude = (checkBox_location.isChecked()) ? latitude : "";
                    } else {
                        longitude = "";
                        latitude = "";
                    }
                    return VideoGoNetSDK.getInstance().publishVideo(uploadId, "", title, "", 0, longitude, latitude, mSourceType, typeId);
                }
            } catch (VideoGoNetSDKException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds a thumbnail on the thread pool behind a loading dialog; only when that succeeds does
     * the edit form become visible and uploadFile get set.
     */
    private void loadCoverBitmap() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                LoaderProgressDialog.showLoader(PublishVideoActivity.this, DomorApplication.getInstance().getString(R.string.isloading), false, false, null);
            }

            @Override
            protected Void doInBackground(Void... params) {
                bitmap = BitmapUtils.createVideoThumbnail(videoPath, 1);
                if(bitmap!=null){
                    Logger.debug("PublishVideoActivity", bitmap.getWidth()+ "     "+ bitmap.getHeight());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                LoaderProgressDialog.dismissLoader(PublishVideoActivity.this);
                if (bitmap != null) {
                    publish_image_cover.setImageBitmap(bitmap);
                    edit_info_layout.setVisibility(View.VISIBLE);

                    // tempPath is preferred; the original video is used when that file does not
                    // exist.
                    uploadFile = new File(tempPath);
                    if (!uploadFile.exists()) {
                        mSourceType = 0;
                        uploadFile = new File(videoPath);
                    }
                }
            }

        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rejects an empty path; a readable regular file passes only when smaller than 2 GiB; a
     * non-empty path that cannot be read as a file still passes.
     */
    private boolean onFileSizeOk(String videoPath) {

        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);

            if (videoFile.canRead() && videoFile.exists() && videoFile.isFile()) {
                long fileSize = videoFile.length();
                Logger.debug("haha", "   =" + VIDEO_SIZE_LIMITED);
                return fileSize < VIDEO_SIZE_LIMITED ;
            }

            return true;
        }

        return false;
    }

    private void showUploadFailedDialog(int type) {
        ConfirmDialog.showUploadFailed(this);
    }

    /**
     * Progress dialog for slice uploads. Retry resumes with type 1. Cancel sets cancelled and
     * closes fis, so the next read in uploadChunks throws, no retry is scheduled and
     * uploadInBackground sends no message.
     */
    private void showRetryDialog() {
        ConfirmDialog.showUploadProgressDialog(PublishVideoActivity.this, false, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch ((Integer) v.getTag()) {
                case 2: // retry
                    startUploadWithCheck(1);
                    break;
                case 1: // cancel
                    ConfirmDialog.dismissDialog(PublishVideoActivity.this);
                    cancelled = true;
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    /**
     * Loads the categories in the background and shows a chooser only for a non-empty list; a
     * selection stores the id and name and re-evaluates the publish button.
     */
    private void showTypeDialog() {
        lifecycleHelper.executeWithMessage(true, R.string.loading, new ActivityTaskExecutor.TaskCallback() {

            @Override
            public Object runInBackground() throws VideoGoNetSDKException {
                return OnlineVideoMgr.getVideoCategories();
            }

            @Override
            public void onError(int errorCode) {
                
            }

            @Override
            public void onSuccess(final Object data) {
                if (data == null) {
                    return;
                }
                List types = (List) data;
                if(types.size()>0){
                    new VideoCategoryDialog(PublishVideoActivity.this, R.string.video_type, types,typeId, new SelectDialogBase.OnSelectListener() {
                        @Override
                        public void onSelect(long id, String itemName) {
                            typeName = itemName;
                            typeId = id;
                            type_des_txt.setText(typeName);
                            title = publish_video_des_edit.getText().toString().trim();
                            boolean hasTypeAndTitle = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(itemName);
                            publish_btn.setEnabled(hasTypeAndTitle);
                        }
                    }).show();
                }
            }

            @Override
            public void onStart() {
                
            }

        });
    }

    // 文件名末尾两段为拍摄时的纬度和经度
    private void parseTitleAndLocation() {
        // Splits the path without its extension on underscores; with more than three parts, the
        // last two become latitude and longitude, so /s/v_a_b_30.5_114.3.mp4 gives 30.5 and 114.3.
        int index = videoPath.lastIndexOf(".");
        String pathWithoutExtension = videoPath.substring(0,index);
        try {
            String [] parts = pathWithoutExtension.split("_");
            if(parts.length>3){
                latitude = parts[parts.length-2];
                longitude = parts[parts.length-1];
                if (!TextUtils.isEmpty(latitude) || !TextUtils.isEmpty(longitude)) {
                    // These parses only validate; a non-number throws, and the catch clears both
                    // values.
                    Double.valueOf(latitude);
                    Double.valueOf(longitude);
                }
            }
        } catch (Exception e) {
            latitude = "";
            longitude = "";
            e.printStackTrace();
        }
        // A position of 0.0, 0.0 is treated as having no location.
        if("0.0".equals(latitude) && "0.0".equals(longitude)){
            latitude = "";
            longitude = "";
        }
        // Without coordinates the location row is hidden, so publishing later sends empty
        // coordinates; with them the box is ticked and an address lookup starts.
        if(TextUtils.isEmpty(latitude) && TextUtils.isEmpty(longitude)){
            if(layout_location.getVisibility() == View.VISIBLE){
                layout_location.setVisibility(View.GONE);
            }
        }else{
            checkBox_location.setChecked(true);
            reverseGeocodeLocation();
        }
        Logger.debug("PublishVideoActivity", "mTitle =  " + title + "\r\nmVideoDes =  " + title + "\r\nlatitude =  " + latitude + "\r\nlongitude =  " + longitude);
    }
    
    private void readDescription() {
        title = publish_video_des_edit.getText().toString().trim();
    }
    
    /**
     * Handles message 3: removes temp files, increments the cached user's record count, completes
     * and closes the progress dialog, then opens MainActivity with bottom_type 4, clearing
     * activities above it if it is already in the task, and finishes.
     */
    private void navigateToMainAfterPublish() {
        deleteTempFiles();
        UserInformation userInfo = UserInfoHolder.getInstance().getUserInfo();
        if (userInfo != null) {
            userInfo.countRecords++;
        }
        ConfirmDialog.updateUploadProgress(PublishVideoActivity.this, 0L, 0L, true);
        ConfirmDialog.dismissDialog(PublishVideoActivity.this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("bottom_type", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Exposes the flag set by the slice dialog's cancel button through the SDK listener interface.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Picks the OSS path, starting with the video key, only for status 1 with cloud info present;
     * any other case takes the slice path through prepareUpload.
     */
    private void uploadFileOrCover(File file, int type) {
        if (uploadStatus == 1 && cloudFileInfo != null) {
            uploadByUrl(cloudFileInfo.getVideoKey());
        } else {
            prepareUpload(file, type);
        }
    }
    /**
     * Called on the upload thread after each accepted slice; posts the byte counts to the dialog
     * on the main thread.
     */
    public void updateProgress() {
        Logger.debug("PublishVideoActivity", String.valueOf(uploadedDataLength)+"    "+String.valueOf(fileSize));
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                ConfirmDialog.updateUploadProgress(PublishVideoActivity.this, uploadedDataLength, fileSize, false);
            }
        });
    }
    @Override
    public void onRightClick() {

    }

    @Override
    public void onLeftClick() {
        finish();
    }
    @Override
    public void onBackPressed() {
        deleteTempFiles();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Publishing here always starts a new submission (type 0).
        if (v == publish_btn ) {
            startUploadWithCheck(0);
        } else if (v == publish_image_cover) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            }
            else {
                // Off API 21, tapping the cover opens PickVideoCoverActivity with the same video
                // URI under request code 101.
                Intent intent = new Intent(PublishVideoActivity.this, PickVideoCoverActivity.class);
                intent.setData(getIntent().getData());
                startActivityForResult(intent, 101);
            }
        } else if (v == type_des_txt) {
            showTypeDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies bitmap, which onEvent may have replaced while another activity was in front,
        // unless it was recycled.
        if(bitmap!=null&&!bitmap.isRecycled()){
            publish_image_cover.setImageBitmap(bitmap);
        }
        if(pendingResume){
            pendingResume = false;
            Util.loginInBackground(PublishVideoActivity.this, mHandler, new Util.Callback2() {

                @Override
                public void call() {
                    startUploadWithCheck(0);
                }

            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onEvent(PickPublishVideoCoverEvent event) {
        // The new bitmap becomes the cover for display and for both cover upload paths.
        bitmap = event.cover;
    }

    /**
     * Looks up the address of the parsed coordinates. On success it stores the address and shows
     * province, city and district in the location row, posted through mHandler; a null or failed
     * result leaves the text unchanged. The GeoCoder is kept in a field so onDestroy can release
     * it.
     */
    private void reverseGeocodeLocation() {

        geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeocodeResult) {

                if (reverseGeocodeResult == null || reverseGeocodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                address = reverseGeocodeResult.getAddress();
                addressComponentInfo = reverseGeocodeResult.getAddressDetail();
                Logger.debug("PublishVideoActivity", addressComponentInfo.province);
                Logger.debug("PublishVideoActivity", addressComponentInfo.city);
                Logger.debug("PublishVideoActivity", addressComponentInfo.district);
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        location_content.setText(addressComponentInfo.province + " "+addressComponentInfo.city + " "+addressComponentInfo.district );
                    }
                });
            }
            
            
            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }
        };

        geoCoder.setOnGetGeoCodeResultListener(listener);
        // latitude and longitude were already validated as numbers in parseTitleAndLocation before
        // this call.
        location = new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
        
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }
}
