/*
 * Drives the bid screens of the app end to end. Each test signs in, opens a bid screen with a
 * market's game extras, enters digits, points or sangam parts through their view ids, and checks
 * the rows, toasts, confirm-dialog text, wallet balance and placed-bid list. The wallet starts at
 * 1500, and each confirmed bid lowers it within a test, so later dialogs and balances show the
 * reduced figure. The tests expect Morning Star's open session to take bids. They expect the Day
 * Market open window and the Closed Market close window to show as closed.
 */
package com.evmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmevik.secondstep.Home;
import com.evmevik.thirdstep.bid.GameBid;
import com.evmevik.thirdstep.bid.SangamBid;
import com.evmevik.thirdstep.bid.StandardBid;
import com.evmevik.type.GameType1;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class BidTest extends BidBase {
    /** A bid screen of Morning Star, whose window is open (23:00 / 23:59, the server's times). */
    private static <T extends android.app.Activity> T open(Class<T> screen, String typeId, String typeTitle) {
        // Sends game id 1 and the bid type's id and title as extras. These are the same market
        // values the first test checks on every intent the bid-type list sends.
        return start(screen, game(screen, "1", "Morning Star", "23:00:00", "23:59:00", typeId, typeTitle));
    }

    @Test
    public void marketShowsTenBidTypesEachOpeningItsScreen() {
        signIn();
        Home home = start(Home.class);
        // The seeded market list holds four games, and row 0 is Morning Star, whose click must
        // open the bid-type list.
        assertTrue(waitFor(() -> count(home, R.id.game_list) == 4));
        row(home, R.id.game_list, 0).performClick();
        Intent opened = next(home);
        assertEquals(GameType1.class.getName(), opened.getComponent().getClassName());
        GameType1 types = start(GameType1.class, opened);
        assertEquals("Morning Star", text(types, R.id.tv_title));
        assertTrue(waitFor(() -> count(types, R.id.rv_list) == 10));
        // There are ten bid types, in list order. Each expected string is the type id, the title
        // and the simple class name of the screen it opens, so the ids map onto three screens:
        // GameBid, SangamBid and StandardBid.
        String[] want = {"3 Single Digits GameBid", "4 Jodi Digits GameBid", "8 Single Pana GameBid", "9 Double Pana GameBid",
                "10 Triple Pana GameBid", "17 Half Sangam SangamBid", "18 Full Sangam SangamBid", "2 Odd Even StandardBid",
                "5 Red Bracket GameBid", "11 SP, DP, TP StandardBid"};
        for (int p = 0; p < 10; p++) {
            row(types, R.id.rv_list, p).findViewById(R.id.iv_type).performClick();
            Intent i = next(types);
            // The greedy `.*\.` removes everything up to the last dot, so
            // com.evmevik.thirdstep.bid.GameBid becomes GameBid.
            assertEquals(want[p], i.getStringExtra("typeId") + " " + i.getStringExtra("typeTitle") + " "
                    + i.getComponent().getClassName().replaceAll(".*\\.", ""));
            // Every type's intent also carries the market's id, title and open and close times
            // unchanged.
            assertEquals("1 Morning Star 23:00:00 23:59:00", i.getStringExtra("gameId") + " " + i.getStringExtra("gameTitle") + " "
                    + i.getStringExtra("gameOpen") + " " + i.getStringExtra("gameClose"));
        }
    }

    @Test
    public void digitBidsArePlacedAndDebited() throws Exception {
        signIn();
        GameBid bid = open(GameBid.class, "8", "Single Pana");
        assertEquals("Morning Star - Single Pana", text(bid, R.id.tv_title));
        // Two entries in one string, separated by a comma and each written as digits then points,
        // become two rows tagged with the open session.
        add(bid, R.id.ac_digits, "128 20,346 30");
        assertEquals("128 20 open", rowText(bid, R.id.points_list, 0));
        assertEquals("346 30 open", rowText(bid, R.id.points_list, 1));
        submit(bid);
        // The dialog fields are market (type), the entry count 2, total points 20 + 30 = 50, the
        // balance before (1500) and the balance after (1450).
        assertEquals("Morning Star (Single Pana)|2|\u20b9 50.0|\u20b9 1500.0|\u20b9 1450.0|", dialog());
        confirm();
        assertEquals("1450", balance());
        // The placed bids list the later entry first: 346 before 128.
        assertEquals("346 (open), 30 points; 128 (open), 20 points; ", bids());
        // Reopening from the intent the first screen launched after confirming shows the next bid
        // starting from the lowered balance: 1450 − 10 = 1440.
        GameBid again = start(GameBid.class, next(bid));
        add(again, R.id.ac_digits, "123 10");
        submit(again);
        assertTrue(dialog().contains("|\u20b9 1450.0|\u20b9 1440.0|"));
    }

    @Test
    public void eachTypeSuggestsItsNumbersAndTakesItsDigitLength() {
        signIn();
        // type id|title|suggestions|typed too long|too short|valid|session
        String[] types = {"3|Single Digits|10|12||1|open", "4|Jodi Digits|100|123|1|12|", "5|Red Bracket|20|055|0|05|",
                "8|Single Pana|120|1289|12|128|open", "9|Double Pana|90|1123|11|112|open", "10|Triple Pana|10|1112|11|111|open"};
        for (String t : types) {
            // The limit -1 keeps trailing empty fields, so the Jodi row still yields seven fields
            // with an empty session. An empty too-short field, as for Single Digits, skips that
            // check.
            String[] f = t.split("\\|", -1);
            GameBid bid = open(GameBid.class, f[0], f[1]);
            AutoCompleteTextView digits = bid.findViewById(R.id.ac_digits);
            // Waits until the digits field's suggestion adapter holds the count for that type, for
            // example 10 for Single Digits and 100 for Jodi Digits.
            assertTrue(t, waitFor(() -> digits.getAdapter() != null && digits.getAdapter().getCount() == Integer.parseInt(f[2])));
            type(bid, R.id.ac_digits, f[3]);
            // Typing one digit too many must leave the field at the valid length; for example,
            // 1289 keeps 3 characters for Single Pana.
            assertEquals(t, f[5].length(), digits.length());
            if (!f[4].isEmpty()) {
                add(bid, R.id.ac_digits, f[4] + " 10");
                assertEquals("Invalid Digits", toast());
            }
            add(bid, R.id.ac_digits, f[5] + " 10");
            // Types without a session show only digits and points, so trim drops the trailing
            // space and the row reads 12 10.
            assertEquals(t, (f[5] + " 10 " + f[6]).trim(), rowText(bid, R.id.points_list, 0));
        }
    }

    @Test
    public void entriesAreCheckedRemovedAndBoundByTheBalance() {
        signIn();
        GameBid bid = open(GameBid.class, "3", "Single Digits");
        // The checks fire one at a time in this order: empty list on submit, missing digits,
        // missing points, then points below 10.
        click(bid, R.id.btn_subm);
        assertEquals("No Bid Added", toast());
        click(bid, R.id.btn_add);
        assertEquals("Enter Digits", toast());
        type(bid, R.id.ac_digits, "5");
        click(bid, R.id.btn_add);
        assertEquals("Enter Points", toast());
        add(bid, R.id.ac_digits, "5 9");
        assertEquals("Points should be greater than 10", toast());
        add(bid, R.id.ac_digits, "5 10,6 1000,7 600");
        // Clicking a row's type label removes that row, so deleting 6 1000 leaves 5 10 and 7 600.
        row(bid, R.id.points_list, 1).findViewById(R.id.tv_type).performClick();
        assertEquals(2, count(bid, R.id.points_list));
        assertEquals("7 600 open", rowText(bid, R.id.points_list, 1));
        submit(bid);
        // The total of 10 + 600 = 610 is within the 1500 balance, so the dialog opens; cancel
        // closes it without placing anything.
        assertTrue(dialog().contains("|\u20b9 610.0|\u20b9 1500.0|"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btt_cancel).performClick();
        // Adding 900 makes 1510, more than 1500, so submit is refused with a toast before any
        // dialog.
        add(bid, R.id.ac_digits, "8 900");
        click(bid, R.id.btn_subm);
        assertEquals("Low balance in wallet!", toast());
    }

    @Test
    public void biddingWindowClosesAtTheSessionTime() {
        signIn();
        // The test expects Day Market's open session, starting at 00:00:01, to be closed, so both
        // buttons start disabled and carry the closed label.
        GameBid bid = start(GameBid.class, game(GameBid.class, "2", "Day Market", "00:00:01", "23:59:00", "3", "Single Digits"));
        Button add = bid.findViewById(R.id.btn_add), submit = bid.findViewById(R.id.btn_subm);
        assertTrue(waitFor(() -> !add.isEnabled()));
        assertFalse(submit.isEnabled());
        assertEquals("Bidding window for open is closed", add.getText() + "");
        assertEquals("Bidding window for open is closed", submit.getText() + "");
        // Switching to the close session through the type picker re-enables both buttons and
        // restores the Submit label.
        click(bid, R.id.tv_type);
        click(bid, R.id.rb_close);
        assertTrue(add.isEnabled() && submit.isEnabled());
        assertEquals("Submit", submit.getText() + "");
        // With close chosen, Closed Market (closing 10:00:00) labels submit as closed and refuses
        // an added entry with the same text as a toast.
        bid = start(GameBid.class, game(GameBid.class, "4", "Closed Market", "09:00:00", "10:00:00", "3", "Single Digits"));
        click(bid, R.id.rb_close);
        assertEquals("Bidding window for close is closed", text(bid, R.id.btn_subm));
        click(bid, R.id.btn_add);
        assertEquals("Bidding window for close is closed", toast());
    }

    @Test
    public void halfSangamIsPlacedAndDebited() throws Exception {
        signIn();
        SangamBid bid = open(SangamBid.class, "17", "Half Sangam");
        type(bid, R.id.ac_opendigit, "1");
        type(bid, R.id.ac_closepana, "128");
        type(bid, R.id.et_points, "20");
        submit(bid);
        // A half sangam is a single entry made of open digit 1 and close pana 128, listed as 1-128
        // at open.
        assertEquals("Morning Star (Half Sangam)|1|\u20b9 20.0|\u20b9 1500.0|\u20b9 1480.0|", dialog());
        confirm();
        assertEquals("1480", balance());
        assertEquals("1-128 (open), 20 points; ", bids());
    }

    @Test
    public void eachSangamShapeTakesItsDigitsAndPanas() throws Exception {
        signIn();
        SangamBid bid = open(SangamBid.class, "17", "Half Sangam");
        click(bid, R.id.btn_subm);
        assertEquals("Enter Open Digit", toast());
        click(bid, R.id.tv_type);
        // Choosing close swaps the shape to open pana plus close digit, so the close-digit row
        // becomes visible.
        click(bid, R.id.rb_close);
        assertEquals(View.VISIBLE, bid.findViewById(R.id.ll_closedigit).getVisibility());
        // A two-digit pana is refused before the missing close digit is reported, so pana length
        // is checked first.
        type(bid, R.id.ac_openPana, "12");
        click(bid, R.id.btn_subm);
        assertEquals("Invalid Open Pana", toast());
        type(bid, R.id.ac_openPana, "128");
        click(bid, R.id.btn_subm);
        assertEquals("Enter Close Digit", toast());
        type(bid, R.id.ac_closeDigit, "5");
        type(bid, R.id.et_points, "20");
        submit(bid);
        confirm();
        SangamBid full = open(SangamBid.class, "18", "Full Sangam");
        type(full, R.id.ac_openPana, "128");
        click(full, R.id.btn_subm);
        assertEquals("Enter Close Pana", toast());
        type(full, R.id.ac_closepana, "34");
        click(full, R.id.btn_subm);
        assertEquals("Invalid Close Pana", toast());
        type(full, R.id.ac_closepana, "346");
        type(full, R.id.et_points, "30");
        submit(full);
        confirm();
        // A full sangam lists as open pana-close pana with no session, and the balance is 1500 −
        // 20 − 30 = 1450.
        assertEquals("128-346, 30 points; 128-5 (close), 20 points; ", bids());
        assertEquals("1450", balance());
        SangamBid late = start(SangamBid.class, game(SangamBid.class, "2", "Day Market", "00:00:01", "23:59:00", "18", "Full Sangam"));
        // A full sangam on a closed market shows a single closed label with no session name in it.
        assertTrue(waitFor(() -> text(late, R.id.btn_subm).equals("Bidding window is closed")));
    }

    @Test
    public void oddEvenAndSpDpTpBidsArePlacedAndDebited() throws Exception {
        signIn();
        StandardBid odd = open(StandardBid.class, "2", "Odd Even");
        // Odd Even takes no digits, so the leading space leaves the digit part blank and only 10
        // points are entered. rb_2 then selects Even for the 20-point entry.
        add(odd, R.id.ed_digit, " 10");
        click(odd, R.id.rb_2);
        add(odd, R.id.ed_digit, " 20");
        assertEquals("Points 10", rowText(odd, R.id.points_list, 0));
        // Removing the 10-point row leaves the Even entry as the only one submitted.
        row(odd, R.id.points_list, 0).findViewById(R.id.tv_point).performClick();
        assertEquals(1, count(odd, R.id.points_list));
        submit(odd);
        confirm();
        StandardBid sp = open(StandardBid.class, "11", "SP, DP, TP");
        // SP, DP, TP with close and rb_2 (DP) still needs a digit: a blank digit is refused, then
        // 5 with 15 points is accepted.
        click(sp, R.id.rb_close);
        click(sp, R.id.rb_2);
        add(sp, R.id.ed_digit, " 15");
        assertEquals("Enter Digits", toast());
        add(sp, R.id.ed_digit, "5 15");
        submit(sp);
        assertTrue(dialog().startsWith("Morning Star (SP, DP, TP)|1|\u20b9 15.0|"));
        confirm();
        assertEquals("DP 5 (close), 15 points; Even (open), 20 points; ", bids());
        // 1500 − 20 − 15 = 1465.
        assertEquals("1465", balance());
    }

    /** Confirms the bids on the screen with the bid request refused; the submit button is back once it failed. */
    private static void refusedBid(Activity a, String path) throws Exception {
        submit(a);
        // The refusal is set while the confirm dialog is up, so it meets the bid request sent by
        // that dialog's submit button.
        refuse(path);
        ShadowDialog.getLatestDialog().findViewById(R.id.btt_submit).performClick();
        assertTrue(waitFor(() -> a.findViewById(R.id.btn_subm).getVisibility() == View.VISIBLE));
        // The pause gives any repeated request time to reach the stub. A count of exactly one
        // shows the refused bid was not resent.
        Thread.sleep(300);
        assertEquals(1, hits(path));
    }

    @Test
    public void refusedBidsAreSentOnceAndSangamKeepsOneRequestQueue() throws Exception {
        signIn();
        GameBid g = open(GameBid.class, "8", "Single Pana");
        add(g, R.id.ac_digits, "128 20");
        refusedBid(g, "multibid_game.php");

        SangamBid s = open(SangamBid.class, "17", "Half Sangam");
        SwipeRefreshLayout sr = s.findViewById(R.id.s_rlayout);
        // The refresh listener is a private field of SwipeRefreshLayout. Reflection fetches it so
        // the test can fire a pull-to-refresh directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) f.get(sr);
        // Waits for the screen's first wallet request, so its start-up work is already under way
        // before threads are counted.
        assertTrue(waitFor(() -> hits("check_avail_amount.php") > 0));
        // Baseline thread count taken before three refreshes; each must finish, with its spinner
        // off, before the next one starts.
        int threads = Thread.activeCount();
        for (int i = 0; i < 3; i++) {
            sr.setRefreshing(true);
            refresh.onRefresh();
            assertTrue(waitFor(() -> !sr.isRefreshing()));
        }
        assertTrue(Thread.activeCount() - threads < 5); // one queue's dispatchers at most
        Thread.sleep(300);
        int wallet = hits("check_avail_amount.php");
        // After the wallet request is refused, one more refresh must add exactly one hit, so the
        // failed check is not retried.
        refuse("check_avail_amount.php");
        refresh.onRefresh();
        assertTrue(waitFor(() -> hits("check_avail_amount.php") > wallet));
        Thread.sleep(300);
        assertEquals(wallet + 1, hits("check_avail_amount.php"));
        type(s, R.id.ac_opendigit, "1");
        type(s, R.id.ac_closepana, "128");
        type(s, R.id.et_points, "20");
        // The half sangam goes to game.php rather than multibid_game.php, and when refused it too
        // is sent only once.
        refusedBid(s, "game.php");
    }
}
