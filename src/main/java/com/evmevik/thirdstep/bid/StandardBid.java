/*
 * Collects bid entries from a choice, digits and points, and lists them through a RecyclerView
 * adapter. Each entry is checked against the session's time window, the required digit count and a
 * minimum points value. Submit multiplies the total points by the stored point price and checks
 * the result against the loaded wallet balance. It then asks for confirmation in a dialog, posts
 * all entries as one pipe-joined string, and reloads the balance whatever the answer. StarlineBid
 * overrides the no-arg hooks digitLength, hasChoice, getSession, newAdapter and backScreen to
 * change the rules, the list and the back target while reusing the rest.
 */
package com.evmevik.thirdstep.bid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.type.BidRemoveListener;
import com.evmevik.type.GameType1;

import core.net.util.ResponseParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bids on a choice, Odd or Even, or SP, DP or TP of a digit, for a session. An entry's digits are
 * the choice and the digit ("Odd", "SP 5"); entries go to multibid_game.php as in GameBid.
 */
public class StandardBid extends AppCompatActivity implements BidRemoveListener {
    /**
     * Read from the "teraSession" preferences in onCreate, and "" when no user is stored there.
     */
    String userId = "";
    String gameId = "";
    String gameTitle = "";
    String gameMarket = "";
    /**
     * The open and close times come from the intent; isWindowOpen joins one of them to today's
     * date, and submitBid sends both as from_time and to_time.
     */
    String openTime = "";
    String closeTime = "";
    /**
     * Decides the entry rules through digitLength; in this class only "2" behaves differently.
     */
    String typeId = "";
    String typeTitle = "";
    /**
     * Stays 0 until the first balance answer arrives, so until then any bid total above zero is
     * refused as low balance.
     */
    double walletAmount = 0.0;
    /**
     * Owned by this activity and handed to the adapter; every add or remove here is followed by
     * notifyDataSetChanged.
     */
    List<BidEntry> bids = new ArrayList<>();
    RecyclerView.Adapter<?> bidAdapter;
    RecyclerView pointsList;
    RadioGroup choiceGroup;
    RadioButton closeRadio;
    EditText digitInput;
    EditText pointsInput;
    Button submitButton;
    ProgressBar submitProgress;

    // the digits an entry needs besides its choice: none for Odd Even, one for SP, DP, TP
    int digitLength() {
        // Example: typeId "2" gives 0, so Odd and Even entries carry no digit; any other id,
        // including "", gives 1.
        return typeId.equals("2") ? 0 : 1;
    }

    /**
     * Always true here, so onCreate keeps the choice group visible and addBid prefixes the checked
     * choice to every entry.
     */
    boolean hasChoice() {
        return true;
    }

    String getSession() {
        // Example: "close" when the close radio button is checked, and "open" in every other case.
        return closeRadio.isChecked() ? "close" : "open";
    }

    RecyclerView.Adapter<?> newAdapter() {
        return new PointBidAdapter(this, bids, this);
    }

    Class<?> backScreen() {
        return GameType1.class;
    }

