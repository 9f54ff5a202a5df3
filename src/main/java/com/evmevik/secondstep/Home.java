/*
 * Home screen activity that checks the network and the local hour before loading anything. A
 * version endpoint is asked first, and its reply decides whether to prompt for an update, show a
 * maintenance popup, or go on. Going on loads the user's profile, wallet balance, organisation
 * settings and game list, and reports device details. Every server call is a Volley request placed
 * on its own newly created request queue, and the replies write into this activity's fields and
 * into the "teraSession" and "orgDetails" preference files. setupBottomBar reads "app_action" from
 * "orgDetails", so it runs again after checkAppVersion has stored a new value. Profile and session
 * checks can clear "teraSession" and replace this screen with Login.
 */
package com.evmevik.secondstep;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evmevik.R;
import com.evmevik.dontcheck.ExitActivity;
import com.evmevik.firststep.Login;
import com.evmevik.notif.Notification;
import com.evmevik.thirdstep.activity.History;
import com.evmevik.thirdstep.activity.Wallet;
import com.suke.widget.SwitchButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.core.adapter.GameItem;
import app.core.adapter.GameAdapter;
import app.core.network.JsonArrayGetRequest;
import core.net.util.ResponseParser;
import app.network.util.NetworkUtil;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.ibrahimsn.lib.OnItemSelectedListener;
import me.ibrahimsn.lib.SmoothBottomBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    RecyclerView gameListView;
    RecyclerView.LayoutManager gameLayoutManager;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh ;
    /**
     * backPressedOnce is true only during the 2-second window after a first back press;
     * internetConnected holds the latest NetworkUtil result taken in onCreate or on
     * pull-to-refresh.
     */
    boolean backPressedOnce=false,internetConnected;
    TextView noInternetText,walletBadge;
    /**
     * availAmount keeps the raw avail_amount text from the wallet reply, with the text null turned
     * into an empty string; profilePhotoUrl is read once from "uProfile" in onCreate.
     */
    String availAmount="",profilePhotoUrl;
    /**
     * Parsed balance shown by the badge; it keeps its previous value whenever the server text does
     * not parse as a double.
     */
    double walletAmount =0;
    /**
     * Organisation settings filled by loadOrganisationInfo; market1 and market2 also become the
     * two tile titles offered by the star line dialog.
     */
    String email ="",phone="",whatsapp="",upi="",pointPrice="",minBidPoint = "",minWithdrawal = "",minDeposit = "",market1="", market2="";
    /**
     * Replaced by a new empty list at the start of every loadGameList, and a new adapter is built
     * over it each time.
     */
    List<GameItem> games = new ArrayList<GameItem>();
    GameAdapter gameAdapter;
    /**
     * notifyStatus follows the notification switch as "1" or "0" and is sent as notify_me by
     * updateNotifyStatus.
     */
    String userId,notifyStatus = "0";
    SwitchButton notifSwitch;
/**
 * Device details gathered by registerDeviceInfo and sent together through updateAppProfile.
 */
