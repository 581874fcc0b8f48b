/*
 * Drives the signed-in user's own profile tab: a pull-to-refresh grid of the user's uploaded
 * videos with a profile header view on top, plus a top bar with a settings button and a message
 * badge. A refresh (onRefresh) rebuilds the list parameters and goes through loadUserInfo, which
 * takes the user from UserInfoHolder or fetches it in the background, then binds the header,
 * fetches message counts and pages videos through PagedListLoader, which calls back into
 * requestData, showList and setNoMore. Background and avatar changes run as a chain of activity
 * results: the 1001 or 1002 result is cropped, the crop result goes to onPickedFile, and the file
 * is uploaded according to userBgDialog.picturePath. EventBus events received between onCreate and
 * onDestroy patch counts and user data in place, often only setting userInfoChanged so that
 * onResume or onVisible rebinds the header later. Finger drags on the grid fade the top bar's
 * black background in and out through scrollOffset.
 */
package com.oblatix.sports.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.app.login.LoginActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.ScreenUtil;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.device.utils.DevicesUpgradeSharePreference;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.data.adapter.VideoGridViewAdapter;
import com.oblatix.sports.social.eventbus.base.DownLoadFirmWareEvent;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.social.eventbus.base.ReLationShipEvent;
import com.oblatix.sports.social.eventbus.base.VideoCommentEvent;
import com.oblatix.sports.social.eventbus.base.VideoPraiseEvent;
import com.oblatix.sports.social.eventbus.base.VideoViewEvent;
import com.oblatix.sports.social.messages.MessagesActivity;
import com.oblatix.sports.social.messages.MessagesCountEvent;
import com.oblatix.sports.social.pullrefresh.base.BaseLazyFragment;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshGridView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.oblatix.sports.social.settings.AppSettings;
import com.oblatix.sports.social.widget.PictureSelectDialog;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.ImageViewFitW;
import com.oblatix.sports.widget.ImageViewFixedRatio;
import com.oblatix.sports.widget.ItemListDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.videogo.user.UserInfoHolder;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.MessageCount;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetMyVideoList;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.apache.commons.net.util.Base64;

/**
 * 我的主界面
 *
 */
