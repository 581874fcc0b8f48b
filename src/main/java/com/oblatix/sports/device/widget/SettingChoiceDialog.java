/*
 * Dialog offering a list of option strings with a check mark on the selected one. Tapping the
 * selected option only closes the dialog. Tapping another one shows a loader and sends the option
 * through the activity's requestAndWait on an AsyncTask. On a 0 result the dialog records the new
 * selection, redraws and closes. Labels come from DomorApplication.stringResources when it has an
 * entry, and otherwise the raw option string is shown.
 */
package com.oblatix.sports.device.widget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.device.BasePlayerActivity;
import com.oblatix.sports.widget.BaseDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;

import java.util.ArrayList;

public class SettingChoiceDialog extends BaseDialog
        implements AdapterView.OnItemClickListener {
    private BasePlayerActivity activity;
    private int channel;
    private ArrayList<String> options;
    private String serial;
    private ListView listView;
    private ArrayList<CaptureModeLayout.ModeItem> captureModes;
    private OptionAdapter adapter;
    private String selectedValue;
    private TextView titleView;
    private Handler handler = new Handler();
    private int titleRes = 0;

    public SettingChoiceDialog(BasePlayerActivity activity, String serial, int channel, ArrayList<String> options, String selectedValue,
                               ArrayList<CaptureModeLayout.ModeItem> captureModes, int titleRes) {
        super(activity);
        this.activity = activity;
        this.channel = channel;
        this.options = options;
        this.serial = serial;
        this.selectedValue = selectedValue;
        this.captureModes = captureModes;
        this.titleRes = titleRes;
    }

    /**
     * onPreExecute shows the loader on the UI thread. doInBackground and onPostExecute pass
     * straight to requestInBackground and handleResult.
     */
    private void applySelection(final int index) {
        new AsyncTask<Void, Void, Integer>() {
            protected Integer requestInBackground(Void... params) {
                // Sends request code 2 with the chosen option and the serial, and blocks the
                // worker until it returns.
                int ret = activity.requestAndWait(
                        2, options.get(index), serial);
                if (ret < 0) {
                    return ret;
                }
                return ret;
            }

            protected void handleResult(Integer result) {
                // The loader is dismissed for every result. A nonzero result keeps the dialog open
                // with the old selection still checked.
                LoaderProgressDialog.dismissLoader(activity);
                if (result == 0) {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                    // block at once rather than later.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            selectedValue = options.get(index);
                            adapter.notifyDataSetChanged();
                            dismiss();
                        }
                    });
                }
            }

            protected void onPreExecute() {
                LoaderProgressDialog.showLoader(activity, DomorApplication.getInstance().getString(R.string.isloading), false, false, null);
            }

            @Override
            protected void onPostExecute(Integer result) {
                handleResult(result);
            }

            @Override
            protected Integer doInBackground(Void[] params) {
                return requestInBackground(params);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_single_settings_dialog);
        titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(titleRes);
        listView = (ListView) findViewById(R.id.list_setting);
        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private class OptionHolder {
        TextView titleView;
        ImageView iconView;
    }

    public void onItemClick(AdapterView<?> parent, View v, final int index, long id) {
        // Compares against selectedValue. A null selectedValue never matches, so every tap then
        // sends a request.
        if (options.get(index).equals(selectedValue)) {
            dismiss();
            return;
        }

        applySelection(index);
    }

    private class OptionAdapter extends BaseAdapter {
        public int getCount() {
            return options.size();
        }

        public Object getItem(int index) {
            // Returns the position itself rather than the option string.
            return index;
        }

        public long getItemId(int index) {
            return index + 1;
        }

        public View getView(int index, View view, ViewGroup parent) {
            OptionHolder holder;
            if (view == null) {
                holder = new OptionHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.camera_single_setting_item, null);
                holder.titleView = (TextView) view.findViewById(R.id.text_setting_title);
                holder.iconView = (ImageView) view.findViewById(R.id.image_selected);
                view.setTag(holder);
            } else {
                holder = (OptionHolder) view.getTag();
            }

            // The stringResources entry, if any, is shown in place of the raw option string.
            if (DomorApplication.stringResources.containsKey(options.get(index))) {
                holder.titleView.setText(DomorApplication.stringResources.get(options.get(index)));
            } else {
                holder.titleView.setText(options.get(index));
            }
            // The check icon is set on every bind so that recycled rows do not keep a stale check.
            if (options.get(index).equals(selectedValue)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            return view;
        }
    }

}
