/*
 * Callback for a tag click while the layout is in no-check mode.
 */
package com.oblatix.sports.live.tags;

import android.view.View;

public interface OnTagClickListener {

    public void onTagClick(FlowTagLayout parent, View view, int position);

}
