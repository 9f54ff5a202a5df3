/*
 * Presents the personal-profile menu, where each of five cards opens Kyc with its own "type" extra
 * and slides it in from the bottom. onCreate also reads the date of birth, facebook and address
 * values from the "teraSession" preferences and turns a stored literal "null" into an empty
 * string. Back and the toolbar home item finish this screen and start Profile.
 */
package com.evmevik.secondstep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.evmevik.R;
import com.evmevik.thirdstep.activity.Kyc;

public class MProfile extends AppCompatActivity {

    /**
     * These three fields hold preference values after the "null" normalisation in onCreate.
     */
    String dob;
    String address;
    String facebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_my_profile);

        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);

        // A missing key already yields the empty default, so only a stored text value needs the
        // checks below.
        dob = sharedPreferences.getString("uDob", "");
        facebook = sharedPreferences.getString("uFacebook", "");
        address = sharedPreferences.getString("uAddress", "");

        // The comparison ignores case, so "null", "NULL" and "Null" all become empty, while a real
        // value such as "12-03-1990" is kept.
        if (dob.equalsIgnoreCase("null")) dob = "";
        if (facebook.equalsIgnoreCase("null")) facebook = "";
        if (address.equalsIgnoreCase("null")) address = "";

        RelativeLayout mRelativeLayout = findViewById(R.id.main_relative) ;

        // Each card is bound to its own click listener; all five start the same Kyc activity and
        // differ only in the "type" extra they send.
        CardView cv_address = findViewById(R.id.cv_address);
        CardView cv_bank = findViewById(R.id.cv_bank);
        CardView cv_paytm = findViewById(R.id.cv_paytm);
        CardView cv_gpay = findViewById(R.id.cv_gpay);
        CardView cv_pnpe= findViewById(R.id.cv_pnpe);

        cv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MProfile.this, Kyc.class);
                // The "type" extra tells Kyc which details to handle; here it is "address".
                intent.putExtra("type","address");
                startActivity(intent);
                // bottom_up is passed as both the enter and the exit animation, so the new screen
                // slides in from the bottom.
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        cv_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MProfile.this, Kyc.class);
                intent.putExtra("type","bank");
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        cv_paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MProfile.this, Kyc.class);
                intent.putExtra("type","paytm");
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        cv_gpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MProfile.this, Kyc.class);
                // The exact value sent for this card is "cv_gpay", with the prefix, while the
                // other four cards send bare names such as "paytm" or "pnpe".
                intent.putExtra("type","cv_gpay");
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        cv_pnpe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MProfile.this, Kyc.class);
                intent.putExtra("type","pnpe");
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled; every item still falls through to the superclass
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Returns to Profile by finishing this screen and starting a new Profile, using
                // the slide-left transition.
                startActivity(new Intent(getBaseContext(), Profile.class));
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same route as the home item, so both ways back from this screen land on a fresh Profile.
        finish();
        startActivity(new Intent(getBaseContext(), Profile.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }


}
