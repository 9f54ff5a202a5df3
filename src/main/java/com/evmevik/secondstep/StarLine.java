/*
 * Shows one market type's game list, payout rates and the user's wallet balance, with links to its
 * bid history, result history and terms pages. onCreate reads the type key and name from the
 * launching intent and the user id from private preferences, wires the links, then starts a first
 * load of the wallet amount and game list that a swipe-down repeats. Each load is its own Volley
 * request whose callback fills shared fields and views: the game list feeds a GameAdapter, a rate
 * request fills the rate text, and the wallet response sets walletAmount for the menu badge. The
 * badge view exists only after the options menu is inflated, so both menu creation and the wallet
 * response call updateWalletBadge, and either may finish first.
 */
package com.evmevik.secondstep;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmevik.R;
import com.evmevik.thirdstep.activity.BidHistory2;
import com.evmevik.thirdstep.activity.ResultHistory;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import base.common.game.GameItem;
import base.common.game.GameAdapter;
import app.network.util.NetworkUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley delivers every response and error on the main thread, so the callbacks below update these
 * fields and views directly.
 */
public class StarLine extends AppCompatActivity {

    Menu optionsMenu;

    /**
     * walletBadgeView stays null until onCreateOptionsMenu runs, which is why updateWalletBadge
     * checks it; gameRateView receives the text from whichever rate loader onCreate picks.
     */
    TextView gameTitleView ,
             gameRateView ,
             walletBadgeView ,
             bidHistoryView ,
             resultHistoryView ,
             termConditionView;

    SwipeRefreshLayout refreshLayout;

    /**
     * userId is read once in onCreate and sent with every wallet request; availAmount keeps the
     * raw text of the last wallet response, with "null" turned into an empty string.
     */
    String userId = "" ,
           availAmount = "";

    RecyclerView gameListView;
    RecyclerView.LayoutManager listLayoutManager;
    /**
     * Replaced by a new empty list at the start of every game load; the response callback appends
     * to whichever list the field holds when it runs.
     */
    List<GameItem> gameList = new ArrayList<>();
    GameAdapter gameAdapter;
    /**
     * Both come from the launching intent and stay empty strings when the intent has no extras;
     * typeKey "1" or "2" chooses the rate loader and the terms page, and both are passed on to the
     * history screens.
     */
    String typeKey = "" , typeName = "";
    /**
     * Parsed balance that drives the badge: zero hides it, and text that fails to parse leaves the
     * previous amount in place.
     */
    double walletAmount = 0.0;

