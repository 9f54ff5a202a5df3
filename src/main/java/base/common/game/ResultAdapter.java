/*
 * Shows the time and result of each starline draw, reusing the draw GameItem type and a separate
 * row layout. No click listener is attached, so a tap on a row does nothing.
 */
package base.common.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;

import java.util.List;

/**
 * Results of the draws of a starline market; rows only show.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
    private Context context;
    private List<GameItem> items;

    /**
     * The list is kept by reference; callers change it and then notify the adapter.
     */
    public ResultAdapter(Context context, RecyclerView recyclerView, List<GameItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        GameItem item = items.get(position);
        holder.timeView.setText(item.getTime());
        // Only time and result are read here; id, type name, market and force-close flag are left
        // out.
        holder.resultView.setText(item.getResult());
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the row itself.
        return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.view_result_item, parent, false));
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView timeView, resultView;

        public ResultViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tv_time);
            resultView = view.findViewById(R.id.tv_result);
        }
    }
}
