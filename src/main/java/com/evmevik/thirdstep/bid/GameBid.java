/*
 * Builds a list of bids for one game and bid type, checks their cost against the wallet balance
 * and posts them in a single request. The type id from the launching intent sets the allowed digit
 * length, whether an open or close session applies, and which number list feeds the digit
 * suggestions. Each Add click validates the inputs and appends a BidEntry to the shared bids list
 * that BidAdapter shows, and onItemClick removes entries from it. Submit re-checks the time
 * window, then submitBids fills bidArray and totalPoints, which showWalletAlert reads before its
 * confirm button calls submitBid. loadWallet fetches the balance on start, on refresh and after
 * each submit, and that balance feeds both the cost check and the toolbar badge.
 */
package com.evmevik.thirdstep.bid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.app.ui.list.NumberAdapter;
import lib.app.ui.list.NumberItem;
import app.network.util.NetworkUtil;
import core.net.util.ResponseParser;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.type.BidRemoveListener;
import com.evmevik.type.GameType1;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BidRemoveListener so that BidAdapter can report a tapped entry back through
 * onItemClick.
 */
public class GameBid extends AppCompatActivity implements BidRemoveListener {
    TextView dateView;
    LinearLayout sessionLayout;
    RadioButton openRadio;
    RadioButton closeRadio;
    private NumberAdapter numberAdapter;
    AutoCompleteTextView digitsInput;
    EditText pointsInput;
    TextView walletBadge;
    SwipeRefreshLayout refreshLayout;
    TextView noInternetView;
    /**
     * Result of the most recent network check, made once in onCreate and again on each
     * pull-to-refresh.
     */
    boolean connected;
    String userId;
    Button submitButton;
    ProgressBar submitProgress;
    /**
     * Parsed reply of the last submit, written by submitBid's response listener.
     */
    JSONObject responseJson;
    ResponseParser responseParser;
    LinearLayout thirdHeaderLayout;
    LinearLayout dateTypeLayout;
    TextView typeView;
    Button addButton;
    RecyclerView pointsList;
    BidAdapter bidAdapter;
    /**
     * Game fields are filled from the launching intent in onCreate; openTime and closeTime are
     * clock times that get appended to today's date before comparison.
     */
    String gameId = "";
    String gameTitle = "";
    String openTime = "";
    String closeTime = "";
    /**
     * Selects the digit length, session handling and number list; the ids handled are 3, 4, 5, 8,
     * 9 and 10.
     */
    String typeId = "";
    String typeTitle = "";
    /**
     * Replaced with a new list at the start of every loadNumbers call.
     */
    private ArrayList<NumberItem> numberList = new ArrayList<>();
    /**
     * Either "open", "close" or "" for types without a session; it is stamped into each BidEntry
     * when added and picks which time updateSubmitState compares.
     */
    String session = "open";
    /**
     * Numeric balance used for the badge and the confirmation dialog; a failed parse in loadWallet
     * leaves the previous value.
     */
    double walletAmount = 0.0;
    /**
     * Raw balance text from the server, used by submitBids for the cost check; it becomes "" when
     * the server sends null.
     */
    String availAmount = "";
    /**
     * The same list instance is handed to every BidAdapter built here, so additions and removals
     * on it change what the list shows.
     */
    List<BidEntry> bids = new ArrayList<>();
    /**
     * Both strings are recomputed by submitBids and then read by showWalletAlert and submitBid, in
     * that order.
     */
    String bidArray = "";
    String totalPoints = "";