    /**
     * Does not call super: closes this screen, opens Home as a new activity and plays a slide
     * transition from the left.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent backIntent = new Intent(getBaseContext(), Home.class);
        startActivity(backIntent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_star_line);

        // Without extras no keys are read, so no rate loader runs and the terms link does nothing.
        if(getIntent().getExtras() != null) {
            typeKey = getIntent().getStringExtra("type_key");
            typeName = getIntent().getStringExtra("type_name");
        }

        gameTitleView = findViewById(R.id.tv_game_title);
        gameRateView = findViewById(R.id.tv_game_rate);

        // A missing uId yields an empty string, which fetchAvailAmount still posts as user_id.
        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = pref.getString("uId", "");

        bidHistoryView = findViewById(R.id.tv_bid_history);
        resultHistoryView = findViewById(R.id.tv_res_history);
        termConditionView = findViewById(R.id.tv_term_condition);


        // The labels are built from typeName, so with no extras they read as just " Win Ratio" and
        // so on.
        gameTitleView.setText(typeName + " Win Ratio");
        bidHistoryView.setText(typeName + " Bid History");
        resultHistoryView.setText(typeName + " Result History");

        // Both history screens receive the same type_key and type_name this screen was opened
        // with.
        bidHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(StarLine.this , BidHistory2.class);
                in.putExtra("type_key" , typeKey);
                in.putExtra("type_name" , typeName);
                startActivity(in);
            }
        });

        resultHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(StarLine.this , ResultHistory.class);
                in.putExtra("type_key" , typeKey);
                in.putExtra("type_name" , typeName);
                startActivity(in);
            }
        });

        // Only keys "1" and "2" map to a terms page, opened in an outside viewer through
        // ACTION_VIEW; any other key returns early so startActivity is not reached without an
        // intent.
        termConditionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _conditionIntent;
                if(typeKey.equalsIgnoreCase("1")) {
                    _conditionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.example/pages.php?id=6"));
                } else if(typeKey.equalsIgnoreCase("2")) {
                    _conditionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.example/pages.php?id=7"));
                } else {
                    return;
                }
                startActivity(_conditionIntent);
            }
        });

        // The adapter is attached later by loadGameList; until then the list has a layout manager
        // and no adapter.
        gameList = new ArrayList<>();
        gameListView = findViewById(R.id.rv_list);
        listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        gameListView.setLayoutManager(listLayoutManager);
        gameListView.setNestedScrollingEnabled(true);

        refreshLayout = findViewById(R.id.sl_data);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // Implement a swipe to refresh listener...

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override

            public void onRefresh() {

                // A swipe with no connection just stops the spinner; otherwise it reloads the
                // wallet amount and game list, and loadGameList's callbacks stop the spinner when
                // the list request ends, whether it succeeds or fails.
                if (!NetworkUtil.isNetworkAvailable(getBaseContext())) {

                    refreshLayout.setRefreshing(false);


                } else {

                    fetchAvailAmount(userId);

                    loadGameList();
                }

            }

        });

        // The first load is posted to the view's message queue so it runs after onCreate returns
        // and the layout is attached, letting setRefreshing(true) show the spinner; the connection
        // is checked again when the posted code runs.
        if(!NetworkUtil.isNetworkAvailable(getBaseContext())) {
            refreshLayout.setRefreshing(false);
        }
        else {
            refreshLayout.setRefreshing(false);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if(!NetworkUtil.isNetworkAvailable(getBaseContext())) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(true);
                        fetchAvailAmount(userId);
                        loadGameList();
                    }
                }
            });
        }

        // Rates load only once here and are not reloaded by a swipe; keys other than "1" and "2"
        // leave the rate text as the layout sets it.
        if(typeKey.equalsIgnoreCase("1")) {
            loadSingleRates();
        } else if(typeKey.equalsIgnoreCase("2")) {
            loadPanaRates();
        }
    }

    /**
     * A custom action view takes the touch itself, so its click listener forwards to
     * onOptionsItemSelected with the wallet item to act like a normal menu click.
     * updateWalletBadge runs here so an amount fetched before the menu existed shows at once.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);

        final MenuItem walletItem = menu.findItem(R.id.wallet);

        View walletView = walletItem.getActionView();
        walletBadgeView = walletView.findViewById(R.id.wallet_badge);
        updateWalletBadge();

        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(walletItem);
            }
        });

        optionsMenu = menu;
        return true;
    }

    /**
     * Picks a magnitude suffix from floor(log10) divided by three. For example 1500 gives 3, index
     * 1, 1500/10^3 = 1.5, so "1.50k"; 2,500,000 gives index 2 and "2.50M"; 999 gives 2, below 3,
     * so the grouped form "999.00". longValue drops the fraction first, so 12.75 prints as
     * "12.00". Index 0, a space, is never reached because the suffix branch needs number >= 3.
     * Separators follow the default locale.
     */
    public static String formatAmount(Number amount) {
        char[] _suffix = {' ','k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = amount.longValue();
        int number = (int) Math.floor(Math.log10(numValue));
        int value = number/3;
        if(number >= 3 && value < _suffix.length) {
            return new DecimalFormat("#0.00").format(numValue/Math.pow(10, value*3)) + _suffix[value];
        } else {
            return new DecimalFormat("#,##0.00").format(numValue);
        }
    }

    /**
     * Sets an empty adapter first so old rows disappear while the request runs, then fetches the
     * games for typeKey as a JSON array. Each element becomes a GameItem of id, typeName, market,
     * a time string, a result string and force_close.
     */
    private void loadGameList() {
        Log.e("Dattwwwwwwwwa", "::Calles");

        gameList = new ArrayList<>();
        gameAdapter = new GameAdapter(this, gameListView, gameList);
        gameListView.setAdapter(gameAdapter);
        Log.e("Dtatta" ,  ":https://games.example/api/starline_game_name.php?" + "market=" + typeKey);

        Request<?> _gameNameRequest = new JsonArrayRequest("https://games.example/api/starline_game_name.php?" + "market=" + typeKey,
                new Response.Listener<JSONArray>() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        gameListView.setVisibility(View.VISIBLE);

                        // An element missing any of the keys throws JSONException and is skipped
                        // alone; the rest of the array still loads.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject marketObject = response.getJSONObject(i);

                                String _id = marketObject.getString("id"),
                                        _market = marketObject.getString("market"),
                                        _gameTime = marketObject.getString("name1"),
                                        _gameRate;

                                // A JSON null reads back as the text "null", so that text counts
                                // as no time. A non-empty time gets ":00" appended, so "10:30"
                                // becomes "10:30:00".
                                if (_gameTime == null || _gameTime.equalsIgnoreCase("null")) {
                                    _gameTime = "";
                                }

                                if (!_gameTime.isEmpty()) {
                                    _gameTime += ":00";
                                }

                                String _openPana = marketObject.getString("open_pana"),
                                        _openDigit = marketObject.getString("open_digit");

                                // The result string is open_pana, a dash and open_digit, with
                                // stars in place of parts not set: both empty or both "null" gives
                                // "***-*"; "123" with "null" gives "123-*"; "123" with "6" gives
                                // "123-6".
                                if (_openPana.isEmpty() && _openDigit.isEmpty()) {
                                    Log.e("Dtatta" ,  ":1");
                                    _gameRate = "***-*";
                                }
                                else if(_openPana.equalsIgnoreCase("null") && _openDigit.equalsIgnoreCase("null")) {
                                    Log.e("Dtatta" ,  ":2");
                                    _gameRate = "***-*";
                                } else {
                                Log.e("Dtatta" ,  ":4");
                                if (_openPana == null || _openPana.equalsIgnoreCase("null") || _openPana.isEmpty()) {
                                    _openPana = "***";
                                }

                                if (_openDigit == null || _openDigit.equalsIgnoreCase("null") || _openDigit.isEmpty()) {
                                    _openDigit = "*";
                                }

                                _gameRate = _openPana + "-" + _openDigit;
                            }

                                // force_close is passed to GameItem as read, including the text
                                // "null".
                                String _forceClose = marketObject.getString("force_close");


                                gameList.add(new GameItem(_id,
                                        typeName,
                                        _market,
                                        _gameTime,
                                        _gameRate,
                                        _forceClose));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Builds a new adapter over the filled list instead of notifying the empty
                        // one set at the start.
                        gameListView.setVisibility(View.VISIBLE);
                        gameAdapter = new GameAdapter(StarLine.this, gameListView, gameList);
                        gameListView.setAdapter(gameAdapter);

                        refreshLayout.setRefreshing(false);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network or parse failure the list is hidden and a short toast shows, but
                // only while the activity is neither finishing nor destroyed, since the callback
                // can arrive after the screen has closed.
                refreshLayout.setRefreshing(false);
                gameListView.setVisibility(View.GONE);
                if (!StarLine.this.isFinishing() && !StarLine.this.isDestroyed()) {
                    Toast.makeText(StarLine.this, "No Data Found.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // One attempt only: retry rethrows the error at once, so a failure goes straight to the
        // error listener, after at most 50000 ms, that is 50 seconds.
        _gameNameRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        // Each call builds its own request queue from this activity rather than sharing one.
        Volley.newRequestQueue(this).add(_gameNameRequest);
    }

    /**
     * Used for type key "1": reads the rate table and shows each game kind as "1 - N", where N is
     * the per-point payout cut to an integer, such as m1d_per_point 9.5 shown as "1 - 9".
     */
    private void loadSingleRates() {
        Request<?> organisationRequest = new JsonArrayRequest("https://games.example/api/organisation.php",
                new Response.Listener<JSONArray>() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("Dattata", ":0:" + response.length());

                        // Every element overwrites the rate text, so with several elements the
                        // last one parsed is shown; an element missing a key is skipped.
                        for(int i=0 ; i<response.length() ; i++) {
                            try {
                                JSONObject responseObject = response.getJSONObject(i);

                                String _pointPrice = responseObject.getString("point_per_price");

                                if(_pointPrice == null || _pointPrice.equalsIgnoreCase("null") || _pointPrice.isEmpty()) {
                                    _pointPrice = "1";
                                }

                                double pointPrice = 1;
                                try {
                                    pointPrice = Double.parseDouble(_pointPrice);
                                } catch (NumberFormatException e) {

                                }

                                String _m1dPrice = responseObject.getString("m1d_per_point");

                                // A value that fails to parse, including "null", leaves the rate
                                // at 0, shown as "1 - 0".
                                double m1dPrice = 0;
                                try {
                                    m1dPrice = Double.parseDouble(_m1dPrice);
                                } catch (NumberFormatException e) {

                                }


                                String _m1spPrice = responseObject.getString("m1sp_per_point");

                                double m1spPrice = 0;
                                try {
                                    m1spPrice = Double.parseDouble(_m1spPrice);
                                } catch (NumberFormatException e) {

                                }

                                String _m1dpPrice = responseObject.getString("m1dp_per_point");

                                double m1dpPrice = 0;
                                try {
                                    m1dpPrice = Double.parseDouble(_m1dpPrice);
                                } catch (NumberFormatException e) {

                                }

                                String _m1tpPrice = responseObject.getString("m1tp_per_point");

                                double m1tpPrice = 0;
                                try {
                                    m1tpPrice = Double.parseDouble(_m1tpPrice);
                                } catch (NumberFormatException e) {

                                }


                                String _description =
                                        "* Single Digit :- 1 - " + ((int)(m1dPrice)) +
                                        "\n* Single Pana :- 1 - " + ((int)(m1spPrice)) +
                                        "\n* Double Pane :- 1 - " + ((int)(m1dpPrice)) +
                                        "\n* Triple Pana :- 1 - " + ((int)(m1tpPrice));

                                gameRateView.setText(_description);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }, new Response.ErrorListener() {

            // Errors are ignored: the rate text keeps its layout value and nothing is shown to the
            // user.
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });

        // Same single-attempt, 50000 ms policy as the game list request.
        organisationRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        Volley.newRequestQueue(this).add(organisationRequest);

    }

    /**
     * Used for type key "2": the range starts at point_per_price times min_bid_point and each
     * kind's upper value is that base times its payout per point. With point_per_price 1 and
     * min_bid_point 10 the base is 10, and m1d_per_point 9.5 gives "10 - 95". Defaults "1" and
     * "10" apply only to empty or "null" text; text that fails to parse becomes 0, which makes the
     * base and every upper value 0.
     */
    private void loadPanaRates() {
        Request<?> organisationRequest = new JsonArrayRequest("https://games.example/api/organisation.php",
                new Response.Listener<JSONArray>() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("Dattata", ":0:" + response.length());

                        for(int i=0 ; i<response.length() ; i++) {
                            try {
                                JSONObject responseObject = response.getJSONObject(i);

                                String _pointPrice = responseObject.getString("point_per_price");
                                String _minBidPoint = responseObject.getString("min_bid_point");

                                if(_pointPrice == null || _pointPrice.equalsIgnoreCase("null") || _pointPrice.isEmpty()) {
                                    _pointPrice = "1";
                                }

                                if(_minBidPoint == null || _minBidPoint.equalsIgnoreCase("null") || _minBidPoint.isEmpty()) {
                                    _minBidPoint = "10";
                                }

                                double pointPrice = 0;
                                try {
                                    pointPrice = Double.parseDouble(_pointPrice);
                                } catch (NumberFormatException e) {

                                }

                                double minBidPoint = 0;
                                try {
                                    minBidPoint = Double.parseDouble(_minBidPoint);
                                } catch (NumberFormatException e) {

                                }

                                double minPointRate = pointPrice*minBidPoint;

                                String _m1dPrice = responseObject.getString("m1d_per_point");

                                double m1dPrice = 0;
                                try {
                                    m1dPrice = Double.parseDouble(_m1dPrice);
                                } catch (NumberFormatException e) {

                                }



                                // Single Digit uses the same m1d key as loadSingleRates, while the
                                // pana kinds read the m2 keys.
                                String _m2spPrice = responseObject.getString("m2sp_per_point");

                                double m2spPrice = 0;
                                try {
                                    m2spPrice = Double.parseDouble(_m2spPrice);
                                } catch (NumberFormatException e) {

                                }

                                String _m2dpPrice = responseObject.getString("m2dp_per_point");

                                double m2dpPrice = 0;
                                try {
                                    m2dpPrice = Double.parseDouble(_m2dpPrice);
                                } catch (NumberFormatException e) {

                                }

                                String _m2tpPrice = responseObject.getString("m2tp_per_point");

                                double m2tpPrice = 0;
                                try {
                                    m2tpPrice = Double.parseDouble(_m2tpPrice);
                                } catch (NumberFormatException e) {

                                }

                                // Each value is cast to int after multiplying, so fractions are
                                // dropped: a base of 10 and a rate of 9.55 show 95.
                                String _description =
                                        "* Single Digit :- " + (((int)minPointRate)) + " - " + ((int) (m1dPrice * minPointRate)) +
                                                "\n* Single Pana :- " + (((int)minPointRate)) + " - " + ((int) (m2spPrice * minPointRate))+
                                                "\n* Double Pana :- " + (((int)minPointRate)) + " - " + ((int) (m2dpPrice * minPointRate)) +
                                                "\n* Triple Pana :- " + (((int)minPointRate)) + " - " + ((int) (m2tpPrice * minPointRate));

                                gameRateView.setText(_description);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }, new Response.ErrorListener() {

            // Errors are ignored here as well, leaving the rate text unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });

        organisationRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        Volley.newRequestQueue(this).add(organisationRequest);

    }

    /**
     * Does nothing until the menu has created the badge view. A zero balance hides the badge; any
     * other amount goes through formatAmount, so 1500 reads "1.50k". Visibility is only set when
     * it differs from the target.
     */
    private void updateWalletBadge() {
        if(walletBadgeView != null) {
            if (walletAmount == 0) {
                if(walletBadgeView.getVisibility() != View.GONE) {
                    walletBadgeView.setVisibility(View.GONE);
                }
            } else {
                walletBadgeView.setText(formatAmount(walletAmount));

                if(walletBadgeView.getVisibility() != View.VISIBLE) {
                    walletBadgeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Posts type=wallet and the given user id as form fields and expects a JSON object; only when
     * it has avail_amount is the balance updated and the badge refreshed.
     */
    private void fetchAvailAmount(final String userId) {
        Request<?> availAmountRequest =

                new StringRequest(Request.Method.POST, "https://games.example/api/check_avail_amount.php",
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.e("AvlMResponse", response);

                                try {
                                    JSONObject responseObject = new JSONObject(response);

                                    if (responseObject.has("avail_amount")) {

                                        availAmount = responseObject.getString("avail_amount");

                                        // "null" becomes the empty string, which parseDouble
                                        // rejects, so walletAmount keeps its previous value
                                        // instead of dropping to zero; text such as "250.5" sets
                                        // it to 250.5.
                                        if (availAmount == null || availAmount.equalsIgnoreCase("null")) {
                                            availAmount = "";
                                        }

                                        try {
                                            walletAmount = Double.parseDouble(availAmount);
                                        } catch (NumberFormatException e) {

                                        }

                                        Log.e("Dttatta" ,  ":1:" + walletAmount);
                                        Log.e("Dttatta" ,  ":1:" + availAmount);
                                        updateWalletBadge();
                                    }
                                } catch (JSONException e) {
                                    // A body that is not a JSON object is only logged and leaves
                                    // the balance unchanged.
                                    e.printStackTrace();
                                }

                            }

                        }, new Response.ErrorListener() {

                    // Network errors are ignored, leaving the badge as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    // Volley calls getParams when building the POST body and sends these pairs as
                    // URL-encoded form fields.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "wallet");
                        params.put("user_id", userId);
                        return params;
                    }
                };

        // Same single attempt with a 50000 ms timeout as the other requests.
        availAmountRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });

        // Like the other loaders, a new queue is created for this one request.
        Volley.newRequestQueue(getBaseContext()).add(availAmountRequest);
    }
}
