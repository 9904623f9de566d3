/*
 * Shows past bookings as rows with start and end day, room name, total price, a room-type icon and
 * a side bar coloured by booking state. Dates arrive as yyyy-MM-dd strings and are parsed with one
 * shared formatter and calendar, which every bind reuses. Each field is filled in its own try
 * block, so a bad value blanks only that field. Taps go to the registered listener with the bound
 * position and -1.
 */
package com.app.pocketbnb.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.data_model.Booking;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreviousBookingsItemAdapter extends RecyclerView.Adapter<PreviousBookingsItemAdapter.ItemViewHolder> {

    private OnRecyclerViewItemClickListener listener;
    private List<Booking> listBookings;
    private Activity activity;

    /**
     * Reused by every bind; it holds only the date last parsed, so its value is meaningful only
     * within one bind step.
     */
    private Calendar calendar;
    private static final String DATE_FORMAT_REQUEST = "yyyy-MM-dd";
    /**
     * Built once with the pattern the booking strings use. fromDate and toDate keep only the last
     * row's parsed values.
     */
    private SimpleDateFormat myFormat = new SimpleDateFormat(DATE_FORMAT_REQUEST);
    private Date fromDate;
    private Date toDate;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public PreviousBookingsItemAdapter(Activity ac, List<Booking> listBookings) {
        activity = ac;
        this.listBookings = listBookings;
        calendar = Calendar.getInstance();

    }

    @Override
    public PreviousBookingsItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.row_previous_booking, parent, false);

        return new PreviousBookingsItemAdapter.ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PreviousBookingsItemAdapter.ItemViewHolder holder, final int position) {
        // A null booking sets nothing, so a recycled holder keeps whatever the previous row put in
        // it.
        if (listBookings.get(position) != null) {
            try {
                // A string that does not match the pattern, or a null string, throws, and the
                // catch below blanks the field.
                fromDate = myFormat.parse(listBookings.get(position).getStart_date());
                calendar.setTime(fromDate);
                // The day number goes on the first line and the upper-cased Italian short month
                // name on the second, so day 5 shows as "5" above the month abbreviation.
                holder.from.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "\n" + String.valueOf(calendar.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.ITALY)).toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
                holder.from.setText("");
            }

            try {
                // The same calendar is overwritten with the end date, so the start value is no
                // longer needed here.
                toDate = myFormat.parse(listBookings.get(position).getEnd_date());
                calendar.setTime(toDate);
                holder.to.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))+ "\n" + String.valueOf(calendar.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.ITALY)).toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
                holder.to.setText("");
            }

            try {
                holder.room_name.setText(listBookings.get(position).getRoom_name());
            } catch (Exception e) {
                e.printStackTrace();
                holder.room_name.setText("");
            }

            try {
                // The price string is parsed and then formatted to two decimals in the default
                // locale, so "12.5" becomes "12.50", or "12,50" under an Italian locale. A null or
                // non-numeric price leaves the field empty.
                holder.room_expense.setText(String.format("%.2f", Double.parseDouble(listBookings.get(position).getTotalFinalPrice())));
            } catch (Exception e) {
                e.printStackTrace();
                holder.room_expense.setText("");
            }

            try {
                // Made visible first because a recycled holder may have been hidden by an earlier
                // bind.
                holder.room_type.setVisibility(View.VISIBLE);
                switch (Integer.parseInt(listBookings.get(position).getType_id())) {
                    case AppConstant.ROOM_TYPE_SINGLE:
                        holder.room_type.setImageResource(R.mipmap.icon_singola);
                        break;
                    case AppConstant.ROOM_TYPE_DOUBLE:
                        holder.room_type.setImageResource(R.mipmap.icon_doppia);
                        break;
                    case AppConstant.ROOM_TYPE_MATRIMONIAL:
                        holder.room_type.setImageResource(R.mipmap.icon_matrimoniale);
                        break;
                    case AppConstant.ROOM_TYPE_MULTIPLE:
                        holder.room_type.setImageResource(R.mipmap.icon_multipla);
                        break;
                    default:
                        // Hidden here; the next bind of this holder shows it again.
                        holder.room_type.setVisibility(View.INVISIBLE);
                        break;
                }
                // The black tint is applied after the switch, whichever icon was chosen.
                holder.room_type.setColorFilter(ContextCompat.getColor(activity, R.color.black));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A type id that is not an integer hides the icon.
                holder.room_type.setVisibility(View.INVISIBLE);
            }

            try {
                // The state id picks the colour of the side bar. Only the listed states change the
                // bar.
                switch (Integer.parseInt(listBookings.get(position).getState_id())) {
                    case AppConstant.BOOKING_CONFIRMED:
                        // Confermato
                        holder.status_bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.body_booking_confirmed));
                        break;
                    case AppConstant.BOOKING_TO_CONFIR:
                        // Scaduto se il booking risulta scaduto, altrimenti confermato
                        if (listBookings.get(position).getBooking_expired())
                            holder.status_bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.body_booking_expired));
                        else
                            holder.status_bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.body_booking_confirmed));
                        break;
                    case AppConstant.BOOKING_EXTERN:
                        // Esterno al gestionale
                        holder.status_bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.body_booking_external));
                        break;

                    default:

                        holder.room_type.setVisibility(View.INVISIBLE);
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.room_type.setVisibility(View.INVISIBLE);
            }

            // The listener is called without a check, so it must be set before rows can be tapped.
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRecyclerViewItemClicked(position, -1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listBookings.size();
    }


    /**
     * Looks up the row views once per holder so that binds do not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout parentView;
        TextView from;
        TextView to;
        TextView room_name;
        TextView room_expense;
        ImageView room_type;
        View status_bar;

        public ItemViewHolder(View itemView) {
            super(itemView);

            parentView = (RelativeLayout) itemView.findViewById(R.id.parent_item);
            from = (TextView) itemView.findViewById(R.id.tv_from);
            to = (TextView) itemView.findViewById(R.id.tv_to);
            room_name = (TextView) itemView.findViewById(R.id.tv_room_name);
            room_expense = (TextView) itemView.findViewById(R.id.tv_room_expense);
            room_type = (ImageView) itemView.findViewById(R.id.iv_room_type);
            status_bar = (View) itemView.findViewById(R.id.view_side_bunner_booking_state);
        }
    }
}
