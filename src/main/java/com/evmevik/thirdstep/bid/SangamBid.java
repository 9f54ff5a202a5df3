/*
 * Lets the user place one bid made of two numbers for a game, then refreshes the wallet balance.
 * onCreate reads the game and type ids from the launching intent, shows the input fields that the
 * type id and session need, and fills their suggestion lists from the number service. Tapping
 * submit first checks that today's open time has not yet passed. validateAndSubmit then checks
 * field lengths, the point minimum and the balance, showConfirmDialog shows the cost, and
 * submitBid posts the bid. Every request goes through the one Volley queue made in onCreate, and
 * fetchWallet refreshes availAmount and walletAmount after each submit so later checks see the new
 * balance.
 */
package com.evmevik.thirdstep.bid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.type.GameType1;

import lib.app.ui.list.NumberAdapter;
import lib.app.ui.list.NumberItem;
import app.network.util.NetworkUtil;
import core.net.util.ResponseParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the request callbacks. validateAndSubmit copies the text
 * views into openDigit, closeDigit, openPana, closePana and points, and submitBid's getParams
 * reads those copies rather than the views, so validation must run before a submit.
 */
public class SangamBid extends AppCompatActivity {

    /**
     * User id read from the "teraSession" preferences in onCreate, "" when none is stored. It is
     * sent unchanged to the wallet and bid services.
     */
    String uId;
    /**
     * Game data copied from the launching intent. gameOpen is joined to today's date and parsed as
     * HH:mm:ss by the time check, and all four values are passed back when returning to GameType1.
     */
    String gameId = "";
    String gameTitle = "";
    String gameOpen = "";
    String gameClose = "";
    /**
     * Only "17" and "18" get fields, suggestion lists and validation; any other type id leaves the
     * form without inputs and makes submit do nothing past the time check.
     */
    String typeId = "";
    String typeTitle = "";
    /**
     * "open" by default, switched to "close" by the radios, and set to "" in onCreate for type
     * "18", where it is sent as an empty value.
     */
    String session = "open";

    /**
     * Views bound in onCreate; submitButton and submitProgress are also swapped by submitBid while
     * a bid is in flight.
     */
    EditText pointsView;
    Button submitButton;
    ProgressBar submitProgress;
    TextView dateView;
    TextView typeView;
    LinearLayout sessionLayout;
    RadioButton openRadio;
    RadioButton closeRadio;

    /**
     * Entry fields with drop-down suggestions; each gets its adapter from the matching load method
     * once that request returns.
     */
    AutoCompleteTextView openDigitView;
    AutoCompleteTextView closePanaView;
    AutoCompleteTextView openPanaView;
    AutoCompleteTextView closeDigitView;

    /**
     * Each load call replaces its list and adapter with new ones instead of clearing them, so a
     * refresh builds fresh suggestions.
     */
    private ArrayList<NumberItem> openDigitItems;
    private ArrayList<NumberItem> closeDigitItems;
    private ArrayList<NumberItem> openPanaItems;
    private ArrayList<NumberItem> closePanaItems;
    private NumberAdapter openDigitAdapter;
    private NumberAdapter closeDigitAdapter;
    private NumberAdapter openPanaAdapter;
    private NumberAdapter closePanaAdapter;

    /**
     * Result of the last connectivity check, taken in onCreate and on each pull to refresh.
     */
    boolean isOnline;
    SwipeRefreshLayout refreshLayout;
    TextView internetNotText;

    /**
     * Trimmed copies of the inputs, set by validateAndSubmit and sent by submitBid.
     */
    String openDigit = "";
    String closeDigit = "";
    String openPana = "";
    String closePana = "";
    String points = "";
    /**
     * Balance as a number, used by the toolbar badge and the confirm dialog. It keeps its last
     * value when the server sends text that does not parse, and a value of 0 hides the badge.
     */
    double walletAmount = 0;
    /**
     * Balance as the server sent it, or "" for a "null" value. validateAndSubmit parses this one,
     * so before the first wallet reply it counts as 0.
     */
    String availAmount = "";
    RequestQueue mRequestQueue;
    /**
     * Badge on the toolbar wallet action; null until onCreateOptionsMenu binds it.
     */
    TextView walletBadge;

