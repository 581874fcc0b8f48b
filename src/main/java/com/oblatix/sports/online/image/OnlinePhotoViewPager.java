package com.oblatix.sports.online.image;

import android.content.Context;
import android.util.AttributeSet;

import com.oblatix.sports.widget.LockViewPager;

/**
 * Pager of the online image screen: the app's LockViewPager under the name this screen uses.
 * While locked it ignores swipes, so a zoomed photo can be panned without turning the page.
 */
public class OnlinePhotoViewPager extends LockViewPager {

    public OnlinePhotoViewPager(Context context) {
        super(context);
    }

    public OnlinePhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
