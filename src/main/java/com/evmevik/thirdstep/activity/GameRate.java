/*
 * Fetches rates from the organisation endpoint and writes them into one TextView as a bulleted
 * list of eight games. NAMES and KEYS are parallel arrays: NAMES[k] labels the JSON field KEYS[k].
 * Each object in the reply rebuilds the whole text, so when there are several objects only the
 * last one stays visible. Failures are silent, and Back opens Profile.
 */
package com.evmevik.thirdstep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.evmevik.R;
import com.evmevik.secondstep.Profile;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payout of one point in each game, from organisation.php.
 */
public class GameRate extends AppCompatActivity {
    static final String[] NAMES = {"Single Digit", "Jodi Digit", "Red Bracket", "Single Pana", "Double Pana", "Triple Pana", "Half Sangam", "Full Sangam"};
    /**
     * Must keep the same length and order as NAMES, because the loop indexes both arrays by the
     * same k up to KEYS.length.
     */
    static final String[] KEYS = {"sd_per_point", "jd_per_point", "rb_per_point", "sp_per_point", "dp_per_point", "tp_per_point", "hs_per_point", "fs_per_point"};
    TextView gameRateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_rate);
        gameRateView = findViewById(R.id.tv_game_rate);
        loadRates();
    }

    private void loadRates() {
        JsonArrayRequest request = new JsonArrayRequest("https://service.example/api/organisation.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject responseObject = response.getJSONObject(i);
                                StringBuilder description = new StringBuilder();
                                for (int k = 0; k < KEYS.length; k++) {
                                    // A rate that is not a number shows as 0; a missing key throws
                                    // JSONException, and the text for that object is then dropped.
                                    double rate = 0;
                                    try {
                                        rate = Double.parseDouble(responseObject.getString(KEYS[k]));
                                    } catch (NumberFormatException e) {
                                    }
                                    // For example, "9.50" formats as "9.5" and 95 as "95", giving
                                    // "* Single Digit :- 1 - 9.5"; only the first entry has no
                                    // leading newline.
                                    description.append(k == 0 ? "* " : "\n* ").append(NAMES[k]).append(" :- 1 - ").append(new DecimalFormat("#.##").format(rate));
                                }
                                gameRateView.setText(description);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // On an error the text view keeps whatever the layout put there.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // This is a single attempt with a 50-second timeout; retry rethrows the error, so it
        // reaches the error listener at once.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        // Finishing first takes GameRate off the stack, and Profile starts fresh with the reverse
        // slide.
        finish();
        startActivity(new Intent(getBaseContext(), Profile.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
