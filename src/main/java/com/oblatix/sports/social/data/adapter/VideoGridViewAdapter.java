/*
 * Binds OnlineVideoInfo items from the inherited data list into recycled grid cells, and maps grid
 * positions that include header rows back to item indexes. Cells are inflated once and their
 * subviews kept in an ItemTag, so each getView call only rebinds text and the cover image. The
 * personal flag, fixed at construction, decides whether the owner's name shows.
 */
package com.oblatix.sports.social.data.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.widget.ImageViewFixedRatio;

import java.util.Iterator;

/**
 * Grid cells of videos (cover, title, view count, and the owner's nickname unless the grid shows
 * one user's own videos). Grid positions count header rows as whole rows of cells, which
 * getVideoAt takes off.
 */
public class VideoGridViewAdapter extends BaseListAdapter<OnlineVideoInfo> {
    /**
     * Fixed for the adapter's life; when true every cell hides its nickname.
     */
    private final boolean personal;
    private final LayoutInflater inflater;

    /** A cell's views; itemLayout is the whole cell, for highlighting it. */
    public static class ItemTag {
        public View itemLayout;
        public ImageViewFixedRatio cover;
        public TextView title;
        public TextView viewCount;
        public TextView nickname;
    }

    public VideoGridViewAdapter(Context context, boolean personal) {
        super(context);
        this.personal = personal;
        this.inflater = LayoutInflater.from(context);
    }

    /** The video at a grid position, or null for a header cell or past the end. */
    public OnlineVideoInfo getVideoAt(int position, int headerCount, int numColumns) {
        // Each header takes numColumns cells, so with 1 header and 3 columns, grid position 5
        // becomes getItem(5 - 3) = getItem(2); a column count of 0 or less is treated as 1.
        return getItem(position - headerCount * Math.max(1, numColumns));
    }

    public OnlineVideoInfo getVideoInfo(int position, int headerCount, int numColumns) {
        return getVideoAt(position, headerCount, numColumns);
    }

    public void clearData() {
        clear();
    }

    public void removeVideo(String videoId) {
        // Removes every entry with a matching id, not just the first, and then notifies once so
        // the grid redraws.
        Iterator<OnlineVideoInfo> it = data.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().videoId, videoId)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemTag tag;
        // Inflates and looks up the subviews only for a new cell; a reused cell gets its ItemTag
        // back from the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_grid_item, parent, false);
            tag = new ItemTag();
            tag.itemLayout = convertView;
            tag.cover = (ImageViewFixedRatio) convertView.findViewById(R.id.image_video_cover);
            tag.title = (TextView) convertView.findViewById(R.id.text_video_title);
            tag.viewCount = (TextView) convertView.findViewById(R.id.text_viewed_count);
            tag.nickname = (TextView) convertView.findViewById(R.id.text_user_nickname);
            convertView.setTag(tag);
        } else {
            tag = (ItemTag) convertView.getTag();
        }
        // Indexes data with position as given, with no header offset, unlike getVideoAt.
        OnlineVideoInfo video = data.get(position);
        ImageViewCacheMgr.loadImage(context, tag.cover, video.coverUrl, R.drawable.default_cover_big);
        // Falls back to the description when the title is empty.
        tag.title.setText(!TextUtils.isEmpty(video.title) ? video.title : video.description);
        tag.viewCount.setText(String.format(context.getResources().getString(R.string.view_count),
                Util.formatNumberToWan(context, video.viewCount)));
        tag.nickname.setVisibility(personal ? View.GONE : View.VISIBLE);
        // Falls back to userName when nickName is empty; the text is set even when the view is
        // hidden.
        tag.nickname.setText(TextUtils.isEmpty(video.nickName) ? video.userName : video.nickName);
        return convertView;
    }
}
