/*
 * A title bar built from an inflated layout: a left slot showing an image or a text, a right slot
 * showing an image or a text, a centred title, an optional divider and a loading spinner. The
 * constructor finds the child views and applies the styled attributes for text colour, divider,
 * starting images and the thin-title mode. Clicks on either left view go to the listener's
 * onLeftClick and clicks on either right view go to onRightClick. The loading state exists only as
 * the spinner's visibility, which isLoading and the setRightText methods both read.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;

public class Topbar extends FrameLayout implements View.OnClickListener {

    private ImageView leftImage = null;

    private ImageView rightImage = null;

    private TextView leftText = null;

    private TextView rightText = null;

    private TextView title = null;

    private View divider = null;

    /**
     * Stays null until setOnTopbarClickListener is called; until then onClick drops every click.
     */
    private TopbarListener listener = null;

    private ImageView loadingView = null;

    private AnimationDrawable loadingAnimation = null;

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the returned view is this Topbar itself, so the lookups on view
        // below and the later plain findViewById calls search the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.topbar, this, true);
        leftImage = (ImageView) view.findViewById(R.id.image_back);
        rightImage = (ImageView) view.findViewById(R.id.media_info_btn);
        leftText = (TextView) view.findViewById(R.id.text_back);
        rightText = (TextView) view.findViewById(R.id.text_select);
        title = (TextView) view.findViewById(R.id.text_title);
        divider = findViewById(R.id.divider);
        loadingView = (ImageView) findViewById(R.id.loading);
        // The cast requires the layout to give the loading view an AnimationDrawable background;
        // any other background throws ClassCastException while the view is being built.
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();

        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // The attributes are read by index in the Topbar styleable: 5 is the text colour (black by
        // default), 3 turns the divider on (true by default) and 0 turns on thin-title mode (false
        // by default).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Topbar);
        int textColor = typedArray.getColor(5, Color.BLACK);
        boolean hasDivider = typedArray.getBoolean(3, true);
        boolean hasThinTitle = typedArray.getBoolean(0, false);

        // A missing drawable attribute returns null, and the layout's own image is then kept.
        Drawable mLeftImageSrc = typedArray.getDrawable(1);
        Drawable mRightImageSrc = typedArray.getDrawable(2);
        if (mLeftImageSrc != null)
            leftImage.setImageDrawable(mLeftImageSrc);
        if (mRightImageSrc != null)
            rightImage.setImageDrawable(mRightImageSrc);
        if (hasDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        // Thin-title mode only hides the left views at construction; setLeftImage, setLeftText and
        // showLeftImage can show them again later.
        if (hasThinTitle) {
            leftText.setVisibility(View.GONE);
            leftImage.setVisibility(View.GONE);
        }
        leftText.setTextColor(textColor);
        rightText.setTextColor(textColor);
        title.setTextColor(textColor);
        typedArray.recycle();
    }

    public void showLeftImage() {
        leftText.setVisibility(View.GONE);
        leftImage.setVisibility(View.VISIBLE);
    }

    public void hideLeftImage() {
        leftImage.setVisibility(View.GONE);
    }

    public void hideLeftText() {
        leftText.setVisibility(View.GONE);
    }

    public void showRightText() {
        rightText.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
    }

    public void hideRightText() {
        rightText.setVisibility(View.GONE);
    }

    /**
     * The visibility check makes repeated calls harmless, so a running animation is not restarted.
     */
    public void startLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    public void stopLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public TextView getRightText() {
        return rightText;
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * No separate flag is kept, so anything that changes loadingView's visibility also changes
     * this result.
     */
    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Views are matched by identity. The title never gets this class as its click handler,
            // so clicks on it never reach this method.
            if (leftImage == v || leftText == v) {
                listener.onLeftClick();
            } else if (rightImage == v || rightText == v) {
                listener.onRightClick();
            }
        }
    }

    /**
     * Each setter for the left slot shows one of the two left views and hides the other.
     */
    public void setLeftImage(int resId) {
        leftText.setVisibility(View.GONE);
        leftImage.setImageResource(resId);
        leftImage.setVisibility(View.VISIBLE);
    }

    public void setLeftText(int resId) {
        leftText.setText(resId);
        leftText.setVisibility(View.VISIBLE);
        leftImage.setVisibility(View.GONE);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(View.VISIBLE);
        leftImage.setVisibility(View.GONE);
    }

    public void setOnTopbarClickListener(TopbarListener listener) {
        this.listener = listener;
    }

    public void setRightImage(int resId) {
        rightText.setVisibility(View.GONE);
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
        // While the spinner is visible, the text is updated but its visibility is left unchanged.
        if (!isLoading())
            rightText.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        if (!isLoading())
            rightText.setVisibility(View.VISIBLE);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightTextColor(ColorStateList color) {
        rightText.setTextColor(color);
    }

    public void setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(View.VISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setTitleMaginH(int dp) {
        // The cast requires the title's parent to be a RelativeLayout. Util.dipToPx turns the dp
        // value into the pixels used for both side margins.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        lp.leftMargin = Util.dipToPx(getContext(), dp);
        lp.rightMargin = lp.leftMargin;
        title.setLayoutParams(lp);
    }

    public interface TopbarListener {
        public void onLeftClick();

        public void onRightClick();
    }

    /**
     * The same listener under its other name, whose left button is the back button: an
     * implementer overrides either onBackClick or onLeftClick.
     */
    public interface OnTopbarClickListener extends TopbarListener {
        public default void onBackClick() {
        }

        @Override
        public default void onLeftClick() {
            // Forwarding here is what lets a TopbarListener-only caller, the left click in
            // onClick, reach onBackClick.
            onBackClick();
        }
    }
}
