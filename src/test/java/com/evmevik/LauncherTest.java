/*
 * Starts the launcher screen from the package's launch intent, as the system would. It checks that
 * the app's own application class is in use, that Login opens next, and that app_action 1 has been
 * stored in orgDetails.
 */
package com.evmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evmevik.dontcheck.BApplication;
import com.evmevik.firststep.Launcher;
import com.evmevik.firststep.Login;

import org.junit.Test;

public class LauncherTest extends AppTestBase {
    @Test
    public void startsAsAndroidDoesAndOpensSignIn() {
        assertTrue(context instanceof BApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.evmevik");
        assertNotNull(launch);
        final Launcher launcher = start(Launcher.class, launch);
        Intent[] opened = new Intent[1];
        assertTrue(waitFor(() -> (opened[0] = next(launcher)) != null));
        assertEquals(Login.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("1", context.getSharedPreferences("orgDetails", 0).getString("app_action", ""));
    }
}
