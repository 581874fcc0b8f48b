/*
 * Shows a paged grid of emoji pictures and writes the chosen emoji codes into a bound EditText.
 * refreshPages builds one grid per page, where each page has columns*rows cells and the last cell
 * is a delete button, and a row of dots follows the selected ViewPager page. The EditText is
 * either set directly or found on first use from the root view, using the id given in XML. A
 * shared TextWatcher on that field asks the emoji manager to turn codes into image spans after
 * every change, and removes any leftover text of image spans that an edit cut into. A tap either
 * inserts a code at the selection, within a length limit read from the field's LengthFilter, or
 * deletes from the end of the text.
 */
package com.videogo.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.widget.UnscrollableGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmojiListLayout
        extends FrameLayout {
   
    private static final String TAG = Logger.tagFor(EmojiListLayout.class);
    
    private ViewPager viewPager;
    private LinearLayout pageDots;
    private EditText editText;
    /**
     * Resource id read from the first EmojiListLayout attribute; 0 means none was given, so
     * getEditText never searches for a field.
     */
    private int editTextId;
    /**
     * One watcher instance is kept so setEditText can detach it from the previous field before
     * attaching it to the new one.
     */
    private EmojiTextWatcher textWatcher;
    /**
     * -1 means no limit; otherwise it holds the max taken from the bound field's LengthFilter in
     * setEditText.
     */
    private int maxLength = -1;
    
    private PageAdapter pageAdapter;
    
    /**
     * Cells per page are columns*rows; with 7 by 3 that is 21 cells, of which 20 show emojis and
     * the last is the delete cell.
     */
    private int columns = 7;
    private int rows = 3;
    /**
     * Emoji cell size in dp; the 8 dp padding is added to it both here in getEmojiVPadding and in
     * EmojiAdapter, so the two sizes agree.
     */
    private int itemSize = 40; // dp
    private int horizontalPadding;
    private int verticalSpacing;
    /**
     * In dp; the watcher converts it to px and uses it as both width and height of the emoji
     * spans.
     */
    private int emojiTextSize = 18; 
    
    private EmojiManager manager;
    /**
     * Spans that an edit overlaps, collected in beforeTextChanged and emptied at the end of
     * afterTextChanged. The copy-on-write list lets that loop walk a snapshot while its own
     * deletes call back into the watcher.
     */
    private CopyOnWriteArrayList<ImageSpan> removedSpans = new CopyOnWriteArrayList<ImageSpan>();

    private ImageView[] dotImages = null;
    
    private List<GridView> gridViews = null;
    
    public EmojiListLayout(Context context) {
        this(context, null);
    }
    
    public EmojiListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public EmojiListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context, attrs);
    }
    
    
    private void init(Context context, AttributeSet attrs) {
        // Inflation comes first because the two findViewById calls need the children from
        // emoji_list_layout.
        LayoutInflater.from(context).inflate(R.layout.emoji_list_layout, this);
        pageDots = (LinearLayout)findViewById(R.id.page_dots);
        viewPager = (ViewPager)findViewById(R.id.view_pager);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmojiListLayout);
        // Index 0 is the first attribute of the styleable; the default of 0 leaves the field
        // unbound until setEditText is called.
        editTextId = ta.getResourceId(0, 0);
        ta.recycle();
        
        manager = EmojiManager.getInstance(context);
        textWatcher = new EmojiTextWatcher();
        
        horizontalPadding = Util.dipToPx(getContext(), 7);
        
        // During construction layout params are usually not set yet, so this normally takes the
        // 234 dp fallback in getEmojiVPadding.
        verticalSpacing = getEmojiVPadding();
        
        // Runs last because it needs the manager and the spacing computed above.
        refreshPages();
    }
    
    private void refreshPages() {
        int total = manager.getEmojiCount();
        
        // One cell per page is kept for the delete button, so a 7 by 3 page holds 20 emojis.
        int size = columns * rows - 1;
        // Ceiling division: 45 emojis with 20 per page gives (45 + 19) / 20 = 3 pages, and 0
        // emojis gives 0 pages.
        int numPages = (total + size - 1) / size;
        dotImages = new ImageView[numPages];
        
        final int dotPadding = Util.dipToPx(getContext(), 5);
        for(int i=0; i< numPages; i++) {
            dotImages[i] = new ImageView(getContext());
            dotImages[i].setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
            // The first dot starts selected to match setCurrentItem(0) at the end.
            dotImages[i].setImageResource(i==0?R.drawable.emoji_page_dot_sel:R.drawable.emoji_page_dot);
        }
        
        gridViews = new ArrayList<GridView>(numPages);
        for(int i=0; i < numPages; i++) {
            UnscrollableGridView grid = new UnscrollableGridView(getContext());
            grid.setVerticalSpacing(verticalSpacing);
            grid.setPadding(horizontalPadding, verticalSpacing, horizontalPadding, verticalSpacing);
            grid.setNumColumns(columns);
            grid.setGravity(Gravity.CENTER);
            // Page i takes the slice that starts at i*size; with 20 per page, page 2 starts at
            // emoji 40.
            grid.setAdapter(new EmojiAdapter(getContext(), manager.getEmojiRange(i * size, size)));
            grid.setSelector(android.R.color.transparent);
            gridViews.add(grid);
        }
        
        final int dotSize = Util.dipToPx(getContext(), 10);
        // Clearing first keeps old dots from piling up when setLayoutHeight runs this again.
        pageDots.removeAllViews();
        for(int i=0; i < dotImages.length; i++) {
            // Both width and height add the left padding once, so each dot gets 10 dp plus 5 dp.
            pageDots.addView(dotImages[i], dotSize + dotImages[i].getPaddingLeft(), dotSize+dotImages[i].getPaddingLeft());
        }
        
        pageAdapter = new PageAdapter(gridViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the dotImages field when the callback fires, so it uses the array from the
                // latest rebuild.
                for(int i=0; i<dotImages.length;i++) {
                    dotImages[i].setImageResource(position==i?R.drawable.emoji_page_dot_sel:R.drawable.emoji_page_dot);
                }
            }
            
        });
        viewPager.setCurrentItem(0);
    }
    
    /**
     * Splits what is left of the emoji area across four gaps: top padding, two spacings between
     * the three rows, and bottom padding. At density 1 and 234 dp, the content area is 187.2,
     * three 48 dp rows take 144, and (187.2 − 144) / 4 = 10.8, which rounds to 11.
     */
    private int getEmojiVPadding() {
        
        //根据控件高度分配
        int totalHeight = getLayoutParams()!=null? getLayoutParams().height:Util.dipToPx(getContext(), 234);
        //emoji显示高度占总高度的 4/5
        float emojiContentHeight = totalHeight * 4 / 5.0f;
        int itemHeight = Util.dipToPx(getContext(), itemSize + 8);
        return Math.round((emojiContentHeight - itemHeight * rows ) / 4.0f);
    }
    
    /**
     * Serves the prebuilt grids. instantiateItem adds the same GridView object each time, so
     * destroyItem has to detach it before the pager can add it again.
     */
    private class PageAdapter extends PagerAdapter {
        private List<GridView> pages;
        
        public PageAdapter(List<GridView> pages) {
            this.pages = pages;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView grid = pages.get(position);
            container.addView(grid, 0);
            return grid;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the view itself as the
            // key.
            return view==object;
        }
    }
    
    
    
    /**
     * Backs one page. Positions below the slice size show emojis, the final cell is the delete
     * button, and any positions in between stay blank and cannot be clicked.
     */
    private class EmojiAdapter extends ArrayAdapter implements View.OnClickListener {
        
        private int itemWidth;
        private int itemPadding;
        
        public EmojiAdapter(Context context, List<EmojiMapBitmapDes> objects) {
            // Resource id 0 is passed because getView builds its own ImageViews.
            super(context, 0, objects);
            itemWidth = Util.dipToPx(context, itemSize);
            itemPadding = Util.dipToPx(context, 8);
        }
        
        /**
         * On a last page with 15 emojis and 21 cells, positions 0–14 return entries, 20 returns a
         * delete marker with index -1 and no code, and 15–19 return null.
         */
        public EmojiMapBitmapDes getEmoji(int position) {
            EmojiMapBitmapDes emoji = null;
            if (position < super.getCount()) {
                emoji = (EmojiMapBitmapDes) super.getItem(position);
            } else if (position == (getCount() - 1)) {
                emoji = new EmojiMapBitmapDes();
                emoji.setIndex(-1);
            }
            
            return emoji;
        }
        
        @Override
        public int getCount() {
            // The count is fixed, so every page puts the delete cell in the same place no matter
            // how many emojis it holds.
            return columns * rows;
        }
        
        @Override
        public Object getItem(int position) {
            return getEmoji(position);
        }
        
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            EmojiMapBitmapDes emoji = getEmoji(position);
            if (emoji == null) {
                type = 0; //ignore
            } else if (TextUtils.isEmpty(emoji.getCode())) {
                type = 1; //delete
            } else {
                type = 2; //emoji
            }
            
            return type;
        }
        
        @Override
        public int getViewTypeCount() {
            // Three types means a recycled view only comes back for its own type, so the padding
            // and scale type set when it was created stay correct.
            return 3;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView item;
            View view;
            
            int type = getItemViewType(position);
            // Layout, padding and scale type are set only on creation, based on the type of that
            // cell.
            if (convertView == null) {
                item = new ImageView(getContext());
                item.setLayoutParams(new GridView.LayoutParams(itemWidth + itemPadding , itemWidth + itemPadding));
                if (type == 2) {
                    item.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                    item.setScaleType(ScaleType.FIT_XY);
                } else {
                    item.setScaleType(ScaleType.CENTER);
                }
                view = item;
            } else {
                item = (ImageView) convertView;
                view = convertView;
            }
            
            EmojiMapBitmapDes emoji = getEmoji(position);
            // onClick reads this tag to tell a delete tap from an emoji tap.
            item.setTag(emoji);
            if (type == 2) {
                item.setImageBitmap(manager.getBitmap(emoji));
            } else if (type == 1) {
                item.setImageResource(R.drawable.expression_del_selector);
            } else {
                // Blank cells drop any listener a reused view may still carry.
                item.setOnClickListener(null);
                return view;
            }
            
            item.setOnClickListener(this);
            return view;
        }
        
        @Override
        public void onClick(View v) {
            EditText editText = getEditText();
            if (editText == null) {
                return;
            }
            
            EmojiMapBitmapDes emoji = (EmojiMapBitmapDes) v.getTag();
            
            //删除按钮
            if (emoji != null && emoji.getIndex() == -1) {
                // Delete always works at the end of the text, not at the cursor.
                Editable content = editText.getText();
                int curPos = content.length();
                if (curPos > 0) {
                    // If the last character lies under a ReplacementSpan, such as an ImageSpan,
                    // the whole span range is removed, so one press deletes a whole emoji code.
                    ReplacementSpan[] spans = content.getSpans(curPos - 1, curPos, ReplacementSpan.class);
                    if (spans.length > 0) {
                        ReplacementSpan span = spans[0];
                        
                        int start = content.getSpanStart(span);
                        int end = content.getSpanEnd(span);
                        content.delete(start, end);
                        content.removeSpan(span);
                        return;
                    } else {
                        // Plain text loses one character.
                        content.delete(curPos - 1, curPos);
                        return;
                    }
                }
            } else if (emoji != null && !TextUtils.isEmpty(emoji.getCode())) {
                //表情按钮
                if (maxLength != -1 && (maxLength - editText.length() < emoji.getCode().length())) {
                    //文本超出限制
                    return;
                } else {
                    // Reached only when the whole code fits. With maxLength 10 and 8 characters
                    // typed, a 7-character code leaves 2 < 7 and is dropped before this line.
                    insertText(emoji.getCode());
                }
            }
        }
    }
    
    /**
     * Replaces the current selection with the text and puts the cursor just after it. The if
     * orders the two ends, so a selection running from 5 back to 2 is replaced from 2 and the
     * cursor lands at 2 + length. The edit also fires the watcher, which turns new codes into
     * spans.
     */
    public void insertText(CharSequence text) {
        EditText edit = getEditText();
        if (edit == null) {
            return;
        }
        
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        
        Editable content = edit.getText();
        if (start > end) {
            content.replace(end, start, text);
            edit.setSelection(end + text.length());
        } else {
            content.replace(start, end, text);
            edit.setSelection(start + text.length());
        }
    }
    
    protected EditText getEditText() {
        // The lookup repeats on each call until a matching EditText is found; once found,
        // setEditText caches it.
        if (editText == null && editTextId != 0) {
            View v = getRootView().findViewById(editTextId);
            if (v instanceof EditText) {
                setEditText((EditText) v);
            }
        }
        
        return editText;
    }
    
    /**
     * Moves the shared watcher from the old field to the new one and resets the limit, then reads
     * the max of any LengthFilter through the mMax field by reflection. maxLength stays -1 if
     * there is no such filter or reading fails. The argument must not be null.
     */
    public void setEditText(EditText text) {
        if (editText != text) {
            if (editText != null) {
                editText.removeTextChangedListener(textWatcher);
            }
            
            text.addTextChangedListener(textWatcher);
            editText = text;
            maxLength = -1;
            InputFilter[] filters = editText.getFilters();
            // When more than one LengthFilter is present, the last one read sets the limit.
            for (InputFilter f : filters) {
                if (f instanceof InputFilter.LengthFilter) {
                    try {
                        Field field = InputFilter.LengthFilter.class.getDeclaredField("mMax");
                        field.setAccessible(true);
                        maxLength = ((Integer)field.get(f)).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Keeps emoji images in step with the text. beforeTextChanged notes which image spans an edit
     * will cut into, and afterTextChanged applies spans again and then removes what is left of
     * those cut spans.
     */
    private class EmojiTextWatcher implements TextWatcher {
        
        @Override
        public void afterTextChanged(Editable s) {
            Logger.info(TAG, s.toString());
            int textSize = Util.dipToPx(getContext(), emojiTextSize);
            // Width and height both use the same px size taken from emojiTextSize.
            manager.applyEmojiSpans(s, textSize, textSize);
            Editable content = getEditText().getText();
            for(ImageSpan span : removedSpans) {
                int start = content.getSpanStart(span);
                int end = content.getSpanEnd(span);
                content.removeSpan(span);
                // A span that was not part of the text returns -1 for both ends and is skipped. A
                // fully deleted one collapses to start == end and only needs removing. A partly
                // cut one still covers text, which is deleted so no half code remains.
                if (start != end) {
                    content.delete(start, end);
                }
            }
            removedSpans.clear();
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.info(TAG, s.toString());
            // count > 0 only when existing characters are replaced or removed; pure inserts
            // collect nothing.
            if (count > 0) {
                int end = start + count;
                Editable content = getEditText().getText();
                ImageSpan[] spans = content.getSpans(start, end, ImageSpan.class);
                for (ImageSpan span : spans) {
                    int spanStart = content.getSpanStart(span);
                    int spanEnd = content.getSpanEnd(span);
                    // Strict overlap: a span at 3..9 is not collected for an edit at 9..10.
                    if (spanStart < end && spanEnd > start) {
                        removedSpans.add(span);
                    }
                }
            }
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.info(TAG, s.toString());
        }
    }
    
    /**
     * Sets a new height on the existing layout params and rebuilds the pages only when the
     * computed vertical padding changes. Without params, or when the height is already set, it
     * does nothing.
     */
    public void setLayoutHeight(int height) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params!=null && params.height != height) {
            params.height = height;
            // Non-positive heights still go into the params, but the padding is not recomputed.
            if (height > 0) {
                int padding = getEmojiVPadding();
                if (verticalSpacing != padding) {
                    verticalSpacing = padding;
                    refreshPages();
                }
            }
        }
        
        
    }
}
