/*
 * Delayed task posted by Launcher that, when it fires, hands itself to a UiPopupShower on the
 * launcher's UI thread so the held popup is shown against the held view.
 */
package com.evmevik.firststep;

import android.view.View;
import android.widget.PopupWindow;

class DelayedPopupShower implements Runnable
{
    final Launcher launcher;
    final PopupWindow window;
    final View view;
    /**
     * Keeps the activity, popup and anchor view together so UiPopupShower can reach all three
     * through this one object.
     */
    DelayedPopupShower(Launcher launcher, PopupWindow window, View view)
    {
        this.launcher = launcher;
        this.window = window;
        this.view = view;
    }
    @Override
    public void run()
    {
        this.launcher.runOnUiThread(new UiPopupShower(this));
    }
}