    private void submitBid() {
        // Hiding the button blocks another tap until one of the two response paths shows it again.
        submitButton.setVisibility(View.GONE);
        submitProgress.setVisibility(View.VISIBLE);
        final StringBuilder bidArray = new StringBuilder();
        for (BidEntry bid : bids) {
            // Each entry becomes digits-points-session followed by a pipe, e.g. "Odd-50-open|SP
            // 5-20-close|", including a pipe after the last entry.
            bidArray.append(bid.getDigit()).append("-").append(bid.getPoint()).append("-").append(bid.getType()).append("|");
        }
        Request<String> request = new StringRequest(Request.Method.POST, "https://bidserver.example/api/multibid_game.php",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A body that is not a JSON object becomes an empty object, so the getString
                    // below throws JSONException, which is only logged.
                    JSONObject responseJson = new ResponseParser(response).toJsonObject();
                    submitButton.setVisibility(View.VISIBLE);
                    submitProgress.setVisibility(View.GONE);
                    try {
                        // Only the exact string "false" counts as success; a non-empty bid_error
                        // from the server is shown instead of msg.
                        if (responseJson.getString("error").equals("false")) {
                            String bidError = responseJson.getString("bid_error");
                            Toast.makeText(StandardBid.this, bidError.isEmpty() ? responseJson.getString("msg") : bidError, Toast.LENGTH_SHORT).show();
                            // Restarting with the same intent and then finishing gives a fresh
                            // screen with an empty list but the same game extras.
                            startActivity(getIntent());
                            finish();
                        } else {
                            Toast.makeText(StandardBid.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, refusal and parse errors alike, so the stored balance is
                    // refreshed from the server each time.
                    loadWallet(userId);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submitButton.setVisibility(View.VISIBLE);
                submitProgress.setVisibility(View.GONE);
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
                params.put("bid_array", "" + bidArray);
                return params;
            }
        };
        // No retries: retry rethrows the error, so a 50-second timeout or a refused answer goes
        // straight to the error listener.
        request.setRetryPolicy(new RetryPolicy() {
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
        // A new request queue is created for every submit.
        Volley.newRequestQueue(this).add(request);
    }

    // bids are taken until the session's time of today
    private boolean isWindowOpen() {
        String session = getSession();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The bound is today's date (the first ten characters of now) plus the close time for the
        // close session and the open time otherwise; GameBid.isTimeAfter makes the comparison.
        if (GameBid.isTimeAfter(now, now.substring(0, 10) + " " + (session.equals("close") ? closeTime : openTime))) {
            return true;
        }
        // An empty session, as StarlineBid returns, gets the message without a session name.
        Toast.makeText(this, session.isEmpty() ? "Bidding window is closed" : "Bidding window for " + session + " is closed", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void addBid() {
        // The minimum comes from the "orgDetails" preferences and is "10" when unset; an
        // unparsable value counts as 0.
        String minPoints = getSharedPreferences("orgDetails", MODE_PRIVATE).getString("point_minimum", "10");
        String digit = digitInput.getText().toString().trim();
        String points = pointsInput.getText().toString().trim();
        double points1 = 0;
        try {
            // Unparsable points stay 0 and so fail the minimum check whenever the minimum is above
            // 0; with minimum "10", "10" passes and "9.5" is refused.
            points1 = Double.parseDouble(points);
        } catch (NumberFormatException ignored) {
        }
        double minPoints1 = 0;
        try {
            minPoints1 = Double.parseDouble(minPoints);
        } catch (NumberFormatException ignored) {
        }
        // The digit count must match digitLength exactly; when it is 0 the field is hidden and
        // must stay empty.
        if (digit.length() != digitLength()) {
            Toast.makeText(this, digit.isEmpty() ? "Enter Digits" : "Invalid Digits", Toast.LENGTH_SHORT).show();
            digitInput.requestFocus();
        } else if (points.isEmpty()) {
            Toast.makeText(this, "Enter Points", Toast.LENGTH_SHORT).show();
            pointsInput.requestFocus();
        } else if (points1 < minPoints1) {
            Toast.makeText(this, "Points should be greater than " + minPoints, Toast.LENGTH_SHORT).show();
            pointsInput.requestFocus();
        } else {
            if (hasChoice()) {
                // Takes the label of the checked radio button, so one button in choiceGroup must
                // be checked, or findViewById gets a missing id.
                String choice = ((RadioButton) findViewById(choiceGroup.getCheckedRadioButtonId())).getText().toString();
                // Example: choice "Odd" with no digit stays "Odd"; choice "SP" with digit "5"
                // becomes "SP 5".
                digit = digit.isEmpty() ? choice : choice + " " + digit;
            }
            digitInput.setText("");
            pointsInput.setText("");
            // The session is captured when the entry is added, so one list can mix open and close
            // entries.
            bids.add(new BidEntry(digit, points, getSession()));
            bidAdapter.notifyDataSetChanged();
            pointsList.setVisibility(View.VISIBLE);
        }
    }

    private void submitBids() {
        double points = 0;
        for (BidEntry bid : bids) {
            try {
                // Points that do not parse add nothing to the total.
                points += Double.parseDouble(bid.getPoint());
            } catch (NumberFormatException ignored) {
            }
        }
        double price = 0;
        try {
            // The point price comes from "orgDetails" and is "1" when unset; an unparsable value
            // leaves 0, which makes every total 0.
            price = Double.parseDouble(getSharedPreferences("orgDetails", MODE_PRIVATE).getString("point_price", "1"));
        } catch (NumberFormatException ignored) {
        }
        // The empty list is checked first, then the balance; e.g. entries of 50 and 20 points at
        // price 1 total 70, which is refused against a wallet of 50.
        if (bids.size() == 0) {
            Toast.makeText(this, "No Bid Added", Toast.LENGTH_SHORT).show();
        } else if (points * price > walletAmount) {
            Toast.makeText(this, "Low balance in wallet!", Toast.LENGTH_SHORT).show();
        } else {
            // Example: a total of 70 against a wallet of 100 opens the dialog showing 70.0, 100.0
            // before and 30.0 after.
            showWalletAlert(points * price);
        }
    }

    private String formatPoints(double points) {
        // US symbols force a dot as the decimal separator, and the pattern has no grouping, so
        // 1234.5 prints "1234.5" and 7 prints "7.0".
        return new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US)).format(points);
    }

    @SuppressLint({"SetTextI18n"})
    private void showWalletAlert(double amount) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.wallet_alert);
        // Not cancelable, so only Submit or Cancel closes it; Cancel keeps the list for further
        // editing.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(gameTitle + " (" + typeTitle + ")");
        ((TextView) dialog.findViewById(R.id.tv_bids)).setText("" + bids.size());
        ((TextView) dialog.findViewById(R.id.tv_amount)).setText("\u20b9 " + formatPoints(amount));
        ((TextView) dialog.findViewById(R.id.tv_bwallet)).setText("\u20b9 " + formatPoints(walletAmount));
        ((TextView) dialog.findViewById(R.id.tv_awallet)).setText("\u20b9 " + formatPoints(walletAmount - amount));
        dialog.findViewById(R.id.btt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // submitBid reads the bids list at this moment, after the dialog is gone.
                submitBid();
            }
        });
        dialog.findViewById(R.id.btt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    private void loadWallet(final String id) {
        Request<String> checkAvlBalance = new StringRequest(Request.Method.POST, "https://bidserver.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a present avail_amount replaces the balance; a missing key, bad JSON or
                    // an unparsable number leaves the old value, and network errors are ignored.
                    if (jsonObject.has("avail_amount")) {
                        walletAmount = Double.parseDouble(jsonObject.getString("avail_amount"));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        // The same no-retry policy as submitBid, with a 50-second timeout.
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
        Volley.newRequestQueue(getBaseContext()).add(checkAvlBalance);
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the tapped row; removing it shifts every later entry down by
        // one.
        bids.remove(position);
        bidAdapter.notifyDataSetChanged();
        // The list is hidden again once its last entry is removed.
        pointsList.setVisibility(bids.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Goes back to backScreen with the game's extras but without typeId or typeTitle;
        // finishing first drops this screen and its unsent entries from the stack.
        Intent intent = new Intent(this, backScreen());
        intent.putExtra("gameId", gameId);
        intent.putExtra("gameTitle", gameTitle);
        intent.putExtra("gameMarket", gameMarket);
        intent.putExtra("gameOpen", openTime);
        intent.putExtra("gameClose", closeTime);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_standard_bid);
        userId = getSharedPreferences("teraSession", MODE_PRIVATE).getString("uId", "");
        // Extras are read only when the intent has some; otherwise the fields keep their ""
        // defaults.
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            openTime = getIntent().getStringExtra("gameOpen");
            closeTime = getIntent().getStringExtra("gameClose");
            typeId = getIntent().getStringExtra("typeId");
            typeTitle = getIntent().getStringExtra("typeTitle");
            gameMarket = getIntent().getStringExtra("gameMarket");
        }
        ((TextView) findViewById(R.id.tv_title)).setText(gameTitle + " - " + typeTitle);
        choiceGroup = findViewById(R.id.rg_choice);
        closeRadio = findViewById(R.id.rb_close);
        digitInput = findViewById(R.id.ed_digit);
        pointsInput = findViewById(R.id.ed_points);
        submitButton = findViewById(R.id.btn_subm);
        submitProgress = findViewById(R.id.pbar_subm);
        // In this class hasChoice is true, so only the Odd and Even case (digitLength 0) applies:
        // the first two buttons are relabelled and the third is hidden.
        if (!hasChoice()) {
            choiceGroup.setVisibility(View.GONE);
        } else if (digitLength() == 0) {
            ((RadioButton) findViewById(R.id.rb_1)).setText("Odd");
            ((RadioButton) findViewById(R.id.rb_2)).setText("Even");
            findViewById(R.id.rb_3).setVisibility(View.GONE);
        }
        digitInput.setVisibility(digitLength() == 0 ? View.GONE : View.VISIBLE);
        // The filter caps typing at digitLength, and Math.max keeps the limit at 1 or more for the
        // hidden field.
        digitInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Math.max(digitLength(), 1))});
        pointsList = findViewById(R.id.points_list);
        pointsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        bidAdapter = newAdapter();
        pointsList.setAdapter(bidAdapter);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is checked again on every Add and every Submit, so a screen left open
                // past the time stops taking bids.
                if (isWindowOpen()) {
                    addBid();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWindowOpen()) {
                    submitBids();
                }
            }
        });
        // The first balance load; until it answers, walletAmount is 0.
        loadWallet(userId);
    }
}
