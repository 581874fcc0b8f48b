package com.oblatix.sports.social.messages;

import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.data.messages.FavourMessage;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;

import java.util.ArrayList;
import java.util.List;

public class FavourFragment extends MessageBaseFragment {
    public static FavourFragment newInstance() {
        return new FavourFragment();
    }

    @Override
    protected List<BaseInfo> loadMessages(boolean isFirst) throws VideoGoNetSDKException {
        List<FavourMessage> messages = null;
        // The first page starts at 0; later pages continue from the last item's createTime.
        if (isFirst) {
            messages = VideoGoNetSDK.getInstance().getUnreadFavourMessages(0, PULLREFRESH_PAGESIZE);
        } else if (adapter != null && adapter.getCount() != 0) {
            FavourMessage favourMessage = (FavourMessage) adapter.getItem(adapter.getCount() - 1);
            long createTime = favourMessage.getCreateTime();
            messages = VideoGoNetSDK.getInstance().getUnreadFavourMessages(createTime, PULLREFRESH_PAGESIZE);
        }

        List<BaseInfo> list = null;
        if (messages != null) {
            // A List<FavourMessage> is not a List<BaseInfo>, so the items are copied.
            list = new ArrayList<BaseInfo>();
            list.addAll(messages);
        }
        return list;
    }

    @Override
    protected void bindEmptyView(TextView emptyView) {
        // findViewById may return null, so the text is set only when the view exists.
        if(emptyView !=null) {
            emptyView.setText(R.string.no_favour_msg);
        }
    }

    @Override
    protected void bindErrorView(TextView errorView) {
        if(errorView !=null) {
            errorView.setText(R.string.no_favour_msg);
        }
    }

    @Override
    protected BaseMessageAdapter<FavourMessage> createAdapter() {
        return new FavourAdapter(getActivity());
    }
}
