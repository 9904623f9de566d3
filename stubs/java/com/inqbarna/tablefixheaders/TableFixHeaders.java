// Stand-in for the TableFixHeaders library (not served by the registry).
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's table with its header row and first column fixed while the body scrolls
 * both ways. Only the visible cells are children; they are recycled by view type on each scroll.
 */
public class TableFixHeaders extends ViewGroup {
    private BaseTableAdapter adapter;
    private final SparseArray<ArrayDeque<View>> recycled = new SparseArray<>();
    private final List<Integer> childTypes = new ArrayList<>();
    private final int touchSlop;
    private int scrollX, scrollY, lastX, lastY;
    private boolean dragging, dirty;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        this.adapter = adapter;
        scrollX = scrollY = 0;
        recycled.clear();
        childTypes.clear();
        removeAllViews();
        dirty = true;
        requestLayout();
    }

    public int getActualScrollX() {
        return scrollX;
    }

    @Override
    public void scrollBy(int x, int y) {
        if (adapter == null) return;
        scrollX = clamp((long) scrollX + x, total(true) - getWidth());
        scrollY = clamp((long) scrollY + y, total(false) - getHeight());
        if (getWidth() > 0) {
            fill();
            invalidate();
        } else {
            dirty = true;
        }
    }

    private static int clamp(long value, int max) {
        return (int) Math.max(0, Math.min(value, Math.max(0, max)));
    }

    private int size(boolean horizontal, int index) {
        return horizontal ? adapter.getWidth(index) : adapter.getHeight(index);
    }

    /** Width (or height) of the whole table, fixed column (or header row) included. */
    private int total(boolean horizontal) {
        int sum = 0;
        int count = horizontal ? adapter.getColumnCount() : adapter.getRowCount();
        for (int i = -1; i < count; i++) sum += size(horizontal, i);
        return sum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = adapter == null ? 0 : total(true), h = adapter == null ? 0 : total(false);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || dirty) {
            fill();
            return;
        }
        // A cell asked for layout after binding: measure it again in its place.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            place(v, v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
        }
    }

    /** {index, position} of each row or column that shows between the fixed part and the edge. */
    private List<int[]> visible(boolean horizontal, int scroll, int end) {
        List<int[]> list = new ArrayList<>();
        int start = size(horizontal, -1), pos = start - scroll;
        int count = horizontal ? adapter.getColumnCount() : adapter.getRowCount();
        for (int i = 0; i < count && pos < end; i++) {
            int s = size(horizontal, i);
            if (pos + s > start) list.add(new int[]{i, pos});
            pos += s;
        }
        return list;
    }

    /** Recycles the cells and lays out the visible ones; the fixed cells are added last, on top. */
    private void fill() {
        dirty = false;
        for (int i = 0; i < getChildCount(); i++) {
            ArrayDeque<View> pool = recycled.get(childTypes.get(i));
            if (pool == null) recycled.put(childTypes.get(i), pool = new ArrayDeque<>());
            pool.push(getChildAt(i));
        }
        removeAllViewsInLayout();
        childTypes.clear();
        if (adapter == null) return;
        scrollX = clamp(scrollX, total(true) - getWidth());
        scrollY = clamp(scrollY, total(false) - getHeight());
        List<int[]> rows = visible(false, scrollY, getHeight());
        List<int[]> columns = visible(true, scrollX, getWidth());
        for (int[] row : rows) {
            for (int[] column : columns) addCell(row[0], column[0], column[1], row[1]);
        }
        for (int[] row : rows) addCell(row[0], -1, 0, row[1]);
        for (int[] column : columns) addCell(-1, column[0], column[1], 0);
        addCell(-1, -1, 0, 0);
    }

    private void addCell(int row, int column, int x, int y) {
        int type = adapter.getItemViewType(row, column);
        ArrayDeque<View> pool = recycled.get(type);
        View v = adapter.getView(row, column, pool == null ? null : pool.poll(), this);
        LayoutParams params = v.getLayoutParams();
        addViewInLayout(v, -1, params != null ? params : generateDefaultLayoutParams(), true);
        childTypes.add(type);
        place(v, x, y, adapter.getWidth(column), adapter.getHeight(row));
    }

    private void place(View v, int x, int y, int w, int h) {
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        v.layout(x, y, x + w, y + h);
    }

    /** Scrolls with the finger once it has moved past the touch slop; until then taps reach the cells. */
    private boolean track(MotionEvent e) {
        int x = (int) e.getX(), y = (int) e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            lastX = x;
            lastY = y;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!dragging && (Math.abs(x - lastX) > touchSlop || Math.abs(y - lastY) > touchSlop)) {
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (dragging) {
                scrollBy(lastX - x, lastY - y);
                lastX = x;
                lastY = y;
            }
        }
        // Scrolling here follows only the finger and stops when it lifts, unlike the library's
        // TableFixHeaders view, which keeps flinging with the release velocity.
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }
}
