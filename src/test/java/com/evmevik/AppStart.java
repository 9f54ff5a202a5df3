package com.evmevik;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start (README): with the server replacement up (AppTestBase), the app starts at its launcher
 * activity under Robolectric, follows the screens it opens by itself and prints what the last one shows.
 * Run on demand (-Dtest=AppStart); its name keeps it out of the test run.
 */
public class AppStart extends AppTestBase {
    @Test
    public void run() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            final Activity shown = screen;
            final Intent[] opened = new Intent[1];
            waitFor(() -> (opened[0] = next(shown)) != null);
            intent = opened[0];
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
            if (!text.equals("null")) System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
