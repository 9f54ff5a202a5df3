package com.evmevik.firststep;

import android.view.Gravity;

/**
 * Runs on the UI thread and shows the held popup centred over the held view, unless the launcher
 * activity is already finishing.
 */
class UiPopupShower implements Runnable
{
    final DelayedPopupShower shower;
    UiPopupShower(DelayedPopupShower shower)
    {
        this.shower = shower;
    }
    @Override
    public void run()
    {
        if (!shower.launcher.isFinishing())
        {
            shower.window.showAtLocation(shower.view, Gravity.CENTER, 0, 0);
        }
    }
}
