/*
 * Wraps an EditText inflated from edit_ex together with a counter showing how many characters are
 * left. The watcher trims any edit that pushes the text past maxLength and then refreshes the
 * counter. A maxLength of 0, the default, turns trimming off.
 */
package com.oblatix.sports.social.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblatix.sports.R;

public class EditTextEx extends FrameLayout 
{
    private EditText editText;
    private TextView countView;
    /**
     * 0 disables trimming both in the watcher and in setText.
     */
    private int maxLength = 0;

    @SuppressLint("NewApi")
    public EditTextEx(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.edit_ex, this, true);

        editText = (EditText) findViewById(R.id.edit);
        countView = (TextView) findViewById(R.id.text_left_count);
        editText.addTextChangedListener(textWatcher);
        editText.setMaxLines(3);
    }

    /**
     * Counts UTF-16 chars as String.length does, so a character outside the basic plane counts as
     * two.
     */
    private long getTextLength(CharSequence text)
    {        
        return text.length();
    }

    private TextWatcher textWatcher = new TextWatcher() 
    {
        private int selStart;
        private int selEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable editable)
        {
            selStart = editText.getSelectionStart();
            selEnd = editText.getSelectionEnd();

            // need to remove listener otherwise cause infinite loop
            editText.removeTextChangedListener(textWatcher);

            // Removes characters just before the cursor one at a time until the text fits, so the
            // newest input goes first. For example, with maxLength 5, pasting "xy" at the end of
            // "abcd" gives length 6 with the cursor at 6. One pass deletes index 5, leaving
            // "abcdx" with the cursor at 5. If the cursor reaches the start, everything past
            // maxLength is cut at once.
            while (maxLength > 0 && getTextLength(editable.toString()) > maxLength) 
            {
                if (selStart <= 0)
                {
                    editable.delete(maxLength, editable.length());
                    break;
                }
                editable.delete(--selStart, selEnd--);
            }

            // set selection as before delete operation 
            editText.setSelection(selStart);
            // add back listener
            editText.addTextChangedListener(textWatcher);

            updateCountView();
        }
    };

	private void updateCountView() 
    {
        countView.setText(String.valueOf(maxLength - getInputCount()));
    }

    private long getInputCount() 
    {
        return getTextLength(editText.getText().toString());
    }

    /**
     * After this the field neither trims its text nor updates the counter.
     */
    public void removeTextWatcher() 
    {
        editText.removeTextChangedListener(textWatcher);
    }

    public void hideCountView() 
    {
        countView.setVisibility(View.GONE);
    }

    /**
     * Sets the filters given to setFilters on the field again.
     */
    public void applyFilters()
    {
        editText.setFilters(editText.getFilters());
    }

    /**
     * The signature field: several lines with the remaining count shown.
     */
    public void useSignatureStyle()
    {
        editText.setSingleLine(false);
        editText.setMaxLines(3);
        countView.setVisibility(View.VISIBLE);
        updateCountView();
    }

    public Editable getText()
    {
        return editText.getText();
    }

    public void setFilters(InputFilter[] filters) 
    {
    	editText.setFilters(filters);
    }

	public void setHint(int resId) 
	{
	    editText.setHint(resId);
	}

	public void setHint(CharSequence hint) 
	{
	    editText.setHint(hint);
	}

	/**
	 * Existing text is not trimmed here; only the counter is refreshed, and the watcher trims on
	 * the next edit.
	 */
	public void setMaxLength(int max_len) 
	{
	    maxLength = max_len;
	    countView.setText(String.valueOf((int) (maxLength - getTextLength(editText.getText().toString()))));
	}

	public void setMaxLines(int max_lines)
	{
	    editText.setMaxLines(max_lines);
	}
	
	/**
	 * Null is ignored. Longer text is cut to its first maxLength chars when a limit is set, and
	 * the cursor goes to the end. The watcher also runs on this setText and refreshes the counter.
	 */
	public void setText(CharSequence text)
    {
	    String myText = text == null ? null : text.toString();
        if (myText == null)
        {
            return;
        }
        
        if (myText.length() > maxLength && maxLength > 0)
        {
            myText = myText.substring(0, maxLength);
        }
        editText.setText(myText);
        editText.setSelection(myText.length());
    }
}
