package com.oblatix.sports.online;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.widget.CircleImageView;
import com.videogo.restful.bean.resp.UserInformation;

import java.util.ArrayList;

/**
 * Shows at most seven slots: six avatar slots plus a trailing slot at index 6. With no list set it
 * shows nothing. With six or fewer users it still shows six slots, and the unfilled ones get a
 * placeholder.
 */
public class LikedUserAdapter extends RecyclerView.Adapter {
    private ArrayList<UserInformation> likedUsers;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public LikedUserAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<UserInformation> getLikedUsers() {
        return likedUsers;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public class LikedUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatarView;

        public LikedUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.image_liked_user_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public LikedUserViewHolder inflateItemHolder(ViewGroup parent, int position) {
        View holder = LayoutInflater.from(context).inflate(R.layout.online_video_info_list_liked_item, parent, false);
        return new LikedUserViewHolder(holder);
    }

    /**
     * Slot 6 always shows the more button, whatever the list holds. Slots past the end of the list
     * get the placeholder background. Needs likedUsers to be non-null, which holds because
     * getItemCount returns 0 while it is null.
     */
    public void bindAvatar(LikedUserViewHolder itemHolder, int position) {
        if (position == 6) {
            itemHolder.avatarView.setImageResource(R.drawable.btn_more);
        } else {
            if (position < likedUsers.size()) {
                // A null or empty avatar is never passed through; both are loaded as an empty URL
                // with the default image.
                if (TextUtils.isEmpty(likedUsers.get(position).avatar)) {
                    ImageViewCacheMgr.loadImage(context, itemHolder.avatarView, "", R.drawable.default_user_image72);
                    return;
                }
                ImageViewCacheMgr.loadImage(context, itemHolder.avatarView, likedUsers.get(position).avatar, R.drawable.default_user_image72);
            } else {
                itemHolder.avatarView.setImageResource(R.drawable.list_like_bg_normal);
            }
        }
    }

    /**
     * Inserts at the front and does nothing until setUsers has supplied a list. If the insert
     * makes the list exactly seven long, the slot count grows from six to seven, so slot 6 is
     * rebound to the more button. Otherwise the count stays the same, so removing slot 5 balances
     * the insert at 0.
     */
    public void addUser(UserInformation user) {
        if (likedUsers != null) {
            likedUsers.add(0, user);
            if (likedUsers.size() == 7) {
                notifyItemInserted(0);
                notifyItemChanged(6);
            } else {
                notifyItemRemoved(5);
                notifyItemInserted(0);
            }

        }
    }

    /**
     * Keeps the caller's list itself; addUser and getLikedUsers work on that same list.
     */
    public void setUsers(ArrayList<UserInformation> users) {
        likedUsers = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // null gives 0 slots, 0 to 6 users give 6, and 7 or more give 7. For example, 3 users give
        // 6 slots: 3 avatars and 3 placeholders.
        int count = 0;
        if (likedUsers != null) {
            int likedCount = likedUsers.size();
            if (likedCount > 6) {
                if (likedCount > 6) {
                    count = 7;
                } else {
                    count = likedCount;
                }
            } else {
                count = 6;
            }
        }
        Logger.info("haha", "getItemCount count = " + count);
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LikedUserViewHolder itemHolder = (LikedUserViewHolder) holder;
        bindAvatar(itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is handed over as the position argument, which inflateItemHolder does not
        // use; there is a single item layout.
        return inflateItemHolder(parent, viewType);
    }
}
