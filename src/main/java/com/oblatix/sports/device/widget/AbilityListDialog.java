/*
 * Shows a dialog listing camera setting keys with their current values, and lets the user trigger
 * "SwitchCheck" settings after a confirmation. create builds the dialog and shows a wait dialog. A
 * worker thread then fetches every key through reloadAbilities and fetchAbility, and the dialog is
 * shown from the UI thread afterwards. The abilities map is shared between worker threads and the
 * adapter, and it is replaced whole rather than edited. Confirming a switch row calls setValue,
 * which sends "Yes", refetches on success and rebinds the list on the UI thread.
 */
package com.oblatix.sports.device.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.gallery.util.CacheManager;
import com.oblatix.sports.R;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.BaseActivity;
import com.oblatix.sports.device.S5CameraActivity;
import com.oblatix.sports.device.data.GetS5SettingAbilityResult;
import com.oblatix.sports.device.data.S5SettingRet;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.WaitDialog;
import com.videogo.restful.ReflectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AbilityListDialog extends Dialog implements AdapterView.OnItemClickListener {
    private ListView listView = null;
    ArrayList<String> keys = null;
    AbilityAdapter adapter = new AbilityAdapter();
    /**
     * Keyed by setting key. A key with no entry renders as its label with an empty value column.
     */
    HashMap<String, Ability> abilities = new HashMap<String, Ability>();
    String title;
    String serial;
    LayoutInflater inflater;
    private BaseActivity activity;

    /**
     * Private so callers go through create, which loads the abilities before the dialog is shown.
     */
    private AbilityListDialog(ArrayList<String> keys, String title, String serial, BaseActivity activity) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
        this.keys = keys;
        this.title = title;
        this.serial = serial;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Sends request code 1 for the key and blocks until a reply arrives. It is called only from
     * the worker threads started in create and setValue. A null reply gives null; otherwise the
     * result's fields are filled by reflection from the JSON.
     */
    private GetS5SettingAbilityResult fetchAbility(String key, String serial) {
        JSONObject jsObj = activity.app2.deviceSession.requestRawSync(1, key, null, serial);
        if (jsObj != null) {
            GetS5SettingAbilityResult result = new GetS5SettingAbilityResult();
            ReflectionUtils.populateFromJson(jsObj, result);
            return result;
        }
        return null;
    }

    /**
     * Returns right away, before any ability is loaded and before the dialog is visible. The
     * dialog shows itself later, once loading has finished.
     */
    public static AbilityListDialog create(final ArrayList<String> keys, final String title, final String serial,
                                           final BaseActivity activity) {
        final AbilityListDialog dialog = new AbilityListDialog(keys, title, serial, activity);
        final WaitDialog loading = new WaitDialog(activity, true, false);
        loading.show();
        new Thread(new Runnable() {

            public void run() {
                // Runs the network fetches off the UI thread. Only the dismiss and show steps are
                // posted back to the UI thread.
                dialog.reloadAbilities();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loading.dismiss();
                        dialog.show();
                    }
                });
            }
        }).start();
        return dialog;
    }

    /**
     * A new map is filled and then replaces the old one. Keys whose fetch fails have no entry, and
     * their rows show only the key label.
     */
    private void reloadAbilities() {
        HashMap<String, Ability> fresh = new HashMap<String, Ability>();
        for (String key : keys) {
            GetS5SettingAbilityResult result = fetchAbility(key, serial);
            if (result != null) {
                Ability ability = new Ability();
                ability.type = result.optionsType;
                // SwitchCheck abilities show no value; other types show their current value
                ability.value = "SwitchCheck".equals(ability.type)
                        ? "" : result.current;
                ability.options = result.options;
                fresh.put(key, ability);
            }
        }
        // The map is built in a local variable and swapped in at the end, so the loop never writes
        // to the map the adapter reads.
        abilities = fresh;
    }

    /**
     * Sends request code 2 with the value, key and serial. The worker thread both sends the change
     * and refetches, then hands the redraw to the UI thread.
     */
    private void setValue(final String serial, final String key, final String value) {
        final WaitDialog loading = new WaitDialog(activity, true, false);
        loading.show();
        new Thread(new Runnable() {
            public void run() {
                S5SettingRet ret = new S5SettingRet();
                JSONObject jsObj = activity.app2.deviceSession.requestRawSync(2, value, key, serial);
                if (jsObj != null) {
                    ReflectionUtils.populateFromJson(jsObj, ret);
                }
                // Abilities are refetched only when the reply's rval is 0; any other rval leaves
                // the old values in place.
                if (ret.rval == 0) {
                    reloadAbilities();
                    // A successful "Format" also empties the "camera_imgcache" cache and the
                    // shared MediaCache.
                    if ("Format".equals(key)) {
                        CacheManager.clearCache(activity, "camera_imgcache");
                        MediaCache.getInstance().clearCache();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loading.dismiss();
                        // Reattaching the adapter makes the list rebind every row against the
                        // current map. This runs on success and failure alike, so a failed request
                        // just redraws the old values.
                        listView.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s5setting_list_dlg);
        ((TextView) findViewById(R.id.text_title)).setText(S5CameraActivity.getSettingLabel(title));
        listView = (ListView) findViewById(R.id.list_setting_value);
        // Replaces the adapter created by the field initializer, so the list uses a fresh one each
        // time the dialog is created.
        adapter = new AbilityAdapter();
        listView.setOnItemClickListener(this);
        // The int count is compared with 8.4, so the cap starts at 9 keys. The height is 8.4 rows,
        // each row counted as itemHeight plus one pixel. For example, a 60px item gives 61 × 8.4 =
        // 512.4, which is truncated to 512px. With 8 or fewer keys the layout height is left
        // untouched.
        if (keys.size() > 8.4f) {
            int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.s5settinh_item1_height);
            int listHeight = (int) ((itemHeight + 1) * 8.4f);
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = listHeight;
            listView.setLayoutParams(lp);
        }
        listView.setAdapter(adapter);
    }

    class AbilityHolder {
        TextView keyView;
        TextView valueView;
    }

    class Ability {
        public String value;
        public String[] options;
        public String type = null;
    }

    class AbilityAdapter extends BaseAdapter {

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public int getCount() {
            return keys != null ? keys.size() : 0;
        }

        public Object getItem(int position) {
            return keys.get(position);
        }

        public long getItemId(int position) {
            // Ids are positions shifted by one, so the first row has id 1.
            return position + 1;
        }

        /**
         * Reuses a recycled row through the AbilityHolder stored in its tag, and inflates and tags
         * a new row only when none is supplied.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            AbilityHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.s5setting_item4, null);
                holder = new AbilityHolder();
                holder.keyView = (TextView) convertView.findViewById(R.id.text_setting_key);
                holder.valueView = (TextView) convertView.findViewById(R.id.text_setting_value);
                convertView.setTag(holder);
            } else {
                holder = (AbilityHolder) convertView.getTag();
            }
            String key = keys.get(position);
            Ability ability = abilities.get(key);
            holder.keyView.setText(S5CameraActivity.getSettingLabel(key));
            // Cleared first because a recycled row may still show another key's value. The text is
            // filled again only when an ability and its value exist.
            holder.valueView.setText("");
            if (ability != null) {
                if (ability.value != null) {
                    holder.valueView.setText(S5CameraActivity.getSettingLabel(ability.value));
                }
            }
            return convertView;
        }

    }

    /**
     * Only rows whose fetched type is "SwitchCheck" react to a click. Rows of other types, and
     * keys whose fetch failed, do nothing.
     */
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final String key = keys.get(position);
        Ability ability = abilities.get(key);
        boolean confirm = false;
        if (ability != null) {
            confirm = "SwitchCheck".equals(ability.type);
            if (confirm) {
                String label = S5CameraActivity.getSettingLabel(key);
                // "Format" uses its own prompt string instead of the setting label.
                if ("Format".equals(key)) {
                    label = activity.getResources().getString(R.string.format_sdcard);
                }
                ConfirmDialog.showConfirmWithDefaults(activity, label,
                        activity.getString(R.string.ok),
                        activity.getString(R.string.cancel),
                        true, true, null, new View.OnClickListener() {
                            public void onClick(View v) {
                                // A click on id 0 only closes the confirmation. A click on id 1
                                // closes it and then sends "Yes" for this key through setValue.
                                switch (v.getId()) {
                                    case 0:
                                        ConfirmDialog.dismissIfOwner(activity);
                                        break;
                                    case 1:
                                        ConfirmDialog.dismissIfOwner(activity);
                                        setValue(serial, key, "Yes");
                                        break;
                                }
                            }
                        });
            }
        }
    }

}