String appVersionName ="",appVersionCode = "",deviceName = "",macAddress = "",fcmToken = "";
 /**
  * Shows the top, bottom and other-data sections only when "app_action" in "orgDetails" equals
  * "1", ignoring case. Any other stored value hides all three, including the default "0" used when
  * nothing has been saved yet. It then wires the bottom bar so that items 1 to 4 open
  * Notification, History, Wallet and Profile. Each opens after a 500 ms delay and uses the
  * bottom_up animation for both enter and exit.
  */
 private void setupBottomBar() {
     SharedPreferences orgSharedPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
     String appAction = orgSharedPreferences.getString("app_action","0");
     LinearLayout ly_top = findViewById(R.id.ly_top);
     LinearLayout ly_bottom = findViewById(R.id.ly_bottom);
     LinearLayout ly_others = findViewById(R.id.ly_oth_data);
     if(appAction.equalsIgnoreCase("1")){
         ly_top.setVisibility(View.VISIBLE);
         ly_bottom.setVisibility(View.VISIBLE);
         ly_others.setVisibility(View.VISIBLE);
     }else {
         ly_top.setVisibility(View.GONE);
         ly_bottom.setVisibility(View.GONE);
         ly_others.setVisibility(View.GONE);
     }
     SmoothBottomBar bottomBar = findViewById(R.id.bottomBar);
     bottomBar.setOnItemSelectedListener(new OnItemSelectedListener() {
         @Override
         public boolean onItemSelect(int i) {
             Handler handler;
             if (i == 1) {
                 handler = new Handler();
                 handler.postDelayed(new Runnable() {
                     public void run() {
                         Intent navIntent = new Intent(Home.this, Notification.class);
                         startActivity(navIntent);
                         Home.this.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                     }

                 }, 500);
             }else if (i == 2) {
                 handler = new Handler();
                 handler.postDelayed(new Runnable() {
                     public void run() {
                         Intent navIntent = new Intent(Home.this, History.class);
                         startActivity(navIntent);
                         Home.this.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                     }

                 }, 500);
             } else if (i == 3) {
                 handler = new Handler();
                 handler.postDelayed(new Runnable() {
                     public void run() {
                         Intent navIntent = new Intent(Home.this, Wallet.class);
                         startActivity(navIntent);
                         Home.this.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                     }

                 }, 500);
             } else if (i == 4) {
                 handler = new Handler();
                 handler.postDelayed(new Runnable() {
                     public void run() {
                         Intent navIntent = new Intent(Home.this, Profile.class);
                         startActivity(navIntent);
                         Home.this.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                     }

                 }, 500);
             }
             // true is returned for every index, including 0 and any index above 4, which open no
             // screen.
             return true;
         }
     });
 }

    /**
     * Refreshes userId from the "uId" entry of "teraSession", or an empty string when it is
     * absent. The version-check paths call this after loadUserProfile and loadWalletAmount have
     * already been queued with the current userId. loadUserProfile calls it again after rewriting
     * the session fields.
     */
    private void loadSessionUser() {
        SharedPreferences userSharedPreferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = userSharedPreferences.getString("uId","");
        String name = userSharedPreferences.getString("uFullName","");
        String username = userSharedPreferences.getString("uUserName","");
        String mobile = userSharedPreferences.getString("uMobile","");
        String email = userSharedPreferences.getString("uEmail","");
        String refCode = userSharedPreferences.getString("uRCode","");
        if(profilePhotoUrl!=null){
            if((profilePhotoUrl.isEmpty())||(profilePhotoUrl.equalsIgnoreCase("1"))){

            }
        }
    }

    /**
     * Posts type "view" and an app id, then branches on the reply. The normal load sequence runs
     * for a null reply, an "error" other than "false", a parse failure, a non-numeric version, a
     * network error, or a type other than "1" or "2". That sequence is profile, wallet, session,
     * organisation info, game list, device report, then bottom bar. Type "1" with a newer server
     * version shows the update dialog instead, and type "2" shows the maintenance popup. Both of
     * those return before setupBottomBar.
     */
    private void checkAppVersion(final int currentVer) {
        String url = "https://games-portal.example/api/version.php";

        Log.e("Ddyayaya", "::" + url);
        // This is the only request in the class without a custom retry policy, so Volley's default
        // timeout and retry behaviour apply to it.
        StringRequest updateVersionReq = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        Log.e("Ddyayaya", "::" + json);
                        // A body that is the text null counts as no answer and goes straight to
                        // the normal load sequence.
                        if ((json == null) || (json.equals("null"))) {
                            loadUserProfile(userId);
                            loadWalletAmount(userId);
                            loadSessionUser();
                            loadOrganisationInfo();
                            loadGameList();
                            registerDeviceInfo();
                            setupBottomBar();
                            return;
                        }
                        final ResponseParser jResponse = new ResponseParser(json);
                        final JSONObject jObj = jResponse.toJsonObject();
                        String m_start, m_end, m_content;
                        try {

                            // "error" must be present and exactly "false" before app_action,
                            // dev_action or type are read at all.
                            if (jObj.has("error") && jObj.getString("error").equals("false")) {
                                int serverVersionCode;

                                    // A missing value, the text null or an empty app_action is
                                    // stored as "0". apply() updates the in-memory preferences at
                                    // once, so the setupBottomBar call later in this same callback
                                    // already sees the new value.
                                    if(jObj.has("app_action")){
                                        String appAction = jObj.getString("app_action");
                                        if((appAction != null)&&(!appAction.equalsIgnoreCase("null"))){
                                            if((appAction.isEmpty())){
                                                appAction = "0";
                                            }
                                        }else {
                                            appAction = "0";
                                        }
                                        SharedPreferences orgSharedPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
                                        SharedPreferences.Editor orgtpEditor = orgSharedPreferences.edit();
                                        orgtpEditor.putString("app_action",appAction);
                                        orgtpEditor.apply();
                                    }


                                    // A dev_action of "0" overwrites app_action with "0", whatever
                                    // was stored just above. Any other dev_action value leaves
                                    // app_action as it is.
                                    if(jObj.has("dev_action")){
                                        String dAction = jObj.getString("dev_action");
                                        if(dAction.equalsIgnoreCase("0")){
                                            SharedPreferences orgSharedPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
                                            SharedPreferences.Editor orgtpEditor = orgSharedPreferences.edit();
                                            orgtpEditor.putString("app_action",dAction);
                                            orgtpEditor.apply();
                                        }
                                    }

                                // getString throws JSONException when "type" is absent, and the
                                // catch below then runs the load sequence.
                                if (jObj.getString("type").trim().equals("1")) {

                                    // A version that is not an integer throws
                                    // NumberFormatException, which the catch below also handles.
                                    // Example: with currentVer 12, a server version of 13 shows
                                    // the dialog, while 12 or lower loads normally.
                                    serverVersionCode = Integer.parseInt(jObj.getString("version"));
                                    if (!String.valueOf(serverVersionCode).equals("")) {
                                        if (serverVersionCode > currentVer) {
                                            // content becomes the dialog message, and mandatory
                                            // "1" makes the Later button exit instead of loading.
                                            showUpdateDialog(jObj.getString("content"), jObj.getString("mandatory"));
                                            return;
                                        } else {
                                            loadUserProfile(userId);
                                            loadWalletAmount(userId);
                                            loadSessionUser();
                                            loadOrganisationInfo();
                                            loadGameList();
                                            registerDeviceInfo();
                                        }
                                    }

                                } else {
                                    if (jObj.getString("type").trim().equals("2")) {
                                        // m_start and m_end are passed through formatDateTime, so
                                        // anything not in yyyy-MM-dd HH:mm:ss form is shown
                                        // exactly as received.
                                        m_start = jObj.getString("m_start");
                                        m_end = jObj.getString("m_end");
                                        m_content = jObj.getString("m_content");
                                        showMaintenanceDialog(m_start, m_end, m_content);
                                        return;
                                    } else {
                                        loadUserProfile(userId);
                                        loadWalletAmount(userId);
                                        loadSessionUser();
                                        loadOrganisationInfo();
                                        loadGameList();
                                        registerDeviceInfo();
                                    }
                                }
                            }else {
                                loadUserProfile(userId);
                                loadWalletAmount(userId);
                                loadSessionUser();
                                loadOrganisationInfo();
                                loadGameList();
                                registerDeviceInfo();
                            }

                            // Reached by every branch above that does not return, so the sections
                            // are re-evaluated with the freshly stored app_action.
                            setupBottomBar();
                        } catch (JSONException | NumberFormatException e) {
                            loadUserProfile(userId);
                            loadWalletAmount(userId);
                            loadSessionUser();
                            loadOrganisationInfo();
                            loadGameList();
                            registerDeviceInfo();
                            setupBottomBar();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadUserProfile(userId);
                        loadWalletAmount(userId);
                        loadSessionUser();
                        loadOrganisationInfo();
                        loadGameList();
                        registerDeviceInfo();
                        setupBottomBar();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "view");
                params.put("appid", "YOUR_APP_ID");
                return params;
            }
        };
        Volley.newRequestQueue(this).add(updateVersionReq);
    }
    /**
     * Upper-cases only the first character and leaves the rest untouched; null or empty input
     * gives an empty string. Example: "acme" becomes "Acme", and "ACME" is returned as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reformats a server timestamp from yyyy-MM-dd HH:mm:ss into full month name, day, year, then
     * 12-hour time with an AM/PM marker. Both steps use the device's default locale and time zone.
     * If parsing fails, the stack trace is printed and the original text is returned unchanged.
     */
    private String formatDateTime(String sDate){
        SimpleDateFormat format2;
        String result ="";
        DateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format2 = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");
        Date date = null;
        try {
            date = dft.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date != null) {
           result = format2.format(date);
        }else {
            result = sDate;
        }
        return result;
    }
    /**
     * Shows a dialog with two tiles titled name1 and name2, with every space turned into a line
     * break so multi-word titles stack. Tapping a tile opens StarLine with type_key "1" or "2" and
     * the unmodified name as type_name; for example "Day Market" is displayed on two lines but
     * passed as "Day Market". The dialog stays open after a tap and can be cancelled with back.
     */
    private void showStarlineDialog(String name1,String name2) {
        final Dialog mdialog = new Dialog(this);
        mdialog.setContentView(R.layout.dialog_starline_type);
        mdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mdialog.setCancelable(true);
        TextView tv_title_1 = mdialog.findViewById(R.id.tv_title_1);
        TextView tv_title_2 = mdialog.findViewById(R.id.tv_title_2);
        tv_title_1.setText(name1.replaceAll(" ","\n"));
        tv_title_2.setText(name2.replaceAll(" ","\n"));
        final String title1 = name1;
        final String title2 = name2;
        RelativeLayout rl_game_1 = mdialog.findViewById(R.id.rl_game_1);
        RelativeLayout rl_game_2 = mdialog.findViewById(R.id.rl_game_2);

        rl_game_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, StarLine.class);
                intent.putExtra("type_key", "1");
                intent.putExtra("type_name",title1);
                startActivity(intent);
            }
        });
        rl_game_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, StarLine.class);
                intent.putExtra("type_key", "2");
                intent.putExtra("type_name",title2);
                startActivity(intent);
            }
        });
        mdialog.show();
        mdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Uses a thousands-based suffix with two decimals from four integer digits upward, and
     * grouping separators below that. digits is floor(log10(n)) and power picks the suffix.
     * Examples: 1500 gives digits 3, power 1, "1.50k"; 2345678 gives digits 6, power 2, "2.35M";
     * 999 gives digits 2 and "999.00". The value is first cut to a long, so 2500.75 shows "2.50k".
     */
    public static String formatCompactNumber(Number value) {
        final char[] suffix = new char[] { ' ', 'k', 'M', 'B', 'T', 'P', 'E' };
        long n = value.longValue();
        double d = n;
        // For 0 the logarithm is negative infinity, and for negative numbers it is NaN. Neither
        // cast to int gives 3 or more, so those values take the plain branch; for example 0
        // becomes "0.00".
        int digits = (int) Math.floor(Math.log10(d));
        int power = digits / 3;

        // The largest long has 19 digits, so power reaches at most 6 and the suffix index stays
        // inside the seven-entry array. Index 0 is never used, because digits of 3 or more always
        // give power 1 or more.
        if (digits >= 3 && power < 7) {
            return new DecimalFormat("#0.00").format(d / Math.pow(10, power * 3)) + suffix[power];
        } else {
            return new DecimalFormat("#,##0.00").format(n);
        }
    }
    /**
     * Shows the progress bar over fresh empty list and adapter objects while the game list is
     * fetched. On success it builds one GameItem per array entry and hands the filled list to a
     * new adapter. On failure it hides both the list and the progress bar and shows a toast if the
     * activity is still alive. Both paths stop the swipe-refresh spinner.
     */
    private void loadGameList() {
        Log.e("Dattwwwwwwwwa", "::Calles");
        progressBar.setVisibility(View.VISIBLE);
        gameListView.setVisibility(View.GONE);
        games = new ArrayList<GameItem>();
        gameAdapter = new GameAdapter(this,gameListView,games);
        gameListView.setAdapter(gameAdapter);


        String jsonUrl = "https://games-portal.example/api/game_name.php";
        Log.e("Dtatta",":"+jsonUrl);
        // A JsonArrayRequest built from only a URL issues a GET and expects the whole body to be a
        // JSON array. A body that does not parse as an array reaches the error listener.
        Request<JSONArray> jsonArrayReq = new JsonArrayRequest(jsonUrl,
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        gameListView.setVisibility(View.VISIBLE);
                        // An entry missing any of the keys read below throws JSONException, and
                        // the per-entry catch skips just that entry while the loop continues with
                        // the rest.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject gameObject = response.getJSONObject(i);

                                String jGameId = gameObject.getString("id");
                                String jGameName = gameObject.getString("name1");
                                String jGameFromTime = gameObject.getString("from_time");
                                String jGameToTime = gameObject.getString("to_time");
                                // Times that arrive as the text null are shown as empty strings.
                                if((jGameFromTime== null)||(jGameFromTime.equalsIgnoreCase("null"))){
                                    jGameFromTime = "";
                                }
                                if((jGameToTime== null)||(jGameToTime.equalsIgnoreCase("null"))){
                                    jGameToTime = "";
                                }
                                String jGameDigitOp = gameObject.getString("open_pana");
                                String jGameDigitOd = gameObject.getString("open_digit");
                                String jGameDigitCl = gameObject.getString("close_digit");
                                String jGameDigitCP = gameObject.getString("close_pana");
                                String jGameResult = "";
                                // The result string follows the pattern open_pana-open_digit
                                // close_digit-close_pana. It is "***-**-***" when all four parts
                                // are empty or all four are the text null.
                                if(jGameDigitOp.isEmpty()&&jGameDigitOd.isEmpty()&&jGameDigitCl.isEmpty()&&jGameDigitCP.isEmpty()){
                                    Log.e("Dtatta",":1");
                                    jGameResult = "***-**-***";
                                }else  if(jGameDigitOp.equalsIgnoreCase("null")&&jGameDigitOd.equalsIgnoreCase("null")&&jGameDigitCl.equalsIgnoreCase("null")&&jGameDigitCP.equalsIgnoreCase("null")){
                                    Log.e("Dtatta",":2");
                                    jGameResult = "***-**-***";
                                }else  if((jGameDigitCl.isEmpty())&&(jGameDigitCP.isEmpty())){
                                    Log.e("Dtatta",":3");
                                    if((jGameDigitOp == null)||(jGameDigitOp.equalsIgnoreCase("null"))||(jGameDigitOp.isEmpty())){jGameDigitOp = "***";}
                                    if((jGameDigitOd == null)||(jGameDigitOd.equalsIgnoreCase("null"))||(jGameDigitOd.isEmpty())){jGameDigitOd = "*";}
                                    jGameResult = jGameDigitOp+"-"+jGameDigitOd+"*-***";
                                }else {
                                    Log.e("Dtatta",":4");
                                    if((jGameDigitOp == null)||(jGameDigitOp.equalsIgnoreCase("null"))||(jGameDigitOp.isEmpty())){jGameDigitOp = "***";}
                                    if((jGameDigitOd == null)||(jGameDigitOd.equalsIgnoreCase("null"))||(jGameDigitOd.isEmpty())){jGameDigitOd = "*";}
                                    if((jGameDigitCl == null)||(jGameDigitCl.equalsIgnoreCase("null"))||(jGameDigitCl.isEmpty())){jGameDigitCl = "*";}
                                    if((jGameDigitCP == null)||(jGameDigitCP.equalsIgnoreCase("null"))||(jGameDigitCP.isEmpty())){jGameDigitCP = "***";}
                                    jGameResult = jGameDigitOp+"-"+jGameDigitOd+jGameDigitCl+"-"+jGameDigitCP;
                                }

                                String jGameForceClosed = gameObject.getString("force_close");

                                games.add(new GameItem(jGameId,jGameName,"",jGameFromTime,jGameToTime,jGameResult,jGameForceClosed));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        gameListView.setVisibility(View.VISIBLE);
                        // The list is handed to a new adapter only after every entry has been
                        // added, so the view is redrawn once for the whole response.
                        gameAdapter = new GameAdapter(Home.this,gameListView,games);
                        gameListView.setAdapter(gameAdapter);
                        swipeRefresh.setRefreshing(false);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        gameListView.setVisibility(View.GONE);
                        // The toast is raised only while the activity is still present, since the
                        // reply can arrive after it has finished.
                        if (!isFinishing() && !isDestroyed()) {
                            Toast.makeText(Home.this, "No Data Found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        // A 50-second timeout, combined with a retry method that rethrows the error, makes a
        // timed-out request fail at once instead of being retried. The same policy is set on every
        // other request below.
        jsonArrayReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });


        Volley.newRequestQueue(this).add(jsonArrayReq);

    }

    /**
     * Returns the hardware address of the interface named wlan0 as upper-case hex bytes joined by
     * colons; for example bytes 0x0A and 0x1B give "0A:1B". It returns an empty string when that
     * interface reports no address. It returns the fixed fallback string when no wlan0 exists or
     * enumeration throws.
     */
    public static String getWifiMacAddress(){
        try{
            List<NetworkInterface> all =  Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface nif:all){
                if(!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if(macBytes == null){
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for(byte b:macBytes){
                    res1.append(String.format("%02X:",b));
                }
                // Drops the trailing colon left by the "%02X:" format; an empty address array
                // leaves the builder empty and yields "".
                if(res1.length() > 0){
                    res1.deleteCharAt(res1.length()-1);
                }
                return res1.toString();
            }
        }catch(Exception e){
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Returns 1 throughout local hour 0, from 00:00 to 00:59, and 0 at every other hour. While it
     * returns 1, onCreate and pull-to-refresh hide the game list and skip the version check.
     */
    public static int isMidnight(){
        int midnight = 0;
        Calendar now = Calendar.getInstance();
        Date date = new Date();
        now.setTime(date);

        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour == 0) {
           midnight = 1;
        }
     return midnight;
    }

    /**
     * Clears the cached organisation values, then fetches the organisation array. For each entry
     * it copies the fields into this activity and writes them to "orgDetails", so with several
     * entries the last readable one wins. Errors are ignored: after a failed request the fields
     * stay empty while "orgDetails" keeps whatever was written before.
     */
    private void loadOrganisationInfo() {
        String jsonUrl = "https://games-portal.example/api/organisation.php";
        // market1 and market2 are not cleared here, so they keep earlier values until a response
        // replaces them.
        email ="";
        phone="";
        whatsapp="";
        upi="";
        pointPrice="";
        minBidPoint = "";
        minWithdrawal = "";
        minDeposit = "";

        Log.e("Dattata", ":0:" + jsonUrl);
        Request<JSONArray> jsonArrayReq = new JsonArrayRequest(jsonUrl,
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("Dattata", ":0:" + response.length());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject gameObject = response.getJSONObject(i);
                                 email = gameObject.getString("email");
                                 phone = gameObject.getString("phone");
                                 whatsapp = gameObject.getString("whatsapp");
                                 upi = gameObject.getString("upi");
                                 pointPrice = gameObject.getString("point_per_price");
                                 minBidPoint = gameObject.getString("min_bid_point");
                                 minWithdrawal = gameObject.getString("min_withdrawal");
                                 market1 = gameObject.getString("market1");
                                 market2 = gameObject.getString("market2");

                                // Market names that arrive as the text null become empty strings,
                                // which then appear as empty tile titles in the star line dialog.
                                if((market1== null)||(market1.equalsIgnoreCase("null"))){
                                    market1 = "";
                                }
                                if((market2== null)||(market2.equalsIgnoreCase("null"))){
                                    market2 = "";
                                }

                                // Defaults used when the server sends the text null: minimum
                                // withdrawal "1000", minimum deposit "500" and minimum bid "10".
                                // An empty string is kept as it is.
                                if((minWithdrawal== null)||(minWithdrawal.equalsIgnoreCase("null"))){
                                    minWithdrawal = "1000";
                                }
                                 // min_deposit is read after the other fields. An entry lacking it
                                 // still updates the fields assigned above, but nothing from that
                                 // entry is written to "orgDetails".
                                 minDeposit = gameObject.getString("min_deposit");
                                 if((minDeposit== null)||(minDeposit.equalsIgnoreCase("null"))){
                                    minDeposit = "500";
                                 }
                                if((minBidPoint== null)||(minBidPoint.equalsIgnoreCase("null"))){
                                    minBidPoint = "10";
                                }
                                // market1 and market2 stay only in memory. The minimum bid and
                                // point price are stored under point_minimum and point_price
                                // rather than their JSON names.
                                SharedPreferences orgSharedPreferences = getSharedPreferences("orgDetails", MODE_PRIVATE);
                                SharedPreferences.Editor orgtpEditor = orgSharedPreferences.edit();
                                orgtpEditor.putString("email",email);
                                orgtpEditor.putString("phone",phone);
                                orgtpEditor.putString("whatsapp",whatsapp);
                                orgtpEditor.putString("upi",upi);
                                orgtpEditor.putString("point_price",pointPrice);
                                orgtpEditor.putString("point_minimum",minBidPoint);
                                orgtpEditor.putString("min_withdrawal",minWithdrawal);
                                orgtpEditor.putString("min_deposit",minDeposit);
                                orgtpEditor.apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        jsonArrayReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });


        Volley.newRequestQueue(this).add(jsonArrayReq);

    }

    /**
     * Reads the stored session and sets up the list, swipe refresh, wallet badge and notification
     * switch. Loading starts only when the network is available and the local hour is not 0. Even
     * then, the check runs from a runnable posted to the swipe layout, so it happens after
     * onCreate returns. setupBottomBar runs immediately with whatever app_action is already
     * stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_home);
        String name,username,mobile,email,refCode;
        SharedPreferences userSharedPreferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = userSharedPreferences.getString("uId","");
           name = userSharedPreferences.getString("uFullName","");
           username = userSharedPreferences.getString("uUserName","");
           mobile = userSharedPreferences.getString("uMobile","");
           email = userSharedPreferences.getString("uEmail","");
           refCode = userSharedPreferences.getString("uRCode","");
             // profilePhotoUrl is the only one of these session values kept in a field, and
             // loadSessionUser checks it later.
             profilePhotoUrl = userSharedPreferences.getString("uProfile","");


        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);

        swipeRefresh = findViewById(R.id.s_rlayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        noInternetText = findViewById(R.id.internet_not);

        games = new ArrayList<GameItem>();
        gameListView = findViewById(R.id.game_list);
        gameLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        gameListView.setLayoutManager(gameLayoutManager);
        gameListView.setNestedScrollingEnabled(true);


        walletBadge = findViewById(R.id.wallet_badge);
        walletBadge.setText("");


        setupBottomBar();
        // Pull-to-refresh repeats the startup check. With no network it shows the notice. At local
        // hour 0 it hides the list, and at any other hour it reruns the version check, which
        // reloads everything.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                            // Get new items to refresh the list
                        internetConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
                            if(!internetConnected){
                                noInternetText.setVisibility(View.VISIBLE);
                                swipeRefresh.setRefreshing(false);
                            } else {
                                // The spinner is stopped right away; the game list and profile
                                // callbacks stop it again when their replies arrive.
                                swipeRefresh.setRefreshing(false);
                                noInternetText.setVisibility(View.GONE);
                                if(isMidnight() == 1){
                                    swipeRefresh.setRefreshing(false);
                                    gameListView.setVisibility(View.GONE);
                                }else {
                                    gameListView.setVisibility(View.VISIBLE);
                                    startVersionCheck();
                                }

                            }
                    }
                }
        );
        internetConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
        if(!internetConnected){
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            swipeRefresh.setRefreshing(false);
            noInternetText.setVisibility(View.GONE);
           swipeRefresh.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if(isMidnight() == 1){
                                swipeRefresh.setRefreshing(false);
                                gameListView.setVisibility(View.GONE);
                            }else {
                                gameListView.setVisibility(View.VISIBLE);
                                startVersionCheck();
                            }
                        }
                    }
            );
        }
        // Runs setupBottomBar once more from the message queue, after the version-check runnable
        // above has been queued.
        swipeRefresh.post(
                new Runnable() {
                    @Override
                    public void run() {
                        setupBottomBar();
                    }
                }
        );

        // The star line tile uses market1 and market2 as they are at tap time, and both are empty
        // until loadOrganisationInfo has received a response.
        ImageView starLineImageView = findViewById(R.id.iv_play_starline);
        starLineImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showStarlineDialog(market1,market2);
            }
        });

       notifSwitch = findViewById(R.id.notf_status);
        // Toggling subscribes to or unsubscribes from the "evmevik" messaging topic and sends the
        // new state for userId to the server.
        notifSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                     notifyStatus = "1";
                    FirebaseMessaging.getInstance().subscribeToTopic("evmevik");
                }else {
                     notifyStatus = "0";
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("evmevik");

                }
        updateNotifyStatus(userId,""+ notifyStatus);
            }
        });


    }

    /**
     * Hides the badge for a balance of exactly 0 and otherwise shows it with formatCompactNumber
     * text; for example 2500 shows "2.50k" and 150 shows "150.00". Visibility is changed only when
     * it differs from the wanted state.
     */
    private void updateWalletBadge(){
        if (walletBadge == null) return;

        if(walletAmount == 0){
            if(walletBadge.getVisibility()==View.GONE){return;}else{walletBadge.setVisibility(View.GONE);}
        }else{
            walletBadge.setText(formatCompactNumber( walletAmount));
            if(walletBadge.getVisibility()==View.VISIBLE){return;}else{walletBadge.setVisibility(View.VISIBLE);}
        }
    }

    /**
     * Passes this package's integer versionCode to checkAppVersion; if the package lookup fails,
     * nothing is loaded.
     */
    private void startVersionCheck() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            checkAppVersion(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the device fields, then fills in version name and code, device name and MAC address.
     * It starts an asynchronous messaging-token lookup and, after 500 ms, sends everything through
     * updateAppProfile. The delayed send uses whatever fcmToken holds at that moment, which is the
     * empty string set above unless the lookup has already completed.
     */
    private void registerDeviceInfo(){
        appVersionName = "";
        deviceName = "";
        macAddress = "";
        fcmToken = "";

        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if((pInfo.versionName != null)){
            appVersionName = pInfo.versionName;
        }
        // Example: versionName "1.4", versionCode 7 and device name "Acme X1 10" give the text
        // "App Version : 1.4.7 Device : Acme X1 10".
        appVersionCode =  ""+pInfo.versionCode;

        if(getDeviceName()!=null){
            deviceName = getDeviceName();
        }
        if(getWifiMacAddress() != null){
            macAddress = getWifiMacAddress();
        }

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed token task leaves fcmToken at the empty string it was reset to.
                if(!task.isSuccessful()){
                    return;
                }else {
                    InstanceIdResult result = task.getResult();
                    fcmToken = result.getToken();
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("FKeyDtata","::"+fcmToken);
                updateAppProfile(userId,"App Version : "+appVersionName+"."+ appVersionCode + " Device : "+ deviceName,macAddress,fcmToken);
            }
        }, 500);

    }
    /**
     * Posts a user_details lookup for uid. Only when the reply has "error" equal to "true" does it
     * clear "teraSession", finish this activity and open Login. Unparseable replies and network
     * errors leave the session untouched. loadUserProfile uses it as a fallback whenever its own
     * request or parsing fails.
     */
    private void verifySession(final String uid) {
        String url = "https://games-portal.example/api/customer.php";

        Request<String> strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.e("DtatattaP", ":" + response);

                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.has("error")&&(jObj.getString("error").equals("true"))) {
                        SharedPreferences userSess = getSharedPreferences("teraSession", MODE_PRIVATE);
                        SharedPreferences.Editor userEdit = userSess.edit();
                        userEdit.clear();
                        userEdit.apply();
                        finish();
                        Intent i = new Intent(getBaseContext(), Login.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }


                } catch (JSONException e) {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "user_details");
                params.put("id", uid);

                return params;
            }

        };
        strReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });
        Volley.newRequestQueue(getBaseContext()).add(strReq);
    }

    /**
     * Posts a wallet lookup for uid and, when avail_amount is present, parses it into walletAmount
     * and refreshes the badge. Network errors and replies without that key change nothing.
     */
    private void loadWalletAmount(final String uid) {
        String url = "https://games-portal.example/api/check_avail_amount.php";

        Request<String> strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.e("AvlMResponse", response);

                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.has("avail_amount")) {
                        availAmount = jObj.getString("avail_amount");
                        if((availAmount == null)||(availAmount.equalsIgnoreCase("null"))){
                            availAmount = "";
                        }
                        // Example: "2500" sets 2500.0 and the badge shows "2.50k". An empty string
                        // throws NumberFormatException, which is swallowed, so the previous
                        // walletAmount stays.
                        try {
                            walletAmount = Double.parseDouble(availAmount);
                        }catch (NumberFormatException ne){

                        }
                        Log.e("Dttatta", ":1:" + walletAmount);

                        Log.e("Dttatta", ":1:" + availAmount);

                        updateWalletBadge();

                    }


                } catch (JSONException e) {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "wallet");
                params.put("user_id", uid);

                return params;
            }

        };
        strReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });
        Volley.newRequestQueue(getBaseContext()).add(strReq);
    }
    /**
     * Shows an update prompt that back cannot dismiss. "Update Now" opens the store page for this
     * package through ACTION_VIEW and starts no loading. "Later" hands off to ExitActivity.exitApp
     * when isMandatory is "1". Otherwise "Later" runs the full load sequence, including
     * setupBottomBar.
     */
    public void showUpdateDialog(final String updateMsg, final String isMandatory) {
        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage(updateMsg)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        Home.this.startActivity(intent);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Any value other than exactly "1", such as "0" or an empty string, counts
                        // as optional.
                        if (isMandatory.equals("1")) {
                            ExitActivity.exitApp(Home.this);
                        } else {
                            loadUserProfile(userId);
                            loadWalletAmount(userId);
                            loadSessionUser();
                            loadOrganisationInfo();
                            loadGameList();
                            registerDeviceInfo();
                            setupBottomBar();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Returns the capitalized model alone when it already starts with the manufacturer name,
     * ignoring case. Otherwise it joins manufacturer, model and Android release with spaces.
     * Example: manufacturer "acme" with model "Acme X1" gives "Acme X1"; with model "X1" and
     * release "10" it gives "Acme X1 10".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String android = Build.VERSION.RELEASE;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model + " " + android ;
        }
    }


    /**
     * Shows a centred, focusable popup with the formatted maintenance start time, end time and
     * message, and touches outside it do not close it. Any dismissal hands off to
     * ExitActivity.exitApp, and no load sequence runs on this path.
     */
    public void showMaintenanceDialog(String m_start, String m_end, String m_content) {
        final PopupWindow popup = new PopupWindow(this);
        final View layout = View.inflate(this, R.layout.maintenance_mode, null);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        // The transparent background is set only from API 23, where Context.getColor(int) is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popup.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        }
        popup.setAnimationStyle(R.style.Animation);


        TextView s_date_tv = layout.findViewById(R.id.m_s_date);
        TextView e_date_tv = layout.findViewById(R.id.m_e_date);
        TextView content = layout.findViewById(R.id.m_content);
        s_date_tv.setText(formatDateTime(m_start));
        e_date_tv.setText(formatDateTime(m_end));
        content.setText(m_content);

        // The popup appears 100 ms later on the UI thread, and not at all if the activity is
        // finishing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isFinishing()) {
                            popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
                        }
                    }
                });
            }
        }, 100);


        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExitActivity.exitApp(Home.this);
            }
        });

    }

    /**
     * Posts id, messaging token, MAC address and version text as form fields. The query-string URI
     * built first is only logged, the reply is logged too, and errors are ignored.
     */
    public void updateAppProfile(final String id,final String versionNo,final String macId,final String appId) {
        Log.e("AaDtatata", "::" + appId);
        String url = "https://games-portal.example/api/update_profile.php";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("id", id);
        builder.appendQueryParameter("app_id", appId);
        builder.appendQueryParameter("mac_id", macId);
        builder.appendQueryParameter("version_no", versionNo);

        Log.e("ApiDetails",":Response:"+builder.toString());

        StringRequest updateAppProfileReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("AaDtatata", "::" + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Updating parameters to url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("app_id", appId);
                params.put("mac_id", macId);
                params.put("version_no", versionNo);
                return params;
            }
        };
        updateAppProfileReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });
        Volley.newRequestQueue(this).add(updateAppProfileReq);
    }

    /**
     * Posts the user id and the notification flag under notify_me; as in updateAppProfile, the
     * built URI only goes to the log and errors are ignored.
     */
    public void updateNotifyStatus(final String id,final String fStatus) {
        String url = "https://games-portal.example/api/notify_me.php";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("id", id);
        builder.appendQueryParameter("fstatus", fStatus);

        Log.e("nnnApiDetails",":Response:"+builder.toString());

        StringRequest updateFStatusReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("nnnApiDetails", "::" + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Updating parameters to url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("notify_me", fStatus);
                return params;
            }
        };
        updateFStatusReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });
        Volley.newRequestQueue(this).add(updateFStatusReq);
    }


    /**
     * Fetches the user record for uid through JsonArrayGetRequest and reads it from the first
     * array element. It applies notify_me to the topic subscription and the switch, then signs the
     * user out when trash or suspend require it. Otherwise it writes the record fields into
     * "teraSession". A missing field or a network error falls back to verifySession.
     */
    public void loadUserProfile(final String uid) {
        // Creating volley request obj
        String url = "https://games-portal.example/api/customer.php";

        Request<JSONArray> jsonArrayReq = new JsonArrayGetRequest(url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("DattaUser", "::" + response);
                            swipeRefresh.setRefreshing(false);

                        try {
                            // An empty array makes getJSONObject(0) throw, which sends the flow
                            // through the catch to verifySession.
                            JSONObject jObj = response.getJSONObject(0);


                            String jUserId = jObj.getString("id");
                            String jUserName= jObj.getString("fullname");
                            String jUidai= jObj.getString("uidai");
                            String jUserUserName= jObj.getString("username");
                            String jUserMobile = jObj.getString("mobile");
                            String jUserEmail= jObj.getString("email");
                            String jUserRefCode = jObj.getString("cref_code");
                            String jUserProfile = jObj.getString("photo");
                            String jUserDob = jObj.getString("dob");
                            String jUserFacebook = jObj.getString("facebook");
                            String jUserAddress = jObj.getString("address");
                            String jUserTrashed = jObj.getString("trash");
                            String jUserPaytm = jObj.getString("paytm");
                            String jUserPhonePe = jObj.getString("phonepe");
                            String jUserGooglePe = jObj.getString("googlepay");
                            String jUserBankDt = jObj.getString("bank_details");
                            String jUserNotify= jObj.getString("notify_me");

                            // Only "1", ignoring case, subscribes and checks the switch; every
                            // other value unsubscribes and unchecks it.
                            if((jUserNotify.equalsIgnoreCase("1"))){
                                FirebaseMessaging.getInstance().subscribeToTopic("evmevik");
                                notifSwitch.setChecked(true);
                            }else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("evmevik");
                                notifSwitch.setChecked(false);
                            }

                            // The session survives only when trash is exactly the text null, which
                            // is how a JSON null arrives through getString. Any other value,
                            // including "0", "NULL" or an empty string, clears "teraSession",
                            // finishes the activity and opens Login.
                            if ((!jUserTrashed.equals("null"))||(!jUserTrashed.equalsIgnoreCase("null"))) {
                                SharedPreferences userSess = getSharedPreferences("teraSession", MODE_PRIVATE);
                                SharedPreferences.Editor userEdit = userSess.edit();
                                userEdit.clear();
                                userEdit.apply();
                                finish();
                                Intent i = new Intent(getBaseContext(), Login.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                                return;
                            }


                            // The edit only adds or replaces keys, so "uId" keeps the value the
                            // session started with.
                            SharedPreferences userSess = getSharedPreferences("teraSession", MODE_PRIVATE);
                            SharedPreferences.Editor userEdit = userSess.edit();
                            userEdit.putString("uFullName", jUserName);
                            userEdit.putString("uUidai", jUidai);
                            userEdit.putString("uUserName", jUserUserName);
                            userEdit.putString("uMobile", jUserMobile);
                            userEdit.putString("uEmail", jUserEmail);
                            userEdit.putString("uRCode", jUserRefCode);
                            userEdit.putString("uProfile", jUserProfile);
                            userEdit.putString("uDob", jUserDob);
                            userEdit.putString("uFacebook", jUserFacebook);
                            userEdit.putString("uAddress", jUserAddress);
                            userEdit.putString("uPaytm", jUserPaytm);
                            userEdit.putString("uPhonepe", jUserPhonePe);
                            userEdit.putString("uGooglePe", jUserGooglePe);
                            userEdit.putString("uBank", jUserBankDt);
                            userEdit.apply();
                            loadSessionUser();
                            // A suspend value other than "0" signs the user out the same way,
                            // while a missing suspend key skips the check. Because this runs after
                            // the fields above were saved, clear() wipes them again.
                            if(jObj.has("suspend")){
                               String suspend = jObj.getString("suspend");
                                if((!suspend.equals("0"))){
                                SharedPreferences userSess2 = getSharedPreferences("teraSession", MODE_PRIVATE);
                                SharedPreferences.Editor userEdit2 = userSess2.edit();
                                userEdit2.clear();
                                userEdit2.apply();
                                finish();
                                Intent i = new Intent(getBaseContext(), Login.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                                }
                            }
                        } catch (JSONException e) {
                            // Any field missing from the record, or an empty array, leads here,
                            // and verifySession then decides whether to sign out.
                            verifySession(uid);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        verifySession(uid);
                    }
                }
        )
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "user_details");
                params.put("id", uid);
                return params;
            }

        };
        jsonArrayReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError arg0) throws VolleyError {
                throw arg0;
            }
        });
        Volley.newRequestQueue(this).add(jsonArrayReq);
    }

    /**
     * A first back press shows a toast and arms backPressedOnce for 2000 ms. A second press within
     * that window calls finishAffinity, which finishes this activity and those below it in the
     * same task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            finishAffinity();
            return;
        }

        this.backPressedOnce = true;
        Toast.makeText(this, "Press Back Again to Exit from " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }
}
