/*
 * Provides a shared screen for sending an SMS verification code to a phone number and then
 * submitting that code. The phone field's watcher groups the digits with spaces and enables the
 * send button once exactly 11 digits are present. The send button runs VerifyTask, which calls the
 * subclass's requestVerify and then either starts a 60-second resend countdown or passes the error
 * code to handleError. An SMS receiver registered in onCreate fills the code field through
 * onCodeReceived and is unregistered in onDestroy. Subclasses supply requestVerify and doVerify,
 * and may change the layout, title, tip text and next-button label.
 */
package com.oblatix.sports.app.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.ContextAsyncTask;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.Topbar;
import com.videogo.util.Utils;

public abstract class BaseVerifyActivity extends RootActivity implements View.OnClickListener , SMSReceiver.OnSmsCodeListener{
    private Topbar topbar;
    private TextView tipText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button nextButton;
    private TextView verifyButton;
    private View dealView;
    private View dealArea;
    /**
     * Drives the resend lockout. It is replaced on each successful request and cancelled in
     * onDestroy, so its callbacks stop touching views once the activity is gone.
     */
    private CountDownTimer countDownTimer;
    private SMSReceiver smsReceiver;
    /**
     * At most one request runs at a time, because startVerify cancels the previous task before
     * creating a new one.
     */
    private VerifyTask verifyTask;
    
    /**
     * Performs the code-send request for VerifyTask and returns true when the code was sent; a
     * false result passes the task's error code to handleError.
     */
    protected abstract boolean requestVerify();
    
    /**
     * Re-enables the send button and phone field that startVerify disabled, so the user can retry.
     * It then maps each recognised code to a message resource, and codes about the entered account
     * also move focus back to the phone field. Any other code shows the generic send failure with
     * the code attached.
     */
    protected void handleError(int errorCode) {
        verifyButton.setEnabled(true);
        phoneEdit.setEnabled(true);
        switch (errorCode) {
        case 99991:
            Utils.showToastWithErrorCode(this, R.string.retrive_password_check_network, errorCode);
            break;
        case 101006:
            Utils.showToast(this, R.string.register_phone_used);
            focusPhoneEdit();
            break;
        case 101008:
            Utils.showToast(this, R.string.register_phone_illeagel);
            focusPhoneEdit();
            break;
        case 101009:
            Utils.showToast(this, R.string.phone_number_not_match_user_name);
            break;
        case 101011:
            Utils.showToast(this, R.string.verify_code_incorret);
            break;
        case 101013:
            // For this code the message depends on what was typed. Input containing "@" gets the
            // sub-account message; otherwise ValidateUtil picks between the phone and user-name
            // messages. getPhone keeps the inner grouping spaces, so the text checked may look
            // like "138 1234 5678".
            if (getPhone().contains("@")) {
                Utils.showToast(this, R.string.user_sub_not_exist);
                focusPhoneEdit();
            } else {
                int errorRes = ValidateUtil.isPhoneNumber(getPhone()) ? R.string.user_phone_not_exist
                        : R.string.user_name_not_exist;
                Utils.showToastWithErrorCode(this, errorRes, errorCode);
                focusPhoneEdit();
            }
            break;
        case 101019:
            Utils.showToast(this, R.string.register_user_name_exist);
            break;
        case 101020:
            Utils.showToast(this, R.string.register_get_only_once);
            focusPhoneEdit();
            break;
        case 101021:
            Utils.showToast(this, R.string.register_para_exception);
            break;
        case 101027:
            Utils.showToastWithErrorCode(this, R.string.user_name_is_subaccount,
                    errorCode);
            focusPhoneEdit();
            break;
        case 101060:
            Utils.showToast(this, R.string.retrieve_account_not_bind_phone);
            break;
        default:
            Utils.showToastWithErrorCode(this, R.string.register_get_verify_code_fail, errorCode);
            break;
        }
    }
    

