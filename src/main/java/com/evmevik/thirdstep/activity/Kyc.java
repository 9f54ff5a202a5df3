/*
 * Lets the user enter payout details (Paytm, Google Pay, PhonePe, bank details) and an address,
 * sends them to the server, and then refreshes the profile cached on the device. onCreate reads
 * the cached values from the session preferences, fills the fields, sets a pending or added
 * status, and shows only the section named by the "type" extra. Submit copies the trimmed field
 * text into fields that the getParams method of submitDetails reads, so that copy must happen
 * before the request is queued. After any parsed reply, loadCustomer fetches the user record and
 * either rewrites the cached preferences or clears the session and opens Login.
 */
package com.evmevik.thirdstep.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evmevik.R;
import com.evmevik.firststep.Login;
import com.evmevik.secondstep.MProfile;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.core.network.JsonArrayGetRequest;
import app.network.util.NetworkUtil;
import core.net.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kyc extends AppCompatActivity {
    LinearLayout llPaytm, llGpay, llPhonepe, llBank, llAddress;
    TextView tvStatus;
    EditText etPaytm, etGoogle, etPhonepe, etBank, etAddress;
    /**
     * Trimmed form values captured in the submit click handler; getParams reads them when the
     * request body is built. gpay starts unset and is only assigned on submit.
     */
    String paytm = "", gpay, phonepe = "", bankDetails = "", address = "";
    Button btnSubmit;
    /**
     * Cached copies from the session preferences, reset to "" in onCreate when they hold "null";
     * userId is sent as the id in both requests. type comes from the launching intent and picks
     * the visible section.
     */
    String userId = "", savedPaytm = "", savedPhonepe = "", savedGooglePe = "", savedBank = "", savedAddress = "", type = "";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_kyc);
        // This is the same preferences file that loadCustomer rewrites or clears; each key
        // defaults to "" when absent.
        SharedPreferences preferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = preferences.getString("uId", "");
        savedPaytm = preferences.getString("uPaytm", "");
        savedPhonepe = preferences.getString("uPhonepe", "");
        savedGooglePe = preferences.getString("uGooglePe", "");
        savedBank = preferences.getString("uBank", "");
        savedBank = preferences.getString("uBank", "");
        savedAddress = preferences.getString("uAddress", "");

        // org.json returns a JSON null as the text "null", and loadCustomer stores server strings
        // unchanged, so that text is treated like an absent value. For example, "NULL" also
        // becomes "".
        if(savedPaytm==null || savedPaytm.equalsIgnoreCase("null")) {
            savedPaytm = "";
        }
        if(savedPhonepe==null || savedPhonepe.equalsIgnoreCase("null")) {
            savedPhonepe = "";
        }
        if(savedGooglePe==null || savedGooglePe.equalsIgnoreCase("null")) {
            savedGooglePe = "";
        }
        if(savedBank==null || savedBank.equalsIgnoreCase("null")) {
            savedBank = "";
        }
        if(savedAddress==null || savedAddress.equalsIgnoreCase("null")) {
            savedAddress = "";
        }

        llPaytm = findViewById(R.id.ll_paytm);
        llGpay = findViewById(R.id.ll_gpay);
        llPhonepe = findViewById(R.id.ll_ppe);
        llBank = findViewById(R.id.ll_bnk);
        llAddress = findViewById(R.id.ll_addr);
        tvStatus = findViewById(R.id.tv_status);

        etPaytm = findViewById(R.id.ed_paytm);
        etGoogle = findViewById(R.id.ed_google);
        etPhonepe = findViewById(R.id.ed_phonepe);
        etBank = findViewById(R.id.ed_bank);
        etAddress = findViewById(R.id.ed_address);

        btnSubmit = findViewById(R.id.bttn_submit);

        etPaytm.setText(savedPaytm);
        etPhonepe.setText(savedPhonepe);
        etGoogle.setText(savedGooglePe);
        etBank.setText(savedBank);
        etAddress.setText(savedAddress);

        // Status depends only on the four payment fields. If all four are empty it reads Details
        // Pending in red; otherwise it reads Details Added in green. The address is not checked,
        // so an address alone still shows pending.
        if(savedPaytm.equals("") && savedPhonepe.equals("") && savedGooglePe.equals("") && savedBank.equals("")) {
            btnSubmit.setBackground(getDrawable(R.drawable.button_error));
            tvStatus.setText("Details Pending");
            tvStatus.setTextColor(getResources().getColor(R.color.DarkRed));
        } else {
            btnSubmit.setBackground(getDrawable(R.drawable.button_sussess));
            tvStatus.setText("Details Added");
            tvStatus.setTextColor(getResources().getColor(R.color.DarkGreen));
        }

        // Without extras, type stays "" and none of the branches below match, so section
        // visibility stays as the layout defines it.
        if(getIntent().getExtras()!=null) {
            type = getIntent().getStringExtra("type");

        }

        // Only the section matching the requested type is shown
        if(type.equalsIgnoreCase("address")) {
            llPaytm.setVisibility(View.GONE);
            llGpay.setVisibility(View.GONE);
            llPhonepe.setVisibility(View.GONE);
            llBank.setVisibility(View.GONE);
            llAddress.setVisibility(View.VISIBLE);
        } else if(type.equalsIgnoreCase("bank")) {
            llPaytm.setVisibility(View.GONE);
            llGpay.setVisibility(View.GONE);
            llPhonepe.setVisibility(View.GONE);
            llBank.setVisibility(View.VISIBLE);
            llAddress.setVisibility(View.GONE);
        } else if(type.equalsIgnoreCase("paytm")) {
            llPaytm.setVisibility(View.VISIBLE);
            llGpay.setVisibility(View.GONE);
            llPhonepe.setVisibility(View.GONE);
            llBank.setVisibility(View.GONE);
            llAddress.setVisibility(View.GONE);
        } else if(type.equalsIgnoreCase("cv_gpay")) {
            llPaytm.setVisibility(View.GONE);
            llGpay.setVisibility(View.VISIBLE);
            llPhonepe.setVisibility(View.GONE);
            llBank.setVisibility(View.GONE);
            llAddress.setVisibility(View.GONE);
        } else if(type.equalsIgnoreCase("pnpe")) {
            llPaytm.setVisibility(View.GONE);
            llGpay.setVisibility(View.GONE);
            llPhonepe.setVisibility(View.VISIBLE);
            llBank.setVisibility(View.GONE);
            llAddress.setVisibility(View.GONE);
        }

        // Each touch listener asks for the soft keyboard for its own field and returns false, so
        // the EditText still handles the touch itself for focus and cursor placement.
        etPaytm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(etPaytm);
                return false;
            }
        });

        etGoogle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(etGoogle);
                return false;
            }
        });

        etPhonepe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(etPhonepe);
                return false;
            }
        });

        etBank.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(etBank);
                return false;
            }
        });

        etAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(etAddress);
                return false;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read whatever the connectivity, but only a connected device
                // reaches submitDetails; offline, a toast is shown and nothing is sent.
                boolean online = NetworkUtil.isNetworkAvailable(getBaseContext());

                paytm = etPaytm.getText().toString().trim();
                gpay = etGoogle.getText().toString().trim();
                phonepe = etPhonepe.getText().toString().trim();
                bankDetails = etBank.getText().toString().trim();
                address = etAddress.getText().toString().trim();

                if (!online) {
                    Toast.makeText(Kyc.this, getString(R.string.internet_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    submitDetails();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen. It finishes this one and starts MProfile with
        // a left-slide transition.
        finish();
        startActivity(new Intent(getBaseContext(), MProfile.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button behaves like back; super is still called afterwards and its
        // result returned.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getBaseContext(), MProfile.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only enabled, focusable fields get the keyboard. The request is posted to the field's
     * message queue, so it runs after the current touch event has been dispatched.
     */
    private void showKeyboard(final EditText ettext) {
        if (ettext.isEnabled() && ettext.isFocusable()) {
            ettext.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(ettext, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    private void submitDetails() {
        // The dialog is dismissed in both the response and error callbacks.
        final ProgressDialog pDialog = new ProgressDialog(Kyc.this, R.style.StyledDialog);
        pDialog.show();
        // POST form request whose body comes from getParams below: type=edit, the user id and all
        // five form values. A new request queue is created on each call.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/kyc.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("DTAtatata", "::" + response);
                        pDialog.dismiss();

                        // The server msg is shown whether error is "false" or anything else, and
                        // loadCustomer then re-fetches the profile so the cache follows the
                        // server. A missing error or msg key throws JSONException and skips that
                        // reload.
                        ResponseParser parser = new ResponseParser(response);
                        JSONObject responseObject = parser.toJsonObject();
                        try {
                            if (responseObject.getString("error").equals("false")) {
                                Toast.makeText(Kyc.this, responseObject.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(Kyc.this, responseObject.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            loadCustomer(userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show the VolleyError text and do not reload the
                // profile.
                pDialog.dismiss();
                Toast.makeText(Kyc.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "edit");
                params.put("id", userId);
                params.put("googlepay", gpay);
                params.put("phonepe", phonepe);
                params.put("paytm", paytm);
                params.put("bank_details", bankDetails);
                params.put("address", address);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Fetches the user record for uId and copies it into the session preferences. Failures end
     * silently in the empty error listener or the empty catch block.
     */
    public void loadCustomer(final String uId) {
        Request<JSONArray> request = new JsonArrayGetRequest("https://service.example/api/customer.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Only the first array element is used. An empty array, or any missing
                            // key below, throws JSONException, and then nothing is written.
                            JSONObject jObj = response.getJSONObject(0);

                            // This local uId hides the method parameter and is not stored.
                            String uId = jObj.getString("id");
                            String uFullName = jObj.getString("fullname");
                            String uUidai = jObj.getString("uidai");
                            String uUserName = jObj.getString("username");
                            String uMobile = jObj.getString("mobile");
                            String uEmail = jObj.getString("email");
                            String uRCode = jObj.getString("cref_code");
                            String uProfile = jObj.getString("photo");
                            String uDob = jObj.getString("dob");
                            String uFacebook = jObj.getString("facebook");
                            String uAddress = jObj.getString("address");
                            String uTrash = jObj.getString("trash");
                            String uPaytm = jObj.getString("paytm");
                            String uPhonepe = jObj.getString("phonepe");
                            String uGooglePe = jObj.getString("googlepay");
                            String uBank = jObj.getString("bank_details");
                            String uNotifyme = jObj.getString("notify_me");

                            // A set trash flag ends the session and returns to the login screen
                            if (!uTrash.equals("null") || !uTrash.equalsIgnoreCase("null")) {
                                SharedPreferences pref1 = getSharedPreferences("teraSession", MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = pref1.edit();
                                editor1.clear();
                                editor1.apply();
                                // The activity finishes before Login starts, and the return skips
                                // the profile write below.
                                finish();
                                Intent intent = new Intent(getBaseContext(), Login.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                                return;
                            }

                            // Writes every fetched field except id, trash and notify_me. apply
                            // commits in the background, and onCreate reads these keys on the next
                            // visit.
                            SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("uFullName", uFullName);
                            editor.putString("uUidai", uUidai);
                            editor.putString("uUserName", uUserName);
                            editor.putString("uMobile", uMobile);
                            editor.putString("uEmail", uEmail);
                            editor.putString("uRCode", uRCode);
                            editor.putString("uProfile", uProfile);
                            editor.putString("uDob", uDob);
                            editor.putString("uFacebook", uFacebook);
                            editor.putString("uPaytm", uPaytm);
                            editor.putString("uPhonepe", uPhonepe);
                            editor.putString("uGooglePe", uGooglePe);
                            editor.putString("uBank", uBank);
                            editor.putString("uAddress", uAddress);
                            editor.apply();
                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Request parameters are type=user_details and the id passed in.
                Map<String, String> params = new HashMap<>();
                params.put("type", "user_details");
                params.put("id", uId);

                return params;
            }
        };

        // No retries: retry rethrows the error, the retry count reports 0, and the single attempt
        // gets a 50000 ms (50 s) timeout.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });

        Volley.newRequestQueue(this).add(request);
    }



}
