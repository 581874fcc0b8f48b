package com.oblatix.sports.gallery.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose consecutive items with the same header id share one header row.
 */
public interface StickyHeaderAdapter extends ListAdapter {
    int getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
