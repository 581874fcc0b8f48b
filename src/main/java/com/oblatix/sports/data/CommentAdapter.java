/*
 * Supplies the rows of a video comment list. Each row shows the comment text with emoji spans,
 * prefixed with a reply label when the comment names a reply target. It also shows the commenter's
 * name, a relative time and an avatar. addComment pushes a single comment to the front, while
 * addComments appends a page and records the overall count. Both refresh the list. Tapping a row's
 * avatar or name looks the comment up by the position stored in the view's tag and opens
 * PersonActivity for that commenter's user id.
 */
package com.oblatix.sports.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.PersonActivity;
import com.oblatix.sports.widget.CircleImageView;
import com.videogo.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = Logger.tagFor(CommentAdapter.class);
	private List<VideoComment> comments;
	private SparseArray<View> viewCache;
	private LayoutInflater inflater;
	private int total;
	private Context context;
	private Handler handler;
	private int lastPosition;
	private int type;
	private int padding;

	public CommentAdapter(Context context, int type) {
		comments = new ArrayList<VideoComment>();
		this.total = 0;
		this.handler = new Handler();
		this.lastPosition = -1;
		this.padding = 0;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.type = type;
		// Twenty dp converted to pixels; getView passes it twice to applyEmojiSpans as the emoji
		// sizing arguments.
		this.padding = Util.dipToPx(this.context, 20F);
	}

	/**
	 * The parameter total hides the field of the same name. Example: index 25, total 10,
	 * downloaded 2 gives adjusted index 5, returned if the list holds more than five comments;
	 * index 15 gives -5 and returns null.
	 */
	public VideoComment getComment(int index, int total, int downloaded) {
		int adjustedIndex = index - total * downloaded;
		if (adjustedIndex < 0)
			return null;
		else
			return adjustedIndex < 0 || adjustedIndex >= comments.size() ? null
					: comments.get(adjustedIndex);
	}

	public void clear() {
		if (comments != null)
			comments.clear();
	}

	public void addComment(VideoComment comment) {
		if (comment == null)
			return;
		if (comments == null)
			return;
		// Inserting at index 0 puts the newest comment at the top, shifting every existing
		// position by one.
		comments.add(0, comment);
		notifyDataSetChanged();
	}

	/**
	 * The list is appended at the end, after earlier pages. The count and the refresh apply even
	 * when the list is null.
	 */
	public void addComments(List<VideoComment> arraylist,
			int totalComments, int page) {
		total = totalComments;
		if (arraylist != null)
			comments.addAll(arraylist);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (comments == null)
			return 0;
		else
			return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions shifted by one, so the first row has id 1.
		return position + 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (viewCache != null && viewCache.get(position) != null)
			return viewCache.get(position);

		View view;
		VideoViewHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.vod_comment_list_item, null);
			holder = new VideoViewHolder();
			holder.commentContent = (TextView) view
					.findViewById(R.id.comment_content);
			holder.nickname = (TextView) view
					.findViewById(R.id.comment_reviewer_nickname);
			holder.time = (TextView) view.findViewById(R.id.comment_time);
			holder.avatar = (CircleImageView) view
					.findViewById(R.id.comment_reviewer_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (VideoViewHolder) view.getTag();
		}

		Logger.info(TAG,
				(new StringBuilder()).append(position).append("   ")
						.append((comments.get(position)).content).toString());
		// The reply nickname and the reply user name are checked separately; when both are present
		// the nickname is used for the prefix.
		boolean isReply = !TextUtils.isEmpty((comments.get(position)).replyNickname);
		boolean isReplySelf = !TextUtils.isEmpty((comments.get(position)).replyUserName);
		if (isReply || isReplySelf) {

			if (isReply) {
				String replyStr = context.getResources().getString(
						R.string.reply)
						+ (comments.get(position)).replyNickname
						+ ":"
						+ (comments.get(position)).content;
				holder.commentContent
						.setText(EmojiManager.getInstance(context)
								.applyEmojiSpans(replyStr, padding, padding));
			} else {
				String replyStr = context.getResources().getString(
						R.string.reply)
						+ (comments.get(position)).replyUserName
						+ ":"
						+ (comments.get(position)).content;
				holder.commentContent
						.setText(EmojiManager.getInstance(context)
								.applyEmojiSpans(replyStr, padding, padding));
			}
		} else {
			holder.commentContent
					.setText(EmojiManager.getInstance(context)
							.applyEmojiSpans((comments.get(position)).content,
									padding, padding));
		}

		// An empty nickname falls back to the user name.
		if (!TextUtils.isEmpty((comments.get(position)).nickname))
			holder.nickname.setText((comments.get(position)).nickname);
		else
			holder.nickname.setText((comments.get(position)).userName);

		// Type 2 rows must hold LiveVideoComment objects, whose extraText serves as the time. Type
		// 1 uses addTime. Any other type leaves the time view untouched.
		if (type == 2) {
			holder.time
					.setText(Util.formatTimeAgo(context,
							((LiveVideoComment) (comments.get(position)))
									.extraText));
		} else if (type == 1) {
			holder.time.setText(Util.formatTimeAgo(context,
					(comments.get(position)).addTime));
		}

		// The position tag is how onClick finds the comment, so it must be refreshed each time a
		// recycled view is rebound.
		holder.avatar.setTag(Integer.valueOf(position));
		holder.nickname.setTag(Integer.valueOf(position));
		holder.avatar.setOnClickListener(this);
		holder.nickname.setOnClickListener(this);

		ImageViewCacheMgr.loadImage(context, holder.avatar,
				(comments.get(position)).avatarUrl,
				R.drawable.default_user_image72);

		if (viewCache != null && viewCache.get(position) == null)
			viewCache.put(position, view);
		return view;
	}

	/**
	 * Both avatar and nickname carry an Integer position tag set in getView; the user id is passed
	 * as the "userid" extra.
	 */
	public void onClick(View view) {
		Integer position = (Integer) view.getTag();
		Intent intent = new Intent(context, PersonActivity.class);
		Logger.info(TAG,
				(new StringBuilder()).append("Commnet ==")
						.append((comments.get(position.intValue())).userId)
						.toString());
		intent.putExtra("userid", (comments.get(position.intValue())).userId);
		context.startActivity(intent);
	}

	/**
	 * Holds the four child views found once when a row is inflated, stored as the row's tag so
	 * recycled rows skip the lookups.
	 */
	private class VideoViewHolder {
		public CircleImageView avatar;
		public TextView commentContent;
		public TextView nickname;
		public TextView time;

		private VideoViewHolder() {
			super();
		}
	}
}
