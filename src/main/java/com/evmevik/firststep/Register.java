/*
 * Runs a registration screen. onCreate wires a form whose button copies and trims the inputs into
 * the activity's string fields, checks connectivity and validates them in a fixed order, then
 * registerUser posts them to the server with Volley. A successful reply is stored in the
 * "teraSession" preferences and the user moves to Home; otherwise the server's message is shown as
 * a toast. Separately, setupWhatsappButton fetches an organisation number into whatsappNumber, and
 * tapping that number saves it as a contact when permissions allow, then opens a WhatsApp chat
 * half a second later. The back key and the toolbar home button both start Login.
 */
package com.evmevik.firststep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.secondstep.Home;

import app.network.util.NetworkUtil;
import core.net.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {
    EditText mobileInput;
    EditText nameInput;
    EditText usernameInput;
    EditText emailInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    ProgressDialog progressDialog;
    /**
     * Form values are copied from the inputs on each Register tap. registerUser and its getParams
     * read these fields later, so the request sends whatever they hold when Volley builds the
     * body.
     */
    String fullName = "";
    String userName = "";
    String mobile = "";
    String email = "";
    /**
     * uidai and referral have no input on this screen and are reset to empty on every tap.
     */
    String uidai = "";
    String password = "";
    String confirmPassword = "";
    String referral = "";
    /**
     * Written by the organisation request and read by the tap handler. It stays empty until a
     * usable number arrives, so a tap before then does nothing.
     */
    String whatsappNumber="";
    /**
     * Set in onCreate and refreshed on every Register tap, because the network state can change
     * while the screen is open.
     */
    boolean connected;
    /**
     * Queries the PhoneLookup filter URI, which matches contacts by phone number instead of exact
     * text. It returns true when at least one row comes back. The finally block closes the cursor
     * even on the early return.
     */
    private boolean hasContact(final Context context, final String tel) {
        final Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(tel));
        final String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER,ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null,null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }
    /**
     * Requests the organisation list once and shows the last usable "whatsapp" value in the text
     * view. It then attaches the tap handler that saves the number as a contact and launches the
     * chat.
     */
    private void setupWhatsappButton() {
        final TextView textView = findViewById(R.id.tv_whatsapp);
        // Cleared first so that a tap made before the response arrives finds no number and is
        // ignored.
        whatsappNumber="";
        String url="https://server.example/api/organisation.php";
        Log.e("Jordan",":0:"+url);
        JsonArrayRequest contactRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                Log.e("Jordan", ":0:" + response.length());
                // Every entry is checked, and a later usable number overwrites an earlier one. For
                // example, [{"whatsapp":"null"},{"whatsapp":"+91 98"}] ends with "+91 98" shown.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonresponse = response.getJSONObject(i);
                        String number = jsonresponse.getString("whatsapp");
                        // Skips the literal text "null" and empty strings, so the text view keeps
                        // its previous content for such entries.
                        if( number!=null && !number.equalsIgnoreCase("null") & !number.isEmpty()) {
                            whatsappNumber = number;
                            textView.setText("" + whatsappNumber);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {
            // Failures are ignored. The text view keeps its layout text and whatsappNumber stays
            // empty, so taps do nothing.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Waits up to 50 seconds for the reply.
        final int socketTimeout = 50000;
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return socketTimeout;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        };
        contactRequest.setRetryPolicy(policy);
        // A new request queue is created for this one request.
        Volley.newRequestQueue(Register.this).add(contactRequest);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same usability test as the response handler, so the text "null" or
                // an empty number never launches anything.
                if (whatsappNumber != null && !whatsappNumber.equalsIgnoreCase("null") && !whatsappNumber.isEmpty()) {
                    // Runs first. Without both contact permissions this call only requests them,
                    // and the chat is still opened afterwards.
                    saveContactIfAbsent(whatsappNumber, getString(R.string.app_name));
                    // The chat is launched 500 ms later on the thread that handled the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String number = whatsappNumber.replaceAll("[-+.^:,]", "");
                                String newnumber = number.replaceAll(" ", "");
                                // Despite its name, this holds the greeting text sent as
                                // EXTRA_TEXT.
                                String url = "Hello Sir," + "\n";
                                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                                whatsappIntent.putExtra("jid", newnumber + "@s.whatsapp.net");
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "" + url);
                                // Restricts the intent to the WhatsApp package. If that package is
                                // absent, startActivity throws ActivityNotFoundException, which is
                                // caught below.
                                whatsappIntent.setPackage("com.whatsapp");
                                whatsappIntent.setType("text/plain");
                                startActivity(whatsappIntent);
                            } catch (ActivityNotFoundException e) {
                                // WhatsApp is not installed
                            }
                        }
                    }, 500);
                }
            }
        });
    }
    private void registerUser() {
        // The URL built here is only logged. The request itself sends the fields as a POST form
        // body from getParams.
        Uri.Builder builder = Uri.parse("https://server.example/api/customer.php").buildUpon();
        builder.appendQueryParameter("type", "register");
        builder.appendQueryParameter("fullname", fullName);
        builder.appendQueryParameter("username", userName);
        builder.appendQueryParameter("uidai", uidai);
        builder.appendQueryParameter("mobile", mobile);
        builder.appendQueryParameter("email", email);
        // only used for logging, so the password is masked
        builder.appendQueryParameter("password", "***");
        builder.appendQueryParameter("referral", referral);
        Log.e("ApiDetails", ":Response:" + builder.toString());
        // The dialog cannot be cancelled by the user. Both the success and error listeners dismiss
        // it.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("ApiDetails", "::" + response);
                        progressDialog.dismiss();
                        // The reply text is turned into a JSONObject by ResponseParser before its
                        // keys are read.
                        ResponseParser parser = new ResponseParser(response);
                        JSONObject obj = parser.toJsonObject();
                        try {
                            String error = obj.getString("error");
                            // The flag is compared as text. Only "false" counts as success, and
                            // any other value shows the server's msg.
                            if (error.equals("false")) {
                                String userId = obj.getString("id");
                                String userFullName = obj.getString("fullname");
                                String userUidai = obj.getString("uidai");
                                String userUserName = obj.getString("username");
                                String userMobile = obj.getString("mobile");
                                String userEmail = obj.getString("email");
                                String userRCode = obj.getString("cref_code");
                                // Each user field from the reply is written under the "u…" keys of
                                // the private "teraSession" file. apply() saves asynchronously.
                                SharedPreferences prefs = getSharedPreferences("teraSession", MODE_PRIVATE);
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putString("uId", userId);
                                ed.putString("uFullName", userFullName);
                                ed.putString("uUidai", userUidai);
                                ed.putString("uUserName", userUserName);
                                ed.putString("uMobile", userMobile);
                                ed.putString("uEmail", userEmail);
                                ed.putString("uRCode", userRCode);
                                ed.apply();
                                Toast.makeText(Register.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Register.this, Home.class);
                                startActivity(intent);
                                // finish removes Register before Home shows, and the transition
                                // call after it sets the slide animation.
                                finish();
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            } else {
                                Toast.makeText(Register.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                        // Shows the VolleyError text itself as a long toast.
                        Toast.makeText(Register.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "registration");
                params.put("fullname", fullName);
                params.put("username", userName);
                params.put("uidai", uidai);
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("password", password);
                params.put("referral", referral);
                return params;
            }
        };
        // A new request queue is created per registration attempt.
        Volley.newRequestQueue(this).add(stringRequest);
    }
    /**
     * Applies one batch of inserts. The first creates a raw contact with no account, and the name
     * and phone rows point to it through back reference index 0. That first insert must therefore
     * stay first. Any failure is logged and no contact is created.
     */
    private void saveContact(String phoneNumber, String name) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // A null name or number simply leaves that row out of the batch.
        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }
        if (phoneNumber != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Saves only when both READ_CONTACTS and WRITE_CONTACTS are granted and no contact already
     * matches the number. Otherwise it requests both permissions with request code 5 and saves
     * nothing on this call. A later tap after the grant performs the save.
     */
    public void saveContactIfAbsent(String phoneNumber, String name) {
        String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (ContextCompat.checkSelfPermission(Register.this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Register.this, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
            if (!hasContact(Register.this, phoneNumber)) {
                saveContact(phoneNumber, name);
            }
        } else {
            // Both branches make the same request, whether or not a rationale would be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Register.this, PERMISSIONS[0])) {
                ActivityCompat.requestPermissions(Register.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
            } else {
                ActivityCompat.requestPermissions(Register.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Starts Login without calling super or finish, so Register stays in the back stack
        // beneath it.
        startActivity(new Intent(getBaseContext(), Login.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_register);
        Toolbar toolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolbar);
        // Initial reading only; the Register button reads it again before every attempt.
        connected = NetworkUtil.isNetworkAvailable(getBaseContext());
        // Shared with registerUser, which shows it for the request and hides it in both listeners.
        progressDialog = new ProgressDialog(Register.this,R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        nameInput = findViewById(R.id.ed_name);
        usernameInput = findViewById(R.id.ed_uname);
        mobileInput = findViewById(R.id.ed_mobile);
        emailInput = findViewById(R.id.ed_email);
        passwordInput = findViewById(R.id.ed_pwd);
        confirmPasswordInput = findViewById(R.id.ed_cpwd);
        Button reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All fields are copied before the connectivity check, so they are refreshed even
                // when offline.
                connected = NetworkUtil.isNetworkAvailable(getBaseContext());
                fullName = nameInput.getText().toString().trim();
                userName = usernameInput.getText().toString().trim();
                mobile = mobileInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                uidai = "";
                password = passwordInput.getText().toString().trim();
                confirmPassword = confirmPasswordInput.getText().toString().trim();
                referral = "";
                // When offline, a non-cancellable dialog appears whose Ok button only closes it,
                // and no request is made.
                if (!connected) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Fires only when all five checked fields are blank; email is not part of this
                    // test. After it, the first failing check in this order shows a toast and
                    // focuses its input: name, email presence, email format, mobile, mobile
                    // length, username, password, confirm, match.
                    if (fullName.equals("") && userName.equals("") && mobile.equals("")
                            && password.equals("") && confirmPassword.equals("")) {
                        Toast.makeText(Register.this, "All field is blank.", Toast.LENGTH_SHORT).show();
                    } else if (fullName.equals("")) {
                        Toast.makeText(Register.this, "Name field is blank.", Toast.LENGTH_SHORT).show();
                        nameInput.setCursorVisible(true);
                        nameInput.requestFocus();
                    } else if (email.equals("")) {
                        Toast.makeText(Register.this, "Email field is blank.", Toast.LENGTH_SHORT).show();
                        emailInput.setCursorVisible(true);
                        emailInput.requestFocus();
                    } else if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-z]+")) {
                        Toast.makeText(Register.this, "Invalid email.", Toast.LENGTH_SHORT).show();
                        emailInput.setCursorVisible(true);
                        emailInput.requestFocus();
                    } else if (mobile.equals("")) {
                        Toast.makeText(Register.this, "Mobile field is blank.", Toast.LENGTH_SHORT).show();
                        mobileInput.setCursorVisible(true);
                        mobileInput.requestFocus();
                    } else if (mobile.length() < 5) {
                        Toast.makeText(Register.this, "Invalid mobile.", Toast.LENGTH_SHORT).show();
                        mobileInput.setCursorVisible(true);
                        mobileInput.requestFocus();
                    } else if (userName.equals("")) {
                        Toast.makeText(Register.this, "Username field is blank.", Toast.LENGTH_SHORT).show();
                        usernameInput.setCursorVisible(true);
                        usernameInput.requestFocus();
                    } else if (password.equals("")) {
                        Toast.makeText(Register.this, "Password field is blank.", Toast.LENGTH_SHORT).show();
                        passwordInput.setCursorVisible(true);
                        passwordInput.requestFocus();
                    } else if (confirmPassword.equals("")) {
                        Toast.makeText(Register.this, "Confirm Password field is blank.", Toast.LENGTH_SHORT).show();
                        confirmPasswordInput.setCursorVisible(true);
                        confirmPasswordInput.requestFocus();
                    } else if (!password.equals(confirmPassword)) {
                        Toast.makeText(Register.this, "Password do not match to Confirm Password.", Toast.LENGTH_SHORT).show();
                        confirmPasswordInput.setCursorVisible(true);
                        confirmPasswordInput.requestFocus();
                    } else {
                        registerUser();
                    }
                }
            }
        });
        // The organisation number request starts as soon as the screen is created.
        setupWhatsappButton();
        LinearLayout ll_tc = findViewById(R.id.ll_tc);
        ll_tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page with ACTION_VIEW, so the system picks the app that handles
                // the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://server.example/pages.php?id=3"));
                startActivity(intent);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button starts Login the same way the back key does, and super's result
        // is still returned.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Login.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }
}
