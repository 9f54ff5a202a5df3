/*
 * Shows BidEntry rows that carry only the point text, inflating view_bid_point_1 for each row.
 * onBindViewHolder writes the entry's point into the single label and makes the label report the
 * row position to the BidRemoveListener on tap. The listener, not this adapter, changes the shared
 * list.
 */
package com.evmevik.thirdstep.bid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;
import com.evmevik.type.BidRemoveListener;

import java.util.List;

public class PointBidAdapter extends RecyclerView.Adapter<PointBidAdapter.PointViewHolder> {

    private Context context;
    /**
     * The caller's list. getItemCount returns its size, so an empty list shows no rows.
     */
    private List<BidEntry> points;
    private BidRemoveListener listener;

    public PointBidAdapter(Context context, List<BidEntry> points,BidRemoveListener listener) {
        this.context = context;
        this.points = points;
        this.listener = listener;
        // the context is expected to be an Activity
        Activity activity = (Activity) context;
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    @Override
    public void onBindViewHolder(final PointViewHolder holder, final int position) {
        BidEntry point = points.get(position);
        holder.label.setText(point.getPoint());
        // A new listener is set on each bind and replaces the one from the holder's previous row,
        // so a recycled label reports its current position.
        holder.label.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.view_bid_point_1, parent, false);
        return new PointViewHolder(rowView);
    }

    public class PointViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public PointViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tv_point);
        }
    }
}
