/*
 * A bottom-anchored dialog for entering a comment of up to 200 characters, switching between the
 * soft keyboard and an emoji panel shown in the keyboard's place. Keyboard opening and closing are
 * inferred from height changes of the root layout. The flags showEmoji and dismissPending, set by
 * the show methods and click handling, decide whether a keyboard close opens the emoji panel,
 * dismisses the dialog or does nothing. The measured keyboard height is saved to shared
 * preferences on dismiss and read back on show, so the panel matches it. Send clicks and dismissal
 * both report the trimmed text to a CommentListener.
 */
package com.videogo.share.square;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatix.sports.R;
import com.oblatix.sports.common.SharedPreferencesUtils;
import com.oblatix.sports.widget.CheckTextButton;
import com.oblatix.sports.widget.ExLinearLayout;
import com.videogo.emoji.EmojiListLayout;
import com.oblatix.sports.common.Util;

/**
 * 评论输入dialog
 */
public class CommentInputDialog extends Dialog implements View.OnClickListener {

    /**
     * Trimmed text from the most recent send click; it is not cleared after submission.
     */
    public String commentText;

    private ExLinearLayout resizeLayout;
    private TextView sendButton;
    private CompoundButton emotionButton;
    private EditText commentEdit;
    private EmojiListLayout emojiList;
    private CommentListener listener;
    private Context context;
    private InputMethodManager inputMethodManager;
    /**
     * Keyboard height in pixels, loaded from preferences in show and overwritten when the keyboard
     * closes into the emoji panel.
     */
    private int keyboardHeight;
    /**
     * When true, the next keyboard close opens the emoji panel instead of dismissing; every size
     * callback resets it to false.
     */
    private boolean showEmoji;
    private boolean keyboardVisible;
    /**
     * When true, a keyboard close with no emoji request dismisses the dialog. The show methods
     * clear it and every size callback sets it back to true, so it suppresses dismissal only until
     * the next size callback.
     */
    private boolean dismissPending = true;
    private RelativeLayout emptyLayout;


    public CommentInputDialog(Context context, CommentListener listener) {
        super(context, R.style.BottomDialog_Fullscreen);
        this.context = context;
        getWindow().setGravity(Gravity.BOTTOM);
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, which is what produces the
        // root layout size changes watched below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_comment_input_dialog);
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        initListeners();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Send is enabled only when the text has non-whitespace characters, so "  " leaves it
        // disabled; it is rechecked on each start because text can remain between showings.
        sendButton.setEnabled(!TextUtils.isEmpty(commentEdit.getText().toString().trim()));
    }

    private void initViews(){
        resizeLayout = (ExLinearLayout) findViewById(R.id.layout);
        emotionButton = (CheckTextButton) findViewById(R.id.btn_emotion);
        commentEdit = (EditText) findViewById(R.id.edit_comment);
        emojiList = (EmojiListLayout) findViewById(R.id.emoji_layout);
        sendButton = (TextView) findViewById(R.id.text_send);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
    }

