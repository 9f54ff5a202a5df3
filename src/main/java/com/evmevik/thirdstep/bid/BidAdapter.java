/*
 * Shows a list of BidEntry rows, each with its digit, point and type text, in the view_bid_point_2
 * layout. The view holder looks up the three text views once, and onBindViewHolder fills them from
 * the entry at that position. Tapping the type text passes the row's position to the
 * BidRemoveListener given at construction, which decides what to do with that entry.
 */
package com.evmevik.thirdstep.bid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;
import com.evmevik.type.BidRemoveListener;

import java.util.List;

public class BidAdapter extends RecyclerView.Adapter<BidAdapter.DigitPointTypeViewHolder> {

    private Context context;
    /**
     * The adapter keeps the caller's list itself, so getItemCount and binding read its current
     * contents. After changing the list, the caller has to notify the adapter.
     */
    private List<BidEntry> points;
    private BidRemoveListener listener;

    public BidAdapter(Context context, List<BidEntry> points, BidRemoveListener listener) {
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
    public void onBindViewHolder(final DigitPointTypeViewHolder holder, final int position) {
        BidEntry point = points.get(position);
        holder.digitView.setText(point.getDigit());
        holder.pointView.setText(point.getPoint());
        holder.typeView.setText(point.getType());
        // This captures the position at bind time. It stays correct only while rows are rebound
        // after each change to the list.
        holder.typeView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public DigitPointTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.view_bid_point_2, parent, false);
        return new DigitPointTypeViewHolder(rowView);
    }

    public class DigitPointTypeViewHolder extends RecyclerView.ViewHolder {
        TextView digitView;
        TextView pointView;
        TextView typeView;

        public DigitPointTypeViewHolder(View view) {
            super(view);
            LinearLayout content = view.findViewById(R.id.ln_content);
            digitView = view.findViewById(R.id.tv_digit);
            pointView = view.findViewById(R.id.tv_point);
            typeView = view.findViewById(R.id.tv_type);
        }
    }
}
