package com.oblatix.sports.social.messages;

import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.data.messages.NoticeMessage;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends MessageBaseFragment {
    public static NoticeFragment newInstance(){
        return new NoticeFragment();
    }
    @Override
    protected List<BaseInfo> loadMessages(boolean isFirst) throws VideoGoNetSDKException {
        List<NoticeMessage> messages = null;
        if (isFirst) {
            // The first page uses position 0; more pages start from the last item's createTime.
            messages = VideoGoNetSDK.getInstance().getUnreadNoticeMessages(0, PULLREFRESH_PAGESIZE);
        } else if (adapter != null && adapter.getCount() != 0) {
            NoticeMessage lastNotice = (NoticeMessage) adapter.getItem(adapter.getCount() - 1);
            long createTime= lastNotice.getCreateTime();
            messages = VideoGoNetSDK.getInstance().getUnreadNoticeMessages(createTime, PULLREFRESH_PAGESIZE);
        }

        List<BaseInfo> list = null;
        if (messages != null) {
            // Copied because a List<NoticeMessage> cannot be returned where List<BaseInfo> is
            // expected.
            list = new ArrayList<BaseInfo>();
            list.addAll(messages);
        }
        return list;
    }

    @Override
    protected void bindEmptyView(TextView emptyView) {
        if (emptyView != null) {
            emptyView.setText(R.string.no_notice_msg);
        }
    }

    @Override
    protected void bindErrorView(TextView errorView) {
        if (errorView != null) {
            errorView.setText(R.string.no_notice_msg);
        }
    }

    @Override
    protected BaseMessageAdapter<NoticeMessage> createAdapter() {
        return new NoticeAdapter(getActivity());
    }


}
