/*
 * Shows an image passed in through the Intent above a grid of share targets, and posts that image
 * to the chosen target through ShareSDK. onCreate reads the image path, builds the target list,
 * wires the grid and top bar, and shows either bitmap bytes from the Intent or a thumbnail decoded
 * from the path on a pool thread. Tapping Sina Weibo opens a CommentInputDialog whose text returns
 * through onShare; other targets are shared at once from onItemClick. Either way a
 * ShareActionListener turns the outcome into a toast on shareHandler and closes the screen after a
 * completed share.
 */
package com.oblatix.sports.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.oblatix.gallery.util.ShareImgeEditUtils;
import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WeakActivityHandler;
import com.oblatix.sports.stat.HiKActionEvent;
import com.oblatix.sports.widget.CommentInputDialog;
import com.oblatix.sports.widget.ImageViewFixedRatio;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own grid click listener, dialog ShareListener and top bar listener; of the
 * ShareListener callbacks, only onShare has a body.
 */
public class ShareImageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ShareActivity.ShareListener, Topbar.TopbarListener
{
    @Override
    public void onDeleteVideo()
    {

    }

    @Override
    public void onPlatformSelected(int which, String platformName)
    {

    }

    /**
     * Receives the text typed into the Weibo dialog; a platform name other than Sina Weibo leaves
     * this method doing nothing. The SDK is initialised again here before the platform is looked
     * up.
     */
    @Override
    public void onShare(String platformName, String desc)
    {
        ShareSDK.initSDK(this);
        Platform p = ShareSDK.getPlatform(platformName);
        Platform.ShareParams params = new Platform.ShareParams();


        if (SinaWeibo.NAME.equals(platformName))
        {
            if (!TextUtils.isEmpty(desc))
            {
                // The text is the weibo_topic string followed by the user's words; for example, a
                // desc of "abc" becomes that topic string with "abc" appended. An empty desc
                // leaves the text unset.
                params.setText(getString(R.string.weibo_topic) + desc);
            }
            if (imagePath != null)
            {
                params.setImagePath(imagePath);
            }
            params.setShareType(shareType);
            p.share(params);

            p.setPlatformActionListener(new ShareActionListener(this, shareHandler));
        }
    }

    @Override
    public void onReportSelected()
    {

    }

    @Override
    public void onReport(int reportType, String desc)
    {

    }

    @Override
    public void onCancel()
    {

    }

    @Override
    public void onDismissed()
    {

    }

    /**
     * Moves ShareSDK's result callbacks onto the given handler, so toasts and finish() run on that
     * handler's thread whatever thread the SDK reports on. Being an inner class, it reaches
     * finish() of the enclosing activity.
     */
    public class ShareActionListener implements PlatformActionListener
    {
        private Context context;
        private Handler handler;

