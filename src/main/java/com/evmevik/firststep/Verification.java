/*
 * Verifies the user's phone number with an SMS code before opening the home screen. onCreate reads
 * the user's details from the launching intent and starts Firebase phone verification for the
 * number with +91 prefixed. It also fetches an organisation contact number from the backend. The
 * verification id delivered to onCodeSent is kept in a field; verifyOtp later pairs it with the
 * typed or auto-detected code, and signInWithCredential saves the user fields to the "teraSession"
 * preferences and opens Home on success. Tapping the contact number saves it as a device contact,
 * asking for contacts permission when needed, and half a second later opens a chat share intent.
 */
package com.evmevik.firststep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.evmevik.R;
import com.evmevik.secondstep.Home;
import com.mukesh.OtpView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends AppCompatActivity {

    /**
     * User details copied from the intent extras. They start as empty strings, so when no extras
     * arrive the mobile.isEmpty() check in onCreate skips sending a code.
     */
    String userId = "", fullName = "", userName = "", mobile = "", email = "";
    TextView otpText;
    OtpView otpView;
    Button verifyButton;
    ProgressBar progressBar;
    private FirebaseAuth auth;
    /**
     * Filled in by onCodeSent. Until then it stays empty, and the verify button shows a failure
     * toast instead of trying to sign in.
     */
    String verificationId = "";

    /**
     * Finishes the sign-in that verifyOtp starts. Both branches bring the button back and hide the
     * spinner, because verifyOtp swapped them. On success the user fields go into the
     * "teraSession" preferences, with uUidai and uRCode written as empty strings, before Home is
     * opened.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<Object>() {
            @Override
            public void onComplete(Task<Object> task) {
                if (task.isSuccessful()) {
                    verifyButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                    editor.putString("uId", userId);
                    editor.putString("uFullName", fullName);
                    editor.putString("uUidai", "");
                    editor.putString("uUserName", userName);
                    editor.putString("uMobile", mobile);
                    editor.putString("uEmail", email);
                    editor.putString("uRCode", "");
                    // apply writes to disk in the background, but the in-memory preferences
                    // already hold the new values when Home starts.
                    editor.apply();
                    Toast.makeText(Verification.this, "Successfully verified", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Verification.this, Home.class));
                    overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                } else {
                    verifyButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Verification.this, "Incorrect OTP.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Callbacks for verifyPhoneNumber. They run on the main thread because sendOtp passes
     * TaskExecutors.MAIN_THREAD, so they can update views directly.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // The credential can arrive without an SMS code, for example on instant verification.
            // In that case nothing happens here. When a code is present, it is shown in the field
            // and goes through the same verifyOtp path as a manual entry.
            String code = credential.getSmsCode();
            if (code != null) {
                otpView.setText(code);
                verifyOtp(code);
            }
        }

        @Override
        public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(id, token);
            Log.e("FOtp",":1:"+id);
            // Kept so that verifyOtp can build the credential, whether it is called from the
            // button or from auto-detection.
            verificationId = id;
            // last four digits of the mobile number
            Pattern p = Pattern.compile("(\\d{4})$");
            // For mobile "9876543210" the pattern matches "3210" at the end, and the label ends
            // "******3210". A value that does not end in four digits leaves the label unchanged.
            Matcher m = p.matcher(mobile.trim());
            if(m.find()){
                // groupCount() is 1 for this pattern, so this reads the single capture group.
                otpText.setText("Wait for to automatically detect an SMS sent to ******"+m.group(m.groupCount()));
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only a toast is shown here. If no code was ever sent, verificationId stays empty and
            // the verify button keeps reporting failure.
            Log.e("FOtp",":3:"+e.getMessage());
            Toast.makeText(Verification.this, "Verification failed", Toast.LENGTH_LONG).show();

        }

    };

    @Override
    public void onBackPressed() {
        // Back always starts Login instead of popping the stack. This activity is not finished, so
        // it stays underneath.
        startActivity(new Intent(getBaseContext(), Login.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_otp_verification);
        // Extras are read only when present; otherwise the empty defaults remain.
        if (getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra("id");
            fullName = getIntent().getStringExtra("fullName");
            userName = getIntent().getStringExtra("userName");
            mobile = getIntent().getStringExtra("mobile");
            email = getIntent().getStringExtra("email");
        }
        Log.e("Dgagagaggg", "::" + userId);
        Log.e("Dgagagaggg", "::" + fullName);
        Log.e("Dgagagaggg", "::" + userName);
        Log.e("Dgagagaggg", "::" + mobile);
        Log.e("Dgagagaggg", "::" + email);
        // auth must be set before any credential arrives, since signInWithCredential uses it.
        auth = FirebaseAuth.getInstance();
        // Runs before the fields below are bound. It looks up its own TextView, and Volley
        // delivers its response later on the main thread.
        loadWhatsappNumber();
        otpText = findViewById(R.id.otp_text);
        otpView = findViewById(R.id.otp_view);
        verifyButton = findViewById(R.id.otpbttnverify);
        progressBar = findViewById(R.id.otppbarverify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty entry first, then a missing verification id, which
                // means onCodeSent has not fired yet.
                if (otpView.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Verification.this, "Otp field is blank.", Toast.LENGTH_SHORT).show();
                } else if (verificationId == null || verificationId.isEmpty()) {
                    Toast.makeText(Verification.this, "Verification failed", Toast.LENGTH_SHORT).show();
                } else {
                    verifyOtp(otpView.getText().toString().trim());
                }
            }
        });
        // A code is requested only for a non-empty number, with the country code prepended:
        // "9876543210" becomes "+919876543210".
        if (!mobile.isEmpty()) {
            sendOtp("+91" + mobile.trim());
        }
    }

    /**
     * Queries the PhoneLookup filter URI, which matches the number against stored contacts'
     * numbers, and returns true when at least one row comes back. The cursor is closed in finally
     * whichever way the method returns.
     */
    private boolean contactExists(Context context, String number) {
        /// number is the phone number
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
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
     * Builds one batch: first a raw contact with no account, then an optional name row and an
     * optional phone row. Both rows use back-reference index 0 to point at the first operation's
     * new id, so the raw contact must stay first in the list. A null name or number simply omits
     * its row. A failing applyBatch is only printed.
     */
    private void insertContact(String contactNumber, String contactName) {
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();

        cpo.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        if (contactName != null) {
            cpo.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName).build());
        }

        if (contactNumber != null) {
            cpo.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }

        try {
            getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, cpo);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Requests a code for the full international number. 60 seconds is how long automatic SMS
     * detection waits, and the results arrive through otpCallbacks.
     */
    private void sendOtp(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, otpCallbacks);
    }

    /**
     * Hides the button and shows the spinner until signInWithCredential restores them. It pairs
     * the stored verificationId with the given code.
     */
    private void verifyOtp(String verificationCode) {
        verifyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode) ;
        signInWithCredential(credential);
    }

    /**
     * Last value read from the organisation response. The click handler in loadWhatsappNumber
     * reads it when tapped, not when the listener is attached.
     */
    String whatsappNumber = "";

    /**
     * Fetches the organisation array and shows its contact number in tv_whatsapp. Each element
     * overwrites whatsappNumber, so the last element wins. The text changes only for a non-empty
     * value other than the string "null".
     */
    private void loadWhatsappNumber() {
        final TextView whatsappText = findViewById(R.id.tv_whatsapp);
        whatsappNumber = "";
        final String url = "https://app-backend.example/api/organisation.php";
        Log.e("Dattata", ":0:" + url);
        Request<JSONArray> organisationRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray jsonArray) {
                Log.e("Dattata", ":0:" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        whatsappNumber = jo.getString("whatsapp");
                        // & binds tighter than &&, so both string checks run only after the null
                        // check passes.
                        if (whatsappNumber != null && !whatsappNumber.equalsIgnoreCase("null") & !whatsappNumber.isEmpty()) {
                            whatsappText.setText(whatsappNumber + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, and the view keeps the text the layout gives it.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }
        );

        // Timeout values of 50000; a failed attempt is not retried.
        organisationRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Milliseconds, so each attempt waits up to 50 seconds.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                // Rethrowing tells Volley to stop and pass the error to the error listener.
                throw volleyError;
            }
        });
        // Creates a new request queue on every call.
        Volley.newRequestQueue(this).add(organisationRequest);

        whatsappText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a usable number has loaded.
                if (whatsappNumber != null && !whatsappNumber.equalsIgnoreCase("null") && !whatsappNumber.isEmpty()) {
                    // Saving runs first. When permission is missing, this call only requests it,
                    // and the chat still opens after the delay.
                    saveContactWithPermission(whatsappNumber, getString(R.string.app_name));
                        // The Handler is created on the main thread inside the click callback, so
                        // the runnable runs there 500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Strips -, +, ., ^, : and commas, then spaces: "+91
                                    // 98765-43210" becomes "919876543210", which is then joined
                                    // with "@s.whatsapp.net" as the jid extra.
                                    String sms = whatsappNumber.replaceAll("[-+.^:,]", "");
                                    String smsNumber = sms.replaceAll(" ", "");
                                    String toNum = "" + smsNumber;
                                    String text = "Hello Sir,";
                                    text += "\n";
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.putExtra("jid", toNum + "@s.whatsapp.net");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "" + text);
                                    // Because the intent targets a single package, startActivity
                                    // throws ActivityNotFoundException when that app is absent,
                                    // and the empty catch below swallows it.
                                    sendIntent.setPackage("com.whatsapp");
                                    sendIntent.setType("text/plain");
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
     * Inserts the contact only when both contacts permissions are held and no stored contact
     * already has this number. Otherwise it requests both permissions with request code 5; both
     * rationale branches make the same request. After a grant, the number is saved on the next
     * tap.
     */
    public void saveContactWithPermission(String phoneNumber, String name) {
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            if (!contactExists(this, phoneNumber)) {
                insertContact(phoneNumber, name);
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS}, 5);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS}, 5);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like back and opens Login, and the call still falls
        // through to the superclass.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), Login.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }
}