public class HomeMyFragment extends BaseLazyFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullrefreshRelativeLayout.OnAutoRefreshingListener,
        PagedListLoader.PageLoadListener {
    private static final String LOG_TAG = Logger.tagFor(HomeMyFragment.class);
    /**
     * This is indexed directly by userInfo.sex. Index 0 has no icon, and genderDrawable returns
     * null for it, so gender must be 0, 1 or 2.
     */
    public static final int[] genderIcons = {
            0,
            R.drawable.woman_01,
            R.drawable.man_01
    };
    private Button loginButton;
    private UserInformation userInfo;
    private ImageViewFixedRatio bgImage;

    private CircleImageView avatarImage;
    private View bgHintView;
    private TextView signText;

    private TextView nicknameText;

    private TextView funText;

    private TextView ageText;

    private TextView professionText;

    private TextView locationText;

    private TextView followersText;

    private TextView attentionText;

    private Button editButton;
    private PictureSelectDialog userBgDialog;

    /**
     * Set from the upload reply in uploadBgImage and to userInfo.backgroundImage in bindUserInfo,
     * so in both places it holds the background image address.
     */
    private String avatarUrl;

    /**
     * Last count object fetched by loadMessageCount; it stays null until one fetch succeeds, and
     * updateMessageBadge hides the badge while it is null. It is written from the task's onSuccess
     * callback.
     */
    private volatile MessageCount messageCount;

    private TextView messageCountText;
    private RelativeLayout messageBgLayout;
    private View topBarView;
    public PullrefreshGridView gridView;

    private ImageView arrowView;

    private RelativeLayout personViewLayout;
    private RelativeLayout upgradeBgLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    private PullrefreshRelativeLayout pullRefreshLayout;

    /**
     * Request for the user's video list, 20 per page; it is built only by resetVideoParams, which
     * needs a loaded userInfo, and set to null by the login-state event on logout.
     */
    private GetMyVideoList.GetMyVideoListParams videoListParams;

    private PagedListLoader videoLoader;

    private ConfirmDialog deleteVideoDialog;
    private TextView followersCountView;
    private TextView attentionCountView;

    private TextView videoCountText;
    private TextView videoEmptyText;

    private View infoKeyView = null;
    private View infoValueView = null;
    private View personView = null;

    /**
     * Next page to request. loadVideos(true) sets it back to 0 and setNoMore advances it after
     * each page that reports more data, so it always points one past the last page shown.
     */
    private int page = 0;
    private VideoGridViewAdapter videoAdapter = null;
    private View backButton = null;
    private ImageView settingButton;
    private ImageView messageButton;
    private RelativeLayout messageLayout;
    private RelativeLayout logoutLayout;
    private RelativeLayout loginLayout;

    private boolean userLoaded = false;

    /**
     * Total unread messages and its parts: index 0 praises, 1 comments, 2 notices, as filled by
     * updateMessageCounts or replaced by a MessagesCountEvent. MessagesActivity receives the array
     * only when the total is nonzero.
     */
    private int messageTotal = 0;
    private int[] messageCounts = new int[3];
    /**
     * Set by event handlers that change userInfo while the tab may be off screen; onResume and
     * onVisible clear it and rebind the header once.
     */
    private boolean userInfoChanged = false;
    protected Handler handler = new Handler();
    /**
     * Y of the previous touch event on the grid, used by the touch listener to turn each move into
     * a delta.
     */
    private float lastTouchY = 0f;
    /**
     * Divisor turning finger movement in pixels into alpha steps; onCreate sets it to the display
     * density and falls back to 2 when that is not positive.
     */
    private float scrollFactor = 2f;

    /**
     * Long-press menu labels, built in onAttach with a single delete entry, so index 0 is the only
     * choice the menu handler acts on.
     */
    private String[] menuItems = null;
    private boolean pendingFlag = false;
    /**
     * Alpha of the top bar's black background, kept between 0 and 200 by scrollHeader and put back
     * to 0 by resetHeaderAlpha.
     */
    private int scrollOffset = 0;
    private ItemListDialog longPressDialog = null;

    private void showUserIconDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CommonDialog_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.user_icon_view, null);
        ImageViewFitW iconView = (ImageViewFitW) view.findViewById(R.id.user_icon);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });

        String iconPathString = "";
        Uri uri = Uri.parse(userInfo.avatar);
        Uri uriWithoutQuery = null;

        if (null != uri) {
            uriWithoutQuery = uri.buildUpon().clearQuery().build();
        }

        if (uriWithoutQuery != null) {
            Uri originalUri = Uri.parse(uriWithoutQuery.toString() + "@ORIGINAL");
            Logger.info("showUserIconDialog", "uri == " + uri);
            Logger.info("showUserIconDialog", "uri2 == " + originalUri);

            Set<String> keys = uri.getQueryParameterNames();
            iconPathString = originalUri.toString();
            // Without this check an avatar address that had no query would end with a bare
            // question mark.
            if (!keys.isEmpty()) {
                iconPathString += "?" + Util.encodedQuery(uri);
            }
        }
        Logger.info("showUserIconDialog", "iconPathString == " + iconPathString);
        ImageViewCacheMgr.loadImage(getContext(), iconView, iconPathString,
                R.drawable.default_user_image160);

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Changes the top bar's black background alpha by a drag distance; a positive delta means the
     * finger moved up. Nothing changes while the grid's last item is on screen, which includes a
     * list short enough to fit. Upward drags always darken; downward drags lighten only while the
     * first row is visible and its top is less than 350dp above the grid's top, so the bar stays
     * dark deep in the list.
     */
    private void scrollHeader(float delta) {
        int oldOffset = scrollOffset;
        int firstVisibleItem = gridView.getFirstVisiblePosition();
        if (gridView.getLastVisiblePosition() >= gridView.getCount() - 1) {
            return;
        }

        int firstVisibleTop = 0;
        View firstVisibleView = gridView.getChildAt(0);
        if (null != firstVisibleView) {
            firstVisibleTop = firstVisibleView.getTop();
        }

        if (delta > 0 || (delta < 0 && firstVisibleItem == 0 && firstVisibleTop > -Util.dipToPx(getActivity(), 350))) {
            // The drag is divided by scrollFactor, so with density 2 a 30 pixel upward drag adds
            // 15 to the alpha.
            scrollOffset += (int) (delta / scrollFactor);
        }

        // Clamping keeps the alpha within 0..200, so the bar never becomes fully opaque and the
        // shift below stays inside the top byte.
        if (scrollOffset > 200) {
            scrollOffset = 200;
        } else if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (oldOffset != scrollOffset) {
            // Shifting into the top byte gives black with that alpha: offset 200 yields
            // 0xC8000000, offset 0 a fully transparent bar.
            int color = scrollOffset << 24 | 0;
            topBarView.setBackgroundColor(color);
        }
    }

    /**
     * Handles the crop request's result. A null intent stops here; otherwise the image is read
     * from the output file handed to startCrop (cache root plus picturePath), not from the intent,
     * because return-data was false, and it is uploaded only if it exists as a regular file.
     */
    private void handleCropResult(Intent result) {
        if (null == result) {
            return;
        }
        File cropFile = new File(MediaCache.cacheRootDir, userBgDialog.picturePath);
        if (cropFile.exists()) {
            if (cropFile.isFile()) {
                onPickedFile(cropFile);
            }
        }
    }

    /**
     * Asks the system crop activity for a square 640 by 640 crop of picUri, written to cropUri
     * rather than returned in the intent; the result comes back to onActivityResult with request
     * code 1003.
     */
    private void startCrop(Uri picUri, Uri cropUri) {//打开系统自带的裁剪图片的intent
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picUri, "image/*");

        intent.putExtra("crop", "true");

        if (userBgDialog.picturePath.equals("/oblatix/user_bg.jpg")) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
        }
        intent.putExtra("output", cropUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 1003);//启动跳转
    }

    /**
     * Deletes a video on the server in the background while showing the deleting message. On
     * success the item leaves the adapter and userInfo.countRecords drops by one, never below 0; a
     * false result, including the false left by an SDK exception, shows the delete-failed toast.
     */
    private void deleteVideo(final OnlineVideoInfo video) {
        ((MainActivity) activity).lifecycleHelper.executeWithMessage(true, R.string.deleting_file, new ActivityTaskExecutor.TaskCallback() {

            @Override
            public Object runInBackground() {
                boolean result = false;

                try {
                    result = VideoGoNetSDK.getInstance().deleteVod(video.videoId);
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onError(int err) {
            }

            @Override
            public void onSuccess(Object result) {
                if (null != result && ((Boolean) result))
                {
                    ToastUtil.show(activity, R.string.delete_file_success);
                    videoAdapter.removeVideo(video.videoId);
                    videoAdapter.notifyDataSetChanged();
                    userInfo.countRecords -= 1;
                    if (userInfo.countRecords < 0) {
                        userInfo.countRecords = 0;
                    }

                    if (userInfo.countRecords <= 0) {
                        updateVideoEmptyState(true);
                        hideLoading();
                    } else {
                        updateVideoEmptyState(false);
                        videoCountText.setText(String.format(getResources().getString(R.string.count_user_video), userInfo.countRecords));

                        // The server still has videos but none are loaded, for example after
                        // deleting the only one shown, so a refresh fetches the list again.
                        if (videoAdapter.getCount() <= 0) {
                            refresh();
                        }
                    }
                } else {
                    ToastUtil.show(activity, R.string.delete_file_error);
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    private void updateMessageCounts(MessageCount result) {
        messageTotal = result.getTotalCount();
        messageCounts[0] = result.getPraiseCount();
        messageCounts[1] = result.getCommentCount();
        messageCounts[2] = result.getNoticeCount();
    }

    /**
     * Uploads a cropped background image in the background. A null file, an SDK exception, or an
     * empty or non-string reply all end in the failure toast; a non-empty address updates both
     * this fragment's user and the UserInfoHolder copy, hides the hint and reloads the image.
     * Temporary picker files are deleted on both the success and the error path.
     */
    private void uploadBgImage(final File file) {
        ((MainActivity) activity).lifecycleHelper.execute(true, new ActivityTaskExecutor.TaskCallback() {

            @Override
            public Object runInBackground() {
                if (null == file) {
                    return null;
                }
                try {
                    avatarUrl = VideoGoNetSDK.getInstance().setBackgroundImage(file);
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                    avatarUrl = null;
                }
                return avatarUrl;
            }

            @Override
            public void onError(int err) {
                userBgDialog.deleteTempPictures();
            }

            @Override
            public void onSuccess(Object result) {
                userBgDialog.deleteTempPictures();
                if (null == result) {
                    ToastUtil.show(activity, R.string.account_head_upload_fail);
                } else {
                    if (result instanceof String) {
                        String picString = (String) result;

                        if (!TextUtils.isEmpty(picString)) {
                            if (bgHintView.getVisibility() == View.VISIBLE) {
                                bgHintView.setVisibility(View.GONE);
                            }
                            userInfo.backgroundImage = picString;
                            UserInfoHolder.getInstance().getUserInfo().backgroundImage = userInfo.backgroundImage;
                            ImageViewCacheMgr.loadImage(getContext(), bgImage, userInfo.backgroundImage, -1);
                            ToastUtil.show(activity, R.string.account_head_upload_success);
                        } else {
                            ToastUtil.show(activity, R.string.account_head_upload_fail);
                        }
                    } else {
                        ToastUtil.show(activity, R.string.account_head_upload_fail);
                    }
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Maps the grid position past the header view and columns to a video and asks for delete
     * confirmation. Only a click whose view id is 1 deletes; any other button only dismisses the
     * dialog.
     */
    private void showVideoMenu(int pos) {
        Logger.info(LOG_TAG, "position = " + pos);
        int headerCount = gridView.getHeaderViewCount();
        int numColumns = gridView.getNumColumns();
        final OnlineVideoInfo video = videoAdapter.getVideoAt(pos, headerCount, numColumns);
        if (null == video) {
            return;
        }
        deleteVideoDialog = new ConfirmDialog(activity, R.string.delete_the_online_vod, R.string.ok, R.string.cancel, true, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        deleteVideoDialog.dismiss();
                        switch (v.getId()) {
                            case 1:
                                deleteVideo(video);
                                break;
                            default:
                                break;
                        }
                    }
                }
        );

        deleteVideoDialog.show();
    }

    /**
     * Uploads an avatar file as Base64 text that is then URL-encoded as UTF-8. A missing,
     * unreadable or empty file, an encoding failure or an SDK exception returns null, which shows
     * the failure toast; temporary picker files are deleted either way.
     */
    private void uploadAvatar(final File file) {
        ((MainActivity) activity).lifecycleHelper.execute(true, new ActivityTaskExecutor.TaskCallback() {

            @Override
            public Object runInBackground() {
                if (null == file) {
                    return null;
                }
                String encodedPhoto = null;
                byte[] avatarBytes = Util.readFileBytes(file.getAbsolutePath());
                if (avatarBytes != null) {
                    if (avatarBytes.length <= 0) {
                        return null;
                    }

                    encodedPhoto = Base64.encodeBase64String(avatarBytes);
                    try {
                        encodedPhoto = URLEncoder.encode(encodedPhoto, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        encodedPhoto = null;
                        return null;
                    }
                } else {
                    return null;
                }

                String resp = null;
                try {
                    resp = UserInfoHolder.getInstance().uploadUserIcon(encodedPhoto, "/oblatix/avater.jpg");
                } catch (VideoGoNetSDKException e) {
                    resp = null;
                    e.printStackTrace();
                }
                return resp;
            }

            @Override
            public void onError(int err) {
                userBgDialog.deleteTempPictures();
            }

            @Override
            public void onSuccess(Object result) {
                userBgDialog.deleteTempPictures();
                if (null == result) {
                    ToastUtil.show(activity, R.string.account_head_upload_fail);
                } else {
                    String picString = (String) result;
                    // An empty reply keeps the old avatar but still reloads it and reports
                    // success.
                    if (!TextUtils.isEmpty(picString)) {
                        userInfo.avatar = picString;
                        UserInfoHolder.getInstance().getUserInfo().avatar = userInfo.avatar;
                    }
                    ImageViewCacheMgr.loadImage(getContext(), avatarImage, userInfo.avatar, -1);
                    ToastUtil.show(activity, R.string.account_head_upload_success);
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 根据登录状态刷新View
     */
    private void setLoggedInView(boolean log) {
        // Logging out also drops userInfo, clears the loaded videos, removes the empty-list arrow
        // and resets userLoaded, so the next login starts from an empty header.
        logoutLayout.setVisibility(log ? View.GONE : View.VISIBLE);

        messageLayout.setVisibility(log ? View.VISIBLE : View.GONE);
        if (log) {
            settingButton.setImageResource(R.drawable.btn_icn_settings);
        } else {
            settingButton.setImageResource(R.drawable.icn_setting_1_normal);
            userInfo = null;
            if (null != videoAdapter) {
                videoAdapter.clearData();
            }
            if (null != arrowView) {
                personViewLayout.removeView(arrowView);
                arrowView = null;
            }
            userLoaded = false;
        }
        loginLayout.setVisibility(log ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing until inflatePersonView has built the header. The empty state hides the count
     * row, shows the empty message and adds the arrow; the other state removes the arrow and
     * restores the count row, so the arrow is present only while the list is empty.
     */
    private void updateVideoEmptyState(boolean empty) {
        if (null == personView) {
            return;
        }

        if (empty) {
            personView.findViewById(R.id.layout_video_count).setVisibility(View.GONE);
            String emptyString = getResources().getString(R.string.my_publish_empty);
            videoEmptyText.setText(emptyString);
            videoEmptyText.setVisibility(View.VISIBLE);
            showArrow();
        } else {
            if (null != arrowView) {
                personViewLayout.removeView(arrowView);
                arrowView = null;
            }
            personView.findViewById(R.id.layout_video_count).setVisibility(View.VISIBLE);
            videoEmptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before setLoggedInView or updateMessageBadge, which use the views looked up here.
     */
    private void initTopBar() {
        backButton = rootView.findViewById(R.id.btn_back);
        settingButton = (ImageView) rootView.findViewById(R.id.btn_setting);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.message_layout);
        messageButton = (ImageView) rootView.findViewById(R.id.btn_message);
        messageCountText = (TextView) rootView.findViewById(R.id.text_message_count);
        messageBgLayout = (RelativeLayout) rootView.findViewById(R.id.message_bg_layout);

        backButton.setVisibility(View.GONE);
        settingButton.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.VISIBLE);

        settingButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
    }

    private void initLogoutViews() {
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.home_oblatix_logout_layout);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.login_layout);
    }

    /**
     * Adds the arrow only once; arrowView stays non-null until updateVideoEmptyState or
     * setLoggedInView removes it from the layout.
     */
    private void showArrow() {
        if (null == arrowView) {
            arrowView = new ImageView(activity);
            arrowView.setImageResource(R.drawable.arrow_01);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.arrow_01);
            // Centers the arrow one eighth of the screen width from the right edge, the middle of
            // the rightmost quarter: on a 1080 pixel screen with a 40 pixel wide arrow the margin
            // is 135 - 20 = 115.
            rlp.rightMargin = ScreenUtil.getScreenWidth(activity) / 8 - drawable.getIntrinsicWidth() / 2;
            arrowView.setLayoutParams(rlp);
            arrowView.setPadding(0, 0, 0, Util.dipToPx(activity, 22));
            personViewLayout.addView(arrowView);
        }
    }

    /**
     * Makes the top bar transparent again, touching the view only when the alpha actually changes;
     * the grid's scroll listener calls it when the first row is back at the top.
     */
    private void resetHeaderAlpha() {
        int oldOffset = scrollOffset;
        scrollOffset = 0;
        if (oldOffset != scrollOffset) {
            int color = scrollOffset << 24 | 0;
            topBarView.setBackgroundColor(color);
        }
    }

    /**
     * Places the avatar so its center lies on the bottom edge of the background image, whose
     * height is its fixed ratio times the screen width. With ratio 0.5 on a 1080 pixel wide screen
     * at density 3, the image is 540 pixels high, the 75dp avatar is 225 pixels, and its top
     * margin is 540 - 112 = 428.
     */
    private void layoutAvatar() {
        avatarImage = (CircleImageView) personView.findViewById(R.id.image_user_img);
        avatarImage.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int bgHeight = (int) (bgImage.getRatio() * screenWidth);

        int top = bgHeight - (Util.dipToPx(activity, 75) >> 1);
        int left = Util.dipToPx(activity, 21);
        int size = Util.dipToPx(activity, 75);

        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(size, size);
        avatarParams.topMargin = top;
        avatarParams.leftMargin = left;
        avatarImage.setLayoutParams(avatarParams);
    }

    /**
     * Builds the header once and keeps it for the fragment's life; later calls stop at the null
     * check. The header is added before the adapter is attached, and item positions include it,
     * which is why video lookups pass getHeaderViewCount to getVideoAt.
     */
    private void inflatePersonView() {
        if (null == personView) {
            personView = LayoutInflater.from(activity).inflate(R.layout.person, null);

            infoKeyView = personView.findViewById(R.id.info_key);
            infoValueView = personView.findViewById(R.id.info_value);

            editButton = (Button) personView.findViewById(R.id.btn_follow);
            editButton.setText(activity.getResources().getString(R.string.edit_my_info));

            videoCountText = (TextView) personView.findViewById(R.id.text_video_count);
            videoEmptyText = (TextView) personView.findViewById(R.id.text_video_empty);

            signText = (TextView) personView.findViewById(R.id.text_sign);
            nicknameText = (TextView) personView.findViewById(R.id.text_nickname);
            funText = (TextView) personView.findViewById(R.id.text_value_fun);
            ageText = (TextView) personView.findViewById(R.id.text_value_age);
            professionText = (TextView) personView.findViewById(R.id.text_value_profession);
            locationText = (TextView) personView.findViewById(R.id.text_value_location);
            followersText = (TextView) personView.findViewById(R.id.text_count_followers);
            attentionText = (TextView) personView.findViewById(R.id.count_attention);

            bgImage = (ImageViewFixedRatio) personView.findViewById(R.id.image_person_bg);
            bgImage.setOnClickListener(this);
            bgHintView = personView.findViewById(R.id.bgHint);

            gridView.addHeaderView(personView);
            gridView.setAdapter(videoAdapter);

            // These ids are the same as those of followersText and attentionText, so these fields
            // hold the same views, here given click listeners.
            followersCountView = (TextView) personView.findViewById(R.id.text_count_followers);
            attentionCountView = (TextView) personView.findViewById(R.id.count_attention);
            followersCountView.setOnClickListener(this);
            attentionCountView.setOnClickListener(this);

            editButton.setOnClickListener(this);

            layoutAvatar();
        }
    }

    /**
     * Fills the header from userInfo, or blanks it when userInfo is null; before inflatePersonView
     * has run it does nothing. The filled branch also picks the video count row or the empty state
     * from countRecords.
     */
    private void bindUserInfo() {
        if (null != userInfo && null != personView) {
            avatarUrl = userInfo.backgroundImage;
            ImageViewCacheMgr.loadImage(getContext(), avatarImage, userInfo.avatar, R.drawable.default_user_image160);
            if (!TextUtils.isEmpty(userInfo.backgroundImage)) {
                bgHintView.setVisibility(View.GONE);
            } else {
                bgHintView.setVisibility(View.VISIBLE);
            }
            ImageViewCacheMgr.loadImage(getContext(), bgImage, userInfo.backgroundImage);
            if (!TextUtils.isEmpty(userInfo.sign)) {
                signText.setText(userInfo.sign);
            } else {
                signText.setText(R.string.edit_personal_signature);
            }

            String nicknameString = TextUtils.isEmpty(userInfo.nickname) ? userInfo.username : userInfo.nickname;
            nicknameText.setText(nicknameString);

            nicknameText.setCompoundDrawables(null, null, genderDrawable(), null);

            // Interests arrive joined by ##~~##, so a##~~##b displays as a,b. Location uses the
            // same separator but shows spaces, and a null location leaves the previous text in
            // place.
            String interests = TextUtils.isEmpty(userInfo.interest) ? "" : userInfo.interest.replace("##~~##", ",");
            funText.setText(interests);

            // Birthdays earlier than Util.epoch1900Millis count as unset and show the secrecy
            // string instead of an age.
            if (userInfo.birthday >= Util.epoch1900Millis) {
                int age = Util.yearsSince(userInfo.birthday);
                ageText.setText(String.valueOf(age));
            } else {
                ageText.setText(R.string.secrecy);
            }
            String profession = Util.getJobName(userInfo.job);
            professionText.setText(profession);

            if (userInfo.location != null) {
                String location = userInfo.location.replace("##~~##", " ");
                locationText.setText(location);
            }

            followersText.setText(buildCountText(R.string.count_followers, userInfo.countFollowMe));
            attentionText.setText(buildCountText(R.string.count_attention, userInfo.countFollow));

            if (userInfo.countRecords <= 0) {
                hideLoading();
                updateVideoEmptyState(true);
                hideLoading();
            } else {
                updateVideoEmptyState(false);
                videoCountText.setText(String.format(getResources().getString(R.string.count_user_video), userInfo.countRecords));
            }
        } else if (null == userInfo && null != personView) {
            signText.setText(R.string.edit_personal_signature);
            ageText.setText("");
            nicknameText.setText("");
            nicknameText.setCompoundDrawables(null, null, null, null);
            professionText.setText("");
            funText.setText("");
            locationText.setText("");
            attentionText.setText(buildCountText(R.string.count_attention, 0));
            followersText.setText(buildCountText(R.string.count_followers, 0));
            videoCountText.setText(String.format(getResources().getString(R.string.count_user_video), 0));
            bgImage.setImageBitmap(null);
            avatarImage.setImageResource(R.drawable.default_user_image160);
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
     * size here; with empty bounds the icon would not appear. It reads userInfo, so it is valid
     * only while a user is loaded.
     */
    private Drawable genderDrawable() {
        if (userInfo.sex == 0) {
            return null;
        }
        Drawable drawable = activity.getResources().getDrawable(genderIcons[userInfo.sex]);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Shows the badge only after a count fetch has succeeded and the total is nonzero; the text
     * comes from Util.formatCountLimited.
     */
    private void updateMessageBadge() {
        if (null == messageCount || 0 == messageTotal) {
            messageBgLayout.setVisibility(View.GONE);
            messageCountText.setVisibility(View.GONE);
        } else {
            messageBgLayout.setVisibility(View.VISIBLE);
            messageCountText.setVisibility(View.VISIBLE);
            messageCountText.setText(Util.formatCountLimited(activity, messageTotal));
        }
    }

    /**
     * Starts the user part of a refresh. A user already held by UserInfoHolder is bound at once
     * and its videos requested if it has any; otherwise the user is fetched in the background with
     * retries, and a failure shows the grid's network error view. When the user has no videos the
     * refresh indicator is stopped directly.
     */
    private void loadUserInfo() {
        userInfo = UserInfoHolder.getInstance().getUserInfo();
        if (null != userInfo) {
            inflatePersonView();
            bindUserInfo();
            loadMessageCount();
            if (userInfo.countRecords > 0) {
                loadVideos(true);
            } else {
                hideLoading();
            }
        } else {
            ((MainActivity) activity).lifecycleHelper.executeRetrying(false, true, new ActivityTaskExecutor.TaskCallback() {

                @Override
                public Object runInBackground() throws VideoGoNetSDKException {
                    // The fetched user is stored in the field from the worker thread and read
                    // again in onSuccess.
                    userInfo = VideoGoNetSDK.getInstance().getUserInformation(null);
                    return userInfo;
                }

                @Override
                public void onError(int err) {
                    hideLoading();
                    gridView.showNetworkError();
                }

                @Override
                public void onSuccess(Object result) {
                    if (result == null) {
                        hideLoading();
                    } else if (result instanceof UserInformation) {
                        inflatePersonView();
                        bindUserInfo();
                        loadMessageCount();
                        if (userInfo.countRecords > 0) {
                            // Params are rebuilt now that userInfo is set, because
                            // resetVideoParams builds nothing while it is null.
                            resetVideoParams();
                            loadVideos(true);
                        }
                    }
                }

                @Override
                public void onStart() {
                }
            });
        }
    }

    /**
     * Returns the label, a space and the count formatted by Util.formatNumberToWan, with only the
     * number bold and colored. For a label Fans and count text 12 the text is Fans 12 and both
     * spans cover indices 5 to 7.
     */
    public CharSequence buildCountText(int stringId, int count) {
        String countStr = Util.formatNumberToWan(activity, count);
        String label = activity.getResources().getString(stringId);
        SpannableString ret = new SpannableString(label + " " + countStr);
        ret.setSpan(new StyleSpan(Typeface.BOLD), label.length() + 1, ret.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ret.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color_select1)), label.length() + 1, ret.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ret;
    }

    /**
     * Page fetch run by the PagedListLoader that onCreate creates with this fragment as listener;
     * params is the videoListParams handed to loadPage.
     */
    @Override
    public List requestData(Object params) throws VideoGoNetSDKException {
        return OnlineVideoMgr.getMyVideoList((GetMyVideoList.GetMyVideoListParams) params);
    }

    public void refresh() {
        gridView.triggerRefresh();
    }

    /**
     * A load error leaves the list as it is unless no user is loaded, in which case the grid shows
     * its empty state.
     */
    @Override
    public void onError(int errorcode) {
        if (null == userInfo) {
            gridView.showDataEmpty();
        }
    }

    /**
     * A refresh replaces the list; every other page is appended to it.
     */
    @Override
    public void showList(List data, boolean refresh) {
        if (refresh) {
            videoAdapter.clearData();
        }
        videoAdapter.addData(data);
    }

    /**
     * Advances page only when more data remains, so the next onLoadMore asks for the following
     * page: after page 0 reports more, page becomes 1.
     */
    @Override
    public void setNoMore(boolean noMore) {
        if (!noMore) {
            page++;
        }
        gridView.setLoadFinish(noMore);
    }

    /**
     * Does the least work needed when the tab becomes visible: a full refresh if MainActivity
     * asked to open this tab or no user is loaded; otherwise a count fetch for unread messages,
     * plus a video reload for important ones; otherwise a header rebind if an event changed the
     * user. Logged out, the logged-out layout is shown.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (Util.isLoggedIn()) {
            setLoggedInView(true);
            if (((MainActivity) activity).openMyTab || null == userInfo) {
                ((MainActivity) activity).openMyTab = false;
                refresh();
            } else if (((MainActivity) activity).hasUnreadMessage) {

                loadMessageCount();
                if (((MainActivity) activity).hasImportantMessage) {
                    refreshAfterLogin();
                }
            } else if (userInfoChanged) {
                userInfoChanged = false;
                bindUserInfo();
            }
        } else {
            userLoaded = false;
            setLoggedInView(false);
        }
    }

    public void onPickedFile(Object obj) {
        if (null == obj) {
            return;
        }
        if (obj instanceof File) {
            // picturePath decides the upload target. "/oblatix/user_bg.jpg" sets the background, and
            // any other path sets the avatar.
            if (userBgDialog.picturePath.equals("/oblatix/user_bg.jpg")) {
                uploadBgImage((File) obj);
            } else {
                uploadAvatar((File) obj);
            }
        }
    }

    public void handleLoginState(boolean loggedIn) {
        if (loggedIn) {
            refresh();
        } else {
            // On logout the message state is cleared. The user and the list are reset, and the
            // login button shown, only if the adapter already exists.
            EventBusUtils.postNewMessage(0, 0, 4, false);
            if (null != videoAdapter) {
                videoAdapter.clearData();
                userInfo = null;
                bindUserInfo();
                setLoggedInView(false);
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void showNetworkError() {
    }

    /**
     * Requests one page of the user's videos; refresh true restarts at page 0 and replaces the
     * list. Missing params are built first, which needs a loaded userInfo, and the current page is
     * written into them before both go to the loader.
     */
    public void loadVideos(boolean refresh) {
        if (null == videoListParams) {
            resetVideoParams();
        }

        if (refresh) {
            page = 0;
        }

        videoListParams.pageStart = page;
        videoLoader.loadPage(refresh, videoListParams, page);
    }

    /**
     * Clears the loaded items and shows the empty message and arrow.
     */
    @Override
    public void showEmptyView() {
        if (null != videoAdapter) {
            videoAdapter.clearData();
        }
        updateVideoEmptyState(true);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        gridView.stopRefresh();
    }

    /**
     * Scrolls to the top and reloads the whole screen: params are rebuilt, the logged-in layout is
     * restored if the logged-out one is still showing, and loadUserInfo reloads the user, counts
     * and videos. Logged out, the refresh indicator is just stopped.
     */
    @Override
    public void onRefresh() {
        gridView.setSelection(0);
        resetVideoParams();
        if (Util.isLoggedIn()) {
            if (logoutLayout != null && logoutLayout.getVisibility() == View.VISIBLE) {
                setLoggedInView(true);
            }
            loadUserInfo();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onLoadMore() {
        loadVideos(false);
    }

    /**
     * Must run before anything uses gridView; it registers this fragment for both the auto-refresh
     * and the list-loading callbacks.
     */
    public void initPullRefresh() {
        pullRefreshLayout = (PullrefreshRelativeLayout) rootView.findViewById(R.id.pull_relativelayout);
        gridView = pullRefreshLayout.getGridView();
        swipeRefreshLayout = pullRefreshLayout.getSwipeRefreshLayout();
        gridView.setOnAutoRefreshingListner(this);
        gridView.setLoadOnlineListlistener(this);
    }

    /**
     * Clears MainActivity's unread flag before fetching, so later visibility changes do not fetch
     * again until the flag is set once more. Errors and null results leave the previous counts and
     * badge untouched.
     */
    public void loadMessageCount() {
        ((MainActivity) activity).hasUnreadMessage = false;
        ((MainActivity) activity).lifecycleHelper.execute(false, new ActivityTaskExecutor.TaskCallback() {

            @Override
            public Object runInBackground() {
                MessageCount result = null;
                try {
                    result = VideoGoNetSDK.getInstance().getMessageCount(MessageCount.createParams());
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }

            @Override
            public void onError(int err) {
            }

            @Override
            public void onSuccess(Object result) {
                if (null == result) {
                    return;
                }
                if (result instanceof MessageCount) {
                    messageCount = (MessageCount) result;
                    updateMessageCounts(messageCount);
                    updateMessageBadge();
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Clears MainActivity's important-message flag and reloads the video list from the first page;
     * the user and header are not reloaded.
     */
    public void refreshAfterLogin() {
        ((MainActivity) activity).hasImportantMessage = false;
        resetVideoParams();
        loadVideos(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Request codes 1001 and 1002 start a crop into cache root plus picturePath, and 1003 is the
     * crop's own result. userBgDialog must already exist, since picturePath is read in every
     * branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {

                    File avatarFile = null;
                    File cutFile = null;
                    // With picturePath /oblatix/avater.jpg the crop source is avater_big.jpg in
                    // the cache; any other path uses user_bg_big.jpg.
                    if (userBgDialog.picturePath.equals("/oblatix/avater.jpg")) {
                        avatarFile = new File(MediaCache.cacheRootDir, "/oblatix/avater_big.jpg");
                        cutFile = new File(MediaCache.cacheRootDir, userBgDialog.picturePath);
                    } else {
                        avatarFile = new File(MediaCache.cacheRootDir, "/oblatix/user_bg_big.jpg");
                        cutFile = new File(MediaCache.cacheRootDir, userBgDialog.picturePath);
                    }
                    startCrop(Uri.fromFile(avatarFile), Uri.fromFile(cutFile));
                }
                break;
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    // A null intent carries no picture Uri to crop, so the flow stops here.
                    if (result == null) {
                        break;
                    }

                    File cutFile = new File(MediaCache.cacheRootDir, userBgDialog.picturePath);
                    startCrop(result.getData(), Uri.fromFile(cutFile));
                }
                break;
            case 1003:
                handleCropResult(result);
                break;
        }
    }

    /**
     * Builds the one-entry long-press menu; it reads this.activity after super.onAttach has run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        menuItems = new String[1];
        menuItems[0] = this.activity.getString(R.string.delete);
    }

    /**
     * Handles every click listener this fragment registers by comparing the clicked view with the
     * fields. Message, login, edit, background and avatar clicks return early; the remaining ones
     * build an intent that is started at the end.
     */
    @Override
    public void onClick(View v) {

        if (this.messageButton == v) {
            // Opening messages posts the same cleared-message event used on logout, and passes the
            // counts only when the total is nonzero.
            EventBusUtils.postNewMessage(0, 0, 4, false);

            MessagesActivity.start(getActivity(), messageTotal == 0 ? null : messageCounts);
            return;
        } else if (this.loginButton == v) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }

        Intent intent = null;
        if (this.followersCountView == v) {
            intent = new Intent(activity, RelationActivity.class);
            // RelationActivity gets type 1 from the followers count and type 2 from the attention
            // count.
            intent.putExtra("type", 1);
        } else if (this.attentionCountView == v) {
            intent = new Intent(activity, RelationActivity.class);
            intent.putExtra("type", 2);
        } else if (this.editButton == v) {
            if (null == userInfo) {
                return;
            }
            intent = new Intent(activity, EditUserInfoActivity.class);
            // Started through the activity with request code 1004, so the result goes to the
            // activity's onActivityResult rather than this fragment's.
            intent.putExtra("valuse", (Parcelable) userInfo);
            activity.startActivityForResult(intent, 1004);

            return;
        } else if (this.settingButton == v) {
            intent = new Intent(activity, AppSettings.class);
        } else if (this.bgImage == v) {
            // The background path is set here, and picturePath keeps this value through the whole
            // pick, crop and upload chain.
            userBgDialog = new PictureSelectDialog(this, R.string.set_user_bg, R.string.cancel, "/oblatix/user_bg.jpg");
            userBgDialog.show();
            return;
        } else if (this.avatarImage == v) {

            // A missing avatar opens nothing, which also keeps showUserIconDialog from parsing an
            // empty value.
            if (userInfo == null || TextUtils.isEmpty(userInfo.avatar)) {
                return;
            }
            showUserIconDialog();
            return;
        }

        if (null != intent) {
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The EventBus registration lasts from onCreate to onDestroy, longer than the view, so
     * handlers can run before onCreateView or after onDestroyView. The loader's page size of 20
     * matches pageSize in resetVideoParams.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        videoLoader = new PagedListLoader(activity, 20, this);
        scrollFactor = Util.getDisplayDensity();
        if (scrollFactor <= 0f) {
            scrollFactor = 2f;
        }

    }

    /**
     * The order matters: initTopBar and initLogoutViews provide the views setLoggedInView needs,
     * and initPullRefresh provides gridView, used by everything after it. The adapter is created
     * here but attached only when inflatePersonView adds the header. The upgrade banner shows when
     * an upgrade is stored as available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.person_home, null);
        initTopBar();
        initLogoutViews();
        personViewLayout = (RelativeLayout) rootView.findViewById(R.id.person_view);
        upgradeBgLayout = (RelativeLayout) rootView.findViewById(R.id.upgrade_bg_layout);
        boolean needUpgrade = DevicesUpgradeSharePreference.isUpgradeAvailable(activity);
        if (needUpgrade) {
            upgradeBgLayout.setVisibility(View.VISIBLE);
        } else {
            upgradeBgLayout.setVisibility(View.GONE);
        }

        initPullRefresh();
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        videoAdapter = new VideoGridViewAdapter(activity, true);
        gridView.setOnItemClickListener(this);
        // Returns false so the grid still scrolls normally; the listener only feeds scrollHeader.
        // The sign is flipped, so a finger moving up darkens the bar: moving from Y 500 to 470
        // passes 30.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = motionEvent.getY();
                        float delta = currentY - lastTouchY;
                        lastTouchY = currentY;
                        scrollHeader(-delta);
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchY = 0;
                        break;
                    default:
                        break;

                }


                return false;
            }
        });

        gridView.setScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the first row sits exactly at the top, the bar is made transparent; this
                // covers scrolling that happens without touch moves, such as a fling.
                if (0 == firstVisibleItem) {
                    View v = gridView.getChildAt(firstVisibleItem);
                    if (null != v && (v.getTop() == 0)) {
                        resetHeaderAlpha();
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(this);
        topBarView = rootView.findViewById(R.id.topbar);


        // A logged-in user starts loading as soon as the view exists.
        if (Util.isLoggedIn()) {
            refresh();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the login state from Util rather than from the event. Params are rebuilt on login
     * (only if a user is already loaded) and dropped on logout, before handleLoginState acts.
     */
    public void onEvent(RootActivity.LoginStateChangedEvent event) {
        boolean loggedIn = Util.isLoggedIn();
        if (loggedIn) {
            resetVideoParams();
        } else {
            videoListParams = null;
        }
        handleLoginState(loggedIn);
    }

    /**
     * Changes the followed count by one per event, never below 0: with countFollow 0 a removal
     * stays 0. Only userInfoChanged is set, so the header shows the new count at the next onResume
     * or onVisible.
     */
    public void onEvent(ReLationShipEvent event) {
        int count = 0;
        if (null != userInfo) {
            if (Util.isAcceptedType(event.relationship)) {
                count = userInfo.countFollow + 1;
            } else {
                count = userInfo.countFollow - 1;
                if (count <= 0) {
                    count = 0;
                }
            }
            userInfo.countFollow = count;
            userInfoChanged = true;
        }
    }

    /**
     * Adds one comment to every loaded entry with this video id, redrawing the grid for each
     * match.
     */
    public void onEvent(VideoCommentEvent event) {
        List<OnlineVideoInfo> data = videoAdapter.getData();
        if (null != data && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).videoId.equals(event.videoId)) {
                    data.get(i).commentCount++;
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Changes the praise count only when the praised state actually flips, so a repeated event is
     * ignored: praised false then isPraise true adds 1, and a second true adds nothing.
     */
    public void onEvent(VideoPraiseEvent event) {
        List<OnlineVideoInfo> data = videoAdapter.getData();
        if (null != data && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).videoId.equals(event.videoId)
                        && data.get(i).isPraised != event.isPraise) {
                    data.get(i).praiseCount += event.isPraise ? 1 : -1;
                    data.get(i).isPraised = event.isPraise;
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adds one view to every loaded entry with this video id.
     */
    public void onEvent(VideoViewEvent event) {
        List<OnlineVideoInfo> data = videoAdapter.getData();
        if (null != data && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).videoId.equals(event.videoId)) {
                    data.get(i).viewCount++;
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void onEvent(MessagesCountEvent MessagesEvent) {
        messageCounts = MessagesEvent.counts;
        // The event's counts array must hold at least three entries: praises, comments and
        // notices, in the order updateMessageCounts fills them.
        messageTotal = messageCounts[0] + messageCounts[1] + messageCounts[2];
    }

    /**
     * Takes over an updated user only when one is already loaded, so an event cannot put a user on
     * the logged-out screen; the header rebinds later through userInfoChanged.
     */
    public void onEvent(UserInformation userInformation) {
        if (null != userInformation) {
            if (null != userInfo) {
                userInfo = userInformation;
                userInfoChanged = true;
            }
        }
    }

    /**
     * Delivered on the main thread, as it touches a view. Only status 9 affects the banner: it
     * shows when progress is 0 and hides for any other progress.
     */
    public void onEventMainThread(DownLoadFirmWareEvent event) {
        if (event.status == 9) {
            boolean showBanner = (event.progress == 0);
            upgradeBgLayout.setVisibility(showBanner ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the player only for videos whose reviewState parses to 2; other states, and positions
     * getVideoAt cannot map to a video, do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCount = gridView.getHeaderViewCount();
        int numColumns = gridView.getNumColumns();
        OnlineVideoInfo videoInfo = videoAdapter.getVideoAt(position, headerCount, numColumns);
        if (null != videoInfo) {
            int reviewState = Integer.valueOf(videoInfo.reviewState).intValue();
            if (reviewState != 2) {
                return;
            }
            Intent intent = new Intent(activity, OnlineVideoPlayerActivity.class);
            intent.putExtra("video_type", videoInfo.videoType);
            intent.putExtra("video_id", videoInfo.videoId);
            startActivity(intent);
        }
    }

    /**
     * Highlights the pressed cell light grey while the menu is open and clears it when the dialog
     * is dismissed by any route. Returning true consumes the press, so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final VideoGridViewAdapter.ItemTag tag = (VideoGridViewAdapter.ItemTag) view.getTag();
        if (null != tag) {
            if (null != tag.itemLayout) {
                tag.itemLayout.setBackgroundColor(0xffdcdcdc);
            }
        }

        longPressDialog = new ItemListDialog(activity, new ItemListDialog.OnItemPickListener() {

            @Override
            public void onItemSelected(int menuIndex) {
                if (menuIndex == 0) {
                    // position is the raw grid position; showVideoMenu maps it past the header.
                    showVideoMenu(position);
                    longPressDialog.dismiss();
                }
            }
        }, menuItems);

        longPressDialog.show();
        longPressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != tag) {
                    if (null != tag.itemLayout) {
                        tag.itemLayout.setBackgroundColor(0x00000000);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Redraws the badge from the cached counts first. Logged in, it refreshes when no user is
     * loaded, or refetches counts when MainActivity flags unread messages, and rebinds the header
     * if an event changed the user; logged out, it rebinds the header and shows the logged-out
     * layout.
     */
    @Override
    public void onResume() {
        updateMessageBadge();
        if (Util.isLoggedIn()) {
            setLoggedInView(true);
            if (null == userInfo) {
                refresh();
            } else if (((MainActivity) activity).hasUnreadMessage) {
                ((MainActivity) activity).hasUnreadMessage = false;
                loadMessageCount();
                // This runs before the new count arrives, so it shows the cached total;
                // loadMessageCount redraws the badge itself on success.
                updateMessageBadge();
            }
            if (userInfoChanged) {
                userInfoChanged = false;
                bindUserInfo();
            }

        } else {
            bindUserInfo();
            setLoggedInView(false);
        }
        super.onResume();
    }

    /**
     * Builds fresh list params, 20 per page with orderBy 2, only when a user is loaded; otherwise
     * the previous params, possibly null, stay in place.
     */
    public void resetVideoParams() {
        if (null != userInfo) {
            videoListParams = new GetMyVideoList.GetMyVideoListParams();
            videoListParams.pageSize = 20;
            videoListParams.orderBy = 2;
        }
    }
}