    /**
     * Posts the bid as form fields and hides the submit button behind the progress bar until a
     * reply or an error arrives. The digits and digits2 values depend on typeId and session in the
     * same way validateAndSubmit checked them, so this runs only from the confirm dialog after
     * validation passed.
     */
    private void submitBid(final Button button, final ProgressBar progress) {
        button.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        Uri.Builder uri = Uri.parse("https://gamehub.example/api/game.php").buildUpon();
        uri.appendQueryParameter("type", "start");
        uri.appendQueryParameter("u_id", uId);
        uri.appendQueryParameter("g_id", gameId);
        uri.appendQueryParameter("from_time", gameOpen);
        uri.appendQueryParameter("to_time", gameClose);
        uri.appendQueryParameter("game_name", gameTitle);
        uri.appendQueryParameter("sub_game", typeTitle);
        uri.appendQueryParameter("total_amt", typeTitle);
        if (typeId.equalsIgnoreCase("17")) {
            if (session.equalsIgnoreCase("open")) {
                uri.appendQueryParameter("digits", openDigit);
                uri.appendQueryParameter("digits2", closePana);
            } else if (session.equalsIgnoreCase("close")) {
                uri.appendQueryParameter("digits", openPana);
                uri.appendQueryParameter("digits2", closeDigit);
            }
        } else if (typeId.equalsIgnoreCase("18")) {
            uri.appendQueryParameter("digits", openPana);
            uri.appendQueryParameter("digits2", closePana);
        }
        uri.appendQueryParameter("points", points);
        uri.appendQueryParameter("session", session);

        // Volley sends the map returned by getParams as the POST body.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://gamehub.example/api/game.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // ResponseParser turns the raw reply into a JSON object, which is read for "error"
                // and "msg".
                ResponseParser parser = new ResponseParser(response);
                JSONObject data = parser.toJsonObject();
                try {
                    // The button is restored before any field is read, so it returns even when a
                    // field is missing and the JSONException path is taken.
                    button.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    // Success is signalled by "error" equal to "false". The activity then restarts
                    // itself with the same intent, which clears every field and reloads the
                    // suggestion lists.
                    if (data.getString("error").equals("false")) {
                        Toast.makeText(SangamBid.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        startActivity(getIntent());
                    } else {
                        Toast.makeText(SangamBid.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // The balance is fetched again on success, on refusal and on a parse failure,
                    // so the badge and availAmount follow the server.
                    fetchWallet(uId);
                } catch (JSONException e) {
                    fetchWallet(uId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure or timeout the button comes back and the balance is
                // refreshed, but no message is shown.
                button.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                fetchWallet(uId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Type "17" pairs the single digit of the chosen session with the three-char pana
                // of the other. The open session sends openDigit and closePana, and close sends
                // openPana and closeDigit. Type "18" sends both panas. For type "17" with a
                // session that is neither, no digits are sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "start");
                params.put("u_id", uId);
                params.put("g_id", gameId);
                params.put("from_time", gameOpen);
                params.put("to_time", gameClose);
                params.put("game_name", gameTitle);
                params.put("sub_game", typeTitle);
                if (typeId.equalsIgnoreCase("17")) {
                    if (session.equalsIgnoreCase("open")) {
                        params.put("digits", openDigit);
                        params.put("digits2", closePana);
                    } else if (session.equalsIgnoreCase("close")) {
                        params.put("digits", openPana);
                        params.put("digits2", closeDigit);
                    }
                } else if (typeId.equalsIgnoreCase("18")) {
                    params.put("digits", openPana);
                    params.put("digits2", closePana);
                }
                params.put("points", points);
                params.put("session", session);
                return params;
            }
        };
        // One attempt with a 50 second timeout: the retry count is 0 and retry rethrows, so any
        // timeout or failure goes straight to the error listener. Every request in this class uses
        // the same policy.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        // Added to the activity's queue, which is stopped in onDestroy.
        mRequestQueue.add(stringRequest);
    }

    /**
     * Asks for the soft keyboard for a field only when the field can take input. The request is
     * posted to the view's queue, so it runs after the current touch has been handled and the
     * field has taken focus.
     */
    private void showKeyboard(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                public void run() {
                    (((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)))
                            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    // Shortens large amounts with a k/M/B/T/P/E suffix.
    public static String formatAmount(Number amount) {
        // Index 0 is a blank that is never used, because values under 1000 take the plain branch;
        // each later index stands for another factor of 1000.
        char[] chars = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};

        // The fraction is dropped before measuring, so 1500.75 is treated as 1500. For 1234567,
        // log10 is about 6.09, magnitude is 6 and index is 2, which gives 1.234567 and the text
        // "1.23M".
        long value = amount.longValue();
        // For 0, log10 gives negative infinity, which the cast turns into Integer.MIN_VALUE. For a
        // negative value it gives NaN, which the cast turns into 0. Both are below 3 and take the
        // plain branch.
        int magnitude = (int) Math.floor(Math.log10(value));
        int index = magnitude / 3;

        // Values below 1000 are printed in full with grouping; for example, 999 gives "999.00".
        if (magnitude < 3 || index >= chars.length) {
            return new DecimalFormat("#,##0.00").format(value);
        } else {
            // The value is divided by 1000 to the power of index, so 2500 becomes 2.5 and prints
            // as "2.50k".
            return new DecimalFormat("#0.00").format(value / Math.pow(10, index * 3)) + chars[index];
        }
    }

    /**
     * Loads three-char suggestions for the close pana field. The argument is appended raw as the
     * type query value, so it must already be URL-encoded. The list is replaced at call time, and
     * each array element's "number" becomes one item. An element without a readable "number" is
     * logged and skipped, and the adapter is built only after the whole array has been read.
     */
    private void loadClosePanaNumbers(String url, final AutoCompleteTextView textView) {
        closePanaItems = new ArrayList<>();
        Log.e("closePanaa", "https://gamehub.example/api/number_master.php?type=" + url);
        Request<JSONArray> numberRequest = new JsonArrayRequest("https://gamehub.example/api/number_master.php?type=" + url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                String number = obj.getString("number");
                                closePanaItems.add(new NumberItem(number));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        closePanaAdapter = new NumberAdapter(SangamBid.this, R.layout.custom_row, closePanaItems);
                        textView.setAdapter(closePanaAdapter);
                        // The refresh indicator stops on success and on error alike; with several
                        // loads in flight, the first one to finish stops it.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                refreshLayout.setRefreshing(false);
            }
        });
        // Same single-attempt policy as submitBid.
        numberRequest.setRetryPolicy(new RetryPolicy() {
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
        mRequestQueue.add(numberRequest);
    }

    /**
     * Same flow as loadClosePanaNumbers but for the close digit field, with the value sent as the
     * sub_game query parameter; onCreate passes the already encoded "Single%20Digits".
     */
    private void loadCloseDigitNumbers(String url, final AutoCompleteTextView textView) {
        closeDigitItems = new ArrayList<>();
        Request<JSONArray> numberRequest = new JsonArrayRequest("https://gamehub.example/api/number_master.php?sub_game=" + url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                String number = obj.getString("number");
                                closeDigitItems.add(new NumberItem(number));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        closeDigitAdapter = new NumberAdapter(SangamBid.this, R.layout.custom_row, closeDigitItems);
                        textView.setAdapter(closeDigitAdapter);
                        // Ends the refresh indicator once the close digit list is attached.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                refreshLayout.setRefreshing(false);
            }
        });
        numberRequest.setRetryPolicy(new RetryPolicy() {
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
        mRequestQueue.add(numberRequest);
    }

    /**
     * Same flow as loadClosePanaNumbers but for the open pana field, also using the type query
     * parameter.
     */
    private void loadOpenPanaNumbers(String url, final AutoCompleteTextView textView) {
        openPanaItems = new ArrayList<>();
        Log.e("Dtatata", "::https://gamehub.example/api/number_master.php?type=" + url);
        Request<JSONArray> numberRequest = new JsonArrayRequest("https://gamehub.example/api/number_master.php?type=" + url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                String number = obj.getString("number");
                                openPanaItems.add(new NumberItem(number));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        openPanaAdapter = new NumberAdapter(SangamBid.this, R.layout.custom_row, openPanaItems);
                        textView.setAdapter(openPanaAdapter);
                        // Ends the refresh indicator once the open pana list is attached.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                refreshLayout.setRefreshing(false);
            }
        });
        numberRequest.setRetryPolicy(new RetryPolicy() {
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
        mRequestQueue.add(numberRequest);
    }

    /**
     * Same flow as loadCloseDigitNumbers but for the open digit field, also using the sub_game
     * query parameter.
     */
    private void loadOpenDigitNumbers(String url, final AutoCompleteTextView textView) {
        openDigitItems = new ArrayList<>();
        Request<JSONArray> numberRequest = new JsonArrayRequest("https://gamehub.example/api/number_master.php?sub_game=" + url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                String number = obj.getString("number");
                                openDigitItems.add(new NumberItem(number));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        openDigitAdapter = new NumberAdapter(SangamBid.this, R.layout.custom_row, openDigitItems);
                        textView.setAdapter(openDigitAdapter);
                        // Ends the refresh indicator once the open digit list is attached.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                refreshLayout.setRefreshing(false);
            }
        });
        numberRequest.setRetryPolicy(new RetryPolicy() {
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
        mRequestQueue.add(numberRequest);
    }

    /**
     * Enables the submit button only while today's open time still lies ahead. At 10:15:00 with
     * gameOpen "11:00:00" the check passes, and at 11:30:00 it fails. It also fails when gameOpen
     * does not parse as HH:mm:ss, so an unreadable time disables bidding. The same open time is
     * used for either session.
     */
    private void updateSubmitState() {
        boolean withinWindow = isAfter(now(), today() + " " + gameOpen);
        if (!withinWindow) {
            submitButton.setEnabled(false);
            submitButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
            submitButton.setText("Bidding window is closed");
        } else {
            submitButton.setEnabled(true);
            submitButton.setText("Submit");
            submitButton.setBackground(getResources().getDrawable(R.drawable.button_backgroun_1));
        }
    }

    /**
     * Date part in the device time zone, used to place gameOpen on today's date.
     */
    private String today() {
        SimpleDateFormat dfYmd = new SimpleDateFormat("yyyy-MM-dd");
        return dfYmd.format(new Date());
    }

    /**
     * Current time in the same pattern that isAfter parses.
     */
    private String now() {
        SimpleDateFormat dfYmdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dfYmdHms.format(new Date());
    }

    // True when dateTime2 is later than dateTime1; false if either cannot be parsed.
    public static boolean isAfter(String dateTime1, String dateTime2) {
        try {
            // Both strings must match yyyy-MM-dd HH:mm:ss. A parse failure, including a null
            // argument, is caught by the broad catch and gives false.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date2 = format.parse(dateTime2);
            Date date1 = format.parse(dateTime1);

            // The comparison is strict, so equal times give false.
            return date2.after(date1);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Copies the inputs into the fields and checks them in field order, stopping at the first
     * problem with a toast and focus on that field; only when all checks pass does it open the
     * confirm dialog. Only lengths are checked, not digits: the input filters cap the length, but
     * the content is taken as typed.
     */
    private void validateAndSubmit() {
        openDigit = openDigitView.getText().toString().trim();
        closeDigit = closeDigitView.getText().toString().trim();
        openPana = openPanaView.getText().toString().trim();
        closePana = closePanaView.getText().toString().trim();
        points = pointsView.getText().toString().trim();

        // Price per point and minimum points come from the "orgDetails" preferences, defaulting to
        // "1" and "10" when absent.
        SharedPreferences orgSession = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String pPrice = orgSession.getString("point_price", "1");
        String pMini = orgSession.getString("point_minimum", "10");

        // Each parse falls back to 0. Text that is not a number counts as 0 points, which the
        // default minimum of 10 rejects.
        double numPoints = 0;
        try {
            numPoints = Double.parseDouble(points);
        } catch (NumberFormatException e) {
            numPoints = 0;
        }
        double pointPrice = 0;
        try {
            pointPrice = Double.parseDouble(pPrice);
        } catch (NumberFormatException e) {
            pointPrice = 0;
        }
        double pointsMini = 0;
        try {
            pointsMini = Double.parseDouble(pMini);
        } catch (NumberFormatException e) {
            pointsMini = 0;
        }
        // Cost is points times price; for example, 50 points at 1 each costs 50. With availAmount
        // "40" that bid fails the balance check, and with "60" it passes.
        double totalAmount = numPoints * pointPrice;
        // availAmount is "" until the first wallet reply, so it parses as 0 and any positive cost
        // is refused as low balance until then.
        double avlAmnt = 0;
        try {
            avlAmnt = Double.parseDouble(availAmount);
        } catch (NumberFormatException e) {
            avlAmnt = 0;
        }

        // The type is checked first, then the session; a type "17" form whose session is neither
        // open nor close gets no message at all.
        if (typeId.equalsIgnoreCase("17")) {
            if (session.equalsIgnoreCase("open")) {
                if (openDigit.isEmpty()) {
                    Toast.makeText(SangamBid.this, "Enter Open Digit", Toast.LENGTH_SHORT).show();
                    openDigitView.setCursorVisible(true);
                    openDigitView.requestFocus();
                } else if (openDigit.length() == 1) {
                    if (closePana.isEmpty()) {
                        Toast.makeText(SangamBid.this, "Enter Close Pana", Toast.LENGTH_SHORT).show();
                        closePanaView.setCursorVisible(true);
                        closePanaView.requestFocus();
                    } else if (closePana.length() == 3) {
                        if (points.isEmpty()) {
                            Toast.makeText(SangamBid.this, "Enter Points", Toast.LENGTH_SHORT).show();
                            pointsView.setCursorVisible(true);
                            pointsView.requestFocus();
                        } else if (numPoints < pointsMini) {
                            Toast.makeText(SangamBid.this, "Points should be greater than " + pMini, Toast.LENGTH_SHORT).show();
                            pointsView.setCursorVisible(true);
                            pointsView.requestFocus();
                        } else if ((totalAmount > avlAmnt)) {
                            Toast.makeText(SangamBid.this, "Low balance in wallet!", Toast.LENGTH_SHORT).show();
                        } else {
                            showConfirmDialog();
                        }
                    } else {
                        Toast.makeText(SangamBid.this, "Invalid Close Pana", Toast.LENGTH_SHORT).show();
                        closePanaView.setCursorVisible(true);
                        closePanaView.requestFocus();
                    }
                } else {
                    Toast.makeText(SangamBid.this, "Invalid Open Digit", Toast.LENGTH_SHORT).show();
                    openDigitView.setCursorVisible(true);
                    openDigitView.requestFocus();
                }
            } else if (session.equalsIgnoreCase("close")) {
                if (openPana.isEmpty()) {
                    Toast.makeText(SangamBid.this, "Enter Open Pana", Toast.LENGTH_SHORT).show();
                    openPanaView.setCursorVisible(true);
                    openPanaView.requestFocus();
                } else if (openPana.length() == 3) {
                    if (closeDigit.isEmpty()) {
                        Toast.makeText(SangamBid.this, "Enter Close Digit", Toast.LENGTH_SHORT).show();
                        closeDigitView.setCursorVisible(true);
                        closeDigitView.requestFocus();
                    } else if (closeDigit.length() == 1) {
                        if (points.isEmpty()) {
                            Toast.makeText(SangamBid.this, "Enter Points", Toast.LENGTH_SHORT).show();
                            pointsView.setCursorVisible(true);
                            pointsView.requestFocus();
                        } else if (numPoints < pointsMini) {
                            Toast.makeText(SangamBid.this, "Points should be greater than " + pMini, Toast.LENGTH_SHORT).show();
                            pointsView.setCursorVisible(true);
                            pointsView.requestFocus();
                        } else if ((totalAmount > avlAmnt)) {
                            Toast.makeText(SangamBid.this, "Low balance in wallet!", Toast.LENGTH_SHORT).show();
                        } else {
                            showConfirmDialog();
                        }
                    } else {
                        Toast.makeText(SangamBid.this, "Invalid Close Digit", Toast.LENGTH_SHORT).show();
                        closeDigitView.setCursorVisible(true);
                        closeDigitView.requestFocus();
                    }
                } else {
                    Toast.makeText(SangamBid.this, "Invalid Open Pana", Toast.LENGTH_SHORT).show();
                    openPanaView.setCursorVisible(true);
                    openPanaView.requestFocus();
                }
            }
        } else if (typeId.equalsIgnoreCase("18")) {
            // Type "18" ignores session and needs two three-char panas before the same points and
            // balance checks.
            if (openPana.isEmpty()) {
                Toast.makeText(SangamBid.this, "Enter Open Pana", Toast.LENGTH_SHORT).show();
                openPanaView.setCursorVisible(true);
                openPanaView.requestFocus();
            } else if (openPana.length() == 3) {
                if (closePana.isEmpty()) {
                    Toast.makeText(SangamBid.this, "Enter Close Pana", Toast.LENGTH_SHORT).show();
                    closePanaView.setCursorVisible(true);
                    closePanaView.requestFocus();
                } else if (closePana.length() == 3) {
                    if (points.isEmpty()) {
                        Toast.makeText(SangamBid.this, "Enter Points", Toast.LENGTH_SHORT).show();
                        pointsView.setCursorVisible(true);
                        pointsView.requestFocus();
                    } else if (numPoints < pointsMini) {
                        Toast.makeText(SangamBid.this, "Points should be greater than " + pMini, Toast.LENGTH_SHORT).show();
                        pointsView.setCursorVisible(true);
                        pointsView.requestFocus();
                    } else if ((totalAmount > avlAmnt)) {
                        Toast.makeText(SangamBid.this, "Low balance in wallet!", Toast.LENGTH_SHORT).show();
                    } else {
                        showConfirmDialog();
                    }
                } else {
                    Toast.makeText(SangamBid.this, "Invalid Close Pana", Toast.LENGTH_SHORT).show();
                    closePanaView.setCursorVisible(true);
                    closePanaView.requestFocus();
                }
            } else {
                Toast.makeText(SangamBid.this, "Invalid Open Pana", Toast.LENGTH_SHORT).show();
                openPanaView.setCursorVisible(true);
                openPanaView.requestFocus();
            }
        }
    }


    /**
     * Shows walletAmount on the toolbar badge and hides the badge when the amount is 0; for
     * example, 2500 shows "2.50k". It does nothing until the menu has bound the badge, and
     * onCreateOptionsMenu calls it once the badge exists, so a balance fetched earlier still
     * appears.
     */
    private void updateWalletBadge() {
        if (walletBadge != null) {
            if (walletAmount == 0) {
                // Visibility is set only when it changes.
                if (walletBadge.getVisibility() != View.GONE) walletBadge.setVisibility(View.GONE);
            } else {
                walletBadge.setText(formatAmount(walletAmount));
                if (walletBadge.getVisibility() != View.VISIBLE) walletBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled, showing the game and type, a bid
     * count of 1, the cost, the balance before and the balance after. The cost is recomputed from
     * points and the stored price. The balances come from walletAmount, not from the availAmount
     * text used by validation. Only the dialog's submit button calls submitBid.
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(SangamBid.this);
        dialog.setContentView(R.layout.wallet_alert);
        dialog.setCancelable(false);
        TextView uTitle = dialog.findViewById(R.id.tv_title);
        TextView utBids = dialog.findViewById(R.id.tv_bids);
        TextView utAmount = dialog.findViewById(R.id.tv_amount);
        TextView utbAmount = dialog.findViewById(R.id.tv_bwallet);
        TextView utaAmount = dialog.findViewById(R.id.tv_awallet);

        SharedPreferences orgSession = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String pPrice = orgSession.getString("point_price", "1");


        double numPoints = 0;
        try {
            numPoints = Double.parseDouble(points);
        } catch (NumberFormatException e) {
            numPoints = 0;
        }
        double pointPrice = 0;
        try {
            pointPrice = Double.parseDouble(pPrice);
        } catch (NumberFormatException e) {
            pointPrice = 0;
        }
        // For 50 points at price 1 and walletAmount 200, the dialog shows 50.0, 200.0 and 150.0.
        double totalAmount = numPoints * pointPrice;
        double avlAmnt = 0;
        try {
            // walletAmount is turned into text and parsed back, which gives the same number.
            avlAmnt = Double.parseDouble(String.valueOf(walletAmount));
        } catch (NumberFormatException e) {
            avlAmnt = 0;
        }
        double aftrWallet = avlAmnt - totalAmount;

        uTitle.setText(gameTitle + " (" + typeTitle + ")");
        utBids.setText("1");
        utAmount.setText("₹ " +formatPoints(totalAmount));
        utbAmount.setText("₹ " + formatPoints(avlAmnt));
        utaAmount.setText("₹ " + formatPoints(aftrWallet));

        final Button btt_cancel = dialog.findViewById(R.id.btt_cancel);
        final Button submit = dialog.findViewById(R.id.btt_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. The page's own submit button and progress bar are
                // passed in, so submitBid swaps those while the request runs.
                dialog.dismiss();
                submitBid(submitButton, submitProgress);
            }
        });

        btt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow()
                .setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Asks the wallet service for the user's balance, sending type=wallet and user_id as form
     * fields. When the reply has "avail_amount", availAmount takes it as text, with "null" turned
     * into "", and walletAmount takes the parsed number or keeps its old value; the badge is then
     * redrawn. A reply without the key, or one that is not JSON, leaves both unchanged. The
     * parameter shadows the uId field.
     */
    private void fetchWallet(final String uId) {
        Request<String> avlAmountRequest = new StringRequest(Request.Method.POST, "https://gamehub.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("AvlMResponse", response);
                // The refresh indicator stops as soon as any reply arrives, before parsing.
                refreshLayout.setRefreshing(false);
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                    if (jsonResponse.has("avail_amount")) {
                        availAmount = jsonResponse.getString("avail_amount");
                        if (availAmount == null || availAmount.equalsIgnoreCase("null")) {
                            availAmount = "";
                        }
                        try {
                            walletAmount = Double.parseDouble(availAmount);
                        } catch (NumberFormatException e) { }
                        refreshLayout.setRefreshing(false);
                        updateWalletBadge();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "wallet");
                params.put("user_id", uId);
                return params;
            }
        };
        avlAmountRequest.setRetryPolicy(new RetryPolicy() {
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
        mRequestQueue.add(avlAmountRequest);
    }


    /**
     * Back goes to GameType1 with the game extras instead of using the default back behaviour,
     * finishing this screen; the home arrow does the same in onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SangamBid.this, GameType1.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("gameTitle", gameTitle);
        intent.putExtra("gameOpen", gameOpen);
        intent.putExtra("gameClose", gameClose);
        finish();
        startActivity(intent);
        // Slide animation applied to the finish and start pair above.
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    /**
     * The queue is built first because every loader and fetch below uses it. The method then reads
     * the user id and intent extras, binds the views, shows the fields for the type id, and starts
     * that type's suggestion loads. Finally, if the device is online, it checks the bid window and
     * fetches the balance.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sangam_bid);
        mRequestQueue = Volley.newRequestQueue(this);

        // The user id comes from the "teraSession" preferences and defaults to "".
        SharedPreferences sSession = getSharedPreferences("teraSession", MODE_PRIVATE);
        uId = sSession.getString("uId", "");
        String uName = sSession.getString("uFullName", "");
        String uUserName = sSession.getString("uUserName", "");
        String uMobile = sSession.getString("uMobile", "");
        String uEmail = sSession.getString("uEmail", "");
        String uRCode = sSession.getString("uRCode", "");
        String uProfile = sSession.getString("uProfile", "");

        refreshLayout = findViewById(R.id.s_rlayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        internetNotText = findViewById(R.id.internet_not);

        // Without extras, the game fields stay "", so no type branch below matches and no fields
        // are prepared. When extras exist, typeId must be among them, because equalsIgnoreCase is
        // called on it below.
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
            typeId = getIntent().getStringExtra("typeId");
            typeTitle = getIntent().getStringExtra("typeTitle");
        }

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(gameTitle + " - " + typeTitle);

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("MMM, dd  yyyy", Locale.getDefault());
        String formattedDate = df.format(c);
        dateView = findViewById(R.id.tv_date);
        dateView.setText(formattedDate);

        LinearLayout openDigitLayout = findViewById(R.id.ll_opendigit);
        LinearLayout closePanaLayout = findViewById(R.id.ll_closepana);
        LinearLayout openPanaLayout = findViewById(R.id.ll_openpana);
        LinearLayout closeDigitLayout = findViewById(R.id.ll_closedigit);

        LinearLayout typeLayout = findViewById(R.id.ll_thdr);
        LinearLayout ltyLayout = findViewById(R.id.ll_dt_ty);

        pointsView = findViewById(R.id.et_points);

        openDigitView = findViewById(R.id.ac_opendigit);
        closePanaView = findViewById(R.id.ac_closepana);
        openPanaView = findViewById(R.id.ac_openPana);
        closeDigitView = findViewById(R.id.ac_closeDigit);

        // Suggestions appear after a single typed character.
        openDigitView.setThreshold(1);
        closePanaView.setThreshold(1);
        openPanaView.setThreshold(1);
        closeDigitView.setThreshold(1);

        // Returning false lets the field still handle the touch, so focus and cursor behave as
        // usual after the keyboard request.
        openDigitView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                showKeyboard(openDigitView);
                return false;
            }
        });
        closePanaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                showKeyboard(closePanaView);
                return false;
            }
        });
        openPanaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                showKeyboard(openPanaView);
                return false;
            }
        });
        closeDigitView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                showKeyboard(closeDigitView);
                return false;
            }
        });

        sessionLayout = findViewById(R.id.ll_session);

        openRadio = findViewById(R.id.rb_open);
        closeRadio = findViewById(R.id.rb_close);

        submitButton = findViewById(R.id.btn_subm);
        submitProgress = findViewById(R.id.pbar_subm);


        typeView = findViewById(R.id.tv_type);
        // Tapping the type label shows or hides the open/close chooser.
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionLayout.getVisibility() == View.VISIBLE)
                    sessionLayout.setVisibility(View.GONE);
                else
                    sessionLayout.setVisibility(View.VISIBLE);
            }
        });

        // Type "17" starts in the open session, showing open digit and close pana, with digits
        // limited to 1 char and panas to 3. All four lists are loaded, so switching session needs
        // no new request.
        if (typeId.equalsIgnoreCase("17")) {
            openDigitLayout.setVisibility(View.VISIBLE);
            closePanaLayout.setVisibility(View.VISIBLE);
            openPanaLayout.setVisibility(View.GONE);
            closeDigitLayout.setVisibility(View.GONE);

            InputFilter[] OPFilterArray = new InputFilter[1];
            OPFilterArray[0] = new InputFilter.LengthFilter(1);
            openDigitView.setFilters(OPFilterArray);
            closeDigitView.setFilters(OPFilterArray);

            InputFilter[] ClPFilterArray = new InputFilter[1];
            ClPFilterArray[0] = new InputFilter.LengthFilter(3);
            openPanaView.setFilters(ClPFilterArray);
            closePanaView.setFilters(ClPFilterArray);

            loadOpenDigitNumbers("Single%20Digits", openDigitView);
            loadCloseDigitNumbers("Single%20Digits", closeDigitView);
            loadOpenPanaNumbers("sangam", openPanaView);
            loadClosePanaNumbers("sangam", closePanaView);

        } else if (typeId.equalsIgnoreCase("18")) {
            // Type "18" uses only the two pana fields, hides the session chooser and clears
            // session.
            openDigitLayout.setVisibility(View.GONE);
            closePanaLayout.setVisibility(View.VISIBLE);
            openPanaLayout.setVisibility(View.VISIBLE);
            closeDigitLayout.setVisibility(View.GONE);

            session = "";
            sessionLayout.setVisibility(View.GONE);

            InputFilter[] OPClPFilterArray = new InputFilter[1];
            OPClPFilterArray[0] = new InputFilter.LengthFilter(3);
            openPanaView.setFilters(OPClPFilterArray);
            closePanaView.setFilters(OPClPFilterArray);

            loadOpenPanaNumbers("sangam", openPanaView);
            loadClosePanaNumbers("sangam", closePanaView);
        }

        // Choosing open shows the open digit and close pana fields and rechecks the window. Both
        // radios are set explicitly, so only one stays checked.
        openRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRadio.setChecked(true);
                closeRadio.setChecked(false);

                openDigitLayout.setVisibility(View.VISIBLE);
                closePanaLayout.setVisibility(View.VISIBLE);
                openPanaLayout.setVisibility(View.GONE);
                closeDigitLayout.setVisibility(View.GONE);

                session = "open";
                typeView.setText("open");
                updateSubmitState();
            }
        });

        // Choosing close shows the open pana and close digit fields, which validateAndSubmit and
        // submitBid read for this session.
        closeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRadio.setChecked(false);
                closeRadio.setChecked(true);

                openDigitLayout.setVisibility(View.GONE);
                closePanaLayout.setVisibility(View.GONE);
                openPanaLayout.setVisibility(View.VISIBLE);
                closeDigitLayout.setVisibility(View.VISIBLE);

                session = "close";
                typeView.setText("close");
                updateSubmitState();
            }
        });

        // The window is checked again at tap time, because the button state is updated only on
        // start, on refresh and on a session change, and the open time may have passed since then.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean withinWindow = isAfter(now(), today() + " " + gameOpen);
                if (!withinWindow) {
                    Toast.makeText(SangamBid.this, "Bidding window is closed", Toast.LENGTH_SHORT).show();
                    return;
                }
                validateAndSubmit();
            }
        });

        // When online, pull to refresh reruns the window check, the balance fetch and the
        // suggestion loads for the current type. Each load ends the indicator; for other type ids
        // no load runs, so the indicator is stopped directly.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtil.isNetworkAvailable(getBaseContext());
                if (isOnline) {
                    internetNotText.setVisibility(View.GONE);
                    updateSubmitState();
                    fetchWallet(uId);
                    if (typeId.equalsIgnoreCase("17")) {
                        InputFilter[] OPFilterArray = new InputFilter[1];
                        OPFilterArray[0] = new InputFilter.LengthFilter(1);
                        openDigitView.setFilters(OPFilterArray);
                        closeDigitView.setFilters(OPFilterArray);

                        InputFilter[] ClPFilterArray = new InputFilter[1];
                        ClPFilterArray[0] = new InputFilter.LengthFilter(3);
                        openPanaView.setFilters(ClPFilterArray);
                        closePanaView.setFilters(ClPFilterArray);

                        loadOpenDigitNumbers("Single%20Digits", openDigitView);
                        loadCloseDigitNumbers("Single%20Digits", closeDigitView);
                        loadOpenPanaNumbers("sangam", openPanaView);
                        loadClosePanaNumbers("sangam", closePanaView);
                    } else if (typeId.equalsIgnoreCase("18")) {
                        InputFilter[] OPClPFilterArray = new InputFilter[1];
                        OPClPFilterArray[0] = new InputFilter.LengthFilter(3);
                        openPanaView.setFilters(OPClPFilterArray);
                        closePanaView.setFilters(OPClPFilterArray);

                        loadOpenPanaNumbers("sangam", openPanaView);
                        loadClosePanaNumbers("sangam", closePanaView);
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    internetNotText.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // The suggestion loads above run whether or not the device is online; only the window
        // check and the balance fetch depend on this check.
        isOnline = NetworkUtil.isNetworkAvailable(getBaseContext());
        if (!isOnline) {
            internetNotText.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        } else {
            internetNotText.setVisibility(View.GONE);
            // Posted to the refresh layout, so these run after onCreate returns and the views are
            // attached.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateSubmitState();
                    fetchWallet(uId);
                }
            });
        }
    }

    /**
     * Binds the wallet badge from the hidden wallet item's action view and shows any balance
     * already fetched. Clicks on the action view go to onOptionsItemSelected with the wallet item,
     * which acts only on the home id and passes everything else to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);
        final MenuItem walletItem = menu.findItem(R.id.wallet);
        walletItem.setVisible(false);
        View actionView = walletItem.getActionView();
        walletBadge = actionView.findViewById(R.id.wallet_badge);
        updateWalletBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(walletItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow returns to GameType1 with the same extras and animation as onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(SangamBid.this, GameType1.class);
            intent.putExtra("gameId", gameId);
            intent.putExtra("gameTitle", gameTitle);
            intent.putExtra("gameOpen", gameOpen);
            intent.putExtra("gameClose", gameClose);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // once the activity is gone.
        mRequestQueue.stop();
        super.onDestroy();
    }

    /**
     * Formats money with one decimal place, US symbols and no grouping; for example, 1234.56
     * becomes "1234.6" and 150 becomes "150.0", with half-even rounding.
     */
    public String formatPoints(double number) {
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat formatter = new DecimalFormat("##0.0", symbols);
            return formatter.format(number);
        } catch (NumberFormatException e) {
            return ""+ number;
        }
    }

}