    private void initListeners(){

        // 根据布局高度变化判断软键盘的弹出与收起
        resizeLayout.setOnSizeChangeListener(new ExLinearLayout.OnSizeChangeListener() {

            // 100 dp converted to pixels; a height drop of at least this much from the reference
            // counts as the keyboard opening.
            private int threshold = Util.dipToPx(getContext(), 100.0F);
            // Layout height recorded as the reference with the keyboard closed; it starts at 0.
            private int previousHeight;

            @Override
            public void onSizeChanged(int newHeight, int oldHeight) {
                // A call whose oldHeight equals the recorded value and is either zero or within the
                // threshold of newHeight stores newHeight as the new reference. The first call from
                // zero does this.
                if(oldHeight == previousHeight &&
                        (oldHeight == 0
                                || oldHeight - newHeight < threshold)) {
                    previousHeight = newHeight;
                } else if(newHeight == previousHeight) {
                    if(showEmoji){
                        keyboardHeight = Math.abs(newHeight - oldHeight);
                        emojiList.setLayoutHeight(keyboardHeight);
                        emojiList.setVisibility(View.VISIBLE);
                        emotionButton.setChecked(true);
                    }else if( dismissPending ){
                        dismiss();
                    }
                    keyboardVisible = false;
                } else {
                    emojiList.setVisibility(View.GONE);
                    emotionButton.setChecked(false);
                    keyboardVisible = true;
                }
                // Both flags are one-shot and are reset after every callback, whichever branch
                // ran.
                dismissPending = true;
                showEmoji = false;
            }
        });
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        commentEdit.addTextChangedListener(new TextWatcher() {

            private Toast toast;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                // The length filter stops input at 200, so this fires whenever an edit leaves the
                // text at the cap. Cancelling the previous toast stops repeated edits from queuing
                // several.
                if(s.length() >= 200){
                    if(toast != null){
                        toast.cancel();
                    }
                    toast = Toast.makeText(getContext(), getContext().getString(R.string.comment_maxlength_prompt, 200), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        sendButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        emojiList.setEditText(commentEdit);
        emptyLayout.setOnClickListener(this);
    }

    public void showKeyboard(){
        commentEdit.requestFocus();
        // Focus is requested first so the keyboard attaches to the comment field.
        inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Always opens in keyboard mode and replaces both the text and the hint.
     */
    public void showWithHint(String comment,String hint){
        showEmoji = false;
        dismissPending = false;
        show();
        commentEdit.setText(comment);
        commentEdit.setHint(hint);
    }
    public void showComment(boolean showEmotion,String comment){
        showEmoji = showEmotion;
        dismissPending = false;
        show();
        // The text changes only when comment is empty: it is cleared and the default hint is set.
        // A non-empty comment argument is never put into the field, and existing text stays.
        if(TextUtils.isEmpty(comment)){
            commentEdit.setText("");
            commentEdit.setHint(context.getResources().getString(R.string.i_want_send_comment));
        }
    }

    public void hideKeyboard() {
        // Uses the focused view's window token and does nothing when no view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showEmojiPanel(){
        showEmoji = true;
        // If the keyboard is already closed, no size change will follow, so the panel is shown
        // directly. Otherwise it appears when the closing size change sees showEmoji.
        if(!keyboardVisible)
            emojiList.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    @Override
    public void cancel(){
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Saves the last keyboard height for the next show, then reports the text to the listener
        // before the window closes. The commentEdit check covers a dismiss before onCreate has
        // run.
        SharedPreferencesUtils.setSoftInputHeight(context, keyboardHeight);
        hideKeyboard();
        if(listener != null && commentEdit != null){
            listener.onCommentDismissed(commentEdit.getText().toString().trim());
        }
        super.dismiss();
    }

    @Override
    public void show() {
        keyboardHeight = SharedPreferencesUtils.getSoftInputHeight(context);
        // Emoji mode starts with the keyboard hidden; otherwise STATE_VISIBLE asks for it at
        // window start.
        if(showEmoji){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }else{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // On first display super.show runs onCreate, so the views used below exist only after this
        // call.
        super.show();
        if(showEmoji){
            emojiList.setLayoutHeight(keyboardHeight);
            emojiList.setVisibility(View.VISIBLE);
            emotionButton.setChecked(true);
        }else{
            emojiList.setVisibility(View.GONE);
            emotionButton.setChecked(false);
            showKeyboard();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == emotionButton){
            if(emotionButton.isChecked()){
                showEmojiPanel();
            }else{
                showKeyboard();
            }

        }else if(v == emptyLayout){
            // With the keyboard up, tapping outside only hides it. Because dismissPending is true,
            // the resulting size callback then dismisses, so the tap closes the dialog either way.
            if(keyboardVisible){
                showEmoji = false;
                dismissPending = true;
                hideKeyboard();
            }else{
                dismiss();
            }
        }else if(v == sendButton){
            // The dialog stays open after sending; closing it is left to the listener.
            commentText = commentEdit.getText().toString().trim();
            if(listener != null){
                listener.onCommentSubmitted(commentText);
            }
        }
    }

    public interface CommentListener{
        public void onCommentDismissed(String comment);
        public void onCommentSubmitted(String comment);
    }

}
