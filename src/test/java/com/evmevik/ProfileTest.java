/*
 * Covers the profile area: profile details and the how-to-play link, MPIN generation, KYC details,
 * password change, notice board and game rates. Most tests reach Profile through fromHome(4) and
 * move on with open, then use backTo to check which screen a back press returns to; the others
 * sign in and start a screen directly. Changes are checked both in the toast and in user 1's
 * record read from the stub, so a saved value is known to have reached the server. The
 * refused-request test uses hit counts to show that each failing call is sent once.
 */
package com.evmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.evmevik.firststep.Login;
import com.evmevik.secondstep.CPassword;
import com.evmevik.secondstep.Home;
import com.evmevik.secondstep.MProfile;
import com.evmevik.secondstep.NoticeBorad;
import com.evmevik.secondstep.Profile;
import com.evmevik.thirdstep.activity.GameRate;
import com.evmevik.thirdstep.activity.Kyc;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ProfileTest extends Screens {
    private Profile profile() {
        // The cast holds because index 4 gives the Profile screen, matching the bottom bar's
        // fourth child in HomeTest.
        return (Profile) fromHome(4);
    }

    private static String user() throws Exception {
        // Returns user 1's stored record as JSON text, so tests can search it for saved fields.
        return server("stub/user?id=1", null);
    }

    @Test
    public void profileShowsTheUserAndHowToPlay() {
        Profile p = profile();
        assertEquals("Demo User demo 9876543210 demo@example.com", text(p, R.id.tv_fullname) + " " + text(p, R.id.tv_username)
                + " " + text(p, R.id.tv_mobile) + " " + text(p, R.id.tv_email));
        click(p, R.id.cv_howplay);
        Intent in = next(p);
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        // How to play opens an external view intent for the stub's page 1.
        assertEquals("http://service.example/pages.php?id=1", in.getDataString());
        assertEquals(Home.class.getName(), backTo(p));
    }

    private static Dialog mpinDialog(Profile p) {
        click(p, R.id.cv_generate_pin);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Evmevik : MPIN Generate", ((TextView) d.findViewById(R.id.subs_title)).getText().toString());
        return d;
    }

    private static void submitMpin(Dialog d, String mpin) {
        ((TextView) d.findViewById(R.id.mpin_view)).setText(mpin);
        d.findViewById(R.id.subs_submit).performClick();
    }

    @Test
    public void mpinGoesToTheServerWithTheDeviceId() throws Exception {
        // A fixed Android ID lets the saved mpin_id be matched exactly.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
        Dialog d = mpinDialog(profile());
        submitMpin(d, "4321");
        assertFalse(d.isShowing());
        assertTrue(toastIs("MPIN saved successfully."));
        assertTrue(user().contains("\"mpin\":\"4321\",\"mpin_id\":\"device42\""));
    }

    @Test
    public void mpinUnderFourDigitsIsRefused() throws Exception {
        signIn();
        Dialog d = mpinDialog(start(Profile.class));
        // Empty, one-digit and three-digit entries are each refused with the dialog left open, and
        // the stored MPIN stays blank.
        for (String mpin : new String[]{"", "1", "123"}) {
            submitMpin(d, mpin);
            assertEquals("Invalid MPIN", toast());
            assertTrue(d.isShowing());
        }
        assertTrue(user().contains("\"mpin\":\"\""));
    }

    @Test
    public void kycDetailsAreSubmittedKeptAndShownAgain() throws Exception {
        // Blanks every KYC field on the server first, so the screen starts as Details Pending in
        // dark red.
        server("api/kyc.php", "type=edit&id=1&paytm=&phonepe=&googlepay=&bank_details=&address=");
        MProfile m = open(profile(), R.id.cv_my_profile);
        Kyc k = open(m, R.id.cv_bank);
        assertEquals("Details Pending", text(k, R.id.tv_status));
        assertEquals(context.getColor(R.color.DarkRed), ((TextView) k.findViewById(R.id.tv_status)).getCurrentTextColor());
        type(k, R.id.ed_bank, "HDFC Bank, A/c 555666777");
        click(k, R.id.bttn_submit);
        assertTrue(toastIs("KYC details updated successfully."));
        assertTrue(user().contains("\"bank_details\":\"HDFC Bank, A/c 555666777\""));
        SharedPreferences session = context.getSharedPreferences("teraSession", 0);
        // The new bank text is also copied into the session as uBank.
        assertTrue(waitFor(() -> "HDFC Bank, A/c 555666777".equals(session.getString("uBank", ""))));
        assertEquals(MProfile.class.getName(), backTo(k));

        // Reopening shows the saved text and Details Added in dark green.
        k = open(m, R.id.cv_bank);
        assertEquals("HDFC Bank, A/c 555666777", text(k, R.id.ed_bank));
        assertEquals("Details Added", text(k, R.id.tv_status));
        assertEquals(context.getColor(R.color.DarkGreen), ((TextView) k.findViewById(R.id.tv_status)).getCurrentTextColor());
    }

    @Test
    public void kycShowsOnlyTheCardsSectionAndIsAddedOnceAPaymentDetailIs() {
        signIn();
        MProfile m = start(MProfile.class);
        int[] cards = {R.id.cv_address, R.id.cv_bank, R.id.cv_paytm, R.id.cv_gpay, R.id.cv_pnpe};
        int[] sections = {R.id.ll_addr, R.id.ll_bnk, R.id.ll_paytm, R.id.ll_gpay, R.id.ll_ppe};
        // Cards and sections are paired by index, so opening card c must show section c and no
        // other.
        for (int c = 0; c < cards.length; c++) {
            Kyc k = open(m, cards[c]);
            for (int s = 0; s < sections.length; s++) {
                assertEquals(s == c, k.findViewById(sections[s]).getVisibility() == View.VISIBLE);
            }
        }
        SharedPreferences.Editor session = context.getSharedPreferences("teraSession", 0).edit();
        // An address plus a uPaytm holding the text null still counts as pending; adding a Google
        // Pay number makes the status Details Added.
        session.putString("uAddress", "12 Example Road").putString("uPaytm", "null").commit();
        assertEquals("Details Pending", text(start(Kyc.class), R.id.tv_status));
        session.putString("uGooglePe", "9876543210").commit();
        assertEquals("Details Added", text(start(Kyc.class), R.id.tv_status));
    }

    private static Login login(String password) {
        Login l = start(Login.class);
        type(l, R.id.ed_uname, "demo");
        type(l, R.id.ed_pwd, password);
        click(l, R.id.login_btn);
        return l;
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNot() {
        CPassword c = open(profile(), R.id.cv_password);
        type(c, R.id.et_newpwd, "secret9");
        type(c, R.id.et_cnfpwd, "secret9");
        click(c, R.id.btn_changepwd);
        assertTrue(toastIs("Password changed successfully."));
        assertEquals(Profile.class.getName(), backTo(c));

        // The old password demo123 is refused after the change, while the new one signs in and
        // opens Home.
        login("demo123");
        assertTrue(toastIs("Invalid username or password."));
        Login l = login("secret9");
        Intent[] in = new Intent[1];
        assertTrue(waitFor(() -> (in[0] = next(l)) != null));
        assertEquals(Home.class.getName(), in[0].getComponent().getClassName());
    }

    @Test
    public void passwordChangeRefusesBlankFieldsAndAMismatch() {
        signIn();
        CPassword c = start(CPassword.class);
        String[][] cases = {{"", "abc123"}, {"abc123", ""}, {"abc123", "abc124"}};
        int[] told = {R.string.pro_prf_en_pwd, R.string.pro_prf_c_pwd, R.string.pro_prf_pwd_msg};
        // Cases pair by index with the expected messages: blank new password, blank confirmation,
        // then a mismatch. The button stays visible after each.
        for (int i = 0; i < cases.length; i++) {
            type(c, R.id.et_newpwd, cases[i][0]);
            type(c, R.id.et_cnfpwd, cases[i][1]);
            click(c, R.id.btn_changepwd);
            assertEquals(context.getString(told[i]), toast());
            assertEquals(View.VISIBLE, c.findViewById(R.id.btn_changepwd).getVisibility());
        }
    }

    @Test
    public void refusedPasswordMpinAndNoticeRequestsEndAfterOneTry() throws Exception {
        CPassword c = open(profile(), R.id.cv_password);
        int before = hits("customer.php");
        refuse("customer.php");
        type(c, R.id.et_newpwd, "secret9");
        type(c, R.id.et_cnfpwd, "secret9");
        click(c, R.id.btn_changepwd);
        // A refused customer.php shows the Volley error's class name as the toast, and exactly one
        // extra hit is counted.
        assertTrue(toastIs("com.android.volley.AuthFailureError"));
        assertEquals(View.VISIBLE, c.findViewById(R.id.btn_changepwd).getVisibility());
        assertEquals(before + 1, hits("customer.php"));

        refuse("mpin.php");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
        submitMpin(mpinDialog(start(Profile.class)), "4321");
        // The latest dialog is the one shown while sending; it closes on failure, and mpin.php
        // counts a single hit.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !wait.isShowing()));
        assertEquals(1, hits("mpin.php"));

        int notices = hits("organisation.php");
        refuse("organisation.php");
        start(NoticeBorad.class);
        assertTrue(waitFor(() -> hits("organisation.php") > notices));
        // The pause gives any retry time to arrive before the notice count is read.
        Thread.sleep(300);
        assertEquals(notices + 1, hits("organisation.php"));
    }

    @Test
    public void noticeBoardShowsTheNoticeAndHidesWhenThereIsNone() throws Exception {
        NoticeBorad n = open(profile(), R.id.cv_notice_borad);
        assertTrue(waitFor(() -> n.findViewById(R.id.tv_notice).getVisibility() == View.VISIBLE));
        assertEquals("Notice\nResults are declared on time. Withdrawals are paid within 24 hours.", text(n, R.id.tv_notice).trim());
        assertEquals(Profile.class.getName(), backTo(n));

        stubserver.StubServer.set("org.notice", "");
        // The log is cleared so the NoticeBoard count below starts from this screen's lines.
        ShadowLog.clear();
        NoticeBorad empty = start(NoticeBorad.class);
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("NoticeBoard").size() == 2)); // the URL, then the answer
        // An empty notice leaves the notice text hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.tv_notice).getVisibility());
    }

    @Test
    public void gameRatesAreTheOrganisations() {
        GameRate g = open(profile(), R.id.cv_game_rate);
        assertTrue(waitFor(() -> !text(g, R.id.tv_game_rate).isEmpty()));
        // There are eight rate lines, from Single Digit to Full Sangam, each in the form name :- 1
        // - rate.
        assertEquals("* Single Digit :- 1 - 9.5\n* Jodi Digit :- 1 - 95\n* Red Bracket :- 1 - 95\n* Single Pana :- 1 - 150\n"
                + "* Double Pana :- 1 - 300\n* Triple Pana :- 1 - 1000\n* Half Sangam :- 1 - 1000\n* Full Sangam :- 1 - 10000",
                text(g, R.id.tv_game_rate));
        assertEquals(Profile.class.getName(), backTo(g));
    }
}
