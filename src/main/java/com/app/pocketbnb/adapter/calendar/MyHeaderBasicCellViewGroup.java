/*
 * Supplies the calendar table's header cells. Each cell inflates calendar_header_cell into itself
 * and keeps its header_name TextView, then the table adapter's binders put the label in it. The
 * corner header gets 12sp bold text and the others 10sp normal text. Since each binder sets text,
 * size and typeface together, a cell bound as one kind keeps none of the other kind's styling.
 */
package com.app.pocketbnb.adapter.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.pocketbnb.R;

import miguelbcr.ui.tableFixHeadesWrapper.TableFixHeaderAdapter;

// Header cells: the first one shows the "today" label, the others the day (month, weekday, day)
public class MyHeaderBasicCellViewGroup extends FrameLayout
        implements TableFixHeaderAdapter.FirstHeaderBinder<String>,
        TableFixHeaderAdapter.HeaderBinder<String> {

    /**
     * Stored before init() runs, because init() needs it to inflate the layout and resolve the
     * colour.
     */
    private Context context;

    public TextView textView;

    public MyHeaderBasicCellViewGroup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyHeaderBasicCellViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout a child of this FrameLayout, so
     * findViewById below can find header_name in it.
     */
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.calendar_header_cell, this, true);
        textView = (TextView) findViewById(R.id.header_name);
        // The white background shows through the text's bottom and right margins as the border.
        setBackgroundColor(ContextCompat.getColor(this.context, android.R.color.white));
    }

    @Override
    public void bindFirstHeader(String headerName) {
        textView.setText(headerName);
        // setTextSize(float) uses sp units.
        textView.setTextSize(12);
        textView.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void bindHeader(String headerName, int column) {
        textView.setText(headerName);
        textView.setTextSize(10);
        textView.setTypeface(null, Typeface.NORMAL);
    }
}
