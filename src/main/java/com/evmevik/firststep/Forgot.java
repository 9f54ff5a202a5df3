/*
 * Account-recovery screen: the user types an identifier, and the button checks connectivity and
 * blank input before POSTing it as username to the check-user endpoint. A success reply forwards
 * the returned account fields to Verification as intent extras, and an error reply shows the
 * server's message in a toast. Independently, onCreate fetches support details from the
 * organisation endpoint into two text views, and the fields whatsappNumber and supportEmail carry
 * those values from that response to the number's tap handler. A tap saves the number as a
 * contact, requesting contacts permissions when needed, then opens a chat intent 500 ms later.
 * Back and toolbar home both open Login.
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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

import app.network.util.NetworkUtil;
import core.net.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forgot extends AppCompatActivity
{
    Button forgotButton;
    EditText userIdInput;
    ProgressDialog progressDialog;
    /**
     * Trimmed input text, set on each button click and read by getParams when the request body is
     * built, so it must be set before checkUserAccount runs.
     */
    String username;
    boolean internetAvailable;
    /**
     * Written by the organisation response and read by the tap handler at tap time; it stays empty
     * until a response with a usable value arrives, so earlier taps do nothing.
     */
    String whatsappNumber = "";
    String supportEmail = "";

    /**
     * Queries the phone-lookup filter URI, which matches by phone number rather than by exact
     * text; returns true when at least one row comes back, and the finally block closes the cursor
     * on both the true and the false return.
     */
    private boolean contactExists(Context context, String number)
    {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try
        {
            if (cur.moveToFirst())
            {
                return true;
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return false;
    }

    /**
     * Shows a progress dialog, then sends username as a form POST parameter; both the success and
     * the error listener dismiss the dialog before doing anything else, so it never outlives the
     * request.
     */
    private void checkUserAccount()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait...");
        progressDialog.show();

        Uri.parse("https://api-host.example/api/check_user.php").buildUpon()
                .appendQueryParameter("username", username);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api-host.example/api/check_user.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.e("CheckUser","::"+response);
                        progressDialog.dismiss();

                        // The body goes through ResponseParser; only an error value of exactly the
                        // text false counts as success, and a missing key throws JSONException,
                        // which is only logged, leaving the user on this screen with no message.
                        ResponseParser rParser = new ResponseParser(response);
                        JSONObject object = rParser.toJsonObject();
                        try
                        {
                            String error = object.getString("error");

                            if (error.equals("false")) {
                                String userid = object.getString("id");
                                String fullname = object.getString("fullname");
                                // This local username shadows the field, so the field keeps the
                                // value that was typed.
                                String username = object.getString("username");
                                String mobile = object.getString("mobile");
                                String email = object.getString("email");
                                // Passes the returned account fields to Verification under the
                                // keys id, fullName, userName, mobile and email.
                                Intent intent = new Intent(Forgot.this, Verification.class);
                                intent.putExtra("id", userid);
                                intent.putExtra("fullName", fullname);
                                intent.putExtra("userName", username);
                                intent.putExtra("mobile", mobile);
                                intent.putExtra("email", email);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            } else {
                                Toast.makeText(Forgot.this, object.getString("error_msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        progressDialog.dismiss();
                        Toast.makeText(Forgot.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while encoding the POST body, so it reads the username field
                // at send time, not at the time the request was constructed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Clears the cached contact values, fetches the organisation list with a GET, and wires the
     * tap handler on the number view; that handler reads the fields when tapped, so it sees
     * whatever the latest response left in them.
     */
    private void loadSupportInfo() {
        TextView whatsapp = findViewById(R.id.tv_whatsapp);
        TextView email = findViewById(R.id.tv_support);
        whatsappNumber = "";
        supportEmail = "";
        Log.e("SupportInfo", ":0:https://api-host.example/api/organisation.php");
        Request<JSONArray> req = new JsonArrayRequest("https://api-host.example/api/organisation.php",
                new Response.Listener<JSONArray>()
                {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray array)
                    {
                        Log.e("SupportInfo", ":0:" + array.length());
                        // Each element overwrites both fields, so after the loop they hold the
                        // values from the last element read. A text view is updated only when its
                        // value is non-empty and not the literal text null; otherwise it keeps its
                        // layout text.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject jsonObject = array.getJSONObject(i);
                                whatsappNumber = jsonObject.getString("whatsapp");
                                supportEmail = jsonObject.getString("email");

                                if (whatsappNumber != null && !whatsappNumber.equalsIgnoreCase("null") & !whatsappNumber.isEmpty()) {
                                    whatsapp.setText("" + whatsappNumber);
                                }

                                if (supportEmail != null && !supportEmail.equalsIgnoreCase("null") & !supportEmail.isEmpty()) {
                                    email.setText("Customer Service : Mon-Sat : 10:00Am-10:00Pm, Sun : 11:00Am-05:00Pm, Email : " + supportEmail);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Failures are ignored: both text views keep their layout text and the fields
                    // stay empty, so taps on the number do nothing.
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                    }
                });
        // A 50 000 ms timeout with zero retries; retry rethrows the error it is given, so Volley
        // passes the first failure straight to the error listener.
        int socketTimeout = 50000;
        RetryPolicy policy = new RetryPolicy()
        {
            @Override
            public int getCurrentTimeout()
            {
                return socketTimeout;
            }

            @Override
            public int getCurrentRetryCount()
            {
                return 0;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError
            {
                throw volleyError;
            }
        };
        req.setRetryPolicy(policy);
        Volley.newRequestQueue(this).add(req);

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same usable-value test as the response handler; when it passes, the
                // number is first saved as a contact named after the app.
                if (whatsappNumber != null && !whatsappNumber.equalsIgnoreCase("null") && !whatsappNumber.isEmpty()) {
                    saveContactWithPermission(whatsappNumber, getString(R.string.app_name));
                    // Give the contact save a moment before opening the WhatsApp chat
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Strips -, +, ., ^, :, commas and spaces, so for example +1
                                // 555-0100 becomes 15550100, which forms the jid extra below.
                                String toNumber = whatsappNumber.replaceAll("[-+.^:,]", "").replaceAll(" ", "");
                                String text = "Hello Sir," + "\n";

                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.putExtra("jid", toNumber + "@s.whatsapp.net");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + text);
                                sendIntent.setPackage("com.whatsapp");
                                sendIntent.setType("text/plain");
                                // If the targeted package isn't installed,
                                // ActivityNotFoundException is caught and the tap ends with no
                                // visible effect.
                                startActivity(sendIntent);
                            } catch (ActivityNotFoundException e) {
                            }

                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Builds a single batch: a raw contact with no account, then name and phone data rows that
     * point back to it through back-reference index 0, the position of the raw-contact insert in
     * the list. A null name or number just drops that row, and applyBatch failures are only
     * logged.
     */
    private void saveContact(String number, String displayName) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());


        if (displayName != null)
        {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                    .build());
        }

        if (number != null)
        {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());

        }

        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * When either contacts permission is missing, both are requested under request code 5 and
     * nothing is saved on this call; both branches of the rationale check make the same request.
     * Once both are granted, the number is inserted only if the lookup finds no existing contact,
     * so repeat taps don't add duplicates. The caller posts the delayed chat intent in every case.
     */
    public void saveContactWithPermission(String mobileNumber,String content){
        String read_contact_permission = Manifest.permission.READ_CONTACTS;
        String write_contact_permission = Manifest.permission.WRITE_CONTACTS;

        if ((ContextCompat.checkSelfPermission(Forgot.this, read_contact_permission) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(Forgot.this, write_contact_permission) != PackageManager.PERMISSION_GRANTED) )
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Forgot.this, read_contact_permission)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
            }
        }
        else
        {
            if(!contactExists(this,mobileNumber))
            {
                saveContact(mobileNumber,content);
            }
        }
    }

// Override Methods.

    @Override
    public void onBackPressed()
    {
        // Starts Login without calling super or finish, so this activity stays in the back stack
        // beneath it.
        startActivity(new Intent(getBaseContext(), Login.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_forgot);
        // Checked again on every click below, so this value only covers the period before the
        // first tap.
        internetAvailable = NetworkUtil.isNetworkAvailable(getBaseContext());

        userIdInput = findViewById(R.id.user_id);
        forgotButton = findViewById(R.id.forgot_btn);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetAvailable = NetworkUtil.isNetworkAvailable(getBaseContext());
                username  = userIdInput.getText().toString().trim();
                // Order of checks is connectivity, then blank input, then the request, so an
                // offline user with an empty field sees the connectivity dialog and not the
                // blank-field toast.
                if(!internetAvailable)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Forgot.this);
                    // Not cancelable and its OK button has no action, so tapping OK is the only
                    // way to close it and nothing else follows.
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else if (username.equals("")){
                    Toast.makeText(Forgot.this, "Email Id/Mobile/Username Field is Blank.", Toast.LENGTH_SHORT).show();
                }else {
                    // Hides the keyboard before the progress dialog appears so the response toast
                    // or the next screen isn't covered.
                    hideKeyboard(userIdInput);
                    checkUserAccount();
                }
            }
        });
        // Runs on every creation, independent of the button, so the support details load while the
        // user is still typing.
        loadSupportInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home behaves like back by opening Login, then still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Login.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }
}
