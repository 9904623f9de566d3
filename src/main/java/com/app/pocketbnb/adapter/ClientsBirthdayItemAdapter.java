/*
 * Lists Client records as selectable rows. Each row shows the surname and name, email and phone
 * icons tinted grey when the field is empty and dark when it is filled, and a checkbox showing the
 * client's selected flag. A click on the checkbox and a click on the row both report the bound
 * position to the same listener, so that listener decides what selection means. The checkbox shows
 * the model's flag again on the next bind.
 */
package com.app.pocketbnb.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.data_model.Client;

import java.util.List;

public class ClientsBirthdayItemAdapter extends RecyclerView.Adapter<ClientsBirthdayItemAdapter.ItemViewHolder> {

    private List<Client> listClients;
    private OnRecyclerViewItemClickListener listener;
    private Activity activity;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public ClientsBirthdayItemAdapter(Activity activity, List<Client> listClients) {
        this.activity = activity;
        this.listClients = listClients;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_birthday, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        final Client client = listClients.get(position);

        if (client != null) {

            try {
                holder.clientName.setText(listClients.get(position).getSurname() + " " + listClients.get(position).getName());
            } catch (Exception e) {
                e.printStackTrace();
                holder.clientName.setText("");
            }

            try {
                // TextUtils.isEmpty is true for both null and "", so a missing email greys the
                // icon. SRC_IN replaces the icon's colour and keeps its shape.
                if (TextUtils.isEmpty(listClients.get(position).getEmail())) holder.email.setColorFilter(ContextCompat.getColor(activity, R.color.colorGray), PorterDuff.Mode.SRC_IN);
                else holder.email.setColorFilter(ContextCompat.getColor(activity, R.color.black_text), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                // If tinting fails, the icon is disabled instead.
                e.printStackTrace();
                holder.email.setEnabled(false);
            }

            try {
                if (TextUtils.isEmpty(listClients.get(position).getPhone())) holder.phone.setColorFilter(ContextCompat.getColor(activity, R.color.colorGray), PorterDuff.Mode.SRC_IN);
                else holder.phone.setColorFilter(ContextCompat.getColor(activity, R.color.black_text), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
                holder.phone.setEnabled(false);
            }

            // The box reflects the model. A tap toggles it on screen before the listener runs, and
            // the next bind brings it back in line with getSelected.
            holder.checkBox.setChecked(listClients.get(position).getSelected());

            // Both clicks send the bind-time position with -1. The listener must be set before a
            // click, or the call fails on null.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecyclerViewItemClicked(position, -1);
                }
            });

            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecyclerViewItemClicked(position, -1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listClients.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView clientName;
        ImageView email, phone;
        CheckBox checkBox;
        RelativeLayout parentView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.parent_item);
            clientName = itemView.findViewById(R.id.tv_client_name);
            email = itemView.findViewById(R.id.iv_email);
            phone = itemView.findViewById(R.id.iv_phone);
            checkBox = itemView.findViewById(R.id.cb_client);
        }
    }
}
