/*
 * These tests cover the star-line flow: the draws screen with its rates and wallet badge, the game
 * types of a draw, placing a bid, and the bid and result histories. starLine only returns once
 * three draws are listed and the rates text is filled, so later checks read loaded data. rows
 * joins the row texts of a list, so a whole list is compared in one assertion.
 */
package com.evmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evmevik.secondstep.Home;
import com.evmevik.secondstep.StarLine;
import com.evmevik.thirdstep.activity.BidHistory2;
import com.evmevik.thirdstep.activity.ResultHistory;
import com.evmevik.thirdstep.bid.StarlineBid;
import com.evmevik.type.GameType2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StarlineTest extends BidBase {
    private static String rows(Activity a) {
        StringBuilder b = new StringBuilder();
        // Each row text is followed by "; ", so the expected strings end with that separator.
        for (int i = 0; i < count(a, R.id.rv_list); i++) b.append(rowText(a, R.id.rv_list, i)).append("; ");
        return b.toString();
    }

    private static StarLine starLine(Intent i) {
        StarLine s = start(StarLine.class, i);
        // The screen fills in after it opens, so the test waits for both the three draws and the
        // rates text.
        assertTrue(waitFor(() -> count(s, R.id.rv_list) == 3 && text(s, R.id.tv_game_rate).length() > 0));
        return s;
    }

    private StarLine starLine(String key, String name) {
        // The type_key and type_name extras select which market the screen shows.
        return starLine(new Intent(context, StarLine.class).putExtra("type_key", key).putExtra("type_name", name));
    }

    @Test
    public void starLineShowsRatesDrawsWalletAndTerms() {
        signIn();
        Home home = start(Home.class);
        // The test waits until Home has stored point_price in the orgDetails preferences before
        // opening the star-line chooser.
        assertTrue(waitFor(() -> context.getSharedPreferences("orgDetails", 0).contains("point_price")));
        click(home, R.id.iv_play_starline);
        // Concatenating with "" turns the CharSequence into a String for assertEquals.
        assertEquals("Star\nLine", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_1)).getText() + "");
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_game_1).performClick();
        // StarLine is started from the intent that the dialog's first tile produced, not from one
        // the test built.
        StarLine s = starLine(next(home));
        assertEquals("Star Line Win Ratio|Star Line Bid History|Star Line Result History", text(s, R.id.tv_game_title) + "|"
                + text(s, R.id.tv_bid_history) + "|" + text(s, R.id.tv_res_history));
        assertEquals("* Single Digit :- 1 - 9\n* Single Pana :- 1 - 150\n* Double Pane :- 1 - 300\n* Triple Pana :- 1 - 1000",
                text(s, R.id.tv_game_rate));
        // A draw that has a result shows its numbers, and a later draw shows "***-*".
        assertEquals("10:00:00 128-1 Play Now; 11:00:00 ***-* Play Now; 23:00:00 ***-* Play Now; ", rows(s));
        // The wallet badge shows 1500 as "1.50k".
        assertTrue(waitFor(() -> badge(s).equals("1.50k")));
        click(s, R.id.tv_term_condition);
        assertEquals("http://games.example/pages.php?id=6", next(s).getDataString());
        // The third row is the 23:00:00 draw, and the intent it starts carries that draw's id,
        // title, market and opening time.
        row(s, R.id.rv_list, 2).performClick();
        Intent i = next(s);
        assertEquals(GameType2.class.getName(), i.getComponent().getClassName());
        assertEquals("103 Star Line 23:00:00 1 23:00:00", i.getStringExtra("gameId") + " " + i.getStringExtra("gameTitle") + " "
                + i.getStringExtra("gameMarket") + " " + i.getStringExtra("gameOpen"));
    }

    @Test
    public void secondMarketRatesComeFromMinimumBidTimesPointPrice() {
        StarLine s = starLine("2", "Golden Line");
        assertEquals("* Single Digit :- 10 - 95\n* Single Pana :- 10 - 1400\n* Double Pana :- 10 - 2800\n* Triple Pana :- 10 - 9000",
                text(s, R.id.tv_game_rate));
        assertEquals("10:00:00 235-0 Play Now; 12:00:00 ***-* Play Now; 23:00:00 ***-* Play Now; ", rows(s));
        click(s, R.id.tv_term_condition);
        assertEquals("http://games.example/pages.php?id=7", next(s).getDataString());
        s.onBackPressed();
        // Back leads to Home and finishes StarLine.
        assertEquals(Home.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void refusedDrawListsEndAfterOneTry() throws Exception {
        refuse("starline_game_name.php");
        StarLine s = start(StarLine.class, new Intent(context, StarLine.class).putExtra("type_key", "2").putExtra("type_name", "Golden Line"));
        assertTrue(waitFor(() -> "No Data Found.".equals(toast())));
        // Resetting the toasts makes the next wait see the toast from ResultHistory rather than
        // the earlier one.
        ShadowToast.reset();
        click(s, R.id.tv_res_history);
        start(ResultHistory.class, next(s));
        assertTrue(waitFor(() -> "No Data Found.".equals(toast())));
        Thread.sleep(300);
        // StarLine and ResultHistory each ask once, and exactly two hits after the pause proves
        // neither one retried.
        assertEquals(2, hits("starline_game_name.php"));
    }

    @Test
    public void starlineBidIsPlacedDebitedAndInBidHistory() throws Exception {
        signIn();
        StarLine s = starLine("1", "Star Line");
        row(s, R.id.rv_list, 2).performClick();
        GameType2 types = start(GameType2.class, next(s));
        assertEquals("Star Line 23:00:00", text(types, R.id.tv_title));
        // The draw offers six game types.
        assertTrue(waitFor(() -> count(types, R.id.rv_list) == 6));
        String want = "19 Odd Even|20 Single Digits|21 Single Pana|22 Double Pana|23 Triple Pana|24 SP, DP, TP|";
        StringBuilder got = new StringBuilder();
        Intent single = null;
        // The test taps each type's icon and collects the id and title from the intent it starts.
        // It keeps the second intent, Single Digits, to place the bid.
        for (int p = 0; p < 6; p++) {
            row(types, R.id.rv_list, p).findViewById(R.id.iv_type).performClick();
            Intent i = next(types);
            assertEquals(StarlineBid.class.getName(), i.getComponent().getClassName());
            got.append(i.getStringExtra("typeId")).append(' ').append(i.getStringExtra("typeTitle")).append('|');
            if (p == 1) single = i;
        }
        assertEquals(want, got.toString());
        StarlineBid bid = start(StarlineBid.class, single);
        // Two entries are added, digit 7 for 10 points and digit 8 for 20 points.
        add(bid, R.id.ed_digit, "7 10,8 20");
        assertEquals("7 10", rowText(bid, R.id.points_list, 0));
        // Tapping the points of the first row removes it, so "8 20" moves to the top and one row
        // is left.
        row(bid, R.id.points_list, 0).findViewById(R.id.tv_point).performClick();
        assertEquals("8 20", rowText(bid, R.id.points_list, 0));
        assertEquals(1, count(bid, R.id.points_list));
        submit(bid);
        // The summary reads title and type, one bid, 20 in total, a balance of 1500 before and
        // 1480 after, because 1500 − 20 = 1480.
        assertEquals("Star Line 23:00:00 (Single Digits)|1|\u20b9 20.0|\u20b9 1500.0|\u20b9 1480.0|", dialog());
        confirm();
        assertEquals("1480", balance());
        // The history is opened from the original StarLine screen, after the bid.
        click(s, R.id.tv_bid_history);
        BidHistory2 history = start(BidHistory2.class, next(s));
        assertEquals("Star Line Bid History", history.getSupportActionBar().getTitle());
        assertTrue(waitFor(() -> count(history, R.id.rv_list) > 0));
        // Only the remaining bid, digit 8 for 20 points, reaches the history, and it is listed
        // once.
        assertTrue(rows(history), rows(history).startsWith("Star Line 23:00:00 8, 20 points - \u20b920"));
        assertEquals(1, count(history, R.id.rv_list));
    }

    @Test
    public void resultHistoryShowsEachDrawsResult() {
        StarLine s = starLine("2", "Golden Line");
        click(s, R.id.tv_res_history);
        ResultHistory r = start(ResultHistory.class, next(s));
        assertEquals("Golden Line Result History", r.getSupportActionBar().getTitle());
        assertTrue(waitFor(() -> count(r, R.id.rv_list) == 3));
        // The result history lists the same three draws as the draws screen, without the Play Now
        // text.
        assertEquals("10:00:00 235-0; 12:00:00 ***-*; 23:00:00 ***-*; ", rows(r));
    }

    @Test
    public void pastDrawTakesNoBids() {
        StarLine s = starLine("1", "Star Line");
        // The first row is the 10:00:00 draw, which already has a result.
        row(s, R.id.rv_list, 0).performClick();
        GameType2 types = start(GameType2.class, next(s));
        assertTrue(waitFor(() -> count(types, R.id.rv_list) == 6));
        row(types, R.id.rv_list, 1).findViewById(R.id.iv_type).performClick();
        StarlineBid bid = start(StarlineBid.class, next(types));
        add(bid, R.id.ed_digit, "1 10");
        // A draw that has already run refuses the bid with a toast, and nothing is added to the
        // list.
        assertEquals("Bidding window is closed", toast());
        assertEquals(0, count(bid, R.id.points_list));
    }
}
