/*
 * Helpers for the sign-in and start-up screen tests. The toast and opened helpers both poll
 * through waitFor before they assert, so replies that arrive after the click still count.
 */
package com.evmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.shadows.ShadowToast;

/** Helpers of the screen tests: typing, awaiting a Toast, the screen an activity opened. */
public abstract class ScreenTestBase extends AppTestBase {
    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected static void toast(String s) {
        // The result of the wait is ignored so that a timeout fails on the assertEquals below,
        // which shows the toast that was actually displayed.
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(s, ShadowToast.getTextOfLatestToast());
    }

    protected static String opened(Activity a) {
        Intent[] i = new Intent[1];
        assertTrue(waitFor(() -> (i[0] = next(a)) != null));
        return i[0].getComponent().getClassName();
    }
}
