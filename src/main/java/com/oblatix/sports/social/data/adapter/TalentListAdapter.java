/*
 * Binds talent users to rows showing an avatar, a name, a signature, an icon chosen by the sex
 * field, a follow button and up to four work covers. getView reuses a holder per row view and
 * rebinds each of these on every call, so a recycled row shows only the current user's content.
 * Follow clicks go to the FollowListener with the row position; the adapter itself does not change
 * the follow state.
 */
package com.oblatix.sports.social.data.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ImageViewFixedRatio;
import com.videogo.restful.bean.resp.TalentUserInformation;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.bean.resp.VodInfo;

import java.util.ArrayList;
import java.util.List;

public class TalentListAdapter extends BaseListAdapter<TalentUserInformation> {

    private static final String TAG = Logger.tagFor(TalentListAdapter.class);

    public static interface FollowListener {
        public boolean onFollowClick(int position);
    }

    private FollowListener followListener;

    public TalentListAdapter(Context context) {
        super(context);
    }

    private Drawable getLevelDrawable(int position) {
        // A level of 0 shows no icon. Any other sex indexes UserInformation.genderAvatars, so it must stay within
        // that array.
        if (data.get(position).sex == 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(
                UserInformation.genderAvatars[data.get(position).sex]);
        // Bounds are set because setCompoundDrawables draws a drawable only when its bounds are
        // already set.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * A status accepted by Util.isAcceptedType shows the followed text on a disabled button with
     * no icon; any other status shows the follow text, enables the button and puts the add icon on
     * its left.
     */
    private void updateFollowButton(TextView followButton, int followStatus) {
        followButton.setText(Util.isAcceptedType(followStatus) ? R.string.has_followed : R.string.follow);
        if (Util.isAcceptedType(followStatus)) {
            followButton.setEnabled(false);
            followButton.setCompoundDrawables(null, null, null, null);
        } else {
            followButton.setEnabled(true);
            Drawable drawable = context.getResources().getDrawable(R.drawable.add);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            followButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void loadWorkCovers(TalentViewHolder holder, List<VodInfo> vodList) {
        int existCoverCount = vodList.size();
        for (int i = 0; i < holder.coverViews.size(); i++) {
            // Worked example: with two videos, slots 0 and 1 load their covers and slots 2 and 3
            // get the default; a video with an empty cover URL also gets the default. Loading an
            // empty URL also replaces a cover left over from a recycled row.
            if (i <= existCoverCount - 1 && !TextUtils.isEmpty(vodList.get(i).videoCoverUrl)) {
                Logger.info(TAG, vodList.get(i).videoCoverUrl);
                ImageViewCacheMgr.loadImage(context, holder.coverViews.get(i), vodList.get(i).videoCoverUrl + "@240w_135h_80Q",
                        R.drawable.default_works_cover);
            } else {
                ImageViewCacheMgr.loadImage(context, holder.coverViews.get(i), "",
                        R.drawable.default_works_cover);
            }
        }
    }

    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TalentViewHolder holder = null;

        // The four cover views are added to the holder in layout order, matching the vodList
        // indexes used by loadWorkCovers.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.home_talent_show_item, null);

            holder = new TalentViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.image_user_img);
            holder.nickname = (TextView) convertView.findViewById(R.id.text_user_nickname);
            holder.summary = (TextView) convertView.findViewById(R.id.text_summary);
            holder.followButton = (TextView) convertView.findViewById(R.id.text_follow);
            holder.coverViews.add((ImageViewFixedRatio) convertView.findViewById(R.id.image_video_cover1));
            holder.coverViews.add((ImageViewFixedRatio) convertView.findViewById(R.id.image_video_cover2));
            holder.coverViews.add((ImageViewFixedRatio) convertView.findViewById(R.id.image_video_cover3));
            holder.coverViews.add((ImageViewFixedRatio) convertView.findViewById(R.id.image_video_cover4));
            convertView.setTag(holder);
        } else {
            holder = (TalentViewHolder) convertView.getTag();
        }

        ImageViewCacheMgr.loadImage(context, holder.avatar,
                data.get(position).avatar, R.drawable.default_user_image72);
        holder.nickname.setText(TextUtils.isEmpty(data.get(position).nickname) ? data.get(position).username : data.get(position).nickname);
        holder.summary.setText(data.get(position).sign);
        holder.nickname.setCompoundDrawables(null, null, getLevelDrawable(position), null);

        holder.followButton.setTag(position);
        // A relationship that Util.isZero accepts hides the button but keeps its space; its text
        // and enabled state are still set.
        holder.followButton.setVisibility(Util.isZero(data.get(position).relationship) ? View.INVISIBLE : View.VISIBLE);
        updateFollowButton(holder.followButton, data.get(position).relationship);
        // A new listener is set on each bind so it captures this call's position, and a recycled
        // button therefore reports the row it now shows. The listener's return value is ignored.
        holder.followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    followListener.onFollowClick(position);
                }
            }
        });

        // vodList must be non-null, since loadWorkCovers calls size() on it.
        loadWorkCovers(holder, data.get(position).vodList);
        return convertView;
    }

    /**
     * Holds one row's views so findViewById runs only when the row view is first inflated.
     */
    private class TalentViewHolder {
        public CircleImageView avatar;
        public TextView nickname;
        public TextView summary;
        public TextView followButton;
        public ArrayList<ImageViewFixedRatio> coverViews = new ArrayList<ImageViewFixedRatio>();
    }
}
