/*
 * Binds each Home market row from a list of GameItem into an inflated row layout that shows the
 * name, result, open and close times, and a status driven by the force-close flag. Tapping an open
 * row starts the bid-type screen with the market's id, name, market, open time and close time as
 * extras, then plays a slide transition. The list is kept by reference, so whoever changes it must
 * also call the adapter's notify methods for rows to update.
 */
package app.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;
import com.evmevik.type.GameType1;

import java.util.List;

/**
 * Markets of Home; a tap opens the bid types of the market, unless it is force-closed ("1").
 */
public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {
    private Context context;
    private List<GameItem> items;

    /**
     * The context must be an Activity, because the click handler casts it to Activity to set the
     * transition; any other Context makes a tap throw ClassCastException right after the screen
     * starts.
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
        // Only the exact string "1" counts as closed, and any other value shows Play Now; a null
        // flag throws NullPointerException here because equals is called on it.
        final boolean closed = item.getForceClose().equals("1");
        holder.nameView.setText(item.getName());
        holder.resultView.setText(item.getResult());
        // For an open time of 10:00 AM and a close time of 11:00 AM, the row reads "Open 10:00 AM
        // | Close 11:00 AM".
        holder.timeView.setText("Open " + item.getOpenTime() + " | Close " + item.getCloseTime());
        holder.statusView.setText(closed ? "Market Closed" : "Play Now");
        holder.statusView.setTextColor(context.getResources().getColor(closed ? R.color.DarkRed : R.color.DarkGreen));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closed is captured when the row is bound, so a later change to the item takes
                // effect only after the row is rebound.
                if (closed) {
                    return;
                }
                Intent intent = new Intent(context, GameType1.class);
                intent.putExtra("gameId", item.getId());
                intent.putExtra("gameTitle", item.getName());
                intent.putExtra("gameMarket", item.getMarket());
                intent.putExtra("gameOpen", item.getOpenTime());
                intent.putExtra("gameClose", item.getCloseTime());
                // The transition has to be overridden right after startActivity to apply to this
                // launch.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot as false lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        return new GameViewHolder(LayoutInflater.from(context).inflate(R.layout.view_game_item, parent, false));
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, resultView, timeView, statusView;

        public GameViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            resultView = view.findViewById(R.id.tv_result);
            timeView = view.findViewById(R.id.tv_time);
            statusView = view.findViewById(R.id.tv_status);
        }
    }
}
