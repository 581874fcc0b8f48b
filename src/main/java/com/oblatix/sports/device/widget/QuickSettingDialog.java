/*
 * Dialog listing the camera settings for one capture mode, using the S5SettingFragment helpers to
 * fetch the ability and build rows into the shared items list. create fetches and builds the rows
 * on a worker thread, drops the first row, and then shows the dialog on the UI thread. Switch
 * clicks, row clicks and confirmListener all funnel into settingListener. It sends the change,
 * rebuilds the rows into a separate list on success, and swaps them into items on the UI thread.
 * resizeList caps the list height and records lastCount, so the list is resized again only when
 * the row count changes.
 */
package com.oblatix.sports.device.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.device.BaseActivity;
import com.oblatix.sports.device.S5CameraActivity;
import com.oblatix.sports.device.S5SettingFragment;
import com.oblatix.sports.device.data.S5SettingAbility;
import com.oblatix.sports.device.data.S5SettingRet;
import com.oblatix.sports.widget.BaseDialog;
import com.oblatix.sports.widget.WaitDialog;
import com.videogo.restful.ReflectionUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuickSettingDialog extends BaseDialog {
    private ListView listView;
    private S5SettingFragment.SettingAdapter adapter;
    /**
     * Shared with the adapter and the item click listener, so the list object is never replaced,
     * only cleared and refilled. create fills it on a worker before the dialog is shown; after
     * that it changes only on the UI thread.
     */
    private ArrayList<S5SettingFragment.SettingItem> items = new ArrayList<S5SettingFragment.SettingItem>();
    private S5SettingAbility ability;
    private View.OnClickListener valueClickListener;
    private S5SettingFragment.SettingItemClickListener itemClickListener;
    private String modeTitle = null;
    /**
     * Row count at the last resize. It is compared after each change to skip needless layout
     * updates.
     */
    private volatile int lastCount = 0;

    private BaseActivity activity;
    private S5SettingFragment.SettingChangeListener settingListener = new S5SettingFragment.SettingChangeListener() {
        // Forwards value, name and key to request code 2 in that order, then reports the outcome
        // back on the UI thread.
        public void onSettingChanged(String key, String name, String value) {
            final WaitDialog loading = new WaitDialog(activity, true, false);
            loading.show();
            new Thread(new Runnable() {
                public void run() {
                    S5SettingRet ret = new S5SettingRet();
                    JSONObject jsObj = activity.app2.deviceSession.requestRawSync(2,
                            value, name, key);
                    if (jsObj != null) {
                        ReflectionUtils.populateFromJson(jsObj, ret);
                    }
                    // Built off the UI thread and swapped in later, so the adapter's list never
                    // changes on a worker thread.
                    final ArrayList<S5SettingFragment.SettingItem> fresh = new ArrayList<S5SettingFragment.SettingItem>();
                    if (ret.rval == 0) {
                        S5SettingFragment.fetchAbilityDetail(activity.app2.deviceSession, ability);
                        S5SettingFragment.buildItems(ability, fresh);
                        // The first built row is dropped, the same as in create, so both paths
                        // show the same rows.
                        if (fresh.size() > 0)
                            fresh.remove(0);
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            loading.dismiss();
                            // On a nonzero rval the old rows stay as they were and the list is
                            // only redrawn.
                            if (ret.rval == 0) {
                                items.clear();
                                items.addAll(fresh);
                            }
                            int count = items.size();
                            // For example, if a change adds a row and the count goes from 10 to
                            // 11, the cap applies. An unchanged count skips the layout update.
                            if (lastCount != count) {
                                resizeList();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
    };
    /**
     * Closes the picker dialog it is given first, then takes the same path as a direct switch
     * change.
     */
    S5SettingFragment.OptionSelectListener confirmListener = new S5SettingFragment.OptionSelectListener() {

        public void onOptionSelected(String key, String name, String value, Dialog dlg) {
            dlg.dismiss();
            settingListener.onSettingChanged(key, name, value);
        }
    };

    /**
     * Maps the mode to a title. An unrecognised mode leaves modeTitle null, and that null is
     * passed to S5SettingAbility.
     */
    public QuickSettingDialog(BaseActivity activity, String mode) {
        super(activity);
        this.activity = activity;
        valueClickListener = new S5SettingFragment.SettingSwitchClickListener(this.activity, settingListener);
        itemClickListener = new S5SettingFragment.SettingItemClickListener(this.activity, settingListener, items);
        if ("Video".equals(mode)) {
            modeTitle = "Video Settings";
        } else if ("Single".equals(mode)) {
            modeTitle = "Single Settings";
        } else if ("Burst".equals(mode)) {
            modeTitle = "Burst Settings";
        } else if ("Timelapse".equals(mode)) {
            modeTitle = "Timelapse Settings";
        } else if ("Live".equals(mode)) {
            modeTitle = "Live Settings";
        }

        ability = new S5SettingAbility(modeTitle);
    }

    /**
     * Returns before loading finishes; the blank loading dialog covers the wait until the worker
     * posts back.
     */
    public static QuickSettingDialog create(final BaseActivity activity, String mode) {
        final QuickSettingDialog dialog = new QuickSettingDialog(activity, mode);
        activity.showBlankLoadingDialog();
        new Thread(new Runnable() {
            public void run() {
                S5SettingFragment.fetchAbilityDetail(activity.app2.deviceSession, dialog.ability);
                dialog.items.clear();
                S5SettingFragment.buildItems(dialog.ability, dialog.items);
                if (dialog.items.size() > 0)
                    dialog.items.remove(0);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.dismissLoadingDialog();
                        // The dialog is shown only if the activity is not finishing, because
                        // showing a dialog on a closing activity can fail.
                        if (!activity.isFinishing() && dialog != null) {
                            dialog.show();
                        }
                    }
                });
            }
        }).start();
        return dialog;
    }

    private void resizeList() {
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // Comparing against 10.4 means the cap starts at 11 rows. For example, a 60px item gives
        // 61 × 10.4 = 634.4, truncated to 634px. With fewer rows the existing height is kept.
        if (items.size() > 10.4f) {
            int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.s5settinh_item1_height);
            lp.height = (int) ((itemHeight + 1) * 10.4f);
        }
        // Always records the count, even when the height did not change, so later comparisons
        // start from this size.
        listView.setLayoutParams(lp);
        lastCount = items.size();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_setting);
        listView = (ListView) findViewById(R.id.list_setting);

        // footer view adds space at the end of the ListView
        RelativeLayout footerView = new RelativeLayout(activity);
        // A 30dp blank row placed after the last item.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Util.dipToPx(activity, 30));
        footerView.setLayoutParams(params);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        listView.addFooterView(footerView, null, true);
        listView.setFooterDividersEnabled(false);
        listView.setOverscrollFooter(activity.getResources().getDrawable(R.color.transparent));
        adapter = new S5SettingFragment.SettingAdapter(items, LayoutInflater.from(getContext()), valueClickListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        ((TextView) findViewById(R.id.text_title)).setText(S5CameraActivity.getSettingLabel(modeTitle));

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Sizes the list for the rows loaded in create and sets the first lastCount.
        resizeList();
        adapter.notifyDataSetChanged();
    }
}
