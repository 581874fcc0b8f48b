/*
 * Single-choice list of values with a check mark on the selected row. The constructor resolves the
 * selected value to a row index. Tapping a row moves the check, reports the setting key, title,
 * value and the dialog itself to the listener, and closes the dialog. With more than 8 values the
 * list height is capped at 8.4 rows.
 */
package com.oblatix.sports.device.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.device.S5CameraActivity;
import com.oblatix.sports.device.S5SettingFragment;

import java.util.ArrayList;

public class ValueListDialog extends Dialog implements AdapterView.OnItemClickListener {
    private ListView listView = null;
    ArrayList<String> values = null;
    private int selectedIndex = 0;
    ValueAdapter adapter = new ValueAdapter();
    String title;
    String settingKey;
    LayoutInflater inflater;
    S5SettingFragment.OptionSelectListener listener;

    public ValueListDialog(ArrayList<String> values, String title, String selectedValue, String settingKey,
                           Context context, S5SettingFragment.OptionSelectListener listener) {
        super(context, R.style.CommonDialog);
        this.values = values;
        this.title = title;
        // indexOf reads values, so values must be assigned before this line.
        this.selectedIndex = indexOf(selectedValue);
        this.settingKey = settingKey;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Returns the first matching position, or 0 when the list is null, the value is null or
     * nothing matches, so the first row is checked by default. For example, with values a, b, c,
     * the value "b" gives 1 and "z" gives 0.
     */
    private int indexOf(String value) {
        if (values != null) {
            if (value == null) {
                return 0;
            }
            int size = values.size();
            for (int i = 0; i < size; i++) {
                if (values.get(i).equals(value)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s5setting_list_dlg);
        listView = (ListView) findViewById(R.id.list_setting_value);
        adapter = new ValueAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Expects values to be non-null here. Nine or more values cap the height at 8.4 rows of
        // itemHeight plus one pixel, the same as in AbilityListDialog.
        if (values.size() > 8.4f) {
            int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.s5settinh_item1_height);
            int listHeight = (int) ((itemHeight + 1) * 8.4f);
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            lp.height = listHeight;
            listView.setLayoutParams(lp);
        }
        ((TextView) findViewById(R.id.text_title)).setText(S5CameraActivity.getSettingLabel(title));
    }

    class ValueHolder {
        TextView titleView;
        ImageView checkView;
    }

    class ValueAdapter extends BaseAdapter {
        public int getCount() {
            return values != null ? values.size() : 0;
        }

        public Object getItem(int position) {
            return values.get(position);
        }

        public long getItemId(int position) {
            return position + 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ValueHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.s5setting_value_list_item, null);
                holder = new ValueHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text_setting_value);
                holder.checkView = (ImageView) convertView.findViewById(R.id.image_selected);
                convertView.setTag(holder);
            } else {
                holder = (ValueHolder) convertView.getTag();
            }
            holder.titleView.setText(S5CameraActivity.getSettingLabel(values.get(position)));
            // The check visibility is set on every bind so that recycled rows do not keep a stale
            // check.
            if (selectedIndex == position) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        selectedIndex = position;
        // The check moves before the listener runs. The listener also receives this dialog, and
        // dismiss follows regardless of what it does.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onOptionSelected(settingKey, title, values.get(position), this);
        }
        dismiss();
    }

}
