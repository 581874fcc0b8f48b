/*
 * Shows one online video's info header (owner, counts, description, place, follow and like
 * controls, liked-user avatars) above a pull-to-refresh comment list with an input bar, as a
 * single RelativeLayout. The host calls setup to hand over the task executor and page loader, then
 * setVideoData. That fetches the viewer's relationship to the owner, and its success callback
 * binds the header, loads the liked state and avatars, and triggers the list refresh, which pages
 * comments through loadComments, requestData and showList. Network work goes through
 * ActivityTaskExecutor callbacks, with views changed in onSuccess, and the onEvent methods apply
 * count, follow, like and comment changes for the shown video. When enabled, a downward drag at
 * the list top is reported to a PullListener.
 */
package com.oblatix.sports.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.oblatix.sports.R;
import com.oblatix.sports.app.ShareActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.ActivityTaskExecutor.TaskCallback;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.CommentAdapter;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.data.VideoComment;
import com.oblatix.sports.data.VideoCommentMgr;
import com.oblatix.sports.social.PersonActivity;
import com.oblatix.sports.social.VideoLikeListActivity;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.social.eventbus.base.ReLationShipEvent;
import com.oblatix.sports.social.eventbus.base.VideoCommentEvent;
import com.oblatix.sports.social.eventbus.base.VideoPraiseEvent;
import com.oblatix.sports.social.eventbus.base.VideoViewEvent;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshListView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.oblatix.sports.online.image.PullListener;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ItemListDialog;
import com.oblatix.sports.widget.ReportDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.videogo.account.UserInfoHolder;
import com.videogo.emoji.EmojiListLayout;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.BaseCameraInfo;
import com.videogo.restful.bean.req.GetSquareComment;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetRelationshipResp;
import com.videogo.restful.model.vod.GetVideoLikeList;
import com.videogo.restful.model.vod.GetVodCommentList;
import com.videogo.share.square.CheckTextButton;
import com.videogo.share.square.CommentInputDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for header and input clicks, comment taps (reply), comment long presses
 * (report), page-loader callbacks and the comment input dialog's results.
 */
