/*
 * Shows a two-column grid of ten game-type tiles for one game, whose id, title, market, open and
 * close times come from the starting Intent. onCreate reads those extras and wires up the refresh
 * view and the grid. When the network is available, it posts a first call to loadGameTypes, and a
 * pull to refresh checks the network again before reloading. loadGameTypes builds the tiles
 * locally, hands them to a fresh GameTypeAdapter and sets which tiles span both columns. Back and
 * the toolbar home button both open Home with a slide animation.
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

public class GameType1 extends AppCompatActivity {

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    List<GameTypeItem> items = new ArrayList<>();
    GameTypeAdapter adapter;
    TextView noInternetView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the last network check. Loading is attempted only when it is true, though the tiles
     * are built without any network call.
     */
    boolean isConnected;

    /**
     * These stay empty until onCreate copies the Intent extras, and every tile is built with these
     * same five values.
     */
    String gameId = "";
    String gameTitle = "";
    String gameMarket = "";
    String gameOpen = "";
    String gameClose = "";

    @Override
    public void onBackPressed() {

        // Opens Home instead of calling super, so the default back handling does not run here.
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_type);

        // With no extras at all, the fields keep their empty defaults. Otherwise each takes
        // getStringExtra's result for its key.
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
        // Two columns. The span lookup set in loadGameTypes decides which tiles fill a whole row.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Checked again on every pull, since connectivity may have changed since onCreate.
                isConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
                if (!isConnected) {
                    noInternetView.setVisibility(View.VISIBLE);
                    // Stops the spinner the pull started, because no load will run to clear it.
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
            // Posted so the spinner is turned on after onCreate returns. loadGameTypes then clears
            // it within the same runnable, since it finishes synchronously.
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

        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "3", "Single Digits", R.drawable.ic_singledigits));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "4", "Jodi Digits", R.drawable.ic_jodidigits));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "8", "Single Pana", R.drawable.ic_singlepana));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "9", "Double Pana", R.drawable.ic_doublepana));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "10", "Triple Pana", R.drawable.ic_triplepana));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "17", "Half Sangam", R.drawable.ic_halfsangam));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "18", "Full Sangam", R.drawable.ic_fullsangam));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "2", "Odd Even", R.drawable.ic_oddeven));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "5", "Red Bracket", R.drawable.ic_redbracket));
        items.add(new GameTypeItem(gameId, gameTitle, gameMarket, gameOpen, gameClose, "11", "SP, DP, TP", R.drawable.ic_spdptp));

        // Each load builds a new adapter, and its constructor adds its own scroll listener to the
        // grid.
        adapter = new GameTypeAdapter(GameType1.this, recyclerView, items);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);

        // the first item and the item at position 7 span both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Example with ten tiles: position 0 takes a full row, positions 1 to 6 fill three
                // rows of two, position 7 (Odd Even) takes a full row, and positions 8 and 9 share
                // the last row.
                if (!(position == 0 || position == 7)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
    }
}
