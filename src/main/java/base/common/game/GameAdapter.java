/*
 * Binds starline draws from a list of GameItem into rows that show the draw time, the result and a
 * status from the force-close flag. Tapping an open draw launches the starline bid-type screen
 * with the extras gameId, gameTitle, gameMarket, gameOpen and gameClose, then plays a slide
 * transition. The list is kept by reference, and the context is later cast to Activity.
 */
package base.common.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;
import com.evmevik.type.GameType2;

import java.util.List;

/**
 * Draws of a starline market; a tap opens the starline bid types, unless the draw is force-closed ("1").
 */
public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {
    private Context context;
    private List<GameItem> items;

    /**
     * The context must be an Activity, because a tap casts it to Activity to override the
     * transition.
     */
    public GameAdapter(Context context, RecyclerView recyclerView, List<GameItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        final GameItem item = items.get(position);
        // Only "1" closes the draw, and the status text and color follow that flag; a null flag
        // throws here.
        final boolean closed = item.getForceClose().equals("1");
        holder.timeView.setText(item.getTime());
        holder.resultView.setText(item.getResult());
        holder.statusView.setText(closed ? "Market Closed" : "Play Now");
        holder.statusView.setTextColor(context.getResources().getColor(closed ? R.color.DarkRed : R.color.DarkGreen));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closed) {
                    return;
                }
                Intent intent = new Intent(context, GameType2.class);
                intent.putExtra("gameId", item.getId());
                // The title joins type name and time with a space, so type "Star" and time "10:00
                // AM" give "Star 10:00 AM".
                intent.putExtra("gameTitle", item.getTypeName() + " " + item.getTime());
                intent.putExtra("gameMarket", item.getMarket());
                // A draw has a single time, so the same value is sent as both the open and the
                // close extra.
                intent.putExtra("gameOpen", item.getTime());
                intent.putExtra("gameClose", item.getTime());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The starline row layout has only three views: time, result and status.
        return new GameViewHolder(LayoutInflater.from(context).inflate(R.layout.view_starline_item, parent, false));
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        TextView timeView, resultView, statusView;

        public GameViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tv_time);
            resultView = view.findViewById(R.id.tv_result);
            statusView = view.findViewById(R.id.tv_status);
        }
    }
}
