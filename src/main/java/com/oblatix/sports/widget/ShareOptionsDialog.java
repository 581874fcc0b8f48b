/*
 * Share sheet built on BaseShareDialog, which supplies the listener field and outside-touch
 * reporting. It lists targets based on whether QQ is installed and on the share type, adds a
 * copy-link entry for non-image shares, and offers an optional extra button for delete or report,
 * chosen by actionType. A tap reports the pick to the listener and then copies the link, starts a
 * ShareSDK share, or does nothing for SinaWeibo, before dismissing. Share results come back
 * through ShareResultListener, which posts toasts via a Handler created in onCreate.
 */
package com.oblatix.sports.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.ShareActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareOptionsDialog extends BaseShareDialog 
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = Logger.tagFor(ShareOptionsDialog.class);
    
    private GridView gridView = null;
    private View cancelButton = null;
    private Button otherButton = null;
    private LayoutInflater inflater = null;
    private Handler handler = null;
    
    private String title;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String linkUrl;
    private int shareType;
    /**
     * 0 hides the extra button, 1 makes it delete and 2 makes it report; any other value also
     * hides it.
     */
    private int actionType;
    
    private ShareAdapter adapter;
    private ArrayList<ShareItem> shareItems = new ArrayList<>();

    public ShareOptionsDialog(Context context, String title, String text, 
            String imagePath, String image, String url, int shareType, 
            int otherActionType, ShareActivity.ShareListener listener) {
        super(context);
        
        this.title = title;
        this.text = text;
        this.imagePath = imagePath;
        this.imageUrl = image;
        this.linkUrl = url;
        this.shareType = shareType;
        this.actionType = otherActionType;
        this.listener = listener;
    }

    /**
     * QQ appears only when installed. QZone needs both QQ and a non-image share, and Copy_Link
     * needs a non-image share. Examples: an image share with QQ gives Wechat, WechatMoments,
     * SinaWeibo and QQ; a non-image share without QQ gives Wechat, WechatMoments, SinaWeibo and
     * Copy_Link; a non-image share with QQ gives all six.
     */
    private void initShareItems() {
        shareItems.clear();
        ShareItem item = new ShareItem(Wechat.NAME,
                R.string.weixin_friend, R.drawable.weixin);
        shareItems.add(item);
        item = new ShareItem(WechatMoments.NAME,
                R.string.weixin_circle, R.drawable.circle_friends);
        shareItems.add(item);
        item = new ShareItem(SinaWeibo.NAME,
                R.string.weibo, R.drawable.weibo);
        shareItems.add(item);
        // Checked through the application context each time onCreate rebuilds the list, so the
        // entries reflect whether QQ is installed when the dialog is created.
        if (Util.hasQqInstalled(DomorApplication.getInstance().getApplicationContext())) {
            item = new ShareItem(QQ.NAME,
                    R.string.qq, R.drawable.qq);
            shareItems.add(item);
        }
        if (shareType != Platform.SHARE_IMAGE) {
            if (Util.hasQqInstalled(DomorApplication.getInstance().getApplicationContext())) {
                item = new ShareItem(QZone.NAME,
                        R.string.qzone, R.drawable.qq_space);
                shareItems.add(item);
            }
            // Copy_Link is a local key, not a ShareSDK platform name. onItemClick checks for it
            // before asking ShareSDK for a platform.
            item = new ShareItem("Copy_Link",
                    R.string.copy_link, R.drawable.copy_link);
            shareItems.add(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super handles the back key first, and then the listener is told.
        super.onBackPressed();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses first. Cancel reports onDismissed, while the extra button calls
        // onReportSelected or onDeleteVideo depending on actionType, and other values do nothing.
        dismiss();
        if (v == cancelButton) {
            if (listener != null) {
                listener.onDismissed();
            }
        } else if (v == otherButton) {
            if (actionType == 2) { // report
                if (listener != null) {
                    listener.onReportSelected();
                }
            } else if (actionType == 1) { // delete
                if(listener != null) {
                    listener.onDeleteVideo();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By this point super has set the outside-touch flags; the content view must be set before
        // any findViewById.
        setContentView(R.layout.share);
        initShareItems();
        inflater = LayoutInflater.from(getContext());
        gridView = (GridView) findViewById(R.id.grid_share);
        cancelButton = findViewById(R.id.btn_cancel);
        otherButton = (Button)findViewById(R.id.btn_other);
        cancelButton.setOnClickListener(this);
        // The extra button is shown only for delete (1) or report (2). Its click listener is
        // attached even when the button is hidden, but a GONE view receives no clicks.
        if(actionType == 0) { // no extra action
            otherButton.setVisibility(View.GONE);
        } else if(actionType == 1) { // delete
            otherButton.setText(R.string.delete);
        } else if(actionType == 2) { // report
            otherButton.setText(R.string.report);
        } else {
            otherButton.setVisibility(View.GONE);
        }
        otherButton.setOnClickListener(this);
        adapter = new ShareAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        
        // Created on the thread running onCreate, so result toasts posted to it run on that
        // thread.
        handler = new Handler();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Context context = getContext();
        ShareItem item = shareItems.get(position);
        if (listener != null) {
            listener.onPlatformSelected(position, item.name);
        }
        
        // The pick was reported to the listener above, but no share starts for SinaWeibo.
        if (SinaWeibo.NAME.equals(item.name)) {
            // Weibo is not shared from this dialog
        } else if ("Copy_Link".equals(item.name)) {
            // Puts linkUrl on the clipboard, confirms with a toast and calls onCancel without
            // starting any share.
            ClipboardManager clipMgr =  (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipMgr.setText(linkUrl);
            ToastUtil.show(context, R.string.link_copyed);
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            Platform plat = ShareSDK.getPlatform(item.name);
            Platform.ShareParams sp = new Platform.ShareParams();
            
            // A QQ image share sends only the local image path; the title, text, image URL and
            // share type are not set on this path.
            if (QQ.NAME.equals(item.name) &&
                    shareType == Platform.SHARE_IMAGE) {
                if (imagePath != null) {
                    sp.setImagePath(imagePath);
                }
            } else {
                String minPic = null;
                String maxPic = null;
                if(imageUrl != null){
                    // A fixed suffix is appended to the image URL before use; a null imageUrl
                    // leaves the image URL unset.
                    minPic = imageUrl+"@240w_135h_80Q";
                    maxPic = imageUrl+"@640w_360h_80Q";
                }
                // With a link, both the title link and the URL use it. Without one, the title link
                // falls back to a fixed address and setUrl is not called.
                if (!TextUtils.isEmpty(title)) {
                    sp.setTitle(title);
                    if (linkUrl != null) {
                        sp.setTitleUrl(linkUrl); // 标题的超链接
                        sp.setUrl(linkUrl);
                    } else {
                        sp.setTitleUrl("http://download.ys7.com/ezvizsportsapp"); // 标题的超链接
                    }
                }
                if(!TextUtils.isEmpty(text)) {
                    sp.setText(text);
                }
                if (imagePath != null) {
                    sp.setImagePath(imagePath);
                }
                if(minPic != null) {
                    sp.setImageUrl(minPic);
                }
                sp.setShareType(shareType);
            }
            // The result listener is attached to the same platform object after share is called.
            plat.share(sp);
            // 设置分享事件回调
            plat.setPlatformActionListener(
                    new ShareResultListener(context, handler));
            // onCancel is sent once the share has been started, not when it finishes.
            if (listener != null) {
                listener.onCancel();
            }
        }
            
        // Every tap ends in a dismiss, whichever branch ran.
        dismiss();
    }

    private class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position and ids are position + 1; onItemClick reads shareItems
            // by position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated only when no recycled view is offered, and its ViewHolder tag
            // lets reused cells skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.image_share_item);
                holder.label = (TextView) convertView
                        .findViewById(R.id.text_share_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareItem item = shareItems.get(position);
            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.textRes);

            return convertView;
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView label;
    }

    private class ShareItem {
        public String name;
        public int textRes;
        public int iconRes;

        public ShareItem(String name, int textRes, int iconRes) {
            super();
            this.name = name;
            this.textRes = textRes;
            this.iconRes = iconRes;
        }
    }
    
    /**
     * Posts every toast through the given handler, so toasts run on the handler's thread whichever
     * thread delivers the callback.
     */
    public static class ShareResultListener implements 
            PlatformActionListener {
        private Context context;
        private Handler handler;
        
        public ShareResultListener(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }
        
        @Override
        public void onCancel(Platform platform, int action) {
            // 取消
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(context, R.string.share_canceled);                    
                }
            });
            
            // The log call runs right away, before the posted toast.
            Logger.info(LOG_TAG, "onCancel");
        }

        @Override
        public void onComplete(Platform platform, int action,
                HashMap<String, Object> res) {
            // 成功
            Logger.info(LOG_TAG, "onComplete");
            
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(context, R.string.share_completed);    
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, final Throwable errThrowable) {
            // 失败
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Errors are classed by the exception's simple class name. The three Wechat
                    // cases share one unavailable message, a missing QQ client has its own, and
                    // anything else shows a generic failure.
                    String error = errThrowable.getClass().getSimpleName();
                    if ("WechatClientNotExistException".equals(error) 
                            || "WechatTimelineNotSupportedException".equals(error) 
                            || "WechatFavoriteNotSupportedException".equals(error)) {
                        ToastUtil.show(context, R.string.wechat_client_inavailable);
                    } else if("QQClientNotExistException".equals(error)) {
                        ToastUtil.show(context, R.string.qq_client_inavailable);
                    } else {
                        ToastUtil.show(context, R.string.share_failed);
                    }
                }
            });
            
            Logger.info(LOG_TAG, "onError");
        }
    }

}
