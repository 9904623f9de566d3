/*
 * Draws one cell of a booking calendar grid. The cell shows a room-name header, one day of a room,
 * or a section label. For a day cell it picks a background drawable from the booking's check-in,
 * check-out or continuation state, combined with the day's today or weekend flag, and it shows a
 * room-type icon and guest names. The constructors call init to inflate the layout and look up the
 * child views. The table adapter then calls bindFirstBody, bindBody or bindSection with a row's
 * list of bookings, where each column indexes one day. A layer-recolouring path guarded by
 * optimizedCalendarVersion exists, but bindBody draws only while that flag is false.
 */
package com.app.pocketbnb.adapter.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pocketbnb.R;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.data_model.Booking;

import java.util.List;

import miguelbcr.ui.tableFixHeadesWrapper.TableFixHeaderAdapter;

// Here we choose what to show in cell depending on values
public class MyBodyBasicCellViewGroup extends FrameLayout
        implements TableFixHeaderAdapter.FirstBodyBinder<List<Booking>>,
        TableFixHeaderAdapter.BodyBinder<List<Booking>>,
        TableFixHeaderAdapter.SectionBinder<List<Booking>> {

    /**
     * Kept so init and every bind method can resolve colours and drawables through ContextCompat
     * long after construction.
     */
    private Context context;

    /**
     * The room_name TextView. It holds the room name in the first column, guest names or initials
     * in day cells, and the section label in section cells.
     */
    public TextView textView;

    /**
     * Colour ints resolved only in init when optimizedCalendarVersion is true. On the default path
     * they keep their int default of 0.
     */
    public int transparent,
            confirmedColor,
            expiredColor,
            externalColor,
            todayColor,
            weekendColor,
            weekdayColor;

    /**
     * Root of the inflated cell layout. Its background carries the whole state drawing (check-in,
     * check-out, continue, today, weekend), so each bind must replace it.
     */
    public View vg_root;

    /**
     * Container for the four room-type icons. It is set to GONE whenever no icon should show, so
     * the icon row takes no space in the cell.
     */
    public LinearLayout layout_room_type;
    public ImageView iv_single_room;
    public ImageView iv_double_room;
    public ImageView iv_matrimonial_room;
    public ImageView iv_multiple_room;

    /**
     * Layer drawable loaded from R.drawable.calendar_cell. Its four layers are cached in the
     * fields below so setCalendarCellparams can recolour them without repeating the lookups.
     */
    private LayerDrawable myCalendarCellDrawable;

    /**
     * Assigned only inside init's optimized branch, so they are null unless
     * optimizedCalendarVersion was true at construction. setCalendarCellparams dereferences all
     * four, so it must not run before that branch has filled them.
     */
    private GradientDrawable cal_cell_bg_layer,
            cal_cell_continue_layer,
            cal_cell_checkin_layer,
            cal_cell_checkout_layer;

    /**
     * Field initializers run after super() and before the constructor body, so init always reads
     * this value. Changing the initializer switches both the resources loaded in init and whether
     * bindBody draws at all. Being a boxed Boolean, it is auto-unboxed at each check.
     */
    private Boolean optimizedCalendarVersion = false;

    /**
     * Stores the context before calling init, because init inflates the layout and reads resources
     * through this.context.
     */
    public MyBodyBasicCellViewGroup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Constructor used for XML inflation. It follows the same order: store the context first, then
     * init.
     */
    public MyBodyBasicCellViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Inflates calendar_body_cell with attachToRoot true, so its views become children of this
     * FrameLayout and the findViewById calls below find them. All four room icons start hidden, so
     * a fresh cell shows none until bindBody selects one on a check-in day.
     */
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.calendar_body_cell, this, true);
        textView = (TextView) findViewById(R.id.room_name);
        vg_root = findViewById(R.id.vg_root);

        layout_room_type = (LinearLayout) findViewById(R.id.layout_room_type);
        iv_single_room = (ImageView) findViewById(R.id.room_icon_single);
        iv_single_room.setVisibility(GONE);

        iv_double_room = (ImageView) findViewById(R.id.room_icon_double);
        iv_double_room.setVisibility(GONE);

        iv_matrimonial_room = (ImageView) findViewById(R.id.room_icon_matrimonial);
        iv_matrimonial_room.setVisibility(GONE);

        iv_multiple_room = (ImageView) findViewById(R.id.room_icon_multiple);
        iv_multiple_room.setVisibility(GONE);

        // Loads the layer drawable and the colours once per cell instead of on every bind, but
        // only under the optimized flag.
        if(optimizedCalendarVersion){
            // Getting drawable layers
            myCalendarCellDrawable = (LayerDrawable) ContextCompat.getDrawable(this.context, R.drawable.calendar_cell);
            cal_cell_bg_layer = (GradientDrawable) myCalendarCellDrawable.findDrawableByLayerId(R.id.booking_cell_bg_layer);
            cal_cell_continue_layer = (GradientDrawable) myCalendarCellDrawable.findDrawableByLayerId(R.id.booking_cell_continue_layer);
            cal_cell_checkin_layer = (GradientDrawable) myCalendarCellDrawable.findDrawableByLayerId(R.id.booking_cell_checkin_layer);
            cal_cell_checkout_layer = (GradientDrawable) myCalendarCellDrawable.findDrawableByLayerId(R.id.booking_cell_checkout_layer);
            // Getting booking colors
            confirmedColor = ContextCompat.getColor(this.context, R.color.body_booking_confirmed);
            expiredColor = ContextCompat.getColor(this.context, R.color.body_booking_expired);
            externalColor = ContextCompat.getColor(this.context, R.color.body_booking_external);
            // Getting diff color days
            weekdayColor = ContextCompat.getColor(this.context, R.color.body_bg);
            weekendColor = ContextCompat.getColor(this.context, R.color.body_wk_bg);
            todayColor = ContextCompat.getColor(this.context, R.color.body_today_bg);
            // Transparent
            transparent =  ContextCompat.getColor(this.context, R.color.transparent);
        }

    }

    // If any of the params is not used, send transparent as param
    private void setCalendarCellparams(int bg_color, int checkin_color, int continue_color, int checkout_color){
        // Every call overwrites all four layer colours, so no colour from an earlier bind
        // survives. The resulting look depends only on the last four values passed.
        cal_cell_bg_layer.setColor(bg_color);
        cal_cell_checkin_layer.setColor(checkin_color);
        cal_cell_continue_layer.setColor(continue_color);
        cal_cell_checkout_layer.setColor(checkout_color);
    }

    /**
     * Fills the fixed first column: the room name in white 12sp centred text on a bordered
     * background.
     */
    @Override
    public void bindFirstBody(List<Booking> booking, int row) {

        // Reads only element 0 of the row's list for the room name, so an empty list throws
        // IndexOutOfBoundsException here.
        textView.setText(booking.get(0).getRoom_name());
        vg_root.setBackgroundResource(R.drawable.cell_firstbody_black_border_bottom_right_white);
        textView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);             //centered text

        // The cast assumes the TextView's parent in calendar_body_cell builds FrameLayout params.
        // Otherwise it throws ClassCastException. Writing the params back after zeroing the
        // margins makes the centred name use the full cell.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.setMargins(0,0,0,0);
        textView.setLayoutParams(layoutParams);

    }

    @Override
    public void bindBody(List<Booking> booking, int row, int column) {

        // Logs under tag TEST only for the cell at row 3, column 2. It does not change what is
        // drawn.
        if(row == 3 && column == 2){
            Log.d("TEST", "row: " + row + " - column: " + column);
        }

        if(!optimizedCalendarVersion) {

            // A new Booking is created on every bind. It is replaced only for the check-in cell at
            // row 4, column 3, and its scope ends with this call.
            Booking reference_booking = new Booking();

            // A null booking id marks an empty day. The background is chosen by today first, then
            // weekend, then plain, so a day that is both today and a weekend gets the today
            // drawable.
            if (booking.get(column).getBooking_id() == null) {

                if (booking.get(column).getToday()) {
                    vg_root.setBackgroundResource(R.drawable.cell_body_gray_border_bottom_right_white_today);
                } else if (booking.get(column).getWk()) {
                    vg_root.setBackgroundResource(R.drawable.cell_body_gray_border_bottom_right_white_wk);
                } else {
                    vg_root.setBackgroundResource(R.drawable.cell_body_gray_border_bottom_right_white);
                }

                // Clears the text and hides the icon row so an empty day never shows names or
                // icons left from a previous booking bound to this cell.
                textView.setText("");
                layout_room_type.setVisibility(GONE);

            } else {

                // State ids: 1 = confirmed, 2 = expired (when flagged), 3 = external
                if (booking.get(column).getCheckin()) {

                    // The check-in state id is parsed with Integer.parseInt, which throws
                    // NumberFormatException for a null or non-numeric id, and this parse is not
                    // inside a try. An id matching no case leaves vg_root with whatever background
                    // it already had.
                    switch (Integer.parseInt(booking.get(column).getBooking_checkin_state_id())) {
                        case AppConstant.BOOKING_CONFIRMED:
                            // A confirmed check-in that is also a check-out day gets a combined
                            // drawable. The drawable for the leaving half is chosen by the
                            // check-out state id.
                            if (booking.get(column).getCheckout()) {
                                switch (Integer.parseInt(booking.get(column).getBooking_checkout_state_id())) {

                                    case AppConstant.BOOKING_CONFIRMED:

                                        if (booking.get(column).getToday()) {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed_today);
                                        } else if (booking.get(column).getWk()) {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed_wk);
                                        } else {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed);
                                        }

                                        break;

                                    // A check-out still to be confirmed is drawn as expired only
                                    // when getBooking_checkout_expired is true. Otherwise it uses
                                    // the same confirmed drawable as above. Example: a weekend
                                    // day, not today, not expired gives
                                    // cell_checkin_checkout_both_confirmed_wk.
                                    case AppConstant.BOOKING_TO_CONFIR:

                                        if (booking.get(column).getBooking_checkout_expired()) {

                                            if (booking.get(column).getToday()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_expired_today);
                                            } else if (booking.get(column).getWk()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_expired_wk);
                                            } else {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_expired);
                                            }

                                        } else {

                                            if (booking.get(column).getToday()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed_today);
                                            } else if (booking.get(column).getWk()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed_wk);
                                            } else {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed);
                                            }

                                        }

                                        break;

                                    // The check-out half is external, combined with the confirmed
                                    // check-in half.
                                    case AppConstant.BOOKING_EXTERN:

                                        if (booking.get(column).getToday()) {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_external_today);
                                        } else if (booking.get(column).getWk()) {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_external_wk);
                                        } else {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_external);
                                        }

                                        break;
                                }

                            } else {

                                // A check-in day with no check-out that day gets the confirmed
                                // check-in drawable, again preferring today over weekend.
                                if (booking.get(column).getToday()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_today);
                                } else if (booking.get(column).getWk()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_wk);
                                } else {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed);
                                }

                            }

                            break;

                        // For a check-in still to be confirmed, the check-in half is read from
                        // getBooking_expired. Every check-out half below reads
                        // getBooking_checkout_expired instead, so the two flags are independent.
                        case AppConstant.BOOKING_TO_CONFIR:

                            if (booking.get(column).getBooking_expired()) {

                                // An expired check-in that is also a check-out day. The drawable
                                // combines the expired check-in with the check-out state.
                                if (booking.get(column).getCheckout()) {

                                    switch (Integer.parseInt(booking.get(column).getBooking_checkout_state_id())) {
                                        case AppConstant.BOOKING_CONFIRMED:

                                            if (booking.get(column).getToday()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_confirmed_today);
                                            } else if (booking.get(column).getWk()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_confirmed_wk);
                                            } else {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_confirmed);
                                            }

                                            break;

                                        // Both halves are to-confirm. Both are drawn expired only
                                        // when the check-out flag is also set; otherwise the
                                        // check-out half falls back to confirmed. Example: an
                                        // expired check-in and an unexpired to-confirm check-out
                                        // give cell_checkin_expired_checkout_confirmed.
                                        case AppConstant.BOOKING_TO_CONFIR:

                                            if (booking.get(column).getBooking_checkout_expired()) {

                                                if (booking.get(column).getToday()) {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_expired_today);
                                                } else if (booking.get(column).getWk()) {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_expired_wk);
                                                } else {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_expired);
                                                }

                                            } else {

                                                if (booking.get(column).getToday()) {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_confirmed_today);
                                                } else if (booking.get(column).getWk()) {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_confirmed_wk);
                                                } else {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_confirmed);
                                                }

                                            }

                                            break;

                                        case AppConstant.BOOKING_EXTERN:

                                            if (booking.get(column).getToday()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_external_today);
                                            } else if (booking.get(column).getWk()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_external_wk);
                                            } else {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_checkout_external);
                                            }

                                            break;
                                    }

                                } else {

                                    // An expired check-in with no check-out that day.
                                    if (booking.get(column).getToday()) {
                                        vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_today);
                                    } else if (booking.get(column).getWk()) {
                                        vg_root.setBackgroundResource(R.drawable.cell_checkin_expired_wk);
                                    } else {
                                        vg_root.setBackgroundResource(R.drawable.cell_checkin_expired);
                                    }
                                }

                            } else {

                                // A to-confirm check-in that has not expired is drawn exactly like
                                // a confirmed one. This branch mirrors the BOOKING_CONFIRMED case
                                // above, drawable for drawable.
                                if (booking.get(column).getCheckout()) {

                                    switch (Integer.parseInt(booking.get(column).getBooking_checkout_state_id())) {

                                        case AppConstant.BOOKING_CONFIRMED:

                                            if (booking.get(column).getToday()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed_today);
                                            } else if (booking.get(column).getWk()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed_wk);
                                            } else {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed);
                                            }

                                            break;

                                        case AppConstant.BOOKING_TO_CONFIR:

                                            if (booking.get(column).getBooking_checkout_expired()) {

                                                if (booking.get(column).getToday()) {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_expired_today);
                                                } else if (booking.get(column).getWk()) {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_expired_wk);
                                                } else {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_expired);
                                                }

                                            } else {

                                                if (booking.get(column).getToday()) {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed_today);
                                                } else if (booking.get(column).getWk()) {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed_wk);
                                                } else {
                                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_confirmed);
                                                }

                                            }

                                            break;

                                        case AppConstant.BOOKING_EXTERN:

                                            if (booking.get(column).getToday()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_external_today);
                                            } else if (booking.get(column).getWk()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_external_wk);
                                            } else {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_checkout_external);
                                            }

                                            break;
                                    }
                                } else {

                                    if (booking.get(column).getToday()) {
                                        vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_today);
                                    } else if (booking.get(column).getWk()) {
                                        vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed_wk);
                                    } else {
                                        vg_root.setBackgroundResource(R.drawable.cell_checkin_confirmed);
                                    }

                                }

                            }

                            break;

                        // An external check-in. On a check-out day the drawable is combined with
                        // the check-out state, just as for the other check-in states.
                        case AppConstant.BOOKING_EXTERN:

                            if (booking.get(column).getCheckout()) {

                                switch (Integer.parseInt(booking.get(column).getBooking_checkout_state_id())) {
                                    case AppConstant.BOOKING_CONFIRMED:

                                        if (booking.get(column).getToday()) {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_confirmed_today);
                                        } else if (booking.get(column).getWk()) {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_confirmed_wk);
                                        } else {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_confirmed);
                                        }

                                        break;

                                    // An external check-in with a to-confirm check-out. The
                                    // check-out half is expired only when its flag is set,
                                    // otherwise it is shown as confirmed.
                                    case AppConstant.BOOKING_TO_CONFIR:

                                        if (booking.get(column).getBooking_checkout_expired()) {

                                            if (booking.get(column).getToday()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_expired_today);
                                            } else if (booking.get(column).getWk()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_expired_wk);
                                            } else {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_expired);
                                            }

                                        } else {

                                            if (booking.get(column).getToday()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_confirmed_today);
                                            } else if (booking.get(column).getWk()) {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_confirmed_wk);
                                            } else {
                                                vg_root.setBackgroundResource(R.drawable.cell_checkin_external_checkout_confirmed);
                                            }

                                        }

                                        break;

                                    case AppConstant.BOOKING_EXTERN:

                                        if (booking.get(column).getToday()) {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_external_today);
                                        } else if (booking.get(column).getWk()) {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_external_wk);
                                        } else {
                                            vg_root.setBackgroundResource(R.drawable.cell_checkin_checkout_both_external);
                                        }

                                        break;
                                }

                            } else {

                                // An external check-in with no check-out that day.
                                if (booking.get(column).getToday()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_external_today);
                                } else if (booking.get(column).getWk()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_external_wk);
                                } else {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkin_external);
                                }

                            }

                            break;
                    }

                } else if (booking.get(column).getCheckout()) {

                    // A check-out day with no check-in reads only the check-out state id, which
                    // has the same parse rule as the check-in id: it throws on bad input and keeps
                    // the old background for unknown values.
                    switch (Integer.parseInt(booking.get(column).getBooking_checkout_state_id())) {
                        case AppConstant.BOOKING_CONFIRMED:

                            if (booking.get(column).getToday()) {
                                vg_root.setBackgroundResource(R.drawable.cell_checkout_confirmed_today);
                            } else if (booking.get(column).getWk()) {
                                vg_root.setBackgroundResource(R.drawable.cell_checkout_confirmed_wk);
                            } else {
                                vg_root.setBackgroundResource(R.drawable.cell_checkout_confirmed);
                            }

                            break;

                        case AppConstant.BOOKING_TO_CONFIR:

                            // A to-confirm check-out is drawn expired only when its own expired
                            // flag is set, otherwise it is drawn confirmed.
                            if (booking.get(column).getBooking_checkout_expired()) {

                                if (booking.get(column).getToday()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkout_expired_today);
                                } else if (booking.get(column).getWk()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkout_expired_wk);
                                } else {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkout_expired);
                                }

                            } else {

                                if (booking.get(column).getToday()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkout_confirmed_today);
                                } else if (booking.get(column).getWk()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkout_confirmed_wk);
                                } else {
                                    vg_root.setBackgroundResource(R.drawable.cell_checkout_confirmed);
                                }

                            }

                            break;

                        case AppConstant.BOOKING_EXTERN:

                            if (booking.get(column).getToday()) {
                                vg_root.setBackgroundResource(R.drawable.cell_checkout_external_today);
                            } else if (booking.get(column).getWk()) {
                                vg_root.setBackgroundResource(R.drawable.cell_checkout_external_wk);
                            } else {
                                vg_root.setBackgroundResource(R.drawable.cell_checkout_external);
                            }

                            break;

                    }

                } else {

                    // A day inside a stay, neither check-in nor check-out. Its state comes from
                    // getState_id rather than from the check-in or check-out ids.
                    switch (Integer.parseInt(booking.get(column).getState_id())) {

                        case AppConstant.BOOKING_CONFIRMED:

                            if (booking.get(column).getToday()) {
                                vg_root.setBackgroundResource(R.drawable.cell_continue_confirmed_today);
                            } else if (booking.get(column).getWk()) {
                                vg_root.setBackgroundResource(R.drawable.cell_continue_confirmed_wk);
                            } else {
                                vg_root.setBackgroundResource(R.drawable.cell_continue_confirmed);
                            }

                            break;

                        case AppConstant.BOOKING_TO_CONFIR:

                            // A to-confirm continuation day is drawn expired only when
                            // getBooking_expired is true, otherwise it is drawn confirmed.
                            if (booking.get(column).getBooking_expired()) {

                                if (booking.get(column).getToday()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_continue_expired_today);
                                } else if (booking.get(column).getWk()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_continue_expired_wk);
                                } else {
                                    vg_root.setBackgroundResource(R.drawable.cell_continue_expired);
                                }

                            } else {

                                if (booking.get(column).getToday()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_continue_confirmed_today);
                                } else if (booking.get(column).getWk()) {
                                    vg_root.setBackgroundResource(R.drawable.cell_continue_confirmed_wk);
                                } else {
                                    vg_root.setBackgroundResource(R.drawable.cell_continue_confirmed);
                                }

                            }

                            break;

                        case AppConstant.BOOKING_EXTERN:

                            if (booking.get(column).getToday()) {
                                vg_root.setBackgroundResource(R.drawable.cell_continue_external_today);
                            } else if (booking.get(column).getWk()) {
                                vg_root.setBackgroundResource(R.drawable.cell_continue_external_wk);
                            } else {
                                vg_root.setBackgroundResource(R.drawable.cell_continue_external);
                            }

                            break;
                    }

                }

                // Room-type icons appear only on check-in days. Every other branch hides the icons
                // and their container.
                if (booking.get(column).getCheckin()) {

                    if(row == 4 && column == 3){
                        reference_booking = booking.get(column);
                    }

                    // The try covers only the type-id parse. Integer.parseInt(null) also throws
                    // NumberFormatException, so a missing type id ends in the catch, which hides
                    // the icons instead of failing the bind.
                    try {

                        // Each case sets all four icons and the container explicitly. This
                        // guarantees that whichever icon a previous bind showed is turned off
                        // before the new one appears.
                        switch (Integer.parseInt(booking.get(column).getType_id())) {
                            case AppConstant.ROOM_TYPE_SINGLE:
                                iv_single_room.setVisibility(VISIBLE);
                                iv_double_room.setVisibility(GONE);
                                iv_matrimonial_room.setVisibility(GONE);
                                iv_multiple_room.setVisibility(GONE);
                                layout_room_type.setVisibility(VISIBLE);
                                break;

                            case AppConstant.ROOM_TYPE_DOUBLE:
                                iv_single_room.setVisibility(GONE);
                                iv_double_room.setVisibility(VISIBLE);
                                iv_matrimonial_room.setVisibility(GONE);
                                iv_multiple_room.setVisibility(GONE);
                                layout_room_type.setVisibility(VISIBLE);
                                break;

                            case AppConstant.ROOM_TYPE_MATRIMONIAL:
                                iv_single_room.setVisibility(GONE);
                                iv_double_room.setVisibility(GONE);
                                iv_matrimonial_room.setVisibility(VISIBLE);
                                iv_multiple_room.setVisibility(GONE);
                                layout_room_type.setVisibility(VISIBLE);
                                break;

                            case AppConstant.ROOM_TYPE_MULTIPLE:
                                iv_single_room.setVisibility(GONE);
                                iv_double_room.setVisibility(GONE);
                                iv_matrimonial_room.setVisibility(GONE);
                                iv_multiple_room.setVisibility(VISIBLE);
                                layout_room_type.setVisibility(VISIBLE);
                                break;

                            // A type id that parses but matches no known room type hides the whole
                            // icon row.
                            default:
                                iv_single_room.setVisibility(GONE);
                                iv_double_room.setVisibility(GONE);
                                iv_matrimonial_room.setVisibility(GONE);
                                iv_multiple_room.setVisibility(GONE);
                                layout_room_type.setVisibility(GONE);
                                break;

                        }

                    } catch (NumberFormatException e) {
                        // Prints the parse failure, then hides every icon, exactly as the default
                        // case does.
                        e.printStackTrace();
                        iv_single_room.setVisibility(GONE);
                        iv_double_room.setVisibility(GONE);
                        iv_matrimonial_room.setVisibility(GONE);
                        iv_multiple_room.setVisibility(GONE);
                        layout_room_type.setVisibility(GONE);
                    }

                } else {

                    // On days that are not check-in days, every icon and the container are hidden.
                    iv_single_room.setVisibility(GONE);
                    iv_double_room.setVisibility(GONE);
                    iv_matrimonial_room.setVisibility(GONE);
                    iv_multiple_room.setVisibility(GONE);
                    layout_room_type.setVisibility(GONE);

                }

                // Guest names are written only on days flagged by getNd_day. Other booked days get
                // empty text.
                if (booking.get(column).getNd_day()) {

                    // The initials default to spaces, so a missing name shows blanks instead of
                    // throwing on charAt(0).
                    Character first_inc = ' ';
                    Character second_inc = ' ';

                    // Takes the initial of the check-out client's name. For example, "Ana" gives
                    // 'A' followed by '.'.
                    if(!TextUtils.isEmpty(booking.get(column).getCheckout_client_name())) {
                        first_inc = booking.get(column).getCheckout_client_name().charAt(0);
                        second_inc = '.';
                    }

                    Character first_dpt = ' ';
                    Character second_dpt = ' ';
                    String dpt_name = "";

                    // The client's full name is kept in dpt_name for the one-line text below, and
                    // its initial for the two-line text.
                    if(!TextUtils.isEmpty(booking.get(column).getClient_name())) {
                        dpt_name = booking.get(column).getClient_name();
                        first_dpt = dpt_name.charAt(0);
                        second_dpt = '.';
                    }

                    if (booking.get(column).getCheckout()) {

                        if (booking.get(column).getCheckin()) {
                            // On a day with both check-in and check-out, the text is the check-out
                            // client's surname initial, a newline, then that client's name
                            // initial. For example, surname "Ruiz" and name "Ana" give "R.\nA.".
                            // The surname is not checked, so an empty surname throws
                            // StringIndexOutOfBoundsException.
                            textView.setText(booking.get(column).getCheckout_client_surname().charAt(0) + ".\n" + first_inc + second_inc);
                        } else {
                            // On a check-out-only day, the text uses the client's surname initial
                            // over the client's name initial. An empty name leaves two spaces on
                            // the second line.
                            textView.setText(booking.get(column).getClient_surname().charAt(0) + ".\n" + first_dpt + second_dpt);
                        }

                    } else {
                        // On other flagged days, the full surname and name are joined by a space,
                        // for example "Ruiz Ana". With an empty name this gives "Ruiz " with a
                        // trailing space.
                        textView.setText(booking.get(column).getClient_surname() + " " + dpt_name);
                    }

                    // A 10sp white style is set for the name text, smaller than the 12sp used in
                    // bindFirstBody.
                    textView.setTextSize(10);
                    textView.setTextColor(ContextCompat.getColor(this.context, R.color.white));

                } else {
                    textView.setText("");
                }

            }

            // Reapplies the normal typeface and makes the root visible on every default-path bind,
            // whatever an earlier bind left behind.
            textView.setTypeface(null, Typeface.NORMAL);
            vg_root.setVisibility(View.VISIBLE);

        }

    }

    /**
     * A section row gets the label "Section" only in column 0, with blank text in every other
     * column, on the plain bordered background. Icons, text size and colour are not touched here,
     * so they keep whatever the last bind set.
     */
    @Override
    public void bindSection(List<Booking> booking, int row, int column) {
        textView.setText(column == 0 ? "Section" : "");
        vg_root.setBackgroundResource(R.drawable.cell_body_gray_border_bottom_right_white);
    }

}
