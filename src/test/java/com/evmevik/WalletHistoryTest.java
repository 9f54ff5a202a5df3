package com.evmevik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.thirdstep.activity.History;
import com.evmevik.thirdstep.activity.WHistory;
import com.evmevik.thirdstep.activity.Wallet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class WalletHistoryTest extends Screens {
    /** Places bids of these points in one request, as the bid screens send them. */
    private static void bid(int... points) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int p : points) b.append("5-").append(p).append("-Open|");
        server("api/multibid_game.php", "type=start&u_id=1&g_id=1&game_name=Morning+Star&sub_game=Single+Digits&bid_array=" + b);
    }

    /** From Home's bar item, the menu row tapped; the WHistory it opens, once its rows are shown. */
    private WHistory list(int barItem, Class<? extends Activity> menu, int row) {
        Activity m = fromHome(barItem);
        assertEquals(menu, m.getClass());
        click(m, row);
        Intent in = next(m);
        assertEquals(menu.getName(), in.getStringExtra("from"));
        WHistory w = open(in);
        assertTrue(waitFor(() -> rows(w).size() > 0));
        return w;
    }

    /** The rows in view: title, amount. */
    private static List<String> rows(WHistory w) {
        RecyclerView rv = w.findViewById(R.id.t_rec_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null) out.add(t.getText() + " " + ((TextView) rv.getChildAt(i).findViewById(R.id.tv_amount)).getText());
        }
        return out;
    }

    @Test
    public void walletListsTransactionsAndFundRequests() throws Exception {
        bid(20);
        WHistory w = list(3, Wallet.class, R.id.tv_transaction);
        assertEquals("Transaction History", text(w, R.id.tv_title));
        assertEquals("Balance", text(w, R.id.wal_header));
        assertEquals("\u20b91480.0", text(w, R.id.wal_avl_price));
        assertEquals("[Morning Star - \u20b920, Withdrawal request - \u20b9200]", rows(w).subList(0, 2).toString());
        assertEquals(Wallet.class.getName(), backTo(w));

        w = list(3, Wallet.class, R.id.tv_request);
        assertEquals("Fund Request History", text(w, R.id.tv_title));
        assertEquals("[Withdrawal request - \u20b9200]", rows(w).toString());
    }

    @Test
    public void historyListsBidsAndWins() throws Exception {
        bid(1, 2);
        WHistory w = list(2, History.class, R.id.tv_bid);
        assertEquals("Bid History", text(w, R.id.tv_title));
        assertEquals("\u20b91497.0", text(w, R.id.wal_avl_price));
        assertEquals("[Morning Star - \u20b92, Morning Star - \u20b91]", rows(w).toString());
        assertEquals(History.class.getName(), backTo(w));

        w = list(2, History.class, R.id.tv_win);
        assertEquals("Winning History", text(w, R.id.tv_title));
        assertEquals("[Win + \u20b995, Win + \u20b9450]", rows(w).toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        bid(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12); // page_size is 10
        WHistory w = list(2, History.class, R.id.tv_bid);
        RecyclerView rv = w.findViewById(R.id.t_rec_view);
        assertEquals(10, rv.getAdapter().getItemCount());
        assertTrue(waitFor(() -> scrollToEnd(rv) == 12));
        scrollToEnd(rv);
        List<String> last = rows(w);
        assertEquals("Morning Star - \u20b91", last.get(last.size() - 1));
        assertTrue(waitFor(() -> scrollToEnd(rv) == 12 && context.getString(R.string.l_data_compltd).equals(toast())));
    }

    @Test
    public void refusedOrBlankBalanceClosesTheWaitDialog() throws Exception {
        signIn();
        refuse("check_avail_amount.php");
        start(WHistory.class);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !refused.isShowing()));
        assertEquals(1, hits("check_avail_amount.php"));

        StubServer.set("status.check_avail_amount.php", "");
        server("stub/user?id=1&balance=", null);
        WHistory w = start(WHistory.class);
        Dialog blank = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !blank.isShowing()));
        assertEquals("Balance", text(w, R.id.wal_header));
    }

    /** Scrolls the list to its last row, lets a second pass; returns the rows held. */
    private static int scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rv.getAdapter().getItemCount();
    }
}
