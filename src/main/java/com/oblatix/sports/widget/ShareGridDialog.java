/*
 * Share picker that shows a grid of share targets and passes the chosen one to ShareSDK, along
 * with the title, text, link and image given at construction. onCreate builds the target list and
 * the adapter renders it. A tap reports the position and platform name to the ShareActivity
 * listener, builds share parameters, starts the share and dismisses. Platform results are posted
 * through a Handler created in onCreate, so their toasts run on that thread. Back, the finish
 * button and outside touches each report onDismissed.
 */
package com.oblatix.sports.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.oblatix.sports.app.ShareActivity;
import com.oblatix.sports.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareGridDialog extends Dialog 
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = Logger.tagFor(ShareGridDialog.class);
    
    private GridView gridView = null;
    private View finishButton = null;
    private LayoutInflater inflater = null;
    private Handler handler = null;
    
    /**
     * May be null, and every call on it is guarded.
     */
    private ShareActivity.ShareListener listener = null;
    
    private String title;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String linkUrl;
    /**
     * A Platform share type. SHARE_IMAGE drops the QQ and QZone entries, and the value is also
     * passed on to the share parameters.
     */
    private int shareType;
    
    private ShareAdapter adapter;
    /**
     * Rebuilt in onCreate. Grid positions index straight into this list, so its order is the order
     * shown on screen.
     */
    private ArrayList<ShareItem> shareItems = new ArrayList<>();

    public ShareGridDialog(Context context,    String title, String text, 
            String imagePath, String image, String url,
            int shareType, ShareActivity.ShareListener listener) {
        super(context, R.style.CommonDialog);
        
        this.title = title;
        this.text = text;
        this.imagePath = imagePath;
        this.imageUrl = image;
        this.linkUrl = url;
        this.shareType = shareType;
        this.listener = listener;
    }

    /**
     * The order is fixed: Wechat, WechatMoments and SinaWeibo, then QQ and QZone unless an image
     * is being shared. Example: SHARE_IMAGE gives three cells at positions 0–2, and any other type
     * gives five.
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
        if (shareType != Platform.SHARE_IMAGE) {
            item = new ShareItem(QQ.NAME,
                    R.string.qq, R.drawable.qq);
            shareItems.add(item);
            item = new ShareItem(QZone.NAME,
                    R.string.qzone, R.drawable.qq_space);
            shareItems.add(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses the dialog, but only the finish button also notifies the listener.
        dismiss();
        if (v == finishButton) {
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same flag pair as BaseShareDialog, which this class does not extend. Outside touches
        // pass to the windows behind and arrive in onTouchEvent as ACTION_OUTSIDE.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The content view is set first so that findViewById can find the grid and the finish
        // button.
        setContentView(R.layout.share_2);
        initShareItems();
        inflater = LayoutInflater.from(getContext());
        gridView = (GridView) findViewById(R.id.grid_share);
        adapter = new ShareAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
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
            // The listener hears of every pick, SinaWeibo included, before any share starts.
            listener.onPlatformSelected(position, item.name);
        }
        // For SinaWeibo the pick has already been reported above; this branch then falls straight
        // through to the dismiss at the end.
        if (SinaWeibo.NAME.equals(item.name)) {
            // Weibo is not shared from this dialog
        } else {
            Platform plat = ShareSDK.getPlatform(item.name);
            Platform.ShareParams sp = new Platform.ShareParams();
            
            String minPic = null;
            String maxPic = null;
            // A fixed suffix is appended to the image URL before use; a null imageUrl leaves the
            // image URL unset.
            if(imageUrl != null){
                minPic = imageUrl+"@240w_135h_80Q";
                maxPic = imageUrl+"@640w_360h_80Q";
            }
            // The title, title link and URL are set only when the title is non-empty. With no
            // link, the title link falls back to a fixed address, while setUrl still receives the
            // null link.
            if (!TextUtils.isEmpty(title)) {
                sp.setTitle(title);
                if (linkUrl != null) {
                    sp.setTitleUrl(linkUrl); // 标题的超链接
                } else {
                    sp.setTitleUrl("http://download.ys7.com/ezvizsportsapp"); // 标题的超链接
                }
                sp.setUrl(linkUrl);
            }
            if(!TextUtils.isEmpty(text)) {
                sp.setText(text);
            }
            // The local image path and the remote image URL can both be set; each is added only
            // when present.
            if (imagePath != null) {
                sp.setImagePath(imagePath);
            }
            if(minPic != null) {
                sp.setImageUrl(minPic);
            }
            sp.setShareType(shareType);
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches are consumed and reported, but the dialog is not dismissed here.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (listener != null) {
                listener.onDismissed();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Renders shareItems into grid cells, reusing recycled views.
     */
    private class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself and ids are position + 1. onItemClick ignores
            // both and reads shareItems by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated only when no recycled view is offered. Its ViewHolder is stored
            // as the tag so that reused cells skip findViewById.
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
     * Holds the context and handler and posts every toast through the handler, so toasts run on
     * the handler's thread whichever thread delivers the callback.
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
                    // Errors are classed by the exception's simple class name. A missing Wechat
                    // client and the two unsupported Wechat cases show the same unavailable
                    // message, a missing QQ client shows its own, and anything else shows a
                    // generic failure.
                    String error = errThrowable.getClass().getSimpleName();
                    if ("WechatClientNotExistException".equals(error)) {
                        ToastUtil.show(context, R.string.wechat_client_inavailable);
                    } else if ("WechatTimelineNotSupportedException".equals(error) 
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
