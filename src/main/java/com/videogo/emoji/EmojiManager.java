/*
 * Turns emoji codes written in text, such as "[em_3]", into images or plain names. The constructor
 * loads the sprite bitmaps and the parsed descriptions from EmojiUtils and pairs them by list
 * index into emojiMap, keyed by each description's code. Every code lookup (getBitmapByCode,
 * convert, applyEmojiSpansInRange) goes through that map. One shared instance comes from
 * getInstance. release recycles the bitmaps and drops that instance, so the next getInstance call
 * loads everything again. EmojiSpan draws a bitmap at a size chosen by the caller and falls back
 * to the bitmap's own size for a zero dimension.
 */
package com.videogo.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.oblatix.sports.common.Logger;
import com.videogo.util.BitmapLruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理类
 */
public class EmojiManager {
    /**
     * 实例
     */
    private static EmojiManager instance;
    /**
     * 日志TAG
     */
    private static final String TAG = Logger.tagFor(EmojiManager.class);
    /**
     * Kept so that EmojiSpan can be built with it when spans are applied.
     */
    private Context context;
    private AssetManager assets;
    /**
     * 表情位图列表
     */
    private List<Bitmap> bitmaps = null;
    /**
     * 表情描述列表
     */
    private List<EmojiMapBitmapDes> emojiDescs = null;
    /**
     * 标签和描述对象的Map
     */
    private HashMap<String, EmojiMapBitmapDes> emojiMap = null;
    /**
     * 位图cache
     */
    private static final LruCache<String, Bitmap> bitmapCache = new BitmapLruCache(1024 * 1024 * 4);

    /**
     * 构造函数
     */
    public EmojiManager(Context context) {
        this.context = context;
        assets = this.context.getAssets();
        // 加载所有表情位图
        if (bitmaps == null || bitmaps.size() <= 0) {
            bitmaps = EmojiUtils.loadEmojiSprites();
        }

        // 加载所有表情描述
        if (emojiDescs == null || bitmaps.size() <= 0) {
            emojiDescs = EmojiUtils.parseEmojis(context);
        }

        // Pairing relies on both lists being in the same order. When the counts differ, emojiMap
        // stays null: getEmojiCount returns 0 and every code lookup returns null, while
        // getEmojiRange still serves descriptions.
        if (emojiDescs != null && bitmaps != null) {
            if (bitmaps.size() == emojiDescs.size()) {
                emojiMap = new HashMap<String, EmojiMapBitmapDes>();
                for (int i = 0; i < emojiDescs.size(); i++) {
                    // The i-th sprite is taken to belong to the i-th description. If two
                    // descriptions share a code, only the later one stays in the map.
                    emojiDescs.get(i).setBitmap(bitmaps.get(i));
                    emojiMap.put(emojiDescs.get(i).getCode(), emojiDescs.get(i));
                }
            }
        }
    }

    /**
     * 获取单实例
     */
    public static EmojiManager getInstance(Context context) {
        // Only the context of the first call is kept. Later arguments are ignored until release()
        // clears the instance.
        if (instance == null) {
            instance = new EmojiManager(context);
        }

        return instance;
    }

    /**
     * 获取表情总数
     */
    public int getEmojiCount() {
        // Counts distinct codes in the map, so codes repeated in the description list are counted
        // once.
        if (emojiMap != null) {
            return emojiMap.size();
        }

        return 0;
    }

    /**
     * 获取指定描述的表情位图
     *
     * @param mapBitmapDes 位图描述
     * @return 位图
     */
    public Bitmap getBitmap(EmojiMapBitmapDes mapBitmapDes) {
        if (mapBitmapDes == null) {
            return null;
        }

        if (TextUtils.isEmpty(mapBitmapDes.getCode())) {
            return null;
        }

        return getBitmapByCode(mapBitmapDes.getCode());
    }

    /**
     * 根据编号获取表情位图
     *
     * @param code 编号
     */
    public Bitmap getBitmapByCode(String code) {
        Logger.info(TAG, "getBitmap===" + code);
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        // The key is the full bracketed text, for example "[em_5]", not just the number.
        EmojiMapBitmapDes mapBitmapDes = emojiMap == null ? null : emojiMap.get(code);
        return mapBitmapDes == null ? null : mapBitmapDes.getBitmap();
    }

