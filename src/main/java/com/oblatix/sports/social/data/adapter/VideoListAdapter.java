/*
 * Binds online videos to feed rows and handles the actions in each row. addData keeps a paging
 * cursor and drops items without a video id before appending. getView tags each clickable view
 * with its row position: the cover, description and comment views go to the caller's click
 * listener, the avatar and name open the user's page through onClick, the share views start
 * sharing, and the like area runs likeVideo. likeVideo updates the item at once, sends the request
 * in the background and reverts the update if the request fails.
 */
package com.oblatix.sports.social.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.social.PersonActivity;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ImageViewFixedRatio;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AdLayoutConfig;

import java.util.List;

public class VideoListAdapter extends BaseListAdapter<OnlineVideoInfo> implements View.OnClickListener{

    private LayoutInflater inflater;
    /**
     * Holds the updateTime of the last item in the most recent non-empty page passed to addData,
     * and stays -1 until one arrives.
     */
    public long cursor=-1;
    private View.OnClickListener clickListener;
    /**
     * Position last opened by onClick, or -1; used to drop repeated clicks.
     */
    private int lastClickedPosition = -1;
    /**
     * Bound to the constructing thread's looper, so the reset that onClick posts runs on that
     * thread.
     */
    private Handler handler = new Handler();

    public VideoListAdapter(Context context, View.OnClickListener listener) {
        super(context);
        inflater = LayoutInflater.from(context);
        clickListener = listener;
    }

    public long getCursor() {
        return cursor;
    }

    @Override
    public void addData(List<OnlineVideoInfo> data) {
        if(data != null) {
            if(data.size() > 0 ){
                // The cursor is read before filtering, so it comes from the last entry as received
                // even if that entry is then dropped.
                cursor = data.get(data.size()-1).updateTime;
            }
            // Drop entries without a video id
            for(int i = 0; i < data.size(); i ++) {
                if(TextUtils.isEmpty(data.get(i).videoId)) {
                    // Removing shifts later entries down, so the index steps back to check the
                    // element that moved into this slot; for example, removing index 2 moves the
                    // old index 3 there. This also changes the caller's list.
                    data.remove(i);
                    i --;
                }
            }

        }
        super.addData(data);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_list_item, null);

