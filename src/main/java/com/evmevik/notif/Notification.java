/*
 * Lists notifications fetched from the backend in a RecyclerView. onCreate binds the views and
 * sets a vertical LinearLayoutManager before calling loadNotifications, because
 * NotificationAdapter casts the layout manager in its constructor. loadNotifications shows the
 * progress bar, requests the JSON array, turns each element into a NotificationItem and attaches a
 * new adapter. On error, the list and the progress bar are both hidden. Back and the toolbar home
 * arrow both finish this screen and open Home.
 */
package com.evmevik.notif;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;
import com.evmevik.secondstep.Home;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import app.core.network.JsonArrayGetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends AppCompatActivity implements NotificationAdapter.NotificationClickListener {
    /**
     * Replaced by a new list on every load; the adapter holds this same list object.
     */
    List<NotificationItem> notifications;
    NotificationAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    /**
     * Shows the spinner and hides the list until a response or error arrives. Each call starts
     * with an empty list.
     */
    private void loadNotifications() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        notifications = new ArrayList<>();
        String url = "https://app-backend.example/api/notifications.php";
        // Empty map, so the request carries no extra parameters.
        HashMap params = new HashMap<>();
        Request<JSONArray> arrReq = new JsonArrayGetRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("NotifiResponse", String.valueOf(response));
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // An element missing any of the six keys throws in getString and is
                        // skipped, so one bad entry does not drop the rest.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jo = response.getJSONObject(i);
                                NotificationItem item = new NotificationItem();
                                item.setId(jo.getString("id"));
                                item.setTitle(jo.getString("title"));
                                item.setContent(jo.getString("content"));
                                item.setImage(jo.getString("image"));
                                item.setTime(jo.getString("not_time"));
                                item.setDate(jo.getString("not_date"));
                                notifications.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Built only after the loop so it sees the full list. recyclerView is
                        // passed so the adapter can attach its scroll listener.
                        adapter = new NotificationAdapter(Notification.this, notifications, Notification.this, recyclerView);
                        recyclerView.setAdapter(adapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays hidden, leaving an empty screen with no message.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }, params);
        // Timeout values of 50000; a failed attempt is not retried.
        arrReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                // Rethrowing ends the request after the first failure and sends it to the error
                // listener.
                throw volleyError;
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
        Volley.newRequestQueue(this).add(arrReq);
    }

    @Override
    public void onBackPressed() {
        // Finishing before opening Home keeps this screen off the back stack.
        finish();
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notification);
        RelativeLayout relativeLayout = findViewById(R.id.rel_main);
        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_notification);
        // Must be set before loadNotifications, since the adapter casts getLayoutManager() to
        // LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        loadNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            startActivity(new Intent(getBaseContext(), Home.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

}
