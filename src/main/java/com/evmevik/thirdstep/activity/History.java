/*
 * Shows a menu with two entries, bid and win, each wired by openOnClick to start WHistory with a
 * "type" extra naming the entry and a "from" extra naming this class, sliding in from the right.
 * Back closes this screen and starts Home with the reverse slide.
 */
package com.evmevik.thirdstep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evmevik.R;
import com.evmevik.secondstep.Home;

/**
 * Lists the kinds of WHistory of this tab; each opens WHistory, which comes back here.
 */
public class History extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_history_menu);
        openOnClick(R.id.tv_bid, "bid");
        openOnClick(R.id.tv_win, "win");
    }

    private void openOnClick(int viewId, final String type) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(History.this, WHistory.class);
                intent.putExtra("type", type);
                intent.putExtra("from", History.class.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishing before starting Home removes this menu from the back stack instead of leaving
        // it under Home.
        finish();
        startActivity(new Intent(getBaseContext(), Home.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
