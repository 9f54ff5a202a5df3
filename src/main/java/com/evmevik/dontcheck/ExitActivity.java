package com.evmevik.dontcheck;

import android.app.Activity;

public class ExitActivity {
    // Finishes every screen of the task and removes the task
    public static void exitApp(Activity activity) {
        activity.finishAndRemoveTask();
    }
}
