/*
 * Binds Booking records to RecyclerView rows. Each row shows the start and end dates as day plus
 * short Italian month, the room name, the client's surname and name, a room-type icon and a
 * coloured status bar. Each field is set in its own try block, so a missing or malformed value
 * blanks or hides only that view. One formatter, one Calendar and two Date fields are shared by
 * all binds and overwritten each time. A row click reports its bound position to the listener
 * given through setOnItemClickListener, which must be set before any click.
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

public class BookingsItemAdapter extends RecyclerView.Adapter<BookingsItemAdapter.ItemViewHolder> {

    private List<Booking> listBookings;
    private OnRecyclerViewItemClickListener listener;
    private Activity activity;

    /**
     * Parses text such as "2019-07-14". Because a single formatter and Calendar serve every row,
     * binds must not run at the same time from different threads.
     */
    private SimpleDateFormat myFormat = new SimpleDateFormat(DATE_FORMAT_REQUEST);
    private Calendar calendar;
    private static final String DATE_FORMAT_REQUEST = "yyyy-MM-dd";
    private Date fromDate;
    private Date toDate;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public BookingsItemAdapter(Activity activity, List<Booking> listBookings) {
        this.activity = activity;
        this.listBookings = listBookings;
        // Created once and reset with setTime on every date bind.
        calendar = Calendar.getInstance();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_booking, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        final Booking booking = listBookings.get(position);

        if (booking != null) {

            try {
                // For example, "2019-07-14" becomes "14" and "LUG" on two lines, because the month
                // name is taken in the Italian locale and then upper-cased.
                fromDate = myFormat.parse(listBookings.get(position).getStart_date());
                calendar.setTime(fromDate);
                holder.from.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "\n" + String.valueOf(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ITALY)).toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
                holder.from.setText("");
            }

            try {
                // The end date follows the same path as the start date, reusing the shared
                // Calendar.
                toDate = myFormat.parse(listBookings.get(position).getEnd_date());
                calendar.setTime(toDate);
                holder.to.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "\n" + String.valueOf(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ITALY)).toUpperCase());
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
                // The surname comes first. A null part is printed as the text "null" by string
                // concatenation rather than being caught.
                holder.client_name.setText(listBookings.get(position).getClient_surname() + " " + listBookings.get(position).getClient_name());
            } catch (Exception e) {
                e.printStackTrace();
                holder.client_name.setText("");
            }

            try {
                // Type ids 1 to 4 pick an icon; any other number hides it. A non-numeric or null
                // id also hides it, through the NumberFormatException caught below.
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
                // The black tint is applied in every parsed case, including when the default case
                // has hidden the icon.
                holder.room_type.setColorFilter((ContextCompat.getColor(activity, R.color.black)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.room_type.setVisibility(View.INVISIBLE);
            }

            try {
                // A confirmed booking uses the confirmed colour. A booking to confirm uses the
                // expired colour when getBooking_expired is true, and otherwise the confirmed
                // colour. An external booking uses the external colour. Any other state leaves the
                // bar with the colour from the row's previous bind and hides the room-type icon
                // instead.
                switch (Integer.parseInt(listBookings.get(position).getState_id())) {
                    case AppConstant.BOOKING_CONFIRMED:
                        holder.status_bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.body_booking_confirmed));
                        break;
                    case AppConstant.BOOKING_TO_CONFIR:
                        if (listBookings.get(position).getBooking_expired())
                            holder.status_bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.body_booking_expired));
                        else holder.status_bar.setBackgroundColor(ContextCompat.getColor(activity, R.color.body_booking_confirmed));
                        break;
                    case AppConstant.BOOKING_EXTERN:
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

            // The position is captured at bind time and sent with -1 as the second argument. A
            // click with no listener set would fail on the null.
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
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
     * Caches the row's views, looked up once when the holder is created.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView from, to, room_name, client_name;
        ImageView room_type;
        View status_bar;
        RelativeLayout parentView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.parent_item);
            from = itemView.findViewById(R.id.tv_from);
            to = itemView.findViewById(R.id.tv_to);
            room_name = itemView.findViewById(R.id.tv_room_name);
            client_name = itemView.findViewById(R.id.tv_client_name);
            room_type = itemView.findViewById(R.id.iv_room_type);
            status_bar = itemView.findViewById(R.id.view_side_bunner_booking_state);
        }
    }
}