    /**
     * An empty or null text hides the tip view entirely rather than leaving a blank line.
     */
    protected void setTipText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(text);
        }
    }

    /**
     * Returning 0 tells onCreate to use the default verification layout; subclasses override this
     * to supply their own.
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected void setTitleRes(int id) {
        topbar.setTitle(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by id after setContentView, so a custom layout needs every id used
        // below. The exception is viewDealArea, which showDealArea null-checks.
        int layoutId = getLayoutResId();
        if (layoutId == 0) {
            layoutId = R.layout.retrieve_new_verify_account;
        }
        setContentView(layoutId);

        // The receiver reports incoming codes to onCodeReceived and must be unregistered again,
        // which onDestroy does.
        smsReceiver = new SMSReceiver(this);
        IntentFilter smsfilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, smsfilter);
        
        topbar = (Topbar)findViewById(R.id.topbar);
        topbar.setTitle("");
        topbar.setOnTopbarClickListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        tipText = (TextView)findViewById(R.id.retrieve_tip_tv);
        verifyButton = (TextView) findViewById(R.id.verifyBtn);
        verifyButton.setOnClickListener(this);
        // Sending starts disabled; the phone watcher enables it only when the field holds exactly
        // 11 digits.
        verifyButton.setEnabled(false);
        nextButton = (Button) findViewById(R.id.retrieve_verify_next_btn);
        nextButton.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.verify_phone_edit);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Setting text from inside this callback fires the watcher again. The equality
                // checks end that loop, because the second pass finds the text already in its
                // formatted form.
                String phoneText = s.toString();
                if (!TextUtils.isEmpty(phoneText)) {
                    String inputText = PhoneNoUtil.removeSpaces(phoneText);
                    // With exactly 11 digits the field is capped at its current length, so no more
                    // characters can be typed. For example, pasting "13812345678" is rewritten to
                    // "138 1234 5678" and the cap becomes 13.
                    if (!TextUtils.isEmpty(inputText) && inputText.length() == 11) {
                        verifyButton.setEnabled(true);
                        inputText = PhoneNoUtil.formatPhoneNo(inputText);
                        if (!TextUtils.equals(phoneText, inputText)) {
                            phoneEdit.setText(inputText);
                            phoneEdit.setSelection(inputText.length());
                            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputText.length())});
                        } else {
                            phoneEdit.setSelection(phoneText.length());
                            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneText.length())});
                        }
                    } else {
                        // Below or above 11 digits, the cap returns to 13, room for 11 digits plus
                        // two spaces. This also lifts the tighter cap after a deletion. Partial
                        // input is regrouped as it grows, so "1381" becomes "138 1".
                        verifyButton.setEnabled(false);
                        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                        inputText = PhoneNoUtil.formatPhoneNo(inputText);
                        if (!TextUtils.equals(phoneText, inputText)) {
                            phoneEdit.setText(inputText);

                            phoneEdit.setSelection(inputText.length());
                        }
                    }
                } else {
                    verifyButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit = (EditText) findViewById(R.id.verify_code_et);
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Next is enabled from 4 characters onward; submitCode repeats the length check
                // before doVerify runs.
                if (!TextUtils.isEmpty(s) && s.length() >= 4) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dealView = findViewById(R.id.view_deal);
        dealView.setOnClickListener(this);
        dealArea = findViewById(R.id.viewDealArea);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no tick or finish callback runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    /**
     * The send button and phone field stay disabled until handleError or the countdown's onFinish
     * re-enables them. The number therefore cannot change while a request or lockout is in
     * progress.
     */
    private void startVerify() {
        verifyButton.setEnabled(false);
        phoneEdit.setEnabled(false);
        
        if(verifyTask != null) {
            verifyTask.cancel(true);
            verifyTask = null;
        }
        verifyTask = new VerifyTask(this);
        verifyTask.execute();
        
    }

    protected void startCountdown() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The timer runs for 60000 ms with 1000 ms ticks. The label shows millisUntilFinished /
        // 1000, which truncates to whole seconds counting down from about 60.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                BaseVerifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        verifyButton.setText(getString(
                                R.string.register_code_timeleft,
                                (millisUntilFinished / 1000)));
                    }
                });
            }

            @Override
            public void onFinish() {
                BaseVerifyActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Restores the send label and unlocks the phone field, so a new code can
                        // be requested, also for a different number.
                        verifyButton.setEnabled(true);
                        verifyButton.setText(R.string.identity_code_text);
                        phoneEdit.setEnabled(true);
                    }
                });
            }
        };
        countDownTimer.start();
    }
    
    /**
     * Trimming removes only leading and trailing spaces; the grouping spaces inserted by the
     * watcher remain, as in "138 1234 5678".
     */
    protected String getPhone() {
        return phoneEdit.getText().toString().trim();
    }
    
    protected String getCode() {
        return codeEdit.getText().toString();
    }

    private void submitCode() {
        // Codes shorter than 4 characters get a toast and never reach doVerify.
        if (codeEdit.getText().toString().length() < 4) {
            Utils.showToast(BaseVerifyActivity.this,
                    R.string.verify_sms_code_must_4);
        } else {
            doVerify();
        }
    }
    
    /**
     * Called only with a code of at least 4 characters; subclasses read the inputs through getCode
     * and getPhone.
     */
    protected abstract void doVerify();
    
    protected void showDealArea() {
        // The guard covers custom layouts that have no viewDealArea, where the lookup in onCreate
        // yields null.
        if(dealArea != null) {
            dealArea.setVisibility(View.VISIBLE);
        }
    }

    protected void setNextText(int resId) {
        nextButton.setText(resId);
    }

    private void openDealPage() {
        Intent intent = new Intent(this, RegisterDealActivity.class);
        startActivity(intent);
    }
    
    /**
     * Moves focus back to the phone field while keeping the cursor where it was.
     */
    private void focusPhoneEdit() {
        phoneEdit.requestFocus();
        phoneEdit.setSelection(phoneEdit.getSelectionEnd());
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.verifyBtn:
            startVerify();
            break;
        case R.id.retrieve_verify_next_btn:
            submitCode();
            break;
        case R.id.view_deal:
            openDealPage();
            break;
        }
        
    }

    /**
     * Shows a loader before the request and runs requestVerify as the task's work. Both outcome
     * callbacks dismiss the loader before reporting.
     */
    class VerifyTask extends ContextAsyncTask<Void, Void, Boolean> {

        public VerifyTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoaderProgressDialog.showLoader(BaseVerifyActivity.this,
                    null,
                    false, false, null);
        }

        @Override
        protected Boolean doInBackgroundWork(Void... params) {
            
        	return requestVerify();
        }
        
        @Override
        protected void onErrorCode(int errorCode) {
            LoaderProgressDialog.dismissLoader(BaseVerifyActivity.this);
            handleError(errorCode);
        }

        @Override
        protected void onResult(Boolean success) {
            LoaderProgressDialog.dismissLoader(BaseVerifyActivity.this);
            // Success starts the resend lockout, and the send button stays disabled until the
            // countdown finishes.
            if (success) {
                startCountdown();
            } else {
                handleError(errorCode);
            }
        }
    }

    /**
     * Receives the code extracted by SMSReceiver and puts the cursor after it. A code of 4 or more
     * characters also enables Next through the code watcher.
     */
    @Override
    public void onCodeReceived(String code) {
        codeEdit.setText(code);
        codeEdit.setSelection(code.length());
        
    }

}
