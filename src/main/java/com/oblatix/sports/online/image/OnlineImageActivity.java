package com.oblatix.sports.online.image;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.ScreenUtil;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.online.OnlineInfoAndCommentLayout;
import com.oblatix.sports.social.eventbus.base.ReLationShipEvent;
import com.oblatix.sports.social.eventbus.base.VideoCommentEvent;
import com.oblatix.sports.social.eventbus.base.VideoPraiseEvent;
import com.oblatix.sports.social.eventbus.base.VideoViewEvent;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.RelativeLayoutEx;
import com.videogo.restful.VideoGoNetSDK;

/**
 * Image page with an info and comment panel. Pull gestures from both layouts move the head and
 * image heights between collapsed (headHeight) and expanded (infoExpandedHeight /
 * availableHeight).
 */
public class OnlineImageActivity extends RootActivity implements
        Animator.AnimatorListener, View.OnClickListener,
        OnlineImageViewLayout.ImageInfoVisibleListener, PullListener {
    private OnlineImageViewLayout imageLayout;
    private RelativeLayoutEx infoHeadView;
    private View changeHeadView;
    private AnimatorSet animatorSet;
    private OnlineVideoInfo videoInfo = null;
    private OnlineInfoAndCommentLayout infoCommentLayout;
    private View imageInfoLayout;

    private String videoId = null;
    private int videoType;

    private int availableHeight = 0;
    private int headHeight = 0;
    private int infoExpandedHeight = 0;

    private boolean pullUpShown = false;

    private int lastState = 0;

    private ObjectAnimator topAnimator, bottomAnimator;
    private PagedListLoader pullRefresh;

    /**
     * Runs the fetch on a worker thread and only hands setVideoData back to the UI thread. A null
     * result or an exception leaves the shown data as it was; the exception is only printed.
     */
    private void loadVideoInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoGoNetSDK.getInstance();
                    final OnlineVideoInfo info = OnlineVideoMgr.getVideoInfo(videoType, videoId);
                    Logger.info("OnlineImageActivity", "refresh");
                    if (info != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoInfo = info;
                                infoCommentLayout.setVideoData(info, videoType);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onPullDrag(float deltaY) {
        imageInfoLayout.setVisibility(View.GONE);
        infoCommentLayout.setVisibility(View.VISIBLE);
        if (deltaY > 0) {
            // Alpha grows with the drag distance in either direction: 50 px gives 0.5. The image
            // layout only calls this while the distance is under 100, so alpha stays below 1.
            infoCommentLayout.setAlpha(deltaY / 100);
        } else {
            infoCommentLayout.setAlpha(-deltaY / 100);
        }
    }


    @Override
    public void onPullUpMove(int deltaY) {
        Logger.info("OnlineImageActivity", "pullUpMoveEvent  == " + deltaY);
        imageInfoLayout.setVisibility(View.GONE);
        infoCommentLayout.setAlpha(1.0f);
        infoCommentLayout.setVisibility(View.VISIBLE);
        infoHeadView.setChangeHeight(deltaY);
        imageLayout.setChangeHeight(deltaY);
    }

    @Override
    public void onPullDownMove(int deltaY) {
        Logger.info("OnlineImageActivity", "pullDownMoveEvent  == " + deltaY);
        changeHeadView.setAlpha(0);
        imageLayout.setChangeHeight(deltaY);
        infoHeadView.setChangeHeight(deltaY);
    }

    /**
     * deltaY is the total upward distance since the press. pullUpShown is set here, before
     * animating, because onAnimationEnd chooses its branch from it.
     */
    @Override
    public void onPullUpRelease(int deltaY) {
        AnimationSpec one = null, two = null;
        if (deltaY > Util.dipToPx(this, 50)) { //上拉，收起
            imageInfoLayout.setVisibility(View.GONE);
            pullUpShown = true;
            infoCommentLayout.setVisibility(View.VISIBLE);
            one = new AnimationSpec(infoHeadView, "height", infoHeadView.getLastHeight(), headHeight, 200);
            two = new AnimationSpec(imageLayout, "height", imageLayout.getLastHeight(), headHeight, 200);
        } else { //下拉，恢复
            changeHeadView.setAlpha(0);
            pullUpShown = false;
            one = new AnimationSpec(infoHeadView, "height", infoHeadView.getLastHeight(), infoExpandedHeight, 200);
            two = new AnimationSpec(imageLayout, "height", imageLayout.getLastHeight(), availableHeight, 200);
        }
        startAnimations(one, two);
    }

    /**
     * Either spec may be null, and with both null nothing starts. Replaces the previous AnimatorSet
     * with a new one, which has this activity as its listener. ObjectAnimator finds the setter from
     * propertyName, so "height" needs setHeight(int) on the target.
     */
    public void startAnimations(AnimationSpec one, AnimationSpec two) {
        topAnimator = null;
        bottomAnimator = null;
        if (one != null) {
            topAnimator = ObjectAnimator.ofInt(one.target, one.propertyName, new int[]{one.startValue, one.endValue});
            topAnimator.setDuration(one.duration);
        }
        if (two != null) {
            bottomAnimator = ObjectAnimator.ofInt(two.target, two.propertyName, new int[]{two.startValue, two.endValue});
            bottomAnimator.setDuration(two.duration);
        }

        if (bottomAnimator == null && topAnimator == null) {
            return;
        }

        animatorSet.removeAllListeners();
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.addListener(this);

        if (bottomAnimator != null && topAnimator != null) {
            animatorSet.playTogether(topAnimator, bottomAnimator);
        } else {
            if (topAnimator == null) {
                animatorSet.playTogether(bottomAnimator);
            } else {
                animatorSet.playTogether(topAnimator);
            }
        }
        animatorSet.start();
    }

    /**
     * Runs after every animation of the shared set. When collapsed, changeHeadView appears at 0.4
     * alpha as a tap target. When expanded, the panel is hidden and the image info appears 200 ms
     * later.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (pullUpShown) {
            changeHeadView.setAlpha(0.4f);
        } else {
            infoCommentLayout.setVisibility(View.GONE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageInfoLayout.setVisibility(View.VISIBLE);
                }
            }, 200);

        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        // Tapping the collapsed head expands again, starting from headHeight rather than from the
        // last measured heights.
        if (view == changeHeadView) {
            infoCommentLayout.getListView().scrollListBy(0);
            changeHeadView.setAlpha(0);
            pullUpShown = false;

            AnimationSpec one = new AnimationSpec(infoHeadView, "height", headHeight, infoExpandedHeight, 200);
            AnimationSpec two = new AnimationSpec(imageLayout, "height", headHeight, availableHeight, 200);
            startAnimations(one, two);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        // Extras are read before super.onCreate; video_type defaults to 1.
        Intent intent = getIntent();
        String eventType = intent.getStringExtra("event_type");
        if (!TextUtils.isEmpty(eventType)) {
            HiKActionEvent.trackEventWithType(this, "PT_PostMessage", eventType);
        }

        videoId = intent.getStringExtra("video_id");
        videoType = intent.getIntExtra("video_type", 1);
        super.onCreate(bundle);
        pullRefresh = new PagedListLoader(this, 20);
        setContentView(R.layout.online_image_activity);

        // Without a video_id, nothing past the content view is wired and no data is loaded.
        if (videoId == null) {
            return;
        }

        infoCommentLayout = (OnlineInfoAndCommentLayout) findViewById(R.id.layout_info_comment);
        infoCommentLayout.setup(lifecycleHelper, pullRefresh);
        infoCommentLayout.setOnlineImageViewTounch(true);
        infoCommentLayout.setPullListener(this);

        infoCommentLayout.getListView().setDivider(null);
        infoCommentLayout.getListView().setDividerHeight(0);

        headHeight = Util.dipToPx(this, 200);
        animatorSet = new AnimatorSet();
        animatorSet.addListener(this);
        // Screen height minus status bar, e.g. 1920 - 75 = 1845 px.
        availableHeight = ScreenUtil.getScreenHeight(this) - ScreenUtil.getStatusBarHeight(this);

        imageLayout = (OnlineImageViewLayout) findViewById(R.id.online_image_layout);
        imageLayout.setImageInfoVisibleListener(this);
        imageLayout.setPullListener(this);

        imageInfoLayout = findViewById(R.id.image_info_layout);
        imageInfoLayout.findViewById(R.id.comment_list_Head_layout).setBackgroundColor(getResources().getColor(R.color.black));

        changeHeadView = infoCommentLayout.getChangeHeadView();
        infoHeadView = (RelativeLayoutEx) changeHeadView.findViewById(R.id.online_image_info_headview);
        changeHeadView.setAlpha(0);
        changeHeadView.setOnClickListener(this);
        infoHeadView.setHeight(headHeight);

        // Posted, so it runs after onCreate returns. Example: 1845 - 400 (headHeight) = 1445 px
        // for the expanded head.
        imageInfoLayout.post(new Runnable() {
            @Override
            public void run() {
                infoExpandedHeight = availableHeight - headHeight;
                infoHeadView.setHeight(infoExpandedHeight);
            }
        });
        loadVideoInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Event handlers only forward to the comment layout, which must already be set up.
     */
    public void onEvent(ReLationShipEvent event) {
        infoCommentLayout.onEvent(event);
    }

    public void onEvent(VideoCommentEvent event) {
        infoCommentLayout.onEvent(event);
    }

    public void onEvent(VideoPraiseEvent event) {
        infoCommentLayout.onEvent(event);
    }

    public void onEvent(VideoViewEvent event) {
        infoCommentLayout.onEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("OnlineImageActivity", "onResume");
        if (Util.isLoggedIn() && infoCommentLayout != null) {
            // Reloads only while attentionState is -2.
            if (infoCommentLayout.attentionState == -2) {
                loadVideoInfo();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onInfoVisibilityChanged(int visibility) {
        if (this.imageInfoLayout != null) {
            imageInfoLayout.setVisibility(visibility);

        }

    }
}