    /**
     * Plain text for places that can't show images (notifications): each known emoji code such as
     * "[em_12]" becomes its English name, which parseEmojis keeps in brackets; unknown codes stay
     * as they are.
     */
    public String convert(String text) {
        // Null text passes through. Without a map every code is unknown, so the text comes back
        // unchanged.
        if (text == null || emojiMap == null) {
            return text;
        }
        // Group 1 (the digits) is not used. The whole match is the map key.
        Matcher m = Pattern.compile("\\[em\\_(\\d+)\\]").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            EmojiMapBitmapDes des = emojiMap.get(m.group());
            String name = des == null || des.getEnglishName() == null ? m.group() : des.getEnglishName();
            // quoteReplacement stops a "$" or "\" in a name from being read as a group reference.
            // With no description for "[em_99]", "ok [em_99]" is rebuilt as "ok [em_99]".
            m.appendReplacement(sb, Matcher.quoteReplacement(name));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 应用表情图标覆盖sequence里编号的位置
     */
    public CharSequence applyEmojiSpans(CharSequence sequence, int width,
                                        int height) {
        // Covers the whole text, so sequence must be non-null.
        return applyEmojiSpansInRange(sequence, 0, sequence.length(), width,
                height);
    }

    /**
     * 应用表情图标覆盖sequence里编号的位置
     */
    public CharSequence applyEmojiSpansInRange(CharSequence sequence,
                                               int start, int len, int width, int height) {
        SpannableStringBuilder ssb;
        // An existing SpannableStringBuilder gets the spans in place, which changes the caller's
        // object. Any other CharSequence is copied first, and only the copy gets the spans.
        if (sequence instanceof SpannableStringBuilder) {
            ssb = (SpannableStringBuilder) sequence;

        } else {
            ssb = new SpannableStringBuilder(sequence);
        }

        String regex = "\\[em\\_(\\d+)\\]";
        Pattern p = Pattern.compile(regex);
        // Matching runs on the slice from start to start+len. That slice must lie inside sequence,
        // or subSequence throws IndexOutOfBoundsException.
        Matcher m = p.matcher(sequence.subSequence(start, start + len));
        while (m.find()) {
            String key = m.group();
            Bitmap bitmap = getBitmapByCode(key);
            // Codes that have no bitmap stay as plain text.
            if (bitmap != null) {
                ImageSpan textSpan = new EmojiSpan(context, bitmap,
                        width, height);
                // Match positions are relative to the slice, so start is added back: with start 5
                // and a match at 2..8, the span covers 7..13. EXCLUSIVE_EXCLUSIVE keeps text typed
                // at either edge out of the image.
                ssb.setSpan(textSpan, m.start() + start,
                        m.end() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return ssb;
    }

    /**
     * 获取一定数量的表情
     *
     * @param startPos 起始位置
     * @param count    数量
     */
    public List<EmojiMapBitmapDes> getEmojiRange(int startPos, int count) {
        // Indices at or past the end of the description list are skipped, so a page can come back
        // short. With 30 descriptions, startPos 24 and count 12 return the six at 24 to 29.
        List<EmojiMapBitmapDes> subList = new ArrayList<EmojiMapBitmapDes>(
                count);
        for (int i = startPos; i < startPos + count; i++) {
            if (i < emojiDescs.size()) {
                subList.add(emojiDescs.get(i));
            }
        }

        return subList;
    }

    /**
     * 自定义Span
     */
    private class EmojiSpan extends ImageSpan {
        /**
         * 宽
         */
        private int width;
        /**
         * 高
         */
        private int height;

        /**
         * 构造函数
         */
        public EmojiSpan(Context context, Bitmap bitmap, int width,
                         int height) {
            super(context, bitmap);
            setSize(width, height);
        }

        /**
         * 设置宽、高
         */
        public void setSize(int w, int h) {
            width = w;
            height = h;
        }

        /**
         * ImageSpan asks for this drawable when it measures and draws, and the bounds set here
         * decide the drawn size. A zero width or height is replaced by the drawable's own size and
         * stored in the field, so later calls reuse it.
         */
        @Override
        public Drawable getDrawable() {
            Drawable drawable = super.getDrawable();
            if (drawable == null) {
                return null;
            }

            if (width == 0)
            {
                width = drawable.getIntrinsicWidth();
            }

            if (height == 0)
            {
                height = drawable.getIntrinsicHeight();
            }

            drawable
                    .setBounds(0, 0, width, height);

            return drawable;
        }
    }

    /**
     * 表情资源释放
     */
    public void release() {
        // Returns early when no descriptions were paired with bitmaps.
        if (null == emojiMap) {
            return;
        }

        for (Map.Entry<String, EmojiMapBitmapDes> entry : emojiMap.entrySet()) {
            if (entry.getValue() instanceof EmojiMapBitmapDes) {
                entry.getValue().getBitmap().recycle();
            }
        }

        if (emojiMap != null) {
            emojiMap.clear();
        }

        // Once recycled, these bitmaps can no longer be drawn, and spans built earlier still refer
        // to them.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                bitmaps.get(i).recycle();
            }

            bitmaps.clear();
            bitmaps = null;
        }

        if (emojiDescs != null) {
            emojiDescs.clear();
            emojiDescs = null;
        }

        // Clearing the instance makes the next getInstance build a new manager and reload all
        // sprites and descriptions.
        instance = null;
    }
}
