/*
 * These tests cover what Launcher does at start-up, depending on the version and maintenance
 * answers it gets. StubServer.set changes the values the stub server returns before each launch.
 * laterOnUpdate waits for a fresh update dialog, checks its title and text, and taps the negative
 * button. The last test sends every app request to a closed port through JVM-wide proxy
 * properties, and restores them afterwards.
 */
package com.evmevik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmevik.firststep.Launcher;
import com.evmevik.firststep.Login;
import com.evmevik.secondstep.Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.StubServer;

public class StartupTest extends ScreenTestBase {
    private String appAction() {
        return context.getSharedPreferences("orgDetails", 0).getString("app_action", "");
    }

    private static AlertDialog laterOnUpdate(AlertDialog before) {
        // The latest alert dialog survives from an earlier launch in the same test, so passing
        // that dialog makes the wait hold until a new one appears.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(d).getTitle().toString());
        assertEquals("Version 2 is out.", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work that the button click posted, such as finishing the activity or
        // moving on.
        shadowOf(getMainLooper()).idle();
        return d;
    }

    @Test
    public void opensHomeWhenSignedIn() {
        signIn();
        // With a session saved, Launcher goes straight to Home.
        assertEquals(Home.class.getName(), opened(start(Launcher.class)));
    }

    @Test
    public void laterOnUpdateExitsOnlyWhenMandatory() {
        StubServer.set("version.version", "2");
        StubServer.set("version.content", "Version 2 is out.");
        StubServer.set("version.mandatory", "1");
        Launcher a = start(Launcher.class);
        AlertDialog d = laterOnUpdate(null);
        assertTrue(a.isFinishing()); // at once: going on would finish only after the splash
        // When the update is not mandatory, Later lets Launcher go on to Login.
        StubServer.set("version.mandatory", "0");
        Launcher b = start(Launcher.class);
        laterOnUpdate(d);
        assertEquals(Login.class.getName(), opened(b));
    }

    @Test
    public void blankVersionOpensTheNextScreen() {
        StubServer.set("version.version", "");
        // A blank version shows no update dialog, and Launcher goes on to Login.
        assertEquals(Login.class.getName(), opened(start(Launcher.class)));
    }

    @Test
    public void maintenancePopupShowsTimesAndExitsWhenDismissed() {
        StubServer.set("version.type", "2");
        StubServer.set("version.m_start", "2024-01-01 12:30:00");
        Launcher a = start(Launcher.class);
        PopupWindow[] pw = new PopupWindow[1];
        assertTrue(waitFor(() -> {
            // Each poll moves the main looper on by 100 ms, so a popup that is shown later gets
            // the chance to appear.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return (pw[0] = shadowOf(a.getApplication()).getLatestPopupWindow()) != null;
        }));
        assertTrue(pw[0].isShowing());
        View v = pw[0].getContentView();
        // The start time from the server is shown in a long month, day, year, 12-hour form.
        assertEquals("January 01, 2024, 12:30 PM", ((TextView) v.findViewById(R.id.m_s_date)).getText().toString());
        assertEquals("January 01, 2024, 03:00 AM", ((TextView) v.findViewById(R.id.m_e_date)).getText().toString());
        assertEquals("The app is under maintenance. Please come back later.", ((TextView) v.findViewById(R.id.m_content)).getText().toString());
        pw[0].dismiss();
        // Dismissing the maintenance popup finishes Launcher.
        assertTrue(a.isFinishing());
    }

    @Test
    public void goesOnWhenServerUnreachable() {
        // every app host is sent to a closed port; the test's own calls to 127.0.0.1 bypass the proxy
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        try {
            assertEquals(Login.class.getName(), opened(start(Launcher.class)));
        } finally {
            for (String scheme : new String[]{"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
        // When the server cannot be reached, app_action is saved as "0".
        assertEquals("0", appAction());
    }
}