        /**
         * The context is used only to show toasts and is held for as long as the platform keeps
         * this listener.
         */
        public ShareActionListener(Context context, Handler handler)
        {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void onCancel(Platform p, int action)
        {
            handler.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.show(context, R.string.share_canceled);
                    }
                });
            Logger.info(TAG, "onCancel");
        }

        @Override
        public void onComplete(Platform p, int action, HashMap<String, Object> res)
        {

            Logger.info(TAG, "onComplete");
            handler.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.show(context, R.string.share_completed);
                        // Only a completed share closes the screen; cancel and error leave the
                        // user on the grid so another target can be tried.
                        finish();
                    }
                });
        }

        @Override
        public void onError(Platform p, int action, final Throwable t)
        {
            handler.post(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Failure kinds are told apart by the exception's simple class name rather
                        // than by type; a class name not listed here falls back to the generic
                        // share_failed message.
                        String className = t.getClass().getSimpleName();
                        int idRes = R.string.share_failed;
                        if ("WechatClientNotExistException".equals(className)
                            || "WechatTimelineNotSupportedException".equals(className)
                            || "WechatFavoriteNotSupportedException".equals(className))
                        {
                            // Any of the three WeChat exception names maps to the
                            // client-unavailable message.
                            idRes = R.string.wechat_client_inavailable;
                        }
                        else if ("QQClientNotExistException".equals(className))
                        {
                            idRes = R.string.qq_client_inavailable;
                        }
                        ToastUtil.show(context, idRes);
                    }
                });

            Logger.info(TAG, "onError");
        }
    }

    private static final String TAG = "ShareImageActivity";
    private GridView shareGrid = null;


    private ImageViewFixedRatio coverImage;
    /**
     * Path from the Intent's "image_path" extra; used both to decode the thumbnail and as the
     * image sent to every platform.
     */
    private String imagePath;

    private LayoutInflater layoutInflater = null;
    /**
     * Not reassigned anywhere in this class, so it stays SHARE_IMAGE; buildShareItems and
     * onItemClick branch on it.
     */
    private int shareType = Platform.SHARE_IMAGE;
    private ShareGridAdapter adapter;
    /**
     * Created in onCreate and handed to every ShareActionListener for posting results to the UI.
     */
    private WeakActivityHandler shareHandler = null;
    /**
     * List order defines grid positions: onItemClick and getView both index this list by the grid
     * position.
     */
    private ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
    private Dialog shareDialog = null;
    private Topbar topbar;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id)
    {
        ShareItem item = shareItems.get(postion);
        // Each tap is tracked with the platform name before the share itself branches.
        HiKActionEvent.trackSharePlatform(this, item.name);
        // Weibo needs user text first, so sharing is deferred until the dialog calls back into
        // onShare.
        if (SinaWeibo.NAME.equals(item.name))
        {
            String defaultText = getString(R.string.share_desc);
            shareDialog = new CommentInputDialog(item.name, this, this, defaultText);
            shareDialog.show();
        }
        else
        {
            Platform p = ShareSDK.getPlatform(item.name);
            // An image share to QQ carries only the image path. Every other case gets title, title
            // URL, text, image and share type.
            Platform.ShareParams params = new Platform.ShareParams();

            //Area: image
            if (QQ.NAME.equals(item.name) && shareType == Platform.SHARE_IMAGE)
            {
                if (imagePath != null)
                {
                    params.setImagePath(imagePath);
                }
            }
            else
            {
                //Area: title
                String defaultTitle = getString(R.string.share_title);
                String defaultText = getString(R.string.share_desc);
                // Title and title URL are set together, and only when the share_title string is
                // non-empty.
                if (!TextUtils.isEmpty(defaultTitle))
                {
                    params.setTitle(defaultTitle);
                    params.setTitleUrl("http://download.example/sportsapp");
                }

                //Area: desc
                if (!TextUtils.isEmpty(defaultText))
                {
                    params.setText(defaultText);
                }

                //Area以图形式分享
                if (imagePath != null)
                {
                    params.setImagePath(imagePath);
                }

                params.setShareType(shareType);
            }


            // A fresh listener per share posts its toasts through shareHandler.
            p.setPlatformActionListener(new ShareActionListener(this, shareHandler));
            p.share(params);
        }
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        imagePath = getIntent().getStringExtra("image_path");
        // finish() only schedules closing, so the rest of onCreate still runs for an empty path.
        if (TextUtils.isEmpty(imagePath))
        {
            finish();
        }
        ShareSDK.initSDK(this);

        layoutInflater = LayoutInflater.from(this);
        buildShareItems();
        shareGrid = (GridView) findViewById(R.id.grid_share);

        coverImage = (ImageViewFixedRatio) findViewById(R.id.share_image_cover);

        topbar=(Topbar)findViewById(R.id.topbar);
        topbar.setLeftText(R.string.cancel);
        topbar.setTitle(R.string.share_to);
        topbar.setOnTopbarClickListener(this);

        adapter = new ShareGridAdapter();
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(this);
        shareHandler = new WeakActivityHandler(this);

        // Bitmap bytes in the Intent take priority; the early return skips decoding the file only
        // when those bytes decode to a bitmap.
        byte[] bitmapByte = getIntent().getByteArrayExtra("image_bitmap");
        if(bitmapByte != null && bitmapByte.length > 0)
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
            if(bitmap != null)
            {
                Logger.info(TAG, "BITMAP_THUMBNAIL != null");
                coverImage.setImageBitmap(bitmap);
                return;
            }
        }

        Logger.info(TAG, "BITMAP_THUMBNAIL == null");
        loadThumbnail();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ShareImgeEditUtils.clear();
        ShareSDK.stopSDK(this);
    }

    @Override
    public void onLeftClick()
    {
        finish();
    }

    @Override
    public void onRightClick()
    {

    }

    /**
     * Holds the platform name as ShareSDK knows it, plus the string and drawable resources shown
     * in its grid cell.
     */
    private class ShareItem
    {
        public String name;
        public int titleRes;
        public int iconRes;

        public ShareItem(String name, int titleRes, int iconRes)
        {
            this.name = name;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Caches the two child views on each recycled cell so getView avoids repeated findViewById
     * calls.
     */
    private class ShareItemHolder
    {
        ImageView icon;
        TextView label;
    }

    private class ShareGridAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position rather than the ShareItem; onItemClick reads shareItems
            // directly instead of using this.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are one-based, so position 0 gets id 1.
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ShareItemHolder holder;
            // A null convertView means a new cell is inflated and tagged with its holder;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.share_item, null);
                holder = new ShareItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image_share_item);
                holder.label = (TextView) convertView.findViewById(R.id.text_share_item);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ShareItemHolder) convertView.getTag();
            }
            ShareItem item = shareItems.get(position);
            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.titleRes);
            return convertView;
        }
    }

    /**
     * Always lists WeChat friends, WeChat Moments and Weibo in that order, then appends QQ only
     * when Util.hasQqInstalled reports true. Clearing first keeps repeated calls from duplicating
     * entries.
     */
    private void buildShareItems()
    {
        shareItems.clear();

        ShareItem wechatItem = new ShareItem(Wechat.NAME, R.string.weixin_friend, R.drawable.weixin);
        shareItems.add(wechatItem);

        ShareItem circleItem = new ShareItem(WechatMoments.NAME, R.string.weixin_circle, R.drawable.circle_friends);
        shareItems.add(circleItem);

        ShareItem weiboItem = new ShareItem(SinaWeibo.NAME, R.string.weibo, R.drawable.weibo);
        shareItems.add(weiboItem);

        if (Util.hasQqInstalled(DomorApplication.getInstance().getApplicationContext()))
        {
            ShareItem qqItem = new ShareItem(QQ.NAME, R.string.qq, R.drawable.qq);
            shareItems.add(qqItem);
        }

        // QZone is offered only when not sharing a plain image
        if (shareType != Platform.SHARE_IMAGE&& Util.hasQqInstalled(DomorApplication.getInstance().getApplicationContext()))
        {
            // With shareType fixed at SHARE_IMAGE this branch is not taken, so the grid holds 4
            // cells when QQ is installed and 3 otherwise.
            ShareItem qzoneItem = new ShareItem(QZone.NAME, R.string.qzone, R.drawable.qq_space);
            shareItems.add(qzoneItem);
        }
    }


    /**
     * Decodes on AsyncTask's thread pool instead of the default serial executor, then sets the
     * bitmap on the main thread in onPostExecute.
     */
    private void loadThumbnail()
    {
        new AsyncTask<Void, Void, Bitmap>()
        {


            @Override
            protected void onPreExecute()
            {

            }

            @Override
            protected Bitmap doInBackground(Void... voids)
            {
                return decodeThumbnail(voids);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                showThumbnail(bitmap);
            }

            protected Bitmap decodeThumbnail(Void... voids)
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDither = false;
                // A null config lets the decoder choose the pixel format.
                opts.inPreferredConfig = null;
                // Sample size 4 keeps one pixel in four along each axis; for example, a 4000x3000
                // file decodes to about 1000x750, one sixteenth of the pixels.
                opts.inSampleSize = 4;
                Bitmap cover = BitmapFactory.decodeFile(imagePath, opts);
                if(cover != null)
                {
                    Logger.info(TAG, cover.getWidth() + "     " + cover.getHeight());
                }
                return cover;
            }

            protected void showThumbnail(Bitmap cover)
            {
                // A failed decode returns null and leaves the cover view unchanged.
                if (cover != null)
                {
                    coverImage.setImageBitmap(cover);
                }
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
