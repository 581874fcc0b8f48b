/*
 * Runs the app's home screen: a five-cell bottom bar and a fragment container that shows one tab
 * at a time. Each tab fragment is created on its first selection, added under a fixed tag, and
 * after that only hidden or shown. currentTab drives both the bar's colours and icons and the
 * fragment shown, and the adapter's selections map drives the badge dots. onCreate does device,
 * version, firmware and analytics setup, starts background cache and media work, and then builds
 * the views and starts location. Event-bus callbacks, key handling and intents then change tabs
 * and badges, and onDestroy unregisters the receivers and stops location.
 */
package com.oblatix.sports.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.oblatix.sports.R;
import com.oblatix.sports.androidpn.AndroidpnUtils;
import com.oblatix.sports.app.update.CheckVersionAsyncUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.SharedPreferencesUtils;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.TaskCallback;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.upgrade.DeviceFirmWareService;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.device.utils.DevicesUpgradeSharePreference;
import com.oblatix.sports.live.LiveActivity;
import com.oblatix.sports.social.HomeOblatixFragment;
import com.oblatix.sports.social.HomeMyFragment;
import com.oblatix.sports.social.HomeRNMallFragment;
import com.oblatix.sports.social.HomeTalentShowFragment;
import com.oblatix.sports.social.broadcast.ConnectionChangeReceiver;
import com.oblatix.sports.social.broadcast.EventBusReceiver;
import com.oblatix.sports.social.eventbus.base.ConnectChangeEvent;
import com.oblatix.sports.social.eventbus.base.DownLoadFirmWareEvent;
import com.oblatix.sports.social.eventbus.base.NewMessageEvent;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.workshop.WorkshopFragment;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.MessageCount;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AppSession;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends RootActivity implements AdapterView.OnItemClickListener, DefaultHardwareBackBtnHandler {
    private static final String TAG = Logger.tagFor(MainActivity.class);

    /**
     * 底部bar的文字
     */
    private static String[] bottomBarTitles;
    /**
     * 再次按下返回键 退出的标志
     */
    private static Boolean exitPending = false;
    /**
     * 碎片管理器
     */
    private FragmentManager fragmentManager;
    /**
     * 碎片事务
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * EZVIZ页面中选择的条目
     */
    public static int oblatixSelectedIndex = 0;
    /**
     * 底部导航
     */
    private GridView bottomBarGrid;
    /**
     * 底部bar适配器
     */
    private BottomBarAdapter bottomBarAdapter;

    public static List<Bitmap> cachedBitmaps;

    private EventBusReceiver eventBusReceiver;

    /**
     * 商城页面Fragment
     */
    private HomeRNMallFragment rnMallFragment = null;
    /**
     * 当前选择的tab索引
     */
    public int currentTab = 0;

    private String pendingData = null;

    /**
     * Set by onNewIntent when an intent asks for another tab; onResume clears it and applies
     * currentTab to the bar and the fragments, because the bar is only redrawn there.
     */
    public boolean tabChangePending = false;


    /**
     * Set to true only when onNewIntent switches to the "my" tab at index 4.
     */
    public boolean openMyTab = false;



    /**
     * tagFragment的tags
     */
    private static final String[] tabFragmentTags = {"bottom_workshop", "bottom_rn", "bottom_oblatix", "bottom_talent", "bottom_my"};

    /**
     * Registered in initViews through registerConnectionReceiver and unregistered in onDestroy.
     */
    private ConnectionChangeReceiver connectionReceiver;

    /**
     * 新消息红点提示
     */
    public boolean hasUnreadMessage = false;
    //重要通知消息，在我的页面展示
    public boolean hasImportantMessage = false;

    /**
     * 表情加载类
     */
    private com.videogo.emoji.EmojiManager emojiManager;
    /**
     * Counts the one-second ticks of scheduleLocationStop; once it passes 30, location is stopped
     * even without an accepted fix.
     */
    private int locationRetryCount = 0;

    /**
     * 定位sdk客户端
     */
    private LocationClient locationClient = null;


    /**
     * 收到定位信息后的回调
     */
    LocationListenerImpl locationListener = new LocationListenerImpl();

    /**
     * Builds an identifier by joining the build serial, the Android ID and the CPU serial, each
     * replaced by a fixed sixteen-character fallback when it is null, empty, "unknown" or
     * "UNKNOWN", and then appending the current time in milliseconds. Because of the time suffix,
     * two calls made in different milliseconds return different strings. For example, serial "ABC"
     * and Android ID "123", with the CPU serial missing, give "ABC123", then the fallback, then
     * the millisecond count.
     */
    public static String getDeviceId(Context context) {
        // 设备序列号
        String buildSerial = Build.SERIAL;
        if (buildSerial == null
                || buildSerial.equals("")
                || buildSerial.equals("unknown")
                || buildSerial.equals("UNKNOWN")) {
            buildSerial = "0000000000000000";
        }
        Logger.info(TAG, "android.os.Build.SERIAL:" + buildSerial);
        Logger.info(TAG, "android.os.Build.SERIAL:" + buildSerial);
        // Read through the content resolver of the context passed in, so any Context works here,
        // not only this activity.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null
                || androidId.equals("")
                || androidId.equals("unknown")
                || androidId.equals("UNKNOWN")) {
            androidId = "0000000000000000";
        }
        Logger.info(TAG, "androidId:" + androidId);
        Logger.info(TAG, "androidId:" + androidId);
        // readCpuSerial already returns the fallback on failure; this check also covers a "Serial"
        // line with nothing after the colon, which trims to an empty string.
        String cpuSerial = readCpuSerial();
        if (cpuSerial == null
                || cpuSerial.equals("")
                || cpuSerial.equals("unknown")
                || cpuSerial.equals("UNKNOWN")) {
            cpuSerial = "0000000000000000";
        }
        Logger.info(TAG, cpuSerial);
        Logger.info(TAG, cpuSerial);
        // The order of the appends fixes the layout of the result: build serial, Android ID, CPU
        // serial, then the time.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(buildSerial);
        stringBuffer.append(androidId);
        stringBuffer.append(cpuSerial);
        stringBuffer.append(System.currentTimeMillis());
        String id = stringBuffer.toString();
        Logger.info(TAG, id);
        return id;
    }

    /**
     * 隐藏所有的tab
     */
    private void hideTabFragments(FragmentTransaction ft) {
        // Looks up every tag and skips tabs that were never created, so after showTabFragment adds
        // or shows its target only that one fragment stays visible.
        Fragment fm;
        for (int i = 0; i < tabFragmentTags.length; i++) {
            fm = fragmentManager.findFragmentByTag(tabFragmentTags[i]);
            if (fm != null) {
                ft.hide(fm);
            }
        }
    }

    /**
     * Supplies one bar cell per entry of bottomBarTitles; selections maps a tab position to
     * whether its badge dot should show and is read by updateTabViews.
     */
    class BottomBarAdapter extends BaseAdapter {

        private Context context;
        public HashMap<Integer, Boolean> selections;

        public BottomBarAdapter(Context context){
            this.context = context;
            selections = new HashMap<Integer, Boolean>();
        }

        /**
         * Replaces any earlier flag for the position; put alone would give the same map, so the
         * remove only makes the replacement explicit.
         */
        public void setSelection(Integer position, Boolean selected) {
            if (selections.containsKey(position)) {
                selections.remove(position);
            }

            selections.put(position, selected);
        }

        // 获取分页数目
        @Override
        public int getCount() {
            // bottomBarTitles is static and filled in initViews before initBottomBar attaches this
            // adapter, so the count is ready when the grid first asks.
            return bottomBarTitles.length;
        }

        @Override
        public long getItemId(int position) {
            // Every id is zero; onItemClick works from the position, never from the id.
            return 0;
        }

        @Override
        public Object getItem(int position) {

            // Returns the tab's fragment, or null if that tab has not been shown yet.
            return MainActivity.this.fragmentManager.findFragmentByTag(tabFragmentTags[position]);

        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabViewHolder tabViewHolder = null;
            // The holder caches the three child views so recycled cells skip the lookups; the
            // title is only set when a cell is inflated, while updateTabViews runs on every call
            // for the parts that depend on state.
            if (null == convertView) {
                tabViewHolder = new TabViewHolder();
                // 如果缓存convertView为空，则需要创建View
                convertView = LayoutInflater.from(context).inflate(R.layout.home_bottom_bar_tab_item, null);
                tabViewHolder.titleView = (TextView) convertView.findViewById(R.id.bottom_bar_tab_item_info);
                tabViewHolder.iconView = (ImageView) convertView.findViewById(R.id.bottom_bar_tab_item_icn);// 主界面tab图标
                tabViewHolder.badgeView = (ImageView) convertView.findViewById(R.id.img_new_info);// 提醒新消息
                // 设置布局
                tabViewHolder.titleView.setText(bottomBarTitles[position]);
                convertView.setTag(tabViewHolder);
            } else {
                tabViewHolder = (TabViewHolder) convertView.getTag();
            }
            // Badge, text colour and icon are refreshed here on every redraw, which is why
            // selectTab and the event handlers only need notifyDataSetChanged.
            updateTabViews(tabViewHolder, position);
            return convertView;
        }

    }

    /**
     * 更新页面上的底部标签
     */
    @SuppressLint("ResourceAsColor")
    private void updateTabViews(TabViewHolder tabViewHolder, int position) {

        // A position with an entry in selections shows or hides its badge from that flag; for the
        // "my" tab at index 4, an upgradable device forces the badge on whatever the flag says. A
        // position without an entry leaves its badge as it was, except index 4, which follows the
        // upgrade check alone. Example: selections {4: false} plus an upgradable device gives a
        // visible badge on tab 4.
        if (!this.bottomBarAdapter.selections.isEmpty() && this.bottomBarAdapter.selections.containsKey(position)) {
            if (position == 4) {//我的
                if (DevicesUpgradeSharePreference.hasUpgradableDevice(this)) {//有可升级的设备
                    tabViewHolder.badgeView.setVisibility(View.VISIBLE);
                } else {
                    tabViewHolder.badgeView.setVisibility(this.bottomBarAdapter.selections.get(position) ? View.VISIBLE :
                            View.GONE);
                }
            } else {
                tabViewHolder.badgeView.setVisibility(this.bottomBarAdapter.selections.get(position) ? View.VISIBLE :
                        View.GONE);
            }
        } else {
            if (position == 4) {//我的
                tabViewHolder.badgeView.setVisibility(DevicesUpgradeSharePreference.hasUpgradableDevice(this) ? View.VISIBLE : View.GONE);
            }
        }
        // Only the cell equal to currentTab gets the selected text colour.
        if (position == currentTab) {
            tabViewHolder.titleView.setTextColor(getResources().getColor(R.color.home_bottom_bar_item_text_select));
        } else {
            tabViewHolder.titleView.setTextColor(getResources().getColor(R.color.home_bottom_bar_item_text_nomal));
        }
        // Index-to-icon mapping: 0 camera, 1 store, 2 the oblatix page, 3 discover, 4 me; each has
        // a selected and a normal drawable.
        if (position == 2) {
            if (position == currentTab) {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_oblatix_select);
            } else {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_oblatix_normal);
            }
        } else if (position == 1) {
            if (position == currentTab) {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_store_select);
            } else {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_store_normal);
            }
        } else if (position == 3) {
            if (position == currentTab) {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_discover_select);
            } else {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_discover);
            }
        } else if (position == 4) {
            if (position == currentTab) {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_me_select);
            } else {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_me_normal);
            }
        } else if (position == 0) {
            if (position == currentTab) {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_camera_select);
            } else {
                tabViewHolder.iconView.setImageResource(R.drawable.tabbar_camera_normal);
            }
        }

    }

    /**
     * Holds one cell's title, icon and badge views, stored as the cell's tag.
     */
    class TabViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView badgeView;
    }

    /**
     * 显示指定的Tab Fragment
     */
    private void showTabFragment(int selectedIndex) {
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(tabFragmentTags[selectedIndex]);
        hideTabFragments(fragmentTransaction);
        if (fragment == null) {
            switch (selectedIndex) {
                case 0:
                    fragment = new WorkshopFragment();
                    break;
                case 1:
                    // The mall fragment is also kept in rnMallFragment so onKeyDown and onKeyUp
                    // can reach its React instance manager.
                    HomeRNMallFragment fragmentStore = new HomeRNMallFragment(this);
                    fragment = fragmentStore;
                    this.rnMallFragment = fragmentStore;
                    break;
                case 2:
                    fragment = new HomeOblatixFragment();
                    break;
                case 3:
                    fragment = new HomeTalentShowFragment();
                    break;
                case 4:
                    fragment = new HomeMyFragment();
                    break;
                // An index outside 0 to 4 already fails at the tag array lookup above, before this
                // switch is reached.
                default:
                    break;
            }
            fragmentTransaction.add(R.id.home_fragment_layout, fragment, tabFragmentTags[selectedIndex]);
        } else {
            fragmentTransaction.show(fragment);
        }
        // commit schedules the transaction instead of running it at once, so a fragment added here
        // may not be found by tag until the transaction has run.
        fragmentTransaction.commit();
    }

    /**
     *  读取CPU序列号
     */
    public static String readCpuSerial() {
        // Runs "cat /proc/cpuinfo" and returns the trimmed text after the first colon of the first
        // line that contains "Serial"; a line "Serial : 1234" gives "1234". If there is no such
        // line, the read fails or any exception is thrown, the fallback value is returned.
        String serial = "0000000000000000";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process process = null;
        try {
            try {
                process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
                ir = new InputStreamReader(process.getInputStream());
                input = new LineNumberReader(ir);
                // Reads at most 99 lines and stops early at the end of the output.
                for (int i = 1; i < 100; i++) {
                    String line = input.readLine();
                    if (line != null) {
                        int index = line.indexOf("Serial");
                        if (index > -1) {
                            serial = TextUtils.substring(line, line.indexOf(":") + 1, line.length()).trim();

                            break;
                        }
                    } else {
                        break;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // 其他异常忽略，返回默认值
            } finally {
                if (input != null) {
                    try {
                        input.close();

                    } catch (IOException e) {
                        e.printStackTrace();

                    }

                }
                if (ir != null) {
                    try {
                        ir.close();

                    } catch (IOException e) {
                        e.printStackTrace();

                    }

                }

            }
        } finally {
            // The outer finally destroys the child process even if closing the readers threw.
            if (process != null) {
                process.destroy();
                process = null;

            }

        }
        return serial;

    }

    /*
     * 两次按下返回键才退出应用
     * */
    private void handleBackPressed() {
        // exitPending is static, so it is shared by every instance. The first press sets it, shows
        // a toast and starts a Timer that clears it after 2000 ms on the timer's thread. A second
        // press inside that window cancels the toast, releases the application's data and finishes
        // the activity.
        if (!exitPending) {

            exitPending = true;

            ToastUtil.show(this, R.string.exit_by_2click, Toast.LENGTH_SHORT);

            Timer exitTimer = new Timer();

            exitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            ToastUtil.cancel();
            DomorApplication.getInstance().releaseData();
            finish();
        }
    }

    /**
     * Acts only when both the client and the listener are set, then nulls both. Later calls do
     * nothing, and scheduleLocationStop takes the pair of nulls as its signal to end.
     */
    private void stopLocation() {
        if (locationClient != null && locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            this.locationListener = null;
            locationClient = null;
        }
    }

    /**
     * 友盟统计
     */
    private void initAnalytics() {
        MobclickAgent.b(false);
        MobclickAgent.a(false);
        MobclickAgent.c(this);
        AnalyticsConfig.a(true);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The order matters: bottomBarTitles must be loaded before initBottomBar builds the
        // adapter, fragmentManager must be set before showTabFragment uses it, and bottomBarGrid
        // must be found before its listener and adapter are attached.
        emojiManager = com.videogo.emoji.EmojiManager.getInstance(this);
        eventBusReceiver = new EventBusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver gets four broadcast actions: attention, comment, view and praise.
        intentFilter.addAction("com.oblatix.sports.social.broadcast.EventBusReceiver.attention");
        intentFilter.addAction("com.oblatix.sports.social.broadcast.EventBusReceiver.comment");
        intentFilter.addAction("com.oblatix.sports.social.broadcast.EventBusReceiver.view");
        intentFilter.addAction("com.oblatix.sports.social.broadcast.EventBusReceiver.praise");
        registerReceiver(eventBusReceiver, intentFilter);
        //网络监听
        registerConnectionReceiver();
        MainActivity.bottomBarTitles = getResources().getStringArray(R.array.home_bottom_array);
        fragmentManager = getSupportFragmentManager();
        bottomBarGrid = (GridView) findViewById(R.id.home_bottom_bar);
        bottomBarGrid.setOnItemClickListener(this);
        showTabFragment(this.currentTab);
        initBottomBar();
        startLocation();
    }

    /**
     * The version check is started from the calling thread; clearing the image cache and
     * refreshing music and guide media run on a new plain thread, away from the UI thread.
     */
    private void startStartupTasks() {
        CheckVersionAsyncUtils.getInstance().checkVersion(this, true);
        new Thread(new Runnable() {

            public void run() {
                clearExpiredImageCache();
                MediaCache.updateMusic(MainActivity.this);
                MediaCache.updateGuide(MainActivity.this);
            }
        }).start();
    }

    private void initBottomBar() {
        bottomBarAdapter = new BottomBarAdapter(this);
        bottomBarGrid.setAdapter(bottomBarAdapter);
        this.bottomBarAdapter.notifyDataSetChanged();
    }

    /**
     * Requests coordinates in "bd09ll" with GPS enabled and a scan every 1000 ms. The stop timer
     * is armed before start, so location is bounded in time even if no usable fix arrives.
     */
    private void startLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption locationprOption = new LocationClientOption();
        locationprOption.setOpenGps(true);
        locationprOption.setCoorType("bd09ll");
        locationprOption.setScanSpan(1000);
        locationClient.setLocOption(locationprOption);
        scheduleLocationStop();
        locationClient.start();
    }

    /**
     * Re-posts itself on uiHandler every 1000 ms, adding one to locationRetryCount each time. The
     * loop ends once the count exceeds 30, about 31 seconds after the first call, or sooner once
     * the listener has already stopped location and both fields are null.
     */
    private void scheduleLocationStop() {
        if (locationRetryCount > 30 || (locationClient == null && locationListener == null)) {
            stopLocation();
            return;
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationRetryCount++;
                scheduleLocationStop();
            }
        }, 1000);
    }

    /**
     * 注册网络变化监听器
     */
    private void registerConnectionReceiver() {
        // Listens for the platform connectivity-change broadcast.
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(this.connectionReceiver, mFilter);
    }

    /**
     * Guards against a receiver that was never created, for example if onDestroy runs before
     * initViews has registered it.
     */
    private void unregisterConnectionReceiver() {
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    /**
     * 自动清除超过一个月的图片缓存
     */
    private void clearExpiredImageCache() {
        // The stored time defaults to now, so on the first run last equals previous and the
        // current time is only recorded. After that, once more than 30 days have passed, the
        // "picasso-cache" folder under the cache directory is deleted and the time is stamped
        // again; within 30 days nothing is written. The 30L keeps the product in long:
        // 30*24*60*60*1000 is 2,592,000,000, above the int maximum of 2,147,483,647.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        long last = System.currentTimeMillis();
        long previous = preferences.getLong("last_sync_image_cache_time", last);
        if (last - previous > 30L * 24 * 60 * 60 * 1000) {
            Util.deleteFileTree(new File(getCacheDir(), "picasso-cache"));
        }
        if (last == previous || last - previous > 30L * 24 * 60 * 60 * 1000) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("last_sync_image_cache_time", last);
            editor.commit();
        }
    }

    /**
     * Does nothing unless a user is logged in. It clears hasUnreadMessage, fetches the message
     * count in the background, and shows the badge on the "my" tab only when the total is above
     * zero. An SDK exception returns null, which onSuccess ignores, and errors have no handling
     * here.
     */
    public void fetchMessageCount() {
        if (!Util.isLoggedIn())
            return;
        hasUnreadMessage = false;
        lifecycleHelper.executeRetrying(false, false, new TaskCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public Object runInBackground() {
                try {
                    return VideoGoNetSDK.getInstance().getMessageCount(MessageCount.createParams());
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(Object ret) {
                if (ret == null)
                    return;
                if (ret instanceof MessageCount && ((MessageCount) ret).getTotalCount() > 0) {
                    showNewMessageDot();
                }
            }

            @Override
            public void onError(int errCode) {
            }
        });
    }

    /**
     * 选择Tab
     *
     * @param tabIndex Tab索引
     */
    public void selectTab(int tabIndex) {
        this.currentTab = tabIndex;
        Logger.info(TAG, String.valueOf(this.currentTab));
        this.bottomBarAdapter.notifyDataSetChanged();
        showTabFragment(this.currentTab);
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        super.onLoginStateChanged(isLogin);
        if (!isLogin) {
            Fragment fragment = fragmentManager.findFragmentByTag(tabFragmentTags[this.currentTab]);
            if (fragment instanceof HomeMyFragment) {
                ((HomeMyFragment) fragment).handleLoginState(isLogin);
            } else if (fragment instanceof HomeOblatixFragment) {
            } else if (fragment instanceof HomeTalentShowFragment) {
                ((HomeTalentShowFragment) fragment).setNeedReload(isLogin);
            }
        } else if (AppSession.getInstance().isPushEnabled()) {
            // Every log-in (LoginTask, the registration's log-in) posts the event: push starts here.
            AndroidpnUtils.startPushServer(getApplicationContext());
        }
    }

    /**
     * Sets the flag and marks tab 4's badge; the adapter may still be null before initViews, in
     * which case only the flag changes.
     */
    public void showNewMessageDot() {
        hasUnreadMessage = true;
        if (bottomBarAdapter != null) {
            bottomBarAdapter.setSelection(4, true);
            bottomBarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the index in the static oblatixSelectedIndex and passes it to the tab 2 fragment's
     * setUnreadCount if that fragment exists.
     */
    public void setOblatixPage(int index) {
        oblatixSelectedIndex = index;
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager
                .findFragmentByTag(tabFragmentTags[2]);
        if (fragment != null) {
            ((HomeOblatixFragment) fragment).setUnreadCount(index);
        }
    }

    /** Opens the square page of the Oblatix tab (the selected page's "no more" button). */
    public void gotoSquare() {
        Fragment fragment = fragmentManager.findFragmentByTag(tabFragmentTags[2]);
        if (fragment != null) {
            ((HomeOblatixFragment) fragment).selectSquarePage();
        }
    }

    /**
     * Requires the tab 2 fragment to have been created already, since the cast result is used
     * without a null check.
     */
    public void reloadOblatixPage() {
        ((HomeOblatixFragment) fragmentManager.findFragmentByTag(tabFragmentTags[2])).refreshCurrentPage();
    }

    public View getBottomBarView() {
        return bottomBarGrid;
    }

    /**
     * Called by React Native when its JavaScript side leaves a back press unhandled; it goes
     * through the same double-press exit.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        handleBackPressed();
    }


    /**
     * 检测固件升级
     */
    public void checkDeviceFirmware() {
        if (Util.isWifiConnected(this) && DeviceUpgradeChecker.getInstance().needCheckToday(this)) {
            DeviceUpgradeChecker.getInstance().saveCheckDate(this);
            DeviceUpgradeChecker.needUpgrade = true;
            DeviceUpgradeChecker.getInstance().checkUpgradeAsync(DeviceUpgradeChecker.needUpgrade);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Picasso's debug indicators are on only when the application is debuggable. initViews
        // runs after setContentView, because it looks up the grid in that layout.
        super.onCreate(savedInstanceState);
        ApplicationInfo appInfo = getApplicationInfo();
        Picasso.with(this).setIndicatorsEnabled(
                (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)));
        setContentView(R.layout.activity_main);
        MainActivity.getDeviceId(this);
        SharedPreferencesUtils.setCurrentVersion(this, Util.getAppVersionName());
        checkDeviceFirmware();
        initAnalytics();
        startStartupTasks();
        initViews();
        DomorApplication.getInstance().applyLocale();

    }

    @Override
    protected void onDestroy() {
        // Destroys and clears the application's device session, unregisters both receivers,
        // releases the emoji manager and stops location.
        super.onDestroy();
        if (DomorApplication.getInstance().deviceSession != null) {
            DomorApplication.getInstance().deviceSession.destroy();
            DomorApplication.getInstance().deviceSession = null;
        }
        unregisterConnectionReceiver();
        if (eventBusReceiver != null) {
            unregisterReceiver(eventBusReceiver);
        }
        if (emojiManager != null) {
            emojiManager.release();
        }
        stopLocation();
    }

    /**
     * 连接状态变化时检测固件升级
     *
     * @param connectChangeEvent
     */
    public void onEvent(ConnectChangeEvent connectChangeEvent) {
        // Only state 2 triggers the firmware check.
        if (connectChangeEvent.state == 2
                && connectChangeEvent.state != 3) {
            checkDeviceFirmware();
        }
    }

    /**
     * Only events for tab 4 are handled. The badge follows isNew, and a non-zero notice or message
     * type marks the message unread. If the "my" fragment is the current tab, it reloads its
     * message count and, for important messages, refreshes.
     */
    public void onEvent(NewMessageEvent newMessageEvent) {
        if (newMessageEvent == null) {
            return;
        }
        //只更新我的页面新通知数量
        if (newMessageEvent.tabIndex != 4) {
            return;
        }
        if (bottomBarAdapter != null) {
            bottomBarAdapter.setSelection(newMessageEvent.tabIndex, newMessageEvent.isNew);
            bottomBarAdapter.notifyDataSetChanged();
        }
        if (newMessageEvent.noticeType != 0 || newMessageEvent.messageType != 0) {
            hasUnreadMessage = true;
            // Notice types 1 to 4 mark an important message. If the "my" page is current, that
            // also triggers refreshAfterLogin.
            if (newMessageEvent.noticeType == 1 || newMessageEvent.noticeType == 2
                    || newMessageEvent.noticeType == 3 || newMessageEvent.noticeType == 4) {
                hasImportantMessage = true;
            }

            // The lookup uses currentTab, so a "my" fragment that exists but is hidden is not
            // refreshed here.
            Fragment fragment = fragmentManager.findFragmentByTag(tabFragmentTags[currentTab]);
            if (fragment instanceof HomeMyFragment) {
                HomeMyFragment myFragment = (HomeMyFragment) fragment;
                myFragment.loadMessageCount();
                if (hasImportantMessage) {
                    myFragment.refreshAfterLogin();
                }
            }
        }
    }

    /**
     * Status 4 starts DeviceFirmWareService for an automatic download with extra_type 5, but only
     * when checkDeviceFirmware has set needUpgrade. Status 9 only redraws the bar so the upgrade
     * badge on tab 4 is re-evaluated.
     */
    public void onEventMainThread(DownLoadFirmWareEvent downLoadFirmWareEvent) {
        if (downLoadFirmWareEvent.status == 4) {
            if (!DeviceUpgradeChecker.needUpgrade) {
                return;
            }
            Intent intent = new Intent(this, DeviceFirmWareService.class);
            intent.putExtra("extra_type", 5);
            intent.putExtra("is_auto_download", true);
            startService(intent);
        } else if (downLoadFirmWareEvent.status == 9) {
            bottomBarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping another tab selects it. For the "my" tab it also calls startLoginIfNeeded, and for
     * the mall tab it records a shop analytics event. Tapping the current tab asks its fragment to
     * refresh: tab 2 reloads its page, tab 3 finishes its refresh and tab 4 refreshes; tabs 0 and
     * 1 do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.currentTab != position) {
            this.selectTab(position);
            if (position == 4) {
                boolean loggedIn = Util.startLoginIfNeeded(this);
                if (loggedIn) {
                    return;
                }
            } else if (position == 1) {
                MobclickAgent.a(this, HiKActionEvent.wjShop);
            }
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag(tabFragmentTags[position]);
            if (position == 2) {
                ((HomeOblatixFragment) fragment).refreshCurrentPage();
            } else if (position == 3) {
                ((HomeTalentShowFragment) fragment).finishRefresh();
            } else if (position == 4) {
                ((HomeMyFragment) fragment).refresh();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the mall tab with a live React instance, back goes to React Native; otherwise it goes
        // to the double-press exit. Every path returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//退出App
            if (rnMallFragment != null && currentTab == 1) {//商城页面的返回
                ReactInstanceManager reactInstanceManager = rnMallFragment.getReactInstanceManager();
                if (reactInstanceManager != null) {
                    reactInstanceManager.onBackPressed();
                    return false;
                }
            }
            // 处理back
            handleBackPressed();
        }
        return false;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On any tab, once the mall fragment exists and has a React instance manager, the menu key
        // opens the React developer options and consumes the event.
        if (rnMallFragment != null) {
            ReactInstanceManager reactInstanceManager = rnMallFragment.getReactInstanceManager();
            if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
                reactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }
        return super.onKeyUp(keyCode,event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // bottom_type defaults to 2, and only 3 and 4 change the tab. For example, bottom_type 4
        // while on tab 2 sets currentTab to 4 and sets openMyTab and tabChangePending, and
        // onResume then applies the change.
        int index = intent.getIntExtra("bottom_type", 2);
        if (index == 4) {
            if (this.currentTab != 4) {
                this.currentTab = 4;
                this.openMyTab = true;
                this.tabChangePending = true;
            }
        } else if (index == 3) {
            if (this.currentTab != 3) {
                this.currentTab = 3;
                this.tabChangePending = true;
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // The pending change is applied here, where the adapter from initViews is sure to exist,
        // before super.onResume.
        if (this.tabChangePending) {
            this.tabChangePending = false;
            Logger.info(TAG, String.valueOf(this.currentTab));
            this.bottomBarAdapter.notifyDataSetChanged();
            showTabFragment(this.currentTab);
        }
        // onNewIntent does not call setIntent, so getIntent() returns the launching intent. If
        // that intent carries START_LIVE_URL, LiveActivity starts once and the extra is removed.
        String playUrl = getIntent().getStringExtra("START_LIVE_URL");
        if (!TextUtils.isEmpty(playUrl)) {
            Intent intent = new Intent(this, LiveActivity.class);
            intent.putExtra("START_LIVE_URL", playUrl);
            startActivity(intent);
            getIntent().removeExtra("START_LIVE_URL");
        }
        super.onResume();

    }

    /**
     * retryCount starts at 10, so up to eleven callbacks may be rejected. A rejected callback
     * returns early and leaves the client running. The first accepted fix is stored on the
     * application and location stops. Once the count has gone below zero, the next callback stops
     * location whatever it carries.
     */
    public class LocationListenerImpl implements BDLocationListener {


        private int retryCount = 10;

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (retryCount >= 0) {
                retryCount--;
                // 只接受GPS定位和网络定位的结果
                if (location == null
                        || location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation) {
                    return;
                }

                DomorApplication.getInstance().location = location;
                Logger.info(TAG, "Latitude==" + location.getLatitude());
                Logger.info(TAG, "Longitude==" + location.getLongitude());
            }
            stopLocation();
        }

    }


}
