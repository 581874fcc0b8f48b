/*
 * Binds UserInformation items to rows showing an avatar and a display name, reusing a view holder
 * stored in the row view's tag.
 */
package com.oblatix.sports.social.data.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.widget.CircleImageView;
import com.videogo.restful.bean.resp.UserInformation;

public class UserListAdapter extends BaseListAdapter<UserInformation> {

    public UserListAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserViewHolder holder = null;

        // A new row view is inflated only when none is given to recycle; otherwise the holder
        // saved in its tag gives the child views without another lookup.
        if (convertView == null) {
            holder = new UserViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.user_icon_name_item, null);

            holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_img);
            holder.nickname = (TextView) convertView.findViewById(R.id.user_nickname);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        // The avatar loads from the item's URL with the default user image as placeholder; both
        // fields are set on every call so a recycled row shows the new item.
        ImageViewCacheMgr.loadImage(context, holder.avatar,
                data.get(position).avatar, R.drawable.default_user_image72);
        // Shows the nickname, or the username when it is empty.
        holder.nickname.setText(TextUtils.isEmpty(data.get(position).nickname) ? data.get(position).username : data.get(position).nickname);

        return convertView;
    }

    class UserViewHolder {
        public CircleImageView avatar;
        public TextView nickname;
    }
}
