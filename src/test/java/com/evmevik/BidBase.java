/*
 * Helpers for bid-screen tests built on AppTestBase. Each test runs with the default time zone
 * shifted so that the local clock reads about noon, and the previous zone is restored afterwards.
 * The other helpers build a game intent, type and tap entries, and read toasts, list rows, the
 * wallet badge and the confirm dialog. They also query the server replacement over plain HTTP for
 * the balance and the bid history.
 */
package com.evmevik;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Date;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Bid screens' helpers: the phone's clock reads about noon, so market times before and after it are fixed. */
public abstract class BidBase extends AppTestBase {
    /**
     * The zone in force before the test, captured at construction so that restoreZone can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void atNoon() {
        // The offset is noon minus the current UTC time of day in milliseconds: at 09:00 UTC it is
        // +3 h and at 15:00 UTC it is −3 h, so local time reads 12:00 at this moment.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - new Date().getTime() % 86400000L), "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    protected static Intent game(Class<?> screen, String id, String title, String open, String close, String typeId, String typeTitle) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // No gameMarket extra is set, so the screen reads null for it.
        return i.putExtra("gameId", id).putExtra("gameTitle", title).putExtra("gameOpen", open).putExtra("gameClose", close)
                .putExtra("typeId", typeId).putExtra("typeTitle", typeTitle);
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Adds entries "digits points,..." (digits typed into digitId) with the Add button. */
    protected static void add(Activity a, int digitId, String entries) {
        // Example: "5 50,7 20" types 5 with 50 points, then 7 with 20 points; each entry needs a
        // space between its digits and points.
        for (String e : entries.split(",")) {
            type(a, digitId, e.split(" ")[0]);
            type(a, R.id.ed_points, e.split(" ")[1]);
            click(a, R.id.btn_add);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays the list out and gives its row at pos. */
    protected static View row(Activity a, int id, int pos) {
        RecyclerView rv = a.findViewById(id);
        // An exact 1080 by 6000 measure and layout makes the RecyclerView bind rows, so
        // findViewHolderForAdapterPosition can find them; a row that falls outside this height
        // gives null.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(6000, EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    protected static String rowText(Activity a, int id, int pos) {
        ViewGroup g = (ViewGroup) row(a, id, pos);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Only direct TextView children are joined, each one separated by a single space.
            if (g.getChildAt(i) instanceof TextView) b.append(' ').append(((TextView) g.getChildAt(i)).getText());
        }
        return b.toString().trim();
    }

    /** The wallet badge in the screen's action bar. */
    protected static String badge(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(R.id.wallet_badge);
        // Gives "" when the action bar has no badge view.
        return t == null ? "" : t.getText().toString();
    }

    protected static int count(Activity a, int id) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        // Gives 0 when the list has no adapter.
        return ad == null ? 0 : ad.getItemCount();
    }

    /** The confirm dialog: title, bids, amount, balance before and after. */
    protected static String dialog() {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.tv_title, R.id.tv_bids, R.id.tv_amount, R.id.tv_bwallet, R.id.tv_awallet}) {
            // Each value is followed by '|', in the order title, bids, amount, balance before and
            // balance after.
            b.append(((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText()).append('|');
        }
        return b.toString();
    }

    /** Taps Submit (again while the balance is still loading) until the confirm dialog shows. */
    protected static void submit(Activity a) {
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> {
            // walletAmount is 0 until the balance answer arrives, so early taps only give a
            // low-balance toast; tapping repeats on each poll until a new dialog appears, and the
            // assertion fails after the wait runs out.
            if (ShadowDialog.getLatestDialog() == before) click(a, R.id.btn_subm);
            return ShadowDialog.getLatestDialog() != before;
        }));
    }

    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btt_submit).performClick();
        // The success text comes from the server's msg or bid_error, shown by StandardBid's
        // response listener.
        assertTrue(waitFor(() -> "Bid placed successfully.".equals(toast())));
    }

    protected static String get(String query) throws Exception {
        try (Scanner s = new Scanner(new URL("http://bidserver.example/api/" + query).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    protected static String balance() throws Exception {
        return new JSONObject(get("check_avail_amount.php?type=wallet&user_id=1")).getString("avail_amount");
    }

    /** Descriptions of the user's bids on the server, newest first. */
    protected static String bids() throws Exception {
        // Asks for the user's debit (t_type=dr) lottery entries logged by the customer.
        JSONArray a = new JSONArray(get("wallet_history.php?f_uid=1&lottery=yes&t_type=dr&log_by=customer"));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) b.append(a.getJSONObject(i).getString("description")).append("; ");
        return b.toString();
    }
}