public class OnlineInfoAndCommentLayout extends RelativeLayout
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        PullrefreshRelativeLayout.OnAutoRefreshingListener,
        PagedListLoader.PageLoadListener,
        CommentInputDialog.CommentListener{
    /**
     * Stored before initAttributes runs, because that method inflates every view from it; it is
     * also used for toasts and for starting activities.
     */
    private Context context;
    /**
     * Info header added to the list as a header row; initInfoHeader looks up every InfoWidget view
     * inside it.
     */
    private View headView;
    /**
     * Optional extra header; initListView adds it before headView, so it sits above the info
     * header.
     */
    private View changeHeadView;
    private InfoWidget infoWidget;
    private PullrefreshRelativeLayout pullLayout;
    private PullrefreshListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private CommentAdapter commentAdapter;
    private View commentPan;
    private View emptyView;
    private EditText commentEdit;
    private TextView sendButton;
    private CheckTextButton emotionButton;
    private EmojiListLayout emojiLayout;
    private CommentInputDialog commentInputDialog;
    private ItemListDialog actionDialog = null;
    private ReportDialog reportDialog = null;
    /**
     * Receives drag distances from onTouchEvent; it may be null, and then drags are tracked but
     * not reported.
     */
    private PullListener pullListener;
    /**
     * Set only by setup; every network request here goes through it, so setup must run before
     * setVideoData or any click that starts a task.
     */
    private ActivityTaskExecutor taskRunner;
    /**
     * Raw list position of the last long-pressed row, header rows included; -1 when none. The
     * report task reads it and then resets it.
     */
    private int longClickPosition = - 1;
    private Handler handler  = new Handler();
    /**
     * False while the description is clipped to two lines; toggleDescription flips it.
     */
    private Boolean collapsed  = false;
    private OnlineVideoInfo videoInfo = null;
    private VideoComment replyComment;
    /**
     * 1 selects the VOD comment, like and liked-user requests, 2 the square ones; set by
     * setVideoData.
     */
    private int commentType;
    /**
     * Paging engine set in setup; it calls back into requestData, showList, setNoMore,
     * showEmptyView and the error methods.
     */
    private   PagedListLoader pullController;
    /**
     * Request object built lazily by initCommentParams, a GetSquareComment for type 2 or
     * GetVodCommentListParams for type 1; the same object is reused for every page, with only its
     * cursor rewritten.
     */
    private Object videoParams ;
    /**
     * Current like state; the icon is redrawn from it when the like animation ends, so a failed
     * request that reset it shows as unliked.
     */
    private boolean isLiked = false;
    /**
     * Held as -2 when nobody is logged in, -1 for the viewer's own video, otherwise the code from
     * loadRelationship or a relationship event.
     */
    private volatile int checkTime = 0;
    /**
     * Relationship code with the owner. toggleAttention swaps it in the pairs 1/4 and 2/3, and
     * Util.isAcceptedType decides whether it counts as followed.
     */
    public volatile int attentionState = 0;
    /**
     * Full line count of the description, measured in bindVideoInfo before clipping and used when
     * the description is expanded.
     */
    private int collapsedLines;
    private LatLng location;
    private ReverseGeoCodeResult.AddressComponent addressDetail;
    private  String address;
    /**
     * Cleared on the first lookup, so the reverse geocode runs at most once per layout even if
     * setVideoData is called again.
     */
    private volatile boolean needLocation = true;
    private volatile BDLocation lastLocation = null;
    /**
     * Only onReport does anything: it reports the comment at longClickPosition with the chosen
     * type and toasts the outcome.
     */
    private ShareActivity.ShareListener reportListener = new ShareActivity.ShareListener() {
        @Override
        public void onPlatformSelected(int platform, String url) {

        }

        @Override
        public void onDeleteVideo() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onShare(String content, String title) {

        }

        @Override
        public void onDismissed() {

        }

        @Override
        public void onReportSelected() {

        }

        @Override
        public void onReport(final int type, String description) {
            taskRunner.executeWithOptions(true, false, R.string.waiting, new ActivityTaskExecutor.TaskCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public Object runInBackground() {
                    // The header count lets the adapter turn the raw long-press position into a
                    // comment index.
                    final int offset = listView.getHeaderViewsCount();
                    VideoComment comment = commentAdapter.getComment(longClickPosition, offset , 1);
                    boolean result = false;
                    try {
                        if (comment != null) {
                            result = VideoGoNetSDK.getInstance().reportVodWithType(comment.commentId, type);
                        }
                    } catch (VideoGoNetSDKException e) {
                        e.printStackTrace();
                    }
                    // Reset whether or not the call succeeded, so a later report cannot reuse a
                    // stale row.
                    longClickPosition = -1;
                    return result;
                }

                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onSuccess(Object result) {
                    // A null result, a false result and a non-Boolean result all show report_fail;
                    // only Boolean true shows success.
                    if (result == null) {
                        ToastUtil.show(context, R.string.report_fail);
                        return;
                    }

                    if (result instanceof Boolean) {
                        if ((Boolean) result) {
                            ToastUtil.show(context, R.string.report_success);
                            return;
                        }
                    }
                    ToastUtil.show(context, R.string.report_fail);

                }


            });
        }
    };

    /**
     * Liked: the icon is shown pressed and made unclickable, so the like cannot be sent twice from
     * it. Unliked: the normal icon comes back with a new LikeClickListener. Bounds are set to each
     * drawable's minimum size.
     */
    public void setIsLikedInfo(boolean liked){
        isLiked = liked;
        if(liked){
            infoWidget.likeImage.setClickable(false);
            Drawable likeDrawable = getResources().getDrawable(R.drawable.icn_like_pressed);
            likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
            infoWidget.likeImage.setImageDrawable(likeDrawable);
        }else{
            Drawable likeDrawable = getResources().getDrawable(R.drawable.icn_like_normal);
            likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
            infoWidget.likeImage.setImageDrawable(likeDrawable);
            infoWidget.likeImage.setClickable(true);
            infoWidget.likeImage.setOnClickListener(new LikeClickListener());
        }
    }

    /**
     * Each constructor stores the context before calling initAttributes, which inflates everything
     * from it.
     */
    public  OnlineInfoAndCommentLayout(Context context) {
        super(context);
        this.context = context;
        initAttributes(null);
    }
    public  OnlineInfoAndCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }
    public  OnlineInfoAndCommentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttributes(attrs);
    }


    /**
     * Attribute index 0 names the header layout (online_video_info_head when not given) and index
     * 1 the optional changing header. initInfoHeader looks up every info widget inside headView. The
     * TypedArray is recycled only after all views are built.
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray a = null;
        if(attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.OnlineInfoLayout);
            // getResourceId returns the default 0 when the attribute is not given, so only a
            // positive id is inflated.
            int headLayoutId = a.getResourceId(0, 0);
            if (headLayoutId > 0) {
                headView = LayoutInflater.from(context)
                        .inflate(headLayoutId, null, false);
            }
            int changeLayoutId = a.getResourceId(1, 0);
            if (changeLayoutId > 0) {
                changeHeadView = LayoutInflater.from(context)
                        .inflate(changeLayoutId, null, false);
            }
        }
        // Without a header layout in the attributes, the video info header that every layout
        // names is used.
        if (headView == null) {
            headView = LayoutInflater.from(context)
                    .inflate(R.layout.online_video_info_head, null, false);
        }
        // With attachToRoot true, inflate returns this layout itself, so the findViewById calls
        // that follow search the merged children.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.online_info_and_comment_list_layout, this, true);
        commentPan = root.findViewById(R.id.layout_comment);
        // initCommentInput runs first, so commentEdit and sendButton exist before any text or
        // click reaches them.
        initCommentInput();
        // Placeholder adapter of type 1; setVideoData builds a new one for the real type and sets
        // it on the list.
        commentAdapter = new CommentAdapter(context, 1);
        // Inflated once and then added or removed as a list header by addEmptyHeader and
        // removeEmptyHeader.
        emptyView = LayoutInflater.from(context).inflate(R.layout.comment_empty_layout, null);
        commentInputDialog = new CommentInputDialog(context, this);
        initInfoHeader();
        initListView();
        if (a != null) {
            a.recycle();
        }
    }

    /**
     * paginationCursor is the addTime of the last comment shown (set in showList), and a
     * refresh resets it to 0. Square comments send it as lastId and VOD comments as createTime. If
     * the last loaded comment has addTime 5000, the next page asks for comments from 5000.
     */
    private void loadComments(boolean refresh) {
        // Built lazily because the params need videoInfo, which only exists after setVideoData.
        if (videoParams == null) {
            initCommentParams();
        }
        if (refresh) {
            paginationCursor = 0;
        }
        if(commentType == 2) {
            ((GetSquareComment)videoParams).setLastId(paginationCursor);
        } else if (commentType == 1) {
            ((GetVodCommentList.GetVodCommentListParams)videoParams).createTime = paginationCursor;
        }
        // Page requests end up in requestData, and the pages come back through showList.
        pullController.loadPage(refresh, videoParams, paginationCursor, false);
    }


    /**
     * Comment rows come after the header rows, so positions handed to the item listeners include
     * those headers and are offset by getHeaderViewsCount.
     */
    private void initListView() {
        pullLayout = (PullrefreshRelativeLayout) findViewById(R.id.pull_relativelayout);
        listView = pullLayout.getListView();
        swipeRefresh = pullLayout.getSwipeRefreshLayout();
        // The swipe gesture is turned off; refreshes start from listView.triggerRefresh in
        // loadRelationship and from the list's own callbacks into onRefresh and onLoadMore.
        swipeRefresh.setEnabled(false);
        listView.setOnAutoRefreshingListner(this);
        listView.setLoadOnlineListlistener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.comment_list_divider)));
        listView.setDividerHeight(1);
        if (changeHeadView != null) {
            listView.addHeaderView(changeHeadView, null, false);
        }
        if (headView != null) {
            listView.addHeaderView(headView, null, false);
        }

    }

    /**
     * The inline box is a tap target only: tapping it or the emoji button opens
     * CommentInputDialog. initEditText must come first because the emoji layout is bound to
     * commentEdit.
     */
    private void initCommentInput() {
        initEditText();
        emotionButton = (CheckTextButton) findViewById(R.id.btn_emotion);
        emotionButton.setBackgroundResource(R.drawable.emoji_press);
        sendButton = (TextView) findViewById(R.id.text_send);
        emojiLayout = (EmojiListLayout) findViewById(R.id.emoji_layout);
        emojiLayout.setEditText(commentEdit);
        emotionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * userIcon and userAvatar are found by the same id, so the avatar image that bindVideoInfo
     * loads is also the one that opens the owner's profile.
     */
    private void initInfoHeader() {
        infoWidget = new InfoWidget();
        infoWidget.userIcon = (CircleImageView)headView.findViewById(R.id.image_user_icon);
        infoWidget.ownerText = (TextView)headView.findViewById(R.id.text_owner);
        infoWidget.followText = (TextView)headView.findViewById(R.id.text_follow);
        infoWidget.uploadTimeText = (TextView)headView.findViewById(R.id.text_upload_time);
        infoWidget.viewedCountText = (TextView)headView.findViewById(R.id.text_viewed_count);
        infoWidget.commentCountText = (TextView)headView.findViewById(R.id.text_comment_count);
        infoWidget.likeCountText = (TextView)headView.findViewById(R.id.text_like_count);
        infoWidget.likeImage = (ImageView)headView.findViewById(R.id.imag_like);
        infoWidget.descriptionText = (TextView)headView.findViewById(R.id.text_description);
        infoWidget.positionText = (TextView)headView.findViewById(R.id.text_position);
        infoWidget.positionLayout = (RelativeLayout)headView.findViewById(R.id.position_layout);
        infoWidget.userAvatar = (CircleImageView)headView.findViewById(R.id.image_user_icon);
        infoWidget.likedUserList = (RecyclerView)headView.findViewById(R.id.list_liked_user);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        infoWidget.likedUserList.setLayoutManager(layoutManager);
        infoWidget.likedUserList.setHasFixedSize(true);
        infoWidget.likedUserList.setItemAnimator(new DefaultItemAnimator());
        infoWidget.descriptionText.setOnClickListener(this);
        infoWidget.followText.setOnClickListener(this);
        infoWidget.userIcon.setOnClickListener(this);
        infoWidget.likeImage.setOnClickListener(new LikeClickListener());
        infoWidget.likedUserAdapter = new LikedUserAdapter(context);
        infoWidget.likedUserList.setAdapter(infoWidget.likedUserAdapter);
        infoWidget.likedUserAdapter.setOnItemClickListener(new LikedUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = null;
                // Positions 0 to 5 open that liker's profile, but only when that many users are
                // loaded; with 2 users, a tap at position 3 does nothing. Position 6 opens the
                // full liked list with the like count and video id, and any later position is
                // ignored.
                if (position < 6) {
                    if(infoWidget.likedUserAdapter.getLikedUsers() != null && position < infoWidget.likedUserAdapter.getLikedUsers().size()) {
                        intent = new Intent(context, PersonActivity.class);
                        intent.putExtra("userid", ((UserInformation) infoWidget.likedUserAdapter.getLikedUsers().get(position)).userId);
                    }else{
                        return;
                    }
                } else if (position == 6) {
                    intent = new Intent(context, VideoLikeListActivity.class);
                    //当前张贴的点赞总人数
                    intent.putExtra("like_count", videoInfo.praiseCount);
                    //视频的ID
                    intent.putExtra("video_id", videoInfo.videoId);
                }else{
                    return;
                }

                context.startActivity(intent);
            }

        });

    }

    /**
     * The LengthFilter caps input at 200 characters. The watcher reads sendButton, which
     * initCommentInput assigns right after this returns; it fires only on later text changes.
     */
    private void initEditText() {
        commentEdit = (EditText) findViewById(R.id.edit_comment);
        commentEdit.setFocusable(false);
        commentEdit.setOnClickListener(this);
        commentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
        commentEdit.addTextChangedListener(new TextWatcher() {
           private Toast toast;
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Enabled only when the trimmed text is non-empty, so input made only of spaces
                // leaves the send button disabled.
                sendButton.setEnabled(!TextUtils.isEmpty(text));

                    // At 200 characters a centred toast is shown, and the previous one is
                    // cancelled first so repeated typing at the limit does not queue toasts.
                    if (s.length() >= 200) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, getResources().getString(R.string.comment_maxlength_prompt, 200), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Expanded uses the full line count, collapsed uses 2. For a five-line description, the first
     * tap shows 5 lines and the next tap shows 2 again.
     */
    private void toggleDescription() {
        collapsed = !collapsed;
        infoWidget.descriptionText.setMaxLines(collapsed  ? collapsedLines : 2);
    }

    /**
     * Requires login, then shows the liked icon at once and plays a 500 ms scale from 1x to 2x
     * around the icon's centre while toggleLike runs in parallel.
     */
    class LikeClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            if (!Util.startLoginIfNeeded(context)) {
                return;
            }
            setIsLikedInfo(true);
            AnimationSet animationset = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f,2.0f ,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            scaleAnimation.setDuration(500);
            animationset.addAnimation(scaleAnimation);


            animationset.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    infoWidget.likeImage.clearAnimation();
                    // Redraws from isLiked, which the request may already have reset to false on
                    // failure.
                    setIsLikedInfo(isLiked);
                }
            });

            infoWidget.likeImage.startAnimation(animationset);
            toggleLike();
        }

    }

    /**
     * Both branches only add a like: square videos (type 2) by device serial and channel, all
     * others by video id. An SDK exception becomes false, and false, null or onError all revert
     * the icon and state.
     */
    private void toggleLike() {
        taskRunner.executeWithOptions(false, false, 0, new ActivityTaskExecutor.TaskCallback() {
            @Override
            public void onStart() {
                // Set optimistically before the request so the state matches the icon already
                // shown.
                isLiked = true;
            }

            @Override
            public Object runInBackground() {
                boolean result = false;

                if (commentType == 2) {
                    BaseCameraInfo cameraInfo = new BaseCameraInfo();
                    cameraInfo.setDeviceSerial(videoInfo.deviceSerial);
                    cameraInfo.setChannelNo(videoInfo.channelNo);
                    try {
                        result = VideoGoNetSDK.getInstance().addSquareLike(cameraInfo);
                    } catch (VideoGoNetSDKException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        result = VideoGoNetSDK.getInstance().favourVod(videoInfo.videoId);
                    } catch (VideoGoNetSDKException e) {
                        e.printStackTrace();
                    }
                }

                return result;

            }

            @Override
            public void onError(int errorCode) {
                isLiked = false;
                setIsLikedInfo(false);


            }

            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    isLiked = false;
                    setIsLikedInfo(false);
                    return;
                }

                if (!(Boolean)result) {
                    isLiked = false;
                    setIsLikedInfo(false);
                    return;
                }
                isLiked = true;
                setIsLikedInfo(true);
                // Stays empty when no user is logged in; the broadcast is still sent.
                String userId = "";
                if(Util.isLoggedIn()){
                    userId = UserInfoHolder.getInstance().getUserInfo().userId;
                }
                // Sent only after the server accepted the like, so listeners never count a
                // rejected like.
                EventBusUtils.sendPraiseBroadcast(context,videoInfo.videoId,userId,isLiked);

            }

        });
    }

    /**
     * Asks the server to follow when the current state is not followed and to unfollow when it is.
     * Only a true result changes attentionState; null or false toasts a message chosen from the
     * unchanged state.
     */
    private void toggleAttention() {
        taskRunner.executeRetrying(true, true, new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public Object runInBackground() {
                boolean result = false;
                try {
                    // An SDK exception leaves result false, which onSuccess reports as a failure.
                    result = VideoGoNetSDK.getInstance().follow(videoInfo.userId, !Util.isAcceptedType(attentionState));
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }

                return result;

            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    ToastUtil.show(context, Util.isAcceptedType(attentionState) ? R.string.cancel_attention_fail : R.string.attention_fail);
                    return;
                }
                if((Boolean)result){
                    // Switch the relationship to its followed / unfollowed counterpart
                    if(attentionState == 4){
                        attentionState = 1;
                    }else if(attentionState == 2){
                        attentionState = 3;
                    }else if(attentionState == 3){
                        attentionState = 2;
                    }else if(attentionState == 1){
                        attentionState = 4;
                    }

                    setAttentionImg(attentionState);
                    // Broadcast with the new state so other screens showing this owner can update.
                    EventBusUtils.sendAttentionBroadcast(context,videoInfo.userId,attentionState);
                    return;
                }
                ToastUtil.show(context, Util.isAcceptedType(attentionState) ? R.string.cancel_attention_fail : R.string.attention_fail);
            }
        });
    }
    /*
    * 关注
    * */
    public void setAttentionImg(int state){

        // A followed state shows has_followed with no icon and disables the button, so it cannot
        // be tapped to unfollow; any other state shows follow with the add icon and is clickable.
        infoWidget.followText.setText(Util.isAcceptedType(state)?R.string.has_followed:R.string.follow);
        if(Util.isAcceptedType(state)){
            infoWidget.followText.setEnabled(false);
            infoWidget.followText.setCompoundDrawables(null,null,null,null);
        }else{
            infoWidget.followText.setEnabled(true);
            Drawable followDrawable = getResources().getDrawable(R.drawable.add);
            followDrawable.setBounds(0, 0, followDrawable.getMinimumWidth(), followDrawable.getMinimumHeight());
            infoWidget.followText.setCompoundDrawables(followDrawable, null, null, null);
        }
    }


    /**
     * Holder for the header views found by initInfoHeader; handed out by getInfoWidget so the host
     * can reach them.
     */
    public class InfoWidget {

        public CircleImageView    userIcon;

        public TextView           ownerText;

        public TextView           followText;

        public TextView           uploadTimeText;

        public TextView           viewedCountText;

        public TextView           commentCountText;

        public TextView           likeCountText;

        public TextView           descriptionText;

        public TextView           positionText;

        public ImageView          likeImage;
        public CircleImageView    userAvatar;

        public RecyclerView likedUserList;

        public LikedUserAdapter likedUserAdapter;

        public RelativeLayout positionLayout;
    }

    /**
     * True when there is no adapter or it is empty. Otherwise true only when the first visible
     * position is 0 or 1 and the first child's top is at or below the list's top; scrolled so that
     * position 3 is first, it returns false.
     */
    private boolean isListAtTop() {
        Adapter adapter = listView.getAdapter();
        if (adapter != null) {
            if (adapter.isEmpty()) {
                return true;
            }
            if (listView.getFirstVisiblePosition() <= 1) {
                View firstChild = listView.getChildAt(0);
                if (firstChild != null) {
                    return firstChild.getTop() >= listView.getTop();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Does nothing extra unless touchEnabled is set. A single-finger move at the list top that
     * goes down more than sideways sets verticalDrag, and this view then takes the gesture for
     * onTouchEvent. For example dy 30 and dx 10 intercepts, while dy 10 and dx 30 does not.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!touchEnabled){
            return super.onInterceptTouchEvent(ev);
        }
        boolean result = false;

        float x = 0;
        float y = 0;
        float dy = 0;
        int action = ev.getAction();
        // Masking strips the pointer index, so a second finger matches ACTION_POINTER_DOWN and
        // blocks the drag.
        action = action & MotionEvent.ACTION_MASK;

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            multiTouch = false;
            verticalDrag = false;
            lastTouchX = downX = ev.getX();
            lastTouchY = downY = ev.getY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            multiTouch = true;
            break;
        case MotionEvent.ACTION_MOVE:

            if (!multiTouch && canIntercept && isListAtTop()) {
                y = ev.getY();
                x = ev.getX();

                dy = y - lastTouchY;
                float dx = x - lastTouchX;
                float yAbs = Math.abs(dy);
                // Upward moves and moves with equal dy and dx change neither the flag nor the last
                // touch point.
                if (dy > 0) {
                    if (yAbs > Math.abs(dx)) {
                        verticalDrag = true;
                        lastTouchX = x;
                        lastTouchY = y;
                    } else if (yAbs < Math.abs(dx)) {
                        verticalDrag = false;
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
            }
            break;
        }
        // The result comes from flags set by earlier events too, so once verticalDrag is set,
        // every later event of the gesture is intercepted.
        if (!multiTouch) {
            if (verticalDrag) {
                result = true;
            }
        }

        return result;
    }
    /**
     * Touch state shared by onInterceptTouchEvent and onTouchEvent; it is reset on each
     * ACTION_DOWN.
     */
    private float lastTouchX;
    private float lastTouchY;
    private float downX;
    private float downY;
    private boolean multiTouch = false;
    private boolean canIntercept = true;
    private boolean verticalDrag = false;
    /**
     * Off by default; setOnlineImageViewTounch turns the drag handling on.
     */
    private boolean touchEnabled = false;
    /**
     * Moves report lastTouchY minus the new y, so a drag down from 100 to 130 reports -30. Release
     * reports the whole distance from downY. It returns false in every branch once touchEnabled is
     * set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.info("haha", "PullrefreshRelativeLayout  onTouchEvent  ev y = " + ev.getY());
        if(!touchEnabled){
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        action = action & MotionEvent.ACTION_MASK;

        switch (action) {
        case MotionEvent.ACTION_POINTER_DOWN:
            multiTouch = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!multiTouch && canIntercept && verticalDrag && pullListener != null) {
                pullListener.onPullDownMove((int)(lastTouchY - ev.getY()));
            }
            lastTouchY = ev.getY();
            lastTouchX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
            if(verticalDrag && pullListener != null){
                pullListener.onPullUpRelease((int)(downY - ev.getY()));
            }
            break;
        }
        return false;
    }

    /**
     * The page loader's own params argument is ignored; videoParams already holds the cursor that
     * loadComments wrote.
     */
    @Override
    public List requestData(Object params) {
        return VideoCommentMgr.getComments(commentType,videoParams);
    }

    @SuppressLint("NewApi")
    public void bindVideoInfo() {

        if(videoInfo.avatarUrl != null){
            ImageViewCacheMgr.loadImage(context,infoWidget.userAvatar,videoInfo.avatarUrl,R.drawable.default_user_image72);
        }
        infoWidget.ownerText.setText(TextUtils.isEmpty(videoInfo.nickName) ? videoInfo.userName : videoInfo.nickName);
        infoWidget.uploadTimeText.setText(Util.formatTimeAgo(context, videoInfo.uploadTime));
        infoWidget.viewedCountText.setText(formatViewCount(videoInfo.viewCount));
        infoWidget.commentCountText.setText(formatCommentCount(videoInfo.commentCount));
        infoWidget.likeCountText.setText(Util.formatNumberToWan(context,videoInfo.praiseCount));
        if (TextUtils.isEmpty(videoInfo.description)) {
            infoWidget.descriptionText.setVisibility(View.GONE);
        } else {
            infoWidget.descriptionText.setText(videoInfo.description);
            infoWidget.descriptionText.setVisibility(View.VISIBLE);
            collapsedLines = infoWidget.descriptionText.getLineCount();
            infoWidget.descriptionText.setMaxLines(2);
            infoWidget.descriptionText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }
        // Only -1, which loadRelationship's task gives for the viewer's own video, hides the follow
        // button. When the state is -1 the first two tests always hold, and -2 (not logged in)
        // still shows it.
        if(attentionState!=GetRelationshipResp.FOLLOWING
                && attentionState!=GetRelationshipResp.MUTUAL
                && attentionState==-1
                ){
            infoWidget.followText.setVisibility(View.GONE);
            return;
        }
        infoWidget.followText.setVisibility(View.VISIBLE);
        setAttentionImg(attentionState);

    }

    @Override
    public void showLoading() {

    }

    /**
     * Must run before setVideoData: it supplies the executor for every request and registers this
     * layout as the loader's listener.
     */
    public void setup(ActivityTaskExecutor taskRunner,PagedListLoader pullController) {
        this.taskRunner = taskRunner;
        this.pullController = pullController;
        this.pullController.setListener(this);

    }

    /**
     * A null comment clears the reply target and restores the default hint; otherwise the hint
     * names the replied user, nickname first. setReplyHint also opens the input dialog.
     */
    public void replyTo(VideoComment comment) {
        replyComment = comment;
        String replyName = replyComment != null ? (!TextUtils.isEmpty(replyComment.nickname) ? replyComment.nickname : replyComment.userName) : "";
        setReplyHint(replyName);
    }
    private GeoCoder geoCoder = null;
    /**
     * Reverse-geocodes the coordinate. A successful result with address details is posted to this
     * view, which shows province, city and district joined by commas, unless all three are empty.
     */
    public  void  initLocation(Double lat, Double lng){
        Logger.info("haha","initLocClient");
        geoCoder =  GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult !=null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    address = reverseGeoCodeResult.getAddress();
                    addressDetail = reverseGeoCodeResult.getAddressDetail();
                    if (addressDetail != null) {
                        Logger.info("haha",addressDetail.province);
                        Logger.info("haha",addressDetail.city);
                        Logger.info("haha",addressDetail.district);
                        // Posted to this view so the header views are changed through its message
                        // queue.
                        OnlineInfoAndCommentLayout.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if(TextUtils.isEmpty(addressDetail.province)
                                        && TextUtils.isEmpty(addressDetail.city)
                                        && TextUtils.isEmpty(addressDetail.district)){
                                    return;
                                }
                                infoWidget.positionLayout.setVisibility(VISIBLE);
                                infoWidget.positionText.setText(addressDetail.province + "," + addressDetail.city+ "," + addressDetail.district);
                            }
                        });
                    }
                }else{
                    Logger.info("haha","error");
                }
                // Destroyed after any result, success or error; each call creates a new GeoCoder.
                geoCoder.destroy();
            }
        });
        location = new LatLng(lat, lng);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }

    /**
     * Builds a new adapter on every call. For types 1 and 2, `data` must be an OnlineVideoInfo, and
     * a non-empty latitude or longitude must parse as a number. needLocation limits the address
     * lookup to once per layout, and the relationship request starts the rest of the loading.
     */
    public void setVideoData(Object data, int type) {
        commentType = type;
        // A fresh adapter for the new type replaces the previous one, with its comments.
        commentAdapter = new CommentAdapter(context,commentType);
        listView.setAdapter(commentAdapter);
        if(commentType == 1 || type == 2){
            videoInfo = (OnlineVideoInfo) data;
            // A zero coordinate counts as absent. For example latitude "0" skips the lookup even
            // when longitude is set.
            if(!TextUtils.isEmpty(videoInfo.latitude) && Double.valueOf(videoInfo.latitude) != 0 && !TextUtils.isEmpty(videoInfo.longitude) && Double.valueOf(videoInfo.longitude) != 0&& needLocation){
                needLocation = false;
                initLocation(Double.valueOf(videoInfo.latitude),Double.valueOf(videoInfo.longitude));
            }


            loadRelationship();
        }
    }

    /**
     * The dialog returns its text: a non-empty draft is kept in the inline box, while an empty one
     * also drops the reply target and restores the default hint.
     */
    @Override
    public void onCommentDismissed(String text) {
        if(!TextUtils.isEmpty(text)){
            commentEdit.setText(text);
        }else{
            replyComment = null;
            commentEdit.setText("");
            commentEdit.setHint(getResources().getString(R.string.i_want_send_comment));
        }
    }

    @Override
    public void onCommentSubmitted(String comment) {
        sendComment(comment);
    }

    /**
     * The empty header fills the space below the info header, and marking the load finished stops
     * further page requests.
     */
    @Override
    public void showEmptyView() {
        addEmptyHeader();
        listView.setLoadFinish(true);
    }

    /**
     * Replaces the list on refresh and appends otherwise. The cursor moves to the last item's
     * addTime, so the list is expected to be ordered by addTime. An empty or null page
     * leaves the cursor unchanged.
     */
    @Override
    public void showList(List list, boolean isRefresh) {
            removeEmptyHeader();
            if (isRefresh && commentAdapter != null) {
                commentAdapter.clear();
            }
        // The header count and type are passed so the adapter can keep its positions in line with
        // the list's.
        commentAdapter.addComments(list,listView.getHeaderViewsCount(),commentType);
        if(list != null && list.size() > 0){
            paginationCursor = ((VideoComment)(list.get(list.size() - 1))).addTime;
        }
            if(isRefresh){
                listView.setSelection(0);
            }
    }

    @Override
    public void setNoMore(boolean flag) {
        listView.setLoadFinish(flag);
    }

    @Override
    public void showNetworkError() {
        hideLoading();
    }

    /**
     * A failed page ends the refresh, as a network error does.
     */
    @Override
    public void onError(int errorCode) {
        hideLoading();
    }

    /**
     * Scrolls to the top first, then loadComments(true) resets the cursor to 0.
     */
    @Override
    public void onRefresh() {
        listView.setSelection(0);
        loadComments(true);
    }


    @Override
    public void onLoadMore() {
        loadComments(false);
    }

    public void onAutoRefreshing() {
    }

    /**
     * Both kinds ask for 20 comments from page start 0. For type 2 videoId is parsed as an int
     * square id, so it must be numeric; other types leave videoParams null.
     */
    public void initCommentParams() {
        if (commentType == 2) {
            videoParams = new GetSquareComment();
            ((GetSquareComment) videoParams).setPageStart(0);
            ((GetSquareComment) videoParams).setSquareId(Integer.valueOf(videoInfo.videoId).intValue());
            ((GetSquareComment) videoParams).setPageSize(20);
            return;
        }
        if (commentType == 1) {
            videoParams = new GetVodCommentList.GetVodCommentListParams();
            ((GetVodCommentList.GetVodCommentListParams) videoParams).pageStart = 0;
            ((GetVodCommentList.GetVodCommentListParams) videoParams).videoId = videoInfo.videoId;
            ((GetVodCommentList.GetVodCommentListParams) videoParams).pageSize = 20;
        }
    }

    /**
     * Dispatches by view identity. Follow needs an owner id and a login, the avatar opens the
     * owner's profile, and the edit box and emoji button open the input dialog with the trimmed
     * draft, the emoji flag set only for the emoji button. Send posts the trimmed text directly.
     */
    @Override
    public void onClick(View v) {
        if(infoWidget.descriptionText == v){
           toggleDescription();
        }else if(infoWidget.followText == v){
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.userId)) {
                if (!Util.startLoginIfNeeded(context)) {
                    return;
                }
                toggleAttention();
            }
        }else if(infoWidget.likeCountText == v){
            infoWidget.likeCountText.setClickable(false);
            toggleLike();
        }else if(v == infoWidget.userIcon){
            Intent intent;
            if (videoInfo != null) {
                intent = new Intent(context, PersonActivity.class);
                intent.putExtra("userid",videoInfo.userId);
                context.startActivity(intent);
            }
        } else if (commentEdit == v) {
            if(commentInputDialog != null && videoInfo != null) {
                if (!Util.startLoginIfNeeded(context)) {
                    return;
                }
                String content = commentEdit.getText().toString().trim();
                commentInputDialog.showComment(false, content);
            }
        } else if (emotionButton == v) {
            if (commentInputDialog != null && videoInfo != null) {
                if (!Util.startLoginIfNeeded(context)) {
                    return;
                }
                String content = commentEdit.getText().toString().trim();
                commentInputDialog.showComment(true, content);
            }



        } else if (v == sendButton) {
            String comment = commentEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(comment)) {
                sendComment(comment);
            }
        }
    }


    /**
     * Empty text is dropped. A type 1 reply sends the replied comment's video, resource, user name
     * and comment id; a type 2 reply sends the same without the user name. A top-level comment
     * uses the shown video's ids. Other types return null and show the failure toast.
     */
    public void sendComment(final String comment) {
        if (TextUtils.isEmpty(comment)) {
            return;
        }

        taskRunner.executeWithOptions(true,  true, R.string.send_comment, new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public Object runInBackground() {
                Object result = null;
                if (commentType == 1) {
                    if (replyComment != null) {
                        result = OnlineVideoMgr.addComment(commentType, replyComment.videoId, replyComment.resourceId, replyComment.userName, replyComment.commentId, comment);
                    } else {
                        result = OnlineVideoMgr.addComment(commentType, videoInfo.videoId, videoInfo.resourceId, null, null, comment);
                    }
                } else if (commentType == 2) {
                    if (replyComment != null) {
                        result = OnlineVideoMgr.addComment(commentType, replyComment.videoId, replyComment.resourceId, null, replyComment.commentId, comment);
                    } else {
                        result = OnlineVideoMgr.addComment(commentType, videoInfo.videoId, videoInfo.resourceId, null, null, comment);
                    }
                }

                return result;
            }

            @Override
            public void onError(int errorCode) {
                showSendFailed();
            }

            @Override
            public void onSuccess(Object result) {
                // The dialog is closed before the result is checked, so it also closes when the
                // send failed.
                if(commentInputDialog != null && commentInputDialog.isShowing()){
                    commentInputDialog.dismiss();
                }
                if (result == null) {
                    showSendFailed();
                    return;
                }
                onCommentSent(result);
            }
        });
    }
    /**
     * Clears the input, restores the default hint, broadcasts the new comment (converted by
     * VideoCommentMgr.toVideoComment) for the video, and then drops the reply target so the next
     * send is top-level.
     */
    public void onCommentSent(Object result) {
        ToastUtil.show(context, R.string.send_comment_success);
        commentEdit.setText("");
        commentEdit.setHint(getResources().getString(R.string.i_want_send_comment));
        ToastUtil.show(context, R.string.send_comment_success);
        commentEdit.setText("");
        commentEdit.setHint(getResources().getString(R.string.i_want_send_comment));
        EventBusUtils.sendCommentBroadcast(context, videoInfo.videoId, true);
        EventBusUtils.postVideoComment(context, videoInfo.videoId, true, VideoCommentMgr.toVideoComment(result));
        replyComment = null;
    }
    public void showSendFailed() {
        ToastUtil.show(context, R.string.send_comment_fail);
    }

    /**
     * Always empties the inline box, then opens the input dialog with a hint of reply:name, or the
     * default hint when no name is given.
     */
    public void setReplyHint(String replyName) {
        commentEdit.setText("");
        if (TextUtils.isEmpty(replyName)) {
            commentEdit.setHint(getResources().getString(R.string.i_want_send_comment));
            commentInputDialog.showWithHint("", context.getResources().getString(R.string.i_want_send_comment));
        } else {
            commentEdit.setHint(context.getResources().getText(R.string.reply) + ":" + replyName);
            commentInputDialog.showWithHint("", context.getResources().getText(R.string.reply) + ":" + replyName);
        }

    }

    @Override
    public void hideLoading() {
        listView.stopRefresh();
    }

    /**
     * Bold count, then a space and the label. If the formatted count is "1.2", the bold span
     * covers characters 0 to 3.
     */
    public CharSequence formatViewCount(int viewCount) {
        String viewCountStr = Util.formatNumberToWan(context, viewCount);
        String text = context.getResources().getString(R.string.view_count_text);
        SpannableString spans = new SpannableString(viewCountStr + " " +  text);
        spans.setSpan(new StyleSpan(Typeface.BOLD), 0, viewCountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spans;
    }

    /**
     * Label first, then the bold count. With a two-character label and count "35", the text has 5
     * characters and the bold span covers 3 to 5.
     */
    public CharSequence formatCommentCount(int commentCount) {
        String countStr = Util.formatNumberToWan(context, commentCount);
        String text = context.getResources().getString(R.string.comment_text);
        SpannableString spans = new SpannableString(text + " " + countStr);
        spans.setSpan(new StyleSpan(Typeface.BOLD), text.length() + 1, spans.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spans;
    }
    public View getHeadView() {
        return headView;
    }

    public View getChangeHeadView() {
        return changeHeadView;
    }

    public InfoWidget getInfoWidget() {
        return infoWidget;
    }

    public View getCommentPan() {
        return commentPan;
    }

    /**
     * Closes whichever of the three dialogs is showing; a dialog never created is skipped.
     */
    public void dismissDialogs() {
        if (commentInputDialog != null && commentInputDialog.isShowing()) {
            commentInputDialog.dismiss();
        }
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
    }
    /**
     * Sizes the empty message to the list height minus the info header's height, e.g. 1200 − 500 =
     * 700 px. The layout's params are cast to RelativeLayout params, so comment_empty_layout must
     * sit in a RelativeLayout.
     */
    public void addEmptyHeader() {
        LinearLayout emptyLayout = (LinearLayout)(emptyView.findViewById(R.id.comment_empty_layout));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
        lp.height = listView.getHeight() - headView.getHeight();
        emptyLayout.setLayoutParams(lp);

        listView.addHeaderView(emptyView, null, false);
    }
    /**
     * addTime of the last comment shown; loadComments writes it into videoParams as the next
     * page's start.
     */
    private volatile long paginationCursor = 0;
    /**
     * Removal is only tried when more than one header is present, so a list holding just the info
     * header is left alone.
     */
    public void removeEmptyHeader() {
        if (emptyView != null) {
            if (listView.getHeaderViewsCount() > 1) {
                listView.removeHeaderView(emptyView);
            }
        }
    }

    /**
     * Applies a relationship change only when it is about this video's owner, then redraws the
     * follow button.
     */
    public void onEvent(ReLationShipEvent event) {
        if (videoInfo != null && videoInfo.userId.equals(event.userId)) {
            attentionState = event.relationship;
            setAttentionImg(attentionState);
        }
    }

    /**
     * Ignores events with no comment. Otherwise it adds one to the count, drops the empty header,
     * adds the comment and scrolls to the top.
     */
    public void onEvent(VideoCommentEvent event) {
        if (videoInfo != null && videoInfo.videoId.equals(event.videoId) && event.comment != null) {
            videoInfo.commentCount = videoInfo.commentCount + 1;
            infoWidget.commentCountText.setText(formatCommentCount(videoInfo.commentCount));
            removeEmptyHeader();
            if (commentAdapter != null) {
                commentAdapter.addComment(event.comment);
                listView.setSelection(0);
            }
        }
    }

    /**
     * A praise event for this video adds one like, a withdrawn one takes one away. When logged in,
     * the current user is added to the liked avatars (a withdrawal reloads them), and the icon is updated only when the event's user id matches the
     * logged-in user.
     */
    public void onEvent(VideoPraiseEvent event) {
        if (videoInfo != null && videoInfo.videoId.equals(event.videoId)) {
            videoInfo.praiseCount = videoInfo.praiseCount + (event.isPraise ? 1 : -1);
            infoWidget.likeCountText.setText(Util.formatNumberToWan(context, videoInfo.praiseCount));
            if (Util.isLoggedIn()) {
                if (infoWidget.likedUserAdapter != null && event.isPraise) {
                    infoWidget.likedUserAdapter.addUser(UserInfoHolder.getInstance().getUserInfo());
                } else {
                    loadLikeList();
                }
                if (event.userId.equals(UserInfoHolder.getInstance().getUserInfo().userId)) {
                    setIsLikedInfo(event.isPraise);
                }
            }
        }
    }

    /**
     * One view event adds one view and redraws the label.
     */
    public void onEvent(VideoViewEvent event) {
        if (videoInfo != null && videoInfo.videoId.equals(event.videoId)) {
            videoInfo.viewCount = videoInfo.viewCount + 1;
            infoWidget.viewedCountText.setText(formatViewCount(videoInfo.viewCount));
        }
    }

    /**
     * Login comes first. Subtracting the header count turns the list position into an adapter
     * index, e.g. position 3 with 2 headers gives comment 1, which then becomes the reply target.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!Util.startLoginIfNeeded(context)) {
            return;
        }
        if (commentType == 1 || commentType == 2) {
            VideoComment comment = (VideoComment) commentAdapter.getItem(position - listView.getHeaderViewsCount());
            replyTo(comment);
        }
    }
    /**
     * Three outcomes: -1 when the logged-in user's name matches the owner's, -2 when nobody is
     * logged in, otherwise the server's code. Success runs the rest of the loading even if the
     * result is null, in which case the previous state is kept.
     */
    public void loadRelationship() {
        //关注状态
        taskRunner.executeRetrying(false, false, new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public Object runInBackground() {
                int state;
                if (Util.isLoggedIn()) {
                    if(UserInfoHolder.getInstance().getUserInfo().username.equals(videoInfo.userName)) {
                        return -1;
                    }
                    state = VideoGoNetSDK.getInstance().getRelationship(videoInfo.userId);
                }else {
                    state = -2;
                }
                return state;
            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onSuccess(Object result) {

                if(result != null ){
                    attentionState =  (int)result;
                }
                // bindVideoInfo must run after attentionState is set, since it decides from it
                // whether to show the follow button.
                bindVideoInfo();
                loadIsLiked();
                loadLikeList();
                listView.triggerRefresh();

            }
        });
    }
    /**
     * Only type 1 fetches the first 10 likers; other types return null, and the avatar row is left
     * as it was.
     */
    public void loadLikeList(){

        taskRunner.executeRetrying(false, false, new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public Object runInBackground() {
                if (commentType == 1) {
                    GetVideoLikeList.GetVideoLikeListParams likeListParams = new GetVideoLikeList.GetVideoLikeListParams();
                    likeListParams.videoId = videoInfo.videoId;
                    likeListParams.pageStart = 0;
                    likeListParams.pageSize = 10;
                    try {
                        return VideoGoNetSDK.getInstance().getVideoLikeList(likeListParams);
                    } catch (VideoGoNetSDKException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onSuccess(Object result) {
                if(result != null ){
                    infoWidget.likedUserAdapter.setUsers((ArrayList<UserInformation>) result);
                }
            }
        });

    }
    /**
     * An SDK exception counts as not liked; a null result leaves the state unchanged.
     */
    public void loadIsLiked(){
        taskRunner.executeRetrying(false, false, new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public Object runInBackground() {
                boolean result = false;
                try {
                    result = VideoGoNetSDK.getInstance().isVideoLiked(videoInfo.videoId);
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onSuccess(Object result) {
                if(result == null ){
                    return;
                }
                isLiked = (boolean)result;
                setIsLikedInfo(isLiked);

            }
        });
    }
    /**
     * Returning true consumes the long press, so the tap handler does not also open a reply. The
     * one-item menu opens ReportDialog only after a login check, and its result goes to
     * reportListener.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        longClickPosition = position;
        String[] ultimateItems = {context.getResources().getString(R.string.report)};

        actionDialog = new ItemListDialog(context,new ItemListDialog.OnItemPickListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0 && Util.startLoginIfNeeded(context)) {
                    reportDialog = new ReportDialog(context, reportListener);
                    reportDialog.show();
                }
            }
        }, ultimateItems);
        actionDialog.show();
        return true;
    }
    /**
     * Turns on the drag interception and the pull reports in the touch handlers.
     */
    public void setOnlineImageViewTounch(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public PullListener getPullListener() {
        return pullListener;
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }
    public PullrefreshListView getListView() {
        return listView;
    }
}
