/*
 * Shows video tutorials by title in a RecyclerView and forwards a tapped row's position to the
 * listener set through setOnItemClickListener. The list is only read here, so its order defines
 * the row positions.
 */
package com.app.pocketbnb.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.data_model.VideoTutorial;

import java.util.List;

public class VideoTutorialItemAdapter
        extends RecyclerView.Adapter<VideoTutorialItemAdapter.ItemViewHolder> {

    private Context context;
    private Activity activity;
    private List<VideoTutorial> videoItems;
    private LayoutInflater inflater;

    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener = listener;
    }

    public VideoTutorialItemAdapter(Activity activity, List<VideoTutorial> videoItems) {
        this.activity = activity;
        this.videoItems = videoItems;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against parent with attachToRoot false gives the row layout params from the
        // RecyclerView without adding it yet.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_tutorial, parent, false);

        ItemViewHolder itemViewHolder = new ItemViewHolder(v);

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        final VideoTutorial videoTutorial = videoItems.get(position);

        // A null entry leaves the recycled row's previous title and click handler unchanged.
        if (null != videoTutorial) {

            // An empty title clears the text a recycled row showed before.
            if (!TextUtils.isEmpty(videoTutorial.getTitle())) {
                holder.title.setText(videoTutorial.getTitle());
            } else {
                holder.title.setText("");
            }

            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time; setOnItemClickListener must have
                    // been called before any row is tapped.
                    listener.onRecyclerViewItemClicked(position, -1);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout parentView;
        TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            //  get the reference of item view's
            parentView = itemView.findViewById(R.id.parent_item);
            title = itemView.findViewById(R.id.title);
        }
    }
}
