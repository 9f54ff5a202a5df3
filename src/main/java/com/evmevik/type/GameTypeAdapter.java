/*
 * Renders game-type tiles as image buttons and turns a tap into the matching bid screen.
 * getItemViewType gives each position a view type: 1 for a null entry, 3 for the last real tile
 * and 2 for the others. onCreateViewHolder inflates one layout per type, and onBindViewHolder sets
 * the tile icon and its click handler, which picks the target activity from the tile's type id.
 * The constructor also adds a scroll listener that calls an OnLoadMoreListener when the list nears
 * its end.
 */
package com.evmevik.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;
import com.evmevik.thirdstep.bid.GameBid;
import com.evmevik.thirdstep.bid.SangamBid;
import com.evmevik.thirdstep.bid.StandardBid;
import com.evmevik.thirdstep.bid.StarlineBid;

import java.util.List;

public class GameTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GameTypeItem> items;
    /**
     * The context cast to Activity, needed for overridePendingTransition after starting a bid
     * screen. A non-Activity context makes the constructor throw ClassCastException.
     */
    private Activity activity;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set once the load-more check passes, which stops the callback from firing on later scroll
     * events.
     */
    private boolean loading;
    private int totalItemCount;
    private int lastVisiblePosition;
    /**
     * How many items may remain beyond the last visible one before loading more is triggered.
     */
    private int visibleThreshold = 1;

    public GameTypeAdapter(Context context, RecyclerView recyclerView, List<GameTypeItem> items) {
        this.context = context;
        this.items = items;
        activity = (Activity) context;

        // The grid's manager must be a LinearLayoutManager or a subclass of it, and
        // GridLayoutManager qualifies.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Example: with 10 items and position 9 last visible, 10 <= 9 + 1 holds and the
                // callback fires; with position 7 last visible, 10 <= 8 fails.
                if (!loading && totalItemCount <= lastVisiblePosition + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 6 tiles: positions 0 to 4 get type 2 and position 5 gets type 3, so the
        // last tile uses view_type_list_2. A null entry anywhere gets type 1, the progress row.
        int lastPosition = items.size() - 1;
        if (position == lastPosition) {
            return items.get(position) != null ? 3 : 1;
        }
        return items.get(position) != null ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {

            final GameTypeItem item = items.get(position);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.icon.setImageResource(item.getImageResource());
            itemHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent;
                    // Type ids 17 and 18, carried by GameType1's Half Sangam and Full Sangam
                    // tiles, open SangamBid.
                    if (item.getTypeId().equalsIgnoreCase("17") || item.getTypeId().equalsIgnoreCase("18")) {
                        intent = new Intent(context, SangamBid.class);
                        intent.putExtra("gameId", item.getGameId());
                        intent.putExtra("gameTitle", item.getGameTitle());
                    } else if (item.getTypeId().equalsIgnoreCase("2") || item.getTypeId().equalsIgnoreCase("11")) {
                        Log.e("DtatatattaaType787","::"+item.getTypeId());
                        intent = new Intent(context, StandardBid.class);
                        intent.putExtra("gameId", item.getGameId());
                        intent.putExtra("gameTitle", item.getGameTitle());
                    } else if (item.getTypeId().equalsIgnoreCase("3") || item.getTypeId().equalsIgnoreCase("4") || item.getTypeId().equalsIgnoreCase("5") ||item.getTypeId().equalsIgnoreCase("8") || item.getTypeId().equalsIgnoreCase("9") ||item.getTypeId().equalsIgnoreCase("10")) {
                        Log.e("DtatatattaaType786","::"+item.getTypeId());
                        intent = new Intent(context, GameBid.class);
                        intent.putExtra("gameId", item.getGameId());
                        intent.putExtra("gameTitle", item.getGameTitle());
                    } else if (item.getTypeId().equalsIgnoreCase("19") || item.getTypeId().equalsIgnoreCase("20") ||item.getTypeId().equalsIgnoreCase("21") || item.getTypeId().equalsIgnoreCase("22") ||item.getTypeId().equalsIgnoreCase("23") || item.getTypeId().equalsIgnoreCase("24")) {
                        intent = new Intent(context, StarlineBid.class);
                        intent.putExtra("gameId", item.getGameId());
                        intent.putExtra("gameTitle", item.getGameTitle());
                        intent.putExtra("gameMarket", item.getGameMarket());
                        intent.putExtra("gameTime", item.getGameOpen());
                    }else {
                        // A tile with an unknown type id opens nothing.
                        return;
                    }

                    // These extras are shared by every target screen and are added after the
                    // branch has chosen the class.
                    intent.putExtra("gameOpen", item.getGameOpen());
                    intent.putExtra("gameClose", item.getGameClose());
                    intent.putExtra("typeId", item.getTypeId());
                    intent.putExtra("typeTitle", item.getTypeTitle());
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                }
            });
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        ItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_type);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 2 and 3 both use ItemViewHolder and differ only in layout, while type 1 gets the
        // progress row. getItemViewType produces only these three values.
        if (viewType == 2) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_type_list_1, parent, false);
            viewHolder = new ItemViewHolder(rowView);
        } else if(viewType == 3) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_type_list_2, parent, false);
            viewHolder = new ItemViewHolder(rowView);
        } else if (viewType == 1) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_menu, parent, false);
            viewHolder = new ProgressViewHolder(rowView);
        }
        return viewHolder;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
