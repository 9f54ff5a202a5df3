package com.evmevik.thirdstep.bid;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.R;
import com.evmevik.type.GameType2;

/**
 * StandardBid for a starline draw: no session; Odd Even (19), a digit (20), a pana (21-23), or
 * SP, DP, TP of a digit (24); entries are listed with their digits and points.
 */
public class StarlineBid extends StandardBid {

    @Override
    int digitLength() {
        if (typeId.equals("19")) {
            return 0;
        }
        return typeId.equals("20") || typeId.equals("24") ? 1 : 3;
    }

    @Override
    boolean hasChoice() {
        return typeId.equals("19") || typeId.equals("24");
    }

    @Override
    String getSession() {
        return "";
    }

    @Override
    RecyclerView.Adapter<?> newAdapter() {
        return new DigitPointBidAdapter(this, bids, this);
    }

    @Override
    Class<?> backScreen() {
        return GameType2.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rg_session).setVisibility(View.GONE);
    }
}
