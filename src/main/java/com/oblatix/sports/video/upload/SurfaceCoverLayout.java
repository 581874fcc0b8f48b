/*
 * Lays out a RelativeLayout that is as tall as it is wide, capped at the height it is offered,
 * with a strip of fixed height along its bottom edge. The strip's height comes from a dimension
 * resource read in the constructor. The strip itself is added with a fixed background colour once
 * inflation finishes, and each layout pass pins it to the bottom.
 */
package com.oblatix.sports.video.upload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblatix.sports.R;

public class SurfaceCoverLayout extends RelativeLayout {
    private int transparentHeight;
    private View transparentView;

    public SurfaceCoverLayout(Context context) {
        this(context, null);
    }

    public SurfaceCoverLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceCoverLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTransparentHeight();
    }

    private void loadTransparentHeight() {
        transparentHeight = getResources().getDimensionPixelOffset(R.dimen.surfaceCoverTransparentHeight);
    }

    public void hideTransparentView() {
        // Must be called after inflation has finished, since the strip only exists once
        // onFinishInflate has run.
        transparentView.setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        transparentView = new View(getContext());
        // Full width (-1 is MATCH_PARENT), transparentHeight tall, and aligned to the parent's
        // bottom.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, transparentHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        transparentView.setLayoutParams(lp);
        transparentView.setBackgroundDrawable(new ColorDrawable(0x66666666));
        addView(transparentView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (transparentView != null) {
            // Places the strip explicitly after the normal layout so it spans the final width and
            // bottom edge.
            transparentView.layout(0, getHeight() - transparentHeight, getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // square by width, capped at the available height
        int measuredHeight = getMeasuredWidth();
        if (measuredHeight > heightSize) {
            measuredHeight = heightSize;
        }
        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }
}
