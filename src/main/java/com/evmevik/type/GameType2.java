/*
 * Shows a two-column grid of six game-type tiles for one game, using the game details passed in
 * the Intent. These are the type ids that GameTypeAdapter routes to StarlineBid. onCreate reads
 * the extras, sets up the refresh view and grid, and posts a first loadGameTypes call when the
 * network is available; each pull to refresh re-checks the network first. loadGameTypes builds the
 * tiles in place, installs a new GameTypeAdapter and sets the span lookup. Back and the toolbar
 * home button open Home.
 */
package com.evmevik.type;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmevik.R;
import com.evmevik.secondstep.Home;

import app.network.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class GameType2 extends AppCompatActivity {

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    List<GameTypeItem> items = new ArrayList<>();
    GameTypeAdapter adapter;
    TextView noInternetView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the latest network check. The tile list itself needs no network.
     */
    boolean isConnected;

    /**
     * These stay empty if the Intent has no extras, and each tile copies all five.
     */
    String gameId = "";
    String gameTitle = "";
    String gameMarket = "";
    String gameOpen = "";
    String gameClose = "";

    @Override
    public void onBackPressed() {

        // Starts Home rather than calling super, so this screen does not finish through the
        // default back path.
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_type);

        if(getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameMarket = getIntent().getStringExtra("gameMarket");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
        }

        TextView playGameTitleView = findViewById(R.id.tv_title);
        playGameTitleView.setText(gameTitle);

        noInternetView = findViewById(R.id.internet_not);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-checked on each pull, because the connection may have changed since the
                // screen opened.
                isConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
                if (!isConnected) {
                    noInternetView.setVisibility(View.VISIBLE);
                    // The pull turned the spinner on, and with no network nothing else would turn
                    // it off.
                    swipeRefresh.setRefreshing(false);
                } else {
                    noInternetView.setVisibility(View.GONE);
                    loadGameTypes();
                }
            }
        });

        isConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
        if (!isConnected) {
            noInternetView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetView.setVisibility(View.GONE);
            // Deferred with post so that setRefreshing(true) runs once onCreate has returned. The
            // same runnable then loads synchronously, and loadGameTypes turns the spinner off
            // again.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadGameTypes();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {

            startActivity(new Intent(getBaseContext(), Home.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
            
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadGameTypes() {

        items = new ArrayList<>();
        // Type ids 19 to 24 are the ones GameTypeAdapter sends to StarlineBid, together with the
        // market and time extras.
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "19", "Odd Even", R.drawable.ic_oddeven));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "20", "Single Digits", R.drawable.ic_singledigits));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "21", "Single Pana", R.drawable.ic_singlepana));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "22", "Double Pana", R.drawable.ic_doublepana));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "23", "Triple Pana", R.drawable.ic_triplepana));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "24", "SP, DP, TP", R.drawable.ic_spdptp));

        adapter = new GameTypeAdapter(GameType2.this, recyclerView, items);
        recyclerView.setAdapter(adapter);
        // Cleared here because the list is complete as soon as the adapter is set.
        swipeRefresh.setRefreshing(false);

        // the first and the last item span both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // With six tiles, position 0 takes a full row, positions 1 to 4 form two rows of
                // two, and position 5 takes the last full row, so no tile sits alone in a half
                // row.
                if (!(position == 0 || position == 5)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
    }
}
