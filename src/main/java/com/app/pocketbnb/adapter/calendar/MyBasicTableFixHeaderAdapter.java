/*
 * Supplies TableFixHeaderAdapter with the cell views and sizes for a grid whose header cells hold
 * strings and whose body cells hold lists of bookings. Each inflate method builds a new header or
 * body cell group from the stored context. Widths and heights come from dimension resources.
 */
package com.app.pocketbnb.adapter.calendar;

import android.content.Context;

import com.app.pocketbnb.R;
import com.app.pocketbnb.data_model.Booking;

import java.util.ArrayList;
import java.util.List;

import miguelbcr.ui.tableFixHeadesWrapper.TableFixHeaderAdapter;

public class MyBasicTableFixHeaderAdapter
        extends TableFixHeaderAdapter<String, MyHeaderBasicCellViewGroup
        , String, MyHeaderBasicCellViewGroup
        , List<Booking>, MyBodyBasicCellViewGroup
        , MyBodyBasicCellViewGroup, MyBodyBasicCellViewGroup> {

    /**
     * One width per column: an 80dp first column, then numColumns columns at 60dp, so a numColumns
     * of 7 gives 8 entries.
     */
    List<Integer> headerWidths = new ArrayList<>();

    private Context context;

    public MyBasicTableFixHeaderAdapter(Context context, int numColumns) {
        super(context);
        this.context = context;
        headerWidths.add((int) context.getResources().getDimension(R.dimen._80dp));
        for(int i=0; i<numColumns; i++){
            headerWidths.add((int) context.getResources().getDimension(R.dimen._60dp));
        }

    }

    @Override
    protected boolean isSection(List<List<Booking>> items, int row) {
        // Every row is treated as a regular row, never a section.
        return false;
    }

    @Override
    protected MyHeaderBasicCellViewGroup inflateFirstHeader() {
        return new MyHeaderBasicCellViewGroup(context);
    }

    @Override
    protected MyHeaderBasicCellViewGroup inflateHeader() {
        return new MyHeaderBasicCellViewGroup(context);
    }

    @Override
    protected MyBodyBasicCellViewGroup inflateFirstBody() {
        return new MyBodyBasicCellViewGroup(context);
    }

    @Override
    protected MyBodyBasicCellViewGroup inflateBody() {
        return new MyBodyBasicCellViewGroup(context);
    }

    @Override
    protected MyBodyBasicCellViewGroup inflateSection() {
        return new MyBodyBasicCellViewGroup(context);
    }

    @Override
    protected List<Integer> getHeaderWidths() {
        return headerWidths;
    }

    @Override
    protected int getHeaderHeight() {
        // Heights are read from resources on each call and cut to whole pixels by the int cast.
        return (int) context.getResources().getDimension(R.dimen._55dp);
    }

    @Override
    protected int getSectionHeight() {
        return (int) context.getResources().getDimension(R.dimen._40dp);
    }

    @Override
    protected int getBodyHeight() {
        return (int) context.getResources().getDimension(R.dimen._45dp);
    }
}
