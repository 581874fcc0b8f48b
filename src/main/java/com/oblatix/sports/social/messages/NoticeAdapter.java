/*
 * Fills a notice row that BaseMessageAdapter has already inflated and wired for clicks, reading
 * the item again by position. It first decides from the item's type whether the content text and
 * the cover image are shown. It then writes the nickname, action text, avatar, content, time and
 * cover.
 */
package com.oblatix.sports.social.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.messages.NoticeMessage;
import com.videogo.restful.bean.resp.BaseVideoInfo;

public class NoticeAdapter extends BaseMessageAdapter<NoticeMessage> {

    public NoticeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindViewHolder(int position, ViewHolder holder) {
        // A null item returns early, so the recycled row keeps whatever it showed before.
        final NoticeMessage item = (NoticeMessage)getItem(position);
        if (item == null) {
            return;
        }

        // Type 7 hides the cover but keeps its space (INVISIBLE); types 2, 8 and 23 show both
        // views; type 5 shows only the cover; all other types show content and keep the cover's
        // space. The content visibility set here is always replaced below, based on whether the
        // item has content.
        switch (item.getType()) {
            case 7:
                holder.coverView.setVisibility(View.INVISIBLE);
                holder.contentView.setVisibility(View.GONE);
                break;
            case 2:
            case 8:
            case 23:
                holder.contentView.setVisibility(View.VISIBLE);
                holder.coverView.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.contentView.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.contentView.setVisibility(View.VISIBLE);
                holder.coverView.setVisibility(View.INVISIBLE);
                break;
        }

        // The username is used only when the nickname is empty and a username exists; otherwise
        // the nickname is shown, even if it is empty.
        if (TextUtils.isEmpty(item.getNickname())
                && !TextUtils.isEmpty(item.getFromUsername())) {
            holder.nicknameView.setText(item.getFromUsername());
        }else{
            holder.nicknameView.setText(item.getNickname());
        }
        holder.actionView.setText(item.getActionText());

        ImageViewCacheMgr.loadImage(context, holder.avatarView, item.getAvatar(), R.drawable.default_user_image72);
        if (TextUtils.isEmpty(item.getContent())) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(item.getContent());
        }

        // An unsupported type keeps the content visibility chosen above but replaces the text with
        // a fixed notice, so an item with empty content still shows no notice.
        if (!item.isSupportedType()) {
            holder.contentView.setText(R.string.message_not_support_type);
        }

        holder.timeView.setText(Util.formatTimeAgo(context, Long.valueOf(item.getCreateTime())));

        // Without video info the cover is reset to the default drawable, so a recycled row never
        // keeps a cover from an earlier item.
        BaseVideoInfo videoInfo = item.getVideoInfo();
        if (videoInfo != null) {
            ImageViewCacheMgr.loadImage(context, holder.coverView, videoInfo.videoCoverUrl, R.drawable.default_cover);
        } else {
            holder.coverView.setImageResource(R.drawable.default_cover);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
