// Stand-in for the TableFixHeaders library (not served by the registry).
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * What TableFixHeaders asks of its table: row -1 is the header row, column -1 the first column.
 */
public abstract class BaseTableAdapter {
    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);
}
