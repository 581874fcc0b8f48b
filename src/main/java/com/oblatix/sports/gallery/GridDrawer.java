/*
 * Fills the views of one gallery grid cell from a GridItem. A caller inflates a cell, calls
 * bindViews once to store its child views in a GridViewHolder, then calls bindBadge or bindItem
 * each time the cell shows an item. The two bind methods choose the mark and count text from
 * different fields: bindBadge branches on type, bindItem on fileType. Only bindItem touches the
 * media info row, the disabled cover and the tag count.
 */
package com.oblatix.sports.gallery;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.widget.ImageViewFixedRatio;

/**
 * common thumbnail drawing methods shared by gallery grid cells.
 */
public class GridDrawer {


    /**
     * Holds a cell's child views so the bind methods need no repeated findViewById lookups.
     */
    public static class GridViewHolder {
        public ImageViewFixedRatio thumbnail;
        public ImageView typeIcon;
        public ImageView selectedIcon;
        public TextView countText;
        public View mediaInfo;
        public ImageView disableCover; // 针对不可使用的文件的遮罩
        public TextView tagCountText; // 标签数量

    }

    /**
     * The layout must contain all seven ids; findViewById returns null for a missing one, and the
     * bind methods use these fields without null checks.
     */
    public static void bindViews(GridViewHolder holder, View layout) {
        holder.thumbnail = (ImageViewFixedRatio) layout.findViewById(R.id.image_item);
        holder.typeIcon = (ImageView) layout.findViewById(R.id.image_type_icon);
        holder.selectedIcon = (ImageView) layout.findViewById(R.id.image_selected_icon);
        holder.countText = (TextView) layout.findViewById(R.id.text_count);
        holder.mediaInfo = layout.findViewById(R.id.media_info);
        holder.disableCover = (ImageView) layout.findViewById(R.id.image_disable_cover);
        holder.tagCountText = (TextView) layout.findViewById(R.id.text_tag_count);
    }


    /**
     * Type 1 shows the video mark with an mm:ss duration, or empty text when duration is not
     * positive. Available type 2 items with a positive count show a group mark and a number. Every
     * other item hides the mark and blanks the text.
     */
    public static void bindBadge(GridViewHolder holder, StickyGridAdapter.GridItem item) {

        if (item.type == 1) {
            holder.typeIcon.setImageResource(R.drawable.video_mark);
            holder.typeIcon.setVisibility(View.VISIBLE);
            if (item.duration > 0) {
                holder.countText.setText(Util.formatMmSs(item.duration));
            } else {
                holder.countText.setText("");
            }
        } else if (item.type == 2 && item.available && item.count > 0) {
            // subType 10 gets the time-lapse mark and 14 gets the pt mark. Every other value,
            // including 9, gets the continuous-shooting mark.
            if (item.subType != 9) {
                if (item.subType == 10) {
                    holder.typeIcon.setImageResource(R.drawable.time_lapse_mark);
                } else if (item.subType == 14) {
                    holder.typeIcon.setImageResource(R.drawable.pt_mark);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.continuous_shooting_mark);
                }
            } else {
                holder.typeIcon.setImageResource(R.drawable.continuous_shooting_mark);
            }
            holder.typeIcon.setVisibility(View.VISIBLE);
            // The number shown is checkedState, not count. Example: count 5 with checkedState 2
            // shows "2".
            holder.countText.setText(String.valueOf(item.checkedState));
        } else {
            holder.typeIcon.setVisibility(View.GONE);
            holder.countText.setText("");
        }

        // The selected icon follows item.selected on every call, so a cell bound earlier never
        // keeps a stale tick.
        if (item.selected) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    public static void bindItem(GridViewHolder holder, StickyGridAdapter.GridItem item, boolean checkMode) {
        // Hidden first and shown again only for a type 2 group in checkMode, so a cell bound
        // earlier never keeps the cover.
        holder.disableCover.setVisibility(View.GONE);
        boolean showTag = false;
        // Branches on fileType, while bindBadge uses type; an item with fileType 1 never reaches
        // the type 2 branch below.
        if (item.fileType == 1) {
            holder.mediaInfo.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.video_mark);

            String name = MediaCache.getInstance().getFolderName(item.folderId);
            // Folders whose name ends in DVREC or EMREC show the clock time from createTime; any
            // other name, or an empty one, shows the mm:ss duration.
            if (TextUtils.isEmpty(name) || (!name.endsWith("DVREC") && !name.endsWith("EMREC"))) {
                holder.countText.setText(Util.formatMmSs(item.duration));
            } else {
                holder.countText.setText(Util.formatClockTime(item.createTime));
            }
            // The tag count is shown only for videos (fileType 1) with tagCount > 0. Every other item
            // hides it.
            showTag = item.tagCount > 0;
        } else if (item.type == 2 && item.available && item.count > 0) {
            holder.mediaInfo.setVisibility(View.VISIBLE);
            if (item.subType != 9) {
                if (item.subType == 10) {
                    holder.typeIcon.setImageResource(R.drawable.time_lapse_mark);
                } else if (item.subType == 14) {
                    holder.typeIcon.setImageResource(R.drawable.pt_mark);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.continuous_shooting_mark);
                }
            } else {
                holder.typeIcon.setImageResource(R.drawable.continuous_shooting_mark);
            }
            holder.typeIcon.setVisibility(View.VISIBLE);
            // As in bindBadge, the number is checkedState rather than count.
            holder.countText.setText(String.valueOf(item.checkedState));
            if (checkMode) {
                holder.disableCover.setVisibility(View.VISIBLE);
            }
        } else {
            // Other items hide the whole media info row; the mark and count views are not changed
            // here.
            holder.mediaInfo.setVisibility(View.GONE);
        }

        if (item.selected) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        if (showTag) {
            holder.tagCountText.setText(String.valueOf(item.tagCount));
            holder.tagCountText.setVisibility(View.VISIBLE);
        } else {
            holder.tagCountText.setVisibility(View.GONE);
        }
    }


}
