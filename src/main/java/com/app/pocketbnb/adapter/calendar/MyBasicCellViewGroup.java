/*
 * A plain FrameLayout subclass that adds nothing beyond the single-context constructor.
 */
package com.app.pocketbnb.adapter.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public class MyBasicCellViewGroup  extends FrameLayout {
    public MyBasicCellViewGroup(@NonNull Context context) {
        super(context);
    }
}