            holder = new VideoViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.image_user_img);
            holder.nickname = (TextView) convertView.findViewById(R.id.text_user_nickname);
            holder.updateTime = (TextView) convertView.findViewById(R.id.text_updatetime);
            holder.cover = (ImageViewFixedRatio) convertView.findViewById(R.id.image_video_cover);
            holder.description = (TextView) convertView.findViewById(R.id.text_video_decription);
            holder.duration = (TextView) convertView.findViewById(R.id.text_video_duration);
            holder.viewCount = (TextView) convertView.findViewById(R.id.text_viewed_count);
            holder.commentCount = (TextView) convertView.findViewById(R.id.text_comment_count);
            holder.likeCount = (TextView) convertView.findViewById(R.id.text_like_count);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.image_comment_count);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.image_like_count);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.image_share);
            holder.shareText = (TextView) convertView.findViewById(R.id.text_share);
            holder.likeLayout = convertView.findViewById(R.id.like_count_layout);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // Each clickable view gets its position as a tag because the shared listeners read it back
        // to find the item; it is reset on every bind since row views are recycled.
        holder.avatar.setTag(position);
        holder.nickname.setTag(position);
        holder.nickname.setOnClickListener(this);
        holder.avatar.setOnClickListener(this);
        ImageViewCacheMgr.loadImage(context, holder.avatar, data.get(position).avatarUrl,
                R.drawable.default_user_image72);
        holder.cover.setTag(position);
        holder.cover.setOnClickListener(clickListener);
        ImageViewCacheMgr.loadImage(context, holder.cover, data.get(position).coverUrl, R.drawable.default_cover_big);
        holder.nickname.setText(TextUtils.isEmpty(data.get(position).nickName) ? data.get(position).userName : data.get(position).nickName);
        holder.updateTime.setText(Util.formatTimeAgo(context, data.get(position).updateTime));
        holder.description.setTag(position);
        holder.description.setOnClickListener(clickListener);
        // Shows the title when it is set, otherwise the description.
        holder.description.setText(!TextUtils.isEmpty(data.get(position).title)?data.get(position).title:data.get(position).description);
        holder.duration.setText(Util.formatMmSs(data.get(position).duration));
        holder.viewCount.setText(String.format(context.getResources().getString(R.string.view_count), Util.formatNumberToWan(context, data.get(position).viewCount)));
        holder.commentCount.setText(Util.formatNumberToWan(context, data.get(position).commentCount));
        holder.likeCount.setText(Util.formatNumberToWan(context, data.get(position).praiseCount));
        holder.likeIcon.setImageResource(data.get(position).isPraised ? R.drawable.icn_like_pressed : R.drawable.icn_like_normal);
        holder.shareText.setTag(position);
        holder.shareIcon.setTag(position);
        holder.commentIcon.setTag(position);
        holder.commentCount.setTag(position);
        holder.likeLayout.setTag(position);

        holder.shareText.setOnClickListener(personClickListener);
        holder.shareIcon.setOnClickListener(personClickListener);
        holder.commentIcon.setOnClickListener(clickListener);
        holder.commentCount.setOnClickListener(clickListener);
        // A new listener per bind captures this position and passes the like area itself, so
        // setPraised can later check whether the area still shows the same row.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeVideo(position, v, data.get(position).videoId);
            }
        });

        return convertView;
    }

    private void likeVideo(final int position, final View likeLayout, final String videoId) {
        // A like on an item already liked does nothing, and the like also stops when
        // Util.startLoginIfNeeded returns false.
        if (data.get(position).isPraised) {
            return;
        }

        if (Util.startLoginIfNeeded(context) == false) {
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Runs off the main thread; an SDK exception yields null, which onFavourResult
                    // treats as failure.
                    return VideoGoNetSDK.getInstance().favourVod(videoId);
                } catch (VideoGoNetSDKException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Boolean result) {
                onFavourResult(result);
            };

            protected void onPreExecute() {
                super.onPreExecute();
                // The like is applied before the request starts; for example, a count of 5 becomes
                // 6 at once and goes back to 5 if the result is null or false.
                setPraised(true);
            };

            protected void onFavourResult(final Boolean result) {
                // Called from onPostExecute, so it runs on the main thread.
                super.onPostExecute(result);
                if (result == null || !result) {
                    // Undo the local like when the request failed
                    setPraised(false);
                }
            };

            /** Likes or unlikes the item here: its count, its row's icon, and the praise broadcast. */
            private void setPraised(boolean praised) {
                data.get(position).isPraised = praised;
                data.get(position).praiseCount += praised ? 1 : -1;

                // Update the row only if it still shows the same item
                if ((Integer) likeLayout.getTag() == position) {
                    TextView likeCount = (TextView) likeLayout.findViewById(R.id.text_like_count);
                    ImageView likeIcon = (ImageView) likeLayout.findViewById(R.id.image_like_count);
                    likeCount.setText(Util.formatNumberToWan(context, data.get(position).praiseCount));
                    likeIcon.setImageResource(praised ? R.drawable.icn_like_pressed : R.drawable.icn_like_normal);
                }
                String userId = Util.isLoggedIn() ? AdLayoutConfig.getInstance().getUserId() : "";
                // Each change, including the undo, sends a praise broadcast with the video id and
                // the current user id, or an empty id when not logged in.
                EventBusUtils.sendPraiseBroadcast(context, data.get(position).videoId, userId, praised);
            }
        }.execute();
    }

    View.OnClickListener personClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // Only items that have a share URL are shared.
            if (data.get(position).shareUrl != null) {
                shareVideo(data.get(position));
            }
        }
    };

    private void shareVideo(OnlineVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        String title = null;
        String description = null;
        // When the description is empty, both texts come from the share string resources,
        // replacing any title; when it is set, an empty title stays null. For example, title
        // "Goal" with no description shares the default title and description.
        if (!TextUtils.isEmpty(videoInfo.title)) {
            title = videoInfo.title;
        }
        if (!TextUtils.isEmpty(videoInfo.description)) {
            description = videoInfo.description;
        } else {
            title = context.getString(R.string.share_title);
            description = context.getString(R.string.share_desc);
        }

        Util.startShareVideoActivity(context, title, description,
                null, videoInfo.coverUrl, videoInfo.shareUrl,
                6, Util.isCurrentUser(videoInfo.userName) ? 0 : 2, videoInfo.videoId);
    }


    private class VideoViewHolder {
        public CircleImageView avatar;
        public TextView nickname;
        public TextView updateTime;
        public ImageViewFixedRatio cover;
        public TextView description;
        public TextView duration;
        public TextView viewCount;
        public TextView likeCount;
        public TextView commentCount;

        public TextView shareText;
        public ImageView shareIcon;
        public ImageView likeIcon;
        public View likeLayout;
        public ImageView commentIcon;
    }

    @Override
    public void onClick(View v) {
        // A click on the same row is ignored until the delayed reset runs; a click on another row
        // opens at once and posts its own reset.
        int position = (Integer) v.getTag();
        // Ignore repeated clicks on the same item within one second
        if (lastClickedPosition != position) {
            lastClickedPosition = position;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastClickedPosition = -1;
                }
            }, 1000);
            // Opens PersonActivity with the item's user id under the "userid" extra.
            Intent intent = new Intent(context, PersonActivity.class);
            intent.putExtra("userid", data.get(position).getUserId());
            context.startActivity(intent);
        }
    }
}
