/*
 * Lets a signed-in user set a new password. onCreate reads the stored user id from the
 * "teraSession" preferences and wires the submit button. The button's click handler checks the two
 * fields and calls changePassword only when both are non-empty and equal. changePassword swaps the
 * button for a progress bar and posts the id and new password as form fields through a new Volley
 * queue. When the reply or an error arrives, it restores the button and toasts the server's or
 * Volley's message. Back and the toolbar home item both close this screen and reopen Profile with
 * a slide animation.
 */
package com.evmevik.secondstep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;

import core.net.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CPassword extends AppCompatActivity {

    TextView submitButton;
    ProgressBar progressBar;
    EditText newPasswordField, confirmPasswordField;
    /**
     * Defaults to empty, so it is never null; if no "uId" was saved it stays empty and is sent
     * that way by changePassword.
     */
    String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_password);

        // The same preference file is read by Profile and MProfile and wiped by Profile's logout,
        // so after logout this id reads as empty.
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);

        userId = sharedPreferences.getString("uId", "");

        submitButton = findViewById(R.id.btn_changepwd);
        progressBar = findViewById(R.id.pbar_changepwd);
        newPasswordField = findViewById(R.id.et_newpwd);
        confirmPasswordField = findViewById(R.id.et_cnfpwd);

        // Both fields are disabled while the listener is attached and enabled again at the end of
        // onCreate, so on the finished screen both are editable.
        newPasswordField.setEnabled(false);
        confirmPasswordField.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order: empty new password, empty confirmation, match, then
                // mismatch. For example, "abc"/"" reports the missing confirmation, "abc"/"abd"
                // reports the mismatch, and only "abc"/"abc" reaches the network. Nothing is
                // trimmed, so a single space counts as a password.
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                if (newPassword.equals("")) {
                    // Every branch hides the soft keyboard first; each failing branch then moves
                    // the cursor and focus to the field that needs fixing.
                    hideKeyboard();
                    Toast.makeText(CPassword.this, getString(R.string.pro_prf_en_pwd), Toast.LENGTH_SHORT).show();
                    newPasswordField.setCursorVisible(true);
                    newPasswordField.requestFocus();
                } else if (confirmPassword.equals("")) {
                    hideKeyboard();
                    Toast.makeText(CPassword.this, getString(R.string.pro_prf_c_pwd), Toast.LENGTH_SHORT).show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                } else if (newPassword.equals(confirmPassword)) {
                    hideKeyboard();
                    changePassword(userId, newPassword);
                } else {
                    hideKeyboard();
                    Toast.makeText(CPassword.this, getString(R.string.pro_prf_pwd_msg), Toast.LENGTH_SHORT).show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                }
            }
        });
        confirmPasswordField.setEnabled(true);
        newPasswordField.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home item is handled here; the superclass result is still returned for
        // every item, so other items get default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Finishing this screen and starting Profile afresh replaces it rather than
                // returning to an earlier instance on the back stack.
                startActivity(new Intent(getBaseContext(), Profile.class));
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only after the click handler has checked that both fields match; userid is the value
     * read from preferences in onCreate.
     */
    private void changePassword(final String userid, final String password) {

        // Hiding the button blocks a second submit while this request is in flight; both the
        // success and the error callback show it again.
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        submitButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // ResponseParser turns the raw body into a JSONObject that the branch
                        // below inspects.
                        ResponseParser responseReader = new ResponseParser(response);
                        JSONObject jsonObject = responseReader.toJsonObject();
                        try {

                            // Success needs an "error" key whose string value is exactly "false",
                            // and then "msg" must exist or getString throws. Any other reply
                            // toasts "msg" only if present, so a reply with neither key shows
                            // nothing. JSONException is only printed.
                            if (jsonObject.has("error") && jsonObject.getString("error").equals("false")) {
                                Toast.makeText(CPassword.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                if (jsonObject.has("msg")) {
                                    Toast.makeText(CPassword.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submitButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The Volley error's toString is shown to the user as is.
                Toast.makeText(CPassword.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as a form-encoded POST body: "type" selects the change_pass action, "id" is
                // the stored user id, and "password" is the untrimmed text of the new-password
                // field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "change_pass");
                params.put("id", userid);
                params.put("password", password);
                return params;
            }
        };

        // Each attempt gets 50000 ms (50 seconds), and retry rethrows the first error. A timeout
        // or failure therefore goes straight to the error listener with no second attempt.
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
        // A new request queue is built on each call, bound to this activity's context.
        Volley.newRequestQueue(this).add(stringRequest);

    }

    /**
     * Mirrors the toolbar home action: this screen is finished and Profile is started with the
     * same slide transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getBaseContext(), Profile.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

    }

    /**
     * Takes the window token from whichever view holds focus; if no view is focused, the keyboard
     * is left as it is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
