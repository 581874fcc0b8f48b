package com.oblatix.sports.social.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.messages.FavourMessage;
import com.videogo.restful.bean.resp.BaseVideoInfo;

/**
 * Binds like messages into the same ViewHolder fields that CommentAdapter uses.
 */
public class FavourAdapter extends BaseMessageAdapter<FavourMessage> {

    public FavourAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindViewHolder(int position, ViewHolder holder) {

        FavourMessage message = (FavourMessage) getItem(position);

        if (message == null) {
            return;
        }
        // Shows the username only when the nickname is empty and the username is present.
        if (TextUtils.isEmpty(message.getNickname()) && !TextUtils.isEmpty(message.getFromUsername())) {
            holder.nicknameView.setText(message.getFromUsername());
            
        } else {
            holder.nicknameView.setText(message.getNickname());
        }
        holder.actionView.setText(message.getActionText());
        ImageViewCacheMgr.loadImage(context, holder.avatarView, message.getAvatar(), R.drawable.default_user_image72);
        // Like messages show no text body, so the content view is always hidden.
        holder.contentView.setVisibility(View.GONE);
        holder.timeView.setText(Util.formatTimeAgo(context, message.getCreateTime()));

        BaseVideoInfo videoInfo = message.getVideoInfo();
        if (videoInfo != null) {
            ImageViewCacheMgr.loadImage(context, holder.coverView, videoInfo.videoCoverUrl, R.drawable.default_cover);
        } else {
            // Without video info, an empty URL is passed with the default cover as fallback.
            ImageViewCacheMgr.loadImage(context, holder.coverView, "", R.drawable.default_cover);
        }

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


}
