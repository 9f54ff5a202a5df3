/*
 * Lists the signed-in user's debit entries for one starline market, fetched from the wallet
 * history endpoint page by page into the items list that HistoryAdapter renders. The first launch
 * and every pull-to-refresh request page 1, which clears the list. Scrolling near the end asks for
 * currentPage + 1 through the adapter's load-more listener. Back rebuilds the StarLine screen with
 * the same type key and name.
 */
package com.evmevik.thirdstep.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.secondstep.StarLine;

import app.data.wallet.history.HistoryAdapter;
import app.data.wallet.history.HistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's bids in one starline market, a page at a time.
 */
public class BidHistory2 extends AppCompatActivity {
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    HistoryAdapter adapter;
    List<HistoryItem> items = new ArrayList<>();
    /**
     * typeKey and typeName come from the launching intent and go back to StarLine on Back; they
     * become null when the extras exist but lack those keys.
     */
    String userId = "", typeKey = "", typeName = "";
    /**
     * This is updated only when a page arrives, so a failed request leaves it unchanged.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bid_history);
        if (getIntent().getExtras() != null) {
            typeKey = getIntent().getStringExtra("type_key");
            typeName = getIntent().getStringExtra("type_name");
        }
        getSupportActionBar().setTitle(typeName + " Bid History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        // An empty string is used when no user is saved, and it is then sent as f_uid.
        userId = pref.getString("uId", "");
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new HistoryAdapter(this, recyclerView, items);
        recyclerView.setAdapter(adapter);
        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, which clears the list once the reply
                // arrives.
                loadBids(1);
            }
        });
        swipeRefresh.setRefreshing(true);
        loadBids(1);
    }

    private void loadBids(final int page) {
        // The query asks only for debit entries (t_type=dr) of this market's key, at the requested
        // page.
        String url = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId
                + "&log_by=customer&lottery=yes&t_type=dr&market=" + typeKey + "&page=" + page;
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                swipeRefresh.setRefreshing(false);
                // The page is recorded on success, so the next onLoadMore continues from the last
                // page that actually arrived.
                currentPage = page;
                if (page == 1) {
                    // Clearing on page 1 lets a refresh replace the list instead of appending
                    // duplicates.
                    items.clear();
                }
                for (int i = 0; i < response.length(); i++) {
                    // A row missing any of the six keys is skipped, and the rest of the page still
                    // loads.
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        HistoryItem item = new HistoryItem();
                        item.setTitle(obj.getString("title"));
                        item.setDescription(obj.getString("description"));
                        item.setTType(obj.getString("t_type"));
                        item.setAmount(obj.getString("amount"));
                        item.setDate(obj.getString("date"));
                        item.setStatus(obj.getString("status"));
                        items.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                // an empty page is the last one: the adapter then asks no more
                if (page == 1 || response.length() > 0) {
                    // For example, if page 3 returns [], loading stays true, and scrolling further
                    // asks for nothing until a refresh to page 1 succeeds.
                    adapter.finishLoading();
                }
                // The listener is registered again on every reply, each time replacing the last
                // one; it reads currentPage when it fires, not when it is created.
                adapter.setOnLoadMoreListener(new HistoryAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadBids(currentPage + 1);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                // The toast appears only while the screen is alive; a page 1 failure means there
                // is no data, and a later failure is reported as the end of the list.
                if (!isFinishing()) {
                    Toast.makeText(BidHistory2.this, page == 1 ? "No Data Found." : getString(R.string.l_data_compltd), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The timeout is 50 seconds with no retries: retry rethrows, so the first failure goes
        // straight to the error listener.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // Each page request uses a new request queue.
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up arrow goes through onBackPressed, so both paths reopen StarLine.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, StarLine.class);
        intent.putExtra("type_key", typeKey);
        intent.putExtra("type_name", typeName);
        // Finishing before starting takes this screen off the stack, and StarLine is created again
        // with the type extras.
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
