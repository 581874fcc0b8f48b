/*
 * Text-entry dialog for one setting value, prefilled with the initial value. The keys "SSID" and
 * "KEY" get input filters and checks on submit. An SSID that is empty after trimming is refused
 * with a message. A non-empty KEY shorter than 8 characters is refused as well, but an empty KEY
 * passes. Accepted input goes to the listener with the serial, the key, the untrimmed text and the
 * dialog itself, and the dialog then closes.
 */
package com.oblatix.sports.device.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblatix.sports.R;
import com.oblatix.sports.common.InputLengthFilter;
import com.oblatix.sports.device.S5SettingFragment;
import com.oblatix.sports.widget.ConfirmDialog;

public class SettingValueDialog extends Dialog implements View.OnClickListener {
    private Button closeButton;
    private Button submitButton;
    private EditText inputView;
    private Activity activity;
    private String settingKey;
    private String initialValue;
    private S5SettingFragment.OptionSelectListener listener;
    private String serial;

    public SettingValueDialog(Activity activity, String settingKey, String initialValue,
                              String serial, S5SettingFragment.OptionSelectListener listener) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
        this.settingKey = settingKey;
        this.initialValue = initialValue;
        this.serial = serial;
        this.listener = listener;
    }

    public void onClick(View view) {
        // the right button submits the value, the left one only closes the dialog
        if (view == submitButton) {
            // The checks use trimmed text, but the value handed to the listener is the untrimmed
            // field content.
            if ("SSID".equals(settingKey)) {
                String ssid = inputView.getText().toString().trim();
                // Because the text is trimmed, input made only of spaces counts as empty.
                if (ssid == null || ssid.equals("")) {
                    ConfirmDialog.showConfirmWithDefaults(activity, activity.getResources().getString(R.string.wifi_ssid_cannot_is_null),
                            activity.getResources().getString(R.string.ok),
                            null,
                            false, false, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case 1:
                                            ConfirmDialog.dismissIfOwner(activity);
                                            break;
                                    }
                                }
                            });
                    // Returning before dismiss keeps the dialog open so the value can be
                    // corrected.
                    return;
                }

            } else if ("KEY".equals(settingKey)) {
                String password = inputView.getText().toString().trim();
                if (password != null && !password.equals("")) {
                    // For example, 7 characters are refused and 8 are accepted. An empty password
                    // skips this check and is submitted.
                    if (password.length() < 8) {
                        ConfirmDialog.showConfirmWithDefaults(activity, activity.getResources().getString(R.string.wifi_password_length_limit),
                                activity.getResources().getString(R.string.ok),
                                null,
                                false, false, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case 1:
                                                ConfirmDialog.dismissIfOwner(activity);
                                                break;
                                        }
                                    }
                                });
                        return;
                    }
                }
            }
            if (listener != null) {
                // The listener also receives this dialog and may dismiss it. dismiss still runs
                // below, so the dialog closes in either case.
                listener.onOptionSelected(serial, settingKey, inputView.getText().toString(), this);
            }
        } else if (view != closeButton) {
            // Clicks from any view other than the two buttons are ignored.
            return;
        }
        dismiss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s5setting_setvalue_dlg);
        // left_btn is stored in closeButton and only closes. right_btn is stored in submitButton and
        // submits.
        closeButton = (Button) findViewById(R.id.left_btn);
        submitButton = (Button) findViewById(R.id.right_btn);
        inputView = (EditText) findViewById(R.id.edit_value);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        if (initialValue != null) {
            inputView.setText(initialValue);
            // Places the cursor after the prefilled text.
            inputView.setSelection(initialValue.length());
        }
        if ("SSID".equals(settingKey)) {
            // "SSID" and "KEY" get an InputLengthFilter with the same pattern and the limits 32
            // and 63. Other keys get no filter.
            inputView.setFilters(new InputFilter[]{
                    new InputLengthFilter(this.activity,
                            "^[^a-zA-Z0-9_-]+$",
                            32,
                            R.string.publish_video_title_text_limit,
                            R.string.wifi_ssid_title_length_limit)});
        } else if ("KEY".equals(settingKey)) {
            inputView.setFilters(new InputFilter[]{
                    new InputLengthFilter(this.activity,
                            "^[^a-zA-Z0-9_-]+$",
                            63,
                            R.string.wifi_password_text_limit,
                            R.string.wifi_password_length_limit)});
        }
    }
}
