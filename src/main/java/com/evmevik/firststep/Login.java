/*
 * Login screen that checks for a network and a non-blank username and password, then POSTs them
 * with type "login" through Volley. The reply goes through ResponseParser, and when its error
 * field is the string "false", seven user fields are saved to the private session preferences,
 * Home is started and this screen finishes; otherwise the server message is shown. The Register
 * and Forgot links replace this screen. The progress dialog is shown before each request and
 * dismissed in both the success and the error callback.
 */
package com.evmevik.firststep;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.secondstep.Home;

import app.network.util.NetworkUtil;
import core.net.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText usernameInput;
    EditText passwordInput;
    ProgressDialog progressDialog;
    /**
     * These are filled from the inputs on each login tap and read later by getParams when Volley
     * builds the body, so they carry the trimmed values of the latest tap.
     */
    String userName = "";
    String password = "";

    private void loginUser() {
        // The dialog is not cancelable, so the user waits until a callback dismisses it.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject obj = new ResponseParser(response).toJsonObject();
                        try {
                            // Only the exact string "false" counts as success; a missing key
                            // throws JSONException, which is only printed, and the screen stays as
                            // it is.
                            if (obj.getString("error").equals("false")) {
                                // Other screens read these keys later; BidHistory2, for example,
                                // reads uId from this same file.
                                SharedPreferences.Editor ed = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                                ed.putString("uId", obj.getString("id"));
                                ed.putString("uFullName", obj.getString("fullname"));
                                ed.putString("uUidai", obj.getString("uidai"));
                                ed.putString("uUserName", obj.getString("username"));
                                ed.putString("uMobile", obj.getString("mobile"));
                                ed.putString("uEmail", obj.getString("email"));
                                ed.putString("uRCode", obj.getString("cref_code"));
                                // apply writes to disk in the background, but the in-memory values
                                // are visible to the next screen at once.
                                ed.apply();
                                Toast.makeText(Login.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Login.this, Home.class));
                                // Finishing removes Login from the back stack, so pressing Back in
                                // Home does not return here.
                                finish();
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            } else {
                                Toast.makeText(Login.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // The error's string form is shown as-is, and the dialog is already gone,
                        // so the user can try again.
                        Toast.makeText(Login.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these three pairs as the form body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "login");
                params.put("username", userName);
                params.put("password", password);
                return params;
            }
        };
        // Each login attempt creates a new request queue.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Shared by the Register and Forgot links; the current screen is finished so that Back does
     * not return to it.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(Login.this, screen));
        finish();
        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_login);
        progressDialog = new ProgressDialog(Login.this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        usernameInput = findViewById(R.id.ed_uname);
        passwordInput = findViewById(R.id.ed_pwd);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so surrounding spaces neither count as content nor
                // reach the server.
                userName = usernameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                // Connectivity is checked first, so with no network the blank-field messages never
                // appear.
                if (!NetworkUtil.isNetworkAvailable(getBaseContext())) {
                    Toast.makeText(Login.this, R.string.internet_unavailable, Toast.LENGTH_SHORT).show();
                } else if (userName.equals("")) {
                    Toast.makeText(Login.this, "Username field is blank.", Toast.LENGTH_SHORT).show();
                    usernameInput.requestFocus();
                } else if (password.equals("")) {
                    Toast.makeText(Login.this, "Password field is blank.", Toast.LENGTH_SHORT).show();
                    passwordInput.requestFocus();
                } else {
                    loginUser();
                }
            }
        });
        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(Register.class);
            }
        });
        findViewById(R.id.tv_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(Forgot.class);
            }
        });
    }
}
