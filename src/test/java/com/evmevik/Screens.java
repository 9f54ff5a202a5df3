package com.evmevik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmevik.secondstep.Home;

import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** Helpers of the wallet and profile tests: moving between screens as a user does, and the server's word. */
abstract class Screens extends AppTestBase {
    /** Signs in, opens Home and taps item i of its bottom bar once Home has set it up; returns the screen opened. */
    protected Activity fromHome(int i) {
        signIn();
        Home home = start(Home.class);
        ViewGroup bar = home.findViewById(R.id.bottomBar);
        Intent[] in = new Intent[1];
        assertTrue(waitFor(() -> {
            bar.getChildAt(i).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return (in[0] = next(home)) != null;
        }));
        return open(in[0]);
    }

    /** Taps the view and opens the screen it starts. */
    protected static <T extends Activity> T open(Activity a, int id) {
        click(a, id);
        return open(next(a));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent in) {
        try {
            return (T) start(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean toastIs(String s) {
        return waitFor(() -> s.equals(toast()));
    }

    protected static String backTo(Activity a) {
        a.onBackPressed();
        return next(a).getComponent().getClassName();
    }

    /** POSTs the form to the server replacement (GET if form is null) and returns its answer. */
    protected static String server(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes("UTF-8"));
            }
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
