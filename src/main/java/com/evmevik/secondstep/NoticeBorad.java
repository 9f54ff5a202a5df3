/*
 * Shows a notice fetched from the organisation endpoint. onCreate hides the text view and calls
 * loadNotices, which requests a JSON array. For each element with a usable "notice" string, it
 * renders the string as HTML into that one view and shows it. Because every element writes to the
 * same view, the last usable notice is the one left on screen; network errors are ignored. Back
 * and the toolbar home item return to Profile.
 */
package com.evmevik.secondstep;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBorad extends AppCompatActivity {

    TextView noticeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notice_borad);
        noticeText = findViewById(R.id.tv_notice);
        // The view stays hidden until a usable notice arrives, so a failed or empty request leaves
        // nothing on screen.
        noticeText.setVisibility(View.GONE);
        loadNotices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                startActivity(new Intent(getBaseContext(), Profile.class));
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getBaseContext(), Profile.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    private void loadNotices() {

        // Logs the request target at error level under the NoticeBoard tag before sending.
        Log.e("NoticeBoard", ":0:https://service.example/api/organisation.php");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://service.example/api/organisation.php",
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("NoticeBoard", ":0:" + response.length());
                        // Each element is handled on its own: a JSONException from one element is
                        // printed and the loop goes on to the next.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // getString throws when the element has no "notice" key, which
                                // skips that element.
                                String notices = jsonObject.getString("notice");
                                // A notice counts as usable only when it is non-null, not the text
                                // "null" in any case, and not empty. A blank value hides the view
                                // only at index 0; at later indexes it leaves the earlier text
                                // showing. For example, [{"notice":"A"},{"notice":""}] ends with A
                                // visible.
                                if (notices != null && !notices.equalsIgnoreCase("null") && !notices.isEmpty()) {
                                    noticeText.setVisibility(View.VISIBLE);
                                    // From API 24 (N) the flag-taking fromHtml overload is used;
                                    // older devices use the single-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        noticeText.setText(Html.fromHtml(notices, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        noticeText.setText(Html.fromHtml(notices));
                                    }
                                    noticeText.setVisibility(View.VISIBLE);
                                } else if (i == 0) {
                                    noticeText.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are dropped without feedback, and the view keeps the hidden state set in
            // onCreate.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // The same no-retry policy as the other screens: one attempt of 50000 ms, and the first
        // error is rethrown to the empty error listener.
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
        jsonArrayRequest.setRetryPolicy(policy);
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }

}
