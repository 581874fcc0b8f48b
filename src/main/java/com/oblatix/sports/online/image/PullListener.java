package com.oblatix.sports.online.image;

/**
 * Pull gesture callbacks; distances are differences in touch coordinates, in pixels.
 */
public interface PullListener {
    void onPullDrag(float distance);

    void onPullUpMove(int detalY);

    void onPullUpRelease(int detalY);

    void onPullDownMove(int detalY);
}
