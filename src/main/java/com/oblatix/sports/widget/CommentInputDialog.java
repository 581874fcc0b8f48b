/*
 * Top-anchored comment box that pre-fills up to 100 characters of given text and opens the
 * keyboard. Either button dismisses the dialog and reports to the share listener: Back calls
 * onDismissed, and Send passes the target id and the typed text to onShare. Outside touches are
 * handled by BaseShareDialog.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oblatix.sports.R;
import com.oblatix.sports.app.ShareActivity;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.widget.EditTextEx;

public class CommentInputDialog extends BaseShareDialog 
        implements View.OnClickListener {
    
    private View backButton = null;
    private View sendButton = null;
    private EditTextEx inputEditText = null;
    private String initialText = null;
    
    private String targetId;
    
    /**
     * initialText is cut to its first 100 characters, which matches the field's maximum length set
     * in onCreate. For example, 150 characters keep indices 0–99, and null leaves the field empty.
     */
    public CommentInputDialog(String targetId, Context context, 
            ShareActivity.ShareListener listener, String initialText) {
        super(context);
        this.targetId = targetId;
        this.listener = listener;
        if (initialText != null) {
            int length = initialText.length();
            if (length >= 100) {
                length = 100;
            }
            this.initialText = initialText.substring(0, length);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the button is checked, so both paths close it even when
        // no listener is set.
        dismiss();
        if (backButton == v) {
            if (listener != null) {
                listener.onDismissed();
            }
        } else if (sendButton == v) {
            if (listener != null) {
                String comment = inputEditText.getText().toString();
                if (comment == null) {
                    comment = "";
                }
                listener.onShare(targetId, comment);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;   
        wlp.width  = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 210 dp converted to pixels for this device, and the width spans the screen.
        wlp.height = Util.dipToPx(getContext(), 210.0f);
        window.setAttributes(wlp);
        setContentView(R.layout.share_input_dlg);
        inputEditText = (EditTextEx) findViewById(R.id.edit_input);
        inputEditText.setMaxLength(100);
        inputEditText.setMaxLines(5);
        if (initialText != null) {
            inputEditText.setText(initialText);
        }
        // Resize mode shrinks the window to fit above the keyboard, and the visible state opens
        // the keyboard as the dialog appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE 
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        backButton = findViewById(R.id.btn_back);
        sendButton = findViewById(R.id.btn_send);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

}
