package com.oblatix.sports.social.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.PagerSlidingTabStrip;
import com.oblatix.sports.widget.Topbar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.MessageCount;
import com.videogo.restful.exception.VideoGoNetSDKException;

import de.greenrobot.event.EventBus;

/**
 * Hosts the three message tabs. messageCounts holds unread counts in tab order: favour, comment,
 * notice.
 */
public class MessagesActivity extends RootActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private Topbar topbar;
    private static String[] tabTitles;

    /**
     * Non-Activity contexts are ignored, because the intent is started without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context ctx, int[] counts) {
        if (ctx == null || !(ctx instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(ctx, MessagesActivity.class);
        // counts must follow tab order and hold at least three entries, because onCreate reads
        // indexes 0 to 2.
        intent.putExtra("newMsgCount", counts);
        ctx.startActivity(intent);
    }

    private int currentTab = 0;
    private int[] messageCounts;

    // 顺序与标签页一致：点赞、评论、通知
    private int[] toCountArray(MessageCount counts) {
        return counts == null ? null : (new int[] { counts.getFavourCount(), counts.getCommentCount(), counts.getNoticeCount() });
    }

    public void updateMessageCount(int count, int tabIndex) {
        // Updates only when counts are loaded and cover every tab; tabIndex must be below
        // tabTitles.length.
        if (messageCounts != null && messageCounts.length >= tabTitles.length) {
            messageCounts[tabIndex] = count;

            MessagesCountEvent event = new MessagesCountEvent();
            // Subscribers receive this same array, not a copy, so later updates change what they
            // hold.
            event.counts = messageCounts;
            EventBus.getDefault().post(event);

            tabStrip.setMessageCount(messageCounts);
        }
    }

    public int[] getMessageCounts() {
        return this.messageCounts;
    }

    protected void loadMessageCounts() {
        MessageCount counts = null;
        try {
            // If the SDK throws, counts stays null and the existing messageCounts are kept.
            counts = VideoGoNetSDK.getInstance().getMessageCount(MessageCount.TYPES);
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
        }
        if (counts != null) {
            messageCounts = toCountArray(counts);
            if (messageCounts != null) {
                // The tab strip is updated through runOnUiThread, so this method can be called
                // from a worker thread such as the load task.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessagesActivity.this.tabStrip.setMessageCount(messageCounts);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String type = getIntent().getStringExtra("eventType");
        if(!TextUtils.isEmpty(type)) {
            HiKActionEvent.trackEventWithType(this, "PT_PostMessage", type);
        }


        setContentView(R.layout.activity_messages);
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.message_title);
        topbar.setOnTopbarClickListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // tabTitles is static and set here. updateMessageCount and the pager both read it, so this
        // must run before them.
        tabTitles = getResources().getStringArray(R.array.messages_tab);
        viewPager.setAdapter(new MessagesPagerAdapter(getSupportFragmentManager()));
        // Keeps every tab's page alive, so each tab loads once and keeps its list while switching
        // tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.message_tabs);
        tabStrip.setViewPager(viewPager);
        tabStrip.setBackgroundResource(R.color.home_top_bar_bg);
        tabStrip.setDividerColorResource(R.color.home_top_bar_bg);
        tabStrip.setIndicatorHeight(Util.dipToPx(this, 3));

        tabStrip.setTextSize(15);
        tabStrip.setIndicatorPadding(Util.dipToPx(this, 15));
        tabStrip.setIndicatorColorResource(R.color.online_video_tab_text_color);
        

        currentTab = getIntent().getIntExtra("tabIndex", 0);
        messageCounts = getIntent().getIntArrayExtra("newMsgCount");
        if (messageCounts != null) {
            tabStrip.setMessageCount(messageCounts);
            // Checked from the last tab to the first, so the lowest tab with unread messages wins.
            // For example, counts {0,3,5} open the comment tab. This overrides the tabIndex extra.
            if (messageCounts[2] != 0) {
                currentTab = 2;
            }
            if (messageCounts[1] != 0) {
                currentTab = 1;
            }
            if (messageCounts[0] != 0) {
                currentTab = 0;
            }
            
        }
            
        viewPager.setCurrentItem(currentTab);
        
    }

    class MessagesPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public MessagesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int index) {
            // Index order must match toCountArray and the tab indexes MessageBaseFragment uses to
            // clear counts.
            switch (index) {
                case 0:
                    return FavourFragment.newInstance();
                case 1:
                    return CommentFragment.newInstance();
                case 2:
                    return NoticeFragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }




}
