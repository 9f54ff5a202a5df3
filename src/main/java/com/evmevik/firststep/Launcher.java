/*
 * Splash screen that clears the teraDashboard preferences, starts a button animation, reads the
 * installed version code and POSTs to the version endpoint. The reply stores app_action in the
 * orgDetails preferences and then picks one path. Type 1 compares server and installed versions
 * and may show an update dialog, whose Later button exits when the update is mandatory. Type 2
 * shows a maintenance popup, through DelayedPopupShower and UiPopupShower, that exits the app when
 * dismissed. Any other reply, an unusable one, a parse failure or a network error reaches
 * openNextScreen, which after 3 s opens Home or Login depending on the stored session.
 */
package com.evmevik.firststep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.dontcheck.ExitActivity;
import com.evmevik.secondstep.Home;

import core.net.util.ResponseParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppCompatActivity
{
// User Defined Methods.

    private void requestVersionInfo(int vCode)
    {
        Log.e("Ddyayaya","::https://api-host.example/api/version.php");
        Uri builtUri = Uri.parse("https://api-host.example/api/version.php").buildUpon()
                .appendQueryParameter("type", "view")
                .appendQueryParameter("appid", "YOUR_APP_ID")
                .build();
        Log.e("ApiDetails", ":Response:" + builtUri.toString());
        StringRequest appInfoRequest = new StringRequest(Request.Method.POST, "https://api-host.example/api/version.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.e("ApiDetails", ":Response:" + response);
                        // A null body or the literal text null skips all parsing and goes straight
                        // on to the next screen.
                        if (response != null && !response.equals("null"))
                        {
                            ResponseParser appInfoParser = new ResponseParser(response);
                            JSONObject appInfoObject = appInfoParser.toJsonObject();
                            try {
                                // Only an error value of exactly false is treated as a usable
                                // answer; anything else, including a missing key, continues to the
                                // next screen.
                                if (appInfoObject.has("error") && appInfoObject.getString("error").equals("false")) {
                                    if(appInfoObject.has("app_action"))
                                    {
                                        String app_action = appInfoObject.getString("app_action");
                                        // A null-like or empty app_action is stored as 0, so the
                                        // stored value is never blank when this key is present in
                                        // the reply.
                                        if(app_action == null || app_action.equalsIgnoreCase("null") || app_action.isEmpty())
                                        {
                                            app_action = "0";
                                        }

                                        SharedPreferences orgDetails = getSharedPreferences("orgDetails", MODE_PRIVATE);
                                        SharedPreferences.Editor orgEditor = orgDetails.edit();
                                        orgEditor.putString("app_action", app_action);
                                        orgEditor.apply();

                                        if(appInfoObject.has("dev_action"))
                                        {
                                            String dev_action = appInfoObject.getString("dev_action");
                                            if( dev_action.equalsIgnoreCase("0"))
                                            {
                                                SharedPreferences enforeState = getSharedPreferences("orgDetails", MODE_PRIVATE);
                                                SharedPreferences.Editor enforeStateEditor = enforeState.edit();
                                                enforeStateEditor.putString("app_action", dev_action);
                                                enforeStateEditor.apply();
                                            }
                                        }
                                    }

                                    // A dev_action of 0 replaces the stored app_action with 0,
                                    // whether or not app_action was present; any other dev_action
                                    // leaves the value written above.
                                    if(appInfoObject.has("dev_action"))
                                    {
                                        String dev_action = appInfoObject.getString("dev_action");
                                        if( dev_action.equalsIgnoreCase("0"))
                                        {
                                            SharedPreferences orgDetails = getSharedPreferences("orgDetails", MODE_PRIVATE);
                                            SharedPreferences.Editor orgEditor = orgDetails.edit();
                                            orgEditor.putString("app_action", dev_action);
                                            orgEditor.apply();
                                        }
                                    }

                                    // Type 1 is a version check: with installed 12, a server
                                    // version of 12 or lower goes straight on, while 13 opens the
                                    // update dialog. A non-numeric version throws
                                    // NumberFormatException, which the catch below turns into a
                                    // move to the next screen.
                                    if (appInfoObject.getString("type").trim().equals("1"))
                                    {
                                        int serverVersionCode = Integer.parseInt(appInfoObject.getString("version"));
                                        if (String.valueOf(serverVersionCode).equals("") || serverVersionCode <= vCode)
                                        {
                                            openNextScreen();
                                        }
                                        else
                                        {
                                            showUpdateDialog(appInfoObject.getString("content"), appInfoObject.getString("mandatory"));
                                        }
                                    }
                                    else if (appInfoObject.getString("type").trim().equals("2"))
                                    {
                                        // Type 2 means maintenance: the next screen is never
                                        // opened, so the user can only leave through the popup's
                                        // dismiss handler, which exits the app.
                                        showMaintenancePopup(appInfoObject.getString("m_start"), appInfoObject.getString("m_end"), appInfoObject.getString("m_content"));
                                    }
                                    else
                                    {
                                        openNextScreen();
                                    }
                                }
                                else
                                {
                                    openNextScreen();
                                }
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                openNextScreen();
                            }
                        }
                        else
                        {
                            openNextScreen();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On a network failure the app moves on and also records app_action as 0.
                        openNextScreen();
                        SharedPreferences orgDetails = getSharedPreferences("orgDetails", MODE_PRIVATE);
                        SharedPreferences.Editor orgEditor = orgDetails.edit();
                        orgEditor.putString("app_action", "0");
                        orgEditor.apply();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "view");
                params.put("appid", "YOUR_APP_ID");
                return params;
            }
        };
        Volley.newRequestQueue(this).add(appInfoRequest);
    }

    /**
     * Reformats yyyy-MM-dd HH:mm:ss into month name, day, year and 12-hour time with an AM/PM
     * marker using the default locale; text that doesn't parse is returned unchanged, so the popup
     * shows the raw string instead of failing.
     */
    private String formatDisplayDate(String sourceDate)
    {
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat targetFormat = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");
        Date date = null;
        try
        {
            date = originalFormat.parse(sourceDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        if(date != null)
        {
            return targetFormat.format(date);
        }
        return sourceDate;
    }

    /**
     * Plays the splash animation, picks Home when teraSession holds a non-empty uId and Login
     * otherwise, then waits 3 s on a background thread. The finally block starts the chosen screen
     * and finishes this activity even when the sleep is interrupted.
     */
    private void openNextScreen() {
        ImageView iconImage = findViewById(R.id.image);
        Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.splashtransition);
        iconImage.startAnimation(animRotate);

        SharedPreferences teraSession = getSharedPreferences("teraSession", MODE_PRIVATE);
        final Intent intent;

        String uId = teraSession.getString("uId", "");
        if (uId.equals(""))
        {
            intent = new Intent(getBaseContext(), Login.class);
        }
        else
        {
            intent = new Intent(getBaseContext(), Home.class);
        }

        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    startActivity(intent);
                    finish();
                }
            }
        };
        timer.start();
    }

    /**
     * requestVersionInfo runs only when the package lookup succeeds; NameNotFoundException is only
     * logged, and no request is sent.
     */
    private void checkAppVersion()
    {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            requestVersionInfo(packageInfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Update Now opens the store listing URL for this package name; Later exits the app when
     * mandatory is exactly 1 and otherwise continues to the next screen. The dialog is not
     * cancelable, so the user has to pick one of the two buttons.
     */
    public void showUpdateDialog(String content, final String mandatory)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Launcher.this);
        builder.setTitle("Update Available");
        builder.setMessage(content)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(mandatory.equals("1"))
                        {
                            ExitActivity.exitApp(Launcher.this);
                        }
                        else
                        {
                            openNextScreen();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Builds a full-width, focusable popup that outside touches don't dismiss, fills in the
     * formatted start and end times and the message, and has DelayedPopupShower show it 100 ms
     * later on the UI thread.
     */
    public void showMaintenancePopup(String s_start, String s_end, String msg)
    {
        PopupWindow pw = new PopupWindow(this);
        View rootView = View.inflate(this, R.layout.maintenance_mode, null);

        pw.setContentView(rootView);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        // The transparent background is set only on API 23 and above, where Context.getColor(int)
        // is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pw.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        }

        pw.setAnimationStyle(R.style.Animation);

        TextView startDate = rootView.findViewById(R.id.m_s_date);
        TextView endDate = rootView.findViewById(R.id.m_e_date);
        TextView content = rootView.findViewById(R.id.m_content);

        startDate.setText(formatDisplayDate(s_start));
        endDate.setText(formatDisplayDate(s_end));
        content.setText(msg);

        new Handler().postDelayed(new DelayedPopupShower(this, pw, rootView), 100);

        // Any dismissal of the popup exits the app, so a maintenance reply always ends the
        // session.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExitActivity.exitApp(Launcher.this);
            }
        });
    }

// Override Methods.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.view_launcher);

        getSupportActionBar().hide();

        //clean old data
        SharedPreferences sharedPreferencesCleared = getSharedPreferences("teraDashboard", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesClearedEditor = sharedPreferencesCleared.edit();
        // Clearing teraDashboard on every launch means anything stored there lasts for only one
        // run of the app.
        sharedPreferencesClearedEditor.clear();
        sharedPreferencesClearedEditor.apply();

        CircularProgressButton iconButton = findViewById(R.id.cirButton);
        iconButton.startAnimation();

        // Starts the version request; every later screen change comes from its callbacks or from
        // the dialogs they open.
        checkAppVersion();
    }
}
