/* Stand-in for the kankan wheel widget's kankan.wheel.widget.WheelView (no served package has it): a working
 * wheel of the items its adapter holds. It draws the visible rows with the current item in the middle; a
 * vertical drag moves the current item one row per row height, and every change of the current item is
 * reported to the changing listeners. */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.GRAY);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * This stub has no cyclic mode and clamps an out-of-range index to the first or last item,
     * where the kankan wheel leaves the current item as it is for such an index, or wraps it when
     * cyclic.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float middle = getHeight() / 2f;
        canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, linePaint);
        canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, linePaint);
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= adapter.getItemsCount()) {
                continue;
            }
            textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            float baseline = middle + (i - currentItem) * row - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, baseline, textPaint);
        }
    }

    /**
     * A drag jumps by whole rows and releasing does nothing more: there is no smooth scrolling,
     * fling or settling animation and no scrolling listeners, all of which the kankan wheel has.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int rows = (int) ((lastY - event.getY()) / rowHeight());
                if (rows != 0) {
                    setCurrentItem(currentItem + rows);
                    lastY -= rows * rowHeight();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
