/*
 * Shows a capture status banner with a tag image, a tag text and a divider, in one of three
 * states: a fading success highlight, a plain message, or a frame-animated tag. The layout
 * inflates capture_anim_layout into itself, and hide() takes the banner off screen. The success
 * state runs an ObjectAnimator on the "params" property from 1 to 0, and its update listener turns
 * each value into alpha and scale changes. Each show method first calls cancelHighlightAnim, so a
 * running fade cannot overwrite the new state.
 */
package com.oblatix.sports.device.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;

public class CaptureFlowAnimationLayout extends LinearLayout{
    /**
     * inflate with attachToRoot true returns the parent, which here is this layout, so rootView is
     * this same object and is also the animator's target.
     */
    private CaptureFlowAnimationLayout rootView;
    private RelativeLayout tagBackground;
    private ImageView tagImage;
    private TextView tagText;
    private RelativeLayout divider;
    private Context context;
    /**
     * Holds the last value the animator pushed through setParams; only getParams reads it.
     */
    private float params;
    /**
     * The running success animator, or null when none has been started since the last cancel.
     */
    private ObjectAnimator highlightAnim;

    public CaptureFlowAnimationLayout (Context context) {
        super(context);
        this.context = context;
        initViews (context);
    }
    
    public CaptureFlowAnimationLayout (Context context,AttributeSet attrs){
        super(context,attrs);
        initViews(context);
    }
    
    private Handler messageHandler = new Handler()  {
        @Override
        public void  handleMessage (Message msg)  {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
    
    private void  initViews (Context context)  {
        rootView = (CaptureFlowAnimationLayout) LayoutInflater.from(context).inflate(
                R.layout.capture_anim_layout,this,true);
        tagImage = (ImageView)rootView.findViewById(R.id.img_tag);
        tagBackground = (RelativeLayout)rootView.findViewById(R.id.layout_tag_bg);
        tagText = (TextView)rootView.findViewById(R.id.text_tag);
        divider = (RelativeLayout)rootView.findViewById(R.id.divider_img);
    }
    
    public void  showHighlightSuccess ()  {
        setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        tagBackground.setBackgroundColor(getResources().getColor(R.color.white));
        tagText.setText(R.string.high_light_success);
        tagImage.clearAnimation();
        tagImage.setImageBitmap(null);
        tagImage.setImageResource(R.drawable.preview_tag_success);
        tagBackground.setAlpha(1);
        cancelHighlightAnim();
        // ObjectAnimator finds setParams/getParams by the property name "params", so renaming
        // those methods breaks the animation; the value runs from 1 down to 0 over 1000 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rootView,"params",1,0).setDuration(1000);
        highlightAnim = anim;
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void  onAnimationUpdate (ValueAnimator animation)  {
                Float value = (Float) animation.getAnimatedValue();
                Logger.info("CaptureFlowAnimationLayout onAnimationUpdate" , String.valueOf(value) );
                // Worked values: at 1 the background alpha is 0.5 and the image scale is 0.5; at
                // 0.5 they are 0.25 and 1.0; at 0 they are 0 and 1.5, so the image grows while
                // everything fades.
                tagBackground.setAlpha( 0.5f * value);
                tagImage.setScaleX( 1.5f - value);
                tagImage.setScaleY( 1.5f - value);
                tagText.setAlpha( value);
                tagImage.setAlpha(value);
                // A normal end gives exactly 0 (1 + 1·(0−1)), so the scale is reset and the banner
                // hidden only when the animation completes; a cancelled run never reaches this
                // branch.
                if (0 == value) {
                    tagImage.setScaleX(1.0f);
                    tagImage.setScaleY(1.0f);
                    setVisibility(View.GONE);
                }
            }
        });
    }
    
    public void  showMessage (int resId)  {
        cancelHighlightAnim();
        setVisibility(View.VISIBLE);
        divider.setVisibility(View.GONE);
        // Alphas are set back to 1 because a cancelled highlight can leave them partly faded.
        tagBackground.setBackgroundColor(getResources().getColor(R.color.black));
        tagBackground.setAlpha(1);
        tagImage.setAlpha(1);
        tagText.setAlpha(1);
        tagImage.clearAnimation();
        tagImage.setImageBitmap(null);
        tagText.setText(resId);
    }
    
    public void  showTagAnimation(int imgId,int resId)  {
        cancelHighlightAnim();
        setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        tagBackground.setBackgroundColor(getResources().getColor(R.color.black));
        tagBackground.setAlpha(1);
        tagImage.setAlpha(1);
        tagText.setAlpha(1);
        tagImage.clearAnimation();
        tagImage.setImageBitmap(null);
        tagImage.setImageResource(imgId);
        // Precondition: imgId must name an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) tagImage.getDrawable();
        frameAnimation.start();
        tagText.setText(resId);
    }
    
    public void  hide ()  {
        setVisibility(View.GONE);
        tagBackground.setAlpha(0);
        tagImage.clearAnimation();
        tagImage.setImageBitmap(null);
        clearAnimation();
    }
    
    @Override
    public void  clearAnimation ()  {
        tagBackground.clearAnimation();
        super.clearAnimation();
    }

    public float getParams () {
        return params;
    }

    /**
     * After cancel the image can be stuck anywhere between 0.5x and 1.5x scale, so the scale is
     * always reset to 1 here, even when no animator was running.
     */
    private void  cancelHighlightAnim ()  {
        if (highlightAnim != null) {
            highlightAnim.cancel();
            highlightAnim = null;
        }
        tagImage.setScaleX(1.0f);
        tagImage.setScaleY(1.0f);
    }

    /**
     * Called by the animator on every frame; it only logs and stores the value.
     */
    public void  setParams (float params) {
        Logger.info("CaptureFlowAnimationLayout" , String.valueOf(params));
        this.params = params;
    }
    
}
