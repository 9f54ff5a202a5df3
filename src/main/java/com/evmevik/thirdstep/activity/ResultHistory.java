package com.evmevik.thirdstep.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.c_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmevik.R;
import com.evmevik.secondstep.StarLine;

import d.a.a.n;
import d.a.a.p;
import d.a.a.r;
import d.a.a.u;
import d.a.a.w.k;
import d.a.a.w.o;
import d.c.b.ResultAdapter;
import d.c.b.ResultItem;
import d.c.c.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultHistory extends c_2 {
    SwipeRefreshLayout swipeRefresh;
    List<ResultItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView.o layoutManager;
    ResultAdapter adapter;
    String typeKey = "", typeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bid_history);
        if(getIntent().getExtras()!=null) {
            typeKey = getIntent().getStringExtra("type_key");
            typeName = getIntent().getStringExtra("type_name");
        }
        z().v(typeName + " Result History");
        z().t(true);
        items = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
                Color.CYAN);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.j() {
            @Override
            public void a() {
                boolean online = NetworkUtil.isOnline(getBaseContext());

                if (!online) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    loadResults();
                }
            }
        });
        if (!NetworkUtil.isOnline(getBaseContext())) {
            swipeRefresh.setRefreshing(false);
        } else {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    boolean online = NetworkUtil.isOnline(getBaseContext());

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

    private void openStarLine() {
        Intent intent = new Intent(this, StarLine.class);
        intent.putExtra("type_key", typeKey);
        intent.putExtra("type_name", typeName);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    public void onBackPressed() {
        openStarLine();
    }

    private void loadResults() {
        items = new ArrayList<>();
        adapter = new ResultAdapter(this, recyclerView, items);
        recyclerView.setAdapter(adapter);

        n<JSONArray> request = new k("http://service.example/api/starline_game_name.php?market=" + typeKey,
                new p.b_2<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void a(JSONArray response) {
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jObj = response.getJSONObject(i);
                                String id = jObj.getString("id");
                                String gton = jObj.getString("market");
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
                                    Log.e("Dtatta", ":2");
                                    resultPana ="***";
                                    resultDigit = "*";
                                }

                                String result =  resultPana + "-" + resultDigit;

                                String forceClose = jObj.getString("force_close");
                                items.add(new ResultItem(id, typeName, gton, name, result, forceClose));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        recyclerView.setVisibility(View.VISIBLE);

                        adapter = new ResultAdapter(ResultHistory.this, recyclerView, items);
                        recyclerView.setAdapter(adapter);

                        swipeRefresh.setRefreshing(false);
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        swipeRefresh.setRefreshing(false);
                        recyclerView.setVisibility(View.GONE);

                        if (!isFinishing() && !isDestroyed()) {
                            Toast.makeText(ResultHistory.this, "No Data Found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        request.J(new r() {
            @Override
            public void b(u error) {
            }

            @Override
            public int c() {
                return 50000;
            }

            @Override
            public int a() {
                return 50000;
            }
        });
        o.a(this).a(request);
    }
}
