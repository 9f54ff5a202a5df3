/*
 * Shows the result history for one market in a pull-to-refresh list. The market key and display
 * name arrive as intent extras; the key selects the server list, and the name titles the screen
 * and is stored in every row. loadResults fetches a JSON array, turns each entry into a GameItem
 * with a formatted hour and a pana-digit result, and installs a new ResultAdapter. Leaving by back
 * or by the home button reopens StarLine with the same extras.
 */
package com.evmevik.thirdstep.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmevik.R;
import com.evmevik.secondstep.StarLine;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import base.common.game.ResultAdapter;
import base.common.game.GameItem;
import app.network.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultHistory extends AppCompatActivity {
    SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced with a new list on each load; the adapter is recreated over it rather than notified
     * of changes.
     */
    List<GameItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ResultAdapter adapter;
    String typeKey = "", typeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bid_history);
        // Without extras, both stay "" and the title reads " Result History".
        if(getIntent().getExtras()!=null) {
            typeKey = getIntent().getStringExtra("type_key");
            typeName = getIntent().getStringExtra("type_name");
        }
        getSupportActionBar().setTitle(typeName + " Result History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        items = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
                Color.CYAN);

        // Pull-to-refresh reloads only when connected; offline it just stops the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                boolean online = NetworkUtil.isNetworkAvailable(getBaseContext());

                if (!online) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    loadResults();
                }
            }
        });
        // Initial load: the spinner is turned on inside a posted runnable, which runs after the
        // current layout pass, and connectivity is checked again at that moment.
        if (!NetworkUtil.isNetworkAvailable(getBaseContext())) {
            swipeRefresh.setRefreshing(false);
        } else {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    boolean online = NetworkUtil.isNetworkAvailable(getBaseContext());

                    if (!online) {
                        swipeRefresh.setRefreshing(false);
                    } else {
                        swipeRefresh.setRefreshing(true);
                        loadResults();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openStarLine();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the same market key and name back so StarLine opens for this market; this screen
     * finishes first.
     */
    private void openStarLine() {
        Intent intent = new Intent(this, StarLine.class);
        intent.putExtra("type_key", typeKey);
        intent.putExtra("type_name", typeName);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    public void onBackPressed() {
        openStarLine();
    }

    private void loadResults() {
        // An empty adapter is installed first so the old rows disappear while the request runs.
        items = new ArrayList<>();
        adapter = new ResultAdapter(this, recyclerView, items);
        recyclerView.setAdapter(adapter);

        // The market key is appended as the market query parameter of a GET for a JSON array.
        Request<JSONArray> request = new JsonArrayRequest("https://service.example/api/starline_game_name.php?market=" + typeKey,
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jObj = response.getJSONObject(i);
                                String id = jObj.getString("id");
                                String market = jObj.getString("market");
                                // name1 holds the hour. A non-empty value gets ":00" appended, so
                                // "10" becomes "10:00", while "null" or empty stays "".
                                String name = jObj.getString("name1");

                                if (name == null || name.equalsIgnoreCase("null")) {
                                    name = "";
                                }

                                if(!name.isEmpty()) {
                                    name = name + ":00";
                                }

                                String resultPana = jObj.getString("open_pana");
                                String resultDigit = jObj.getString("open_digit");

                                // Missing result parts are shown as "***-*"
                                if (resultPana.isEmpty() && resultDigit.isEmpty()) {
                                    Log.e("Dtatta", ":1");
                                    resultPana ="***";
                                    resultDigit = "*";
                                } else if (!resultPana.equalsIgnoreCase("null") || !resultDigit.equalsIgnoreCase("null")) {
                                    Log.e("Dtatta", ":4");
                                    if (resultPana == null || resultPana.equalsIgnoreCase("null") || resultPana.isEmpty()) {
                                        resultPana = "***";
                                    }
                                    if (resultDigit == null || resultDigit.equalsIgnoreCase("null") || resultDigit.isEmpty()) {
                                        resultDigit = "*";
                                    }
                                } else {
                                    // Both parts are "null" here, so the row shows the same
                                    // placeholder as when both are empty.
                                    Log.e("Dtatta", ":2");
                                    resultPana ="***";
                                    resultDigit = "*";
                                }

                                // For example, pana "123" and digit "6" give "123-6".
                                String result =  resultPana + "-" + resultDigit;

                                String forceClose = jObj.getString("force_close");
                                items.add(new GameItem(id, typeName, market, name, result, forceClose));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        recyclerView.setVisibility(View.VISIBLE);

                        // A fresh adapter over the filled list replaces the empty one installed
                        // before the request.
                        adapter = new ResultAdapter(ResultHistory.this, recyclerView, items);
                        recyclerView.setAdapter(adapter);

                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list is hidden and the spinner stops. The toast appears
                        // only while the activity is neither finishing nor destroyed.
                        swipeRefresh.setRefreshing(false);
                        recyclerView.setVisibility(View.GONE);

                        if (!isFinishing() && !isDestroyed()) {
                            Toast.makeText(ResultHistory.this, "No Data Found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // No retries: the error is rethrown at once, and the single attempt waits up to 50000 ms
        // (50 s).
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });
        Volley.newRequestQueue(this).add(request);
    }
}
