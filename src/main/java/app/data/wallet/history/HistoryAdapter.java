/*
 * Renders wallet history rows and drives endless scrolling. The scroll listener fires onLoadMore
 * once the last visible position comes within visibleThreshold of the end, and it sets loading so
 * that it fires only once until the owner calls finishLoading. The owner fills the shared list,
 * registers the listener and calls finishLoading when a page arrives; until that call, no further
 * page is requested. Null entries get view type 1 and a spinner row; all other entries get type 0
 * and a data row.
 */
package app.data.wallet.history;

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

/**
 * Wallet history rows; a null entry is shown as a loading row.
 */
public class HistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<HistoryItem> items;
    /**
     * With a threshold of 1 and 20 items, a load starts once position 19, the last one, is
     * visible, since 20 <= 19 + 1.
     */
    private int visibleThreshold = 1;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Stays true from the onLoadMore call until finishLoading, which blocks repeated calls during
     * fast scrolling.
     */
    private boolean loading;

    public HistoryAdapter(Context context, RecyclerView recyclerView, List<HistoryItem> items) {
        this.context = context;
        this.items = items;
        // The RecyclerView must have a LinearLayoutManager set before this constructor runs,
        // because the scroll check reads it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // asks the listener for more items once the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns -1 when nothing is visible, so an empty list
                // also passes 0 <= -1 + 1 and can trigger a load.
                if (!loading && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + visibleThreshold
                        && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * A new call replaces the previous listener, and a null listener stops load-more calls.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void finishLoading() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a null placeholder, so a loading row can sit in the list while a page is
        // fetched.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            HistoryItem item = items.get(position);
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Only a type of "cr", in any letter case, counts as credit; every other value is
            // shown as a debit in red.
            boolean credit = "cr".equalsIgnoreCase(item.getTType());
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.descriptionView.setText(item.getDescription());
            // The sign and symbol prefix is followed by the raw amount string, so a null amount
            // appears as the text "null".
            viewHolder.amountView.setText((credit ? "+ \u20b9" : "- \u20b9") + item.getAmount());
            viewHolder.amountView.setTextColor(context.getResources().getColor(credit ? R.color.DarkGreen : R.color.DarkRed));
            // Date and status share one view, separated by two spaces.
            viewHolder.dateView.setText(item.getDate() + "  " + item.getStatus());
        } else {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This matches the type 1 that getItemViewType gives to null entries.
        if (viewType == 1) {
            return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.loading_menu, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_history_item, parent, false));
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, descriptionView, amountView, dateView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            descriptionView = itemView.findViewById(R.id.tv_desc);
            amountView = itemView.findViewById(R.id.tv_amount);
            dateView = itemView.findViewById(R.id.tv_date);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
