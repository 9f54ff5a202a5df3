/*
 * Runs the Home screen against the stub server and checks what it shows, stores and sends. Most
 * tests go through home() and loaded(), which sign in, start Home and wait until the four markets,
 * the wallet badge and the organisation settings are all in place. Tests needing other answers
 * call serve(), which writes an edited copy of the seed data and names it in the stub.data
 * property. After each test, restore() clears that property and puts back the time zone that
 * notMidnight() changed. Main-looper time is advanced by hand with idle(), so delayed work runs
 * only when a test idles.
 */
package com.evmevik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmevik.firststep.Login;
import com.evmevik.secondstep.Home;
import com.evmevik.secondstep.StarLine;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * The 1000dp screen height gives the list room to lay out all four market rows as child views,
 * which loaded() counts.
 */
@Config(qualifiers = "h1000dp")
public class HomeTest extends AppTestBase {
    /**
     * Captured when the test instance is built, before notMidnight changes the default, so restore
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void notMidnight() { // Home shows no markets in the hour after midnight: keep the local hour in 6..17
        // A UTC hour below 12 gets GMT+06:00, otherwise GMT-06:00. For example, UTC 03 becomes
        // local 09 and UTC 20 becomes local 14.
        TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12 ? "GMT+06:00" : "GMT-06:00"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // Cleared so later tests are not served an edited copy.
        System.clearProperty("stub.data");
    }

    /** Serves the seed data with texts replaced (pairs: from, to). */
    private static void serve(String... pairs) throws Exception {
        Path p = Paths.get("target/home-data.txt");
        String s = new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), StandardCharsets.UTF_8);
        // Pairs are applied in order, and each replaces every occurrence of its from-text. An odd
        // number of arguments fails on the missing to-text.
        for (int i = 0; i < pairs.length; i += 2) s = s.replace(pairs[i], pairs[i + 1]);
        Files.write(p, s.getBytes(StandardCharsets.UTF_8));
        // serve always starts from the original seed file, so edits from an earlier call are
        // dropped.
        System.setProperty("stub.data", p.toString());
        StubServer.reset();
    }

    private Home home() {
        signIn();
        final Home home = start(Home.class);
        assertTrue(loaded(home));
        return home;
    }

    /** Whether Home shows its markets and balance and has stored the organisation's settings (waits for it). */
    private boolean loaded(Home home) {
        final RecyclerView list = home.findViewById(R.id.game_list);
        // getChildCount counts laid-out row views, so all four must be present; a stored upi key
        // marks that the settings answer was saved.
        return waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4
                && !text(home, R.id.wallet_badge).isEmpty() && prefs("orgDetails").contains("upi"));
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, 0);
    }

    private static String row(View row) {
        StringBuilder b = new StringBuilder();
        // Joins the text of each direct child of the row with " / ". Every child must be a
        // TextView, or the cast fails.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            b.append(i == 0 ? "" : " / ").append(((TextView) ((ViewGroup) row).getChildAt(i)).getText());
        }
        return b.toString();
    }

    private static void idle(long ms) {
        // Advances the paused main looper by the given time, running tasks due within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean switchOn(Home home) {
        // One second of looper time lets the switch reach its stored state before it is read.
        idle(1000);
        return ((SwitchButton) home.findViewById(R.id.notf_status)).isChecked();
    }

    @Test
    public void loadsMarketsWalletSettingsAndSendsDeviceInfo() throws Exception {
        Home home = home();
        RecyclerView list = home.findViewById(R.id.game_list);
        // Rows show the result mask, the times and the button label. With no result the mask is
        // ***-**-***, Day Market shows only 128-1*, and Night Market shows the full 137-13-346.
        assertEquals("Morning Star / ***-**-*** / Open 23:00:00 | Close 23:59:00 / Play Now", row(list.getChildAt(0)));
        assertEquals("Day Market / 128-1*-*** / Open 00:00:01 | Close 23:59:00 / Play Now", row(list.getChildAt(1)));
        assertEquals("Night Market / 137-13-346 / Open 00:00:01 | Close 23:59:00 / Play Now", row(list.getChildAt(2)));
        assertEquals("Closed Market / ***-**-*** / Open 09:00:00 | Close 10:00:00 / Market Closed", row(list.getChildAt(3)));
        // The balance of 1500 appears in thousands with two decimals.
        assertEquals("1.50k", text(home, R.id.wallet_badge));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_top).getVisibility());
        SharedPreferences org = prefs("orgDetails");
        assertEquals("1|10|1000|500|support@example.com|+91 90000 12345|+91 90000 12345|payments@example",
                String.join("|", org.getString("point_price", ""), org.getString("point_minimum", ""),
                        org.getString("min_withdrawal", ""), org.getString("min_deposit", ""), org.getString("email", ""),
                        org.getString("phone", ""), org.getString("whatsapp", ""), org.getString("upi", "")));
        assertEquals("DEMO01 State Bank, A/c 000111222333", prefs("teraSession").getString("uRCode", "") + " "
                + prefs("teraSession").getString("uBank", ""));
        assertTrue(switchOn(home));

        // The Market Closed row opens nothing, while the Night Market row opens its game with id 3
        // and its times.
        list.getChildAt(3).performClick();
        assertNull(next(home));
        list.getChildAt(2).performClick();
        Intent game = next(home);
        assertEquals("3|Night Market|00:00:01|23:59:00", String.join("|", game.getStringExtra("gameId"),
                game.getStringExtra("gameTitle"), game.getStringExtra("gameOpen"), game.getStringExtra("gameClose")));

        idle(600);
        final String[] answer = new String[1];
        // Assigning inside the lambda keeps the last answer for the JSON checks once the version
        // text has arrived.
        assertTrue(waitFor(() -> (answer[0] = Screens.server("stub/user?id=1", null)).contains("App Version")));
        JSONObject user = new JSONObject(answer[0]);
        assertEquals("App Version : 1.0.1 Device : " + home.getDeviceName(), user.getString("version_no"));
        // app_id is expected to be empty, so the joined text is the MAC address followed by a lone
        // bar.
        assertEquals(Home.getWifiMacAddress() + "|", user.getString("mac_id") + "|" + user.getString("app_id"));
    }

    @Test
    public void notifySwitchIsStored() {
        Home home = home();
        assertTrue(switchOn(home));
        ((SwitchButton) home.findViewById(R.id.notf_status)).toggle();
        assertFalse(switchOn(home));
        home.finish();
        idle(3000);
        assertFalse(switchOn(home()));
    }

    @Test
    public void trashedSuspendedOrUnknownUserIsSignedOut() throws Exception {
        // Each pair edits the seed: appending trash after referral, flipping a flag field from 0
        // to 1, or renaming user 1 to 7 so the signed-in id is unknown. Each edit must send Home
        // to Login and drop uId from the session.
        String[][] cases = {{"|referral", "|referral|trash"}, {"|1|0|", "|1|1|"}, {"user=1|", "user=7|"}};
        for (String[] c : cases) {
            serve(c[0], c[1]);
            signIn();
            final Home home = start(Home.class);
            assertTrue(c[1], waitFor(() -> {
                Intent i = next(home);
                return i != null && i.getComponent().getClassName().equals(Login.class.getName());
            }));
            assertFalse(prefs("teraSession").contains("uId"));
        }
    }

    @Test
    public void starlineBottomBarAndBack() {
        Home home = home();
        click(home, R.id.iv_play_starline);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The Star Line dialog offers two games; the second opens StarLine with key 2.
        assertEquals("Star\nLine", ((TextView) d.findViewById(R.id.tv_title_1)).getText().toString());
        assertEquals("Golden\nLine", ((TextView) d.findViewById(R.id.tv_title_2)).getText().toString());
        d.findViewById(R.id.rl_game_2).performClick();
        Intent s = next(home);
        assertEquals(StarLine.class.getName(), s.getComponent().getClassName());
        assertEquals("2 Golden Line", s.getStringExtra("type_key") + " " + s.getStringExtra("type_name"));

        ViewGroup bar = home.findViewById(R.id.bottomBar);
        String[] screens = {"notif.Notification", "thirdstep.activity.History", "thirdstep.activity.Wallet", "secondstep.Profile"};
        // Bottom-bar children 1 to 4 open, in order, the notification, history, wallet and profile
        // screens; child 0 is not clicked.
        for (int i = 1; i <= 4; i++) {
            bar.getChildAt(i).performClick();
            idle(600);
            assertEquals("com.evmevik." + screens[i - 1], next(home).getComponent().getClassName());
        }
        home.onBackPressed();
        assertEquals("Press Back Again to Exit from " + home.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets the first press expire, so the next back only starts a new window
        // and the third, inside it, finishes Home.
        idle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void zeroBalanceAndOtherAppActionHide() throws Exception {
        // A zero wallet and app_action 2 hide the badge, the top and bottom sections and the
        // other-data block.
        serve("DEMO01|1500|", "DEMO01|0|", "version.app_action=1", "version.app_action=2");
        signIn();
        final Home home = start(Home.class);
        assertTrue(waitFor(() -> home.findViewById(R.id.wallet_badge).getVisibility() == View.GONE
                && prefs("orgDetails").getString("app_action", "").equals("2")
                && home.findViewById(R.id.ly_top).getVisibility() == View.GONE));
        assertEquals(View.GONE, home.findViewById(R.id.ly_bottom).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ly_oth_data).getVisibility());
    }

    @Test
    public void updateAndMaintenanceAnswersStopHome() throws Exception {
        // A higher served version brings up the update alert.
        serve("version.version=1", "version.version=2");
        signIn();
        start(Home.class);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("A new version of the app is available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // This second serve call drops the version edit and sets type 2 with a midday maintenance
        // start. That turns the answer into a popup whose start reads as month name, day, year and
        // 12-hour time.
        serve("version.type=1", "version.type=2", "m_start=2024-01-01 01:00:00", "m_start=2024-01-01 12:30:00");
        final Home home2 = start(Home.class);
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each poll idles 100 ms so main-thread work can run and the popup can appear.
        assertTrue(waitFor(() -> { idle(100); return app.getLatestPopupWindow() != null; }));
        PopupWindow popup = app.getLatestPopupWindow();
        assertEquals("January 01, 2024, 12:30 PM", ((TextView) popup.getContentView().findViewById(R.id.m_s_date)).getText().toString());
        assertEquals("The app is under maintenance. Please come back later.",
                ((TextView) popup.getContentView().findViewById(R.id.m_content)).getText().toString());
        popup.dismiss();
        assertTrue(home2.isFinishing());
        // Dismissing the popup finishes Home, and the missing upi key shows the settings were
        // never stored.
        assertFalse(prefs("orgDetails").contains("upi"));
    }

    @Test
    public void laterOnAnOptionalUpdateOrABlankVersionStillLoads() throws Exception {
        serve("version.version=1", "version.version=2");
        signIn();
        Home home = start(Home.class);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The negative button declines the optional update, and Home goes on to load normally.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(loaded(home));
        assertFalse(home.isFinishing());

        // A blank version value also loads normally.
        serve("version.version=1", "version.version=");
        assertTrue(loaded(start(Home.class)));
    }

    @Test
    public void refusedGameListAndProfileRequestsEndAfterOneTry() throws Exception {
        // Both endpoints are refused before Home starts, so the market list is hidden and a No
        // Data toast shows.
        refuse("game_name.php");
        refuse("customer.php");
        signIn();
        Home home = start(Home.class);
        assertTrue(waitFor(() -> "No Data Found.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, home.findViewById(R.id.game_list).getVisibility());
        assertTrue(waitFor(() -> hits("customer.php") == 2)); // the profile, then the session check on its error
        // The pause gives any retry time to arrive before the counts are checked.
        Thread.sleep(300);
        assertEquals(1, hits("game_name.php"));
        assertEquals(2, hits("customer.php"));
    }

    @Test
    public void offlineShowsNoticeAndPullRefreshLoads() throws Exception {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // With no active network, Home shows the offline notice and sends no requests.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn();
        final Home home = start(Home.class);
        idle(1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.internet_not).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Ddyayaya").isEmpty()); // the version check, first of Home's requests
        // A connected Wi-Fi network is restored before the refresh.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        SwipeRefreshLayout sr = home.findViewById(R.id.s_rlayout);
        // Reflection reaches the private refresh listener so the pull can be fired directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(sr)).onRefresh();
        // The refresh hides the notice at once, then the four markets load.
        assertEquals(View.GONE, home.findViewById(R.id.internet_not).getVisibility());
        final RecyclerView list = home.findViewById(R.id.game_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
    }
}
