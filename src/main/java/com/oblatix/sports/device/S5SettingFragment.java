/*
 * Shows a camera's settings as a flat list and sends changes back to the device. When the view is
 * created, a worker thread fetches the list of top-level groups and then each group's detail into
 * abilities. rebuildItems flattens those groups into items, and only after that is the adapter
 * attached on the UI thread. The items list is one instance shared by the fragment, the adapter
 * and the row-click listener. Row taps and switch taps both end in settingChangeListener, which
 * sends the value on a worker thread, refetches the affected data on success and refreshes the
 * list on the UI thread.
 */
package com.oblatix.sports.device;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.DeviceConnection;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.device.data.GetS5SettingAbilityResult;
import com.oblatix.sports.device.data.S5SettingAbility;
import com.oblatix.sports.device.data.S5SettingAbility.ChildAbility;
import com.oblatix.sports.device.data.S5SettingRet;
import com.oblatix.sports.device.widget.AbilityListDialog;
import com.oblatix.sports.device.widget.SettingValueDialog;
import com.oblatix.sports.device.widget.ValueListDialog;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoadingDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.videogo.restful.ReflectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class S5SettingFragment extends Fragment {

    /**
     * Set in onAttach and read from worker threads; the cast there requires the host to be an
     * S5SettingActivity.
     */
    private S5SettingActivity settingActivity;
    private ListView listView;
    private SettingAdapter adapter = null;
    private LayoutInflater layoutInflater;
    private SettingItemClickListener itemClickListener;
    private OnClickListener switchListener;
    /**
     * One instance for the fragment's lifetime: the adapter and itemClickListener keep this same
     * reference, so it is only ever cleared and refilled, never replaced.
     */
    private ArrayList<SettingItem> items = new ArrayList<SettingItem>();

    /**
     * Maps an option's optionsType and permission to an adapter view type. Title gives 0, Switch 2
     * and SwitchCheck 3. Value gives 1 when permission is "settable" and 4 otherwise, and any
     * other or null type gives 1. For example, optionsType "Value" with permission "readonly"
     * gives 4.
     */
    public static int resolveViewType(ChildAbility ability)
    {
        if ("Title".equals(ability.optionsType))
        {
            return 0;
        }
        if ("Switch".equals(ability.optionsType))
        {
            return 2;
        }
        if ("SwitchCheck".equals(ability.optionsType))
        {
            return 3;
        }
        if ("Value".equals(ability.optionsType))
        {
            if ("settable".equals(ability.permission))
                return 1;
            else
                return 4;
        }

        return 1;
    }

    public static class ItemViewType
    {
    }

    /**
     * One list row, either a group title (kind 0) or one option of that group (kind 1), as
     * produced by buildItems.
     */
    public static class SettingItem {
        public boolean hasSubOptions = false;
        public String type = null;
        /**
         * Must be set to a value from 0 to 5 before the adapter sees the item, because
         * getViewTypeCount declares six types and getView inflates nothing for any other value.
         */
        public int viewType = -1;
        public int kind = -1;     // 0, title; 1, key;
        public String key;
        public String value;
        /**
         * For a title row this is "Setup"; for an option row it is the parent group's param. It is
         * sent as the group argument of onSettingChanged.
         */
        public String group;
        public boolean settable = false;
        /**
         * Allocated in the constructor, so it is empty rather than null when an option has no
         * choices.
         */
        public ArrayList<String> subOptions;

        public SettingItem(int kind) {
            this.kind = kind;
            subOptions = new ArrayList<String>();
        }
    }

    /**
     * Which views are filled depends on the row type: valueView only for types 1 and 4, and
     * switchView only for type 2.
     */
    static class ViewHolder {
        TextView keyView;
        TextView valueView;
        ImageView switchView;
    }

    /**
     * Renders items with one layout per viewType. Its OnClickListener is attached only to the
     * switch image of type 2 rows.
     */
    public static class SettingAdapter extends BaseAdapter {

        ArrayList<SettingItem> items;
        LayoutInflater inflater;
        OnClickListener clickListener;

        public SettingAdapter(ArrayList<SettingItem> items, LayoutInflater inflater, OnClickListener clickListener) {
            super();
            this.items = items;
            this.inflater = inflater;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids start at 1, so position 0 has id 1.
            return position + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Because this is overridden, ListView hands getView only a convertView of the same
            // type. That is why a recycled view's holder always has the fields that the type
            // needs.
            return items.get(position).viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 6;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = null;
            ViewHolder viewHolder = null;

            SettingItem item = items.get(position);

            // On first use, the layout for the row's type is inflated, and its child views are
            // looked up once and kept in the holder.
            if (convertView == null) {

                viewHolder = new ViewHolder();

                resultView = null;
                if (item.viewType == 0) {
                    resultView = inflater.inflate(R.layout.s5setting_item0, null);
                    viewHolder.keyView = (TextView) resultView.findViewById(R.id.text_setting_key);
                } else if (item.viewType == 1) {
                    resultView = inflater.inflate(R.layout.s5setting_item1, null);
                    viewHolder.keyView = (TextView) resultView.findViewById(R.id.text_setting_key);
                    viewHolder.valueView = (TextView) resultView.findViewById(R.id.text_setting_value);
                } else if (item.viewType == 2) {
                    resultView = inflater.inflate(R.layout.s5setting_item2, null);
                    viewHolder.keyView = (TextView) resultView.findViewById(R.id.text_setting_key);
                    viewHolder.switchView = (ImageView) resultView.findViewById(R.id.btn_switch);
                } else if (item.viewType == 3) {
                    resultView = inflater.inflate(R.layout.s5setting_item3, null);
                    viewHolder.keyView = (TextView) resultView.findViewById(R.id.text_setting_key);
                } else if (item.viewType == 4) {
                    resultView = inflater.inflate(R.layout.s5setting_item4, null);
                    viewHolder.keyView = (TextView) resultView.findViewById(R.id.text_setting_key);
                    viewHolder.valueView = (TextView) resultView.findViewById(R.id.text_setting_value);

                } else if (item.viewType == 5) {
                    resultView = inflater.inflate(R.layout.s5setting_item5, null);
                    viewHolder.keyView = (TextView) resultView.findViewById(R.id.text_setting_key);
                }

                // Stored so that the else branch below can recover the holder when this view is
                // recycled.
                resultView.setTag(viewHolder);
            } else {
                resultView = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (item.viewType == 0) {
                viewHolder.keyView.setText(S5CameraActivity.getSettingLabel(item.key));
            } else if (item.viewType == 1) {
                viewHolder.keyView.setText(S5CameraActivity.getSettingLabel(item.key));
                viewHolder.valueView.setText(S5CameraActivity.getSettingLabel(item.value));
            } else if (item.viewType == 2) {
                viewHolder.keyView.setText(S5CameraActivity.getSettingLabel(item.key));
                // Only the exact string "On" shows the on image; any other value, including the
                // empty string, shows off.
                if ("On".equals(item.value))
                    viewHolder.switchView.setImageResource(R.drawable.on_1_normal);
                else
                    viewHolder.switchView.setImageResource(R.drawable.off_1_normal);

                // The row's item is carried on the image so that SettingSwitchClickListener can
                // read key, group and value from the clicked view.
                viewHolder.switchView.setTag(item);

                if (clickListener != null)
                    viewHolder.switchView.setOnClickListener(clickListener);

            } else if (item.viewType == 3) {
                viewHolder.keyView.setText(S5CameraActivity.getSettingLabel(item.key));

            } else if (item.viewType == 4) {
                viewHolder.keyView.setText(S5CameraActivity.getSettingLabel(item.key));
                viewHolder.valueView.setText(S5CameraActivity.getSettingLabel(item.value));
            } else if (item.viewType == 5) {
                viewHolder.keyView.setText(S5CameraActivity.getSettingLabel(item.key));
            }

            return resultView;
        }
    }

    /**
     * Handles taps on a switch image by sending the opposite of the item's current value through
     * changeListener.
     */
    public static class SettingSwitchClickListener implements OnClickListener {

        private SettingChangeListener changeListener;
        private Activity activity;

        public SettingSwitchClickListener(Activity activity, SettingChangeListener changeListener) {
            this.activity = activity;
            this.changeListener = changeListener;
        }

        @Override
        public void onClick(View v) {

            // The tag was set by SettingAdapter.getView, so this works only for views that the
            // adapter bound.
            final SettingItem item = (SettingItem) (v.getTag());
            // Turning "Driving Mode" on needs a confirmation first; turning it off is sent at
            // once.
            if ("Driving Mode".equals(item.key)) {
                if ("Off".equals(item.value)) {
                    // show confirm dialog
                    ConfirmDialog.showConfirmStrings(activity,
                            activity.getResources().getString(R.string.g_sensor_des), null,
                            activity.getResources().getString(R.string.g_sensor_on), activity.getResources().getString(R.string.cancel),
                            true, true, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ConfirmDialog.dismissIfOwner(activity);
                                    // The dialog reports which button was pressed through the view
                                    // id. Id 1 sends "On", while id 0 only dismisses the dialog.
                                    switch ((Integer) v.getId()) {
                                        case 0:
                                            break;
                                        case 1:
                                            changeListener.onSettingChanged(item.group, item.key, "On");
                                            break;
                                    }
                                }
                            });
                } else {
                    changeListener.onSettingChanged(item.group, item.key, "Off");
                }
            } else {
                // Any value other than "On", including "", is treated as off, so the tap sends
                // "On".
                if ("On".equals(item.value)) {
                    changeListener.onSettingChanged(item.group, item.key, "Off");
                } else {
                    changeListener.onSettingChanged(item.group, item.key, "On");
                }
            }

        }
    }

    public interface OptionSelectListener {
        public void onOptionSelected(String param, String key, String mode, final Dialog dlg);
    }

    /**
     * Handles row taps. Depending on the item's kind, sub-options, permission and type, it opens a
     * dialog or sends a value at once.
     */
    public static class SettingItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        private BaseActivity activity;
        private ArrayList<SettingItem> items;
        private SettingChangeListener changeListener;

        public SettingItemClickListener(BaseActivity activity, SettingChangeListener changeListener, ArrayList<SettingItem> items) {
            this.activity = activity;
            this.changeListener = changeListener;
            this.items = items;
        }

        /**
         * Used by the value dialogs: it dismisses the dialog and forwards its first argument as
         * the group.
         */
        OptionSelectListener dialogListener = new OptionSelectListener() {
            @Override
            public void onOptionSelected(String param, String key, String mode, Dialog dlg) {
                dlg.dismiss();
                changeListener.onSettingChanged(param, key, mode);
            }
        };

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Guards against a tapped position that is not in the shared list.
            if (position >= items.size())
                return;

            final SettingItem item = items.get(position);

            if (item.kind == 0)    // title is pressed
                return;

            // Checked before settable, so a group with child options opens its list even when the
            // option itself is not settable.
            if (item.hasSubOptions) {
                Logger.info("haha", item.key + " ----has sub options");
                AbilityListDialog.create(item.subOptions, item.key, item.group, activity);
                return;
            }

            if (!item.settable)
                return;

            // These options are actions: after confirmation, "Yes" is sent as the value.
            if ("SwitchCheck".equals(item.type)) {
                String confirmInfo = null;

                // Defaults to the option's label; the three reset keys get a dedicated warning
                // text instead.
                confirmInfo = S5CameraActivity.getSettingLabel(item.key);
                if ("Camera Reset".equals(item.key)) {
                    confirmInfo = activity.getResources().getString(R.string.sure_reset_camera);
                } else if ("Reset Wi-Fi".equals(item.key)) {
                    confirmInfo = activity.getResources().getString(R.string.sure_reset_camera_wifi);
                } else if ("Reset Protune".equals(item.key)
                        || "Reset Professional Settings".equals(item.key)) {
                    confirmInfo = activity.getResources().getString(R.string.sure_reset_camera_protune_param);
                }

                ConfirmDialog.showConfirmWithDefaults(activity,
                        confirmInfo,
                        activity.getString(R.string.ok), activity.getString(R.string.cancel), true, true, null, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch ((Integer) v.getId()) {
                                    case 0:
                                        ConfirmDialog.dismissIfOwner(activity);
                                        break;
                                    case 1:
                                        ConfirmDialog.dismissIfOwner(activity);
                                        changeListener.onSettingChanged(item.group, item.key, "Yes");
                                        break;
                                }
                            }
                        });
            } else if ("Value".equals(item.type)) {
                if ("Set Date And Time".equals(item.key)) {
                    // Locale.US keeps the digits and separators in this fixed pattern the same
                    // whatever the phone's locale is. The phone's current time is sent without any
                    // dialog.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date curDate = new Date();
                    String dateStr = simpleDateFormat.format(curDate);
                    ConfirmDialog.dismissIfOwner(activity);
                    changeListener.onSettingChanged(item.group, item.key, dateStr);
                } else {
                    String oldValue = item.value;
                    SettingValueDialog valueDlg = new SettingValueDialog(activity, item.key, oldValue, item.group, dialogListener);
                    valueDlg.show();
                }
            } else if ("Switch".equals(item.type)) {
                // Switch rows are changed through their image, handled by
                // SettingSwitchClickListener, so a tap on the row itself does nothing.
                return;
            } else {
                // All other types open a pick list, but only when the option offers at least one
                // choice.
                if (item.subOptions != null && item.subOptions.size() > 0)
                    new ValueListDialog(item.subOptions, item.key, item.value, item.group, activity, dialogListener).show();
            }


        }

    }


    public interface SettingChangeListener {
        public void onSettingChanged(String group, String key, String value);
    }

    /**
     * Shared by both listeners. It shows a loading dialog, then a worker thread sends request 2
     * with the value, key and group and fills an S5SettingRet from the reply.
     */
    private SettingChangeListener settingChangeListener = new SettingChangeListener() {

        @Override
        public void onSettingChanged(final String group, final String key,
                                     final String value) {
            final LoadingDialog dlg2 = new LoadingDialog(settingActivity, true, false);
            dlg2.show();

            final S5SettingRet result = new S5SettingRet();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Blocking call, which is why it runs off the UI thread.
                    JSONObject jsonObject = settingActivity.app2.deviceSession.requestRawSync(2, value, key, group);

                    if (jsonObject != null)
                        ReflectionUtils.populateFromJson(jsonObject, result);

                    // Stops if the activity went away while the request was pending, so no UI work
                    // is posted to it.
                    if (settingActivity == null || settingActivity.destroyed) {
                        return;
                    }

                    // Only a reply with rval 0 triggers a refetch. "Driving Mode" reloads every
                    // group, while any other key refetches just the one group found by
                    // findAbility.
                    if (result.rval == 0) {
                        if ("Driving Mode".equals(key))
                            loadAbilities();
                        else {
                            S5SettingAbility ability = findAbility(group);
                            loadAbilityDetail(ability);
                        }
                    }

                    settingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dlg2.dismiss();
                            // Items are rebuilt here on the UI thread, then the adapter is told.
                            if (result.rval == 0)
                                rebuildItems();
                            adapter.notifyDataSetChanged();
                            if ("Set Date And Time".equals(key) && result.rval == 0) {
                                ToastUtil.show(settingActivity, R.string.setting_success);
                            }
                        }
                    });
                }
            }).start();

        }
    };

    /**
     * The top-level groups in the order the device lists them; filled by loadAbilities and read by
     * rebuildItems.
     */
    ArrayList<S5SettingAbility> abilities = new ArrayList<S5SettingAbility>();

    /**
     * Returns null when the device gives no reply. Otherwise it returns a result filled from the
     * JSON, and the caller must still check resultCode.
     */
    private GetS5SettingAbilityResult requestAbilities(String group,
                                                       String param) {
        GetS5SettingAbilityResult result = null;
        JSONObject jsonObject = settingActivity.app2.deviceSession.requestRawSync(1, group, null, param);

        if (jsonObject != null) {
            result = new GetS5SettingAbilityResult();
            ReflectionUtils.populateFromJson(jsonObject, result);
        }
        return result;
    }

    /**
     * Linear search on mKey that returns the first match, or null when none matches.
     * loadAbilityDetail accepts that null.
     */
    private S5SettingAbility findAbility(String key) {
        for (S5SettingAbility ability : abilities) {
            if (ability.mKey.equals(key)) {
                return ability;
            }
        }
        return null;
    }

    /**
     * Cleared first, so when the request fails the list stays empty and rebuildItems then shows no
     * rows.
     */
    private void loadAbilities() {
        abilities.clear();
        GetS5SettingAbilityResult result = requestAbilities("Setup", "Main");
        if (result == null || result.resultCode != 0)
            return;

        // Fetches each group's detail one after another on this thread. For example, 3 groups cost
        // 1 + 3 = 4 blocking requests.
        for (String param : result.options) {

            S5SettingAbility ability = new S5SettingAbility(param);
            abilities.add(ability);

            loadAbilityDetail(ability);
        }
    }

    /**
     * Static so that other screens can reuse it with their own connection. It returns silently
     * when either argument is null.
     */
    public static void fetchAbilityDetail(DeviceConnection deviceConnection, S5SettingAbility ability) {

        if (deviceConnection == null)
            return;

        if (ability == null)
            return;

        JSONObject jsonObject = deviceConnection.requestRawSync(3, ability.mKey, null, "Setup");

        JSONArray options = null;
        if (jsonObject != null) {
            ReflectionUtils.populateFromJson(jsonObject, ability);

            // The options array is read only when the reply's rval is 0.
            if (ability.rval == 0) {
                options = jsonObject.optJSONArray("options");
            }

            if (options != null)
            {
                int len = options.length();
                // An empty or absent array leaves ability.options as it was before the call.
                if (len > 0) {
                    ability.options = new ChildAbility[len];
                    for (int i = 0; i < len; i++) {
                        ability.options[i] = new ChildAbility();
                        ReflectionUtils.populateFromJson(options.optJSONObject(i), ability.options[i]);
                    }

                }
            }
            Logger.info("haha", "" + ability.rval);
        }
    }

    private void loadAbilityDetail(S5SettingAbility ability) {

        if (ability == null)
            return;

        fetchAbilityDetail(settingActivity.app2.deviceSession, ability);
    }

    /**
     * Appends rows to items without clearing them: one title row for the group, then one row for
     * each child option. A group with no options adds nothing, not even its title. For example, a
     * group with 2 options adds 3 rows.
     */
    public static void buildItems(S5SettingAbility ability, ArrayList<SettingItem> items)
    {
        if (ability == null || items == null) {
            return;
        }

        if (ability.options == null || ability.options.length <= 0)
            return;

        SettingItem item = new SettingItem(0);

        item.group = "Setup";
        item.key = ability.param;
        item.value = "";

        item.viewType = 0;

        items.add(item);

        int len = ability.options.length;
        for (int i = 0; i < len; i++) {

            ChildAbility opt = ability.options[i];
            item = new SettingItem(1);
            item.group = ability.param;
            item.key = opt.param;
            item.settable = "settable".equals(opt.permission);
            item.hasSubOptions = "ListChild".equals(opt.optionsType);
            // Both null and "N/A" are shown as an empty value.
            item.value = ("N/A".equals(opt.current) || opt.current == null) ? "" : opt.current;
            item.type = opt.optionsType;
            item.viewType = resolveViewType(opt);

            if (opt.options != null) {
                for (String subOpt : opt.options) {
                    item.subOptions.add(subOpt);
                }
            }
            items.add(item);
        }
    }

    /**
     * Clears and refills the shared list in place, so the adapter and itemClickListener see the
     * new rows without being rebuilt.
     */
    private void rebuildItems() {
        items.clear();
        for (S5SettingAbility ability : abilities) {
            buildItems(ability, items);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listeners are created here because onCreateView, which runs later, hands them to the
        // list and the adapter.
        settingActivity = (S5SettingActivity) activity;
        switchListener = new SettingSwitchClickListener(settingActivity, settingChangeListener);
        itemClickListener = new SettingItemClickListener(settingActivity, settingChangeListener, items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.s5setting_fragment, null);

        this.listView = (ListView) view.findViewById(R.id.list_setting);
        listView.setOnItemClickListener(itemClickListener);
        // The adapter is built now but attached only after loading finishes, so the list stays
        // empty while the dialog shows.
        this.adapter = new SettingAdapter(items, layoutInflater, switchListener);
        final LoadingDialog dlg = new LoadingDialog(settingActivity, false, false);
        dlg.show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                loadAbilities();
                rebuildItems();

                settingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dlg.dismiss();
                        // setAdapter runs on the UI thread after loadAbilities and rebuildItems
                        // have filled items on the worker thread.
                        listView.setAdapter(adapter);
                    }
                });
            }
        }).start();

        return view;
    }

}
