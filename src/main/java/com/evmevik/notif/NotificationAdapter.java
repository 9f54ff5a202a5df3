/*
 * Shows NotificationItem rows in a RecyclerView, and a null entry in the list is shown as a
 * loading row. getItemViewType maps each position to type 0 or 1, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills in the title, content, time and date. The
 * constructor also attaches a scroll listener that calls an OnLoadMoreListener once the last
 * visible row is within visibleThreshold of the end, then sets the loading flag.
 */
package com.evmevik.notif;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    private List<NotificationItem> items;
    /**
     * How close to the end a scroll must get: with 1, reaching the last row triggers load-more.
     */
    private int visibleThreshold = 1;
    private OnLoadMoreListener loadMoreListener;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set after a trigger so that later scroll events do not call onLoadMore again while it stays
     * true.
     */
    private boolean loading;

    /**
     * Keeps the caller's list by reference rather than copying it. The RecyclerView must already
     * have a LinearLayoutManager, because it is cast here.
     */
    public NotificationAdapter(Context context, List<NotificationItem> items, NotificationClickListener listener, RecyclerView recyclerView) {
        this.items = items;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // asks the listener for more items once the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // With 10 items and last visible position 9, 10 <= 9 + 1 holds and load-more
                // fires; at position 8, 10 <= 9 fails and nothing happens.
                if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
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
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the loading row
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type. Time and date are joined
        // with one space, time first.
        if (holder instanceof ItemViewHolder) {
            NotificationItem item = items.get(position);
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.contentView.setText(item.getContent());
            viewHolder.dateView.setText(item.getTime()+" "+item.getDate());
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1, so one of the two branches below always sets the
        // holder.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == 1) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_menu, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    /**
     * Holds the three text views of the item_notification layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView,contentView,dateView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            dateView = itemView.findViewById(R.id.tv_logDate);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Marker interface with no methods. Notification implements it so that it can be passed to the
     * constructor.
     */
    public interface NotificationClickListener{

    }
}
