/*
 * Lets a tag layout ask its adapter whether a position starts checked.
 */
package com.oblatix.sports.live.tags;

public interface TagChecker {

    public boolean isChecked(int position);

}
