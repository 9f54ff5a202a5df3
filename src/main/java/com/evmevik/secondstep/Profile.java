/*
 * Main account screen. onCreate reads the user's stored details from the "teraSession"
 * preferences, blanks any stored "null" text, fills four text views and gives each of seven cards
 * its action. The cards open MProfile, GameRate, NoticeBorad or CPassword, open a help page in the
 * browser, show the MPIN dialog, or confirm logout. The MPIN dialog collects a PIN of at least
 * four characters and a device identifier: the wlan0 hardware address from getMacAddress, falling
 * back to the Android ID. It passes them with the user id to updateMpin, which posts them and
 * toasts the server message. Logout clears the session preferences and starts Login; back and home
 * go to Home.
 */
package com.evmevik.secondstep;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.firststep.Login;
import com.evmevik.thirdstep.activity.GameRate;
import com.mukesh.OtpView;

import core.net.util.ResponseParser;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    TextView fullNameView, mobileView, emailView, usernameView;
    /**
     * All values come from the session preferences with an empty default; userId is later sent by
     * updateMpin.
     */
    String userId, fullName, username, mobile, email, dob, facebook, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_profile);

        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);

        userId = sharedPreferences.getString("uId", "");
        fullName = sharedPreferences.getString("uFullName", "");
        username = sharedPreferences.getString("uUserName", "");
        mobile = sharedPreferences.getString("uMobile", "");
        email = sharedPreferences.getString("uEmail", "");
        dob = sharedPreferences.getString("uDob", "");
        facebook = sharedPreferences.getString("uFacebook", "");
        address = sharedPreferences.getString("uAddress", "");

        // A literal "null" in any letter case becomes empty, so the views below show a blank field
        // rather than the word.
        if (fullName.equalsIgnoreCase("null")) fullName = "";
        if (username.equalsIgnoreCase("null")) username = "";
        if (mobile.equalsIgnoreCase("null")) mobile = "";
        if (email.equalsIgnoreCase("null")) email = "";
        if (dob.equalsIgnoreCase("null")) dob = "";
        if (facebook.equalsIgnoreCase("null")) facebook = "";
        if (address.equalsIgnoreCase("null")) address = "";

        fullNameView = findViewById(R.id.tv_fullname);
        mobileView = findViewById(R.id.tv_mobile);
        emailView = findViewById(R.id.tv_email);
        usernameView = findViewById(R.id.tv_username);

        // Only name, mobile, email and username are displayed here.
        fullNameView.setText(fullName);
        mobileView.setText(mobile);
        emailView.setText(email);
        usernameView.setText(username);

        CardView cv_my_profile = findViewById(R.id.cv_my_profile);
        CardView cv_generate_pin = findViewById(R.id.cv_generate_pin);
        CardView cv_howtoplay = findViewById(R.id.cv_howplay);
        CardView cv_game_rate = findViewById(R.id.cv_game_rate);
        CardView cv_notice_borad = findViewById(R.id.cv_notice_borad);
        CardView cv_password = findViewById(R.id.cv_password);
        CardView cv_logout = findViewById(R.id.cv_logout);

        cv_my_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Profile.this, MProfile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        cv_generate_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN is collected in a bottom dialog rather than a separate activity; see
                // showMpinDialog.
                showMpinDialog();
            }
        });

        cv_howtoplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the help page to whatever app handles web links, outside this
                // app.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.example/pages.php?id=1"));
                startActivity(browserIntent);
            }
        });

        cv_game_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(Profile.this, GameRate.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        cv_notice_borad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Profile.this, NoticeBorad.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        cv_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Profile.this, CPassword.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        cv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Profile.this);
                // Not cancelable, so tapping outside or pressing back does not dismiss it; the
                // user must choose Yes or No.
                alertDialog.setCancelable(false);
                // Setting Alert Dialog Message
                alertDialog.setMessage("Are you sure you want to logout?");
                alertDialog.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                                //creating a shared preference editor
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // clear removes every key in "teraSession", including "uId".
                                // Afterwards this screen, CPassword and MProfile read only their
                                // empty defaults.
                                editor.clear();
                                // apply clears the in-memory preferences at once and writes to
                                // disk in the background.
                                editor.apply();
                                //starting login activity
                                Intent intent = new Intent(getBaseContext(), Login.class);
                                startActivity(intent);
                                // Finishing after starting Login removes this screen from the back
                                // stack.
                                finish();
                            }
                        });
                alertDialog.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertdialog = alertDialog.create();
                alertdialog.show();

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Unlike the sub-screens, which return to Profile, this screen's home and back
                // actions go to Home.
                startActivity(new Intent(getBaseContext(), Home.class));
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    private void showMpinDialog() {
        // The popup_pin layout supplies the title, the OtpView PIN field and the submit button
        // looked up below.
        View view = View.inflate(this, R.layout.popup_pin, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        TextView subs_title = dialog.findViewById(R.id.subs_title);
        final OtpView otpView = dialog.findViewById(R.id.mpin_view);
        Button subs_submit = dialog.findViewById(R.id.subs_submit);

        // The title is the app name followed by a fixed MPIN suffix.
        subs_title.setText(getString(R.string.app_name) + " : MPIN Generate");

        subs_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In the code shown, getMacAddress returns a string in every path. An empty
                // result, for example when there is no wlan0 interface or no hardware address,
                // falls back to Settings.Secure.ANDROID_ID.
                String mac = getMacAddress() != null ? getMacAddress() : "";
                if (mac.isEmpty())
                    mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // Length is measured after trimming, so "12 " fails with 3 characters and "1234"
                // passes; nothing here sets an upper limit or checks for digits.
                if (otpView.getText().toString().trim().length() < 4) {
                    Toast.makeText(Profile.this, "Invalid MPIN", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog closes before the request starts; updateMpin shows its own
                    // progress dialog until a reply or error arrives.
                    dialog.dismiss();
                    updateMpin(userId, otpView.getText().toString().trim(), mac);
                }
            }
        });

        // requireNonNull throws if the dialog has no window. Otherwise the dialog is laid out at
        // the bottom edge, full width and content height, with the DialogAnimation style and
        // gradient_4 background.
        WindowManager.LayoutParams wlp = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        wlp.windowAnimations = R.style.DialogAnimation;
        wlp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_4));
        dialog.show();
        // Cancelling the dialog closes it without calling updateMpin.
        dialog.setCancelable(true);
    }

    /**
     * Scans the network interfaces for one named wlan0 in any letter case and formats its hardware
     * address as uppercase hex pairs joined by colons. For example, bytes 0x0A, 0x1B, 0xFF give
     * "0A:1B:FF". Returns empty when no such interface exists, when it has no hardware address, or
     * when enumeration throws.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X formats a negative byte as its unsigned value, so (byte) -1 becomes
                    // "FF:". Every pair gets a trailing colon here.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    // Drops the final colon; the length check avoids deleting from an empty
                    // builder when the address has no bytes.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Posts the user id, the trimmed PIN and the device identifier. The progress dialog cannot be
     * cancelled, so the screen stays blocked until a callback dismisses it.
     */
    private void updateMpin(final String id, final String mpin, final String mpinId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://service.example/api/mpin.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the raw reply at error level before parsing.
                        Log.e("UpdateUserResponse", response);
                        progressDialog.dismiss();
                        JSONObject jsonObject = new ResponseParser(response).toJsonObject();
                        try {
                            // Both branches toast "msg", so success and failure differ only in the
                            // server's text. A reply missing "error" or "msg" throws
                            // JSONException, which is only printed, and no toast appears.
                            if (jsonObject.getString("error").equals("false")) {
                                Toast.makeText(Profile.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Profile.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        // The Volley error's toString is shown to the user as is.
                        Toast.makeText(Profile.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Form fields: "id" is the session user id, "mpin" is the trimmed PIN, and
                // "mpin_id" is the hardware address or Android ID chosen in the dialog.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("mpin", mpin);
                params.put("mpin_id", mpinId);

                return params;
            }
        };
        // Same policy as CPassword: 50000 ms per attempt, and the first error is rethrown, so
        // there is never a second attempt.
        final int socketTimeout = 50000;
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return socketTimeout;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        stringRequest.setRetryPolicy(policy);
        // A new Volley queue is built for each call, bound to this activity's context.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
