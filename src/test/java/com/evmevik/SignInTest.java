/*
 * These tests drive the sign-in, registration, password-recovery, one-time-code and logout screens
 * the way a user does: they type into fields, tap buttons, then check the latest toast or dialog
 * and the class of the next activity started. The session helper flattens the saved session
 * preferences into one pipe-separated string, so a single assertion checks the whole signed-in
 * state. Toasts and dialogs are read through Robolectric's latest-shown shadows, so each check
 * must follow the click that caused it.
 */
package com.evmevik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evmevik.firststep.Forgot;
import com.evmevik.firststep.Login;
import com.evmevik.firststep.Register;
import com.evmevik.firststep.Verification;
import com.evmevik.secondstep.Home;
import com.evmevik.secondstep.Profile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class SignInTest extends ScreenTestBase {
    /** uId|uFullName|uUidai|uUserName|uMobile|uEmail|uRCode of the session */
    private String session() {
        // Mode 0 is Context.MODE_PRIVATE, and a missing key reads as the empty string. An empty
        // session therefore gives "|||||||": seven empty fields, each followed by a pipe.
        SharedPreferences p = context.getSharedPreferences("teraSession", 0);
        StringBuilder b = new StringBuilder();
        // The order of the keys fixes the position of each field in the expected strings, and
        // every value is followed by a pipe, including the last.
        for (String k : "uId uFullName uUidai uUserName uMobile uEmail uRCode".split(" ")) b.append(p.getString(k, "")).append('|');
        return b.toString();
    }

    /** name, email, mobile, username, password, confirm */
    private static void fill(Activity a, String... v) {
        int[] ids = {R.id.ed_name, R.id.ed_email, R.id.ed_mobile, R.id.ed_uname, R.id.ed_pwd, R.id.ed_cpwd};
        // Only the first six values are typed. The registration steps pass seven values, and the
        // seventh, the expected toast, is never typed.
        for (int i = 0; i < ids.length; i++) type(a, ids[i], v[i]);
    }

    private static AlertDialog dialog() {
        // The cast assumes the latest dialog shown is an androidx AlertDialog, as the internet and
        // logout dialogs checked here are.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void signInRefusesBlankAndWrongThenOpensHome() {
        Login a = start(Login.class);
        click(a, R.id.login_btn);
        // The blank username is reported first, before the password is looked at.
        toast("Username field is blank.");
        type(a, R.id.ed_uname, "demo");
        click(a, R.id.login_btn);
        toast("Password field is blank.");
        type(a, R.id.ed_pwd, "wrong");
        click(a, R.id.login_btn);
        // A wrong password only raises a toast, and Login stays open.
        toast("Invalid username or password.");
        type(a, R.id.ed_pwd, "demo123");
        click(a, R.id.login_btn);
        assertEquals(Home.class.getName(), opened(a));
        // A password sign-in fills all seven session fields, including uUidai and uRCode.
        assertEquals("1|Demo User|123412341234|demo|9876543210|demo@example.com|DEMO01|", session());
    }

    @Test
    public void loginLinksAndBackLeadBetweenScreens() {
        Login a = start(Login.class);
        click(a, R.id.tv_register);
        assertEquals(Register.class.getName(), opened(a));
        Login b = start(Login.class);
        click(b, R.id.tv_forgot);
        assertEquals(Forgot.class.getName(), opened(b));
        // Pressing back on each of these three screens leads to Login.
        for (Activity s : new Activity[]{start(Register.class), start(Forgot.class), start(Verification.class)}) {
            s.onBackPressed();
            assertEquals(Login.class.getName(), opened(s));
        }
    }

    @Test
    public void registersNewUserOnceAndLinksSupport() {
        Register a = start(Register.class);
        fill(a, "New Player", "new@example.com", "9000000001", "newbie", "pw1", "pw1");
        click(a, R.id.reg_btn);
        toast("Registration successful.");
        assertEquals(Home.class.getName(), opened(a));
        // The second user gets id 2 and a referral code, and its uUidai field stays empty.
        assertEquals("2|New Player||newbie|9000000001|new@example.com|REF2|", session());

        Register b = start(Register.class);
        // "NEWBIE" differs from the stored "newbie" only in case and is still refused, so the
        // username check ignores case.
        fill(b, "Other", "o@example.com", "9000000002", "NEWBIE", "pw1", "pw1");
        click(b, R.id.reg_btn);
        toast("Username already exists.");
        // The support number arrives after the screen opens, so the test waits for it before
        // tapping.
        assertTrue(waitFor(() -> "+91 90000 12345".equals(text(b, R.id.tv_whatsapp))));
        click(b, R.id.tv_whatsapp);
        // Tapping the number first asks for both contacts permissions.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                shadowOf(b).getLastRequestedPermission().requestedPermissions);
        // Idling the main looper lets the intent posted after the permission request be started
        // before next(b) reads it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent w = next(b);
        assertEquals("com.whatsapp", w.getPackage());
        // The jid is the displayed number with its plus sign and spaces removed: "+91 90000 12345"
        // becomes "919000012345".
        assertEquals("919000012345@s.whatsapp.net", w.getStringExtra("jid"));
    }

    @Test
    public void registerChecksInOrderAndOffline() {
        Register a = start(Register.class);
        // Each row holds six field values and then the expected toast. Running the rows in this
        // order shows which check wins when several fields are wrong, such as the blank name being
        // reported before the bad email.
        String[][] steps = {
                {"", "bad", "", "", "", "", "All field is blank."},
                {"", "bad", "", "newbie", "", "", "Name field is blank."},
                {"New", "", "", "newbie", "", "", "Email field is blank."},
                {"New", "bad", "", "newbie", "", "", "Invalid email."},
                {"New", "n@example.com", "", "newbie", "", "", "Mobile field is blank."},
                {"New", "n@example.com", "1234", "newbie", "", "", "Invalid mobile."},
                {"New", "n@example.com", "90000", "", "", "", "Username field is blank."},
                {"New", "n@example.com", "90000", "newbie", "", "", "Password field is blank."},
                {"New", "n@example.com", "90000", "newbie", "pw1", "", "Confirm Password field is blank."},
                {"New", "n@example.com", "90000", "newbie", "pw1", "pw2", "Password do not match to Confirm Password."}};
        for (String[] s : steps) {
            fill(a, s);
            click(a, R.id.reg_btn);
            // There is no wait here, so each check's toast must already be the latest one when the
            // click returns.
            assertEquals(s[6], ShadowToast.getTextOfLatestToast());
        }
        // With no active network the app shows a dialog with the internet_unavailable message
        // instead of calling the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(a, "New", "n@example.com", "90000", "newbie", "pw1", "pw1");
        click(a, R.id.reg_btn);
        assertEquals(context.getString(R.string.internet_unavailable),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // One toast per step and none for the offline attempt proves that each failed check raised
        // exactly one toast.
        assertEquals(steps.length, ShadowToast.shownToastCount());
    }

    @Test
    public void forgotFindsUserAndOpensVerification() {
        Forgot a = start(Forgot.class);
        // The support text is loaded after the screen opens, so the test waits for its email line.
        assertTrue(waitFor(() -> text(a, R.id.tv_support).endsWith("Email : support@example.com")));
        click(a, R.id.forgot_btn);
        toast("Email Id/Mobile/Username Field is Blank.");
        type(a, R.id.user_id, "nobody");
        click(a, R.id.forgot_btn);
        // An unknown name gets a toast, and Verification is not opened.
        toast("No account found for this username.");
        type(a, R.id.user_id, "9876543210");
        click(a, R.id.forgot_btn);
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda hand the intent it found back out, because
        // captured locals must be effectively final.
        assertTrue(waitFor(() -> (i[0] = next(a)) != null));
        assertEquals(Verification.class.getName(), i[0].getComponent().getClassName());
        // Verification receives the account found by its mobile number through these five extras.
        assertEquals("1|Demo User|demo|9876543210|demo@example.com", i[0].getStringExtra("id") + "|" + i[0].getStringExtra("fullName")
                + "|" + i[0].getStringExtra("userName") + "|" + i[0].getStringExtra("mobile") + "|" + i[0].getStringExtra("email"));
    }

    @Test
    public void refusedSupportInfoIsAskedForOnceByEachScreen() throws Exception {
        refuse("organisation.php");
        start(Forgot.class);
        start(Register.class);
        start(Verification.class);
        // Each of the three screens asks once. After waiting for three requests, the sleep gives
        // any retry time to arrive, and exactly three hits proves none came.
        assertTrue(waitFor(() -> hits("organisation.php") >= 3));
        Thread.sleep(300);
        assertEquals(3, hits("organisation.php"));
    }

    @Test
    public void otpRefusesBlankAndWrongThenSignsIn() {
        // These are the same extras that Forgot passes when it finds the demo account.
        Intent in = new Intent(context, Verification.class).putExtra("id", "1").putExtra("fullName", "Demo User")
                .putExtra("userName", "demo").putExtra("mobile", "9876543210").putExtra("email", "demo@example.com");
        Verification a = start(Verification.class, in);
        // The masked number keeps only the last four digits of the mobile.
        assertTrue(waitFor(() -> text(a, R.id.otp_text).endsWith("sent to ******3210")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        // The code is read from the last FirebaseAuth log line, after a prefix made of "+91" and
        // the mobile number.
        String sent = logs.get(logs.size() - 1).msg, prefix = "One-time code for +919876543210: ";
        assertTrue(sent, sent.startsWith(prefix));
        click(a, R.id.otpbttnverify);
        toast("Otp field is blank.");
        type(a, R.id.otp_view, "000000");
        click(a, R.id.otpbttnverify);
        toast("Incorrect OTP.");
        // After a wrong code the verify button stays visible, so the user can try again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.otpbttnverify).getVisibility());
        // Nothing is saved to the session until the code is accepted.
        assertEquals("|||||||", session());
        type(a, R.id.otp_view, sent.substring(prefix.length()));
        click(a, R.id.otpbttnverify);
        toast("Successfully verified");
        assertEquals(Home.class.getName(), opened(a));
        // Signing in through the code leaves uUidai and uRCode empty, unlike a password sign-in.
        assertEquals("1|Demo User||demo|9876543210|demo@example.com||", session());
    }

    @Test
    public void logoutClearsSessionAndOpensLogin() {
        signIn();
        Profile a = start(Profile.class);
        click(a, R.id.cv_logout);
        // Logout waits for the positive button of its confirmation dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), opened(a));
        // Logout removes every key from the session preferences, not only the fields that
        // session() reads.
        assertTrue(context.getSharedPreferences("teraSession", 0).getAll().isEmpty());
    }
}
