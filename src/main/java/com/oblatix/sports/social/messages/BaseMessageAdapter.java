/*
 * Builds each row of a message list from one shared item layout and decides where a tap on the row
 * leads. getView inflates or recycles the row and caches its child views in a ViewHolder kept as
 * the view's tag. It then makes the nickname fill the width its siblings leave, makes the avatar
 * open the sender's profile, and picks a row click action from the item's numeric type. Last, it
 * hands the same holder to bindViewHolder, where a subclass fills in text and images, so
 * subclasses only bind data and never deal with inflation or click routing. Tracked taps report a
 * type label under the PT_MessageList event before starting the target activity.
 */
package com.oblatix.sports.social.messages;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.HtmlActivity;
import com.oblatix.sports.data.messages.MessageBaseInfo;
import com.oblatix.sports.device.upgrade.DeviceFirmWareCheckDownLoadActivity;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.PersonActivity;
import com.oblatix.sports.social.data.adapter.BaseListAdapter;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.CircleImageView;

import java.util.HashMap;

public abstract class BaseMessageAdapter<T extends MessageBaseInfo> extends BaseListAdapter {
    /**
     * Child views of one row, looked up once when the row is inflated and read back through the
     * view's tag afterwards, so findViewById runs only on inflation.
     */
    static class ViewHolder {
        public View itemView;
        public CircleImageView avatarView;
        public TextView nicknameView;
        public TextView actionView;
        public TextView contentView;
        public TextView timeView;
        public ImageView coverView;
    }

    public BaseMessageAdapter(Context context) {
        super(context);
    }

    /**
     * Called at the end of every getView, after all click listeners are in place; the subclass
     * fills the holder's views for the item at position and may change their visibility.
     */
    protected abstract void bindViewHolder(int position, ViewHolder holder);

    /**
     * Sends one analytics event with a single "type" parameter, so every tracked row tap is
     * counted under the same event name and told apart only by that label.
     */
    private void reportClick(String type){
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        HiKActionEvent.trackEventWithParams(context, "PT_MessageList", params);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated with
        // attachToRoot false (the list attaches it) and a new holder is saved as its tag;
        // otherwise the holder stored on an earlier pass is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_common_item, parent, false);
            holder = new ViewHolder();
            holder.itemView = convertView;
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
            holder.actionView = (TextView) convertView.findViewById(R.id.action);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.coverView = (ImageView) convertView.findViewById(R.id.video_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Width 0 with weight 1 makes the nickname take only the space its siblings leave in a
        // horizontal LinearLayout; under any other parent type the params are left untouched.
        ViewGroup.LayoutParams params = holder.nicknameView.getLayoutParams();
        if(params instanceof LinearLayout.LayoutParams){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)params;
            lp.width = 0;
            lp.weight = 1.0f;
            holder.nicknameView.setLayoutParams(params);
        }

        // The item is final so the listeners below can capture it; a recycled row gets new
        // listeners for its new item on each pass.
        final MessageBaseInfo item = (MessageBaseInfo) getItem(position);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent personIntent = new Intent(context, PersonActivity.class);
                personIntent.putExtra("userid", item.getFromId());
                context.startActivity(personIntent);
            }
        });

        // Every branch either sets a listener or clears it with null; because rows are recycled, a
        // branch that left the old listener in place would let a tap on this row act for an item
        // shown there earlier.
        final int type = item.getType();
        switch (type) {
            case 7:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        reportClick("follow");
                        Intent intent = new Intent(context, PersonActivity.class);
                        intent.putExtra("userid", item.getFromId());
                        context.startActivity(intent);
                    }
                });
                break;

            // These three types open the attached video only when video info is present. The click
            // label is "like" for 6 and "comment" for 1; type 5 starts the player without
            // reporting a click.
            case 1:
            case 6:
            case 5:
                if (item.getVideoInfo() != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            if(type == 6) {
                                reportClick("like");
                            }else if(type == 1){
                                reportClick("comment");
                            }
                            Intent intent = new Intent(context, OnlineVideoPlayerActivity.class);
                            intent.putExtra("video_id", item.getVideoInfo().videoId);
                            intent.putExtra("is_auto_play", false);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(null);
                }
                break;

            // A non-empty URL is opened in HtmlActivity with need_auth_redir set to true; a null
            // or empty URL leaves the row with no click action.
            case 22:
                if (!TextUtils.isEmpty(item.getUrl())) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            reportClick("url");
                            Intent intent = new Intent(context, HtmlActivity.class);
                            intent.putExtra("forward_url", item.getUrl());
                            intent.putExtra("need_auth_redir", true);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(null);
                }
                break;

            // The video id comes from the item's object id rather than its video info, so this
            // type can open the player even when getVideoInfo returns null.
            case 23:
                final String videoId = item.getObjectId();
                if (!TextUtils.isEmpty(videoId)) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            reportClick("video");
                            Intent intent = new Intent(context, OnlineVideoPlayerActivity.class);
                            intent.putExtra("video_id", videoId);
                            intent.putExtra("is_auto_play", false);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(null);
                }
                break;
            // Opens DeviceFirmWareCheckDownLoadActivity with no extras and, unlike the other
            // handled types, reports no click event.
            case 21:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Intent intent = new Intent(context, DeviceFirmWareCheckDownLoadActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                holder.itemView.setOnClickListener(null);
                break;
        }

        // Binding runs only after click routing is complete, and the view returned is the same one
        // whose tag holds this holder.
        bindViewHolder(position, holder);

        return convertView;
    }
}
