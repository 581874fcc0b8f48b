package com.oblatix.sports.social.messages;

import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.data.messages.CommentMessage;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends MessageBaseFragment {

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    @Override
    protected List<BaseInfo> loadMessages(boolean isFirst) throws VideoGoNetSDKException {
        List<CommentMessage> messages = null;
        // The first page starts at position 0; later pages use the createTime of the last listed
        // item as the cursor.
        if (isFirst) {
            messages = VideoGoNetSDK.getInstance().getUnreadCommentMessages(0, PULLREFRESH_PAGESIZE);
        } else if (adapter != null && adapter.getCount() != 0) {
            CommentMessage commentMessage = (CommentMessage) adapter.getItem(adapter.getCount() - 1);
            long createTime = commentMessage.getCreateTime();
            messages = VideoGoNetSDK.getInstance().getUnreadCommentMessages(createTime, PULLREFRESH_PAGESIZE);
        }

        List<BaseInfo> list = null;
        if (messages != null) {
            // Copied into a List<BaseInfo> because a List<CommentMessage> cannot be returned as
            // one.
            list = new ArrayList<>();
            list.addAll(messages);
        }
        return list;
    }

    @Override
    protected void bindEmptyView(TextView emptyView) {
        emptyView.setText(R.string.no_comment_msg);
    }

    @Override
    protected void bindErrorView(TextView errorView) {
        errorView.setText(R.string.no_comment_msg);
    }

    @Override
    protected BaseMessageAdapter<CommentMessage> createAdapter() {
        return new CommentAdapter(getActivity());
    }
}
