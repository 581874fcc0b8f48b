package com.oblatix.sports.social.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.messages.CommentMessage;
import com.videogo.emoji.EmojiManager;
import com.videogo.restful.bean.resp.BaseVideoInfo;

public class CommentAdapter extends BaseMessageAdapter<CommentMessage> {

    private EmojiManager emojiManager;

    public CommentAdapter(Context context) {
        super(context);
        emojiManager = EmojiManager.getInstance(context);
        // 20dp converted to pixels for this screen, then passed as both padding arguments of
        // formatContent.
        defaultPadding = Util.dipToPx(context, 20);
    }

    /**
     * This initializer runs before the constructor body, so the value set there is the one kept.
     */
    private int defaultPadding = 0;

    @Override
    public long getItemId(int index) {
        // The id is the row position, so it changes whenever rows are cleared or reloaded.
        return index;
    }

    @Override
    public void bindViewHolder(int position, ViewHolder holder) {

        CommentMessage message = (CommentMessage) getItem(position);

        if (message == null) {
            return;
        }
        // Falls back to the username only when the nickname is empty and the username is not.
        if (TextUtils.isEmpty(message.getNickname()) && !TextUtils.isEmpty(message.getFromUsername())) {
            holder.nicknameView.setText(message.getFromUsername());
        } else {
            holder.nicknameView.setText(message.getNickname());
                
        }
        holder.actionView.setText(message.getActionText());
        ImageViewCacheMgr.loadImage(context, holder.avatarView, message.getAvatar(), R.drawable.default_user_image72);
        // Empty content hides the view, but the text is still formatted and set either way.
        if (TextUtils.isEmpty(message.getContent())) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }
        holder.contentView.setText(emojiManager.applyEmojiSpans(message.getContent(), defaultPadding, defaultPadding));
        holder.timeView.setText(Util.formatTimeAgo(context, message.getCreateTime()));

        BaseVideoInfo videoInfo = message.getVideoInfo();
        if (videoInfo != null) {
            ImageViewCacheMgr.loadImage(context, holder.coverView, videoInfo.videoCoverUrl, R.drawable.default_cover);
        } else {
            // Rows without video info still call loadImage, with an empty URL and the default
            // cover as fallback.
            ImageViewCacheMgr.loadImage(context, holder.coverView, "", R.drawable.default_cover);
        }
    }

}