    /**
     * Sends the current bidArray and game fields as form parameters, hiding the button behind the
     * progress bar until a reply or error arrives.
     */
    private void submitBid(final Button button, final ProgressBar progressBar) {
        button.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Uri.Builder buildURL = Uri.parse("https://bidserver.example/api/multibid_game.php").buildUpon();
        buildURL.appendQueryParameter("type", "start");
        buildURL.appendQueryParameter("u_id", userId);
        buildURL.appendQueryParameter("g_id", gameId);
        buildURL.appendQueryParameter("from_time", openTime);
        buildURL.appendQueryParameter("to_time", closeTime);
        buildURL.appendQueryParameter("game_name", gameTitle);
        buildURL.appendQueryParameter("sub_game", typeTitle);
        buildURL.appendQueryParameter("bid_array", bidArray);
        Request<String> bidRequest = new StringRequest(Request.Method.POST, "https://bidserver.example/api/multibid_game.php",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("ApiDetails", ":Response:" + response);
                    responseParser = new ResponseParser(response);
                    responseJson = responseParser.toJsonObject();
                    try {
                        // The button is restored before any getString call, so a JSONException
                        // further down still leaves it visible.
                        button.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // An "error" value of "false" means the server accepted the bids; a
                        // non-empty bid_error is shown in preference to msg.
                        if (responseJson.getString("error").equals("false")) {
                            if (!responseJson.getString("bid_error").isEmpty()) {
                                Toast.makeText(GameBid.this, responseJson.getString("bid_error"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GameBid.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            // Finishing and restarting with the same intent rebuilds the screen
                            // with the same game extras and a fresh, empty bids list.
                            finish();
                            startActivity(getIntent());
                        } else {
                            Toast.makeText(GameBid.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // The balance is reloaded on every outcome, so availAmount and the badge
                        // follow the server after each attempt.
                        loadWallet(userId);
                    } catch (JSONException e) {
                        loadWallet(userId);
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout also restores the button and refreshes the balance.
                button.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loadWallet(userId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "start");
                params.put("u_id", userId);
                params.put("g_id", gameId);
                params.put("from_time", openTime);
                params.put("to_time", closeTime);
                params.put("game_name", gameTitle);
                params.put("sub_game", typeTitle);
                params.put("bid_array", bidArray);
                return params;
            }
        };
        // A 50-second timeout with a retry method that rethrows means one attempt only: a failure
        // goes straight to the error listener with no resend.
        bidRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });
        // Each request is added to a newly created request queue.
        Volley.newRequestQueue(this).add(bidRequest);
    }

    /**
     * Sums the points of every bid, skipping empty or unparsable values, and returns Java's double
     * text: points "10" and "50" give "60.0".
     */
    private String getTotalPoints() {
        double total = 0;
        for (BidEntry bid : bids) {
            if (!bid.getPoint().isEmpty()) {
                try {
                    total += Double.parseDouble(bid.getPoint());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return "" + total;
    }

    // Entries are sent as "digits-points-session|" one after another
    private String buildBidArray() {
        StringBuilder sb = new StringBuilder();
        for (BidEntry bid : bids) {
            sb.append(bid.getDigit())
                .append("-")
                .append(bid.getPoint())
                .append("-")
                .append(bid.getType())
                .append("|");
        }
        // Each entry keeps its trailing pipe: bids (5, 10, open) and (7, 20, close) give
        // "5-10-open|7-20-close|", and an empty list gives "".
        return bids.isEmpty() ? "" : "" + sb;
    }

    /**
     * The show request is posted to the field so it runs after the current touch event is handled;
     * disabled or non-focusable fields get no keyboard.
     */
    private void showKeyboard(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Truncates to a whole number, then picks a thousands suffix from the floor of log10. For 1500
     * the exponent is 3 and the group is 1, so 1.5 is formatted as "1.50k". For 1234.9 the value
     * 1234 gives "1.23k". For 250 the exponent is 2, so it falls through to "250.00". For zero,
     * log10 is negative infinity, which casts to Integer.MIN_VALUE and also falls through, giving
     * "0.00".
     */
    public static String formatAmount(Number value) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = value.longValue();
        int exponent = (int) Math.floor(Math.log10(numValue));
        int thousand = exponent / 3;
        // An exponent of at least 3 makes thousand at least 1, so this branch never picks the
        // blank first suffix.
        if (exponent >= 3 && thousand < suffix.length) {
            return new DecimalFormat("#0.00").format(numValue / Math.pow(10, thousand * 3)) + suffix[thousand];
        }
        return new DecimalFormat("#,##0.00").format(numValue);
    }

    /**
     * Fetches the number list for a sub-game name that the caller passes already percent-encoded,
     * then installs it as the digit field's suggestions. The refresh indicator is stopped on both
     * success and failure.
     */
    private void loadNumbers(String subGame) {
        numberList = new ArrayList<>();
        Log.e("Mainfff", "https://bidserver.example/api/number_master.php?sub_game=" + subGame);
        JsonArrayRequest getNumberMaster = new JsonArrayRequest("https://bidserver.example/api/number_master.php?sub_game=" + subGame, new Response.Listener<JSONArray>() {
            @Override
            @SuppressLint({"SetTextI18n"})
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // An element without a "number" field is logged and skipped, so the
                        // remaining numbers still load.
                        numberList.add(new NumberItem(response.getJSONObject(i).getString("number")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is built over the freshly filled list rather than updating the old
                // one.
                numberAdapter = new NumberAdapter(GameBid.this, R.layout.custom_row, numberList);
                digitsInput.setAdapter(numberAdapter);
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
            }
        });
        getNumberMaster.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });
        Volley.newRequestQueue(this).add(getNumberMaster);
    }

    /**
     * Enables Add and Submit only while today's relevant start time is still ahead of now. Open
     * compares openTime, close compares closeTime, and an empty session compares openTime. With
     * openTime "11:00:00", at 10:30:00 the open time is later, so both buttons are enabled; at
     * 11:15:00 they are disabled with the window message. A time not in HH:mm:ss form fails to
     * parse and also disables them.
     */
    private void updateSubmitState() {
        if (session.equalsIgnoreCase("open")) {
            if (!isTimeAfter(getNow(), getToday() + " " + openTime)) {
                addButton.setEnabled(false);
                submitButton.setEnabled(false);
                addButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
                submitButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
                addButton.setText("Bidding window for open is closed");
                submitButton.setText("Bidding window for open is closed");
                return;
            }
        } else if (session.equalsIgnoreCase("close")) {
            if (!isTimeAfter(getNow(), getToday() + " " + closeTime)) {
                addButton.setEnabled(false);
                submitButton.setEnabled(false);
                addButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
                submitButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
                addButton.setText("Bidding window for close is closed");
                submitButton.setText("Bidding window for close is closed");
                return;
            }
        } else if (!isTimeAfter(getNow(), getToday() + " " + openTime)) {
            addButton.setEnabled(false);
            submitButton.setEnabled(false);
            addButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
            submitButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
            addButton.setText("Bidding window is closed");
            submitButton.setText("Bidding window is closed");
            return;
        }
        // Reached only when no branch above returned, so the window is still open.
        addButton.setEnabled(true);
        submitButton.setEnabled(true);
        addButton.setText("Add");
        submitButton.setText("Submit");
        addButton.setBackground(getResources().getDrawable(R.drawable.button_backgroun_1));
        submitButton.setBackground(getResources().getDrawable(R.drawable.button_backgroun_1));
    }

    /**
     * Uses the device's default time zone; the result is joined with a stored time to match the
     * pattern isTimeAfter parses.
     */
    private String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Same pattern as isTimeAfter, so this string and today's date plus a stored time compare on
     * equal terms.
     */
    private String getNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // True when current lies after prevTime; unparsable input counts as false
    public static boolean isTimeAfter(String prevTime, String current) {
        try {
            // A fresh formatter on each call avoids sharing SimpleDateFormat's mutable parsing
            // state.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(current).after(format.parse(prevTime));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Validates the typed digits and points and, when they pass, appends a new BidEntry and
     * rebinds the list.
     */
    private void addBid() {
        // The minimum comes from the "orgDetails" preferences, defaulting to "10" when unset.
        String minPoints = getSharedPreferences("orgDetails", MODE_PRIVATE).getString("point_minimum", "10");
        // Captures the session at the moment of adding, so each entry keeps it even if the radio
        // buttons change later.
        String session = this.session;
        String digits = digitsInput.getText().toString().trim();
        String points = pointsInput.getText().toString().trim();
        // A failed parse leaves 0, so points text that won't parse counts as 0 and is rejected
        // whenever the minimum is above 0.
        double pointsValue = 0;
        try {
            pointsValue = Double.parseDouble(points);
        } catch (NumberFormatException ignored) {
        }
        // An unparsable minimum falls back to 0, so any parsable points pass.
        double minPointsValue = 0;
        try {
            minPointsValue = Double.parseDouble(minPoints);
        } catch (NumberFormatException ignored) {
        }
        // Digits are checked first for presence, then for the length the type demands: type 3
        // needs 1 digit, 4 and 5 need 2, and 8, 9 and 10 need 3. Any other type id accepts any
        // length. For type 4, "7" reaches the Invalid Digits branch.
        if (digits.isEmpty()) {
            Toast.makeText(this, "Enter Digits", Toast.LENGTH_SHORT).show();
            digitsInput.setCursorVisible(true);
            digitsInput.requestFocus();
        } else if ((!typeId.equalsIgnoreCase("3") || digits.length() == 1)
            && (!typeId.equalsIgnoreCase("4") || digits.length() == 2)
            && (!typeId.equalsIgnoreCase("5") || digits.length() == 2)
            && (!typeId.equalsIgnoreCase("8") || digits.length() == 3)
            && (!typeId.equalsIgnoreCase("9") || digits.length() == 3)
            && (!typeId.equalsIgnoreCase("10") || digits.length() == 3)) {
            if (points.isEmpty()) {
                Toast.makeText(this, "Enter Points", Toast.LENGTH_SHORT).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
            } else if (pointsValue < minPointsValue) {
                Toast.makeText(this, "Points should be greater than " + minPoints, Toast.LENGTH_SHORT).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
            } else {
                // Clears both fields, appends the entry, rebuilds the adapter around the same bids
                // list and shows the list.
                pointsInput.setText("");
                digitsInput.setText("");
                bids.add(new BidEntry(digits, points, session));
                bidAdapter = new BidAdapter(GameBid.this, bids, GameBid.this);
                pointsList.setAdapter(bidAdapter);
                pointsList.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, "Invalid Digits", Toast.LENGTH_SHORT).show();
            digitsInput.setCursorVisible(true);
            digitsInput.requestFocus();
        }
    }

    /**
     * Computes the cost of all current bids and opens the confirmation dialog only when there is
     * at least one bid and the balance covers the cost.
     */
    private void submitBids() {
        // Recomputed on every attempt, so removals since the last submit are reflected.
        bidArray = "";
        totalPoints = "";
        bidArray = buildBidArray();
        totalPoints = getTotalPoints();
        String pointPrice = getSharedPreferences("orgDetails", MODE_PRIVATE).getString("point_price", "1");
        double points = 0;
        try {
            points = Double.parseDouble(totalPoints);
        } catch (NumberFormatException ignored) {
        }
        double price = 0;
        try {
            price = Double.parseDouble(pointPrice);
        } catch (NumberFormatException ignored) {
        }
        // Cost is the price per point times the total points: 60 points at "1" cost 60, which
        // exceeds an availAmount of "50" and triggers the low-balance toast.
        double total = price * points;
        // An unparsable availAmount, such as "" after a null balance, counts as 0, so any positive
        // cost is refused.
        double avail = 0;
        try {
            avail = Double.parseDouble(availAmount);
        } catch (NumberFormatException ignored) {
        }
        // The empty check comes before the balance check, so an empty list always gets "No Bid
        // Added".
        if (bids.size() == 0) {
            Toast.makeText(this, "No Bid Added", Toast.LENGTH_SHORT).show();
        } else if (total > avail) {
            Toast.makeText(this, "Low balance in wallet!", Toast.LENGTH_SHORT).show();
        } else {
            showWalletAlert();
        }
    }

    /**
     * The badge is null until onCreateOptionsMenu finds it, so earlier calls do nothing. A zero
     * balance hides it, and visibility is only changed when it differs.
     */
    private void updateWalletView() {
        if (walletBadge != null) {
            if (walletAmount == 0) {
                if (walletBadge.getVisibility() != View.GONE) {
                    walletBadge.setVisibility(View.GONE);
                }
            } else {
                walletBadge.setText(formatAmount(walletAmount));
                if (walletBadge.getVisibility() != View.VISIBLE) {
                    walletBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @SuppressLint({"SetTextI18n"})
    private void showWalletAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.wallet_alert);
        dialog.setCancelable(false);
        TextView game = dialog.findViewById(R.id.tv_title);
        TextView bids = dialog.findViewById(R.id.tv_bids);
        TextView wallet = dialog.findViewById(R.id.tv_amount);
        TextView bwallet = dialog.findViewById(R.id.tv_bwallet);
        TextView awallet = dialog.findViewById(R.id.tv_awallet);
        String pointPrice = getSharedPreferences("orgDetails", MODE_PRIVATE).getString("point_price", "1");
        double points = 0;
        try {
            points = Double.parseDouble(totalPoints);
        } catch (NumberFormatException ignored) {
        }
        double price = 0;
        try {
            price = Double.parseDouble(pointPrice);
        } catch (NumberFormatException ignored) {
        }
        double amount = points * price;
        double wValue = 0;
        try {
            // The before value is walletAmount, the last parsed balance, not the availAmount text
            // that submitBids checked.
            wValue = Double.parseDouble(String.valueOf(walletAmount));
        } catch (NumberFormatException ignored) {
        }
        // After is before minus cost: a balance of 500 and a cost of 60 show "₹ 60.0", "₹ 500.0"
        // and "₹ 440.0".
        double postW = wValue - amount;
        game.setText(gameTitle + " (" + typeTitle + ")");
        bids.setText("" + this.bids.size());
        wallet.setText("\u20b9 " + formatPoints(amount));
        bwallet.setText("\u20b9 " + formatPoints(wValue));
        awallet.setText("\u20b9 " + formatPoints(postW));
        Button cancel = dialog.findViewById(R.id.btt_cancel);
        // Confirm closes the dialog and submits using the screen's own Submit button and progress
        // bar.
        dialog.findViewById(R.id.btt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitBid(submitButton, submitProgress);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Applied after show, when the dialog's window exists.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Posts the user id with type "wallet" and stores the returned balance in both availAmount and
     * walletAmount.
     */
    private void loadWallet(final String id) {
        Request<String> checkAvlBalance = new StringRequest(Request.Method.POST, "https://bidserver.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("AvlMResponse", response);
                // The indicator is stopped as soon as any reply arrives, even one that fails to
                // parse.
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "avail_amount" leaves both balance fields unchanged.
                    if (jsonObject.has("avail_amount")) {
                        availAmount = jsonObject.getString("avail_amount");
                        // org.json returns the text "null" for a JSON null, so both that and a
                        // literal "null" string become "".
                        if (availAmount == null || availAmount.equalsIgnoreCase("null")) {
                            availAmount = "";
                        }
                        try {
                            // If the text won't parse, walletAmount keeps its earlier value while
                            // availAmount holds the new text, so the two can differ.
                            walletAmount = Double.parseDouble(availAmount);
                        } catch (NumberFormatException ignored) {
                        }
                        refreshLayout.setRefreshing(false);
                        updateWalletView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", id);
                return params;
            }
        };
        checkAvlBalance.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });
        // Uses the base context for the queue, unlike the other requests, which use the activity.
        Volley.newRequestQueue(getBaseContext()).add(checkAvlBalance);
    }

    /**
     * Removes the bid at the adapter position from the shared list and hides the list once it is
     * empty.
     */
    @Override
    public void onItemClick(int position) {
        bids.remove(position);
        bidAdapter.notifyItemRemoved(position);
        bidAdapter.notifyDataSetChanged();
        pointsList.setVisibility(bids.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Formats with one decimal and US symbols, so the separator is a dot and there is no grouping:
     * 1234.56 becomes "1234.6".
     */
    public String formatPoints(double points) {
        try {
            return new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US)).format(points);
        } catch (NumberFormatException ignored) {
            return "" + points;
        }
    }

    /**
     * Returns to GameType1 with only the game fields, not the type fields, and finishes this
     * screen, so unsent bids are dropped.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, GameType1.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("gameTitle", gameTitle);
        intent.putExtra("gameOpen", openTime);
        intent.putExtra("gameClose", closeTime);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_bid);
        // The user id comes from the "teraSession" preferences and is empty when unset.
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = sharedPreferences.getString("uId", "");
        refreshLayout = findViewById(R.id.s_rlayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        noInternetView = findViewById(R.id.internet_not);
        // Without extras the fields stay "", and typeId then matches none of the setup branches
        // below.
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            openTime = getIntent().getStringExtra("gameOpen");
            closeTime = getIntent().getStringExtra("gameClose");
            typeId = getIntent().getStringExtra("typeId");
            typeTitle = getIntent().getStringExtra("typeTitle");
        }
        ((TextView) findViewById(R.id.tv_title)).setText(gameTitle + " - " + typeTitle);
        Date today = Calendar.getInstance().getTime();
        String todayDate = new SimpleDateFormat("MMM, dd  yyyy", Locale.getDefault()).format(today);

        LinearLayout bidLayout = findViewById(R.id.ll_bid);
        addButton = findViewById(R.id.btn_add);
        pointsList = findViewById(R.id.points_list);
        pointsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // A fresh list and adapter; later adapters built in addBid share this same list.
        bids = new ArrayList<>();
        bidAdapter = new BidAdapter(this, bids, this);
        pointsList.setAdapter(bidAdapter);
        pointsInput = findViewById(R.id.ed_points);
        typeView = findViewById(R.id.tv_type);
        thirdHeaderLayout = findViewById(R.id.ll_thdr);
        dateTypeLayout = findViewById(R.id.ll_dt_ty);
        digitsInput = findViewById(R.id.ac_digits);
        // A threshold of 1 makes suggestions appear from the first typed character.
        digitsInput.setThreshold(1);
        sessionLayout = findViewById(R.id.ll_session);
        openRadio = findViewById(R.id.rb_open);
        closeRadio = findViewById(R.id.rb_close);
        // Returning false lets the touch continue to the field's own handling, so focus and cursor
        // still work.
        pointsInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(pointsInput);
                return false;
            }
        });
        digitsInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(digitsInput);
                return false;
            }
        });
        // Tapping the type label toggles the session chooser.
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionLayout.getVisibility() == View.VISIBLE) {
                    sessionLayout.setVisibility(View.GONE);
                } else {
                    sessionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The type id picks the setup. Type 3 takes single digits of length 1; types 8, 9 and 10
        // take pana lists of length 3; these four start in the open session with the date-and-type
        // header shown. Types 4 (jodi) and 5 (red bracket) take length 2, have an empty session
        // and hide the header. Any other id keeps session "open" with no length filter and no
        // number list.
        if (!typeId.equalsIgnoreCase("3")) {
            if (!typeId.equalsIgnoreCase("4")) {
                if (!typeId.equalsIgnoreCase("5")) {
                    if (!typeId.equalsIgnoreCase("8")) {
                        if (!typeId.equalsIgnoreCase("9")) {
                            if (typeId.equalsIgnoreCase("10")) {
                                session = "open";
                                dateTypeLayout.setWeightSum(2.0f);
                                thirdHeaderLayout.setVisibility(View.VISIBLE);
                                sessionLayout.setVisibility(View.GONE);
                                InputFilter[] filterArray = new InputFilter[1];
                                filterArray[0] = new InputFilter.LengthFilter(3);
                                digitsInput.setFilters(filterArray);
                                loadNumbers("Triple%20Pana");
                            }
                        } else {
                            session = "open";
                            dateTypeLayout.setWeightSum(2.0f);
                            thirdHeaderLayout.setVisibility(View.VISIBLE);
                            sessionLayout.setVisibility(View.GONE);
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(3);
                            digitsInput.setFilters(filterArray);
                            loadNumbers("Double%20Pana");
                        }
                    } else {
                        session = "open";
                        dateTypeLayout.setWeightSum(2.0f);
                        thirdHeaderLayout.setVisibility(View.VISIBLE);
                        sessionLayout.setVisibility(View.GONE);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(3);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Single%20Pana");
                    }
                } else {
                    session = "";
                    dateTypeLayout.setWeightSum(1.0f);
                    thirdHeaderLayout.setVisibility(View.GONE);
                    sessionLayout.setVisibility(View.GONE);
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(2);
                    digitsInput.setFilters(filterArray);
                    loadNumbers("Red%20Bracket");
                }
            } else {
                session = "";
                dateTypeLayout.setWeightSum(1.0f);
                thirdHeaderLayout.setVisibility(View.GONE);
                sessionLayout.setVisibility(View.GONE);
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(2);
                digitsInput.setFilters(filterArray);
                loadNumbers("Jodi%20Digits");
            }
        } else {
            session = "open";
            dateTypeLayout.setWeightSum(2.0f);
            thirdHeaderLayout.setVisibility(View.VISIBLE);
            sessionLayout.setVisibility(View.GONE);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(1);
            digitsInput.setFilters(filterArray);
            loadNumbers("Single%20Digits");
        }

        dateView = findViewById(R.id.tv_date);
        submitButton = findViewById(R.id.btn_subm);
        submitProgress = findViewById(R.id.pbar_subm);
        // Shows today's date in the default locale's month-day-year form.
        dateView.setText(todayDate);
        // The radio buttons are kept opposite by hand; each click sets the session and label, then
        // re-evaluates the buttons against the matching time.
        openRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRadio.setChecked(true);
                closeRadio.setChecked(false);
                session = "open";
                typeView.setText("open");
                updateSubmitState();
            }
        });
        closeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRadio.setChecked(false);
                closeRadio.setChecked(true);
                session = "close";
                updateSubmitState();
                typeView.setText(session);
            }
        });
        // A refresh re-checks the network; when connected it re-evaluates the buttons, reloads the
        // balance and reloads the number list for types 3, 4, 8, 9 and 10, while type 5 gets no
        // reload.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                connected = NetworkUtil.isNetworkAvailable(GameBid.this.getBaseContext());
                if (connected) {
                    noInternetView.setVisibility(View.GONE);
                    updateSubmitState();
                    loadWallet(userId);
                    if (typeId.equalsIgnoreCase("3")) {
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(1);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Single%20Digits");
                    } else if (typeId.equalsIgnoreCase("4")) {
                        // Type 4 is forced back to an empty session on refresh.
                        session = "";
                        sessionLayout.setVisibility(View.GONE);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(2);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Jodi%20Digits");
                    }
                    // For the pana types the number request stops the refresh indicator itself
                    if (typeId.equalsIgnoreCase("8")) {
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(3);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Single%20Pana");
                        return;
                    } else if (typeId.equalsIgnoreCase("9")) {
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(3);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Double%20Pana");
                        return;
                    } else if (typeId.equalsIgnoreCase("10")) {
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(3);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Triple%20Pana");
                        return;
                    }
                } else {
                    noInternetView.setVisibility(View.VISIBLE);
                }
                // Reached when offline and for types 3 and 4, so the indicator stops here while
                // their number request may still be running.
                refreshLayout.setRefreshing(false);
            }
        });
        // Initial network check; when offline only the notice is shown and no balance or state
        // update is made.
        connected = NetworkUtil.isNetworkAvailable(getBaseContext());
        if (!connected) {
            noInternetView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        } else {
            noInternetView.setVisibility(View.GONE);
            // Posting defers the first state update and balance load until after onCreate returns,
            // on the UI thread.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateSubmitState();
                    loadWallet(userId);
                }
            });
        }
        // The window is checked again at click time, because the enabled state only changes on
        // refresh or radio clicks while the clock keeps moving.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.equalsIgnoreCase("open")) {
                    if (!isTimeAfter(getNow(), getToday() + " " + openTime)) {
                        Toast.makeText(GameBid.this, "Bidding window for open is closed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (session.equalsIgnoreCase("close")) {
                    if (!isTimeAfter(getNow(), getToday() + " " + closeTime)) {
                        Toast.makeText(GameBid.this, "Bidding window for close is closed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (!isTimeAfter(getNow(), getToday() + " " + openTime)) {
                    Toast.makeText(GameBid.this, "Bidding window is closed", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitBids();
            }
        });
        // Same click-time window check as Submit, run before any input validation in addBid.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.equalsIgnoreCase("open")) {
                    if (!isTimeAfter(getNow(), getToday() + " " + openTime)) {
                        Toast.makeText(GameBid.this, "Bidding window for open is closed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (session.equalsIgnoreCase("close")) {
                    if (!isTimeAfter(getNow(), getToday() + " " + closeTime)) {
                        Toast.makeText(GameBid.this, "Bidding window for close is closed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (!isTimeAfter(getNow(), getToday() + " " + openTime)) {
                    Toast.makeText(GameBid.this, "Bidding window is closed", Toast.LENGTH_SHORT).show();
                    return;
                }
                addBid();
            }
        });
    }

    /**
     * Inflates the menu and wires up the wallet badge, then applies any balance that has already
     * been loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);
        MenuItem walletItem = menu.findItem(R.id.wallet);
        // The wallet item is hidden, but its action view is still used to find the badge.
        walletItem.setVisible(false);
        View actionView = walletItem.getActionView();
        walletBadge = actionView.findViewById(R.id.wallet_badge);
        // loadWallet may have finished before the menu existed, so the current balance is applied
        // here.
        updateWalletView();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards taps to onOptionsItemSelected, which handles only the home item, so
                // this reaches the superclass alone.
                onOptionsItemSelected(walletItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button mirrors onBackPressed: it returns to GameType1 with the game fields and
        // finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, GameType1.class);
            intent.putExtra("gameId", gameId);
            intent.putExtra("gameTitle", gameTitle);
            intent.putExtra("gameOpen", openTime);
            intent.putExtra("gameClose", closeTime);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }
}
