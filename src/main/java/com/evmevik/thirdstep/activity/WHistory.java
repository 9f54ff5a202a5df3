/*
 * Shows a user's wallet balance and then a paged list of their wallet history, picking the title
 * and query from the launching intent's "type" extra. onCreate reads that extra and the stored
 * user id, then calls fetchWalletBalance; only a balance response containing "avail_amount" goes
 * on to loadHistory for page one. loadHistory builds a fresh adapter over the shared items list
 * and registers a load-more listener, which after a 3-second delay calls loadMoreHistory; its
 * response goes to appendHistory. The loadStatus and currentPage fields tie these steps together,
 * and back navigation restarts the activity class named by the "from" extra.
 */
package com.evmevik.thirdstep.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;

import app.data.wallet.history.HistoryAdapter;
import app.data.wallet.history.HistoryItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHistory extends AppCompatActivity {

    /**
     * Backs the adapter: loadHistory clears and refills it, appendHistory adds to it, and during a
     * load-more it briefly ends with a null entry.
     */
    List<HistoryItem> items;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    ProgressDialog progressDialog;

    TextView walletHeader, walletPrice;

    /**
     * loadStatus is empty when no load-more is pending; onLoadMore sets it and only a successful
     * loadMoreHistory response resets it.
     */
    String availAmount = "", loadStatus = "";

    RelativeLayout mainLayout;
    /**
     * Page number sent as the "page" query parameter; loadHistory starts at 1 and each load-more
     * adds one before its request.
     */
    int currentPage = 1;

    /**
     * historyType stays empty when there is no "type" extra, so the title keeps its default and no
     * history URL is built.
     */
    String userId = "", historyType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wallet_history);

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("Transaction History");
        // The title set just above stays in place for any type not matched below.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("type")) {
                historyType = getIntent().getStringExtra("type");
            }
        }
        if (historyType.equalsIgnoreCase("transaction")) {
            titleView.setText("Transaction History");
        } else if (historyType.equalsIgnoreCase("bid")) {
            titleView.setText("Bid History");
        } else if (historyType.equalsIgnoreCase("request")) {
            titleView.setText("Fund Request History");
        } else if (historyType.equalsIgnoreCase("win")) {
            titleView.setText("Winning History");
        }

        // userId becomes an empty string when no "uId" has been stored, and is still sent to the
        // server.
        SharedPreferences sharedPreferences = this.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("uId", "");

        mainLayout = findViewById(R.id.r_main_page);

        walletHeader = findViewById(R.id.wal_header);
        walletPrice = findViewById(R.id.wal_avl_price);

        TextView transText = findViewById(R.id.t_trans);
        recyclerView = findViewById(R.id.t_rec_view);

        layoutManager = new LinearLayoutManager(this.getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();

        // This reads the same extra again, so historyType ends up with the value already set
        // above.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("type")) {
                historyType = getIntent().getStringExtra("type");
            }
        }

        // The history request is chained behind this call's success, so a failed balance request
        // leaves the list empty.
        fetchWalletBalance(userId);

    }

    private void fetchWalletBalance(final String userId) {
        // The dialog cannot be cancelled by the user, so every exit of both listeners must dismiss
        // it.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.p_wait), false, false);
        // Sent as a form POST whose body comes from getParams below.
        Request<String> postRequest = new StringRequest(Request.Method.POST, "https://wallet-api.example/api/check_avail_amount.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.e("AvlMResponse", response);
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If the response lacks "avail_amount", the layout is not made visible
                            // and the history is never requested.
                            if (jsonObject.has("avail_amount")) {
                                availAmount = jsonObject.getString("avail_amount").trim();
                                walletHeader.setText("Balance");
                                // A non-numeric amount throws NumberFormatException, which the
                                // catch below absorbs; "1234.56" is shown as the rupee sign
                                // followed by "1234.6".
                                walletPrice.setText("\u20b9" + formatAmount(Double.valueOf(availAmount)));
                                mainLayout.setVisibility(View.VISIBLE);
                                progressDialog.dismiss();
                                loadHistory(WHistory.this.userId, currentPage);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                // Uses the method parameter captured by the anonymous class, which onCreate passed
                // from the field.
                params.put("user_id", userId);
                return params;

            }
        };
        // A 50-second timeout with zero retries; retry rethrows, so a failure goes straight to the
        // error listener.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        Volley.newRequestQueue(this.getBaseContext()).add(postRequest);
    }

    private void loadHistory(final String userId, final int page) {
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.p_wait), false, false);

        // Stays empty when historyType matches none of the four branches below.
        String URL = "";
        if (historyType.equalsIgnoreCase("transaction")) {
            // Each type selects a filter set: "transaction" sends lottery=no, "bid" sends customer
            // debits with lottery=yes, "request" sends customer debits with lottery=no, and "win"
            // sends credits with lottery=yes.
            URL = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId + "&lottery=no" + "&page=" + page;
        } else if (historyType.equalsIgnoreCase("bid")) {
            URL = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId + "&log_by=customer&lottery=yes&t_type=dr" + "&page=" + page;
        } else if (historyType.equalsIgnoreCase("request")) {
            URL = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId + "&log_by=customer&lottery=no&t_type=dr" + "&page=" + page;
        } else if (historyType.equalsIgnoreCase("win")) {
            URL = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId + "&lottery=yes&t_type=cr" + "&page=" + page;
        }

        Log.e("sdfsdfsdf", URL);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray jsonArray) {
                // Clearing first makes this first-page response replace, rather than extend,
                // whatever the list held.
                items.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HistoryItem item = new HistoryItem();
                    // The try sits inside the loop, so an entry missing any of these keys is
                    // skipped while the rest are kept.
                    try {
                        JSONObject singleObject = jsonArray.getJSONObject(i);
                        item.setId(singleObject.getString("id"));
                        item.setTransId(singleObject.getString("trans_id"));
                        item.setType(singleObject.getString("type"));
                        item.setTitle(singleObject.getString("title"));
                        item.setSubject(singleObject.getString("subject"));
                        item.setDescription(singleObject.getString("description"));
                        item.setTType(singleObject.getString("t_type"));
                        item.setAmount(singleObject.getString("amount"));
                        item.setDate(singleObject.getString("date"));
                        item.setStatus(singleObject.getString("status"));
                        items.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is made on every call, so the load-more listener below belongs to
                // this adapter only.
                adapter = new HistoryAdapter(WHistory.this, recyclerView, items);
                recyclerView.setAdapter(adapter);
                progressDialog.dismiss();

                adapter.setOnLoadMoreListener(new HistoryAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Load-more runs only with more than four items and nothing pending; for
                        // example, a first page of three items never asks for page two.
                        if (items.size() > 4 && loadStatus.equals("")) {
                            loadStatus = "Already Call";
                            // The null entry is appended at the end of the list, and the adapter
                            // is told about that last position.
                            items.add(null);
                            adapter.notifyItemInserted(items.size() - 1);
                            // After 3000 ms the last entry is removed; with 10 items plus the
                            // null, index 10 is removed, the size drops to 10, and
                            // notifyItemRemoved(10) matches that old index.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    items.remove(items.size() - 1);
                                    adapter.notifyItemRemoved(items.size());
                                    // currentPage is incremented before the request, so page 1 is
                                    // followed by page 2.
                                    currentPage = currentPage + 1;
                                    loadMoreHistory(userId, currentPage);
                                }
                            }, 3000);
                        }
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                progressDialog.dismiss();
            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }

    private void loadMoreHistory(String userId, final int page) {
        // This mapping repeats the one in loadHistory and must be kept in step with it.
        String URL = "";
        if (historyType.equalsIgnoreCase("transaction")) {
            URL = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId + "&lottery=no" + "&page=" + page;
        } else if (historyType.equalsIgnoreCase("bid")) {
            URL = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId + "&log_by=customer&lottery=yes&t_type=dr" + "&page=" + page;
        } else if (historyType.equalsIgnoreCase("request")) {
            URL = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId + "&log_by=customer&lottery=no&t_type=dr" + "&page=" + page;
        } else if (historyType.equalsIgnoreCase("win")) {
            URL = "https://wallet-api.example/api/wallet_history.php?f_uid=" + userId + "&lottery=yes&t_type=cr" + "&page=" + page;
        }
        Log.e("WUrl", URL);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray jsonArray) {
                // Clearing the flag lets the next scroll trigger another page.
                loadStatus = "";
                appendHistory(jsonArray);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // On failure only a toast appears; loadStatus keeps its non-empty value, so no
                // further page is requested.
                Toast.makeText(getApplicationContext(), getString(R.string.l_data_compltd), Toast.LENGTH_SHORT).show();
            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }

    /**
     * The pattern "##0.0" gives at least one integer digit and exactly one fraction digit without
     * grouping, and the US symbols force a "." separator whatever the device locale; for example,
     * 2 becomes "2.0" and 1234.56 becomes "1234.6".
     */
    public String formatAmount(double value) {
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat df = new DecimalFormat("##0.0", symbols);
            return df.format(value);
        } catch (NumberFormatException e) {
            // The fallback is Java's default string form of the double.
            return "" + value;
        }
    }

    /**
     * Parses each entry the same way as the loadHistory response but adds it to the existing list
     * without clearing it.
     */
    public void appendHistory(final JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            HistoryItem item = new HistoryItem();
            try {
                JSONObject singleObject = jsonArray.getJSONObject(i);
                item.setId(singleObject.getString("id"));
                item.setTransId(singleObject.getString("trans_id"));
                item.setType(singleObject.getString("type"));
                item.setTitle(singleObject.getString("title"));
                item.setSubject(singleObject.getString("subject"));
                item.setDescription(singleObject.getString("description"));
                item.setTType(singleObject.getString("t_type"));
                item.setAmount(singleObject.getString("amount"));
                item.setDate(singleObject.getString("date"));
                item.setStatus(singleObject.getString("status"));
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is always set here, because this method is reached only through the listener
        // registered in loadHistory.
        adapter.notifyDataSetChanged();
        adapter.finishLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar home button is handled, yet true is returned for every item.
        if (id == android.R.id.home) {
            goBack();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system back press goes through the same path as the toolbar home button.
        goBack();
    }


    /**
     * Looks up the class named by getExtrasFrom and starts it with a slide-in-from-left animation;
     * if that class cannot be found, this screen just closes.
     */
    private void goBack() {
        String callFrom = getExtrasFrom();
        try {
            Class<?> c = Class.forName(callFrom);
            Intent intent = new Intent(this, c);
            // finish is called before startActivity, so this screen does not stay on the back
            // stack beneath the restarted one.
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        } catch (ClassNotFoundException e) {
            finish();
        }
    }

    private String getExtrasFrom() {
        // Falls back to this class name when the intent carries no "from" extra.
        String callFrom = "com.evmevik.secondstep.Home";
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("from")) {
                callFrom = getIntent().getStringExtra("from");
            }
        }
        return callFrom;
    }


}
