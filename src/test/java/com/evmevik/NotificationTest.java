/*
 * Exercises the notification list screen and the push messaging service. The list test waits for
 * two rows and checks each row's title, text and time, then that both back and the up button
 * finish the screen toward Home. push() builds a message with a notification part, hands it to the
 * service, and returns the single posted notification after checking its channel, texts, icon and
 * tap target. It clears the notification manager first, so each call sees only its own post.
 */
package com.evmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevik.dontcheck.BApplication;
import com.evmevik.notif.NService;
import com.evmevik.notif.Notification;
import com.evmevik.secondstep.Home;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class NotificationTest extends AppTestBase {
    @Test
    public void listsNotificationsAndReturnsHome() {
        final Notification screen = start(Notification.class);
        final RecyclerView list = screen.findViewById(R.id.rv_notification);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // The first three children of each row are read as title, message and time, joined by
            // " / " with a newline per row.
            for (int j = 0; j < 3; j++) rows.append(((TextView) row.getChildAt(j)).getText()).append(j < 2 ? " / " : "\n");
        }
        assertEquals("Results / Results of Night Market are out. / 06:15 PM 2024-05-02\n"
                + "Welcome / Welcome! Place your first bid today. / 10:30 AM 2024-05-01\n", rows.toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Home.class.getName(), next(screen).getComponent().getClassName());
        // android.R.id.home is the action-bar up button, and it also leads to Home.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Home.class.getName(), next(screen).getComponent().getClassName());
    }

    /** Hands the service a message with a notification part, as the messaging library does; returns what it posts. */
    private android.app.Notification push(NService service, String title, String image) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.cancelAll();
        Bundle b = new Bundle();
        // The gcm.n. keys make up the notification part that RemoteMessage reads. A bundle without
        // them, like dataOnly below, has no notification part.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", title + " body");
        // The image URL points at the stub: img.png loads as a 96-pixel-wide bitmap, while
        // missing.png gives no picture but the notification still posts.
        if (image != null) b.putString("gcm.n.image", "http://app-backend.example/api/" + image);
        service.onMessageReceived(new RemoteMessage(b));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("PUSH", n.getChannelId());
        assertEquals(title, n.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(title + " body", n.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(R.drawable.launcher, n.getSmallIcon().getResId());
        assertEquals(Home.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n;
    }

    @Test
    public void pushMessagesPostNotificationsWithOrWithoutImage() {
        NService service = Robolectric.setupService(NService.class);
        // A token update is delivered before any message arrives.
        service.onNewToken("new-token");
        assertNull(push(service, "Results", null).extras.get(android.app.Notification.EXTRA_PICTURE));
        Bitmap picture = push(service, "Offer", "img.png").extras.getParcelable(android.app.Notification.EXTRA_PICTURE);
        assertEquals(96, picture.getWidth());
        assertNull(push(service, "Lost", "missing.png").extras.get(android.app.Notification.EXTRA_PICTURE));

        Bundle dataOnly = new Bundle();
        dataOnly.putString("title", "Results");
        service.onMessageReceived(new RemoteMessage(dataOnly)); // no notification part: nothing more is posted
        // The count stays at 1, the image push left from before, because push() cleared the
        // manager before posting it.
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void applicationStartsWithMessagingAutoInit() {
        assertTrue(context instanceof BApplication);
        // Auto-init must be on once the application has started.
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }
}
